package app.ui;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * MusicPlayer class is responsible for playing midi and mp3 sounds.
 * 
 */
public class MusicPlayer
{

	/** flag indicating that sound is enabled */
	public static boolean enabled;
	/**
	 * Static, so one current player is shared by all instances; stop on any instance closes it.
	 */
	private static Player player = null;
	private String[] tracks = null;
	private short trackCount;

	public MusicPlayer(String[] trackList)
	{
		tracks = trackList;
		trackCount = (short) tracks.length;
		// Every construction re-enables sound for all instances.
		enabled = true;
	}

	/**
	 * plays one of midi-formatted sounds
	 * 
	 * @param trackIndex
	 *            index of sound to play
	 * @param loopCount
	 *            how many times will sound be looped - 1 is once, and so on.
	 */
	public void playTrack(int trackIndex, int loopCount)
	{
		if (trackIndex >= trackCount || enabled == false)
			return;

		// The previous player is closed first so only one track plays at a time.
		stop();

		try
		{
			player = Manager.createPlayer(
					getClass().getResourceAsStream("/melody/" + tracks[trackIndex]), "audio/midi");
			// -1 loops until stopped; Player rejects 0.
			player.setLoopCount(loopCount);
			player.start();
		}
		catch (IOException ioe)
		{
		}
		catch (MediaException me)
		{
		}
	}

	/**
	 * plays mp3 sound in an endless loop
	 */
	public void playMp3(String filename, int repetitions)
	{
		if (enabled == false)
			return;

		stop();
		try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream("/melody/mp3/" + filename),
					"audio/mpeg");
			player.setLoopCount(-1);
			player.start();
		}
		catch (IOException ioe)
		{
		}
		catch (MediaException me)
		{
		}
	}

	/**
	 * stops current play sound
	 */
	public void stop()
	{
		if (player != null)
		{
			player.close();
		}
	}

	/**
	 * checks sound enabled flag and stops player if its not
	 */
	public void stopIfDisabled()
	{
		if (enabled == false)
			stop();
	}

}
