package com.mimeVel.logic;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short sounds loaded from resources and played by the index they were loaded under.
 */
public class PlaySoundPool {

	private Context context;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();

	public PlaySoundPool(Context context) {
		this.context = context;
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	}

	public void loadSfx(int resId, int index) {
		soundPoolMap.put(index, soundPool.load(context, resId, 1));
	}

	/** Plays the sound loaded under index, repeated loop more times; an unknown index plays nothing. */
	public void play(int index, int loop) {
		Integer soundId = soundPoolMap.get(index);
		if (soundId != null)
			soundPool.play(soundId, 1f, 1f, 1, loop, 1f);
	}
}
