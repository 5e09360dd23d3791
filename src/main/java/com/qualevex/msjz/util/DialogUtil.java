/*
 * Builds and shows modal custom dialogs with one, two or three buttons on the dialog_1 style.
 * Every overload follows the same path: it inflates the matching layout, adds it as content with a
 * width of the screen width minus 40 density-scaled pixels, blocks outside-touch dismissal, sets
 * cancelable, fills the tvTitle, tvMessage and button views, then shows the dialog. Each button
 * calls the caller's listener, if one was given, and then dismisses the dialog. The overloads
 * differ only in whether texts arrive as resource ids or strings. Those taking a message string
 * return early when the activity is null or finishing, and the last one also returns the Dialog.
 */
package com.qualevex.msjz.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.app.MyApp;

/**
 * Holds only static helpers with no fields; each dialog is local to its call, so nothing is shared
 * or reused between calls.
 */
public class DialogUtil 
{
	// -----------只有一个按钮的弹框-----------
	
	public static void showOneButtonDialog(final Activity activity, int titleResourceId, int messageResourceId, int oneButtonResourceId, final DialogInterface.OnClickListener oneButtonClickListener, boolean cancelable)
	{
		String message = activity.getString(messageResourceId);
		
		// Each call creates a fresh Dialog bound to the activity's window and themed by dialog_1.
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);

