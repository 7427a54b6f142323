/*
 * Runs HTTP tasks on one static thread pool through a lazily created singleton, and shows a
 * progress dialog for action-type tasks. setCxt must receive an Activity before execute if a
 * dialog is wanted, since showProDialog needs it to build the dialog. Failed tasks can be parked
 * with processErrorTask and resubmitted together by resumeTask, or resubmitted at once with
 * processErrorTaskRetry. release shuts the static pool down, and because the pool is final it is
 * never rebuilt for later calls.
 */
package com.calnolor.cpicmobilelife.cs.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.cs.http.HttpBindingAsyncTask;
import com.calnolor.cpicmobilelife.cs.http.UpdatedAysncTask;
import com.calnolor.cpicmobilelife.ui.view.CPICProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Controller {
    protected static MyLogger logger = MyLogger.getLogger();

    private static Controller _controller = null;

    /**
     * Shared by the whole process, as are the pool members below.
     */
    private static int retryTimes = 0;

    /**
     * CallerRunsPolicy runs a rejected task on the thread that called execute; once the pool is
     * shut down it drops the task instead.
     */
    private static RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.CallerRunsPolicy();

    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 15;
    private static final int KEEP_ALIVE = 5;


    /**
     * Bounded to 15 queued tasks. With 5 core threads, tasks 1 to 5 each start a thread, tasks 6
     * to 20 wait in this queue, tasks 21 to 30 start extra threads up to 15, and a 31st concurrent
     * task runs on the caller's thread.
     */
    private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(
	    MAXIMUM_POOL_SIZE);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
	// Starts at 1, so threads are named "1_thread", "2_thread" and so on, in creation order across
	// the process.
	private AtomicInteger mCount = new AtomicInteger(1);

	public Thread newThread(Runnable r) {
	    int count = this.mCount.getAndIncrement();
	    logger.i(":::::::::::::::create a new thread to send http : "
		    + count);
	    return new Thread(r, count + "_thread");
	}
    };

    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(
	    CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
	    sWorkQueue, sThreadFactory, rejectedExecutionHandler);

    private List<Runnable> _taskList = new ArrayList<Runnable>();

    private Activity activity = null;

    private CPICProgressBar mDialog = null;
    Handler _controlHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	}
    };

    /**
     * Message codes 0 through 16; each value is used by exactly one constant.
     */
    public final static int MSG_TASK_EXECUTE_SUCCESS = 1;
    public final static int MSG_TASK_EXECUTE_FAILED = 2;
    public final static int MSG_TASK_HAS_RETURN_DATA = 3;
    public final static int MSG_CONTROLLER_DC_OPEN_SUCCESS = 4;
    public final static int MSG_CONTROLLER_DC_OPEN_FAILED = 5;
    public final static int MSG_CONTROLLER_DC_OPEN_CHECK = 6;
    public final static int MSG_CONTROLLER_DC_OPEN_NO_SIM_CARD = 7;
    public final static int MSG_CONTROLLER_DC_OPEN_AIR_MODE = 8;
    public final static int MSG_EXCEPTION_DO_LOGIC_POST = 9;
    public final static int MSG_EXCEPTION_DO_RUNTIME_POST = 10;
    public final static int MSG_EXCEPTION_DO_EXIT_APP_ERROR_POST = 11;
    public final static int MSG_LOGIC_TYPE_DO_POST_ERROR_SUCCESS_EXCEPTION_REPORT_OFF = 12;
    public final static int MSG_LOGIC_TYPE_DO_POST_ERROR_SUCCESS_EXCEPTION_REPORT_ON = 13;
    public final static int MSG_RUNNING_TYPE_DO_POST_ERROR_SUCCESS_EXCEPTION_REPORT_OFF = 14;
    public final static int MSG_RUNNING_TYPE_DO_POST_ERROR_SUCCESS_EXCEPTION_REPORT_ON = 15;

    public final static int MSG_CONTROLLER_DC_OPEN = 0;
    public final static int MSG_CONTROLLER_ACCESS_NOT_AVAILABLE = 16;

    private Controller() {
    }

    /**
     * Lazy singleton; the null check is not synchronized, so the first call should come from one
     * thread.
     */
    public static Controller getInstance() {
	if (_controller == null) {
	    _controller = new Controller();
	}
	return _controller;
    }

    /**
     * A Context that is not an Activity is ignored and the previous Activity stays in place.
     */
    public void setCxt(Context cxt) {
	if (cxt instanceof Activity) {
	    this.activity = (Activity) cxt;
	}
    }

    public Context getCxt() {
	return activity;
    }

    public Handler getControlHandler() {
	return _controlHandler;
    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones; afterwards execute drops new
     * tasks, processErrorTaskRetry skips them, and getControlHandler returns null.
     */
    public void release() {
	if (sExecutor != null) {
	    sExecutor.shutdownNow();
	}
	_controlHandler = null;
    }

    /**
     * Synchronized on the singleton so the dialog check and submission happen together for each
     * task.
     */
    public synchronized void execute(HttpBindingAsyncTask httpThreadTask) {
	if (httpThreadTask != null) {
	    // Only tasks of the action cache type get a progress dialog; other types run without one.
	    if (httpThreadTask.get_cacheType() == HttpBindingAsyncTask.CACHE_TYPE_ACTION
		    && httpThreadTask.get_cacheType() != HttpBindingAsyncTask.CACHE_TYPE_LIVE) {
		showProDialog(httpThreadTask);
	    }
	    sExecutor.execute(httpThreadTask);
	}
    }

    public synchronized void executeUpdated(UpdatedAysncTask httpThreadTask) {
	if (httpThreadTask != null) {
	    sExecutor.execute(httpThreadTask);
	}
    }

    private void showProDialog(HttpBindingAsyncTask httpThreadTask) {
	// Needs both an Activity from setCxt and the task's isShow flag; if either is missing the same
	// log line is written and no dialog shows.
	if (activity != null && httpThreadTask.isShow == true) {
	    showProcessDialog(httpThreadTask);
	} else {
	    logger.e(">>>>activity is null>>>>>>");
	}
    }

    /**
     * Submits parked tasks in the order they were added, then empties the list; when the pool is
     * shut down the list is left untouched.
     */
    private synchronized void resumeTask() {
	logger.d("*********controller resumeTask : _taskList size ="
		+ this._taskList.size());
	if (sExecutor != null) {
	    if (!sExecutor.isShutdown()) {
		synchronized (_taskList) {
		    if (this._taskList != null && this._taskList.size() > 0) {
			for (int i = 0; i < this._taskList.size(); i++) {
			    sExecutor.execute(this._taskList.get(i));
			    logger.d("*********execute resumeTask  ="
				    + this._taskList.get(i).toString());
			}
			this._taskList.clear();
		    }
		}
	    }
	}
    }

    /**
     * Parks the task without running it; it waits until resumeTask resubmits it.
     */
    public synchronized void processErrorTask(Runnable task) {
	logger.d("...EXCEPTION handle processErrorTask...---> Controller  ");
	synchronized (_taskList) {
	    _taskList.add(task);
	}
    }

    /**
     * Resubmits the task right away; if the pool is already shut down the task is silently
     * skipped.
     */
    public synchronized void processErrorTaskRetry(Runnable task) {
	logger.d("...dc open...---> processErrorTask_retry  ");
	if (sExecutor != null) {
	    if (!sExecutor.isShutdown()) {
		sExecutor.execute(task);
	    }
	}
    }

    /**
     * One dialog is reused while it shows. It keeps the Activity and task it was created with, so
     * once it no longer shows a new one is made for the current Activity and task. show() must run
     * on the UI thread.
     */
    public void showProcessDialog(HttpBindingAsyncTask currentTask) {
	if (mDialog == null || mDialog.isShowing() == false) {
	    mDialog = new CPICProgressBar(this.activity,
		    currentTask);
	}
	if (mDialog != null && mDialog.isShowing() == false) {
	    mDialog.show();
	}
    }

    public void dismissProcessDialog() {
	logger.i("==============dismissProcessDialog================");
	// mDialog is cleared only after a successful dismiss; if dismiss throws, the old dialog stays
	// until showProcessDialog replaces it.
	if (mDialog != null && mDialog.isShowing() == true) {
	    try {
		mDialog.dismiss();
		mDialog = null;
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Inflates the dialog layout and sets its text from a string resource id at 18 dip.
     */
    private View createHttpDownUpLoadView(int msgId) {
	View mView = LayoutInflater.from(activity).inflate(R.layout.dialog_v,
		null);
	TextView mMessageView = (TextView) mView.findViewById(R.id.text1);
	mMessageView.setText(msgId);
	mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
	return mView;
    }

}
