/*
 * Forwards the JPEG bytes of each takePicture to the PictureManager and handler given by
 * setController, which must be called before a shot since both start null.
 */
package com.dradatra.cpic.camera.picture;

import android.hardware.Camera;

import com.dradatra.cpic.camera.CaptureActivityHandler;

/**
 * 拍照回复时桥梁类
 *
 */
public class PictureCallback implements Camera.PictureCallback {

    private CaptureActivityHandler handler;
    private PictureManager pictureManager;

    public void setController(CaptureActivityHandler h, PictureManager pictureManager) {
        this.handler = h;
        this.pictureManager = pictureManager;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        pictureManager.storage(data, handler);
    }

}
