/*
 * Home screen shown after the splash or login. It loads the stored user record through SQLTools,
 * builds a five-row menu list and passes clicks to OnMainListViewClickListener along with that
 * record. After the UI is built it warns if the SD card check fails. On a first login it also
 * shows a GPS prompt and writes the user record back. The back key is intercepted, so two presses
 * within two seconds are needed to close the activity.
 */
package com.dradatra.cpic.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.dradatra.cpic.R;
import com.dradatra.cpic.adapter.MainListAdapter;
import com.dradatra.cpic.listener.OnMainListViewClickListener;
import com.dradatra.cpic.util.SQLTools;
import com.dradatra.cpic.util.ShareUtils;
import com.dradatra.cpic.widget.Dialog_prompt;
import com.dradatra.cpic.widget.Titlebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 首页
public class Main extends Activity {

	private MainListAdapter adapter;

	private List<HashMap<String, Object>> alist;

	private ListView listView;

	private Titlebar mTitlebar;

	private SQLTools sqlTools;

	private Bundle userInfo;

	private String phoneNum;

	private String regNum;

	private boolean isVIP;

	private boolean isFirstLogin;

	private Intent intent;

	private boolean IsRegist;

	/**
	 * Window in milliseconds for the second back press. touchTime holds the time of the last press
	 * that showed the toast; it starts at 0, so the first press always shows it.
	 */
	private long waitTime = 2000;
	private long touchTime = 0;
	private Dialog_prompt dialog_prompt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hcxw_main);

		//读取用户信息
		getUserInfo();

		//初始化主界面
		initTitle();
		// getUserInfo must have run first: initListView passes userInfo to the click listener, and
		// showGPS reads isFirstLogin and uses sqlTools.
		initListView();
		//检测SDCard是否可用
		checkSDCard();
		//显示GPS
		showGPS();
	}

	private void checkSDCard() {
		if (!ShareUtils.checkSDcard()) {
			ShareUtils.showDialog(Main.this, R.string.dialog_title_prompt,
					R.string.main_sdcard_message, 1, 0.4);
		}
	}

	//GPS第一次运行程序提示
	private void showGPS() {
		if(isFirstLogin){
			ShareUtils.showDialog(Main.this, R.string.dialog_title_prompt,
					R.string.main_GPS_message, 1, 0.4);
			// Runs only on the first-login path, after the prompt is shown, using the sqlTools
			// instance opened in getUserInfo.
			sqlTools.updateUserInFo(null, null, 1, 0, 0);
		}
	}

	private void getUserInfo() {

		sqlTools = new SQLTools(this);
		userInfo = sqlTools.readUserInfo();

		phoneNum = userInfo.getString("PhoneNum");
		regNum = userInfo.getString("RegNum");
		isVIP = userInfo.getBoolean("IsVIP");
		isFirstLogin = userInfo.getBoolean("IsFirstLogin");

		IsRegist = userInfo.getBoolean("IsRegist");
	}

	// 界面初始化
	private void initTitle() {

		mTitlebar = (Titlebar) findViewById(R.id.hcxw_main_main_titlebar);
		mTitlebar.setTile(R.string.main_title);
	}

	private void initListView() {

		listView = (ListView) findViewById(R.id.hcxw_main_main_listview);
		// The order of the adds below is the row order the adapter shows. Each map pairs a
		// drawable id under "itemimage" with a string resource id under "itemtext".
		alist = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("itemimage", R.drawable.hcxw_main_call_report);
		map1.put("itemtext", R.string.main_call_report);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("itemimage", R.drawable.hcxw_main_check);
		map2.put("itemtext", R.string.main_check);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("itemimage", R.drawable.hcxw_main_bill);
		map3.put("itemtext", R.string.main_bill);

		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("itemimage", R.drawable.hcxw_main_configuration);
		map4.put("itemtext", R.string.main_config_configuration);

		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("itemimage", R.drawable.hcxw_main_help);
		map5.put("itemtext", R.string.main_help);

		alist.add(map1);
		alist.add(map2);
		alist.add(map3);
		alist.add(map4);
		alist.add(map5);

		adapter = new MainListAdapter(alist, this);
		listView.setAdapter(adapter);

		OnMainListViewClickListener click = new OnMainListViewClickListener(
				Main.this, userInfo);
		listView.setOnItemClickListener(click);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 双击返回键退出
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// Example: a press at 10000 ms with touchTime 0 gives 10000 >= 2000, so the toast
			// appears and touchTime becomes 10000. A press at 11500 gives 1500 < 2000 and
			// finishes. A press at 12500 instead would show the toast again.
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(this, "再按一次退出!", Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				finish();

			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		// Returning true for the back key stops the system from closing the activity on the first
		// press; other keys get the default handling.
		return flag;
	}

}
