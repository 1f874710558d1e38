/*
 * Subclass of the support ViewPager that only forwards its constructors. It can be used in XML in
 * place of ViewPager.
 */
package com.galnelix.base.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 
 * 描述：继承android.support.v4.view.ViewPager，
 * 在xml文件在导入android.support.v4.view.ViewPager的地方应用对应的类的路径即可
 * 
 */
public class ZwyViewPager extends ViewPager
{

	/**
	 * Used by XML inflation.
	 */
	public ZwyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ZwyViewPager(Context context)
	{
		super(context);
	}

}
