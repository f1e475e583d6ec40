import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

/**
 * Plays tone sounds and vibrates the device, where capable.
 * Reads and writes serialized data, each kind in its own RecordStore.
 * Also handles keystroke input, translating device keys into generic
 * game keys.
 *
 */
public final class DeviceEx
{
	
	private static Sound[] tunes = null;
	private static Sound currentTune = null;

	/**
	 * Flag used to enable and disable vibration from the settings menu.
	 */
	public static boolean vibrate;
	/**
	 * Flag used to enable and disable volume from the settings menu.
	 */
	public static int sound;
	
	/**
	 * Array of record store names.
	 */
	public static final String[] STORE_NAME = { "A",// HIGH_SCORE
			"B",// TUTORIALS
			"C",// SETTINGS
			"D", // GAME PROGRESS
	};
	/**
	 * Space that must be available in a store before writing to it.
	 */
	private static final int STORE_SIZE = 1024;
	
	// Static constants for mapping the device keyboard to game input
	/** Game key value for a <b>0</b> key input. */
	public static final int K_0 = 0;
	/** Game key value for a <b>1</b> key input. */
	public static final int K_1 = 1;
	/** Game key value for a <b>2</b> key input. */
	public static final int K_2 = 2;
	/** Game key value for a <b>3</b> key input. */
	public static final int K_3 = 3;
	/** Game key value for a <b>4</b> key input. */
	public static final int K_4 = 4;
	/** Game key value for a <b>5</b> key input. */
	public static final int K_5 = 5;
	/** Game key value for a <b>6</b> key input. */
	public static final int K_6 = 6;
	/** Game key value for a <b>7</b> key input. */
	public static final int K_7 = 7;
	/** Game key value for a <b>8</b> key input. */
	public static final int K_8 = 8;
	/** Game key value for a <b>9</b> key input. */
	public static final int K_9 = 9;
	/** Game key value for the <b>UP</b> key input. */
	public static final int K_UP = 10;
	/** Game key value for the <b>DOWN</b> key input. */
	public static final int K_DOWN = 11;
	/** Game key value for the <b>LEFT</b> key input. */
	public static final int K_LEFT = 12;
	/** Game key value for the <b>RIGHT</b> key input. */
	public static final int K_RIGHT = 13;
	/** Game key value for the <b>FIRE</b> key input. */
	public static final int K_FIRE = 14;
	/** Game key value for the <b>MENU</b> key input. */
	public static final int K_MENU = 15;
	/** Game key value for no key input. */
	public static final int K_NONE = -66;
	
	// numeric keys, then the device codes for up, down, left, right and the two soft keys
	private static final int[] keyValues =
		{ Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3,
				Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6,
				Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9,
				-1, -2, -3, -4,
				-6,
				-7 };
	/**
	 * Parallel to keyValues: the device key at keyValues[i] yields every game key in keyMaps[i].
	 * Keys 2, 4, 5, 6 and 8 also act as UP, LEFT, FIRE, RIGHT and DOWN, and both soft keys give
	 * MENU.
	 */
	private static final int[][] keyMaps =
		{ new int[]{K_0},new int[]{K_1}, new int[]{K_2, K_UP},new int[]{K_3},
				new int[]{K_4, K_LEFT}, new int[]{K_5, K_FIRE},new int[]{K_6, K_RIGHT},
				new int[]{K_7}, new int[]{K_8, K_DOWN},new int[]{K_9}, new int[]{K_UP},
				new int[]{K_DOWN}, new int[]{K_LEFT}, new int[]{K_RIGHT},new int[]{K_MENU},
				new int[]{K_MENU} };
	/**
	 * A press count per game key, indexed 0..K_MENU, rather than a flag. Pressing 2 and the UP key
	 * both raise K_UP, so K_UP reads as released only after both are let go.
	 */
	private static byte[] pressed = new byte[K_MENU + 1];

