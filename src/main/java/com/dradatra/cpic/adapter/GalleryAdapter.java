/*
 * Feeds a Gallery in one of three modes chosen by type. Mode 1 shows case summaries from
 * CaseResult objects in aList. Mode 2 shows each file in imageList as a screen-sized preview. Any
 * other mode shows small downsampled thumbnails. In both file modes, paths ending in ".mp4" are
 * drawn with a fixed video drawable instead of being decoded. setImageRes lets one thumbnail show
 * a chosen resource in place of its file.
 */
package com.dradatra.cpic.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.assessment.CaseResult;
import com.dradatra.cpic.util.PhotoPreview;
import com.dradatra.cpic.widget.MyImageView;

import java.util.List;

public class GalleryAdapter extends BaseAdapter{

	private List<String> imageList ;
	private Context context ;
	private ImageView imageView;
	private int position ;
	private int resId ;
	/**
	 * Set only by the first constructor; the other constructors leave it at 0.
	 */
	private int mGalleryItemBackground;
	
	private int type;
	private List<Object> aList;
	
	/**
	 * Leaves type at 0, so this adapter runs in thumbnail mode.
	 */
	public GalleryAdapter(List<String> imageList, Context context){
		this.imageList = imageList;
		this.context = context;
		// Reads the first attribute of the Gallery styleable as a resource ID, with 0 as the
		// fallback; recycle releases the TypedArray.
		TypedArray a = context.obtainStyledAttributes(R.styleable.Gallery);
		mGalleryItemBackground = a.getResourceId(0, 0);
		a.recycle();
	}
	
	/*
	 * 每个预览缩略图上有一个标记以区分是视频还是图片
	 * type == 2 多媒体资源预览
	 */
	public GalleryAdapter(Context context, List<String> imageList,int type){
		this.context = context ;
		this.imageList = imageList ;
		this.type = type ;
	}

	/**
	 * Gallery_type 1 makes getCount, getItem and getView use aList instead of imageList.
	 */
	public GalleryAdapter(List<Object> aList, Context context, int Gallery_type) {
		this.aList = aList;
		this.context =context;
		this.type = Gallery_type;
	}

	@Override
	public int getCount() {
		// In mode 1 the count comes from aList; in every other mode it comes from imageList.
		if (type == 1) {
			return aList.size();
		}else {
			return imageList.size() ;
		}
	}

	@Override
	public Object getItem(int position) {
		if (type == 1) {
			return aList.get(position);
		}else {
			return imageList.get(position) ;
		}
	}

	@Override
	public long getItemId(int position) {
		return position ;
	}

	/**
	 * The thumbnail at position shows resId instead of its file, from its next build on.
	 */
	public void setImageRes(int resId, int position){
		// Holds only one override at a time; a later call replaces both the position and the
		// resource.
		this.position = position ;
		this.resId = resId ;
		this.notifyDataSetChanged();
	}
	
	public void setImageList(List<String> imageList){
		this.imageList = imageList ;
		this.notifyDataSetChanged();
	}

	/**
	 * Also switches the mode, so passing 1 changes the adapter to case summaries.
	 */
	public void setImageList(List<Object> aList,int list_type) {
		this.aList = aList;
		this.type = list_type ;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (type == 1) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hcxw_assessment_gallery_item, null);
			TextView Baoanhao = (TextView) convertView
					.findViewById(R.id.hcxw_assessment_guide_text_baoanhao);
			TextView Chuxianshijian = (TextView) convertView
					.findViewById(R.id.hcxw_assessment_guide_text_chuxianshijian);
			TextView Chepaihao = (TextView) convertView
					.findViewById(R.id.hcxw_assessment_guide_text_chepaihao);
			TextView Gushunjine = (TextView) convertView
					.findViewById(R.id.hcxw_assessment_guide_text_gushunjine);
			// Every entry in aList must be a CaseResult, or this cast throws ClassCastException.
			CaseResult caseResult = (CaseResult) aList.get(position);
			Baoanhao.setText(caseResult.caseNo);
			Chuxianshijian.setText(caseResult.damageDate);
			Chepaihao.setText(caseResult.licenseNo);
			Gushunjine.setText(caseResult.lossAmountTotal);
			return convertView;
		}
		if (type == 2) {
			if (imageList != null) {
				Bitmap bmp ;
				if(imageList.get(position).endsWith(".mp4"))
					bmp = BitmapFactory.decodeResource(this.context.getResources(),R.drawable.hcxw_image_video) ;
				else
					bmp = BitmapFactory.decodeFile(imageList.get(position)) ;
				// Passes the bitmap's own size and PhotoPreview's screen size to MyImageView.
				MyImageView imageView = new MyImageView(context,bmp.getWidth(),bmp.getHeight(),PhotoPreview.screenWidth,PhotoPreview.screenHeight);
				imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT)) ;
				imageView.setImageBitmap(bmp);
				return imageView;
			}
		}else{
			if (imageList != null) {
				imageView = new ImageView(context) ;
				BitmapFactory.Options opt = new BitmapFactory.Options() ;
				// Decodes at a quarter of the width and height (one sixteenth of the pixels); e.g.
				// a 2048x1536 photo becomes 512x384.
				opt.inSampleSize = 4 ;
				Bitmap bmp ;
				if(imageList.get(position).endsWith(".mp4"))
					bmp = BitmapFactory.decodeResource(this.context.getResources(),R.drawable.hcxw_image_video) ;
				else
					bmp = BitmapFactory.decodeFile(imageList.get(position), opt) ;
				imageView.setImageBitmap(bmp);
				// A resId of 0 means no override, so the file's bitmap is kept.
				if (resId != 0 && position == this.position)
					imageView.setImageResource(resId);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Each thumbnail gets a fixed 200x150 pixel slot, and FIT_XY stretches the bitmap
				// to fill it.
				imageView.setLayoutParams(new Gallery.LayoutParams(200, 150)) ;
				imageView.setBackgroundResource(mGalleryItemBackground);
				return imageView;
			}
		}
		// Reached when imageList is null in either file mode.
		return null ;
	}
	
}
