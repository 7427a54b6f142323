/*
 * Raises the music and system audio streams to their maximum volume through the AudioManager
 * fetched at construction. FLAG_SHOW_UI makes the platform show its volume panel for each change.
 */
package com.dradatra.cpic.util;

import android.content.Context;
import android.media.AudioManager;

public class VoiceConfig {

	private AudioManager am ;
	
	public VoiceConfig(Context context){	
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);		
	}

	public void setSystemVoiceMax()
	{
		// get the media music max
		int max_music=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// get the system max
		int max_sys=am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		
		am.setStreamVolume(AudioManager.STREAM_MUSIC, max_music, AudioManager.FLAG_SHOW_UI);
		
		am.setStreamVolume(AudioManager.STREAM_SYSTEM, max_sys, AudioManager.FLAG_SHOW_UI);
	}

}
