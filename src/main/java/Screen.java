/*
 * Draws the game's screens on a 96x65 full-screen canvas, choosing what to paint from engine.state
 * on each paint call. Background art for a mode is built once into the off-screen image screen
 * through gScreen, by loadLevel, levelStarting, blackScreen and the show...Sequence methods. paint
 * then copies that image and draws the moving parts on top. The animated sequences advance one
 * step per paint using the shared timer, frame and seqTimer counters, and call engine.changeState
 * when they finish. Entities are kept in a fixed slot table that paint walks during play;
 * loadImages must run before menus or levels are shown.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Screen extends FullCanvas {
  /**
   * Number of entity slots; addEntity refuses new entities once every slot below it has been used
   * and none has been freed.
   */
  private static final byte CAPACITY = 75;

  public static final int WIDTH = 96;

  public static final int HEIGHT = 65;

  /**
   * Rows 0 to 47 hold the play area; loadLevel draws the controls image from this row down.
   */
  public static final int MAIN_HEIGHT = 48;

  public static final int CENTRE_X = WIDTH / 2;

  public static final int BORDER_L = 4;

  public static final int BORDER_R = 92;

  private static final int EKG_X = 3;

  private static final int EKG_Y = 51;

  private static final int ORGAN_X = CENTRE_X - 7;

  private static final int ORGAN_Y = 16;

  private static final int ANIM_Y = 22;

  private static final int ANIM_HEIGHT = 20;

  private static final int POWER_X = 57;

  private static final int POWER_Y = 54;

  private static final int POWER_WIDTH = 36;

  private static final int POWER_HEIGHT = 5;

  private static final int[] ALPHA9_PROPS = { 4, 3, 4, 4, 4, 3, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 4, 4, 1, 4, 4, 3, 5, 4,
      4, 4, 4, 4, 3, 3, 4, 5, 5, 5, 5, 4, 3, 3, 3, 3, 3, 2, 3, 3, 1, 2, 3, 1, 5, 3, 3, 3, 4, 2, 3, 2, 3, 3, 5, 5, 3, 3, 1, 5, 1, 2, 2, 3,
      3, 3, 2, 2 };

  public static final String CONT_STR = "[Next]";
  
  public static final String BACK_STR = "[Back]";
  	
  public static final String SKIP_STR = "[Skip]";
  
  private static final int GTL = 20;

  /**
   * timer is reset to this and counts down once per paint, and the frame flips when it drops below
   * zero, so the walk frame changes every 9 paints.
   */
  private static final int ANIM_FRAME_RATE = 8;

  /**
   * Same countdown as ANIM_FRAME_RATE: 3, 2, 1, 0, -1 means a new frame every 4 paints.
   */
  private static final int FRAME_RATE = 3;

  /**
   * Number of paints the organ flickers between its hit rows after damage(); DEATH_FRAMES is the
   * same count for death().
   */
  private static final int DAMAGE_FRAMES = 15;

  private static final int DEATH_FRAMES = 45;

  private Engine engine;

  private Antivirus parent;

  private Image entities;

  private Image organ;

  private Image screen = null;

  private Graphics gScreen = null;

  private Image menuCursor = null;

  private Image controls = null;

  private Image virus = null;

  private Image blast = null;

  private Image lightning = null;

  private Image powerBar = Image.createImage(POWER_WIDTH, POWER_HEIGHT);

  private Menu menu;

  private TextBox textBox;

  private HighScoreTable highScoreTable;

  private HighScoreEntry highScoreEntry;

  private TextBlaster blaster0; // alpha9 font

  private TextBlaster blaster1; // alpha2c font

  /**
   * timer, frame and seqTimer are shared by the game view and both end sequences; the
   * show...Sequence methods and reset set them before each use.
   */
  private int timer;

  private int frame;

  private int damage;

  private int seqTimer;

  private int vx; // virus position

  private int bx; // blast position

  /**
   * One bar width per row of the 20-row animation strip, chosen in showGameOverSequence and used
   * by the liquify step.
   */
  private int blood[] = new int[ANIM_HEIGHT]; // blood drip length
  
  private Entity[] entityList;

  /**
   * One past the highest slot filled since reset; it never shrinks when entities are removed, so
   * freed slots below it are reused first.
   */
  private int eIndex;

  private boolean hasMutableScreen = false;

  /**
   * volatile because paint sets it on the UI thread while waitForRepaint reads it in a loop on the
   * calling thread.
   */
  private volatile boolean painted;

  /**
   * One row per EKG column from EKG_BORDER_L to EKG_BORDER_R (17 columns); each row holds the top
   * and bottom offset from the baseline at full energy.
   */
  private final static int[][] LUT = { { -1, -1 }, { -1, -1 }, { 0, 0 }, { 1, 1 }, { 1, 1 }, { -2, 0 }, { -6, -3 }, { -2, -1 },
      { 0, 2 }, { 3, 3 }, { 2, 2 }, { 1, 1 }, { 1, 1 }, { -1, 0 }, { -2, -2 }, { -2, -2 }, { -1, -1 } };

  private static final int EKG_WIDTH = 37;

  private static final int EKG_HEIGHT = 10;

  private static final int EKG_BORDER_L = 11;

  private static final int EKG_BORDER_R = 27;

  private static final int EKG_CENTRE = 19;

  private static final int EKG_BASELINE = 6;

  private static final int EKG_SPEED = 2;

  /**
   * Column of the trace head inside the EKG box; paintEKG advances it by EKG_SPEED and keeps it in
   * 0..EKG_WIDTH-1.
   */
  private int ekg_px = 0;

  private final static int R_MASK = 0x00ff0000;

  private final static int G_MASK = 0x0000ff00;

  private final static int B_MASK = 0x000000ff;

  /**
   * Only the splash image is loaded here; fonts, menus and sprites wait for loadImages.
   */
  public Screen(Antivirus parent) {
    this.parent = parent;
    loadSplash();
  }

  /**
   * Scans the slots below eIndex from the top down for a free one before appending. entityList
   * exists only after reset, so loadLevel must have run first.
   */
  public boolean addEntity(Entity e) {
    int i = eIndex;
    while (--i >= 0) {
      if (entityList[i] == null) {
        entityList[i] = e;
        return true;
      }
    }
    if (eIndex < CAPACITY) {
      entityList[eIndex++] = e;
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Clears only the highest slot equal to e and leaves eIndex as it is; e must not be null, since
   * equals is called on it.
   */
  public void removeEntity(Entity e) {
    int i = eIndex;
    while (--i >= 0) {
      if (e.equals(entityList[i])) {
        entityList[i] = null;
        break;
      }
    }
  }

  private void reset() {
    entityList = new Entity[CAPACITY];
    eIndex = 0;
    timer = FRAME_RATE;
    frame = 0;
    damage = 0;
  }

  /**
   * A load failure is ignored and leaves screen as it was.
   */
  public void loadSplash() {
    try {
      screen = Image.createImage("/morpheme.png");
    }
    catch (Exception e) {
    }
  }

  /**
   * The first image that fails to load stops the rest, which stay null; the two fonts are still
   * built afterwards.
   */
  public void loadImages() {
    try {
      entities = Image.createImage("/entities.png");
      organ = Image.createImage("/organ.png");
      screen = null;
      // Drops the splash and collects before loading the title, so both images are not held at
      // once.
      System.gc();
      screen = Image.createImage("/title.png");
      menuCursor = Image.createImage(12, 12);
      Graphics g = menuCursor.getGraphics();
      g.setColor(0x00000000);
      g.fillRect(0, 0, 12, 12);
      // Copies the 12x12 cell at offset 48 of the entity sheet onto a black square.
      g.drawImage(entities, 0, -48, Graphics.TOP | Graphics.LEFT);
      controls = Image.createImage("/controls.png");
      // Red at the left through yellow at the right; paint clips it to the current power.
      paintBlendH(powerBar.getGraphics(), POWER_WIDTH, POWER_HEIGHT, 0, 0, 0xff0000, 0xffff00);
      blast = Image.createImage("/blast.png");
      virus = Image.createImage("/viruses.png");
      lightning = Image.createImage("/lightning.png");
    }
    catch (Exception e) {
      System.out.println("Error loading images: " + e);
    }
    blaster0 = new TextBlaster("/alpha9.png", 5, 6);
    blaster0.init();
    blaster0.setPunc(".?!,()-=[]");
    blaster0.setProp(ALPHA9_PROPS);
    blaster1 = new TextBlaster("/alpha2c.png", 9, 13);
    blaster1.init();
  }

  public void setEngine(Engine e) {
    engine = e;
  }

  protected void keyPressed(int keyCode) {
    DeviceEx.keyPressed(keyCode);
  }

  protected void keyReleased(int keyCode) {
    DeviceEx.keyReleased(keyCode);
  }

  /**
   * Clears the flag, requests a repaint, then spins without yielding until paint sets painted, so
   * the caller resumes only after a whole frame is drawn.
   */
  public void waitForRepaint() {
    painted = false;
    repaint();
    serviceRepaints();
    while (!painted) {
    } // wait
  }

  public void paint(Graphics g) {
    // Every branch, including WAITING, falls through to set painted at the end.
    switch (engine.state) {
      case Engine.MENU:
        menu.paint(g, 0, 0);
        break;
      case Engine.HIGH_SCORES:
        highScoreTable.paint(g, 0, 0);
        break;
      case Engine.HIGH_SCORE_ENTRY:
        highScoreEntry.paint(g, 0, 0);
        break;
      case Engine.TEXT:
        textBox.paint(g, 0, 0);
        break;
      case Engine.LEVEL_ENDED:
        // The summary is redrawn into the off-screen image on every paint and then copied to the
        // display.
        Game game = engine.game;
        int[] kills = engine.kills;
        blackScreen();
        blaster0.drawString(gScreen, 5, "LEVEL " + (game.number + 1) + " COMPLETE",
            TextBlaster.CENTRE, WIDTH / 2);
        blaster0.drawString(gScreen, 20, "KILLS", TextBlaster.LEFT, BORDER_L);
        // kills is read from index 1, one row every 7 pixels starting at row 20. The columns at
        // BORDER_R minus 50, 49, 44 and 33 and at BORDER_R hold the count, "x", the points per
        // kill, "=" and the product; for example, 3 kills worth 10 each shows 3 x 10 = 30.
        for (int i = 1; i < kills.length; ++i) {
          int row = 13 + i * 7;
          blaster0.drawString(gScreen, row, Integer.toString(kills[i]), TextBlaster.RIGHT,
              BORDER_R - 50);
          blaster0.drawString(gScreen, BORDER_R - 49, row, "x");
          blaster0.drawString(gScreen, BORDER_R - 44, row, Integer.toString(Entity.SCORE[i]));
          blaster0.drawString(gScreen, BORDER_R - 33, row, "=");
          blaster0.drawString(gScreen, row, Integer.toString(kills[i] * Entity.SCORE[i]),
              TextBlaster.RIGHT, BORDER_R);
        }
        blaster0.drawString(gScreen, 40, "LEVEL SCORE", TextBlaster.LEFT, BORDER_L);
        blaster0.drawString(gScreen, BORDER_R - 33, 40, "=");
        blaster0.drawString(gScreen, 40, Integer.toString(engine.levelScore),
            TextBlaster.RIGHT, BORDER_R);
        blaster0.drawString(gScreen, 47, "TOTAL SCORE", TextBlaster.LEFT, BORDER_L);
        blaster0.drawString(gScreen, BORDER_R - 33, 47, "=");
        blaster0.drawString(gScreen, 47, Integer.toString(game.score), TextBlaster.RIGHT,
            BORDER_R);
        blaster0.drawString(gScreen, 58, CONT_STR, TextBlaster.RIGHT, WIDTH);
        g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
        break;
      case Engine.LEVEL_ENDING:
        timer--;
        g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, ANIM_Y, WIDTH, ANIM_HEIGHT);
        // Phases: seqTimer 0-29 walks right, alternating frames 0 and 1 and moving 1 or 4 pixels
        // per paint; at 30 it switches to frame 2. From 31 to 49 it steps back 2 pixels, advancing
        // a frame every 6 paints. From 50 to 55 the virus is hidden, and after 55 changeState
        // runs.
        if (seqTimer < 30) { // move forwards & toggle frame
          if (timer < 0) {
            timer = ANIM_FRAME_RATE;
            frame = 1 - frame;
          }
          vx += 1 + frame * 3;
        }
        else if (seqTimer == 30) { // switch to hit frames
          frame = 2;
          timer = 5;
        }
        else if (seqTimer < 50) { // move backwards through hit frames
          if (timer < 0) {
            timer = 5;
            frame++;
          }
          vx -= 2;
        }
        // The blast is drawn into gScreen, so it stays in the background. bx moves 86, 56, 26, -4,
        // -34, -64, -94 over seqTimer 28 to 34, leaving the strip right of each blast filled
        // yellow.
        if (seqTimer > 27 && seqTimer < 35) { // blast sweeps left
          gScreen.setColor(0xffff00);
          gScreen.drawImage(blast, bx, ANIM_Y, Graphics.TOP | Graphics.LEFT);
          gScreen.fillRect(bx + 6, ANIM_Y, 30, ANIM_HEIGHT);
          bx -= 30;
        }
        if (seqTimer < 50) {
          // The sheet stacks 20-pixel frames vertically; raising it by frame*20 under the strip
          // clip shows a single frame.
          g.drawImage(virus, vx, ANIM_Y - frame * ANIM_HEIGHT, Graphics.TOP | Graphics.LEFT);
        }
        seqTimer++;
        if (seqTimer > 55) {
          engine.changeState();
        }
        break;
      case Engine.GAME_ENDING:
        // Phases: 0-39 walk right; 40 is the collision; 41-54 the lightning blinks on odd seqTimer
        // values while its frame flips every 4 paints; 55-75 the strip liquifies; after 75
        // changeState runs.
        g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, ANIM_Y, WIDTH, ANIM_HEIGHT);
        timer--;
        if (seqTimer < 40) { // move forwards & toggle frame
          if (timer < 0) {
            timer = ANIM_FRAME_RATE;
            frame = 1 - frame; // toggle frame
          }
          vx += 1 + frame * 4;
          g.drawImage(virus, vx, ANIM_Y - frame * ANIM_HEIGHT, Graphics.TOP | Graphics.LEFT);
        }
        else if (seqTimer == 40) { // collision
          frame = 0;
          timer = 0; // reset count
        }
        else if (seqTimer >= 55) { // liquify
          // x = 96 - (seqTimer-64)*blood[i], so from 55 to 64 each bar lies off the right edge.
          // Step and width are both blood[i], so the bars, kept in gScreen, meet edge to edge and
          // each row blackens leftward; with blood 15, at seqTimer 70 x is 6.
          for (int i = 0; i < ANIM_HEIGHT; ++i) {
            int x = WIDTH - (seqTimer - 64) * blood[i];
            gScreen.setColor(0x000000);
            gScreen.fillRect(x, ANIM_Y + i, blood[i], 1);
          }
        }
        else { // lightning
          if (timer < 0) {
            timer = FRAME_RATE;
            frame = 1 - frame;
          }
          if ((seqTimer & 0x01) > 0) {
            g.drawImage(lightning, 55, ANIM_Y - frame * ANIM_HEIGHT, Graphics.TOP | Graphics.LEFT);
          }
        }
        seqTimer++;
        if (seqTimer > 75) {
          engine.changeState();
        }
        break;
      case Engine.GAME_OVER:
        blackScreen();
        blaster0.drawString(gScreen, 15, "GAME OVER", TextBlaster.CENTRE, WIDTH / 2);
        blaster0.drawString(gScreen, 30, "FINAL SCORE", TextBlaster.LEFT, BORDER_L);
        blaster0.drawString(gScreen, 30, Integer.toString(engine.score), TextBlaster.RIGHT,
            BORDER_R);
        blaster0.drawString(gScreen, 58, CONT_STR, TextBlaster.RIGHT, WIDTH);
        g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
        break;
      case Engine.GAME:
      case Engine.DEATH:
        g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
        paintEKG(g, EKG_X, EKG_Y, engine.energy, Engine.ENERGY_MAX);
        // For example, power at half of POWER_MAX gives 18 pixels. The black fill first erases the
        // old bar, so a shrinking bar leaves no trace.
        int width = POWER_WIDTH * engine.power / Engine.POWER_MAX;
        g.setColor(0x000000);
        g.fillRect(POWER_X, POWER_Y, POWER_WIDTH, POWER_HEIGHT);
        g.setClip(POWER_X, POWER_Y, width, POWER_HEIGHT);
        g.drawImage(powerBar, POWER_X, POWER_Y, Graphics.TOP | Graphics.LEFT);
        // The organ sheet has 16-pixel rows (<<4) shown through a 15x15 clip.
        g.setClip(ORGAN_X, ORGAN_Y, 15, 15);
        // Normal beat: frame counts 2, 1, 0 every 4 paints, and the row is frame + 3*weapon, so
        // each weapon has its own block of three rows.
        if (damage == 0) {
          timer--;
          if (timer < 0) {
            timer = FRAME_RATE;
            frame--;
            if (frame < 0) {
              frame = 2;
            }
          }
          g.drawImage(organ, ORGAN_X, ORGAN_Y - ((frame + 3 * engine.weapon) << 4),
              Graphics.TOP | Graphics.LEFT);
        } else {
          // 6 + (7 - frame) swaps 7 and 6 on each paint, and damage() starts at 7, so the rows
          // flicker 6, 7, 6 and so on until damage runs out. frame then returns to 0.
          frame = 6 + (7 - frame);
          --damage;
          g.drawImage(organ, ORGAN_X, ORGAN_Y - (frame << 4), Graphics.TOP | Graphics.LEFT);
          if (damage == 0) {
            frame = 0;
          }
        }
        // Entity coordinates are in eighths of a pixel; >>3 converts them and -6 centres the 12x12
        // sprite, so x = 400 gives pixel 50 and a sprite from 44. Higher slots are drawn first, so
        // lower slots end up on top.
        int i = eIndex;
        while (--i >= 0) {
          Entity entity = entityList[i];
          if (entity == null) {
            continue;
          }
          int x = (entity.x >> 3) - 6;
          int y = (entity.y >> 3) - 6;
          int v = entity.getFrame() * 12;
          g.setClip(x, y, 12, 12);
          g.drawImage(entities, x, y - v, Graphics.TOP | Graphics.LEFT);
        }
        break;
      case Engine.WAITING:
      	break; // do nothing
      default:
        g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
        break;
    }
    painted = true;
  }

  /**
   * Images loaded from resources are immutable in MIDP and give no Graphics, so the first call
   * swaps in a blank mutable 96x65 image; later calls reuse it. The clip is reset so the fill
   * covers the whole image whatever clip was left before.
   */
  private void blackScreen() {
    if (!hasMutableScreen) {
      screen = null;
      System.gc();
      screen = Image.createImage(WIDTH, HEIGHT);
      gScreen = screen.getGraphics();
      hasMutableScreen = true;
    }
    gScreen.setClip(0, 0, WIDTH, HEIGHT);
    gScreen.setColor(0x000000);
    gScreen.fillRect(0, 0, WIDTH, HEIGHT);
  }

  public Menu callExitMenu() {
    String[] str = { "MAIN MENU", "EXIT" };
    menu = new Menu(WIDTH, HEIGHT, "EXIT GAME ?", str, blaster0, menuCursor);
    return menu;
  }

  /**
   * i counts down from length, so each length - i-- yields indexes 0, 1, 2 and so on: 7 entries
   * with resume, 6 without. Sound and vibration labels show the current DeviceEx settings.
   */
  public Menu callMainMenu(boolean resume) {
    int length;
    if (resume) {
      length = 7;
    }
    else {
      length = 6;
    }
    int i = length;
    String[] str = new String[length];
    if (resume) {
      str[length - i--] = "RESUME GAME";
    }
    str[length - i--] = "NEW GAME";
    str[length - i--] = "HIGH SCORES";
    str[length - i--] = "INSTRUCTIONS";
    if (DeviceEx.sound == 0) {
      str[length - i--] = "SOUND OFF";
    }
    else {
      str[length - i--] = "SOUND ON";
    }
    if (DeviceEx.vibrate == true) {
      str[length - i--] = "VIBRATION ON";
    }
    else {
      str[length - i--] = "VIBRATION OFF";
    }
    str[length - i--] = "EXIT GAME";
    menu = new Menu(WIDTH, HEIGHT, "MAIN MENU", str, blaster0, menuCursor);
    return menu;
  }

  public TextBox showTextBox(String text) {
    textBox = new TextBox(text, WIDTH, HEIGHT, blaster0);
    return textBox;
  }

  /**
   * Two 10-row blends meet at row 32, making a band over rows 22-41, the same strip the animation
   * clips to. The virus starts 30 pixels off the left edge, and seqTimer 0 starts the LEVEL_ENDING
   * steps in paint.
   */
  public void showEndLevelSequence() {
    blackScreen();
    paintBlendV(gScreen, WIDTH, 10, 0, 22, 0xc80000, 0x320000);
    paintBlendV(gScreen, WIDTH, 10, 0, 32, 0x320000, 0xc80000);
    blaster0.drawString(gScreen, 58, SKIP_STR, TextBlaster.RIGHT, WIDTH);
    vx = -30; // position
    bx = 86; // blast position
    timer = 0;
    frame = 0;
    seqTimer = 0;
  }

  /**
   * Same backdrop as the level-end sequence; each row's liquify width is 10 plus
   * Engine.rndInt(10), chosen once here.
   */
  public void showGameOverSequence() {
    blackScreen();
    paintBlendV(gScreen, WIDTH, 10, 0, 22, 0xc80000, 0x320000);
    paintBlendV(gScreen, WIDTH, 10, 0, 32, 0x320000, 0xc80000);
    blaster0.drawString(gScreen, 58, SKIP_STR, TextBlaster.RIGHT, WIDTH);
    vx = -30; // position
    timer = 0;
    frame = 0;
    seqTimer = 0;
    for (int i = 0; i < ANIM_HEIGHT; ++i) {
      blood[i] = 10 + Engine.rndInt(10);
    }
  }

  /**
   * number is zero-based, so 0 shows LEVEL 1. This call also leaves the mutable image that
   * loadLevel draws the level onto.
   */
  public void levelStarting(int number, boolean message) {
    blackScreen();
    blaster0.drawString(gScreen, 20, "LEVEL " + (number + 1), TextBlaster.CENTRE, WIDTH / 2);
  }

  public HighScoreTable displayHighScores(HighScores highScores, int rank) {
    highScoreTable = new HighScoreTable(highScores, blaster0, rank);
    return highScoreTable;
  }

  /**
   * Ranks 1 to 9 get their own ordinal; any other value, including 0, reads "10TH!".
   */
  public HighScoreEntry enterHighScore(int rank) {
    String str = "YOU PLACED ";
    String rankText;
    switch (rank) {
      case 1:
        rankText = str + "1ST!";
        break;
      case 2:
        rankText = str + "2ND!";
        break;
      case 3:
        rankText = str + "3RD!";
        break;
      case 4:
        rankText = str + "4TH!";
        break;
      case 5:
        rankText = str + "5TH!";
        break;
      case 6:
        rankText = str + "6TH!";
        break;
      case 7:
        rankText = str + "7TH!";
        break;
      case 8:
        rankText = str + "8TH!";
        break;
      case 9:
        rankText = str + "9TH!";
        break;
      default:
        rankText = str + "10TH!";
        break;
    }
    highScoreEntry = new HighScoreEntry(rankText, blaster0, blaster1);
    return highScoreEntry;
  }

  /**
   * Draws onto gScreen without creating it, so blackScreen must already have run, for example
   * through levelStarting.
   */
  public void loadLevel(Game level) {
    reset();
    // fill background
    int height = 24;
    // Two 24-row blends fill the 48-row play area, bright at the top and bottom and darkest at
    // rows 23-24.
    paintBlendV(gScreen, WIDTH, height, 0, 0, 0x960000, 0x320000);
    paintBlendV(gScreen, WIDTH, height, 0, height, 0x320000, 0x960000);
    Wire[] wire = level.wires;
    int[] map = LevelGenerator.map;
    int[] stubs = LevelGenerator.stubs;
    // Both arrays hold indexes into level.wires; stubs are painted first, so map wires overlap
    // them.
    for (int i = 0; i < stubs.length; ++i) {
      paintWire(gScreen, wire[stubs[i]]);
    }
    for (int i = 0; i < map.length; ++i) {
      paintWire(gScreen, wire[map[i]]);
    }
    // draw crosses
    gScreen.setColor(0x00ff32);
    paintCross(gScreen, 2, 2);
    paintCross(gScreen, WIDTH - 5, 2);
    paintCross(gScreen, 2, MAIN_HEIGHT - 5);
    paintCross(gScreen, WIDTH - 5, MAIN_HEIGHT - 5);
    // paint digital control buttons
    gScreen.drawImage(controls, 0, MAIN_HEIGHT, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws a 3x3 plus sign whose bounding box starts at (x, y), in g's current colour.
   */
  public void paintCross(Graphics g, int x, int y) {
    g.fillRect(x, y + 1, 3, 1);
    g.fillRect(x + 1, y, 1, 3);
  }

  /**
   * path holds x,y pairs in eighths of a pixel, giving n = points - 1 segments. All 3-pixel
   * borders are drawn before any 1-pixel centre, so joints do not cover a centre line. For
   * example, segment (8,16)-(80,16) becomes pixels (1,2)-(10,2): border fillRect(0,1,12,3), centre
   * fillRect(1,2,10,1).
   */
  private void paintWire(Graphics g, Wire wire) {
    int[] path = wire.path;
    int n = (path.length >> 1) - 1;
    // draw border
    g.setColor(0x61, 0x8d, 0xfa);
    for (int i = 0; i < n; ++i) {
      int t, p = i << 1;
      int x1 = path[0 + p] >> 3;
      int y1 = path[1 + p] >> 3;
      int x2 = path[2 + p] >> 3;
      int y2 = path[3 + p] >> 3;
      // Ordering the ends keeps the widths and heights passed to fillRect positive.
      if (x2 < x1) {
        t = x1;
        x1 = x2;
        x2 = t;
      }
      if (y2 < y1) {
        t = y1;
        y1 = y2;
        y2 = t;
      }
      // Equal x means a vertical segment; otherwise the segment is drawn horizontally at y1 only.
      if (x1 == x2) {
        g.fillRect(x1 - 1, y1 - 1, 3, (y2 - y1) + 3);
      }
      else {
        g.fillRect(x1 - 1, y1 - 1, (x2 - x1) + 3, 3);
      }
    }
    // draw centre
    g.setColor(0xfd, 0x03, 0x03);
    for (int i = 0; i < n; ++i) {
      int t, p = i << 1;
      int x1 = path[0 + p] >> 3;
      int y1 = path[1 + p] >> 3;
      int x2 = path[2 + p] >> 3;
      int y2 = path[3 + p] >> 3;
      if (x2 < x1) {
        t = x1;
        x1 = x2;
        x2 = t;
      }
      if (y2 < y1) {
        t = y1;
        y1 = y2;
        y2 = t;
      }
      if (x1 == x2) {
        g.fillRect(x1, y1, 1, (y2 - y1) + 1);
      }
      else {
        g.fillRect(x1, y1, (x2 - x1) + 1, 1);
      }
    }
  }

  public void damage() {
    damage = DAMAGE_FRAMES;
    frame = 7;
  }

  public void death() {
    damage = DEATH_FRAMES;
    frame = 7;
  }

  /**
   * Draws 30 columns from the head leftward, wrapping at the box's left edge. Columns at offsets
   * 11-27 get a vertical line scaled from LUT, and the others a baseline dot. At full energy,
   * offset 17 (LUT {-6,-3}) spans py-6 for 4 pixels; at half energy it spans py-3 for 2 pixels.
   * maxEnergy must not be zero.
   */
  public void paintEKG(Graphics g, int x, int y, int energy, int maxEnergy) {
    g.setColor(0x000000);
    g.fillRect(x, y, EKG_WIDTH, EKG_HEIGHT);
    int py = y + EKG_BASELINE;
    int px = x + ekg_px;
    int green = 0xff, redBlue = 0x96;
    // Green drops by 5 and red/blue by 3 per column, so the head is brightest and the 30th column
    // is about (63,110,63).
    for (int n = 30; --n >= 0;) {
      int xx = (px - x);
      if (xx >= EKG_BORDER_L && xx <= EKG_BORDER_R) {
        int i = xx - EKG_BORDER_L;
        int ey = py + LUT[i][0] * energy / maxEnergy;
        int ew = ((LUT[i][1] - LUT[i][0]) * energy / maxEnergy) + 1;
        g.setColor(redBlue, green, redBlue);
        g.fillRect(px, ey, 1, ew);
      }
      else {
        g.setColor(redBlue, green, redBlue);
        g.fillRect(px, py, 1, 1);
      }
      green -= 5;
      redBlue -= 3;
      --px;
      if (px < x) {
        px = x + EKG_WIDTH;
      }
    }
    // EKG_WIDTH is odd, so the head alternates between even and odd columns on successive passes.
    ekg_px += EKG_SPEED;
    if (ekg_px >= EKG_WIDTH) {
      ekg_px -= EKG_WIDTH;
    }
  }

  /**
   * True when the centre column lies in [ekg_px, ekg_px+2), i.e. ekg_px is 18 or 19. One pass
   * visits 18 and the next visits 19, so this holds once per pass.
   */
  public boolean shouldBeepEKG() {
    return (ekg_px <= EKG_CENTRE) && (ekg_px + EKG_SPEED > EKG_CENTRE);
  }

  /**
   * c0 fills the left column and c1 the right; w must be at least 2 for createBlend.
   */
  public static void paintBlendH(Graphics g, int w, int h, int x, int y, int c0, int c1) {
    int[][] rgb = createBlend(w, c0, c1);
    x += w - 1;
    int i = w;
    while (--i >= 0) {
      g.setColor(rgb[i][0], rgb[i][1], rgb[i][2]);
      g.fillRect(x, y, 1, h);
      x--;
    }
  }

  /**
   * c0 fills the top row and c1 the bottom; h must be at least 2.
   */
  public static void paintBlendV(Graphics g, int w, int h, int x, int y, int c0, int c1) {
    int[][] rgb = createBlend(h, c0, c1);
    y += h - 1;
    int i = h;
    while (--i >= 0) {
      g.setColor(rgb[i][0], rgb[i][1], rgb[i][2]);
      g.fillRect(x, y, w, 1);
      y--;
    }
  }

  /**
   * Works in fixed point with 4 fraction bits. Index s-1 gets c1 exactly, and each lower index
   * steps toward c0, though truncation can stop short. Red to yellow over 36 gives green steps of
   * -116, so index 0 has green 20>>4 = 1. s = 1 divides by zero.
   */
  private static int[][] createBlend(int s, int c0, int c1) {
    int[][] rgb = new int[s][3];
    // Moving red from bits 16-23 down to bits 4-11 gives the channel times 16.
    int rr0 = (c1 & R_MASK) >> 12;
    int gg0 = (c1 & G_MASK) >> 4;
    int bb0 = (c1 & B_MASK) << 4;
    int rr1 = (c0 & R_MASK) >> 12;
    int gg1 = (c0 & G_MASK) >> 4;
    int bb1 = (c0 & B_MASK) << 4;
    int rdiff = (rr1 - rr0) / (s - 1);
    int gdiff = (gg1 - gg0) / (s - 1);
    int bdiff = (bb1 - bb0) / (s - 1);
    for (int i = s; --i >= 0;) {
      rgb[i][0] = rr0 >> 4;
      rgb[i][1] = gg0 >> 4;
      rgb[i][2] = bb0 >> 4;
      rr0 += rdiff;
      gg0 += gdiff;
      bb0 += bdiff;
    }
    return rgb;
  }

  /**
   * Called by the platform when the canvas is hidden; showNotify restarts the engine when it is
   * shown again.
   */
  public void hideNotify() {
    engine.stop();
  }

  public void showNotify() {
    engine.start();
  }
}
