package com.dradatra.cpic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dradatra.cpic.R;

import java.util.List;

/**
 * 摄像界面拍摄模板列表的适配器：每一项显示一个模板图片（列表里是drawable的资源id）
 */
public class CameraMainModelAdapter extends BaseAdapter {

	private List<Object> modelList;
	private Context context;

	public CameraMainModelAdapter(List<Object> modelList, Context context) {
		this.modelList = modelList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return modelList.size();
	}

	@Override
	public Object getItem(int position) {
		return modelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hcxw_cameramain_model_listview_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.hcxw_cameramain_listview_item_image);
		image.setImageResource((Integer) modelList.get(position));
		return convertView;
	}
}
