import java.util.Random;

/**
 * The main game engine behind the responsiveness and form of the game.
 * Controls the main game flow: the menus, instructions, and actual game logic.
 * Runs on its own thread.
 *
 */
public final class Engine implements Runnable
{
	/**
	 * Constant for the error messsage to be displayed on the screen before launching the application if
	 * the storage capacity is too low to store the game's scores and settings as records.
	 */
	private static final String STORE_WARNING = "Not enough application memory"
		+ " to save scores and settings.  Remove applications to enable"
		+ " save features.";
	
	private static final int ENTITY_CAPACITY = 40;
	/**
	 * Field marking the number of enemy entity types that exist.
	 * The kills array field is initialized to this size.
	 */
	public static final byte NUM_ENTITY_TYPES = 3;
	
	private static Random rnd = new Random();
	/**
	 * The display time delay for the splash screen, in milliseconds.
	 */
	private static final int SPLASH_DELAY = 1500;
	private static final int WAIT_DELAY = 1000;
	/**
	 * The initial delay before the first enemy spawn, in frames.
	 */
	private static final int SPAWN_DELAY = 50;
	/**
	 * Counted in update() frames, like spawnTimer.
	 */
	private static final int MAXED_OUT_DELAY = 200;
	/**
	 * The engine frame period, in milliseconds. Power updates by
	 * {@code POWER_CHARGE} every frame.
	 */
	private static final int FRAME_RATE = 50;
	/**
	 * The thread sleeps only if more than 10 ms of the frame remain.
	 */
	private static final int FRAME_LATENCY = 10;
	
	// various mid-game states
	public static final int SPLASH = 0;
	public static final int TITLE = 1;
	public static final int MENU = 2;
	public static final int LEVEL_STARTING = 3;
	public static final int GAME = 4;
	public static final int LEVEL_ENDING = 5;
	public static final int LEVEL_ENDED = 7;
	public static final int GAME_ENDING = 11;
	public static final int GAME_OVER = 12;
	public static final int DEATH = 13;
	public static final int HIGH_SCORES = 14;
	public static final int HIGH_SCORE_ENTRY = 15;
	public static final int TUTORIAL = 16;
	/**
	 * Parked state: run() does nothing in it, and only a timed change set by setStateChange moves
	 * it on.
	 */
	public static final int WAITING = 99;
	public static final int TEXT = 66;
	
	public static final int ENERGY_MAX = 60;
	public static final int POWER_CHARGE = 4;
	public static final int POWER_MAX = 60;
	
	public Screen screen;
	private Menu menu;
	private TextBox textBox;
	private Antivirus parent;
	private HighScores highScores;
	private HighScoreTable highScoreTable;
	private HighScoreEntry highScoreEntry;
	
	//the entity array is for creating entities at initialization
	private Entity[] entities;
	public Game game;
	
	private Wire[] wires;
	private boolean recordStoreFailed;
	/**
	 * <a name="#kills_array"></a>
	 * Array containing kill counters of all the different entity types.
	 */
	public int[] kills = new int[NUM_ENTITY_TYPES];
	public int energy;
	private long ticks;
	private long frameTicks;
	private int spawnTimer;
	public int power;
	private boolean charged = false;
	public int state;
	private int prevState;
	private int nextState;
	private boolean stopped = true;
	private boolean levelComplete;
	public int weapon;
	private boolean canChangeWeapon;
	private boolean midGame = false;

	private static final String TUTORIAL_FILE = "/tutorial.txt";
	/**
	 * Tutorial i is shown on reaching level TUTORIAL_LEVELS[i]. NUM_TUTORIALS must match this
	 * length.
	 */
	private static final int[] TUTORIAL_LEVELS = { 0, 4, 8 };
	private static final int NUM_TUTORIALS = 3;
	/**
	 * Element 0 counts the tutorials shown so far. The array itself is saved as record 2 and
	 * replaced wholesale when read back.
	 */
	private byte[] tutorialsShown;
	private String[] tutorials;

	/**
	 * Array of audio tones.
	 */
	private static final int[] TONES =
		{ 1047, 988, 880, 784, 698, 659, 587, 523 };
	private int placed;
	public int score;
	/**
	 * Field for saving the current level's score as the game progresses.
	 */
	public int levelScore;
	Thread runner = null;

