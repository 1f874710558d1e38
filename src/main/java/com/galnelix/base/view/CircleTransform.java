/*
 * A Glide transformation that crops the middle square of a bitmap and paints it into a circle. The
 * output side equals the source's shorter side, whatever outWidth and outHeight are. getId gives
 * Glide its cache key for this transformation.
 */
package com.galnelix.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 描述：Glide圆形图片，取图片中间的正方形裁成圆形
 */
public class CircleTransform extends BitmapTransformation
{

	public CircleTransform(Context context)
	{
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
	{
		if (toTransform == null)
		{
			return null;
		}
		// Example: a 200×300 source gives size 200.
		int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
		// Reuses a pooled bitmap when one fits and only allocates a new one when the pool returns
		// null.
		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null)
		{
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}
		// CLAMP only matters outside the source bounds, and the circle stays inside them.
		BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// 把原图中间的正方形移到结果的原点
		Matrix matrix = new Matrix();
		// For 200×300 the shift is (0, -50), so rows 50 to 249 of the source fill the square.
		matrix.setTranslate(-(toTransform.getWidth() - size) / 2f, -(toTransform.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint();
		paint.setShader(shader);
		paint.setAntiAlias(true);
		// The circle touches all four edges of the square, and the corners stay transparent.
		float r = size / 2f;
		new Canvas(result).drawCircle(r, r, r, paint);
		return result;
	}

	@Override
	public String getId()
	{
		// Every instance shares one key, since the result depends only on the source bitmap.
		return getClass().getName();
	}
}
