/*
 * Shows a saved assessment sheet for one case. It reads the case id from the launching Intent's
 * extras, parses that case's caseResult.xml from local storage into a CaseResult, and renders it.
 * onCreate fixes the order: window feature and layout, title bar, loading, an early finish when
 * nothing was loaded, then the header text and the three item lists. Both rendering methods read
 * the caseResult field directly, so they must only run after getCaseResult has set it to a
 * non-null value. Each list section stays hidden unless its list has a named first entry, and each
 * shown list gets one extra footer row before it is bound.
 */
package com.dradatra.cpic.assessment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.adapter.SubAssessmentListAdapter;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.util.PullParseService;
import com.dradatra.cpic.util.ResolveListView;
import com.dradatra.cpic.widget.Titlebar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class AssessmentPaper extends Activity {

	/**
	 * Set only by getCaseResult; stays null when the file is absent or reading it throws, which
	 * onCreate treats as nothing to show.
	 */
	private CaseResult caseResult;
	/**
	 * Reassigned for each list section that is shown, so after initList it refers to the adapter
	 * of the last section built.
	 */
	private SubAssessmentListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android rejects feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hcxw_assessment_paper);

		initTitleBar();

		getCaseResult();
		if (caseResult == null) {
			// No readable saved result: nothing to show, so back to the case detail.
			finish();
			return;
		}

		// Both calls below dereference caseResult without checks, which is why they come after the
		// null test.
		setPieceContent();

		
		initList();
	}

	/**
	 * @Title: initTitleBar
	 * @Description: 初始化标题
	 */
	private void initTitleBar() {
		Titlebar mTitlebar = (Titlebar) findViewById(R.id.hcxw_assessment_paper_titlebar);
		mTitlebar.setTile("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		// The left button only closes this screen, returning to whatever activity started it.
		mTitlebar.setLeftBtn(R.string.main_loginPage_titlebar_left,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AssessmentPaper.this.finish();
					}
				});

	}

	/**
	 * @Title: setPieceContent
	 * @Description: 设置计算单上的填充数据
	 */
	private void setPieceContent() {
		// Builds one line per field; Java string concatenation turns a null field into the text
		// null rather than failing.
		String tempString = "";
		tempString += caseResult.caseNo + "\n";
		tempString += caseResult.insurantName + "\n";
		tempString += caseResult.licenseNo + "\n";
		tempString += caseResult.vName + "\n";
		tempString += caseResult.Driver + "\n";
		tempString += caseResult.damageDate + "\n";
		// The name and id follow the label prefix with no separator, so name X and id 7 print as
		// X7.
		tempString += "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + caseResult.meetingPepoleName
				+ caseResult.meetingPepoleId + "\n";
		tempString += "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + caseResult.lossLicenseNo + "\n";
		tempString += "" + caseResult.damageNumber + "\n";
		tempString += "" + caseResult.EndCaseNumber + ""
				+ caseResult.PendCaseNumber + "\n";

		TextView mUserInformation = (TextView) findViewById(R.id.hcxw_assessment_paper_user_information);
		mUserInformation.setText(tempString);
		
		TextView mTips = (TextView) findViewById(R.id.hcxw_assessment_paper_tips);
		String text1 = this.getResources().getString(R.string.assessment_paper_tips1);
		String text2 = this.getResources().getString(R.string.assessment_paper_tips2);
		// Six leading spaces indent the tip, and LinkMovementMethod makes any link spans in the
		// combined string respond to taps.
		mTips.setText("      "+text1+""+ text2);
		mTips.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * @Title: initList
	 * @Description: 填充Fit、Repair、Accessorie三个列表的数据
	 */
	private void initList() {
		View fitView = findViewById(R.id.hcxw_assessment_paper_fits);
		View repairView = findViewById(R.id.hcxw_assessment_paper_repairs);
		View accessorieView = findViewById(R.id.hcxw_assessment_paper_accessories);
		// All three sections start hidden, and each block below reveals its own section only when
		// its list has content.
		fitView.setVisibility(View.GONE);
		repairView.setVisibility(View.GONE);
		accessorieView.setVisibility(View.GONE);
		// Fit列表
		{
			List<Fit> fits = caseResult.getFits();
			// A section counts as empty when the list is null, has no entries, or its first entry
			// has an empty objectName, so a list whose first row has a blank name hides the whole
			// section.
			if (fits!=null && fits.size()>0 && !fits.get(0).objectName.equals("")) {
				fitView.setVisibility(View.VISIBLE);
				TextView fitsName = (TextView) fitView
						.findViewById(R.id.hcxw_assessment_list_Name);
				ListView fitsListView = (ListView) fitView
						.findViewById(R.id.hcxw_assessment_list_listview);
				TextView fitsTotal = (TextView) fitView
						.findViewById(R.id.hcxw_assessment_list_total);
				TextView fitsSubTotal = (TextView) fitView
						.findViewById(R.id.hcxw_assessment_list_total2);

				// 列表整体风格颜色设置
				fitsName.setTextColor(getResources().getColor(R.color.hcxw_assessment_paper_color));
				fitsTotal.setTextColor(getResources().getColor(R.color.hcxw_assessment_paper_color));
				fitsSubTotal.setTextColor(getResources().getColor(R.color.hcxw_assessment_paper_color));
				// 列表数据设置
				fitsName.setText("");
				// The fits section shows two totals, scrapTotal and componentTotal, each padded
				// with two trailing spaces.
				fitsTotal.setText(caseResult.scrapTotal + "  ");
				fitsSubTotal.setText(caseResult.componentTotal + "  ");
				fitsSubTotal.setVisibility(View.VISIBLE);
				// 列表体结尾名称
				Fit fit = new Fit();
				fit.objectName = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
				fit.lossNumber = "\ufffd\ufffd\ufffd\ufffd";
				fit.lossPrice = "\ufffd\ufffd\ufffd\ufffd";
				fit.remainAmount = "";
				fit.ifRemain = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
				fits.add(fit);
				// LOAD_FITS selects the fits mode of the shared adapter class, which the other two
				// sections also use with their own mode constants.
				listAdapter = new SubAssessmentListAdapter(this, fits, SubAssessmentListAdapter.LOAD_FITS);
				fitsListView.setAdapter(listAdapter);
				new ResolveListView().setListViewHeightBasedOnChildren(fitsListView);

			}
		}
		// Repairs列表
		{
			List<Repair> repairsList = caseResult.getRepairs();
			// Same emptiness rule as the fits section, tested on the first repair's objectName.
			if (repairsList!=null && repairsList.size()>0 && !repairsList.get(0).objectName.equals("")) {
				repairView.setVisibility(View.VISIBLE);
				TextView repairsName = (TextView) repairView
						.findViewById(R.id.hcxw_assessment_list_Name);
				ListView repairsListView = (ListView) repairView
						.findViewById(R.id.hcxw_assessment_list_listview);
				TextView repairsTotal = (TextView) repairView
						.findViewById(R.id.hcxw_assessment_list_total);
				repairsName.setText("");
				// Repairs have a single total, manHourTotal; the section's second total view is
				// not touched here.
				repairsTotal.setText(caseResult.manHourTotal + "  ");

				// 列表整体风格颜色设置
				repairsName.setTextColor(getResources().getColor(R.color.hcxw_assessment_paper_color));
				repairsTotal.setTextColor(getResources().getColor(R.color.hcxw_assessment_paper_color));

				// Footer row with empty name and amount, appended to caseResult's own repairs list
				// like the fits footer.
				Repair repair = new Repair();
				repair.objectName = "";
				repair.lossAmount = "";
				repairsList.add(repair);
				listAdapter = new SubAssessmentListAdapter(this, repairsList, SubAssessmentListAdapter.LOAD_REPAIRS);
				repairsListView.setAdapter(listAdapter);

				new ResolveListView().setListViewHeightBasedOnChildren(repairsListView);
			}
		}
		// Accessories列表
		{
			List<Accessorie> accessoriesList = caseResult.getAccessories();
			// Accessories are tested on AccessoryName instead of objectName, the field this row
			// type uses for its name.
			if (accessoriesList!=null && accessoriesList.size()>0 && !accessoriesList.get(0).AccessoryName.equals("")) {
				accessorieView.setVisibility(View.VISIBLE);
				TextView accessoriesName = (TextView) accessorieView
						.findViewById(R.id.hcxw_assessment_list_Name);
				ListView accessoriesListView = (ListView) accessorieView
						.findViewById(R.id.hcxw_assessment_list_listview);
				TextView accessoriesTotal = (TextView) accessorieView
						.findViewById(R.id.hcxw_assessment_list_total);
				accessoriesName.setText("");
				accessoriesTotal.setText(caseResult.AccessoryTotal + "  ");

				// 列表整体风格颜色设置
				accessoriesName.setTextColor(getResources().getColor(R.color.hcxw_assessment_paper_color));
				accessoriesTotal.setTextColor(getResources().getColor(R.color.hcxw_assessment_paper_color));
				// 列表体尾部名称
				Accessorie accessorie = new Accessorie();
				accessorie.AccessoryName = "";
				accessorie.lossNumber = "\ufffd\ufffd\ufffd\ufffd";
				accessorie.lossPrice = "";
				accessorie.lossAmount = "";
				// As with the other sections, the footer goes into caseResult's list, so the
				// adapter gets one more row than was parsed.
				accessoriesList.add(accessorie);
				listAdapter = new SubAssessmentListAdapter(
						this,
						accessoriesList,
						SubAssessmentListAdapter.LOAD_ACCESSORIES);
				accessoriesListView.setAdapter(listAdapter);

				new ResolveListView().setListViewHeightBasedOnChildren(accessoriesListView);
			}
		}
	}



	/**
	 * @Title: getCaseResult
	 * @Description: 根据Intent中的文件名读取本地保存的计算结果
	 */
	private void getCaseResult() {
		{
			String fileName = "";
			Intent intent = getIntent();
			Bundle mBundle = intent.getExtras();
			// Precondition: the starting Intent must carry extras holding a caseid string, since
			// the extras bundle is used without a null check.
			fileName = mBundle.getString("caseid");
			// Each case has its own folder under ShareData.SD_PHOTO_URL: caseid A1 gives
			// SD_PHOTO_URL followed by A1/caseResult.xml.
			String path = ShareData.SD_PHOTO_URL + fileName + "/caseResult.xml";
			File file = new File(path);
			// A missing file leaves caseResult null, so onCreate finishes the activity.
			if (file.exists()) {
				InputStream input = null;
				try {
					input = new FileInputStream(file);
					new BufferedReader(new InputStreamReader(input, "UTF-8"));
					// PullParseService.getDetailBills reads the XML directly from the raw file
					// stream.
					caseResult = PullParseService.getDetailBills(input);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The stream is closed in finally so it is released whether parsing succeeded
					// or threw.
					try {
						if (input != null) {
							input.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


}
