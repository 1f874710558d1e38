package com.galnelix.base.baseinterface;

/**
 * Setup hooks an implementing screen provides: layout, views, image and string helpers, and its
 * Handler or thread pool.
 */
public interface ZwyInterface
{

	/**
	 * 
	 * 描述： 设置布局文件
	 * 
	 */
	public abstract void setContentView();

	/**
	 * 
	 * 描述：初始化控件
	 * 
	 */
	public abstract void initView();

	/**
	 * 
	 * 描述： 初始化一些加载图片,字符串,等的工具类
	 * BitmapUtils,FinalBitmap,ImageLoader,SharePerference
	 * 
	 */
	public abstract void initBitmapUtils();

	/**
	 * 
	 * 描述：初始化 Handler sHandler = new Handler();
	 * 或者 Executors.newFixedThreadPool(5);
	 * 
	 */
	public abstract void initExecutor();

}
