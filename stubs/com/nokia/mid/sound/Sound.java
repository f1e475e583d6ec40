package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, which no registry serves.
 * The phone's tone player is a device the emulator does not have,
 * so a Sound plays nothing.
 */
public class Sound
{
	public static final int FORMAT_TONE = 1;

	public Sound( byte[] data, int type )
	{
	}

	public void setGain( int gain )
	{
	}

	public void play( int loop )
	{
	}

	public void stop()
	{
	}
}
