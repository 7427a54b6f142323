/*
 * Supplies the three save steps that SavePictureThread runs in order: draw the picture at the
 * configured picture size, write it through PictureFactory, then tell the handler with message 1
 * to restart preview or message 2 on failure.
 */
package com.dradatra.cpic.camera.picture;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.dradatra.cpic.camera.CaptureActivityHandler;
import com.dradatra.cpic.camera.config.CameraConfigurationManager;

public class PictureSaveCallback implements IsavePicture {
    private String TAG = "dradatra camera save";

    private final int MESSAGE_RESTART_PREVIEW = 1;
    private final int MESSAGE_SAVE_PIC_FAIL = 2;

    private PictureFactory factory;
    private CaptureActivityHandler handler;

    //存储是否处理成功
    private boolean saved;


    private Bitmap bitmap;

    public PictureSaveCallback(PictureFactory pictureFactory,
                               CaptureActivityHandler handler) {
        this.factory = pictureFactory;
        this.handler = handler;
    }

    @Override
    public void onPreSavePicture() {
        if (factory != null) {
            // The size is read from CameraConfigurationManager's static state at save time.
            Point pictureSize = CameraConfigurationManager.getPictureSize();
            bitmap = factory.drawPicture(pictureSize.x, pictureSize.y);
        }
    }

    @Override
    public void onSavePicture() {
        // When drawing gave no bitmap, saving is skipped and saved stays false.
        if (factory != null && bitmap != null) {
            saved = factory.savePicture(bitmap);
        }
    }

    @Override
    public void onPostSavePicture() {
        // saved is false if drawing gave no bitmap or savePicture returned false.
        if (saved) {
            handler.sendEmptyMessage(MESSAGE_RESTART_PREVIEW);
        } else {
            handler.sendEmptyMessage(MESSAGE_SAVE_PIC_FAIL);
        }
    }

}