	/**
	 * Constructs the Engine, setting up the parent, Screen,
	 * entity pool, and timer values.
	 */
	public Engine( Antivirus parent,Screen screen)
	{
		tutorialsShown = new byte[1];
		this.parent = parent;
		this.screen = screen;
		screen.setEngine( this);
		highScores = new HighScores();
		entities = new Entity[ENTITY_CAPACITY];
		// The whole pool is allocated up front so getEntity never allocates during play.
		for ( int i = ENTITY_CAPACITY; --i >= 0;)
		{
			entities[i] = new Entity();
		}
		
		//call splash screen first
		state = SPLASH;
		ticks = 0;
		
		game = new Game();
	}

	private void init()
	{
		screen.loadImages();
		tutorials = InputStreamEx.readLineArray( TUTORIAL_FILE);
		recordStoreFailed = false;
		// A missing store means a first run, so defaults are written. Only if that write fails too
		// is saving disabled.
		if (!readRecordStore())
		{
			if (!writeRecordStore())
			{
				// neither works, kill it
				recordStoreFailed = true;
			}
		}
		
		if (recordStoreFailed)
		{
			textBox = screen.showTextBox( STORE_WARNING);
			ticks = 0;
			// Set before setState(TEXT) so TITLE becomes prevState, and closing the warning leads
			// to the title. Zeroing ticks cancels the pending splash change so the text stays
			// until dismissed.
			state = TITLE;
			setState(TEXT);
		}
		else
		{
			// Loads the values just written, or read, into every field.
			readRecordStore();
			// Parks until the SPLASH_DELAY change set in run() switches to TITLE.
			state = WAITING;
		}
		System.gc();
	}

	private void reset()
	{
		energy = ENERGY_MAX;
		power = POWER_MAX;
		charged = true;
		weapon = 0;
		// reset kill counters
		for ( int i = 0; i < NUM_ENTITY_TYPES; i++)
		{
			kills[i] = 0;
		}
		for ( int i = 0; i < ENTITY_CAPACITY; i++)
		{
			entities[i].valid = false;
		}
	}

	/**
	 * Returns an inactive, reusable {@code Entity} from the internal
	 * pool for direct activation and use. Recycling improves performance
	 * and caps the number of entities generated.
	 * @return an inactive {@code Entity} for active use or
	 * <b>null</b> if there are none available
	 */
	public Entity getEntity()
	{
		for ( int i = ENTITY_CAPACITY; --i >= 0;)
		{
			Entity e = entities[i];
			if ( !e.valid)
			{
				return e;
			}
		}
		return null;
	}

	private void newGame()
	{
		game.newGame();
		midGame = true;
		writeProgress();
		loadLevel();
	}
	
	private void nextLevel()
	{
		game.next();
		writeProgress();
		loadLevel();
	}

	private void loadLevel()
	{	
		screen.levelStarting( game.number, false);
		setState(LEVEL_STARTING);
	
		// Set after setState, because setState does not touch the timer.
		setStateChange(WAIT_DELAY, GAME);
		System.gc();
		reset();
		
		game.generate( this);
		wires = game.wires;
		spawnTimer = SPAWN_DELAY;
		levelComplete = false;
		midGame = true;
		// generate game before level loaded into screen
		loadLevelIntoScreen();
		
		System.gc();
		// Assigned directly, not through setState, so no state action runs and the queued keys are
		// kept.
		state = WAITING;
		int tutIndex = tutorialForLevel(game.number);
		
		// Each tutorial is shown once, when its index is at least the count shown.
		// tutorialForLevel returns -1 for other levels, which never passes this check. Setting
		// state to GAME first makes TEXT return to GAME, and ticks = 0 holds the level until the
		// text is closed.
		if (tutIndex >= tutorialsShown[0])
		{
			textBox = screen.showTextBox(tutorials[tutIndex]);
			ticks = 0;
			state = GAME;
			setState(TEXT);
			tutorialsShown[0]++;
			writeTutorialRecord();
		}
		canChangeWeapon = game.canChangeWeapon();
		
	}
	
	private void loadLevelIntoScreen()
	{
		screen.loadLevel( game);
		
	}
	
	/**
	 * Reduces the player's energy by a number of points defined by an argument.
	 * Does nothing if the player is currently dead.
	 * The player loses when the energy reaches zero.
	 * @param amount the amount of energy to be reduced
	 */

