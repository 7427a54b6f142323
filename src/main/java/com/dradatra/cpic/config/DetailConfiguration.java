/*
 * Shows a two-choice settings list chosen by the "type" extra: 6 picks one of two server
 * addresses, 2 sets video saving and 3 sets photo saving. On create it first loads the stored
 * location, video and photo flags through SQLTools. It then reads type, sets the title and builds
 * the matching list. A row click shows the chosen row's image, hides the other row's image and
 * updates the matching flag or ShareData.SERVERIP. It then writes all three flags back.
 * isOpenLocation is never changed here, so it is saved exactly as read.
 */
package com.dradatra.cpic.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.adapter.ConfigAdapter;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.main.App;
import com.dradatra.cpic.util.SQLTools;
import com.dradatra.cpic.widget.Titlebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 详细配置信息
 */
public class DetailConfiguration extends Activity
{

    private ListView detail_config_listView;

    private ConfigAdapter adapter;

    private List<HashMap<String, Object>> list;

    /**
     * Only the values 2, 3 and 6 build a list. Any other value leaves the generic configuration
     * title and an empty list.
     */
    private int type;

    private TextView textView;

    private String title;
    
    /**
     * Created in getSystemConfig and reused by the click handler to save every change.
     */
    private SQLTools mSqlTools;
    //定位开关标示
    private boolean isOpenLocation;
    //拍视频开关标示
    private boolean isOpenVideo;
    //拍照片开关标示
    private boolean isSavePhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // Called before super.onCreate and setContentView, since window features must be requested
        // before any content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.hcxw_configuration_detail);

        // The flags are loaded before any list exists. The first click then writes back the stored
        // values of the settings it does not change.
        getSystemConfig();
        
