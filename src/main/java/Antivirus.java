import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The main MIDlet driver class for the game.
 * Contains the game engine and a display Screen.
 */
public class Antivirus extends MIDlet
{
	//Game components:
	private Engine engine;
	private Screen screen;
	///Declare the MIDP components:
	private Display display;
	private boolean pausedByPlayer;

	static{
		System.gc();
		
	}
	/**
	 * Creates the MIDlet, initializes the display, and sets up the game engine
	 * and display Screen.
	 */
	public Antivirus()
	{
		pausedByPlayer = false; // defaults to false
		display = javax.microedition.lcdui.Display.getDisplay( this );
		screen = new Screen( this );
		engine = new Engine( this, screen );
	}

	/**
	 * MIDlet functionality called at startup.
	 * Shows the game Screen.
	 */
	public void startApp()
	{
		display.setCurrent( screen );
	}

	/**
	 * No action is taken when the MIDlet is paused.
	 */
	public void pauseApp()
	{
	}

	/**
	 * Exits through the game engine.
	 * The unconditional flag is ignored.
	 */
	public void destroyApp(boolean unconditional)
	{
		engine.exit();
	}
}