	/**
	 * Ring buffer where start == end means empty, so it holds at most QUEUE_LENGTH - 1 = 19 keys.
	 */
	private static final int QUEUE_LENGTH = 20;
	private static int start = 0;
	private static int end = 0;
	private static int[] queue = new int[QUEUE_LENGTH];
	
	/**
	 * Runs once, on first use of the class. Each line of /sound.txt becomes one tune, and its line
	 * index is the index passed to playTune. The defaults set here are replaced if setSettings
	 * later loads saved values.
	 */
	static
	{
		// load up music at game start
		// read the sounds from a file to save string constants in here
		String[] notes = InputStreamEx.readLineArray( "/sound.txt" );
		int length = notes.length;
		tunes = new Sound[length];
		for ( int i = 0; i < length; i++ )
		{
			tunes[i] = createTune( notes[i] );
		}

		DeviceControl.setLights( 0, 100 );
		vibrate = true;
		sound = 1;
	}

	/**
	 * Sets the sound level and applies it as the gain of every tune.
	 */
	public static void setSound(int sound)
	{
		DeviceEx.sound = sound;
		for ( int i = tunes.length; --i >= 0; )
		{
			tunes[i].setGain(sound);
		}
	}

	/**
	 * Sets the vibration control flag.
	 */
	public static void setVibrate(boolean vibrate)
	{
		DeviceEx.vibrate = vibrate;
	}

	/**
	 * Writes the sound and vibrate status settings into a byte array
	 * to store them in their own serialized record set.
	 */
	public static byte[] getSettings()
	{
		// Stays null if writing fails, and write() then fails on it.
		byte[] array = null;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream( byteOut );
		try
		{
			// The layout is a 4-byte int followed by a 1-byte boolean, 5 bytes in all. setSettings
			// must read the fields in this same order.
			dataOut.writeInt( sound );
			dataOut.writeBoolean( vibrate );

			array = byteOut.toByteArray();
			dataOut.close();
			byteOut.close();
		}
		catch ( Exception e )
		{
		}
		return array;
	}

	/**
	 * Reads the sound and vibrate status settings from a byte array
	 * and sets them accordingly.  The byte array was used to store the
	 * settings in their own serialized record set, which is now being
	 * read back into the application.
	 */
	public static void setSettings( byte[] array)
	{
		ByteArrayInputStream byteIn = new ByteArrayInputStream( array );
		DataInputStream dataIn = new DataInputStream( byteIn );
		try
		{
			// If the array is too short, the exception is swallowed, so sound may change while
			// vibrate keeps its old value. Only the fields are assigned here; tune gain is set
			// only by setSound.
			sound = dataIn.readInt();
			vibrate = dataIn.readBoolean();

			dataIn.close();
			byteIn.close();
		}
		catch ( Exception e )
		{
		}
	}
	
	// each pair of letters 'A'..'P' encodes one byte of tone data
	private static Sound createTune( String notes )
	{
		// Each byte takes two characters, and a trailing odd character is ignored. Example: "BC"
		// gives ((1 << 4) + 2) = 18.
		int length = notes.length() / 2;
		byte[] data = new byte[length];
		int index = 0;
		for ( int i = 0; i < length; i++ )
		{
			// Java evaluates operands left to right, so the first index++ reads the high nibble
			// and the second reads the low nibble.
			data[i] = ( byte ) ( ( ( notes.charAt( index++ ) - 'A' ) << 4 ) + notes.charAt( index++ ) - 'A' );
		}
		return new Sound( data, Sound.FORMAT_TONE );
	}

	/**
	 * Plays a {@code Sound} as represented by an index using a {@code Sound}
	 * array field.
	 * @param index the index of the {@code Sound} to play in the array
	 * @param repeat the number of times to repeat the {@code Sound} in playback
	 * @see #playTone(int, int)
	 */
	public static void playTune(int index, int repeat)
	{
		// With sound at 0 this returns at once and leaves any tune already playing untouched.
		if ( sound == 0 )
		{
			return;
		}
		// only one sound playing at a time
		stopTune();
		currentTune = tunes[index];
		currentTune.play(repeat);
	}

