/*
 * Binds one list of loss records to the rows of a non-clickable sub-list. The type given at
 * construction picks which of three row layouts is inflated and which record fields are copied
 * into its TextViews. The raw list is held once and cast to the matching typed list inside
 * getView. When the Context is an AssessmentPaper activity, every text field is recoloured with a
 * colour read once in the constructor.
 */
package com.dradatra.cpic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradatra.cpic.R;
import com.dradatra.cpic.assessment.Accessorie;
import com.dradatra.cpic.assessment.Fit;
import com.dradatra.cpic.assessment.Repair;

import java.util.List;

/**
 * 定损管理界面里Gallery中的子listView适配器
 */
public class SubAssessmentListAdapter extends  BaseAdapter{
	
	private boolean isPaperClass;						//是否是查勘界面类，该类中成员变量与定损不同
	private int paperColor;							//查勘单界面里的字体颜色
	private List aList;       											//存放数据的链表，不直接指定链表类型，是因为对于不同的查勘单，它们的定损不同
	private Context context;   											//上下文
	/**
	 * Stays -1 only until the constructor overwrites it. Any value other than the three LOAD_
	 * constants makes getView return the incoming convertView without binding anything.
	 */
	private int type = -1;     												//之所以写这个是为了方便把该Adapter用于加载不同类型的list
	/**
	 * fits, repairs and accessories are each reassigned from aList inside getView, so they always
	 * refer to the same list object as aList.
	 */
	private List<Fit> fits;  													//用于加载物损type=0
	private List<Repair> repairs; 										//用于加载维修费用type=1
	private List<Accessorie> accessories;							//用于加载辅料费用type=2
	
	//static修饰的变量可以通过类名直接访问，否则需要通过对象去访问
	public static final int LOAD_FITS = 0;
	public static final int LOAD_REPAIRS = 1;
	public static final int LOAD_ACCESSORIES = 2;
	
	/**
	 * The elements of aList must match listType (Fit for LOAD_FITS, Repair for LOAD_REPAIRS,
	 * Accessorie for LOAD_ACCESSORIES), or getView throws ClassCastException.
	 */
	public SubAssessmentListAdapter(Context context,List aList,int listType) {
		// context must be assigned first, because isPaperClass() and the colour lookup below both
		// read it.
		this.context = context;
		type = listType;
		this.aList = aList;
		isPaperClass = isPaperClass();
		paperColor = context.getResources().getColor(R.color.hcxw_assessment_paper_color);
	}
	
	/**
	 * 方法作用：判断调用类是否是查勘类
	 * @return
	 */
	private boolean isPaperClass(){
		boolean isPaperClass = false;
		// Class.toString() yields "class " plus the fully qualified name, so only an instance of
		// exactly AssessmentPaper matches; a subclass does not.
		if(context.getClass().toString().equals("class com.dradatra.cpic.assessment.AssessmentPaper")){
			isPaperClass = true;
		}
		return isPaperClass;
	}
	
	@Override
	public int getCount() {
		// An empty list gives zero rows, so getView never runs its size()-1 lookup on an empty
		// list.
		return aList.size();
	}

