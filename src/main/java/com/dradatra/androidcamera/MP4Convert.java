package com.dradatra.androidcamera;

import android.content.Context;

import com.zalvabex.mp4box.mp4terminal;
import com.dradatra.cpic.global.ShareData;

import java.io.File;
import java.util.Locale;

public class MP4Convert extends Thread {
	boolean temp = false;
	private String videoFile;
	private String AudioFile;
	private String dstFile;
	long audioFrameCnt;
	long videoFrameCnt;
	private mp4terminal myMp4Terminal;
	private Context mContext;
	private String caseId;
	public MP4Convert(String dstFile, String videoFile, String AudioFile,
			long aCnt, long vCnt, String caseId) {
		this.dstFile = dstFile;
		this.videoFile = videoFile;
		this.AudioFile = AudioFile;
		audioFrameCnt = aCnt;
		videoFrameCnt = vCnt;
		myMp4Terminal = new mp4terminal();
		// Load failures are collected, not thrown, so a missing library only shows up as an
		// UnsatisfiedLinkError when run() calls the native method.
		mp4terminal.loadAllLibraries();
		this.caseId=caseId;
		File dstFilefolder=new File(ShareData.SD_PHOTO_URL+caseId);
		if(!dstFilefolder.exists())
			dstFilefolder.mkdirs();//如果没有此文件夹，则先建立保存文件夹

	}

	public void run() {
		// Each audio frame is 40 ms, so this is video frames per second of audio. For example, 250
		// video and 250 audio frames (10 s) give 25 fps.
		float currentFps = videoFrameCnt * 1000.0f / audioFrameCnt / 40.0f;
		// A point as the decimal mark in any locale, as the muxer reads it.
		String convertString = String.format(Locale.US,
				"-new %s -add %s:fps=%f -add %s:delay=0 -tmp /sdcard/", dstFile,
				videoFile, currentFps, AudioFile);

		// The native call reports nothing, so the source files are deleted only once it has written
		// the MP4; otherwise they are kept.
		myMp4Terminal.run(convertString);

		// delete video and audio file.
		if(new File(dstFile).length() > 0)
		{
			new File(videoFile).delete();
			new File(AudioFile).delete();
		}
	}
}
