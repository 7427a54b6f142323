/*
 * Builds the personal settings screen from four lists (system, location, video, photo). Each list
 * is backed by maps whose "itemtext" entry holds a string resource id, and each is shown through
 * its own ConfigAdapter with a distinct mode number. Row clicks on the system, video and photo
 * lists open DetailConfiguration with a "type" extra (6, 2 or 3), which picks the detail list to
 * build. All navigation paths share the single intent field. Leaving by the title bar button or
 * the back key starts Main and finishes this activity.
 */
package com.dradatra.cpic.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.adapter.ConfigAdapter;
import com.dradatra.cpic.main.Main;
import com.dradatra.cpic.widget.Titlebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人配置信息
 */
public class Configuration extends Activity
{

    private ListView system_listview;
    private ListView location_listview;
    private ListView video_listview;
    private ListView photo_listview;

    private Intent intent;

    private ConfigAdapter system_adapter;
    private ConfigAdapter location_adapter;
    private ConfigAdapter video_adapter;
    private ConfigAdapter photo_adapter;

    private List<HashMap<String, Object>> system_list;
    private List<HashMap<String, Object>> location_list;
    private List<HashMap<String, Object>> video_list;
    private List<HashMap<String, Object>> photo_list;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The window title must be removed before setContentView adds content, otherwise
        // requestWindowFeature fails; the Titlebar in the layout takes its place.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.hcxw_configuration);

        initTitle();

        initListView();

    }

    /**
     * 初始化 标题
     */
    private void initTitle()
    {

        Titlebar mTitlebar = (Titlebar) findViewById(R.id.hcxw_configurationTitleBar);
        mTitlebar.setTile(R.string.configuration_title);
        mTitlebar.setLeftBtn(R.string.main_loginPage_titlebar_left, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The left button does the same as the back key in onKeyDown: it starts Main and
                // then finishes this screen.
                intent = new Intent(Configuration.this, Main.class);
                startActivity(intent);
                finish();
            }

        });
    }

    /**
     * Each list gets its own data list and adapter. The integer passed to ConfigAdapter differs
     * per list: 0 system, 1 location, 2 video, 3 photo.
     */
    private void initListView()
    {

        // 找组件
        system_listview = (ListView) findViewById(R.id.hcxw_configuration_system_listview);
        location_listview = (ListView) findViewById(R.id.hcxw_configuration_location_listview);
        video_listview = (ListView) findViewById(R.id.hcxw_configuration_video_listview);
        photo_listview = (ListView) findViewById(R.id.hcxw_configuration_photo_listview);

        // 系统设置 数据源
        system_list = new ArrayList<HashMap<String, Object>>();
        // Row order matters because onSystemItemClick maps position 0 to the server row. Inserting
        // a row before server_map would change which row opens the detail screen.
        HashMap<String, Object> server_map = new HashMap<String, Object>();
        server_map.put("itemtext", R.string.configuration_config_server);
        HashMap<String, Object> phone_map = new HashMap<String, Object>();
        phone_map.put("itemtext", R.string.configuration_config_phone_nummber);
        system_list.add(server_map);
        system_list.add(phone_map);

        // 系统设置适配器
        system_adapter = new ConfigAdapter(system_list, this, 0);
        system_listview.setAdapter(system_adapter);

        system_listview.setOnItemClickListener(onSystemItemClick);

        // 位置设置 数据源
        location_list = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> location_map = new HashMap<String, Object>();
        location_map.put("itemtext", R.string.configuration_config_location);
        location_list.add(location_map);

        // 位置设置适配器
        location_adapter = new ConfigAdapter(location_list, this, 1);

        location_listview.setAdapter(location_adapter);

        // 视频设置 数据源
        video_list = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> video_map = new HashMap<String, Object>();
        video_map.put("itemtext", R.string.configuration_config_video);
        video_list.add(video_map);

        // 视频设置适配器
        video_adapter = new ConfigAdapter(video_list, this, 2);

        video_listview.setAdapter(video_adapter);
        // The video and photo lists hold one row each, so their listeners ignore the position and
        // open the detail screen on any click.
        video_listview.setOnItemClickListener(onVideoItemClick);

        // 照片设置 数据源
        photo_list = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> photo_map = new HashMap<String, Object>();
        photo_map.put("itemtext", R.string.configuration_config_photo);
        photo_list.add(photo_map);

        // 照片设置适配器
        photo_adapter = new ConfigAdapter(photo_list, this, 3);

        photo_listview.setAdapter(photo_adapter);

        photo_listview.setOnItemClickListener(onPhotoItemClick);

    }

    /**
     * Only position 0, the server row, opens DetailConfiguration. Position 1, the phone-number
     * row, falls to default and nothing happens.
     */
    private AdapterView.OnItemClickListener onSystemItemClick = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // 系统设置
            switch (position)
            {
                case 0:
                    intent = new Intent(Configuration.this, DetailConfiguration.class);
                    // With type 6, DetailConfiguration builds the two-row server list and uses the
                    // server string as its title.
                    intent.putExtra("type", 6);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onVideoItemClick = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
        {
            intent = new Intent(Configuration.this, DetailConfiguration.class);
            // With type 2, DetailConfiguration builds the video save/unsave list.
            intent.putExtra("type", 2);
            startActivity(intent);

        }

    };

    private AdapterView.OnItemClickListener onPhotoItemClick = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
        {
            intent = new Intent(Configuration.this, DetailConfiguration.class);
            // With type 3, DetailConfiguration builds the photo save/unsave list.
            intent.putExtra("type", 3);
            startActivity(intent);
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 together with result code 1 redraws the system rows through
        // system_adapter; every other combination is ignored.
        if (requestCode == 0 && resultCode == 1)
        {
            system_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back starts Main and finishes this screen, but the event is still passed on to
            // super.onKeyDown afterwards.
            case KeyEvent.KEYCODE_BACK:
                intent = new Intent(Configuration.this, Main.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

}
