// Stand-in for the Pgyer SDK (stubs/pgyer): the answer of an update check; there is no update service.
package com.pgyersdk.update;

import android.app.Activity;
import android.util.Log;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONObject;

public abstract class UpdateManagerListener {

	public abstract void onUpdateAvailable(String result);

	public abstract void onNoUpdateAvailable();

	/** Reads {"downloadURL": ...}; an empty bean when result is not that. */
	public static AppBean getAppBeanFromString(String result) {
		AppBean bean = new AppBean();
		try {
			bean.setDownloadURL(new JSONObject(result).optString("downloadURL", null));
		} catch (Exception e) {
			Log.e("PgyUpdate", "not an update description: " + result);
		}
		return bean;
	}

	/** Does nothing but log: there is no update service to download from. */
	public static void startDownloadTask(Activity activity, String downloadURL) {
		Log.e("PgyUpdate", "no update service, not downloading " + downloadURL);
	}
}
