package com.dradatra.cpic.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * 可缩放拖动的图片控件：按图片和屏幕的宽高把图片等比缩放到屏幕内并居中，
 * 之后的缩放与拖动都改变它的图片矩阵（如触摸监听里的setImageMatrix）
 */
public class MyImageView extends ImageView {

	private int bitmapWidth, bitmapHeight; // 图片宽高
	private int screenWidth, screenHeight; // 屏幕宽高

	public MyImageView(Context context, int bitmapWidth, int bitmapHeight, int screenWidth, int screenHeight) {
		super(context);
		this.bitmapWidth = bitmapWidth;
		this.bitmapHeight = bitmapHeight;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(fitScreenMatrix());
	}

	/**
	 * 方法作用：把整张图片等比放进屏幕并居中的矩阵
	 */
	private Matrix fitScreenMatrix() {
		Matrix matrix = new Matrix();
		if (bitmapWidth <= 0 || bitmapHeight <= 0) {
			return matrix;
		}
		float scale = Math.min((float) screenWidth / bitmapWidth, (float) screenHeight / bitmapHeight);
		matrix.postScale(scale, scale);
		matrix.postTranslate((screenWidth - bitmapWidth * scale) / 2, (screenHeight - bitmapHeight * scale) / 2);
		return matrix;
	}
}
