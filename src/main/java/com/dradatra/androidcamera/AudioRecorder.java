/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on its own thread in 1280-byte frames and
 * sends each frame two ways: optionally saved raw and batched for AAC encoding to a file, and
 * compressed to 80 bytes for the network encoder's voice-talk and RTP paths. startRecording must
 * run before stopRecording. stopRecording clears the shared volatile flag, waits for the thread,
 * flushes the leftover PCM, then stops and releases the AudioRecord.
 */
package com.dradatra.androidcamera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.todoroo.aacenc.AACEncoder;
import com.dradatra.cpic.global.ShareData;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder implements Runnable {
	
	public boolean isStopped=false;
	public AudioRecord mAudioRecord;
	private int frequence = 16000; 
	private int channelConfig= AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT; 
	/**
	 * Each 1280-byte frame holds 640 samples of 16-bit mono audio, which is 40 ms at 16000 Hz.
	 */
	private int BufferSize=1280;
	boolean isRecord = true;
	private volatile boolean bRecording = false;
	private int audioMinBuffer=AudioRecord.getMinBufferSize(frequence, channelConfig, audioEncoding);
	boolean isSaveAudio;
	private byte[] buffer;
	FileOutputStream totalfos;
	NetEncoder mNetEncoder;
	ByteArrayOutputStream PCMAudio;
	AACEncoder aacEncoder;
	String outputFile;
	private Thread recordThread;
	public AudioRecorder(NetEncoder netEncoder, boolean isSaveVideo){	
		

		isSaveAudio = isSaveVideo;
		// The driver buffer is raised to at least two frames (2560 bytes), so eachMaxSize in
		// fillBuffer is never below the 1280 bytes asked for.
		if(audioMinBuffer<BufferSize*2)
		{
			audioMinBuffer=BufferSize*2;
		}
		buffer = new byte[BufferSize];
		mNetEncoder = netEncoder;
		PCMAudio=new ByteArrayOutputStream();
	}
	public void setRecording(boolean param) {
		bRecording = param;
	}
	
	public boolean isRecording() {
		return bRecording;
	}

	public void startRecording() {
		if(isSaveAudio)
		{
		aacEncoder=new AACEncoder();//编码器
	      int numChannels = 1; 
	      int bPSample = 16;//每个PCM数据位数
	      int bitsPerSecond = numChannels * frequence * bPSample; //每秒产生的PCM数据量 
	      outputFile = ShareData.SD_PHOTO_URL+"video/audio.aac";//输出文件
	      aacEncoder.init(128000, numChannels, frequence, bPSample, outputFile);//设置编码器参数
		}
		 mAudioRecord=new AudioRecord(MediaRecorder.AudioSource.MIC, frequence,
					channelConfig, audioEncoding, audioMinBuffer);
		 mAudioRecord.startRecording();
		 // The flag must be set before the thread starts, or run's first check sees false and the
		 // thread ends at once.
		 bRecording=true;	
		 recordThread = new Thread(this);
		 recordThread.start();
	}

	/**
	 * 音频采集结束
	 */
	public void stopRecording(){
		 bRecording=false;
		 // The capture thread finishes its frame first, so it neither encodes nor reads after the release.
		 try {
			recordThread.join();
		 } catch (InterruptedException e) {
			e.printStackTrace();
		 }
		if(isSaveAudio)
		{
		// The frames short of a whole chunk are encoded too, so the file holds every counted frame.
		aacEncoder.encode(PCMAudio.toByteArray());
		aacEncoder.uninit();
		}
		 mAudioRecord.stop();
		 mAudioRecord.release();
		 mAudioRecord=null;
	}
	
	/**
	 * Pausing only stops the file path; frames are still compressed and sent to the network
	 * encoder.
	 */
	public void pauseRecording(boolean record) {
		isRecord = record;
	}
	
	@Override
	public void run() {
		if (isRecording()) {
			while (bRecording && !isStopped) {
					int rlen = fillBuffer(buffer, 0, BufferSize, audioMinBuffer,
							mAudioRecord);
					// A short or failed read ends the loop, and the thread exits even while
					// bRecording is still true.
					if (rlen != BufferSize) {
						break;
					}
					
					if(isSaveAudio && isRecord){
						try {
							RecoderFile.SaveAudioFrame(buffer, BufferSize);//raw_file
							PCMAudio.write(buffer);
							// Each write adds 1280 bytes, so the size lands exactly on 10240 after
							// 8 frames (320 ms) and each encoded chunk holds that many.
							if(PCMAudio.size()==640*16)//当buffer积累了640*16个字节的数据，append到编码器中
							{
								aacEncoder.encode(PCMAudio.toByteArray());	
								PCMAudio=new ByteArrayOutputStream();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
										
					if (mNetEncoder.bSendVoiceTalkAudio || mNetEncoder.bSendVideo) {
						byte[] g723Buffer = new byte[80];
						mNetEncoder.compressG723Frame(buffer, g723Buffer);
						if (mNetEncoder.bSendVoiceTalkAudio) {
							mNetEncoder.sendVoiceTalkAudio(g723Buffer);
						}
						if (mNetEncoder.bSendVideo) {
							mNetEncoder.addRTPAudioFrame(g723Buffer);
						}
				}
			}
		}
	}
	
	/**
	 * Reads until size bytes are filled, asking for at most eachMaxSize each time, and sums the
	 * lengths; for example reads of 1000 then 280 return 1280, and any negative read returns -1.
	 */
	private int fillBuffer(byte[] buffer, int offset, int size, int eachMaxSize,
			AudioRecord audioRecord){
		int target_size = size;
		int buf_len = 0;
		
		while(target_size > 0){
			int dlen;
			if (target_size >= eachMaxSize) {
				dlen = audioRecord.read(buffer, offset + buf_len, eachMaxSize);
			} else {
				dlen = audioRecord.read(buffer, offset + buf_len, target_size);
			}
			
			if (dlen < 0) {
				buf_len = -1;
				break;
			}
			
			buf_len += dlen;
			target_size -= dlen;
		}
		return buf_len;
	}	
}
