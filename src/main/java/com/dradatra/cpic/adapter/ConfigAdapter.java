/*
 * Backs the settings list screens, with the type passed to the constructor choosing how every row
 * is built. The constructor reads the phone number and three system flags (location, video, photo
 * saving) once from SQLTools. getView then draws rows from those cached values. SYSTEM shows an
 * arrow row and the phone number, LOCATION shows an on/off image, and the detail types show a
 * check mark on the row that matches the current flag or server IP. Tapping the location image
 * flips its flag, redraws the list and writes all three flags back to the database.
 */
package com.dradatra.cpic.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.util.SQLTools;

import java.util.HashMap;
import java.util.List;

public class ConfigAdapter extends BaseAdapter {
	// 系统配置
	public final static int SYSTEM = 0;
	// 位置配置
	public final static int LOCATION = 1;
	// 录像主配置
	public final static int VIDEO_MAIN = 2;
	// 图片配置
	public final static int PHOTO_MAIN = 3;
	// 录像配置
	public final static int VIDEO_DETAIL = 4;
	// 照片配置
	public final static int PHOTO_DETAIL = 5;
	// 服务器配置
	public final static int SERVER_DETAIL = 6;

	/**
	 * Each map must hold an Integer string resource ID under "itemtext", because getView casts it
	 * and passes it to setText(int).
	 */
	private List<HashMap<String, Object>> aList;

	private Context context;

	private boolean isOpenLocation;
	private boolean isOpenVideo;
	private boolean isSavePhotos;
	private SQLTools sqlTools;
	private String phoneNum;

	/**
	 * Must be one of the constants above; for any other value getView returns the recycled view
	 * exactly as it was passed in.
	 */
	private int type = -1;

	/**
	 * A single shared holder that is replaced each time a LOCATION row is built, so the click
	 * listener always changes the image of the most recently built row.
	 */
	private ViewHolder viewHolder = null;

	public ConfigAdapter(List<HashMap<String, Object>> aList, Context context, int List_type) {
		this.aList = aList;
		this.context = context;
		this.type = List_type;
		// SQLTools must exist before the two reads below, which both use it.
		this.sqlTools = new SQLTools(context);
		getUserInfo();
		getSystemConfig();

	}

	/**
	 * 
	 * 从本地数据库获取系统配置信息
	 */
	private void getSystemConfig() {
		// The flags are read only here, so changes saved by other screens are not seen until a new
		// adapter is created.
		Bundle system = sqlTools.readSystemConfig();
		isOpenLocation = system.getBoolean("isOpenLocation");
		isOpenVideo = system.getBoolean("isOpenVideo");
		isSavePhotos = system.getBoolean("isSavePhotos");
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		Bundle user_info = sqlTools.readUserInfo();
		phoneNum = user_info.getString("PhoneNum");

	}

	public int getCount() {
		return aList.size();
	}

