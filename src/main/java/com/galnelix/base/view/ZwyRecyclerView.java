/*
 * Subclass of the support RecyclerView that adds nothing beyond its constructors. It can replace
 * RecyclerView in XML and takes ordinary RecyclerView adapters.
 */
package com.galnelix.base.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 
 * 描述：继承android.support.v7.widget.RecyclerView,
 * 在xml文件在导入android.support.v7.widget.RecyclerView的地方应用对应的类的路径即可
 * 适配器采用RecyclerView的适配器
 * 
 */
public class ZwyRecyclerView extends RecyclerView
{

	/**
	 * Each constructor only calls the matching super constructor; the two-argument one serves XML
	 * inflation.
	 */
	public ZwyRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// 若是想看其过程属性参考RecyclerView.java
	}

	public ZwyRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// 若是想看其过程属性参考RecyclerView.java
	}

	public ZwyRecyclerView(Context context)
	{
		super(context);
		// 若是想看其过程属性参考RecyclerView.java
	}

}