	@Override
	public Object getItem(int position) {
		return aList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position makes the rows neither clickable nor selectable in
		// the hosting list.
		return false;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each known type replaces convertView with a newly inflated row, so convertView is
		// returned as-is only for an unknown type.
		View view = convertView;
		TextView fit_objectName=null,fit_lossNumber=null,fit_lossPrice=null,fit_remainAmount=null,fit_ifRemain=null;
		TextView repair_objectName=null,repair_lossAmount=null;
		TextView accessorie_AccessoryName=null,accessorie_lossNumber=null,accessorie_lossPrice=null,accessorie_lossAmount=null;
		
		switch (type) {
		case LOAD_FITS:
			view=LayoutInflater.from(context).inflate(R.layout.hcxw_detail_assessment_list_listview_item_fits, null);
			fit_objectName=(TextView)view.findViewById(R.id.hcxw_assessment_list_fits_objectName);
			fit_lossNumber=(TextView)view.findViewById(R.id.hcxw_assessment_list_fits_lossNumber);
			fit_lossPrice=(TextView)view.findViewById(R.id.hcxw_assessment_list_fits_lossPrice);
			fit_remainAmount=(TextView)view.findViewById(R.id.hcxw_assessment_list_fits_remainAmount);
			fit_ifRemain=(TextView)view.findViewById(R.id.hcxw_assessment_list_fits_ifRemain);
			// The colour is set before the text, and only once per inflated row, since rows are
			// not recycled here.
			if(isPaperClass){				//改变查勘单界面里的字体颜色
				fit_objectName.setTextColor(paperColor);
				fit_lossNumber.setTextColor(paperColor);
				fit_lossPrice.setTextColor(paperColor);
				fit_remainAmount.setTextColor(paperColor);
				fit_ifRemain.setTextColor(paperColor);
			}
			
			// Unchecked assignment from the raw list; the cast to Fit happens only when an element
			// is read below.
			fits = aList;
			// Rows show the list rotated right by one. With 3 records, row 0 shows record 2, row 1
			// shows record 0 and row 2 shows record 1, so each record appears exactly once.
			if(position == 0){   //把链表最后一个数表成第一个项的内容
				Fit fit = fits.get(fits.size()-1);
				fit_objectName.setText(fit.objectName);
				fit_lossNumber.setText(fit.lossNumber);
				fit_lossPrice.setText(fit.lossPrice);
				fit_remainAmount.setText(fit.remainAmount);
				fit_ifRemain.setText(fit.ifRemain);
			}else{
				Fit fit = fits.get(position-1);
				fit_objectName.setText(fit.objectName);
				fit_lossNumber.setText(fit.lossNumber);
				fit_lossPrice.setText(fit.lossPrice);
				fit_remainAmount.setText(fit.remainAmount);
				fit_ifRemain.setText(fit.ifRemain);
			}
			break;
			
		case LOAD_REPAIRS:
			view=LayoutInflater.from(context).inflate(R.layout.hcxw_detail_assessment_list_listview_item_repairs, null);
			repair_objectName = (TextView)view.findViewById(R.id.hcxw_assessment_list_repairs_objectName);
			repair_lossAmount = (TextView)view.findViewById(R.id.hcxw_assessment_list_repairs_lossAmount);
			if(isPaperClass){              // 判断类是查勘 改字体颜色
				repair_objectName.setTextColor(paperColor);
				repair_lossAmount.setTextColor(paperColor);
			}
			repairs = aList;
			// Same rotation as for fits. The two strings set first are replaced straight away by
			// the last record's values.
			if(position == 0){	
				repair_objectName.setText("\u03ac\ufffd\ufffd\ufffd\ufffd\u013f\ufffd\ufffd\ufffd");
				repair_lossAmount.setText("\ufffd\ufffd\u02b1\ufffd\ufffd");
				Repair repair = repairs.get(repairs.size()-1);
				repair_objectName.setText(repair.objectName);
				repair_lossAmount.setText(repair.lossAmount);
			}else{
				Repair repair = repairs.get(position-1);
				repair_objectName.setText(repair.objectName);
				repair_lossAmount.setText(repair.lossAmount);
			}	
			break;
			
		case LOAD_ACCESSORIES:
			view=LayoutInflater.from(context).inflate(R.layout.hcxw_detail_assessment_list_listview_item_accessories, null);
			accessorie_AccessoryName = (TextView)view.findViewById(R.id.hcxw_assessment_list_accessories_AccessoryName);
			accessorie_lossNumber = (TextView)view.findViewById(R.id.hcxw_assessment_list_accessories_lossNumber);
			accessorie_lossPrice = (TextView)view.findViewById(R.id.hcxw_assessment_list_accessories_lossPrice);
			accessorie_lossAmount = (TextView)view.findViewById(R.id.hcxw_assessment_list_accessories_lossAmount);
			accessories = aList;
			if(isPaperClass){
				accessorie_AccessoryName.setTextColor(paperColor);
				accessorie_lossNumber.setTextColor(paperColor);
				accessorie_lossPrice.setTextColor(paperColor);
				accessorie_lossAmount.setTextColor(paperColor);
			}

			// Same rotation as the other two types: row 0 shows the last accessory and row n shows
			// accessory n-1.
			if(position == 0){
				Accessorie accessorie = accessories.get(accessories.size()-1);
				accessorie_AccessoryName.setText(accessorie.AccessoryName);
				accessorie_lossNumber.setText(accessorie.lossNumber);
				accessorie_lossPrice.setText(accessorie.lossPrice);
				accessorie_lossAmount.setText(accessorie.lossAmount);
			}else{
				Accessorie accessorie = accessories.get(position-1);
				accessorie_AccessoryName.setText(accessorie.AccessoryName);
				accessorie_lossNumber.setText(accessorie.lossNumber);
				accessorie_lossPrice.setText(accessorie.lossPrice);
				accessorie_lossAmount.setText(accessorie.lossAmount);
			}

			break;

		default:
			break;
		}
		return view;
	}

}