	public void damage(int amount)
	{
		// A player who is already dead takes no further damage.
		if (state == DEATH)
		{
			return;
		}
		energy -= amount;
		DeviceEx.playTune(6, 1);
		if (energy <= 0)
		{				
			screen.death();
			DeviceEx.vibrate(10, 1000);
			setState(DEATH);
			setStateChange(2000, GAME_ENDING);
		}
		else
		{
			screen.damage();
			DeviceEx.vibrate( 10, 200);
		}
	}

	/**
	 * Registers the number of entities of a certain type that the player
	 * killed during the level.
	 * This number is used for score tabulation as the level ends.
	 * @param type the type of enemy to increment the kill counter for
	 */
	public void kill( int type)
	{
		kills[type]++;
	}

	/**
	 * Launches the Engine and allows it to begin processing.
	 */
	public void start()
	{
		if ( runner == null)
		{
			runner = new Thread( this);
			stopped = false;
			runner.start();
		}
	}

	/**
	 * Stops the Engine thread and waits for it to finish.
	 */
	public void stop()
	{
		if ( runner != null)
		{
			stopped = true;
			try
			{
				// the host may stop the engine from its own thread (on exit)
				if ( runner != Thread.currentThread())
				{
					runner.join();
				}
			}
			catch ( Exception e)
			{
			}
			runner = null;
		}
	}
	
	public void fire( int wireIndex)
	{
		// Firing drains all power. update() adds POWER_CHARGE each frame, so a full recharge takes
		// 60 / 4 = 15 frames, about 750 ms at 50 ms per frame.
		if ( charged)
		{
			DeviceEx.playTune( 1, 1);
			addEntity( wires[wireIndex], 0, weapon, 1);
			charged = false;
			power = 0;
		}
	}

	/**
	 * Returns the current energy level of the player.
	 * @return the player's energy level
	 */
	public int getEnergy()
	{
		return energy;
	}

	/**
	 * Controls the mid-game interactivity and Display updating.
	 */
	public void run()
	{
		while ( true)
		{
			if ( stopped)
			{
				return;
			}
			
			// A positive ticks means a timed state change is pending; 0 means none is pending.
			if ( ticks > 0)
			{
				checkPendingChange();
			}
			processAction();
			
			//delay the thread based on frame rate
			long sleepTime = FRAME_RATE
					- ( System.currentTimeMillis() - frameTicks);
			if ( sleepTime > FRAME_LATENCY)
			{
				try
				{
					Thread.sleep( sleepTime);
				}
				catch ( Exception ex)
				{
				}
			}
			frameTicks = System.currentTimeMillis();

			switch ( state)
			{
			case SPLASH:
				// The timer is set before init() so the title follows SPLASH_DELAY after startup.
				// init() leaves SPLASH, so this branch runs once.
				setStateChange( SPLASH_DELAY, TITLE);
				// draw MIDP splash
				paint();
				// run the initialization logic on splash
				init();
				break;
	
			// DEATH still calls update() so power keeps charging; update() stops there before
			// moving the wires.
			case DEATH:		case GAME:
				update();
				screen.repaint();
				screen.serviceRepaints();
				break;
			case HIGH_SCORE_ENTRY:	case HIGH_SCORES:
				paint();
				break;
				
				//easy breathers or busy waits
			case LEVEL_ENDING:		case GAME_ENDING:
				try{Thread.sleep(40);}catch(Exception x){}
				paint();
				break;
			default:break;
			}
		}
	}
	
	private void paint()
	{
		screen.waitForRepaint();
	}

	/**
	 * Activates an {@link Entity} from the pool on a specific wire and adds it
	 * to the wire and the Screen.
	 * @param wire the wire to place the {@code Entity} on
	 * @param kind the type of the entity
	 * @param variant the weapon type of the entity
	 * @param dir the direction of travel along the wire
	 * @return the added entity, or <b>null</b> if it could not be added
	 */
	public Entity addEntity(Wire wire,int kind,int variant, int dir)
	{
		Entity entity = getEntity();
		if ( entity != null)
		{
			entity.init( wire, kind, variant, dir, game.getSpeedLevel());
			// On either refusal the entity goes back to the pool, and a screen refusal also takes
			// it off the wire, so the wire and the screen stay in step.
			if ( !wire.addEntity( entity))
			{
				entity.valid = false;
				entity = null;
			}
			else if ( !screen.addEntity( entity))
			{
				entity.valid = false;
				wire.removeEntity( entity);
				entity = null;
			}
		}
		return entity;
	}

