/*
 * Shows a modal dialog with a date picker and a 24-hour time picker, prefilled from a Calendar and
 * sized to the screen width minus a 40-density-unit margin. The confirm button builds a fresh
 * Calendar from both pickers with seconds and milliseconds zeroed, passes it to the listener if
 * one is set, then dismisses. The other button only dismisses. The overload without a Calendar
 * starts from the current time, and the overload taking a boolean hides the time picker.
 */
package com.qualevex.msjz.control;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.qualevex.msjz.R;
import com.qualevex.msjz.util.MethodsUtil;

import java.util.Calendar;

public class DateTimePickerDialog {

	public interface OnDateTimeSetListener {
		void onDateTimeSet(Calendar date);
	}

	/**
	 * Delegates with Calendar.getInstance(), so the pickers open at the current date and time in
	 * the default time zone.
	 */
	public static void show(Context context, String title,OnDateTimeSetListener listener) {
		show(context, Calendar.getInstance(), title, listener);
	}
	
	public static void show(Context context, Calendar date, String title,OnDateTimeSetListener listener) {
		final View view = LayoutInflater.from(context).inflate(R.layout.view_datetime_picker_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.dialog_1);
		int screenWidth = MethodsUtil.getScreenWidth();
		// Example: on a 1080-pixel-wide screen with density 2.625, the margin truncates from 105.0
		// to 105 and the dialog is 975 pixels wide.
		int margin = (int) (40 * MethodsUtil.getScreenDensity());
		int width = screenWidth - margin;
		dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		Button buttonTwo = (Button) view.findViewById(R.id.buttonTwo);
		Button buttonOne = (Button) view.findViewById(R.id.buttonOne);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		// Calendar.MONTH is zero-based, as DatePicker.init expects, so it needs no adjustment.
		// DATE is the day of month, and the null argument means no date-change callback.
		datePicker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), null);
		timePicker.setIs24HourView(true);
		timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(date.get(Calendar.MINUTE));
		buttonTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		buttonOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar cal= Calendar.getInstance();
				// Starts from the current instant and overwrites the date, hour and minute. For
				// example, 15 March at 14:30 arrives as month 2, hour 14 and minute 30.
				cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),timePicker.getHour(),timePicker.getMinute());
				// Seconds and milliseconds are zeroed so the result reflects only what the pickers
				// can express.
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				// A null listener still lets the dialog close, but nothing is reported.
				if (listener!=null) {
					listener.onDateTimeSet(cal);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	public static void show(Context context, Calendar date, String title,boolean showTime,OnDateTimeSetListener listener) {
		final View view = LayoutInflater.from(context).inflate(R.layout.view_datetime_picker_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.dialog_1);
		int screenWidth = MethodsUtil.getScreenWidth();
		int margin = (int) (40 * MethodsUtil.getScreenDensity());
		int width = screenWidth - margin;
		dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		Button buttonTwo = (Button) view.findViewById(R.id.buttonTwo);
		Button buttonOne = (Button) view.findViewById(R.id.buttonOne);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		datePicker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), null);
		timePicker.setIs24HourView(true);
		timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(date.get(Calendar.MINUTE));
		// The time picker is hidden, but the confirm handler still reads its hour and minute.
		// Those were prefilled from date, so the result keeps that time.
		timePicker.setVisibility(View.GONE);
		buttonTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		buttonOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar cal= Calendar.getInstance();
				cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),timePicker.getHour(),timePicker.getMinute());
				// Zeroed as in the other overload, so only the fields set from the pickers carry
				// over.
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				if (listener!=null) {
					listener.onDateTimeSet(cal);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
