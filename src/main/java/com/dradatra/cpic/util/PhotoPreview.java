/*
 * A full-screen activity that pages through a case's photo and video files in a Gallery and lets
 * the user delete the shown file. When started with FROM equal to
 * DeatailAssessment.FROM_DETAILBILLS, it loads the case's file paths from ShareUtils and opens at
 * the passed position. Selection events keep position current, and the delete button removes the
 * file at position on a background task and then reloads the list. A tap on an item reveals the
 * hidden title bar and hands video entries to an ACTION_VIEW intent. The back button, and the
 * delete button once the count reaches zero, finish with RESULT_FOR_DETAIL_BILLS.
 */
package com.dradatra.cpic.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.dradatra.cpic.R;
import com.dradatra.cpic.adapter.GalleryAdapter;
import com.dradatra.cpic.assessment.DeatailAssessment;
import com.dradatra.cpic.widget.Titlebar;

import java.io.File;
import java.util.ArrayList;

public class PhotoPreview extends Activity
{

    private Gallery preView_gallery;
    private Titlebar mTitlebar;
    private GalleryAdapter adapter;

    // 图片列表，路径列表
    private ArrayList<String> imageList;

    /**
     * Compared with DeatailAssessment.FROM_DETAILBILLS; only that value loads a list, sets the
     * start position and tracks selection.
     */
    private int from; // 从哪个界面传递过来启动的
    public static final int RESULT_FOR_DETAIL_BILLS = 1; // 返回详细案件界面

    /**
     * Counts down once per delete tap without waiting for the deletion to succeed, and decides
     * when the delete button closes the screen instead.
     */
    private int photoSize; // 图片数量
    private String caseId; // 详细案子的id
    /**
     * Shared by the selection listener, the delete task and the click handler; it is the index the
     * delete acts on.
     */
    private int position; // 要显示的图片位置
    private String videoPath;// 视频文件路径

    // 屏幕宽高
    public static int screenWidth, screenHeight;
    private View layout_2;

    // 专用于删除图片等工作的异步线程
    private class AsynDeletePhotos extends AsyncTask<Void, Void, Boolean>
    {

        /**
         * Runs off the UI thread and reads imageList and position at the moment it runs.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {

            // 当前位置的图片文件
            File deleFile = new File(imageList.get(position));
            return deleFile.delete();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (result)
            {
                ShareUtils.showToast(PhotoPreview.this, "", false);
                // 获取删除后的图片列表
                imageList = ShareUtils.getPhotosArrayList(caseId);
                adapter.setImageList(imageList);
                adapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        //隐藏状态栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hcxw_photo_preview);
        initTitle();
        initLayout();
    }

    private void initLayout()
    {
        screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        screenHeight = this.getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
        preView_gallery = (Gallery) findViewById(R.id.hcxw_bill_photo_preview_galllery);

        Intent intent = getIntent();
        from = intent.getExtras().getInt("FROM");

        if (from == DeatailAssessment.FROM_DETAILBILLS)
        {
            caseId = intent.getExtras().getString("caseId");
            position = intent.getExtras().getInt("position");
            // 获取详细案件图片列表
            imageList = ShareUtils.getPhotosArrayList(caseId);
            photoSize = imageList.size();

        }

        adapter = new GalleryAdapter(this, imageList, 2);
        preView_gallery.setAdapter(adapter);

        if (from == DeatailAssessment.FROM_DETAILBILLS)
        {
            // 设置默认显示的图片位置
            preView_gallery.setSelection(position);
        }
        preView_gallery.setVerticalFadingEdgeEnabled(false);
        preView_gallery.setHorizontalFadingEdgeEnabled(false);

        preView_gallery.setOnItemSelectedListener(selectedListener);
        preView_gallery.setOnItemClickListener(onItemClickListener);
    }

    private void initTitle()
    {

        // 标题栏左右监听设置
        mTitlebar = (Titlebar) findViewById(R.id.hcxw_billmanage_preview_TitleBar);
        mTitlebar.setTile("");

        mTitlebar.setRightBtn("", new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Example with 3 files: taps one to three each start a deletion and bring
                // photoSize down to 0, and the fourth tap finishes with RESULT_FOR_DETAIL_BILLS.
                if (photoSize != 0)
                {
                    // 异步删除图片
                    new AsynDeletePhotos().execute();
                    photoSize--;
                } else
                {
                    setResult(RESULT_FOR_DETAIL_BILLS);
                    finish();
                }

            }
        });
        // The title bar stays hidden until the first item tap, so the delete and back buttons
        // cannot be reached before then.
        mTitlebar.setVisibility(View.GONE);
        mTitlebar.setLeftBtn(R.string.main_loginPage_titlebar_left,
                new OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        setResult(RESULT_FOR_DETAIL_BILLS);
                        finish();

                    }
                });

    }

    /*
     * 滚动事件监听事件
     */
    private AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition,
                long id)
        {
            // 只有从图片进来的才进入此选择，作判断
            if (from == DeatailAssessment.FROM_DETAILBILLS)
            {
                // Keeps position on the centred item so that the delete and the .mp4 check act on
                // the item being shown.
                position = selectedPosition;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0)
        {
        }

    };

    /*
     * 图片项单击事件：显示标题栏，是视频时进行播放
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int clickedPosition,
                long id)
        {
            mTitlebar.setVisibility(View.VISIBLE);

            // Videos share the list with photos and are recognised only by the .mp4 suffix of the
            // path.
            if (imageList.get(position).endsWith(".mp4"))
            {
                // 播放视频
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(imageList.get(clickedPosition));
                // FLAG_ACTIVITY_NEW_TASK launches the player as a separate task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "video/mp4");
                PhotoPreview.this.startActivity(intent);
            }

        }
    };

}
