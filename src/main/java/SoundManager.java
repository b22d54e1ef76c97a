/*
 * Plays one MIDI track at a time from resource "/<track>.mid". open closes the previous player,
 * then realizes and prefetches the new one and keeps its volume control. On any failure, there or
 * later in play, pause, setVolume or reset, release drops everything and sets id to -1, so id
 * holds the loaded track or -1.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// The music player: one MIDI track at a time, loaded from "/<track>.mid".
public class SoundManager {
	public int id = -1;
	private Player player;
	private VolumeControl volume;

	public boolean open(int kind, int track) {
		close();
		try {
			InputStream in = getClass().getResourceAsStream("/" + track + ".mid");
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			player.prefetch();
			volume = (VolumeControl) player.getControl("VolumeControl");
			id = track;
			return true;
		} catch (Exception e) {
			release();
			return false;
		}
	}

	public void playTrack(byte track, int x) {
		open(1, track);
	}

	public void play(int loops) {
		if (player == null) {
			return;
		}
		try {
			// Starts only a player not already running, so repeated calls leave a running track
			// and its loop count alone.
			if (player.getState() != Player.STARTED) {
				player.setLoopCount(loops);
				player.start();
			}
		} catch (Exception e) {
			release();
		}
	}

	public void pause() {
		if (player == null) {
			return;
		}
		try {
			player.stop();
		} catch (Exception e) {
			release();
		}
	}

	// v is the sound setting, 0..5
	public void setVolume(byte v) {
		if (volume == null) {
			return;
		}
		try {
			// Maps the 0..5 setting to a 0..100 level: 3 gives 60.
			volume.setLevel(v * 20);
		} catch (Exception e) {
			release();
		}
	}

	public void reset() {
		if (player == null) {
			return;
		}
		try {
			player.stop();
			player.deallocate();
		} catch (Exception e) {
			release();
		}
	}

	public void release() {
		if (player != null) {
			try {
				player.close();
			} catch (Exception e) {
			}
		}
		player = null;
		volume = null;
		id = -1;
	}

	public void close() {
		reset();
		release();
	}
}
