/*
 * Subclass of the support DrawerLayout that only forwards its constructors. It can be named in XML
 * where DrawerLayout would be, and it behaves the same.
 */
package com.galnelix.base.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * 
 * 描述：继承android.support.v4.widget.DrawerLayout，
 * 在xml文件在导入android.support.v4.widget.DrawerLayout的地方应用对应的类的路径即可
 * 
 */
public class ZwyDrawerlayout extends DrawerLayout
{

	/**
	 * This two-argument constructor is the one the layout inflater uses for XML.
	 */
	public ZwyDrawerlayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// 若是想看其过程属性参考
		// DrawerLayout.java
	}

	public ZwyDrawerlayout(Context context)
	{
		super(context);
		// 若是想看其过程属性参考
		// DrawerLayout.java
	}
}
