/*
 * Runs the pre-save, save and post-save steps of one IsavePicture in that order on its own thread,
 * doing nothing when given null.
 */
package com.dradatra.cpic.camera.picture;

/**
 * 保存图片的开始进程
 * <p/>
 */
public class SavePictureThread extends Thread {
    private IsavePicture isavePicture;

    public SavePictureThread(IsavePicture isavePicture) {
        this.isavePicture = isavePicture;
    }

    @Override
    public void run() {
        if (isavePicture != null) {
            isavePicture.onPreSavePicture();
            isavePicture.onSavePicture();
            isavePicture.onPostSavePicture();
        }
    }
}
