/*
 * Uploads queued files for one case in the background. A Handler on the constructing thread's
 * Looper reposts HANDLER_START every mTimeSpan ms and starts an M_WorkThread when no run is
 * active. The WORKERTHREADACTION receiver stores the broadcast case id, then flags new work if a
 * run is active or asks the Handler to start one. Each run loads TaskStack rows with IsRequest=1
 * for that case into the shared currentCur and tries each file up to three times. Successful rows
 * are deleted, and failures are broadcast to CAMERA_MAIN_ACTION. isRun and isNewsTask are shared
 * across threads; call start() once before stop().
 */
package com.dradatra.cpic.util;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dradatra.cpic.database.SQLite_Manager;
import com.dradatra.cpic.global.ShareData;

import java.io.File;

/**
 * 
 * read task to upload file
 */
public class WorkerThread {

	public static String WORKERTHREADACTION = "com.whhwxw.WorkerThread.Receiver";
	/**
	 * A field shared by the worker thread and reset at the start of each UpLoadFile call. It
	 * reaches 3 when every try has failed.
	 */
	int count;// upload attempts for the current file
	Context mContext = null;
	M_WorkThread mWorkThread = null;
	private String caseId;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {  
	        String action = intent.getAction();	  
	        // Every broadcast must carry extras, or getExtras() returns null and this throws. The
	        // stored caseId is overwritten each time, so the next getList queries the latest case.
	        caseId = intent.getExtras().getString("CaseId");
	        if(action.equals(WorkerThread.WORKERTHREADACTION)){
	        	if (mWorkThread != null){
	        		// While a run is active, the flag makes run() query again after its current
	        		// batch instead of starting a second thread.
	        		if (isRun)
	        			isNewsTask = true;
	        		else{
	        			Message message = m_handler.obtainMessage();  							
        				message.what = HANDLER_CURRENTSTATR;
        				m_handler.sendMessage(message);
	        		}
	        	} else {	        		
	        		// A null mWorkThread means no run has started yet. A full START is sent, which
	        		// also begins the periodic loop.
	        		if (mContext != null){
	        			Message message = m_handler.obtainMessage();  							
        				message.what = HANDLER_START;
        				m_handler.sendMessage(message); 	
	        		}	        		        			        		        			
	        	}
	        } 
	    }
	};
	
	private boolean isRuningThead = true;
	private boolean isNewsTask = false;
	private boolean isRun = false;
	/**
	 * Delay in ms between periodic START messages, one minute by default. setTimeSpan only affects
	 * messages posted after it is called.
	 */
	private int mTimeSpan = 60000;
	private final int HANDLER_START = 1;
	private final int HANDLER_STOP = 2;
	private final int HANDLER_CURRENTSTATR = 3;
	private boolean isSavePhoto;
	public Cursor currentCur = null;
	/**
	 * constructor
	 */
	public WorkerThread(Context context, boolean isSavePhoto)
	{
		this.mContext = context;
		this.isSavePhoto = isSavePhoto;
	}
	
	public void setTimeSpan(int time){
		this.mTimeSpan = time;
	}
	
    public void start(){    
    	IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(WORKERTHREADACTION);
    	// The receiver is registered before the first START. stop() must unregister it, or the
    	// Context keeps a reference to this object.
    	mContext.registerReceiver(mBroadcastReceiver, myIntentFilter); 
	    Message message = m_handler.obtainMessage();  							
		message.what = HANDLER_START;
		m_handler.sendMessage(message);  		
    }
    
    public void stop(){
	    Message message = m_handler.obtainMessage();  							
		message.what = HANDLER_STOP;
		m_handler.sendMessage(message);  		
		// The cursor is closed here only when no run is active, because an active worker is still
		// reading it.
		if (!isRun && currentCur != null)
			currentCur.close();
    	mContext.unregisterReceiver(mBroadcastReceiver);     		
    }
	Handler m_handler = new Handler(){     
        public void handleMessage(Message msg) {   
          switch (msg.what) {
          	case HANDLER_START:
          		// Set just before the check below, so every START reschedules itself. The loop
          		// ends only when HANDLER_STOP removes pending START messages.
          		isRuningThead = true;
          		// isRun guards against two worker threads sharing currentCur at once.
          		if (!isRun){
          			isRun = true;
          			mWorkThread = new M_WorkThread(mContext);
          			mWorkThread.start();
          		}
          		if (isRuningThead){
          			Message message = obtainMessage();  							
     				message.what = HANDLER_START;
     				sendMessageDelayed(message, mTimeSpan); 
          		}
          		break;
          	case HANDLER_STOP:
          		isRuningThead = false;
          		removeMessages(HANDLER_START);
          		break;
          	// A one-time start from the receiver. Unlike START, it posts no follow-up message.
          	case HANDLER_CURRENTSTATR:
          		if (!isRun){
          			isRun = true;
          			mWorkThread = new M_WorkThread(mContext);
              		mWorkThread.start();
          		}          		
                break;              
          }   
          super.handleMessage(msg);   
        }   
      };
	
	class M_WorkThread extends Thread
	{
		
		private Context ctx;
		
		public M_WorkThread(Context c){			
			ctx = c;			
		}
		
		public void Clear(String id, String caseId)
		{
			// Removes the TaskStack row only when both StackID and CaseID match, so the row leaves
			// the queue for good.
			SQLite_Manager mySQLManager = new SQLite_Manager(mContext);		
			// if upload success,it will delete
			mySQLManager.Delete("TaskStack", "StackID = ? and CaseID=?", new String[]{id,caseId});
			mySQLManager.Close();
		}
	
		/**
		 * upload file to server
         * @param tsm TaskStackMode object get from cursor
		 * @param StackID rowid from sqlite
		 * @return
		 */
		int UpLoadFile(TaskStackMode tsm,String StackID)
		{
			int rt = -1;
			SQLite_Manager mySQLManager = new SQLite_Manager(mContext);
			ContentValues values = new ContentValues();			
			String PostUrl = tsm._RequestURL;
			String FilePath = tsm._FilePath;
			String FileName = tsm._FileName;
			String taskCaseId = tsm._caseId;
			count = 0;
		    String result = null;	   //receive result from server	 
		    // if shortage for 3 times will break
		    while (count < 3)
		    {
				try 
				{					
				    Http_Manager  http_Manager = new Http_Manager();
				    result = http_Manager.HttpUpload(PostUrl, FilePath, FileName);
				    
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
							
				// if file deleted
				if ("".equals(result) && !new File(FilePath + FileName).exists()){
					Log.d(ShareData.TAG_NETWORK, "file has been deleted");
					Log.d(ShareData.TAG_NETWORK, "clear the database");
					Clear(StackID, taskCaseId);
					break;
				}
				
				// deal the result
				// a refused upload (not 200) gives null: counts as a failed try
				int flagOK = result == null ? -1 : result.indexOf("");
				// A null result, from an exception or a refused upload, counts as a failed try. A
				// reply containing "200" counts as success.
				int status = result == null ? -1 : result.indexOf("200");
				if (flagOK > 0||status != -1){
					Clear(StackID, taskCaseId);
					Log.d("upload_pic", "success");
					// When photos are not kept locally, the sent file is deleted on a separate
					// thread after its row is cleared.
					if (!isSavePhoto){
						File success_pic = new File(FilePath + FileName);
						new DeleThread(success_pic).start();
					}	
					break;
				} else {
					// The failure broadcast goes out on the first failed try only. The block after
					// the loop sends it again once all three have failed.
					if (count == 0){
						Intent intent = new Intent(ShareData.CAMERA_MAIN_ACTION); // create intent
						intent.putExtra("flag", ShareData.UPLOAD_FAILER); // put message in the intent
						intent.putExtra("result", result); // put message in the intent
						ctx.sendBroadcast(intent); // broadcast the intent
					}
					count++;
				}
				
				try 
				{
					Thread.sleep(10000);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}	
		    }
		   	
		   
		    
			if (count >= 3){
				rt = -1;
				// broadcast to the Main show wrong information
			    Intent intent = new Intent(ShareData.CAMERA_MAIN_ACTION); // create intent
	    	    intent.putExtra("flag", ShareData.UPLOAD_FAILER); // put message in the intent
	    	    intent.putExtra("result", result); // put message in the intent
	    	    ctx.sendBroadcast(intent); // broadcast the intent
			}
			    	   	
		    mySQLManager.Close();
		    return rt;
		}
		
		public void doTask(){
			if (currentCur != null){
				// Each row is copied before the cursor advances. The loop relies on getList having
				// moved the cursor to its first row, and it pauses 1 s between files.
				while(!currentCur.isAfterLast()){		
					TaskStackMode tsm = new TaskStackMode(currentCur);
					currentCur.moveToNext();
					String id = String.valueOf(tsm._StackID);					
					UpLoadFile(tsm, id);		
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}	
		}
			
		public void run(){
			isRun = true;
			
			int taskCount = -1;
			
			// With no case id received yet, getList is skipped and the run ends at once.
			if(caseId != null)
				taskCount = getList();
			
			if (taskCount > 0) {
				
				isNewsTask = false;
				doTask();
				if (isNewsTask){
					// A broadcast that arrived during doTask makes run() call itself on the same
					// thread. It queries again with the latest caseId until no new work arrives.
					run();
				}				
				
			}
			// Cleared last, so the next START or broadcast can start a new worker.
			isRun = false;
		}
	
	}

	
	class DeleThread extends Thread{
		File file;
		
		public DeleThread(File file){
			this.file = file;
		}
		
		public void run(){
			file.delete();
		}
	}
	
	private int getList(){
		SQLite_Manager mySQLManager = new SQLite_Manager(mContext);
		// The previous batch's cursor is closed before it is replaced.
		if (currentCur != null)
			currentCur.close();
		currentCur = mySQLManager.Select("TaskStack"
				   ,new String[] {"*"}
			       ,"IsRequest =? and CaseID=?"
				   ,new String[]{"1", caseId}
				   ,null, null, null);
		// Returns the row count, or -1 when there are no matching rows or no cursor. With zero
		// rows, run() skips doTask.
		int count = -1;
		if (currentCur != null)
		{		
			if(currentCur.getCount() > 0)
				count = currentCur.getCount();
			
			currentCur.moveToFirst();    
		}
		mySQLManager.Close();
		return count;
	}
	
	/**
	 * to get file information from databse
	 */
	class TaskStackMode
	{
		int _StackID;
		String _caseId;
		String _RequestURL;
		String _FilePath;
		String _FileName;
		int _IsRequest;
		
		/**
		 * The columns are read from the shared currentCur at its current row, so the caller must
		 * position that cursor first.
		 */
		public TaskStackMode(Cursor cur){
			if (cur != null)
			{				
				_StackID = currentCur.getInt(currentCur.getColumnIndex("StackID"));
				_caseId = currentCur.getString(currentCur.getColumnIndex("CaseID"));
				_RequestURL = currentCur.getString(currentCur.getColumnIndex("RequestURL"));
				_FilePath = currentCur.getString(currentCur.getColumnIndex("FilePath"));
				_FileName = currentCur.getString(currentCur.getColumnIndex("FileName"));
				_IsRequest = currentCur.getInt(currentCur.getColumnIndex("IsRequest"));			
			}
		}
	
	}
	
}