		LayoutInflater inflater = LayoutInflater.from(activity);
		final View layout = inflater.inflate(R.layout.view_dialog_one_button, null);
		// Example: a screen width of 1080 and a density of 3.0 give 1080 - (int)(3.0 * 40) = 960;
		// the cast truncates, so a density of 2.75 subtracts 110.
		int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity() * 40);
		// The layout is inflated with a null parent, so its root has no parent layout params to
		// apply; the explicit width and WRAP_CONTENT height passed here size it instead.
		dialog.addContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Outside touches never dismiss it; the back key does only when cancelable.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(cancelable);
		
		TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
		// Title and button text resolve through the application instance, while the message above
		// resolves through the activity.
		tvTitle.setText(MyApp.mInstance.getString(titleResourceId));
		
		TextView tvMessage = (TextView)layout.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		
		Button buttonOne = (Button)layout.findViewById(R.id.buttonOne);
		// The listener receives a null DialogInterface and 0 as which, so it can neither tell
		// buttons apart nor dismiss through those arguments. Dismissal happens here only after the
		// listener returns, so an exception thrown by the listener leaves the dialog showing.
		buttonOne.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// A null listener is allowed; the button then only dismisses the dialog.
				if (oneButtonClickListener != null)
				{
					oneButtonClickListener.onClick(null, 0);
				}
				dialog.dismiss();
			}
		});
		buttonOne.setText(MyApp.mInstance.getString(oneButtonResourceId));
		
		dialog.show();
	}

	/**
	 * The message arrives as a ready string; title and button text are resource ids resolved
	 * through MyApp.mInstance.
	 */
	public static void showOneButtonDialog(final Activity activity, int titleResourceId, String message, int oneButtonResourceId, final DialogInterface.OnClickListener oneButtonClickListener, boolean cancelable)
	{
		// Adding a dialog window for a finishing activity can throw
		// WindowManager.BadTokenException, so the call does nothing in that case.
		if (activity == null || activity.isFinishing())
		{
			return;
		}
		
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);

		LayoutInflater inflater = LayoutInflater.from(activity);
		final View layout = inflater.inflate(R.layout.view_dialog_one_button, null);
		int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(cancelable);
		
		TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
		tvTitle.setText(MyApp.mInstance.getString(titleResourceId));
		
		TextView tvMessage = (TextView)layout.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		
		Button buttonOne = (Button)layout.findViewById(R.id.buttonOne);
		buttonOne.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if (oneButtonClickListener != null)
				{
					oneButtonClickListener.onClick(null, 0);
				}
				dialog.dismiss();
			}
		});
		buttonOne.setText(MyApp.mInstance.getString(oneButtonResourceId));
		
		dialog.show();
		
		dialog.show();
	}
	
	/**
	 * Title and message are strings here; only the button label is a resource id.
	 */
	public static void showOneButtonDialog(final Activity activity, String titleString, String message, int oneButtonResourceId, final DialogInterface.OnClickListener oneButtonClickListener, boolean cancelable)
	{
		if (activity == null || activity.isFinishing())
		{
			return;
		}
		
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);

		LayoutInflater inflater = LayoutInflater.from(activity);
		final View layout = inflater.inflate(R.layout.view_dialog_one_button, null);
		int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(cancelable);
		
		TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
		tvTitle.setText(titleString);
		
		TextView tvMessage = (TextView)layout.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		
		Button buttonOne = (Button)layout.findViewById(R.id.buttonOne);
		buttonOne.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if (oneButtonClickListener != null)
				{
					oneButtonClickListener.onClick(null, 0);
				}
				dialog.dismiss();
			}
		});
		buttonOne.setText(MyApp.mInstance.getString(oneButtonResourceId));
		
		dialog.show();
		
		dialog.show();
	}

	/**
	 * All texts are plain strings, so no resource lookup happens; a null text shows as empty in
	 * its view.
	 */
	public static void showOneButtonDialog(final Activity activity, String titleString, String message, String oneButtonString, final DialogInterface.OnClickListener oneButtonClickListener, boolean cancelable) 
	{
		if (activity == null || activity.isFinishing())
		{
			return;
		}
		
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);

		LayoutInflater inflater = LayoutInflater.from(activity);
		final View layout = inflater.inflate(R.layout.view_dialog_one_button, null);
		int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(cancelable);
		
		TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
		tvTitle.setText(titleString);
		
		TextView tvMessage = (TextView)layout.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		
		Button buttonOne = (Button)layout.findViewById(R.id.buttonOne);
		buttonOne.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if (oneButtonClickListener != null)
				{
					oneButtonClickListener.onClick(null, 0);
				}
				dialog.dismiss();
			}
		});
		buttonOne.setText(oneButtonString);
		
		dialog.show();
	}
	
	//------------只有两个按钮的弹框----------
	
	public static void showTwoButtonDialog(final Activity activity, int titleResourceId, int messageResourceId, int leftButtonResourceId, final DialogInterface.OnClickListener leftButtonClickListener, int rightButtonResourceId, final DialogInterface.OnClickListener rightButtonClickListener, boolean cancelable) 
	{
		String message = activity.getString(messageResourceId);
		showTwoButtonDialog(activity, titleResourceId, message, leftButtonResourceId, leftButtonClickListener, rightButtonResourceId, rightButtonClickListener, cancelable);
		
	}

	/**
	 * Two-button variant on view_dialog_two_button, where buttonOne is the left button and
	 * buttonTwo the right; labels are resource ids.
	 */
	public static void showTwoButtonDialog(final Activity activity, int titleResourceId, String message, int leftButtonResourceId, final DialogInterface.OnClickListener leftButtonClickListener, int rightButtonResourceId, final DialogInterface.OnClickListener rightButtonClickListener, boolean cancelable) 
	{
		if (activity == null || activity.isFinishing())
		{
			return;
		}
		
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);

		LayoutInflater inflater = LayoutInflater.from(activity);
		final View layout = inflater.inflate(R.layout.view_dialog_two_button, null);
		// Uses the same 40-density-pixel margin as the one-button dialogs, so every variant has
		// the same width.
		int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(cancelable);
		
		TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
		tvTitle.setText(MyApp.mInstance.getString(titleResourceId));
		
		TextView tvMessage = (TextView)layout.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		
		Button buttonOne = (Button)layout.findViewById(R.id.buttonOne);
		buttonOne.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if (leftButtonClickListener != null)
				{
					leftButtonClickListener.onClick(null, 0);
				}
				dialog.dismiss();
			}
		});
		// setText(int) looks the id up as a string resource through the button's own context, not
		// through MyApp.mInstance as the title does.
		buttonOne.setText(leftButtonResourceId);
		
		
		Button buttonTwo = (Button)layout.findViewById(R.id.buttonTwo);
		buttonTwo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if (rightButtonClickListener != null)
				{
					rightButtonClickListener.onClick(null, 0);
				}
				dialog.dismiss();
			}
		});
		buttonTwo.setText(rightButtonResourceId);
		
		dialog.show();
	}
	
	/**
	 * Same as the previous overload, except that the right label is a string while the left one
	 * stays a resource id.
	 */
	public static void showTwoButtonDialog(final Activity activity, int titleResourceId, String message, int leftButtonResourceId, final DialogInterface.OnClickListener leftButtonClickListener, String rightButtonString, final DialogInterface.OnClickListener rightButtonClickListener, boolean cancelable) 
	{
		if (activity == null || activity.isFinishing())
		{
			return;
		}
		
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);

		LayoutInflater inflater = LayoutInflater.from(activity);
		final View layout = inflater.inflate(R.layout.view_dialog_two_button, null);
		int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(cancelable);
		
		TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
		tvTitle.setText(MyApp.mInstance.getString(titleResourceId));
		
		TextView tvMessage = (TextView)layout.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		
		Button buttonOne = (Button)layout.findViewById(R.id.buttonOne);
		buttonOne.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if (leftButtonClickListener != null)
				{
					leftButtonClickListener.onClick(null, 0);
				}
				dialog.dismiss();
			}
		});
		buttonOne.setText(leftButtonResourceId);
		
		
		Button buttonTwo = (Button)layout.findViewById(R.id.buttonTwo);
		buttonTwo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if (rightButtonClickListener != null)
				{
					rightButtonClickListener.onClick(null, 0);
				}
				dialog.dismiss();
			}
		});
		// The right label is set as a string; the left label above was resolved by setText(int)
		// through the button's context.
		buttonTwo.setText(rightButtonString);
		
		dialog.show();
	}
	
	/**
	 * Both button labels are strings here; the title is still a resource id resolved through
	 * MyApp.mInstance.
	 */
	public static void showTwoButtonDialog(final Activity activity, int titleResourceId, String message, String leftButtonString, final DialogInterface.OnClickListener leftButtonClickListener, String rightButtonString, final DialogInterface.OnClickListener rightButtonClickListener, boolean cancelable) 
	{
		if (activity == null || activity.isFinishing())
		{
			return;
		}
		
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);

		LayoutInflater inflater = LayoutInflater.from(activity);
		final View layout = inflater.inflate(R.layout.view_dialog_two_button, null);
		int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(cancelable);
		
		TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
		tvTitle.setText(MyApp.mInstance.getString(titleResourceId));
		
		TextView tvMessage = (TextView)layout.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		
		Button buttonOne = (Button)layout.findViewById(R.id.buttonOne);
		buttonOne.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if (leftButtonClickListener != null)
				{
					leftButtonClickListener.onClick(null, 0);
				}
				dialog.dismiss();
			}
		});
		buttonOne.setText(leftButtonString);
		
		
		Button buttonTwo = (Button)layout.findViewById(R.id.buttonTwo);
		buttonTwo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if (rightButtonClickListener != null)
				{
					rightButtonClickListener.onClick(null, 0);
				}
				dialog.dismiss();
			}
		});
		buttonTwo.setText(rightButtonString);
		
		dialog.show();
	}
	
	// -----------只有三个按钮的弹框-----------
	
	public static void showThreeButtonDialog(final Activity activity, String title, String message, String oneButtonString, final DialogInterface.OnClickListener oneButtonClickListener, String twoButtonString, final DialogInterface.OnClickListener twoButtonClickListener, String threeButtonString, final DialogInterface.OnClickListener threeButtonClickListener, boolean cancelable)
	{
		if (activity == null || activity.isFinishing())
		{
			return;
		}
		
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);

		LayoutInflater inflater = LayoutInflater.from(activity);
		final View layout = inflater.inflate(R.layout.view_dialog_three_button, null);
		int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(cancelable);
		
		TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
		// The title is a plain string here, unlike most two-button overloads.
		tvTitle.setText(title);
		
		TextView tvMessage = (TextView)layout.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		
		Button buttonOne = (Button)layout.findViewById(R.id.buttonOne);
		buttonOne.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if (oneButtonClickListener != null)
				{
					oneButtonClickListener.onClick(null, 0);
				}
				dialog.dismiss();
			}
		});
		buttonOne.setText(oneButtonString);
		
		Button buttonTwo = (Button)layout.findViewById(R.id.buttonTwo);
		buttonTwo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (twoButtonClickListener != null)
				{
					twoButtonClickListener.onClick(null, 0);
				}
				dialog.dismiss();
			}
		});
		buttonTwo.setText(twoButtonString);
		
		Button buttonThree = (Button)layout.findViewById(R.id.buttonThree);
		buttonThree.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (threeButtonClickListener != null)
				{
					threeButtonClickListener.onClick(null, 0);
				}
				dialog.dismiss();
			}
		});
		buttonThree.setText(threeButtonString);
		
		dialog.show();
	}
	
	/**
	 * Shares its name with the two-button overloads, but the String title selects this one. Unlike
	 * them, it returns the shown Dialog, or null when the activity is null or finishing, so
	 * callers must check for null before dismissing it later.
	 */
	public static Dialog showTwoButtonDialog(final Activity activity, String title, String message, String oneButtonString, final DialogInterface.OnClickListener oneButtonClickListener, String twoButtonString, final DialogInterface.OnClickListener twoButtonClickListener, boolean cancelable) 
	{
		if (activity == null || activity.isFinishing())
		{
			return null;
		}
		
		
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);

		LayoutInflater inflater = LayoutInflater.from(activity);
		// Uses the same two-button layout as the resource-id overloads, so buttonOne and buttonTwo
		// keep the same positions.
		final View layout = inflater.inflate(R.layout.view_dialog_two_button, null);
		int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(cancelable);
		
		TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		
		TextView tvMessage = (TextView)layout.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		
		Button buttonOne = (Button)layout.findViewById(R.id.buttonOne);
		buttonOne.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if (oneButtonClickListener != null)
				{
					oneButtonClickListener.onClick(null, 0);
				}
				dialog.dismiss();
			}
		});
		buttonOne.setText(oneButtonString);
		
		Button buttonTwo = (Button)layout.findViewById(R.id.buttonTwo);
		buttonTwo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if (twoButtonClickListener != null)
				{
					twoButtonClickListener.onClick(null, 0);
				}
				dialog.dismiss();
			}
		});
		buttonTwo.setText(twoButtonString);
		
		// The dialog is shown before it is returned, so the caller always receives an already
		// visible dialog or null.
		dialog.show();
		
		return dialog;
	}
	
}
