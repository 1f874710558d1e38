/*
 * Base ListView adapter that holds the data list and image loaders built from the given context;
 * subclasses only supply getView and read rows from list. getCount, getItem and getItemId are all
 * backed by list, with the position used as the id. adddata appends to the list and updata
 * replaces its contents, and both call notifyDataSetChanged so the attached view redraws.
 */
package com.galnelix.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.mybaseproject.R;
import com.lidroid.xutils.BitmapUtils;
import com.galnelix.base.view.CircleTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * @pr baseadapter适配器基类（封装baseadapter）
 */
public abstract class ZwyAdapter extends BaseAdapter{

	public Context context;
	public LayoutInflater inflater;//填充view缓存对象
	public BitmapUtils bitmapUtils;//网络获取图片的对象
	public List<?> list;//适配器数据源
	private com.bumptech.glide.RequestManager glide;//图片加载框架glide
	
	/**
	 * A null list becomes a new empty ArrayList, so getCount returns 0 instead of throwing;
	 * otherwise the caller's list object is kept, so adddata and updata change it too, and it must
	 * support addAll and clear.
	 */
	public ZwyAdapter(Context context,List<?> list){
		this.context=context;
		inflater=LayoutInflater.from(context);
		bitmapUtils=new BitmapUtils(context);
		glide = Glide.with(context);
		if (list==null) {
			list=new ArrayList<>();
		}
		this.list=list;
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
				.transform(new CircleTransform(context))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
	}

	public void loadCicleImg(String url,ImageView imageView){
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		glide.load(url)
				.placeholder(R.drawable.default_head)
				.error(R.drawable.default_head)
				.transform(new CircleTransform(context))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items are inserted before it.
		return position;
	}

	@Override
	public abstract android.view.View getView(int position, android.view.View convertView,
											  android.view.ViewGroup parent);
	
	/**
	 * @pr 添加更新数据内容
	 */
	public void adddata(List addlist){
		// A null argument is treated as empty, and the view is still notified.
		if (addlist==null) {
			addlist=new ArrayList<Object>();
		}
		// New items go after the existing ones: 3 items plus 2 added gives getCount 5.
		list.addAll(addlist);
		notifyDataSetChanged();
	}
	
	/**
	 * @pr 更新适配器内容
	 * @param newlist 数据 
	 */
	public void updata(List newlist){
		if (newlist==null) {
			newlist=new ArrayList<Object>();
		}
		// Copied first, so a newlist that is the same object as list is not emptied by clear().
		newlist=new ArrayList<Object>(newlist);
		// Clearing and refilling keeps the same list object, so the reference held in list stays
		// valid.
		list.clear();
		list.addAll(newlist);
		notifyDataSetChanged();
	}

}
