package com.dradatra.androidcamera;

import java.util.List;

public class UDPForAudio extends Thread{
	
	// Set here, not in run, so a Stop that comes before run is kept.
	volatile boolean bStart = true;
	List<byte []> audioStream;
	PlaySound playSound;
	
	public UDPForAudio(List<byte []> Stream) {
		
		try {
			
			audioStream = Stream;
			playSound = new PlaySound();
			playSound.Init();
			
		} catch (Exception e) {
		}
	}

	public void run() {
		
		try {
			
			while (bStart) {
				
				// The head entry is removed only after Play returns, so buffers play in the order
				// they were added.
				if (audioStream.size() > 0) {
					
					byte [] audioData = audioStream.get(0);
					playSound.Play(audioData);
					audioStream.remove(0);	
				}
			}
			
		} catch (Exception e) {
		}
		
	}
	
	
	public void Stop() {
		
		bStart = false;
		playSound.StopPlaying();
	}
}
