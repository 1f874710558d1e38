/*
 * Base activity for app screens. onCreate first builds a single-thread executor and the image
 * loaders, then calls the subclass's setContentView and initView in that order, so code in
 * initView can already load images and use the title-bar helpers. Every image helper goes through
 * the Glide request manager with disk caching and a default error image; the circle variants also
 * add a placeholder and a circular transform. The title-bar helpers look up fixed view ids in the
 * current layout, so they work only after setContentView has set a layout containing those ids.
 */
package com.galnelix.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.mybaseproject.R;
import com.lidroid.xutils.BitmapUtils;
import com.galnelix.base.view.CircleTransform;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @pr 	 自己编写第一个基类对象，module.common
 */
public abstract class ZwyActivity extends Activity {
	
	public ExecutorService mythread;
	/**
	 * Static and not final, so one value is shared by every instance and any class can change it.
	 */
	public static int LOGIN_STATUS=1001;//判断登陆状态
	public BitmapUtils bitmaputils;
	/**
	 * Built with Glide.with(this), so its requests follow this activity's lifecycle.
	 */
	public com.bumptech.glide.RequestManager glide;//图片加载框架glide
	public abstract void setContentView();
	public abstract void initView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Executor and loaders must exist before setContentView and initView run, because subclass
		// code there may call loadImg, which dereferences glide.
		initExecutor();
		initBitmapUtils();//初始化imgbitmap
		setContentView();
		initView();
	}
	

	/**
	 * @pr 初始化线程
	 */
	private void initExecutor() {
		// A single worker runs submitted tasks one at a time, in submission order.
		mythread = Executors.newSingleThreadExecutor();
	}
	
	
	/**
	 * @pr 创建bitmapUtils对象初始化
	 */
	private void initBitmapUtils(){
		glide=Glide.with(this);
		bitmaputils= new BitmapUtils(this);
	}
	/**
	 * @pr 添加加载图片界面
	 */
	public void loadImg(int resid,ImageView imageView){
		// On a failed load the view shows default_bg; DiskCacheStrategy.ALL keeps both the source
		// data and the transformed result on disk.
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
		// FIT_XY is set before the load so the circular bitmap is stretched to the view's full
		// bounds.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// default_head shows while loading and again if loading fails.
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
		// Only null or zero-length counts as empty; a string such as " " returns false.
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
		// Returns true only when the field holds no characters at all.
		String content=editText.getText().toString();
		if (content==null || content.equals("")) {
			return true;
		}
		return false;
	}
	


	/**
	 * @pr 添加标题
	 */
	public void setTitle(String title){
		// A String argument resolves to this overload rather than Activity.setTitle(CharSequence),
		// so it writes into the layout's public_title view instead of the window title.
		TextView textView=(TextView) findViewById(R.id.public_title);
		textView.setText(title);
	}
	
	/**
	 * @pr 添加完成按钮
	 */
	public TextView setCommit(String commit){
		TextView textView=(TextView) findViewById(R.id.public_commit);
		textView.setText(commit);
		// Returned so the caller can attach its own click handling to the button.
		return textView;
	}
	
	/**
	 * @pr 添加返回键
	 */
	public void goback(boolean isShow){
		TextView textView=(TextView) findViewById(R.id.public_goback);
		// GONE hides the view and frees its layout space; the click listener below is attached
		// whether or not it is shown.
		if (isShow==false) {
			textView.setVisibility(View.GONE);
		}else {
			textView.setVisibility(View.VISIBLE);
		}
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this activity, returning to the previous screen.
				finish();
			}
		});
	}
}
