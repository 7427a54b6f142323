/*
 * Plays decoded talkback audio: Init opens and starts a streaming 16 kHz mono 16-bit AudioTrack,
 * Play decodes 40-byte frames with AndroidDecode and writes the PCM, and StopPlaying stops and
 * releases the track. Init must run before Play, and errors are swallowed throughout.
 */
package com.dradatra.androidcamera;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

class PlaySound extends Thread
{
	private int mdwPlaySoundSize;
	private AudioTrack mAudioTrack = null;	
	private AndroidDecode Decode;
	public boolean StartPlaying;

	public PlaySound()
	{
				
	}
	public void Init()
	{
		try
		{
			mdwPlaySoundSize = AudioTrack.getMinBufferSize(16000,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT); 
			// Floor of 2560 bytes, which is 80 ms at 16000 samples × 2 bytes per second.
			if(mdwPlaySoundSize  < 2560)
			{
				mdwPlaySoundSize = 2560;
			}
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,mdwPlaySoundSize, AudioTrack.MODE_STREAM); 
			mAudioTrack.setStereoVolume(0.7f, 0.7f);//设置播放音量 
			Decode = new AndroidDecode();
			mAudioTrack.play();					
		}
		catch(Exception ex)
		{

		}	
	}

	public void WriteFile(byte[] data)
	{
		try
		{
			String FileName = "/sdcard/Audio.pcm";
			File f = new File(FileName);
			if(!f.exists())
			{	
				f.createNewFile();
			}

			BufferedOutputStream osw = new BufferedOutputStream(new FileOutputStream(FileName,true));
			osw.write(data);
			osw.close();
		}
		catch (Exception ex) 
		{

		}   
	}
	/**
	 * Only the first 40 bytes of src are decoded; a shorter src, or a call before Init, makes the
	 * call do nothing.
	 */
	public void Play(byte[] src)
	{
		try
		{	
			byte [] frame = new byte[40];
			System.arraycopy(src, 0, frame, 0, 40);
			byte []result = Decode.getFrame(frame, 40);
			mAudioTrack.write(result,0,result.length);
		}		
		catch (Exception e) 
		{

		}
	}
	public void StopPlaying()
	{
		// A released track is not rebuilt here; Init must run again before any further playback.
		if( mAudioTrack != null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) 
		{
			mAudioTrack.stop(); 
			mAudioTrack.release();
		}		
	}
}
