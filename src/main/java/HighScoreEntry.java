/*
 * Draws a 96 by 75 panel where the player picks a three-letter name, one position at a time, and
 * reports the name when it is confirmed on the last position. keyPressed moves the cursor or
 * cycles the letter under it. paint draws the title, the letters and the instructions, blinking
 * the letter under the cursor. The blink advances once per paint, so its speed follows how often
 * paint is called.
 */
import javax.microedition.lcdui.Graphics;

public final class HighScoreEntry {
    
    private static final int GTL = 20;   
    private static final int WIDTH = 96;
    private static final int HEIGHT = 75;
    private static final int TITLE_Y = 5;
    private static final int NAME_Y = 16;
    private static final int SPACING = 5;
    private static final int INSTRUCT_X = 15;
    private static final int INSTRUCT_Y = 34;
    private static final int INSTRUCT_DY = 7;

    private static final int NAME_LENGTH = 3;
    /**
     * flashCount counts down from this value, so the blink toggles once every three paints.
     */
    private static final int FLASH_RATE = 2;
    private static final int LETTER_MIN = 'A';
    private static final int LETTER_MAX = 'Z';
    private static final String[] INSTRUCTIONS = {
        "2,4,6,8 to Navigate",
        "5 to select."
    };
   
    private String title;
    private int cursor = 0;
    private char[] name = new char[NAME_LENGTH];
    private TextBlaster titleBlaster;
    private TextBlaster nameBlaster;
    private int nameCharWidth;
    private int nameCharHeight;
    private int nameWidth;
    private int nameX;
    private int flashCount;
    private boolean flashing;
    
    public HighScoreEntry(String title, TextBlaster titleBlaster, TextBlaster nameBlaster){
        this.title = title;
        this.titleBlaster = titleBlaster;
        this.nameBlaster = nameBlaster;
        for (int i = 0; i < NAME_LENGTH; i++){
            name[i] = 'A';
        }
        nameCharWidth = nameBlaster.charWidth;
        nameCharHeight = nameBlaster.charHeight;
        // Letters sit nameCharWidth plus SPACING apart, so three letters span three character
        // widths plus two gaps of 5; the 10 covers those gaps. With a character width of 5,
        // nameWidth is 25 and nameX is (96-25)>>1 = 35, which centres the name.
        nameWidth = 10 + (nameCharWidth * NAME_LENGTH);
        nameX = (WIDTH-nameWidth) >> 1;       
    }
    
    public void paint(Graphics g, int x, int y){
        
        g.setClip(x,y,WIDTH,HEIGHT);
        g.setColor(0);
        g.fillRect(x,y,WIDTH,HEIGHT);
        titleBlaster.drawString(g,y+TITLE_Y,title,TextBlaster.CENTRE,x+(WIDTH>>1));
        int nameO = nameX+x;
        char[] chars = new char[1];
        for (int i = 0; i < NAME_LENGTH; i++){
           // While flashing, the letter under the cursor is skipped, which makes it blink.
           if (i != cursor || !flashing){
               chars[0] = name[i];
               nameBlaster.drawString(g,nameO,y+NAME_Y,chars);
            }
            nameO += SPACING + nameCharWidth;
        }
        y += INSTRUCT_Y;
        for (int i = 0; i < INSTRUCTIONS.length; i++){
            titleBlaster.drawString(g,x+INSTRUCT_X,y,INSTRUCTIONS[i]);
            y += INSTRUCT_DY;
        }
        flashCount--;
        if (flashCount < 0) {
            flashCount = FLASH_RATE;
            flashing = !flashing;
        }
    }
    
    public String keyPressed(int keyCode){
        String result = null;
        switch(keyCode){
            case DeviceEx.K_LEFT: //go back a position
                if (cursor>0) cursor--;
            break;
            case DeviceEx.K_RIGHT:
            case DeviceEx.K_FIRE: //go forward a position, or finish on the last one
                // Right and fire both advance the cursor. On the last of the three positions they
                // return the name instead; every other key returns null.
                if (cursor<(NAME_LENGTH-1)) cursor++;
                else result = new String(name);
            break;
            case DeviceEx.K_UP: //navigate alphabet
                // Up steps back through the alphabet and wraps from A to Z. Down steps forward and
                // wraps from Z to A.
                if (name[cursor] > LETTER_MIN) name[cursor]--;
                else name[cursor] = LETTER_MAX;
            break;
            case DeviceEx.K_DOWN: //navigate alphabet
                if (name[cursor] < LETTER_MAX) name[cursor]++;
                else name[cursor] = LETTER_MIN;
            break;
        }
        return result;
    }
}
