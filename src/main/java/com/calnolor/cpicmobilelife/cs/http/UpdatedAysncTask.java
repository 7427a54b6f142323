/*
 * Downloads a file from url into apkPath on a background thread and reports to a UI Handler. run()
 * asks for the file in rounds, passing each time the byte offset reached so far and a 1 MB chunk
 * size. It appends every response body to one output stream and repeats until the byte count
 * reaches totalLength, which the response headers set. Progress goes out as a [text, percent]
 * list, the finished file through onReturnData, and failures through exceptionHandle, which asks
 * Controller to rerun this same task. set_uiHandler must be called before run, or no message is
 * delivered.
 */
package com.calnolor.cpicmobilelife.cs.http;

import android.os.Handler;

import com.calnolor.cpicmobilelife.CPICPApplication;
import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.cs.controller.Controller;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public class UpdatedAysncTask extends BaseUserTask implements Runnable
{
	private static final MyLogger logger = MyLogger.getLogger();

	private Handler _uiHandler = null;
	private String contentLength = "";
	private String contentType = "";
	/**
	 * Fallback total of 2 MB, kept when no response carries Content-Range or Content-Length; it
	 * also decides when the download loop stops.
	 */
	private long totalLength = 2 * 1024 * 1024;
	public String url = "";
	private String apkPath = "";
	private int _retryTimes = 0;

	private String apkDownloadProcess = "";
	private String fileLength = "";

	public UpdatedAysncTask(String url, String apkPath)
	{
		this.url = url;
		this.apkPath = apkPath;
	}

	public void set_uiHandler(Handler uiHandler)
	{
		this._uiHandler = uiHandler;
	}

	@Override
	public void notifyUIObject(int param, Object data)
	{
		if (_uiHandler != null)
			_uiHandler.sendMessage(_uiHandler.obtainMessage(param, data));
	}

	@Override
	protected void onReturnData(Object result)
	{
		notifyUIObjectDelay(TASK_NOTIFY_DATA_RESPONSE, result);
	}

	@Override
	public void run()
	{
		// Opened once for the whole download and closed only in finally, so every round's bytes
		// land in the same file in order.
		FileOutputStream fileoutput = null;
		InputStream instream = null;
		try
		{
			// A null or empty url ends the task with no message to the UI.
			if (url == null || "".equals(url))
				return;
			long downloaded = 0;
			long length = 1024 * 1024;// 1M
			File file = new File(apkPath);
			file.createNewFile();
			fileoutput = new FileOutputStream(file);
			while (true)
			{
				// downloaded grows after each round, so a later request passes the offset just
				// past the bytes already written.
				HttpResponse response = HttpConnection.getHttpConnection().doAPPUpdatePost(downloaded, length, url);

				// 计算文件长度,以为设置进度条用
				if (response == null)
				{
					// A null response counts as a failed attempt and goes through the retry logic.
					exceptionHandle("HttpResponseException", new IOException());
					return;
				}
				Header[] headers = response.getAllHeaders();
				for (Header header : headers)
				{
					logger.i("::::header name: " + header.getName());
					logger.i("::::header value: " + header.getValue());
					if (header.getName() == null)
						continue;
					if ("CONTENT-TYPE".equals(header.getName().toUpperCase()))
					{
						contentType = header.getValue();
						logger.i("::::::::::contentType : " + contentType);
					}
					else if ("CONTENT-RANGE".equals(header.getName().toUpperCase()))
					{
						logger.i(":::::::::::::::::::::::::::::::::range ");
						String totalLen = header.getValue();
						logger.i("range " + totalLen);
						if (totalLen == null || "".equals(totalLen.trim()) || totalLen.indexOf("/") == -1)
							continue;
						// Keeps the text after the slash, so "bytes 0-1048575/3145728" gives a
						// total of 3145728.
						totalLen = totalLen.substring(totalLen.indexOf("/") + 1);
						totalLength = Long.valueOf(totalLen);
						logger.i("::::::::::::totalLength:" + totalLength);
					}
					// A 206 reply's Content-Length is the chunk's, not the file's: the total comes from Content-Range.
					else if ("CONTENT-LENGTH".equals(header.getName().toUpperCase()) && response.getFirstHeader("Content-Range") == null)
					{
						logger.i("::::::::::::::Content-Length");
						String lengthValue = header.getValue();
						if (lengthValue != null && !"".equals(lengthValue.trim()))
						{
							totalLength = Long.valueOf(lengthValue);
							logger.i("::::::::::::totalLength:" + totalLength);
						}
					}
				}
				logger.i("totalLength : " + totalLength);
				// Builds the size label shown after the slash in the progress text, e.g. 3145728
				// bytes gives "3072[kb]".
				if (totalLength > 1024)
					fileLength = totalLength / 1024 + "[kb]";
				else
					fileLength = totalLength + "[kb]";
				logger.i(":::::::::::::::::::::::::::::::::fileLength : " + fileLength);

				instream = response.getEntity().getContent();
				if (instream == null)
				{
					// A body with no stream ends the task with a null result.
					onReturnData(null);
					return;
				}
				int b = 0;
				int initialBufferSize = 1024 * 40;// 40K
				byte[] tmp = new byte[initialBufferSize];

				while ((b = instream.read(tmp)) != -1)
				{
					fileoutput.write(tmp, 0, b);
					fileoutput.flush();
					downloaded = downloaded + b;
					logger.i(":::::::::::::::::::::::downloaded" + downloaded);
					// 如果下载完成不发送进度条了
					if (downloaded < totalLength)
						publishProgress(downloaded);
				}
				// If the stream ended short of totalLength, the loop sends another request from
				// the new offset; otherwise a final message with the finished text and percent 0
				// goes out, then the file.
				if (downloaded >= totalLength)
				{
					ArrayList<Object> arrayList = new ArrayList<Object>();
					arrayList.add(CPICPApplication.getInstance().getResources().getString(R.string.update_finished));
					arrayList.add(0);
					notifyUIObject(TASK_NOTIFY_TASK_PUBLIC_PROGRESS, arrayList);
					// Posted with a 300 ms delay, so it reaches the handler after the final
					// progress message sent just above.
					onReturnData(file);
					break;
				}
			}
		}
		catch (HttpResponseException e)
		{
			exceptionHandle("HttpResponseException", e);
		}
		catch (ClientProtocolException e)
		{
			exceptionHandle("ClientProtocolException", e);
		}
		catch (IOException e)
		{
			exceptionHandle("IOException", e);
		}
		catch (NullPointerException e)
		{
			exceptionHandle("NullPointerException", e);
		}
		finally
		{
			try
			{
				if (fileoutput != null)
					fileoutput.close();
				if (instream != null)
					instream.close();
			}
			catch (IOException e)
			{
				logger.e(e);
			}
		}
	}

	/**
	 * Sends "read kb / fileLength" with a percent; e.g. 1048576 of 2097152 bytes gives read 1024,
	 * total 2048 kb, percent 50. It returns at once when no handler is set.
	 */
	private void publishProgress(long downloaded)
	{
		if (_uiHandler == null)
			return;
		ArrayList<Object> arrayList = new ArrayList<Object>();
		long read = downloaded / 1024;
		apkDownloadProcess = read + " / " + fileLength;
		logger.d("Data Size Read process= " + apkDownloadProcess);
		int percent = (int) ((float) read / ((float) totalLength / 1024.0) * 100);
		logger.d("Data percent " + percent + "%");
		arrayList.add(apkDownloadProcess);
		arrayList.add(percent);
		notifyUIObject(TASK_NOTIFY_TASK_PUBLIC_PROGRESS, arrayList);
	}

	/**
	 * 异步错误最多重试两次，之后通知失败
	 */
	@Override
	protected void exceptionHandle(String flag, Exception e)
	{
		// The count lives on this instance and nothing here resets it, so a rerun started by the
		// retry shares the same budget.
		if (_retryTimes < 2)
		{
			_retryTimes++;
			Controller.getInstance().processErrorTaskRetry(this);
		}
		else
		{
			notifyUIObject(TASK_NOTIFY_TASK_CONNECTION_ERROR, null);
		}
	}

	@Override
	public void notifyUIStatus(int param)
	{
		logger.d("Task END...----....---....---->>>>notifyUI Status" + param);
		// A code already waiting in the queue is not sent again, so repeated status calls collapse
		// into one message.
		if (_uiHandler == null || _uiHandler.hasMessages(param))
			return;
		_uiHandler.sendEmptyMessage(param);
	}

	/**
	 * Downloads use no cache, so both cache hooks do nothing.
	 */
	@Override
	protected void onSaveCacheAndReturnData(Object result)
	{
	}

	@Override
	protected void onUpdateCache(Object result)
	{
	}

	@Override
	public void notifyUIObjectDelay(int param, Object data)
	{
		if (_uiHandler != null)
			_uiHandler.sendMessageDelayed(_uiHandler.obtainMessage(param, data), 300);
	}

}