	public Object getItem(int position) {
		return aList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a fresh view on every call and never reuses convertView. For SYSTEM only positions 0
	 * and 1 are built; other positions fall through and return convertView unchanged.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		if (this.type == SYSTEM) {
			if (position == 0) {
				convertView = LayoutInflater.from(this.context)
                            .inflate(R.layout.hcxw_configuration_listview_item, null);

                TextView config_text = (TextView) convertView .findViewById(R.id.hcxw_configuration_listview_item_text);
                ImageView config_image = (ImageView) convertView .findViewById(R.id.hcxw_configuration_listview_item_image);

                config_text.setText((Integer) aList.get(position).get("itemtext"));
                config_image.setImageResource(R.drawable.hcxw_list_item_sub);
            }
			if (position == 1) {
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.hcxw_config_sys_phonenum, null);

				TextView config_text = (TextView) convertView
						.findViewById(R.id.hcxw_config_sys_list_phone_item_title);

				TextView phone_num = (TextView) convertView .findViewById(R.id.hcxw_config_sys_list_phone_item_num);

				config_text.setText((Integer) aList.get(position).get("itemtext"));
				phone_num.setText(phoneNum);

			}
		}
		if (this.type == LOCATION) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(this.context)
                    .inflate(R.layout.hcxw_configuration_switch_listview_item,null);
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.hcxw_location_listview_item_text);

			viewHolder.text.setText((Integer) aList.get(position).get( "itemtext"));
			viewHolder.slipSwitch = (ImageView) convertView
					.findViewById(R.id.hcxw_location_myslipswitch);

			// The image shows the cached flag, so after a tap the redraw from notifyDataSetChanged
			// displays the new state.
			if (isOpenLocation == true)
				viewHolder.slipSwitch .setImageResource(R.drawable.hcxw_config_location_on);
			else
				viewHolder.slipSwitch .setImageResource(R.drawable.hcxw_config_location_off);
			viewHolder.slipSwitch.setOnClickListener(switchListener);
			convertView.setTag(viewHolder);
		}
        //录像、照片、服务器
        if (type == VIDEO_DETAIL || type == PHOTO_DETAIL || type == SERVER_DETAIL)
        {
            convertView = LayoutInflater.from(this.context) .inflate(R.layout.hcxw_configuration_listview_item, null);

            TextView config_text = (TextView) convertView.findViewById(R.id.hcxw_configuration_listview_item_text);
            ImageView config_image = (ImageView) convertView .findViewById(R.id.hcxw_configuration_listview_item_image);

            config_text.setText((Integer) aList.get(position).get("itemtext"));

            config_image.setImageResource(R.drawable.hcxw_configuration_choose_right);

            //服务器配置
            if(type == SERVER_DETAIL)
            {
                // Row 0 and row 1 each stand for one production server IP string; the check shows
                // only when ShareData.SERVERIP equals that row's string, so at most one row is
                // checked, or none if the IP matches neither.
                if(position == 0)
                {
                    String ip_dianxin = context.getResources().getString(R.string.SERVER_IP_PRODUCTION_DIANXIN);
                    if(ip_dianxin.equals(ShareData.SERVERIP))
                        config_image.setVisibility(View.VISIBLE);
                    else
                        config_image.setVisibility(View.GONE);
                }
                if (position == 1)
                {

                    String ip_liantong = context.getResources().getString(R.string.SERVER_IP_PRODUCTION_LIANTONG);
                    if(ip_liantong.equals(ShareData.SERVERIP))
                        config_image.setVisibility(View.VISIBLE);
                    else
                        config_image.setVisibility(View.GONE);
                }

            }

            //拍照配置
            if(type == PHOTO_DETAIL)
            {
                if (position == 0)
                {
                    // Row 0 means photo saving is on and row 1 means it is off, so exactly one of
                    // the two is checked; e.g. with isSavePhotos true, row 0 is visible and row 1
                    // is gone.
                    if (isSavePhotos == true)
                        config_image.setVisibility(View. VISIBLE);

                    if (isSavePhotos == false)
                        config_image.setVisibility(View. GONE);
                }
                if (position == 1)
                {
                    if (isSavePhotos == false)
                        config_image.setVisibility(View. VISIBLE);

                    if (isSavePhotos == true)
                        config_image.setVisibility(View. GONE);

                }
            }



            //录像配置
            if(type == VIDEO_DETAIL)
            {
                // Same two-row rule as for photos: row 0 is checked when video is on, row 1 when
                // it is off.
                if (position == 0)
                {
                    if (isOpenVideo == true)
                        config_image.setVisibility(View. VISIBLE);

                    if (isOpenVideo == false)
                        config_image.setVisibility(View. GONE);
                }
                if (position == 1)
                {
                    if (isOpenVideo == false)
                        config_image.setVisibility(View. VISIBLE);

                    if (isOpenVideo == true)
                        config_image.setVisibility(View. GONE);

                }
            }
        }
        //录像主配置、照片主配置
        if (type == VIDEO_MAIN || type == PHOTO_MAIN)
        {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.hcxw_configuration_listview_item, null);

            TextView config_text = (TextView) convertView .findViewById(R.id.hcxw_configuration_listview_item_text);
            ImageView  config_image = (ImageView) convertView .findViewById(R.id.hcxw_configuration_listview_item_image);

            config_text.setText((Integer) aList.get(position).get("itemtext"));
            config_image.setImageResource(R.drawable.hcxw_list_item_sub);
        }
        return convertView;
    }

	/**
	 * Flips isOpenLocation, swaps the image at once and calls notifyDataSetChanged so rebuilt rows
	 * show the new value, then persists it.
	 */
	private View.OnClickListener switchListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{

			if (isOpenLocation)
			{
				viewHolder.slipSwitch .setImageResource(R.drawable.hcxw_config_location_off);
				isOpenLocation = false;
				notifyDataSetChanged();

				// All three flags are written together, so video and photo are stored with the
				// values cached at construction.
				sqlTools.updateSystemConfig(isOpenLocation,isOpenVideo,isSavePhotos);

			} else
			{
				viewHolder.slipSwitch .setImageResource(R.drawable.hcxw_config_location_on);
				isOpenLocation = true;
				notifyDataSetChanged();

				sqlTools.updateSystemConfig(isOpenLocation,isOpenVideo,isSavePhotos);
			}

		}

	};

	/**
	 * Holds the views of a LOCATION row; it is set as the row's tag, and the listener reaches the
	 * row through the shared viewHolder field.
	 */
	static class ViewHolder
	{
		ImageView slipSwitch;
		TextView text;

	}

}
