/*
 * Shows a date picker, with an optional 24-hour time picker, in a dialog and reports the confirmed
 * value to a caller's Handler. The constructor starts both pickers at the current date and time,
 * then reads a JSONArray holding an id, an upper and a lower bound, a type flag and the Handler,
 * and turns each bound into a midnight Date. While the user scrolls, the date listener checks
 * every change against those bounds and puts the picker back on the last accepted day when a
 * change falls outside. The confirm listener formats the picker values as text, wraps them with
 * the id in a JSONObject, posts it under MSG_DATE_PICKER_SELECTED_RESPONSE and closes the dialog.
 */
package com.calnolor.cpicmobilelife.ui.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.cs.controller.Controller;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatePickerDialog extends CMCCDialog {
	public static final int MSG_DATE_PICKER_SELECTED_RESPONSE = 2001;

	private MyLogger logger = MyLogger.getLogger();

	private String _id = null;

	private String _maxDate = null;

	private String _minDate = null;

	/**
	 * "1" means date plus time: bounds may carry a time after a space, which is ignored, the time
	 * picker is shown and the result gets an "HH:mm" suffix.
	 */
	private String _dateType = null;

	/**
	 * mYear, mMonth and mDay hold the last accepted date, with a 0-based month; the listener
	 * restores the picker to them when a change falls out of range.
	 */
	private int mYear = 0;

	private int mMonth = 0;

	private int mDay = 0;

	private int mHour = 0;

	private int mMinute = 0;

	private int maxYear = 0;

	private int maxMonth = 0;

	private int maxDay = 0;

	private int minYear = 0;

	private int minMonth = 0;

	private int minDay = 0;

	/**
	 * Both bounds are Dates at midnight, like the Date built in the listener, so the first and
	 * last allowed days count as in range.
	 */
	private Date maxDate = null;

	private Date minDate = null;

	private Handler _mHandler = null;

	private DatePicker _datePicker = null;

	private JSONObject _jsObject = null;

	private TimePicker _timePicker = null;

	private LinearLayout layoutdt = null;

	DatePicker.OnDateChangedListener onDateChangeListener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The deprecated Date constructor takes years since 1900 and a 0-based month, which
			// matches the picker's monthOfYear, so a picked day becomes midnight of that day.
			Date curDate = new Date(year - 1900, monthOfYear, dayOfMonth);
			logger.i("curDate : " + curDate.toString());
			logger.i("maxDate : " + maxDate.toString());
			logger.i("minDate : " + minDate.toString());

			logger.i("max compareto " + maxDate.compareTo(curDate));
			logger.i("min compareto " + minDate.compareTo(curDate));
			// 超出允许范围时恢复到上一次的合法日期
			if (maxDate.compareTo(curDate) >= 0
					&& minDate.compareTo(curDate) <= 0) {
				// The day lies within [minDate, maxDate] inclusive, so it becomes the new
				// fallback.
				logger.d("ok");
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
			} else {
				// Out of range: the picker is set back to the last accepted date instead of being
				// clamped to the nearest bound.
				logger.d("error");
				_datePicker.updateDate(mYear, mMonth, mDay);
			}
		}
	};

	View.OnClickListener onCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Focus moves to the container before the pickers are read.
			layoutdt.requestFocus();
			// getMonth is 0-based; for example index 2 gives m = 3, padded to "03", so the text is
			// "YYYY-MM-DD".
			int m = _datePicker.getMonth() + 1;
			int d = _datePicker.getDayOfMonth();
			String month = (m < 10 ? "0" + m : m + "");
			String day = (d < 10 ? "0" + d : d + "");
			String date = _datePicker.getYear() + "-" + month + "-" + day;
			// Hour and minute are padded the same way, so 9:05 becomes " 09:05".
			if (_dateType.equals("1")) {
				int h = _timePicker.getCurrentHour();
				int min = _timePicker.getCurrentMinute();
				date += " " + (h < 10 ? "0" + h : h + "") + ":"
						+ (min < 10 ? "0" + min : min + "");
			}

			// Without a Handler the selection is dropped and the dialog only closes.
			if (_mHandler != null) {
				_jsObject = new JSONObject();
				try {
					_jsObject.put("id", _id);
					_jsObject.put("date", date);
					logger.i("select data : " + _jsObject.toString());
					_mHandler.sendMessage(_mHandler.obtainMessage(
							MSG_DATE_PICKER_SELECTED_RESPONSE, _jsObject));
				} catch (JSONException e) {
					logger.e(e.getMessage());
				}

			}
			dismiss();
		}
	};

	/**
	 * obj 为 JSONArray：[id, 最大日期, 最小日期, 日期类型, Handler]
	 */
	public DatePickerDialog(Context context, Object obj) {
		super(context);
		// Both pickers start at the current date and time; this initial date is also the first
		// fallback for out-of-range changes.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		View view = LayoutInflater.from(Controller.getInstance().getCxt())
				.inflate(R.layout.d_date_time_picker, null);
		setView(view);
		layoutdt = (LinearLayout) findViewById(R.id.layoutDt);
		_datePicker = (DatePicker) findViewById(R.id.datePicker);
		_datePicker.init(mYear, mMonth, mDay, onDateChangeListener);
		_datePicker.setCalendarViewShown(false);
		_timePicker = (TimePicker) findViewById(R.id.timePicker);
		_timePicker.setIs24HourView(true);
		_timePicker.setCurrentHour(mHour);
		_timePicker.setCurrentMinute(mMinute);
		setPositiveButton(R.string.dialogConfirm, onClickListener);
		setNegativeButton(R.string.dialogCanncel, onCancelClickListener);

		// Expected layout of obj: [id, max date, min date, type flag, Handler].
		if (obj != null) {
			JSONArray jsonArray = null;
			try {
				jsonArray = (JSONArray) obj;
				logger.d("::::::::::::::::::"+jsonArray.toString());
				_id = jsonArray.getString(0);
				_maxDate = jsonArray.getString(1);
				_minDate = jsonArray.getString(2);
				_dateType = jsonArray.getString(3);
				String[] date = null;
				_mHandler = (Handler) jsonArray.get(4);
				logger.i("id : " + _id);
				logger.i("_maxDate : " + _maxDate);
				logger.i("_minDate : " + _minDate);
				logger.i("_dateType : " + _dateType);
				if (_maxDate != null && !"".equals(_maxDate)
						&& _maxDate.contains("-")) {
					// For a type "1" bound such as "YYYY-MM-DD HH:mm", only the part before the
					// first space is split on "-".
					if (_dateType.equals("1")) {
						date = _maxDate.split(" ")[0].split("-");
					} else {
						date = _maxDate.split("-");
					}
					if (date.length == 3) {
						// A bound "YYYY-07-DD" gives month index 6 and a year value of YYYY -
						// 1900, the form the Date constructor expects.
						maxYear = Integer.parseInt(date[0]) - 1900;
						maxMonth = Integer.parseInt(date[1]) - 1;
						maxDay = Integer.parseInt(date[2]);
						maxDate = new Date(maxYear, maxMonth, maxDay);

					} else {
						// A bound that does not split into three parts, or is missing, becomes
						// year 2100 (200 + 1900) on today's month and day, leaving the top
						// practically open.
						maxDate = new Date(200, mMonth, mDay);
					}
				} else {
					maxDate = new Date(200, mMonth, mDay);
				}

				if (_minDate != null && !"".equals(_minDate)
						&& _minDate.contains("-")) {
					if (_dateType.equals("1")) {
						date = _minDate.split(" ")[0].split("-");
					} else {
						date = _minDate.split("-");
					}
					if (date.length == 3) {
						minYear = Integer.parseInt(date[0]) - 1900;
						minMonth = Integer.parseInt(date[1]) - 1;
						minDay = Integer.parseInt(date[2]);
						minDate = new Date(minYear, minMonth, minDay);
					} else {
						// The default lower bound is year 1900 (0 + 1900) on today's month and
						// day.
						minDate = new Date(0, mMonth, mDay);
					}
				} else {
					minDate = new Date(0, mMonth, mDay);
				}

				if (_dateType.equals("1") && _timePicker != null) {
					_timePicker.setVisibility(View.VISIBLE);
					logger.d("show timepicker");
				}
			} catch (JSONException e) {
				// A JSONException leaves whatever fields were already read; bounds not yet set
				// stay null.
				logger.e("---------::::JSONException::::::::::::--------"+e.getMessage());
			}

		}

	}
}
