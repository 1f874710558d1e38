/*
 * Shows modal dialogs built from inflated layouts: every method creates an AlertDialog, turns off
 * closing by an outside touch, and swaps in its own view after show(). The exit and message
 * dialogs share the dialog_exit layout with its message, cancle and commit views. The exit dialog
 * wires those buttons itself, while the message dialog takes caller listeners and returns the
 * dialog.
 */
package com.dralalix.course.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dralalix.course.R;

public class DialogUtil
{
	/**
	 * No close listener is attached and the dialog is not returned, so callers cannot dismiss it
	 * through this method.
	 */
	public static void showDialog_notimg(Context context, int layoutid,boolean istrue)
	{
	
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(layoutid, null);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		// The content is set after show() because showing runs the AlertDialog's own setup, which
		// would replace a content view set before it.
		alertDialog.setContentView(view);
	
	}
	
	public static void showDialog(Context context, int layoutid,boolean istrue)
	{
	
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(layoutid, null);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		alertDialog.setContentView(view);
	
		// The layout passed in must contain a dialog_close view; otherwise findViewById returns
		// null and this call throws.
		view.findViewById(R.id.dialog_close).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
				
			}
		});
	}
	
	
	public  static void showExitDialog(final Activity context,final boolean isLogin)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		alertDialog.setContentView(view);
		TextView textView = (TextView)view.findViewById(R.id.message);
		
		if(isLogin)
		{
			textView.setText("您确定要退出当前账户?");
		}else {
			textView.setText("您确定要退出应用?");
		}
		
		view.findViewById(R.id.cancle).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				alertDialog.dismiss();
			}
		});
		view.findViewById(R.id.commit).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The exit status is saved only when leaving an account. In both cases the dialog
				// is dismissed before the Activity finishes, so its window does not outlive the
				// Activity.
				if(isLogin)
				{
					SharedPreferenceUtil shareutil = new SharedPreferenceUtil(context);
					shareutil.saveExitStatus();
				}
				
				alertDialog.dismiss();
				context.finish();
			}
		});
		
	}
	
	/**
	 * The caller's listeners replace any built-in dismissal, so they must dismiss the returned
	 * dialog themselves. A null listener leaves that button without a click action.
	 */
	public  static AlertDialog showMessageDialog(Activity context,String message,OnClickListener commit,OnClickListener cancle)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		alertDialog.setContentView(view);
		TextView textView = (TextView)view.findViewById(R.id.message);
		
		textView.setText(message);
	
		
		view.findViewById(R.id.cancle).setOnClickListener(cancle);
		view.findViewById(R.id.commit).setOnClickListener(commit);
		return alertDialog;
	}
	
}
