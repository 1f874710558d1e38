/*
 * Base for activities that host support-library fragments, with the same start-up order as the
 * plain activity base: it creates a single-thread executor and the image loaders, then calls the
 * subclass's setContentView and then initView. It provides the same Glide-backed image helpers and
 * empty-text checks, but no title-bar helpers.
 */
package com.galnelix.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.mybaseproject.R;
import com.lidroid.xutils.BitmapUtils;
import com.galnelix.base.view.CircleTransform;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The annotation turns off lint's API-level checks for the whole class.
 */
@SuppressLint("NewApi") public abstract class ZwyFragmentActivity extends FragmentActivity {
	/**
	 * Private, so subclasses reach Glide only through the load helpers.
	 */
	private com.bumptech.glide.RequestManager glide;//图片加载框架glide
	public ExecutorService mythread;
	public BitmapUtils bitmaputils;
	public abstract void setContentView();
	public abstract void initView();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaders must exist before initView, which may load images.
		initExecutor();
		initBitmapUtils();//初始化imgbitmap
		
		setContentView();
		initView();
	}

	/**
	 * @pr 初始化线程
	 */
	private void initExecutor() {
		// Tasks submitted here run one at a time, in order.
		mythread = Executors.newSingleThreadExecutor();
	}

	/**
	 * @pr 创建bitmapUtils对象初始化
	 */
	private void initBitmapUtils(){
		glide= Glide.with(this);
		bitmaputils = new BitmapUtils(this);
	}


	/**
	 * @pr 添加加载图片界面
	 */
	public void loadImg(int resid,ImageView imageView){
		glide.load(resid)
				.error(R.drawable.default_bg)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
	}

	public void loadImg(String url,ImageView imageView){
		glide.load(url)
				.error(R.drawable.default_bg)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
	}


	/**
	 * 添加圆形形状图片加载，防止报错修改错误占位图
	 * @param resid
	 * @param imageView
	 */
	public void loadCicleImg(int resid,ImageView imageView){
		// FIT_XY makes the circular result fill the view, and default_head covers both loading and
		// failure.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		glide.load(resid)
				.placeholder(R.drawable.default_head)
				.error(R.drawable.default_head)
				.transform(new CircleTransform(this))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
	}

	public void loadCicleImg(String url,ImageView imageView){
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		glide.load(url)
				.placeholder(R.drawable.default_head)
				.error(R.drawable.default_head)
				.transform(new CircleTransform(this))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
	}

	/**
	 * @pr 判读字符串是否为空
	 * @return true为空
	 */
	public boolean isEmpty(String content) {
		// A whitespace-only string is not empty here.
		if (content==null || content.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * 判读编辑框输入内容是否为空
	 * @param editText
	 * @return true为空
	 */
	public boolean isEmpty(EditText editText){
		// True only when the field contains no characters.
		String content=editText.getText().toString();
		if (content==null || content.equals("")) {
			return true;
		}
		return false;
	}
}
