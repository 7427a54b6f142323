package com.dradatra.cpic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.assessment.CaseResult;

import java.util.List;

/**
 * 定损列表Gallery的适配器：每个案件一张卡片，显示报案号、出险时间、车牌号、估损金额，
 * 加载中或加载失败时这四项是CaseResult.setLoadingStatus写入的状态文字
 */
public class AssessmentGalleryAdapter extends BaseAdapter {

	private Context context;
	private List<CaseResult> aList;

	public AssessmentGalleryAdapter(Context context, List<CaseResult> aList) {
		this.context = context;
		this.aList = aList;
	}

	@Override
	public int getCount() {
		return aList.size();
	}

	@Override
	public Object getItem(int position) {
		return aList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hcxw_assessment_gallery_item, parent, false);
		}
		CaseResult caseResult = aList.get(position);
		((TextView) convertView.findViewById(R.id.hcxw_assessment_guide_text_baoanhao)).setText(caseResult.caseNo);
		((TextView) convertView.findViewById(R.id.hcxw_assessment_guide_text_chuxianshijian)).setText(caseResult.damageDate);
		((TextView) convertView.findViewById(R.id.hcxw_assessment_guide_text_chepaihao)).setText(caseResult.licenseNo);
		((TextView) convertView.findViewById(R.id.hcxw_assessment_guide_text_gushunjine)).setText(caseResult.lossAmountTotal);
		return convertView;
	}
}
