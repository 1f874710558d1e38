// Stand-in for the Alipay wrapper (stubs/pay): there is no billing service, so every payment answers unpaid.
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.widget.Toast;

public class PayManager {

	private Activity activity;

	public PayManager(Activity activity, String attach, String type) {
		this.activity = activity;
	}

	/** Tells the user the payment was not completed; no order changes. */
	public void pay(String price) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
