/*
 * Supplies the cells of a grid of icon-and-label items from two parallel arrays, one per position,
 * reusing views through a ViewHolder stored as the view tag. Each view handed out is remembered by
 * position, so setSelectViewBg can later swap that cell's icon for a selected drawable and return
 * the previously selected cell to its normal icon.
 */
package com.calnolor.cpicmobilelife.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;

import java.util.HashMap;

public class GridAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private String[] menuNameArray = null;
	private int[] imageResourceArray = null;
	private View currentView = null;
	private int currentPosition = 0;
	/**
	 * Position to view map; setSelectViewBg works only on positions getView has already filled.
	 */
	private HashMap<Integer, View> map = new HashMap<Integer, View>();

	MyLogger logger = MyLogger.getLogger();

	public GridAdapter(Context cxt, String[] menuNameArray,
			int[] imageResourceArray) {
		this.inflater = LayoutInflater.from(cxt);
		this.menuNameArray = menuNameArray;
		this.imageResourceArray = imageResourceArray;
	}

	public int getCount() {
		return menuNameArray.length;
	}

	/**
	 * No item objects or ids are exposed; callers work with positions.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gallery_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.text = (TextView) convertView.findViewById(R.id.textView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Icon and label are set again every time, since a reused view may still show another
		// position's content.
		holder.icon.setImageResource(imageResourceArray[position]);
		holder.text.setText(menuNameArray[position]);

		// The view last handed out for a position is the one the grid shows.
		map.put(position, convertView);
		logger.e("======add convertView=========" + convertView+"===="+position);
		return convertView;
	}

	/**
	 * A position never passed to getView is ignored, and the old selection stays.
	 */
	public void setSelectViewBg(int position) {
		View view = map.get(position);
		if (view != null) {
			// The previous cell gets its normal icon back from imageResourceArray using the stored
			// currentPosition.
			if (currentView != null) {
				currentView.setBackgroundDrawable(null);
				// 上一个标签恢复未选中图标
				((ViewHolder) currentView.getTag()).icon.setImageResource(imageResourceArray[currentPosition]);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			// Only positions 0 to 4 have selected drawables; any other position keeps its normal
			// icon but still becomes the current selection.
			switch (position) {
			case 0:
				holder.icon.setImageResource(R.drawable.nav_index_s);
				break;
			case 1:
				holder.icon.setImageResource(R.drawable.nav_insure_s);
				break;
			case 2:
				holder.icon.setImageResource(R.drawable.nav_service_s);
				break;
			case 3:
				holder.icon.setImageResource(R.drawable.nav_life_s);
				break;
			case 4:
				holder.icon.setImageResource(R.drawable.nav_more_s);
				break;
			}
			currentView = view;
			currentPosition = position;
		}
	}

	static class ViewHolder {
		ImageView icon;
		TextView text;
	}
}