	/**
	 * Removes an {@code Entity} from the Screen.
	 * @param entity the entity to remove
	 */
	public void removeEntity(Entity entity)
	{
		screen.removeEntity( entity);
	}

	/**
	 * The main key input handler. Processes every queued key
	 * according to the current state.
	 */
	public void processAction()
	{	
		if ( !DeviceEx.hasKeyQueued())
		{
			return;
		}
		int key;
		// clear all keys by executing states from each keystroke
		while ( ( key = DeviceEx.getNextKey()) != DeviceEx.K_NONE)
		{
			boolean confirmed = key == DeviceEx.K_FIRE
					|| key == DeviceEx.K_MENU;
			switch ( state)
			{
			case MENU:
				int index = menu.keyPressed( key);
				if ( index != -1)
				{
					String option = menu.getItem( index);
					if ( option.equals( "EXIT GAME"))
					{
						menu = screen.callExitMenu();
						setState(MENU);
					}
					else if ( option.equals( "INSTRUCTIONS"))
					{
						showInstructions();
					}
					else if ( option.equals( "RESUME GAME"))
					{
						if ( !midGame)
						{
							loadLevel();
							// Leaves the switch and skips the paint below.
							break;
						}
						setState(GAME);
					}
					else if ( option.equals( "NEW GAME"))
					{
						newGame();
					}
					else if ( option.equals( "HIGH SCORES"))
					{
						highScoreTable = screen.displayHighScores( highScores, -1);
						setState(HIGH_SCORES);
					}
					else if ( option.equals( "SOUND OFF"))
					{
						// Each label names the current setting, so choosing "SOUND OFF" turns
						// sound on and relabels the item.
						DeviceEx.setSound(1);
						writeSettings();
						menu.setItem( "SOUND ON", index);
					}
					else if ( option.equals( "SOUND ON"))
					{
						DeviceEx.setSound(0);
						writeSettings();
						menu.setItem( "SOUND OFF", index);
					}
					else if ( option.equals( "VIBRATION OFF"))
					{
						DeviceEx.setVibrate( true);
						writeSettings();
						menu.setItem( "VIBRATION ON", index);
					}
					else if ( option.equals( "VIBRATION ON"))
					{
						DeviceEx.setVibrate( false);
						writeSettings();
						menu.setItem( "VIBRATION OFF", index);
					}
					else if ( option.equals( "PLAY AGAIN"))
					{
						newGame();
					}
					else if ( option.equals( "MAIN MENU"))
					{
						callMainMenu();
					}
					else if ( option.equals( "EXIT"))
					{
						parent.destroyApp( true);
					}
				}
				paint();
				break;
			case TITLE:
				if ( confirmed)
				{
					callMainMenu();
				}
				break;
			case GAME:
				switch ( key )
				{
				// Keys around 5 pick wires clockwise from the top: 2, 3, 6, 9, 8, 7, 4, 1 give
				// wires 0 to 7.
				case DeviceEx.K_1:fire(7);break;
				case DeviceEx.K_2:fire(0);break;
				case DeviceEx.K_3:fire(1);break;
				case DeviceEx.K_4:fire(6);break;
				case DeviceEx.K_6:fire(2);break;
				case DeviceEx.K_7:fire(5);break;
				case DeviceEx.K_8:fire(4);break;
				case DeviceEx.K_9:fire(3);break;
				case DeviceEx.K_FIRE:if(canChangeWeapon)changeWeapon();break;
				case DeviceEx.K_MENU:callMainMenu();break;
				default:break;
				}
				break;
			case LEVEL_ENDED:
				if ( confirmed)
				{
					nextLevel();
				}
				break;
			case GAME_ENDING:
				if ( confirmed)
				{
					changeState();
				}
				break;
			case GAME_OVER:
				if ( confirmed)
				{
					// placed is a 0-based rank, or -1 if the score does not qualify; entry shows
					// it 1-based.
					placed = highScores.scorePlaced( score);
					if ( placed != -1)
					{
						highScoreEntry = screen.enterHighScore( placed + 1);
						setState(HIGH_SCORE_ENTRY);
					}
					else
					{
						callMainMenu();
					}
				}
				break;
			case HIGH_SCORES:
				if ( confirmed)
				{
					callMainMenu();
				}
				break;
			case HIGH_SCORE_ENTRY:
				String name = highScoreEntry.keyPressed( key);
				if ( name != null)
				{
					highScores.addScore( score, name);
					writeHiScores();
					highScoreTable = screen.displayHighScores( highScores, placed);
					setState(HIGH_SCORES);
				}
				break;
			case LEVEL_ENDING:
				if ( confirmed)
				{
					changeState();
				}
				break;
			case TEXT:
				if ( textBox.keyPressed(key))
				{
				
					setState(prevState);
				}
				else
				{
					paint();
				}
				break;
			default:break;// nothing for handling any other states
			}
		}
	}

