/*
 * A compound label that inflates its layout into itself and keeps two text views. The android:text
 * attribute from XML fills the title, taken first as a resource id, then as a literal string. If
 * neither is present, the title is hidden. setText and getTextView work on the other view.
 */
package com.unionpay.upomp.lthj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.upomp.lthj.link.PluginLink;

public class RXLabel extends RelativeLayout {
	private TextView tv;
	private TextView title;
	private static String TAG="LineFrameView";
	private Context context;
	private AttributeSet attrs;
	public RXLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		this.attrs=attrs;
		initViews();
	}
	private void initViews(){
		// With this as the root, the layout is attached to this view and the returned view is the
		// RXLabel itself.
		RelativeLayout vLabel  =  (RelativeLayout)LayoutInflater.from(context).inflate(PluginLink.getLayoutupomp_lthj_rxlabel(),this);
		tv = (TextView)vLabel.findViewById(PluginLink.getIdupomp_lthj_rxlabel_tv());
		title = (TextView)vLabel.findViewById(PluginLink.getIdupomp_lthj_rxlabel_title());
		if(attrs!=null){
			int textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
			// A value of 0 means the attribute is absent or not a resource reference, so the
			// literal string is tried next.
			if(textResId==0){
				String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
				if(text!=null){
					title.setText(text);
				}else{
					// The title is hidden only when attributes exist but carry no text; with null
					// attrs it keeps whatever the layout gives it.
					title.setVisibility(View.GONE);
				}
			}else{
				title.setText(textResId);
			}
		}
	}
	public TextView getTextView(){
		return tv;
	}
	
	public void setText(CharSequence cs){
		tv.setText(cs);
	}

}
