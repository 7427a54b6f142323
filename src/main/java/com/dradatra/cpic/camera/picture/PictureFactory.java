package com.dradatra.cpic.camera.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.location.BDLocation;
import com.dradatra.cpic.util.ShareUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 照片加工：解码拍到的JPEG，按给定大小画出，加上水印（拍照时间、有定位时的经纬度、给定的标志图片），
 * 再以JPEG存到给定路径
 */
public class PictureFactory {

	private Context context;
	private byte[] data;
	private BDLocation location;
	private int logoRes;
	private String path;

	public PictureFactory(Context context, byte[] data, BDLocation location, int logoRes, String path) {
		this.context = context;
		this.data = data;
		this.location = location;
		this.logoRes = logoRes;
		this.path = path;
	}

	/**
	 * 画出带水印的照片
	 * 
	 * @param width 照片宽度，不大于0时用原图的宽度
	 * @param height 照片高度，不大于0时用原图的高度
	 * @return 带水印的照片，失败返回null
	 */
	public Bitmap drawPicture(int width, int height) {
		try {
			Bitmap shot = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (shot == null) {
				return null;
			}
			if (width <= 0 || height <= 0) {
				width = shot.getWidth();
				height = shot.getHeight();
			}
			Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(picture);
			canvas.drawBitmap(shot, null, new Rect(0, 0, width, height), null);
			shot.recycle();

			// 标志图片画在右上角
			Bitmap logo = BitmapFactory.decodeResource(context.getResources(), logoRes);
			if (logo != null) {
				int logoSize = Math.min(width, height) / 6;
				int margin = logoSize / 6;
				canvas.drawBitmap(logo, null, new Rect(width - margin - logoSize, margin, width - margin, margin + logoSize), null);
			}

			// 时间和经纬度写在左下角
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.YELLOW);
			paint.setTextSize(height / 20f);
			paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
			float lineHeight = paint.getTextSize() * 1.2f;
			float x = lineHeight / 2;
			float y = height - lineHeight / 2;
			if (location != null) {
				canvas.drawText(String.format(Locale.US, "%.6f, %.6f", location.getLongitude(), location.getLatitude()), x, y, paint);
				y -= lineHeight;
			}
			canvas.drawText(ShareUtils.getPhoneCurrentTime("yyyy-MM-dd HH:mm:ss"), x, y, paint);
			return picture;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把照片以JPEG存到路径
	 * 
	 * @return 是否写成功
	 */
	public boolean savePicture(Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
