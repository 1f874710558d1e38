/*
 * Writes a Bitmap as a PNG file in the temp directory and returns that file, or null when writing
 * fails.
 */
package com.galnelix.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述：图片工具
 */
public class ZwyBitmapUtil
{
	/**
	 * 把图片以PNG写到缓存目录（java.io.tmpdir，在Android上即应用的缓存目录）下的 name + ".png"，
	 * 返回该文件；写入失败时返回null。
	 */
	public File Bitmap2File(Bitmap bitmap, String name)
	{
		File dir = new File(System.getProperty("java.io.tmpdir"));
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		// A file with the same name is overwritten.
		File file = new File(dir, name + ".png");
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return file;
		} catch (IOException e)
		{
			Log.e("ZwyBitmapUtil", "Bitmap2File", e);
			// If mkdirs failed, opening the stream throws and the method ends here.
			return null;
		} finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				} catch (IOException e)
				{
				}
			}
		}
	}
}
