/*
 * Shows a bottom popup that offers camera, album or cancel, and launches the chosen picker through
 * the activity with one of two request codes. onActivityResult then turns the forwarded result
 * into a Bitmap. initPopWindow must run first to show the popup. The activity then passes its
 * results to onActivityResult, and after that the getResultbitmap field holds the picture or null.
 */
package com.galnelix.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.mybaseproject.R;

import java.io.InputStream;

/**
 * 描述：选择头像的弹窗，拍照或从相册选择。activity的onActivityResult要转给本类的onActivityResult，
 * 选到图片后getResultbitmap不为null。
 */
public class PopSelectPicUtil
{
	/**
	 * Both codes come back through the hosting activity, so they must differ from any request code
	 * the activity uses itself.
	 */
	public static final int REQUEST_CAMERA = 2001;// 拍照
	public static final int REQUEST_ALBUM = 2002;// 相册

	private Activity activity;
	private PopupWindow popupWindow;
	/**
	 * 选到的图片，没有时为null
	 */
	public Bitmap getResultbitmap;

	public PopSelectPicUtil(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * 在底部显示选择弹窗
	 */
	public void initPopWindow(View view)
	{
		View popview = LayoutInflater.from(activity).inflate(R.layout.pop_select_pic, null);
		popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popview.findViewById(R.id.pop_select_camera).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without EXTRA_OUTPUT the camera returns only a small thumbnail in the "data"
				// extra, which onActivityResult reads.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				activity.startActivityForResult(intent, REQUEST_CAMERA);
			}
		});
		popview.findViewById(R.id.pop_select_album).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				activity.startActivityForResult(intent, REQUEST_ALBUM);
			}
		});
		popview.findViewById(R.id.pop_select_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dissmiss();
			}
		});
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 处理拍照/相册的返回；其它请求或未成功时getResultbitmap为null
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cleared first so that a picture from an earlier result never survives a cancelled or
		// failed one.
		getResultbitmap = null;
		if (resultCode != Activity.RESULT_OK || data == null)
		{
			return;
		}
		if (requestCode == REQUEST_CAMERA)
		{
			// getExtras may be null, and "data" is used only if it really is a Bitmap.
			Object bitmap = data.getExtras() == null ? null : data.getExtras().get("data");
			if (bitmap instanceof Bitmap)
			{
				getResultbitmap = (Bitmap) bitmap;
			}
		} else if (requestCode == REQUEST_ALBUM)
		{
			Uri uri = data.getData();
			if (uri == null)
			{
				return;
			}
			InputStream in = null;
			try
			{
				in = activity.getContentResolver().openInputStream(uri);
				// Decodes the full-size image; decodeStream gives null for data it cannot decode,
				// which leaves the field null.
				getResultbitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e)
			{
				// Open and decode failures are only logged, and the field stays null.
				Log.e("PopSelectPicUtil", "decode " + uri, e);
			} finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					} catch (Exception e)
					{
					}
				}
			}
		}
	}

	/**
	 * 关闭弹窗
	 */
	public void dissmiss()
	{
		// Does nothing before initPopWindow has run or when the popup is already hidden.
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
	}
}
