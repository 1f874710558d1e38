// Stand-in for the Pgyer SDK (stubs/pgyer): the answer of an update check; there is no update service.
package com.pgyersdk.update;

import android.app.Activity;
import android.util.Log;

import com.pgyersdk.javabean.AppBean;

public abstract class UpdateManagerListener {

	public abstract void onUpdateAvailable(String result);

	public abstract void onNoUpdateAvailable();

	/** There is no update service, so there is never an update to describe. */
	public static AppBean getAppBeanFromString(String result) {
		return new AppBean();
	}

	/** Does nothing but log: there is no update service to download from. */
	public static void startDownloadTask(Activity activity, String downloadURL) {
		Log.e("PgyUpdate", "no update service, not downloading " + downloadURL);
	}
}
