/*
 * Lets the user rate and review a purchased item. initView reads id, pic and rec_id from the
 * intent, shows the picture and wires the rating bar, the anonymity toggle and the submit button.
 * The rating listener and the toggle keep myrating and ishide as strings; Comment posts them with
 * the review text to message_post and closes the screen once the post succeeds.
 */
package com.dralalix.course.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluateActivity extends ZwyActivity {

	private EditText evaluate_content;
	private TextView evaluate_isnm;
	private ImageView evaluate_img;
	private RatingBar evaluate_rating;
	private Button evaluate_comment;

	/**
	 * ishide "0" means not hidden and myrating stays "0" if the bar is never touched; id, pic and
	 * rec_id are overwritten by getStringExtra, which gives null for a missing extra.
	 */
	private String id = "", rec_id = "", pic = "", ishide = "0",
			myrating = "0";

	@Override
	public void setContentView() {
		setContentView(R.layout.evaluate);
	}

	@Override
	public void initView() {
		setTitle("发表评价");
		goback(true);
		id = getIntent().getStringExtra("id");
		pic = getIntent().getStringExtra("pic");
		rec_id = getIntent().getStringExtra("rec_id");
		evaluate_content = (EditText) findViewById(R.id.evaluate_content);
		evaluate_isnm = (TextView) findViewById(R.id.evaluate_isnm);
		evaluate_img = (ImageView) findViewById(R.id.evaluate_img);
		evaluate_comment = (Button) findViewById(R.id.evaluate_comment);
		evaluate_rating = (RatingBar) findViewById(R.id.evaluate_rating);

		evaluate_comment.setOnClickListener(new Comment());
		evaluate_isnm.setOnClickListener(ISHide);
		evaluate_rating
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser) {
						// Keeps only the first character of the float's text, so 3.5 becomes "3.5"
						// then "3" and 4.0 becomes "4"; half stars are cut down to the whole
						// number.
						myrating = (rating + "").substring(0, 1);
						ratingBar.setRating(rating);
					}
				});

		loadImg(URLManager.getImg(pic), evaluate_img);

	}

	public class Comment implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only an exactly empty text is rejected; text of spaces alone is sent.
			if (evaluate_content.getText().toString().equals("")) {
				Toast.makeText(EvaluateActivity.this, "请输入评价内容！",
						Toast.LENGTH_SHORT).show();
			} else {
				mythread.execute(new ZwyRequestNet(EvaluateActivity.this, false) {

					@Override
					public void getSuccessResult(JSONArray jsonArray,
							JSONObject jsonObject, String result) {
						finish();
					}

					@Override
					public void run() {
						ZwyRequestParams params = new ZwyRequestParams();
						params.addQueryStringParameter("act", "shoppj");
						params.addQueryStringParameter("uid", ConstansUtil.UID);
						// act and uid travel in the query string and the rest in the POST body;
						// the item id is sent as parent_id while pid and user_pid are fixed at
						// "0".
						params.addBodyParameter("pid", "0");
						params.addBodyParameter("user_pid", "0");
						params.addBodyParameter("parent_id", id);
						params.addBodyParameter("is_hide", ishide);
						params.addBodyParameter("mark", myrating);
						params.addBodyParameter("rec_id", rec_id);
						params.addBodyParameter("content", evaluate_content
								.getText().toString());
						ZwyHTTPRequest(HttpRequest.HttpMethod.POST,
								URLManager.getURL("message_post"), params,
								false);
					}
				});
			}
		}

	}

	public View.OnClickListener ISHide = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each click flips ishide between "0" and "1" and marks the label as selected while it
			// is "1".
			if (ishide.equals("0")) {
				evaluate_isnm.setSelected(true);
				ishide = "1";
			} else {
				evaluate_isnm.setSelected(false);
				ishide = "0";
			}
		}
	};

}
