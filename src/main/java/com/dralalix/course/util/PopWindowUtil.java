/*
 * Wraps a caller-supplied view in a full-screen, focusable popup shown at the bottom of the
 * anchor's window. It closes on a second call, on dissmiss, or on a touch that reaches that view.
 */
package com.dralalix.course.util;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class PopWindowUtil {
	public PopupWindow popupWindow;

	/**
	 * If a popup is showing it is closed and set to null; otherwise a new window is built around
	 * convertView.
	 */
	public void getPopupWindow(View view, View convertView) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			initPopuptWindow(view, convertView);
		}
	}

	// 创建PopupWindow
	private void initPopuptWindow(View view, View convertView) {
		// 实例化一个PopupWindow
		popupWindow = new PopupWindow(convertView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		convertView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		popupWindow.showAtLocation(view, Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void dissmiss() {

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

}
