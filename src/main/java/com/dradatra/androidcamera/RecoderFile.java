package com.dradatra.androidcamera;

import com.dradatra.cpic.camera.CameraMain;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.util.ShareUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RecoderFile 
{
	String filePath;
	static String dstFileName;
	static String dstAudioName;
	static File videoFile;
	RandomAccessFile raf;	
	public static int videoFrameCount = 0;
	public static int audioFrameCount = 0;
	private String caseId;
	
	public RecoderFile()
	{	
		raf = null;
		filePath = ShareData.SD_PHOTO_URL + "video" + "/" ;
		try
		{
			File dirFile = new File(filePath);
			if(!dirFile.exists())
			{
				dirFile.mkdirs();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// Fixed names under SD_PHOTO_URL/video/, so every recording reuses the same files. The
		// names are static and shared.
		videoFile = new File(filePath +"video.264");
		dstAudioName = filePath + "audio.aac";
		try 
		{
			// Mode "rw" does not truncate, so an older recording's tail is cut off here.
			raf = new RandomAccessFile(videoFile, "rw");
			raf.setLength(0);
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		} 		
	}
	
	public void SaveHead(byte [] sps,byte [] pps)
	{
		if(raf == null)
		{
			return;
		}
		// A 4-byte start code 00 00 00 01 goes before each NAL unit, since the encoder output has
		// none.
		byte[] startcode = new byte[4];
		startcode[3] = 0x01;
		try 
		{
			raf.write(startcode, 0, startcode.length);
			raf.write(sps, 0, sps.length);
			raf.write(startcode, 0, startcode.length);
			raf.write(pps, 0, pps.length);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	public void SaveVideoFrame(byte [] frameData,int dataLength)
	{
		if(raf == null)
		{
			return;
		}
		byte[] startcode = new byte[4];
		startcode[3] = 0x01;						
		try 
		{
			raf.write(startcode, 0, startcode.length);
			raf.write(frameData, 0, dataLength);
			videoFrameCount++;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Counts the frame, whose data is unused: MP4Convert sets the video's rate from the two counts.
	 */
	public static void SaveAudioFrame(byte [] frameData,int dataLength)
	{
		audioFrameCount++;
	}
	public void StopSave()
	{
		try 
		{
			// Closed first so the video file is complete before conversion.
			if(raf != null)
			{
				raf.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String audioFile = ShareData.SD_PHOTO_URL + "video/"+ "audio" + ".aac";	
		String videoFile = ShareData.SD_PHOTO_URL + "video/"+ "video" + ".264";
		File audioFile_f = new File(audioFile); 
		File videoFile_f = new File(videoFile);
		if(audioFile_f.exists() && videoFile_f.exists())
		{
			// The platform may send the case id after recording starts, so it is read now.
			caseId = CameraMain.caseId;
			dstFileName = ShareData.SD_PHOTO_URL + caseId +"/"+ShareUtils.getPhoneCurrentTime("yyyy-MM-dd-HH-mm-ss")+".mp4";			
			MP4Convert mp4 = new MP4Convert(dstFileName,videoFile,dstAudioName,audioFrameCount,videoFrameCount,caseId);
			mp4.start();
		}
		// Reset whether or not there was anything to convert, so the next recording counts afresh.
		videoFrameCount = 0;
		audioFrameCount = 0;
	}
}
