/*
 * Shows a full-screen share sheet, saves a screenshot of the current window to a file, and hands
 * that image, a title and a link to the ShareSDK platform the user picks. getPopupWindowshare
 * opens or closes the sheet and starts the capture. A background thread stores the saved file's
 * location in the volatile path field, and each platform button reads that field when it is
 * clicked. The shared paListener shows a toast on error or cancel; on success it closes the sheet
 * and, unless isshare is set, reports the share through ShareSuccess.
 */
package com.dralalix.course.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dralalix.course.R;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopShareUtil {

	/**
	 * Null whenever the sheet is closed, because every dismiss path sets it back to null, so the
	 * next getPopupWindowshare builds a fresh window.
	 */
	public PopupWindow popupWindow;
	private TextView share_weixin, share_weixincomment, share_qq, share_qzone, share_sina, share_cancle;
	private ZwyActivity context;
	private String id;
	private String type;
	/**
	 * When true, a completed share is not reported to the server and the sheet is only closed.
	 */
	private boolean isshare;
	private String title = "示例学堂";
	/**
	 * Starts empty and is replaced by the saved screenshot path, or by the empty string if the
	 * write fails. It is volatile because a background thread writes it while click handlers on
	 * the UI thread read it.
	 */
	private volatile String path = "";
	private String url = "https://download.example/app";

	public PopShareUtil(ZwyActivity context, String id, String type, boolean isshare, String title) {
		this.context = context;
		this.id = id;
		this.type = type;
		this.isshare = isshare;
		this.title = title;
	}


	/**
	 * Shows the sheet if it is closed and closes it if it is showing. Both branches take and save
	 * a new screenshot, so a button pressed before the save finishes sends whatever path held
	 * before.
	 */
	public void getPopupWindowshare(View view) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			initPopuptWindowShare(view);
		}
		// The window is captured here on the UI thread; only the file is written in the background.
		final Bitmap shot = takeScreenShot(context);
		new Thread(new Runnable() {

			@Override
			public void run() {
				path = savePic(shot);
			}
		}).start();
	}

	private void initPopuptWindowShare(View view) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.popwindow_share, null);
		share_weixin = (TextView) convertView.findViewById(R.id.share_weixin);
		share_weixincomment = (TextView) convertView.findViewById(R.id.share_weixincomment);
		share_qq = (TextView) convertView.findViewById(R.id.share_qq);
		share_qzone = (TextView) convertView.findViewById(R.id.share_qzone);
		share_sina = (TextView) convertView.findViewById(R.id.share_sina);
		share_cancle = (TextView) convertView.findViewById(R.id.share_cancle);

		// 实例化一个PopupWindow
		popupWindow = new PopupWindow(convertView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);

		// 当点击屏幕的时候，or点击event事件的时候关闭窗口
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
		share_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dissmiss();
			}
		});

		share_qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The QQ, QZone, Weibo and WeChat buttons build the same parameters and differ
				// only in the platform name. A new ShareParams on each click picks up the current
				// title and path.
				ShareParams sp = new ShareParams();
				sp.setTitle(title);
				sp.setImagePath(path);
				sp.setUrl("https://download.example/app");
				sp.setText(url);
				sp.setTitleUrl(url); // 标题的超链接
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				qq.setPlatformActionListener(paListener); // 设置分享事件回调
				qq.share(sp);
			}
		});
		share_qzone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareParams sp = new ShareParams();
				sp.setTitle(title);
				sp.setImagePath(path);
				sp.setUrl("https://download.example/app");
				sp.setText(url);
				sp.setTitleUrl(url); // 标题的超链接
				Platform qzone = ShareSDK.getPlatform(QZone.NAME);
				qzone.setPlatformActionListener(paListener); // 设置分享事件回调
				qzone.share(sp);
			}
		});
		share_sina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareParams sp = new ShareParams();
				sp.setTitle(title);
				sp.setImagePath(path);
				sp.setUrl("https://download.example/app");
				sp.setText(url);
				sp.setTitleUrl(url); // 标题的超链接
				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				weibo.setPlatformActionListener(paListener); // 设置分享事件回调
				weibo.share(sp);
			}
		});
		share_weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareParams sp = new ShareParams();
				sp.setTitle(title);
				sp.setImagePath(path);
				sp.setUrl("https://download.example/app");
				sp.setText(url);
				sp.setTitleUrl(url); // 标题的超链接
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				wechat.setPlatformActionListener(paListener); // 设置分享事件回调
				wechat.share(sp);
			}
		});
		share_weixincomment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other buttons, the Moments share sets only title, image path and
				// link, with no text or title link.
				ShareParams sp = new ShareParams();
				sp.setTitle(title);
				sp.setImagePath(path);
				sp.setUrl("https://download.example/app");
				Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
				moments.setPlatformActionListener(paListener); // 设置分享事件回调
				moments.share(sp);
			}
		});

	}

	public void dissmiss() {

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * One listener serves every platform button and uses this instance's context, isshare and
	 * popupWindow.
	 */
	public PlatformActionListener paListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			LogUtils.e("分享成功");
			// ShareSuccess hands the request to context.mythread, and dissmiss runs as soon as
			// that call returns.
			if (!isshare) {
				ShareSuccess();
			}
			dissmiss();
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Sends a GET to the "share" action from URLManager.getURL, with id and with type as act. On
	 * success it calls dissmiss again, which does nothing once the sheet is closed.
	 */
	private void ShareSuccess() {
		context.mythread.execute(new ZwyRequestNet(context, false) {

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				// uid is added only when ConstansUtil.UID is non-empty; otherwise the request
				// carries just id and act.
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
				params.addQueryStringParameter("id", id);
				params.addQueryStringParameter("act", type);
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("share"), params, false);
			}

			@Override
			public void getSuccessResult(JSONArray jarray, JSONObject job, String result) {
				dissmiss();
			}
		});
	}

	/**
	 * 生成截图
	 */

	private static Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		// Must run on the UI thread. Drawing the decor view into its cache gives a bitmap of the
		// whole window, including the status bar.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is taken as the status bar height. With a 1080x1920 display
		// and frame.top 72, the crop below keeps rows 72 to 1919 and gives a 1080x1848 bitmap.
		int statusBarHeight = frame.top;

		System.out.println(statusBarHeight);

		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// 去掉状态栏
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height - statusBarHeight);

		view.destroyDrawingCache();
		return b;
	}

	/**
	 * 保存到sdcard，返回文件路径; "" when the file could not be written
	 */
	private String savePic(Bitmap b) {

		// Writes to one fixed file under the app's folder on external storage, so each capture
		// overwrites the last.
		String cachepath = "/Android/data/com.dralalix.course/cache/";
		File file = new File(Environment.getExternalStorageDirectory() + cachepath, "ScreenPot.jpg");
		String path = file.getPath();
		// If the folders cannot be made, opening the stream throws FileNotFoundException and the
		// method returns the empty string.
		file.getParentFile().mkdirs();

		FileOutputStream fos = null;// 图像
		try {
			fos = new FileOutputStream(path);
			if (null != fos) {
				// PNG is lossless, so the quality value 90 has no effect on the output.
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// On a failed open or write the caller gets the empty string, which the share buttons
			// then pass on as the image path.
			path = "";
		} catch (IOException e) {
			e.printStackTrace();
			path = "";
		}
		return path;
	}
}
