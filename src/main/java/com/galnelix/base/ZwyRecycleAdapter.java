/*
 * Base RecyclerView adapter: the item count comes from the list passed to the constructor, and
 * subclasses create and bind the holders. The click listeners are only stored here, so subclasses
 * must read them while binding for clicks to do anything, and they are null until set.
 */
package com.galnelix.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;
import com.galnelix.myinterface.ZwyonItemClickListener;
import com.galnelix.myinterface.ZwyonLongItemClickListener;

import java.util.List;

/**
 * @pr 自定义第一个RecycleView适配器基类
 */
public abstract class ZwyRecycleAdapter extends RecyclerView.Adapter{
	private List list;
	public BitmapUtils bitmapUtils;
	public ZwyonItemClickListener itemClickListener;//点击事件
	public ZwyonLongItemClickListener longItemClickListener;//长按点击事件
	/**
	 * The list must be non-null, because getItemCount calls size on it; it is kept as given, so
	 * later changes to it need a notify call from the caller.
	 */
	public ZwyRecycleAdapter(List list){
		this.list=list;
	}
	
	@Override
	public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

	@Override
	public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

	@Override
	public int getItemCount() {
		return list.size();
	}
	
	/**
	 * @pr 添加点击事件
	 */
	public void setOnItemClickListener(ZwyonItemClickListener monItemClickListener){
		// Replaces any previous listener; only one is held at a time.
		this.itemClickListener = monItemClickListener;
	}
	
	/**
	 * @pr 添加长按点击事件
	 */
	public void setOnLongItemClickListener(ZwyonLongItemClickListener monLongItemClickListener){
		this.longItemClickListener = monLongItemClickListener;
	}
}
