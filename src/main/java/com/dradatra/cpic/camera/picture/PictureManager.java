/*
 * Turns a shot's JPEG bytes into a saved file for one case. storage picks a fresh path and hands
 * the bytes, the current location if one was obtained, and a drawable to PictureFactory. It then
 * runs PictureSaveCallback on a new SavePictureThread, which reports to the handler. The last
 * bytes, path, folder and name are kept in fields, so getRoundPicture, getPicture and updateTask
 * all refer to the most recent shot; updateTask builds an upload URL and queues it as a task in
 * the local database.
 */
package com.dradatra.cpic.camera.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.dradatra.cpic.camera.CaptureActivityHandler;
import com.dradatra.cpic.global.ShareData;
import com.dradatra.cpic.location.BaiduLocation;
import com.dradatra.cpic.util.SQLTools;
import com.dradatra.cpic.util.ShareUtils;
import com.calnolor.cpicmobilelife.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PictureManager {
    private Context context;
    private Bundle bundle;
    private String PHOTO_FOLDER;
    private String photoName;
    private String caseId;
    private String phoneNum;
    private String regNum;
    private byte[] data;
    private PictureSaveCallback saveCallback;
    private SavePictureThread saveThread;
    private  String currentFile;

    public PictureManager(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
        // A null Bundle leaves the three identifiers null, and caseId then enters the folder and
        // file names as the text null.
        if (bundle != null) {
            caseId = bundle.getString("caseId");
            phoneNum = bundle.getString("phoneNum");
            regNum = bundle.getString("regNum");
        }
    }

    public void setBundle(Bundle bundle) {
        if (bundle != null) {
            // new String throws NullPointerException when a key is missing, whereas the
            // constructor stores null.
            caseId = new String(bundle.getString("caseId"));
            phoneNum = new String(bundle.getString("phoneNum"));
            regNum = new String(bundle.getString("regNum"));
        }
    }

    /**
     * 存储当前的picture
     *
     * @param handler
     */
    public boolean storage(byte[] data, CaptureActivityHandler handler) {
        // result is never changed, so false is returned in every case; the outcome reaches the
        // handler from the save thread.
        boolean result = false;

        BDLocation location = null;
        if (BaiduLocation.LOCATION_SUCCESS) {
            location = BaiduLocation.currentLocation;
        }

        currentFile = getCurrentImaPath();
        PictureFactory factory = new PictureFactory(context, data, location,
                R.drawable.hcxw_chewei_nomal,currentFile);
        saveCallback = new PictureSaveCallback(factory, handler);
        saveThread = new SavePictureThread(saveCallback);
        saveThread.start();
        this.data = data;

        return result;
    }

    public Bitmap getRoundPicture() {
        // Needs storage to have run, since data starts null; the image is scaled and
        // center-cropped to 70 x 70 before its corners are rounded.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return ShareUtils.getRoundedCornerBitmap(ThumbnailUtils
                .extractThumbnail(bitmap, 70, 70));
    }

    public Bitmap getPicture(){
        Bitmap bitmap =null;
        FileInputStream fis;
        try {
            // Gives null before the first shot, on IOException, or when the file cannot be
            // decoded.
            if(currentFile!=null)
            {
                fis = new FileInputStream(currentFile);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取最新一条图片路径
     *
     * @return 最新一条图片路径
     */
    public String getCurrentImaPath() {
        // Each call creates the case folder if needed and names the file
        // caseId_yyyyMMddHHmmss.jpg; a second shot in the same second gets caseId_yyyyMMddHHmmss_1.jpg.
        PHOTO_FOLDER = ShareData.SD_PHOTO_URL + caseId + "/";

        File file = new File(PHOTO_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }

        String time = ShareUtils.getPhoneCurrentTime("yyyyMMddHHmmss");
        photoName = caseId + "_" + time + ".jpg";
        // Each taken name raises the suffix by one, so a third shot in the same second gets _2.
        for (int i = 1; new File(PHOTO_FOLDER + photoName).exists(); i++) {
            photoName = caseId + "_" + time + "_" + i + ".jpg";
        }

        return PHOTO_FOLDER + photoName;
    }


    public void updateTask() {

        String date = ShareUtils.getPhoneDateTime();
        String time = ShareUtils.getPhoneDetailTime();

        // date and time are joined by %20, an encoded space, in the query.
        String URL = ShareData.UPLOAD_PIC + "puid=" + phoneNum + "&chan=01"
                + "&time=" + date + "%20" + time + "&&sequence=" + "01"
                + "&&caseid=" + caseId;

        SQLTools mSqlTools = new SQLTools(context);
        // PHOTO_FOLDER and photoName come from the last getCurrentImaPath call, so this queues the
        // newest photo.
        mSqlTools.insertTaskStack(caseId, URL, PHOTO_FOLDER, photoName, 1);

        ShareUtils.notifyUpdateHandler(context, caseId);
    }

}