	/**
	 * Calls the main menu from any state.
	 */
	public void callMainMenu()
	{
		boolean canResume = game.number > 0 || midGame;
		menu = screen.callMainMenu( canResume);
		setState(MENU);
	}

	private void changeWeapon()
	{
		// The weapon only ever alternates between 0 and 1.
		weapon = 1 - weapon;
	}

	private void update()
	{
		if (!charged)
		{
			power += POWER_CHARGE;
			if (power >= POWER_MAX)
			{
				power = POWER_MAX;
				charged = true;
			}
		}
		if ( state == DEATH)
		{
			return;
		}
		for ( int i = 0; i < wires.length; i++)
		{
			wires[i].update();
		}
		if ( levelComplete)
		{
			// the last virus may have ended the game
			if ( getNumEntities() == 0 && state != DEATH)
			{
				paint();
				setStateChange( WAIT_DELAY, LEVEL_ENDING);
				// ensures state is not trumped by another call after this update()
				setState(WAITING);
			}
		}
		else
		{
			if ( spawnTimer > 0)
			{
				spawnTimer--;
			}
			else
			{
				// Types are 1-based, hence spawnTimes[spawn - 1].
				int spawn = game.spawn();
				//size is only non-zero if spawns are left
				if ( spawn > 0)
				{
					// only when spawn is successful does the
					// timer pick up its next number
					if ( spawn( spawn, game.getRandPin( spawn)) )
					{
						spawnTimer = game.spawnTimes[spawn - 1];
					}
					// if spawn fails, wait the maxed out delay
					// and return the spawn to the game
					else
					{
						spawnTimer = MAXED_OUT_DELAY;
						game.unSpawn( spawn);
					}
				}
				else
				{
					levelComplete = true;
				}
			}
		}
	}

	private boolean spawn(int type, int wireIndex)
	{
		int weapon;
		if (canChangeWeapon)
		{
			weapon = rndInt(2);
		}
		else
		{
			weapon = 0;
		}
		if ( addEntity( wires[wireIndex], type, weapon, -1) == null)
		{
			return false;
		}
		return true;
	}

	/**
	 * The general random Integer generator for internal use.
	 */
	public static int rndInt( int max)
	{
		// The remainder lies strictly between -max and max, so its absolute value lies in
		// 0..max-1. A max of 0 or below gives 0.
		return ( max > 0) ? Math.abs( rnd.nextInt() % max) : 0;
	}

	/**
	 * Sets the next state and the time in milliseconds for the next state change.
	 */
	private final void setStateChange( int delay, int nextState)
	{
		ticks = System.currentTimeMillis() + delay;
		this.nextState = nextState;
	}
	
	/**
	 * actionStateChange runs before the new state is assigned, so its handlers can override
	 * nextState. prevState keeps the old state, which TEXT returns to. Clearing the queue stops
	 * keys meant for the old state from being applied to the new one.
	 */
	private final void setState( int state)
	{
		System.gc();
		actionStateChange( state);
		prevState = this.state;
		this.state = state;
		DeviceEx.clearKeyState();
		paint();
	}

	private final void checkPendingChange()
	{
		if ( System.currentTimeMillis() > ticks)
		{
			setState(nextState);
			ticks = 0;
		}
	}
	
	/**
	 * Switches to the pending next state.
	 */
	public void changeState()
	{
		setState(nextState);
	}

