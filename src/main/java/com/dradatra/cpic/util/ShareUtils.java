/*
 * Static helpers used across the app's screens. They cover toasts and Dialog_prompt popups,
 * building server URLs into ShareData, checking phone numbers and time strings, formatting
 * timestamps, rounding bitmaps, converting between dp and px, and handling files under
 * ShareData.SD_PHOTO_URL. The media helpers work as a chain: judgeConvert calls rename to move the
 * raw recorded audio.aac and video.264 aside, then either passes both copies to MP4Convert or
 * deletes a lone copy. notifyUpdateHandler broadcasts a case id that WorkerThread's receiver uses
 * to start uploads. Only showNoNetwork needs an instance, because it uses the stored Context.
 */
package com.dradatra.cpic.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dradatra.androidcamera.MP4Convert;
import com.dradatra.cpic.R;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.widget.Dialog_prompt;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ShareUtils {

	/**
	 * Only showNoNetwork reads this. It must be an Activity there, because that method casts it to
	 * call finish().
	 */
	private Context context;

	public ShareUtils(Context context) {
		this.context = context;
	}
	
	/**
	 * show a toast on the screen
	 * @param ctx 
	 * @param str  content's string
	 * @param isShort true for a short toast, false for a long one
	 */
	public static void showToast(Context ctx, String str, boolean isShort) 
	{
		// Picks the duration constant only; the text and Context go to Toast unchanged either way.
		if(isShort)
		{
			Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(ctx, str, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * according the SevervsIP address to set some url address
	 * @param serverIP 
	 */
	public static void setRequestAddress(String serverIP) {
		ShareData.requestAddress = new String("http://"+serverIP+"/service/");
		// check the duty and password request
		ShareData.CHECK_REQUEST_ADDRESS = new String(ShareData.requestAddress+"query_device_psw_vip.php?");
		// to query the last hour duty forFirst has receved
		ShareData.GET_HESUNYUAN_STATUS_ADDRESS = new String(ShareData.requestAddress+"case_receive.php?");
		// control center rating
		ShareData.ratingAdress = new String(ShareData.requestAddress+"case_grade.php");
		// send casestatus result to server
		ShareData.caseResultAdress = new String(ShareData.requestAddress+"case_result.php");
		// upload picture address	
		ShareData.UPLOAD_PIC = new String(ShareData.requestAddress+"testpic.php?");
		// get register number
		ShareData.GET_REGIST_NUMMBER = new String(ShareData.requestAddress+"getregcode.php?");
		// send handle button status	
		ShareData.SEND_CONNECTED_STATUS = new String(ShareData.requestAddress+"sendconnectstatus.php?");
	}

	/**
	 * if the tablet has the SDcard
	 */
	public static boolean checkSDcard() {
		// Only the MEDIA_MOUNTED state counts; read-only or other states return false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * dialog prompt have only a close button
	 * @param context
	 * @param titleResId resId of title string
	 * @param contentResId resId of content string
	 */
	public static void showDialog(Context context, int titleResId, int contentResId,
			double widthRatio, double heightRatio) {
		// The ratios are passed to Dialog_prompt as given. Only the close button is shown.
		Dialog_prompt dialog_prompt = new Dialog_prompt(context, widthRatio,
				heightRatio);
		dialog_prompt.setDialogPromptTitle(titleResId);
		dialog_prompt.setDialogPromptContent(contentResId);
		dialog_prompt.setCloseButtonVisible();
		dialog_prompt.show();
		dialog_prompt.setCancelble(false);
	}

	/**
	 * network is error, go back to the main page and close this one
	 */
	public void showNoNetwork() {
		// The dialog cannot be dismissed by back or outside taps. The positive button is the only
		// exit, and it always goes to Main.
		final Dialog_prompt promote = new Dialog_prompt(context, 0.7, 0.4);
		promote.setCancelble(false);
		promote.setCloseButtonVisible();
		promote.setDialogPromptContent("");
		promote.setDialogPromptTitle("");
		promote.setCloseButtonGONE();
		promote.show();
		promote.setOnPositiveButton("",
			new View.OnClickListener() {
	
				public void onClick(View v) {
					promote.dismiss();
					// Starts Main, then finishes the current screen. The cast below throws
					// ClassCastException if the stored Context is not an Activity.
					Intent i = new Intent(context, com.dradatra.cpic.main.Main.class);
					context.startActivity(i);
					((Activity)context).finish();
				}
			});
	}
	
	public static void showDialog(Context context,String title,String content) {
		// Uses full width and 0.4 height, with no custom button handler.
		Dialog_prompt dialog_prompt = new Dialog_prompt(context, 1, 0.4);
		dialog_prompt.setDialogPromptTitle(title);
		dialog_prompt.setDialogPromptContent(content);
		dialog_prompt.show();
	}
	
	public static void showDialog(Context context,String title,String content,View.OnClickListener onPositiveClick) {
		Dialog_prompt dialog_prompt = new Dialog_prompt(context, 1, 0.4);
		dialog_prompt.setDialogPromptTitle(title);
		dialog_prompt.setDialogPromptContent(content);
		// The caller's listener is attached with an empty label. Any dismissing of the dialog is
		// left to that listener.
		dialog_prompt.setOnPositiveButton("", onPositiveClick);
		dialog_prompt.show();
	}
	
	/**
	 * Context must be an Activity, because the click handler casts it to call finish().
	 */
	public static void showWarning(final Context context,String content,String btnString ) {
		final Dialog_prompt warningPrmot = new Dialog_prompt(context, 0.6, 0.4);
		warningPrmot.setDialogPromptTitle(R.string.dialog_title_prompt);
		warningPrmot.setDialogPromptContent(content);
		warningPrmot.setCloseButtonGONE();
		warningPrmot.setOnPositiveButton(btnString, new View.OnClickListener() {
				public void onClick(View v) {
					warningPrmot.dismiss();
					// Same exit path as showNoNetwork: dismiss, start Main, finish the caller.
					Intent i = new Intent(context, com.dradatra.cpic.main.Main.class);
					context.startActivity(i);
					((Activity)context).finish();
				}
		});
		warningPrmot.show();
		warningPrmot.setCancelble(false);
	}

	/**
	 * judge if the input is suitable for phone number format: 11 digits,
	 * starting with 1, but not with 12, 16, 17 or 19
	 * 
	 * @param context
	 * @param phoneNum
	 * @return boolean
	 */
	public static boolean judgePhoneFormat(Context context, String phoneNum) 
	{
		// Null, blank and too-short input each give false after a short toast. Only the
		// length-and-prefix test below can return true.
		if (phoneNum != null)
		{
			if (phoneNum.trim().equals("")) {
				Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
				return false;
			} else if (phoneNum.length()<= 2) 
			{
				Toast.makeText(context, "",Toast.LENGTH_SHORT).show();
				return false;
			} else if (phoneNum.length() >= 2)
			{
				// Reached only for length 3 or more, so both substrings are safe.
				String front1words = new String(phoneNum.substring(0, 1));
				String front2words = new String(phoneNum.substring(0, 2));

				// Example: "13812345678" has length 11 and starts with "1" and "13", so it returns
				// true. "17812345678" fails the "17" test, and "1381234567" (length 10) fails the
				// length test.
				if (phoneNum.length() == 11 && front1words.equals("1") &&
						!front2words.equals("12") && !front2words.equals("16") &&
							!front2words.equals("17") && !front2words.equals("19")) 			
				{
						return true;
				} 
				else 
				{
					Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
	
		else
		{
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			return false;
		}

		return false;
	
	}

	/**
	 * Requires an Activity whose starting intent carries extras. getExtras() returns null
	 * otherwise and this line throws NullPointerException. Returns the Bundle stored under
	 * "UserInfo", or null if absent.
	 */
	public static Bundle getLastPageBundleData(Context context) 
	{
		Intent intent = ((Activity)context).getIntent();
		return intent.getExtras().getBundle("UserInfo");
	}

	public static String getPhoneCurrentTime(String type) 
	{
		// type is a SimpleDateFormat pattern, such as the "yyyy-MM-dd-HH-mm-ss" that judgeConvert
		// uses for file names. An invalid pattern throws IllegalArgumentException.
		SimpleDateFormat date = new SimpleDateFormat(type);
		return date.format(Calendar.getInstance().getTime());
	}
	
	public static String getPhoneDetailTime() {
		// Builds local time as HH:mm:ss by hand. Each part below 10 gets a leading zero, so 9 h 5
		// min 3 s becomes "09:05:03".
		Date date = new Date();
		
		String sHour = String.valueOf(date.getHours());
		if (date.getHours() < 10) {
			sHour = new String("0"+sHour);
		}

		String sMinutes = String.valueOf(date.getMinutes());
		if (date.getMinutes() < 10) {
			sMinutes = new String("0"+sMinutes);
		}

		String sSecond = String.valueOf(date.getSeconds());
		if (date.getSeconds() < 10) {
			sSecond = new String("0"+sSecond);
		}


		return new String(sHour + ":" + sMinutes + ":" + sSecond);
	}


	public static String getPhoneDateTime()
	{
		Date utilDate = new Date();
		// java.sql.Date.toString() formats only the date part, as yyyy-mm-dd, and drops the time
		// of day.
		java.sql.Date sqlDate = new java.sql.Date(utilDate.getTime());
		return  sqlDate.toString();
	}

	/**
	 * whether the case time is less than one hour before the current time
	 * @param currentDate time string
	 * @param caseDate time string
	 * @return true if less than one hour has passed, false otherwise or on a parse error
	 */
	public static boolean compare_date(String currentDate,String caseDate) 
	{
		boolean withinOneHour = false;
		// Both inputs must match yyyy-MM-dd HH:mm:ss; a mismatch lands in the catch and returns
		// false.
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {
			Date nowTime = dFormat.parse(currentDate);
			Date lastTime = dFormat.parse(caseDate);
			// one hour in milliseconds
			if((nowTime.getTime()-lastTime.getTime())<3600000L){
				withinOneHour = true;
			}
		} catch (ParseException e) 
		{
			e.printStackTrace();
			Log.d(ShareData.TAG, "compare date failer");
		}	
		return withinOneHour;
	}
	
	public static void notifyUpdateHandler(Context c, String caseId){
		// WorkerThread's receiver reads "CaseId" from this broadcast and either starts an upload
		// run for that case or marks new work for the run in progress.
		Intent mIntent = new Intent(WorkerThread.WORKERTHREADACTION);  
		mIntent.putExtra("CaseId", caseId);
		c.sendBroadcast(mIntent);
	}
	
	
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
	    // The output is ARGB_8888 so that the area outside the rounded shape can stay transparent.
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
	            .getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);

	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	    // The radius is half the width, using integer division before widening to float. A 100x100
	    // bitmap gets radius 50, a full circle. A 100x60 bitmap gets radius 50, which is clamped
	    // by the 60-pixel height into a pill shape.
	    final float roundPx = bitmap.getWidth()/2;

	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(0xff424242);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	    // SRC_IN keeps the source bitmap's pixels only where the grey rounded rectangle was drawn.
	    // The grey colour acts only as a mask and never shows in the output.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);

	    return output;
	}
	
	
	public static ArrayList<String> getPhotosArrayList(String caseId){
		ArrayList<String> imageList=new ArrayList<String>();
		// The path is SD_PHOTO_URL plus caseId with no separator added, so SD_PHOTO_URL must end
		// with one. A missing directory gives an empty list.
		File file=new File(ShareData.SD_PHOTO_URL+caseId);
		if(file.exists()){
			File[] files=file.listFiles();
			for( int i=0;i<files.length;i++){
				// Only .jpg and .mp4 names are collected, in the order listFiles returns them, as
				// absolute paths.
				if(files[i].getName().endsWith(".jpg")||files[i].getName().endsWith(".mp4")){
					imageList.add(files[i].getAbsolutePath());
				}
			}
			return imageList;
		}else{
			return	imageList;
		}
	}
	
	public static String rename(String type){
		String filePath = ShareData.SD_PHOTO_URL+"/video/";
		File file;
		File file2;
		// Any type other than "audio" is treated as video. The copy path is returned whether or
		// not renameTo succeeded.
		if(type.equals("audio")){
			file = new File(ShareData.SD_PHOTO_URL+"/video/audio.aac");
			file2 = new File(filePath+"audio_copy.aac");
		}else{
			file = new File(ShareData.SD_PHOTO_URL+"/video/video.264");
			file2 = new File(filePath+"video_copy.264");
		}
		file.renameTo(file2);
		return file2.getAbsolutePath();
	}
	
	
	
    public static void judgeConvert(String caseId){
    	String audioFile=ShareData.SD_PHOTO_URL+"video/audio.aac";
    	String videoFile=ShareData.SD_PHOTO_URL+"video/video.264";
    	// Both raw files present: both are moved to copies, so new recordings cannot overwrite
    	// them, and then merged into an mp4 in the case folder. The mp4 is named with the current
    	// time.
    	if(new File(audioFile).exists()&&new File(videoFile).exists()){
    		String copy_audio = rename("audio");
    		String copy_video = rename("video");
    	    String dstFileName= ShareData.SD_PHOTO_URL+caseId+"/"+getPhoneCurrentTime("yyyy-MM-dd-HH-mm-ss")+".mp4";
    	    MP4Convert mp4convert= new MP4Convert(dstFileName, copy_video, copy_audio, 15, 15,caseId);
    	    // MP4Convert is started with start(), so it is expected to do the conversion off the
    	    // caller's thread.
    	    mp4convert.start();
     	}
    	else{
    		// A lone audio file is moved and deleted on a background thread; a lone video file is
    		// handled on the calling thread. If neither file exists, nothing happens.
    		if(new File(audioFile).exists()&&!new File(videoFile).exists()){
    			new Thread(new Runnable(){
					@Override
					public void run() {
						String copy_audio = rename("audio");
		    			new File(copy_audio).delete();
		    			
					}
    			}).start();
    		
    		}else if(!new File(audioFile).exists()&&new File(videoFile).exists()){
    			 String copy_video = rename("video");
    			 new File(copy_video).delete();
    		}
    	}
    }
	
	
	/**
	 * according to the resolution of phone
	 * change dp to px
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// density is the display scale factor, for example 1.5 on an hdpi screen.
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest for positive values. With density 1.5, 11
		// dp gives 16.5 + 0.5 = 17 px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse rounding: with density 1.5, 25 px gives 16.67 + 0.5, which truncates to 17 dp.
		return (int) (pxValue / scale + 0.5f);
	}
}