	/**
	 * Stops any playing {@code Sound}. Only one
	 * {@code Sound} may be playing at a time.
	 * @see #playTone
	 */
	public static void stopTune()
	{
		// only one sound playing at a time
		if ( currentTune != null )
		{
			currentTune.stop();
			currentTune = null;
		}
	}

	/**
	 * Does nothing; generic tones are not played.
	 * @param freq the frequency of the tone
	 * @param duration the duration to play the note
	 * @see #playTune
	 */
	public static void playTone(int freq, int duration)
	{
	}

	/**
	 * Does nothing; generic tones are not played.
	 */
	public static void stopTone()
	{
	}

	/**
	 * Starts vibrating the device, if vibration is enabled.
	 * @param strength the intensity of the vibration
	 * @param time the duration to vibrate, in milliseconds
	 */
	public static void vibrate(int strength, int time)
	{
		if ( !vibrate)
		{
			return;
		}
		DeviceControl.startVibra(strength, time);
	}

	/**
	 * Stops the device from vibrating.
	 */
	public static void stopVibrate()
	{
		DeviceControl.stopVibra();
	}
	
	/**
	 * Opens a record store based on a parameter index and reads the serializable attributes.
	 * @param index the index of the record store, expected to be in integer field between 1 and the total
	 * number of record stores in the application
	 * @return the data in the record store array passed serialized in a byte array from the record store
	 */
	public static byte[] read( int index)
	{
		byte[] data = null;
		RecordStore r = null;
		try
		{
			// The index is 1-based, so 1 opens "A". The store is created if absent. A new, empty
			// store has no record 1, so getRecord throws and this returns null, which callers
			// treat as "nothing saved".
			r = RecordStore.openRecordStore( STORE_NAME[index - 1], true );
			data = r.getRecord( 1 );
		}
		catch ( Exception ex )
		{
		}
		// Kept in a separate try so the store is closed even when the read failed.
		try
		{
			if ( r != null )
			{
				r.closeRecordStore();
			}
		}
		catch ( Exception ex )
		{
		}
		System.gc();
		return data;
	}
	
	/**
	 * Opens a record store based on a parameter index and writes the serializable array data.
	 * @param index the index of the record store, expected to be in integer field between 1 and the total
	 * number of record stores in the application
	 * @param array the byte array data to be stored in the record store
	 * @return the boolean successful mark for storing the array; if there is not enough storage capacity,
	 * this marker will be set to false
	 */
	public static boolean write( int index,byte[] array)
	{
		boolean stored = false;
		RecordStore r = null;
		try
		{
			r = RecordStore.openRecordStore( STORE_NAME[index - 1], true );
			// 1024 bytes must be free even to overwrite an existing record; otherwise nothing is
			// written and false is returned.
			if ( r.getSizeAvailable() < STORE_SIZE )
			{
				stored = false;
			}
			else
			{
				// Only one record is kept per store. The first write adds it, and later writes
				// overwrite record 1, which read() fetches.
				if ( r.getNumRecords() < 1 )
				{
					r.addRecord( array, 0, array.length );
				}
				else
				{
					r.setRecord( 1, array, 0, array.length );
				}
				stored = true;
			}
		}
		catch ( Exception e )
		{
		}
		try
		{
			if ( r != null )
			{
				r.closeRecordStore();
			}
		}
		catch ( Exception ex )
		{
		}
		System.gc();
		return stored;
	}
	
	// translate device key code to generic value
	private static int[] translate( int key)
	{
		// Linear search with the first match winning; keys with no mapping give null and are
		// ignored by callers.
		for ( int i = 0; i < keyValues.length; i++ )
		{
			if (key == keyValues[i])
			{
				return keyMaps[i];
			}
		}

		return null;
	}

