/*
 * Shows the cases read from SQLTools as gallery pages, with one indicator dot per case, then loads
 * each case's detail in the background. loadCaseInfo starts one AsyncTask per list index. Each
 * task parses a cached caseResult.xml if it exists; otherwise it starts a network thread whose
 * callback is posted back to the main thread. Both paths replace the list entry at that index with
 * the parsed CaseResult and refresh the adapter. One shared load_success flag, set once any case
 * finishes loading or fails, gates opening the detail screen with the tapped case's caseId.
 */
package com.dradatra.cpic.assessment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradatra.cpic.R;
import com.dradatra.cpic.adapter.AssessmentGalleryAdapter;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.listener.IRcvResultListener;
import com.dradatra.cpic.main.Main;
import com.dradatra.cpic.network.GetCaseResultThread;
import com.dradatra.cpic.util.Http_Manager;
import com.dradatra.cpic.util.PullParseService;
import com.dradatra.cpic.util.SQLTools;
import com.dradatra.cpic.util.ShareUtils;
import com.dradatra.cpic.widget.GalleryFlow;
import com.dradatra.cpic.widget.Titlebar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * <p>
 * 类作用：定损管理里的查勘任务列表
 */
public class Assessment extends Activity {

	private Titlebar mTitlebar; // 自定义标题栏
	private ImageButton leftButton,rightButton;
	private GalleryFlow gallery; // gallery控件
	private ImageView[] indicators; // 循环显示的圆点
	private LinearLayout linearLayout; // 指示灯外部的linearlayout
	private AssessmentGalleryAdapter adapter; // gallery适配器
	private List<CaseResult> aList; // 存放查勘单数组
	private Intent intent; // 跳转
	private Handler requstHandler;// 用于把网络请求的回调切回主线程
	private Handler mHandler; // 处理加载失败的消息
	// 是否加载成功,初始值必须为false，用于保证只有加载完毕后，才能点击跳转到AssessmentDetail界面
	private boolean load_success = false;
	/**
	 * Written only by onItemSelected; it holds the gallery index of the highlighted dot.
	 */
	private int selectPos = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hcxw_assessment);
		
		// Marks the case at msg.arg1 with a status string and still sets load_success, so taps
		// open the detail screen after this message as well.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					int index = msg.arg1;
					aList.get(index).setLoadingStatus("\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
					adapter.notifyDataSetChanged();
					ShareUtils.showToast(Assessment.this, "\ufffd\ufffd\u01f0\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd", false);
					load_success = true;
				}
				return false;
			}
		});
		
		initTitleBar(); // 初始化状态栏
		// initListView must run before loadCaseInfo: it fills aList and creates the adapter that
		// the background tasks later refresh.
		initListView(); // 初始化ListView
		loadCaseInfo(); // 异步加载数据，并显示到Gallery里
	}
	
	/**
	 * 初始化控件
	 */
	private void initTitleBar() {
		mTitlebar = (Titlebar) findViewById(R.id.hcxw_ass_manage_titlebar);
		mTitlebar.setTile(R.string.AssessmentList_title);
		mTitlebar.setLeftBtn(
				R.string.main_loginPage_titlebar_left,onLeftBtnClickListener);
		return;
	}
	
	/**
	 * gallery控件初始化
	 */
	private void initListView() {
		// Created on the main thread, so Runnables posted to it from the network thread run on the
		// main thread.
		requstHandler = new Handler();
		gallery = (GalleryFlow) findViewById(R.id.hcxw_ass_manage_gallery);
		linearLayout = (LinearLayout) findViewById(R.id.hcxw_ass_manage_indicator_linear);
		
		SQLTools mSqlTools = new SQLTools(this);
		aList = mSqlTools.loadCaseInfo();
		
		// One dot per case, with its list index as view id, so gallery position i and
		// indicators[i] always refer to the same case.
		indicators = new ImageView[aList.size()];
		for (int i = 0; i < aList.size(); i++) {
			ImageView indicatorView = new ImageView(this);
			indicatorView.setImageResource(R.drawable.hcxw_page_indicator_bg);
			indicatorView.setId(i);
			indicatorView.setLayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			indicatorView.setPadding(5, 0, 0, 0);
			indicators[i] = indicatorView;
			linearLayout.addView(indicators[i]);
		}
		// The adapter receives the same aList reference, so slots replaced by parse appear once
		// notifyDataSetChanged is called.
		adapter = new AssessmentGalleryAdapter(this, aList);
		
		gallery.setSpacing(1);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(onGalleryItemClick);
		gallery.setOnItemSelectedListener(onGalleryItemSelect);
	}
	
	
	/**
	 * 初始化gallery项的点击事件
	 */
	private OnItemClickListener onGalleryItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only i == position matches, so a tap opens at most one DeatailAssessment, and
			// nothing opens while load_success is still false.
			for (int i = 0; i < aList.size(); i++) {
				if (position == i) {
					if (load_success) {
						intent = new Intent(Assessment.this,DeatailAssessment.class);
						CaseResult thiscaseResult =  aList.get(position);
						//传递caseId给DetailAssessment用
						intent.putExtra("caseId",thiscaseResult.getCaseId());
						startActivity(intent);
					}
				}
			}
		}
	};
	
	/**
	 * 初始化gallery项的选中事件
	 */
	private OnItemSelectedListener onGalleryItemSelect = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			selectPos = position;
			// The selected dot is disabled and every other dot enabled, so exactly one dot differs
			// from the rest.
			for (int i = 0; i < indicators.length; i++) {
				if (i == selectPos) {
					indicators[position].setEnabled(false);				//选中项对应的圆点设为不可用状态
				} else {
					indicators[i].setEnabled(true);
				}
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * 左右按钮的点击事件，切换gallery的选中项
	 */
	private View.OnClickListener onleftButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both button listeners move the selection by one relative to the gallery's current
			// selected position, animated.
			gallery.setSelection(gallery.getSelectedItemPosition() - 1, true);
		}
	};
	private View.OnClickListener onRightButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gallery.setSelection(gallery.getSelectedItemPosition() + 1, true);
		}
	};
	
	/**
	 * 返回按钮点击事件
	 */
	private OnClickListener onLeftBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts Main and finishes this activity, so this screen is removed from the back
			// stack.
			Intent intent = new Intent(Assessment.this, Main.class);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * 方法作用：加载查勘详单信息，若本地缓存有，则就在本地加载保存的xml文件。否则会发网络请求。
	 * @return 查勘列表数组
	 */
	private List<CaseResult> loadCaseInfo() {
		// Each task gets its index so its result lands in the same aList slot. The returned list
		// is the same reference and is ignored by onCreate.
		for (int i = 0; i < aList.size(); i++) {
			CaseResult caseResult = aList.get(i);
			new AsynParse(i).execute(caseResult);
		}
		return aList;
	}
	
	/**
	 * 作用：解析本地缓存的XML文件，没有缓存时发起网络请求
	 * @param caseId
	 * @param position
	 * @return
	 */
	private boolean parseXml(String caseId, int position) {
		try {
			// The same path that afterThread writes to, so a case fetched once over the network is
			// read from this file on later loads.
			File xmlFile = new File(ShareData.SD_PHOTO_URL + caseId + "/caseResult.xml");
			if (xmlFile.exists() == true) {
				FileInputStream fis = new FileInputStream(xmlFile);
				parse(fis, position);
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				load_success = true;
			} else {
				// This branch returns true before the network answer arrives; the list is then
				// updated by RequestCallBack rather than by the task's result.
				String url = ShareData.caseResultAdress + "?caseid=" + caseId;
				GetCaseResultThread mThread = new GetCaseResultThread(url, new RequestCallBack(), Http_Manager.POST_GET_CASE_RESULT, position, caseId);
				mThread.start();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// False only when the file exists but cannot be opened; onPostExecute then skips the
			// refresh.
			return false;
		}
		return true;
	}
	
	/**
	 * 把查勘单信息数据对象赋值给aList里的对应项，并返回该项内容。
	 * @param inputStream
	 * @param position
	 * @return
	 */
	private CaseResult parse(InputStream inputStream, int position) {
		// The old entry's caseId is copied onto the parsed object, so the replacement still
		// carries it for the cache path and the detail Intent.
		CaseResult caseResult = aList.get(position);
		String reportNo = caseResult.caseId;
		try {
			caseResult = PullParseService.getDetailBills(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			// When parsing throws, caseResult still refers to the old entry, so that entry gets
			// the failure status and is put back in its own slot.
			caseResult.setLoadingStatus("\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
		}
		caseResult.caseId = reportNo;
		aList.set(position, caseResult);
		return caseResult;
	}
	
	
	/**
	 * 内部类处理数据解析等耗时操作
	 */
	class AsynParse extends AsyncTask<CaseResult, Void, Boolean> {
		/**
		 * The aList slot this task fills; it is fixed at construction and passed to parseXml and
		 * then on to the network thread.
		 */
		int index;
		
		AsynParse(int index){
			this.index = index;
		}
		
		@Override
		protected Boolean doInBackground(CaseResult... params) {
			String caseId = params[0].caseId;
			// Runs off the main thread, so parsing a cached file does not block the UI;
			// onPostExecute runs back on the main thread.
			return parseXml(caseId,index);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * 网络请求回调内部类
	 */
	class RequestCallBack implements IRcvResultListener {
		@Override
		public void beforeThread() {
			// Posts an empty Runnable, so nothing visible happens before the request starts.
			requstHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		@Override
		public void afterThread(final String result) {
		}
		@Override
		public void afterThread(final String result, final int index, final String caseId) {
			// The body runs on the main thread via requstHandler, where aList and the adapter are
			// touched.
			requstHandler.post(new Runnable() {
				@Override
				public void run() {
					if (result != null) {     //这个判断要加,要不然出错
						Bundle bundle = new Bundle();
						// Any answer containing <caseNo> counts as a case document. It is parsed
						// into slot index, then its raw bytes, encoded with the platform default
						// charset, are saved where parseXml looks next time.
						if (result.indexOf("<caseNo>") != -1) {
							InputStream isXmlStream = new ByteArrayInputStream(result.getBytes());
							parse(isXmlStream, index);

							// 保存到本地
							String folder = ShareData.SD_PHOTO_URL
									+ caseId;
							File checkResult_folder = new File(folder);
							if (!checkResult_folder.exists()) {
								checkResult_folder.mkdirs();
							}
							OutputStream outxml = null;
							try {
							    outxml = new FileOutputStream(folder+  "/caseResult.xml");// 写到xml中的路径
								outxml.write(result.getBytes());
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								try {
									if (outxml != null) {
										outxml.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							// 通知gallery数据来了
							adapter.notifyDataSetChanged();
						} else {
							// Example: for "<Status>101</Status>", startIndex is 0, the substring
							// runs from 8 to 11 and yields "101".
							int startIndex = result.indexOf("<Status>");
							if (startIndex != -1) {
								String status = result.substring(startIndex + "<Status>".length(),result.indexOf("</Status>"));
								// Only status 101 shows a toast; any other status shows nothing
								// but the case is still marked below.
								if ("101".equals(status)) {
									ShareUtils.showToast(Assessment.this,
			    							"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\udb4e\udf34\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+status, false);
								}
							} else {
								ShareUtils.showToast(Assessment.this,
		    							"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ud8e1", true);
							}
							aList.get(index).setLoadingStatus("\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
							adapter.notifyDataSetChanged();
						}
						// Any non-null answer, success or failure, enables taps; a null result
						// leaves the list and load_success unchanged.
						load_success = true;
					}
				}
			});
		}
	}


}
