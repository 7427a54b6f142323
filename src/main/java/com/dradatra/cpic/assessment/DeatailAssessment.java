/*
 * Shows the assessment details of one case, whose ID comes from the launching intent under
 * "caseId". It parses a per-case caseResult.xml from the photo folder into a CaseResult, fills the
 * header and up to three item tables from it, and lists the case's photos and videos in a gallery.
 * The title bar's right button opens a satisfaction dialog whose state comes from the CaseInfo
 * table. An unrated case gets editable rating bars and a submit that sends four grades over HTTP
 * on a background thread, while a rated case shows its stored grades read-only. onCreate must run
 * initView before initGallery, since CaseID is read there.
 */
package com.dradatra.cpic.assessment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.adapter.GalleryAdapter;
import com.dradatra.cpic.adapter.SubAssessmentListAdapter;
import com.dradatra.cpic.database.SQLite_Manager;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.listener.IRcvResultListener;
import com.dradatra.cpic.network.AssessmentRequestThread;
import com.dradatra.cpic.util.Http_Manager;
import com.dradatra.cpic.util.PhotoPreview;
import com.dradatra.cpic.util.PullParseService;
import com.dradatra.cpic.util.ResolveListView;
import com.dradatra.cpic.util.ShareUtils;
import com.dradatra.cpic.widget.Titlebar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeatailAssessment extends Activity {
	private TextView caseId, caseTime, caseAdd, reportTime, checkPerson,	
			checkPerson_phone, servicePerson;
	private ListView listview;
	/**
	 * Set once in initView and then used for the XML path, the CaseInfo queries, the rating URL
	 * and the gallery's photo lookup.
	 */
	private String CaseID; // 案件ID
	private List<HashMap<String, String>> resultList;
	private ProgressDialog pdDialog;
	private Dialog detail_bill_dialog;	
	private Dialog ratingDialog;
	// 评价客户满意度的组件和评价的分数
	private RelativeLayout rating_view;
	private RatingBar satisfaction_operator, satisfaction_checkservice,
			satisfaction_serviceSpeed, satisfaction_overAll;
	/**
	 * Shared by the rating listener, the submit URL and the JSON saved after a successful submit;
	 * they start at 0 and, once a bar reports a change, hold whole numbers because OnMyRateClick
	 * truncates.
	 */
	private float rating_operator = 0.00f, rating_checkService = 0.00f,
			rating_serviceSpeed = 0.00f, rating_overAll = 0.00f;
	// 提交按钮
	private Button commitBtn, cancelBtn;
	private SubAssessmentListAdapter listAdapter;
	private Handler requestHandler;
	// 视频预览用的Gallery
	private Gallery bill_gallery;
	private List<String> imageList;	
	/**
	 * Gallery index of the last clicked item, -1 until a click, handed to PhotoPreview by the
	 * preview dialog's button.
	 */
	private int position = -1;
	public static final int REQUEST_FOR_IMAGE_LIST = 0; // onActivityResult回调
	public static final int FROM_DETAILBILLS = 2; // 判断来自哪个页面
	private GalleryAdapter adapter;
	private String videoPath;	
	/**
	 * Stays null until getCaseResult parses the XML; the header, the tables and the estimate-sheet
	 * button all check it for null before use.
	 */
	private CaseResult caseResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * 不显示程序的标题栏
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hcxw_detail_assessment);
		initTitle();
		initView();
		initGallery();
	}

	/**
	 * 方法描述：初始化界面组件
	 */
	private void initView() {
		// Created during onCreate, so it is bound to the main thread and lets RequestCallBack post
		// dialog and view updates from the request thread.
		requestHandler = new Handler();
		// 从详细理赔单中传过来的值
		Intent intent = getIntent();
		if (intent != null) {
			CaseID = intent.getExtras().getString("caseId");
		}
		initHeadContent(); // 初始化头部内容
		initList();
	}
	
	/**
	 * 方法描述：解析本地XML
	 */
	private CaseResult getCaseResult(){
		// The path is the photo root, then the case ID, then "/caseResult.xml"; if the file is
		// absent nothing is parsed and the current field value, null on the first call, is
		// returned.
		File f = new File(ShareData.SD_PHOTO_URL + CaseID + "/" + "caseResult.xml");
		if (f.exists()) {			
			InputStream is = null;
			try {
				is = new FileInputStream(f);
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				// The parser reads straight from the raw stream is; any failure is only logged and
				// leaves caseResult as it was, so the caller sees null.
				caseResult = PullParseService.getDetailBills(is);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block closes the stream whether parsing succeeded or threw.
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return caseResult;
	}

	@SuppressWarnings("unchecked")
	private void initHeadContent() {
		// Must run before initList, which reads the same field to build the tables.
		caseResult = getCaseResult();
		TextView date = (TextView) findViewById(R.id.hcxw_detail_ass_content_gusunriqi);
		TextView HSPerson = (TextView) findViewById(R.id.hcxw_detail_ass_content_hesunrenyuan);
		TextView phoneNum = (TextView) findViewById(R.id.hcxw_detail_ass_content_phoneNum);
		TextView Money = (TextView) findViewById(R.id.hcxw_detail_ass_content_hesunjie);
		ImageView phone = (ImageView) findViewById(R.id.hcxw_detail_ass_pic_callphone);		
		if(caseResult != null){
			// 如果没有查勘员号码,则不显示打电话按钮
			if (caseResult.assessorNum.equals("")) {
				phone.setVisibility(View.INVISIBLE);
			} else {
				phone.setVisibility(View.VISIBLE);
			}
			date.setText(ShareUtils.getPhoneCurrentTime("yyyy-MM-dd hh:mm:ss"));
			HSPerson.setText(caseResult.assessorName);			
			// 判断号码是否有分机号，如果有，显示分机号
			if (!caseResult.assessorSubNum.equals("")) {
				phoneNum.setText(caseResult.assessorNum + "-"
						+ caseResult.assessorSubNum);
			} else {
				phoneNum.setText(caseResult.assessorNum);
			}
			Money.setText(caseResult.lossAmountTotal);
			// The displayed text, not the raw number, decides whether the number becomes
			// clickable.
			if (!"".equals(phoneNum.getText().toString())) {
				phoneNum.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL with a tel: URI places the call directly and needs the
						// CALL_PHONE permission.
						Intent phoneIntent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + caseResult.assessorNum));
						startActivity(phoneIntent);
					}
				});
			}
		}else{
			phone.setVisibility(View.INVISIBLE);
		}
		// 跳转到估损单
		ImageView gusundan = (ImageView) findViewById(R.id.hcxw_detail_ass_gusundan);
		gusundan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing without a CaseResult; the extra key here is the lowercase "caseid".
				if(caseResult != null){
					Intent i = new Intent(DeatailAssessment.this,
							AssessmentPaper.class);
					i.putExtra("caseid", CaseID);
					startActivity(i);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void initList() {
		View view1 = this.findViewById(R.id.hcxw_detail_ass_fits);
		View view2 = this.findViewById(R.id.hcxw_detail_ass_repairs);
		View view3 = this.findViewById(R.id.hcxw_detail_ass_accessories);
		// All three table blocks start hidden, and each is shown only when its list passes the
		// check below.
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.GONE);
		view3.setVisibility(View.GONE);
		
		if(caseResult != null){		
			List<Fit> fits = caseResult.getFits();		
			List<Repair> repairs = caseResult.getRepairs();
			List<Accessorie> accessories = caseResult.getAccessories();		
			// 换件表
			if (fits != null && fits.size() > 0 && !fits.get(0).objectName.equals("")) {
				view1.setVisibility(View.VISIBLE);
				TextView title = (TextView) view1
						.findViewById(R.id.hcxw_assessment_list_Name);
				ListView listView = (ListView) view1
						.findViewById(R.id.hcxw_assessment_list_listview);
				TextView detail_bill_dialog_total1 = (TextView) view1
						.findViewById(R.id.hcxw_assessment_list_total);
				TextView detail_bill_dialog_total2 = (TextView) view1
						.findViewById(R.id.hcxw_assessment_list_total2);
				// 新增类型描述
				title.setText("");
				// Two totals are shown here, scrap then component, each padded with two trailing
				// spaces.
				detail_bill_dialog_total1.setText(caseResult.scrapTotal + "  ");
				detail_bill_dialog_total2
						.setText(caseResult.componentTotal + "  ");
				detail_bill_dialog_total2.setVisibility(View.VISIBLE);
				// An extra row of fixed strings is appended after the real rows, so the adapter
				// draws it as the last line of the table; it is added to the list obtained from
				// caseResult.
				Fit fit = new Fit();
				fit.objectName = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
				fit.lossNumber = "\ufffd\ufffd\ufffd\ufffd";
				fit.lossPrice = "\ufffd\ufffd\ufffd\ufffd";
				fit.remainAmount = "";
				fit.ifRemain = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
				fits.add(fit);
				listAdapter = new SubAssessmentListAdapter(DeatailAssessment.this,
						fits, SubAssessmentListAdapter.LOAD_FITS);
				listView.setAdapter(listAdapter);
				// Called after setAdapter so that it works over every row, including the appended
				// one.
				new ResolveListView().setListViewHeightBasedOnChildren(listView);
			}

			// 维修表
			if (repairs != null && repairs.size() > 0 && !repairs.get(0).objectName.equals("")) {
				view2.setVisibility(View.VISIBLE);
				TextView title = (TextView) view2
						.findViewById(R.id.hcxw_assessment_list_Name);
				ListView listView = (ListView) view2
						.findViewById(R.id.hcxw_assessment_list_listview);
				TextView detail_bill_dialog_total1 = (TextView) view2
						.findViewById(R.id.hcxw_assessment_list_total);
				title.setText("");
				detail_bill_dialog_total1.setText(caseResult.manHourTotal
						+ "  ");
				Repair repair = new Repair();
				repair.objectName = "";
				repair.lossAmount = "";
				repairs.add(repair);
				listAdapter = new SubAssessmentListAdapter(DeatailAssessment.this,
						repairs, SubAssessmentListAdapter.LOAD_REPAIRS);
				listView.setAdapter(listAdapter);
				new ResolveListView().setListViewHeightBasedOnChildren(listView);
			}

			// 易损件
			if (accessories != null && accessories.size() > 0 && !accessories.get(0).AccessoryName.equals("")) {
				view3.setVisibility(View.VISIBLE);
				TextView title = (TextView) view3
						.findViewById(R.id.hcxw_assessment_list_Name);
				ListView listView = (ListView) view3
						.findViewById(R.id.hcxw_assessment_list_listview);
				TextView detail_bill_dialog_total1 = (TextView) view3
						.findViewById(R.id.hcxw_assessment_list_total);
				title.setText("");
				detail_bill_dialog_total1
						.setText(caseResult.AccessoryTotal + "  ");
				Accessorie accessorie = new Accessorie();
				accessorie.AccessoryName = "";
				accessorie.lossNumber = "\ufffd\ufffd\ufffd\ufffd";
				accessorie.lossPrice = "";
				accessorie.lossAmount = "";
				accessories.add(accessorie);
				// listAdapter is reassigned by each table built, so it ends up referring to the
				// last one.
				listAdapter = new SubAssessmentListAdapter(DeatailAssessment.this,
						accessories, SubAssessmentListAdapter.LOAD_ACCESSORIES);
				listView.setAdapter(listAdapter);
				new ResolveListView().setListViewHeightBasedOnChildren(listView);
			}		
		}

	}

	/**
	 * 方法描述：初始化标题
	 */
	private void initTitle() {
		Titlebar mTitlebar = (Titlebar) findViewById(R.id.hcxw_detail_billmanage_TitleBar);
		mTitlebar.setTile(R.string.detailbill_title);
		mTitlebar.setLeftBtn(R.string.main_loginPage_titlebar_left,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						DeatailAssessment.this.finish();
					}
				});
		// The right button opens the satisfaction dialog, and a new Dialog with fresh rating bars
		// is built on every click.
		mTitlebar.setRightBtn("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", new OnClickListener() {
			@Override
			public void onClick(View v) {
				//客户满意度点击事件
				SQLite_Manager myManager = new SQLite_Manager(DeatailAssessment.this);
				// A CaseInfo row for this case with IsRating 0 means it has not been rated, so the
				// dialog stays editable.
				Cursor c = myManager.Select("CaseInfo", new String[]{"*"},"CaseID=? and IsRating=? ", new String[]{CaseID,String.valueOf(0)}	,	null, null, null);				
				int num = c.getCount();
				int isRating = 1;//是否评价该案件;
				if(num>0){
					isRating = 0;				
					myManager.Close();
				}else{
					isRating = 1;					
					// Otherwise isRating stays 1 and the stored RateResult JSON is read from the
					// first matching row.
					c = myManager.Select("CaseInfo", new String[]{"RateResult"},"CaseID=? ",new String[]{CaseID},null, null, null);					
					if(c.getCount()>0){
						c.moveToFirst();
					}					
					int index = c.getColumnIndex("RateResult");					
					String rateResult = c.getString(index);	
					try {
						// Grades are stored as quoted strings, hence the String cast before
						// parseFloat, e.g. {grade1:'4.0',...} gives rating_operator 4.0; a
						// JSONException is logged and leaves the grades unchanged.
						JSONObject grade_json = new JSONObject(rateResult);
						rating_operator = Float.parseFloat((String)grade_json.get("grade1"));
						rating_checkService = Float.parseFloat((String)grade_json.get("grade2"));
						rating_serviceSpeed = Float.parseFloat((String)grade_json.get("grade3"));
						rating_overAll = Float.parseFloat((String)grade_json.get("grade4"));
						myManager.Close();
					} catch (JSONException e) {
						e.printStackTrace();
					}					
					Log.i("rateResult", rateResult);
				}				
				ratingDialog = new Dialog(DeatailAssessment.this, R.style.MyDialog);
				ratingDialog.setContentView(R.layout.hcxw_rating_view);
				rating_view = (RelativeLayout) ratingDialog
						.findViewById(R.id.hcxw_rating_view);
				satisfaction_operator = (RatingBar) ratingDialog
						.findViewById(R.id.hcxw_satisfaction_telephone_operater);
				satisfaction_checkservice = (RatingBar) ratingDialog
						.findViewById(R.id.hcxw_Satisfaction_check_service);
				satisfaction_serviceSpeed = (RatingBar) ratingDialog
						.findViewById(R.id.hcxw_Satisfaction_service_speed);
				satisfaction_overAll = (RatingBar) ratingDialog
						.findViewById(R.id.hcxw_Satisfaction_overall);
				// Each bar gets its own listener instance, and OnMyRateClick tells the bars apart
				// by view ID.
				satisfaction_operator
				.setOnRatingBarChangeListener(new OnMyRateClick());
				satisfaction_checkservice
				.setOnRatingBarChangeListener(new OnMyRateClick());
				satisfaction_serviceSpeed
				.setOnRatingBarChangeListener(new OnMyRateClick());
				satisfaction_overAll
				.setOnRatingBarChangeListener(new OnMyRateClick());
				commitBtn = (Button)ratingDialog.findViewById(R.id.hcxw_rating_commit);
				cancelBtn = (Button)ratingDialog.findViewById(R.id.hcxw_rating_cancel);
				// For a rated case the submit and cancel buttons are hidden, the stored grades are
				// loaded and the bars are locked; setRating also fires the listeners, which copy
				// the values back truncated.
				if(isRating==1){
					commitBtn.setVisibility(View.GONE);
					cancelBtn.setVisibility(View.GONE);
					satisfaction_operator.setRating(rating_operator);
					satisfaction_checkservice.setRating(rating_checkService);
					satisfaction_serviceSpeed.setRating(rating_serviceSpeed);
					satisfaction_overAll.setRating(rating_overAll);
					setEnable(false);					
				}				
				// Both listeners are attached even when the buttons are hidden, so the same dialog
				// setup serves both states.
				commitBtn.setOnClickListener(onCommitClick);
				cancelBtn.setOnClickListener(onCancelClick);
				ratingDialog.show();
				
			}
		});
	}
	/**
	 * Disables all four bars and makes any touch on the dialog's root layout dismiss it; returning
	 * false leaves the touch unconsumed. Used both for a rated case and after a successful submit.
	 */
	private void setEnable(boolean enabled){
		satisfaction_operator.setEnabled(false);
		satisfaction_checkservice.setEnabled(false);
		satisfaction_serviceSpeed.setEnabled(false);
		satisfaction_overAll.setEnabled(false);
		rating_view.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ratingDialog.dismiss();
				return false;
			}
		});
	}
	

	private OnClickListener onCommitClick = new OnClickListener() {
		@Override
		public void onClick(View v) {			
			// 提交评分
			String url = ShareData.ratingAdress + "?caseid=" + CaseID + "&grade1="
					+ rating_operator + "&grade2=" + rating_checkService + "&grade3="
					+ rating_serviceSpeed + "&grade4=" + rating_overAll;
			Log.i("rating_url", url);
			AssessmentRequestThread assessThread = new AssessmentRequestThread(url,
					new RequestCallBack(), Http_Manager.POST_RATING);
			assessThread.start();
		}
	};
	/**
	 * 方法描述：各个项目评分
	 */
	class OnMyRateClick implements RatingBar.OnRatingBarChangeListener {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// Each rating is truncated to whole stars, so 3.5 is stored as 3.0; a bar with any
			// other ID is ignored.
			if (ratingBar.getId() == R.id.hcxw_satisfaction_telephone_operater) {
				rating_operator = (int) rating;
				Log.i("rating_operator", rating_operator + "");

			} else if (ratingBar.getId() == R.id.hcxw_Satisfaction_check_service) {
				rating_checkService = (int) rating;
			} else if (ratingBar.getId() == R.id.hcxw_Satisfaction_service_speed) {
				rating_serviceSpeed = (int) rating;
			} else if (ratingBar.getId() == R.id.hcxw_Satisfaction_overall) {
				rating_overAll = (int) rating;
			}
		}
	}

	private OnClickListener onCancelClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ratingDialog.dismiss();
		}
	};

	/**
	 * 方法描述：发起网络请求回调
	 */
	class RequestCallBack implements IRcvResultListener {

		@Override
		public void beforeThread() {
			// The progress dialog is created through the main-thread handler and kept in pdDialog
			// so afterThread can dismiss it.
			requestHandler.post(new Runnable() {
				@Override
				public void run() {
					pdDialog = new ProgressDialog(DeatailAssessment.this);
					pdDialog.setMessage("");
					pdDialog.show();
				}
			});
		}

		@Override
		public void afterThread(String result) {
			final String string = result;
			requestHandler.post(new Runnable() {
				@Override
				public void run() {
					if (string != null) {
						// The status is the text between the tags, e.g. "<Status>101</Status>"
						// gives pos 0 and the substring "101"; status 101 only shows a toast and
						// leaves the dialog editable.
						int pos = string.indexOf("<Status>");
						if (pos != -1) {
							String status = string.substring("<Status>"
									.length() + pos, string.indexOf("</Status>"));
							if (status.equals("101")) {
								ShareUtils.showToast(DeatailAssessment.this,
										"", false);
							} else {
								// Any other status is handled as a success: the buttons are
								// hidden, and the grades are saved to CaseInfo with IsRating 1 so
								// the next opening shows them read-only.
								commitBtn.setVisibility(View.GONE);
								cancelBtn.setVisibility(View.GONE);
								ShareUtils.showToast(DeatailAssessment.this,
										"", false);
								//评价成功
								String rating_result ="{grade1:'"+rating_operator+"',grade2:'"+rating_checkService+"',grade3:'"+rating_serviceSpeed+"',grade4:'"+rating_overAll+"'}";
								SQLite_Manager myManager = new SQLite_Manager(DeatailAssessment.this);
								ContentValues cv = new ContentValues();										
								cv.put("CaseID", CaseID);
								cv.put("IsRating", 1);
								cv.put("RateResult", rating_result);
								myManager.Update("CaseInfo", cv,"CaseID=?",new String[]{CaseID});
								myManager.Close();
								setEnable(false);	
							}
						} else {
							// A response without a Status tag is shown verbatim as a toast, and a
							// null result shows nothing.
							ShareUtils.showToast(DeatailAssessment.this, result,
									false);
						}
					}
					// The progress dialog is dismissed in every branch, including a null result.
					if (pdDialog != null) {
						pdDialog.dismiss();
					}
				}
			});
		}

		/**
		 * The indexed overloads do nothing in this screen.
		 */
		public void afterThread(String result, int index) {
		}

		@Override
		public void afterThread(String result, int index, String caseId) {
		}

	}

	/**
	 * 方法描述：初始化Gallery
	 */
	private void initGallery() {
		bill_gallery = (Gallery) findViewById(R.id.hcxw_detail_bill_photo_gallery);
		// One preview dialog is built once and reused for every photo click; the listeners capture
		// its image view and button.
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.hcxw_detail_photo_preview_dialog);
		final ImageView imageView = (ImageView) dialog
				.findViewById(R.id.hcxw_detail_preview_image_dialog);
		Button button = (Button) dialog
				.findViewById(R.id.hcxw_detail_preview_dialog_btn);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens PhotoPreview with the clicked position, the case ID and the
				// FROM_DETAILBILLS marker, and expects a result under REQUEST_FOR_IMAGE_LIST.
				Intent intent = new Intent(DeatailAssessment.this, PhotoPreview.class);
				intent.putExtra("position", position);
				intent.putExtra("caseId", CaseID);
				intent.putExtra("FROM", FROM_DETAILBILLS);
				startActivityForResult(intent, REQUEST_FOR_IMAGE_LIST);
				dialog.dismiss();
			}
		});
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// File paths of the case's media; the same list reference is held by the adapter and read
		// by the click listener.
		imageList = ShareUtils.getPhotosArrayList(CaseID);
		adapter = new GalleryAdapter(imageList, this);
		bill_gallery.setAdapter(adapter);
		bill_gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Stored before branching so that the preview button can pass the index on.
				DeatailAssessment.this.position = position;
				// Paths ending in ".mp4" go to an external video player through ACTION_VIEW, and
				// every other path is decoded and shown in the preview dialog.
				if(imageList.get(position).endsWith(".mp4")){
					Intent it = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(imageList.get(position));
					it.setDataAndType(uri, "video/mp4");
					startActivity(it);
				}else{
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 4 decodes at a quarter of each dimension, e.g. 2048x1536
					// becomes 512x384, a sixteenth of the pixels, which keeps memory use down.
					options.inSampleSize = 4;
					Bitmap bitmap = BitmapFactory.decodeFile(imageList.get(position), options);
					imageView.setImageBitmap(bitmap);
					dialog.show();
				}										
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from PhotoPreview triggers a reload; both the field and the adapter get
		// the new list so the gallery and the click listener agree.
		if (requestCode == REQUEST_FOR_IMAGE_LIST && resultCode == 1) {
			imageList = ShareUtils.getPhotosArrayList(CaseID);
			adapter.setImageList(imageList);
			adapter.notifyDataSetChanged();
		}
	}
	

}
