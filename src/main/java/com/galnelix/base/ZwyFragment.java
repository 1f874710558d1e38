/*
 * Base support-library fragment. onCreate stores the host activity as context and builds a cached
 * thread pool and the image loaders. Subclasses are expected to put their inflated layout in the
 * shared view field, which the title helpers and onDestroyView dereference. onDestroyView detaches
 * view from its parent so the same view object can be attached again. Each change of the
 * user-visible hint updates isVisible and calls onVisible, which runs lazyLoad, or onInvisible.
 */
package com.galnelix.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.mybaseproject.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;
import com.galnelix.base.view.CircleTransform;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract  class ZwyFragment extends Fragment implements Serializable{
	
	/**
	 * Needed because the class implements Serializable; a fixed value keeps the serialized form
	 * stable when the class changes.
	 */
	private static final long serialVersionUID = -3718003248320187605L;

	public ExecutorService mythread;
	/**
	 * Must be set before setTitle, setCommit, goback or onDestroyView run, since each of them
	 * dereferences it.
	 */
	public View view;//初始化view对象，防止重复的设置视图
	public BitmapUtils bitmaputils;
	public Context context;
	
	/**
	 * Mirrors the latest user-visible hint; it is false until a hint arrives.
	 */
	protected boolean isVisible;
	private com.bumptech.glide.RequestManager glide;//图片加载框架glide

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();

		initExecutor();
		initBitmapUtils();
	}
	
	private void initExecutor() {
		// The cached pool creates threads as needed and reuses idle ones, so submitted tasks can
		// run concurrently, unlike the single-thread executor of the activity bases.
		mythread = Executors.newCachedThreadPool();
	}

	private void initBitmapUtils() {
		bitmaputils = new BitmapUtils(getActivity());//网络加载图片对象
		glide = Glide.with(getActivity());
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
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		glide.load(resid)
				.placeholder(R.drawable.default_head)
				.error(R.drawable.default_head)
				.transform(new CircleTransform(getActivity()))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
	}

	public void loadCicleImg(String url,ImageView imageView){
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		glide.load(url)
				.placeholder(R.drawable.default_head)
				.error(R.drawable.default_head)
				.transform(new CircleTransform(getActivity()))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
	}

	/**
	 * If a subclass returns the same view object again, detaching it here avoids the "child
	 * already has a parent" error when it is re-added.
	 */
	@Override
	public void onDestroyView() {
		// view must still have a ViewGroup parent here; with a null parent the removeView call
		// throws NullPointerException.
		super.onDestroyView();
		//当fragment被销毁时，修改其在viewgroup中的情况（防止累计保存旧有的视图）
		((ViewGroup)view.getParent()).removeView(view);
	}

	/**
	 * @pr 添加标题
	 */
	public void setTitle(String title){
		// Searches only this fragment's layout, not the whole activity.
		TextView textView=(TextView) view.findViewById(R.id.public_title);
		textView.setText(title);
	}
	
	/**
	 * @pr 添加完成按钮
	 */
	public void setCommit(String commit){
		TextView textView=(TextView) view.findViewById(R.id.public_commit);
		textView.setText(commit);
	}
	
	/**
	 * @pr 添加返回键
	 */
	public void goback(boolean isShow){
		TextView textView=(TextView) view.findViewById(R.id.public_goback);
		if (isShow==false) {
			textView.setVisibility(View.GONE);
		}else {
			textView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * lazyLoad runs on every true hint, so data loaded there is loaded again each time the page
	 * becomes visible, unless the subclass guards it.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtils.e("调用了吗");
		// Reads back the value super just stored, which is the same as isVisibleToUser.
		if (getUserVisibleHint()) {//isvisible
			isVisible=true;
			onVisible();
		}else {
			isVisible=false;
			onInvisible();
		}
	}

	/**
	 * 页面可见时调用
	 */
	protected  void onVisible(){
		lazyLoad();
	}
	/**
	 * Empty by default; subclasses can override it to pause work.
	 */
	protected  void onInvisible(){
	}
	/**
	 * 懒加载数据
	 */
	protected  abstract void lazyLoad();


	/**
	 * Never called by this class, so subclasses must call it themselves.
	 */
	public abstract void initView();
	
}
