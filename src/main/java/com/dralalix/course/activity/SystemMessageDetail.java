/*
 * Shows a system message detail screen with a back button, whose text view displays the "content"
 * string extra from the launching intent.
 */
package com.dralalix.course.activity;

import android.widget.TextView;

import com.dralalix.course.R;
import com.galnelix.base.ZwyActivity;

public class SystemMessageDetail extends ZwyActivity {

	@Override
	public void setContentView() {
		setContentView(R.layout.systemmessage);
	}

	@Override
	public void initView() {
		goback(true);
		setTitle("系统消息详情");
		TextView content = (TextView) findViewById(R.id.content);
		content.setText(getIntent().getStringExtra("content"));
	}
}