        Intent intent = getIntent();
        if (null != intent)
        {
            // getExtras() must be non-null here, so callers have to put the "type" extra. Every
            // launch in Configuration does.
            type = intent.getExtras().getInt("type");
            // 初始化 标题
            initTitle();

            // 初始化List列表
            initListView();
        }

    }

    private void getSystemConfig()
    {
        mSqlTools = new SQLTools(this);
        // Bundle.getBoolean returns false for a missing key, so any flag absent from the returned
        // Bundle reads as off.
        Bundle b=  mSqlTools.readSystemConfig();
        isOpenLocation=b.getBoolean("isOpenLocation");
        isOpenVideo=b.getBoolean("isOpenVideo");
        isSavePhotos=b.getBoolean("isSavePhotos");
    }

    /**
     * 初始化 标题
     */
    private void initTitle()
    {

        final Titlebar mTitlebar = (Titlebar) findViewById(R.id.hcxw_configuration_detail_TitleBar);
        mTitlebar.setTile(R.string.configuration_title);
        // This button only finishes the screen, which returns to the Configuration activity below
        // it.
        mTitlebar.setLeftBtn(R.string.main_loginPage_titlebar_left, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                DetailConfiguration.this.finish();
            }

        });

        // Each known type replaces the generic title set above; for example, type 2 ends with the
        // video title.
        if (type == 2)
        {
            mTitlebar.setTile(R.string.configuration_config_video);
        }

        if (type == 3)
        {
            mTitlebar.setTile(R.string.configuration_config_photo);
        }

        if (type == 6)
        {
            mTitlebar.setTile(R.string.configuration_config_server);
        }

    }

    /**
     * 初始化List列表
     */
    private void initListView()
    {

        detail_config_listView = (ListView) findViewById(R.id.hcxw_configuration_detail_listview);

        // Every branch builds two rows, and the click handler relies on that order. Position 0 is
        // the first server or the "save" choice, and position 1 is the other.
        if (type == 6)
        {
            list = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> dianxin_map = new HashMap<String, Object>();
            dianxin_map.put("itemtext", R.string.configuration_config_server_dianxin);
            HashMap<String, Object> liantong_map = new HashMap<String, Object>();
            liantong_map.put("itemtext", R.string.configuration_config_server_liantong);
            list.add(dianxin_map);
            list.add(liantong_map);
            adapter = new ConfigAdapter(list, this, 6);
            detail_config_listView.setAdapter(adapter);
            detail_config_listView.setOnItemClickListener(onItemClick);
        }

        // 保存到相册
        if (type == 2)
        {
            list = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> save_map = new HashMap<String, Object>();
            save_map.put("itemtext", R.string.configuration_config_video_save);
            HashMap<String, Object> unsave_map = new HashMap<String, Object>();
            unsave_map.put("itemtext", R.string.configuration_config_video_unsave);
            list.add(save_map);
            list.add(unsave_map);
            adapter = new ConfigAdapter(list, this, 4);
            detail_config_listView.setAdapter(adapter);
            detail_config_listView.setOnItemClickListener(onItemClick);
        }

        // 保存到相册
        if (type == 3)
        {
            list = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> save_map = new HashMap<String, Object>();
            save_map.put("itemtext", R.string.configuration_config_photo_save);
            HashMap<String, Object> unsave_map = new HashMap<String, Object>();
            unsave_map.put("itemtext", R.string.configuration_config_photo_unsave);
            list.add(save_map);
            list.add(unsave_map);
            adapter = new ConfigAdapter(list, this, 5);
            detail_config_listView.setAdapter(adapter);
            detail_config_listView.setOnItemClickListener(onItemClick);
        }

    }

    /**
     * One handler serves all three list kinds. It branches on the type field, not on which list
     * fired the click.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {

            // Each row's root view is cast to a RelativeLayout, so the row layout must contain the
            // check image.
            RelativeLayout item_layout = (RelativeLayout) view;

            ImageView image = (ImageView) item_layout.findViewById(R.id.hcxw_configuration_listview_item_image);

            if (type == 6)
            {
                if (position == 0)
                {
                    // Example: tapping row 0 sets SERVERIP from SERVER_IP_PRODUCTION_DIANXIN,
                    // hides row 1's image and shows row 0's.
                    ShareData.SERVERIP = new String(getResources().getString(R.string.SERVER_IP_PRODUCTION_DIANXIN));
                    // getChildAt counts visible children, so fetching the other row by index 1 or
                    // 0 relies on both rows being on screen.
                    ImageView mImage = (ImageView) parent.getChildAt(1).findViewById(R.id.hcxw_configuration_listview_item_image);
                    mImage.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }

                if (position == 1)
                {
                    ShareData.SERVERIP = new String(getResources().getString(R.string.SERVER_IP_PRODUCTION_LIANTONG));
                    ImageView mImage = (ImageView) parent.getChildAt(0).findViewById(R.id.hcxw_configuration_listview_item_image);
                    mImage.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }
                
                // Every click on the server list passes the current SERVERIP to
                // App.resetIPaddress.
                App app = App.getAppInstance();
                app.resetIPaddress(ShareData.SERVERIP);
            }

            if (type == 2)
            {
                // 保存到相册
                if (position == 0)
                {
                    // Only the in-memory flag changes here; the database write at the end of the
                    // handler stores it.
                    isOpenVideo =true;
                    ImageView mImage = (ImageView) parent.getChildAt(1).findViewById(R.id.hcxw_configuration_listview_item_image);
                    mImage.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }

                // 不保存到相册
                if (position == 1)
                {
                    isOpenVideo=false;
                    ImageView mImage = (ImageView) parent.getChildAt(0).findViewById(R.id.hcxw_configuration_listview_item_image);
                    mImage.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }
            }

            if (type == 3)
            {
                // 保存到相册
                if (position == 0)
                {
                    isSavePhotos=true;
                    ImageView mImage = (ImageView) parent.getChildAt(1).findViewById(R.id.hcxw_configuration_listview_item_image);
                    mImage.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }

                // 不保存到相册
                if (position == 1)
                {
                    isSavePhotos=false;
                    ImageView mImage = (ImageView) parent.getChildAt(0).findViewById(R.id.hcxw_configuration_listview_item_image);
                    mImage.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }
            }
            
            //更新数据库
            mSqlTools.updateSystemConfig(isOpenLocation, isOpenVideo, isSavePhotos);

        }
    };
}