	/**
	 * Processes a keystroke of any device keystroke value.  The device's keystroke is
	 * translated into generic game keystrokes, which are queued and marked as being pressed.
	 * @param key the device keystroke as given by the native key integer input method
	 */
	public static void keyPressed( int key)
	{
		int[] keys = translate( key);
		if ( keys == null )
		{
			return;
		}
		for ( int i = 0; i < keys.length; i++ )
		{
			queue( keys[i]);
			pressed[keys[i]]++;
		}
	}

	// queue key input, dropping the oldest entry when full
	private static void queue( int key)
	{
		// When the write index catches up with start, start is moved on as well, so the oldest key
		// is lost.
		queue[end++] = key;
		if ( end >= QUEUE_LENGTH )
		{
			end = 0;
		}
		if ( end == start )
		{
			start++;
			if ( start >= QUEUE_LENGTH )
			{
				start = 0;
			}
		}
	}

	/**
	 * Processes a keystroke of any device keystroke value.  The device's keystroke is
	 * translated into a generic game keystroke and then marked as not being pressed.
	 * @param key the device keystroke as given by the native key integer input method
	 */
	public static void keyReleased( int key)
	{
		int[] keys = translate( key);
		if ( keys == null )
		{
			return;
		}
		for ( int i = 0; i < keys.length; i++ )
		{
			// A release without a matching press drives the count below zero; isKeyReleased still
			// reports such a key as released.
			pressed[keys[i]]--;
		}
	}

	/**
	 * Returns a flag for whether the key corresponding to the given key index is currently being pressed.
	 * @param key a valid key index for one of the {@code DeviceEx.K_x} fields
	 * @return <b>true</b> if key is currently depressed, <b>false</b> otherwise
	 */
	public static boolean isKeyPressed( int key)
	{
		return pressed[key] > 0;
	}

	/**
	 * Returns a flag for whether the key corresponding to the given key index is currently being released.
	 * @param key a valid key index for one of the {@code DeviceEx.K_x} fields
	 * @return <b>true</b> if key is currently released, <b>false</b> otherwise
	 */
	public static boolean isKeyReleased( int key)
	{
		return pressed[key] <= 0;
	}

	/**
	 * Returns a flag for whether there is a key in the input queue.
	 * @return <b>true</b> if there is a key in the input queue, <b>false</b> otherwise
	 */
	public static boolean hasKeyQueued()
	{
		return start != end;
	}

	/**
	 * Returns a flag for if the key is in the queue. This does not mean it needs
	 * to be the next key to process. The queue is left unchanged.
	 * @param key the generic game key to check for in the input queue
	 * @return a boolean flag, <b>true</b> if the key has been pressed
	 * and queued, <b>false</b> otherwise
	 */
	public static boolean hasKeyPressed( int key)
	{
		// Walks start..end around the ring: setting i to -1 makes the i++ wrap it to 0.
		for ( int i = start; i != end; i++ )
		{
			if ( queue[i] == key)
			{
				return true;
			}
			if ( i == QUEUE_LENGTH - 1)
			{
				i = -1;
			}
		}
		return false;
	}

	/**
	 * Returns the next game key from the input queue if one is present.
	 * @return the next game key from the input queue or
	 * {@link #K_NONE} if nothing is in the queue.
	 * @see #hasKeyQueued
	 */
	public static int getNextKey()
	{
		if ( start == end )
		{
			return K_NONE;
		}
		int key = queue[start++];
		if ( start >= QUEUE_LENGTH )
		{
			start = 0;
		}
		return key;
	}

	/**
	 * Clears all input queued and waiting to be processed.
	 * Does not change the pressed state of keys.
	 */
	public static void clearKeyState()
	{
		// Empties the queue by collapsing it; press counts are not touched.
		end = start;
	}
}
