// Stand-in for the WeChat Pay wrapper (stubs/pay): there is no billing service, so every payment answers unpaid.
package com.weixin.paydemo;

import android.app.Activity;
import android.widget.Toast;

public class PayWX {

	private Activity activity;

	public PayWX(Activity activity) {
		this.activity = activity;
	}

	/** Tells the user the payment was not completed; no order changes. */
	public void Pay_getPrepay_idPay(String price, String attach, String type) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