	private void actionStateChange( int action)
	{
		switch ( action)
		{
		case TITLE:
			if (DeviceEx.sound > 0)
			{
				DeviceEx.playTune(0, 0);
			}
			else
			{
				try
				{
					Thread.sleep(500);
				}
				catch(Exception x)
				{
					
				}
			}
			break;
		case MENU:
			DeviceEx.stopTune();
			break;
		// Makes a confirm during LEVEL_ENDING continue to LEVEL_ENDED through changeState().
		case LEVEL_ENDING: {nextState = LEVEL_ENDED;
		screen.showEndLevelSequence();
		}break;
		case LEVEL_ENDED:
			levelScore = 0;
			for ( int i=0;i<Engine.NUM_ENTITY_TYPES;i++)
			{
				// Example: 3 kills of type 0 and 1 kill of type 2 score 3 * SCORE[0] + SCORE[2].
				// The total is capped at 999999.
				levelScore += kills[i] * Entity.SCORE[i];
			}
			game.score += levelScore;
			if ( game.score > 999999){game.score = 999999;}
			break;
		case GAME_ENDING:
			// add in-game score to the overall score here
			score = game.score;
			for ( int i=0;  i < NUM_ENTITY_TYPES; i++)
			{
				score += kills[i] * Entity.SCORE[i];
			}
			game.newGame();
			writeProgress();
			// don't resume to an ended game if the player rests at the high scores
			midGame = false;
			screen.showGameOverSequence();
			nextState = GAME_OVER;
			break;
		default:break;
		}
	}

	/**
	 * Notifies the MIDlet that it has been destroyed.
	 */
	public void exit()
	{
		parent.notifyDestroyed();
	}

	private int getNumEntities()
	{
		int num = 0;
		for ( int i = 0; i < wires.length; i++)
		{
			if ( wires[i] != null)
			{
				num += wires[i].getNumEntities();
			}
		}
		return num;
	}

	/**
	 * Displays the ingame instructions TextBox with all tutorials shown so far,
	 * or the first tutorial if none has been shown.
	 */
	public void showInstructions()
	{	
		byte currentTutorial = tutorialsShown[0];
		if (currentTutorial == 0)
		{
			// With none shown yet, the first tutorial is still listed.
			currentTutorial++;
		}
		StringBuffer message = new StringBuffer();
		for (byte i = 0; i < currentTutorial; i++)
		{
			message.append(tutorials[i]);
			message.append("\n\n");
		}
		textBox = screen.showTextBox(message.toString());		
		setState(TEXT);
	}

	/**
	 * Returns the tutorial number for a specific level.
	 * Returns <b>-1</b> if there is no tutorial.
	 */
	public int tutorialForLevel( int number)
	{
		for (int i =0;i<NUM_TUTORIALS;i++)
		{
			if (number == TUTORIAL_LEVELS[i])
			{
				return i;
			}
		}
		return -1;
	}
	
	private boolean writeRecordStore()
	{
		// Store indices 1 to 4 follow the order of STORE_NAME. The first failure stops the rest.
		if (!DeviceEx.write(1, this.highScores.getBytes()))
		{
			return false;
		}
		if (!DeviceEx.write(2, this.tutorialsShown))
		{
			return false;
		}
		if ( !DeviceEx.write(3, DeviceEx.getSettings()))
		{
			return false;
		}
		if ( !DeviceEx.write(4, game.getProgress()))
		{
			return false;
		}
		return true;
	}
	
	private boolean readRecordStore()
	{
		// Stops at the first missing store; stores read before it have already been applied.
		byte[] array = DeviceEx.read(1);
		if (array == null)
		{
			return false;
		}
		highScores.setBytes(array);
		array = DeviceEx.read(2);
		if (array == null)
		{
			return false;
		}
		tutorialsShown = array;
		array = DeviceEx.read(3);
		if (array == null)
		{
			return false;
		}
		DeviceEx.setSettings(array);
		array = DeviceEx.read(4);
		if (array == null)
		{
			return false;
		}
		game.setProgress(array);
		return true;
	}

	private void writeHiScores()
	{
		// When saving is disabled, every write is skipped. The result of the write is not checked.
		if ( recordStoreFailed)
		{
			return;
		}
		DeviceEx.write(1, highScores.getBytes());
	}

	private void writeTutorialRecord()
	{
		if ( recordStoreFailed)
		{
			return;
		}
		DeviceEx.write(2, tutorialsShown);
	}

	private void writeSettings()
	{
		if ( recordStoreFailed)
		{
			return;
		}
		DeviceEx.write(3, DeviceEx.getSettings());
	}
	
	private void writeProgress()
	{
		if ( recordStoreFailed)
		{
			return;
		}
		DeviceEx.write(4, game.getProgress());
	}
}
