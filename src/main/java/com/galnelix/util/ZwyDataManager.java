/*
 * Empties the app's internal or external cache directory, keeping the directory itself.
 */
package com.galnelix.util;

import android.content.Context;

import java.io.File;

/**
 * 描述：清除缓存
 */
public class ZwyDataManager
{
	/**
	 * 清除外部缓存目录（getExternalCacheDir）下的内容
	 */
	public static void cleanExternalCache(Context context)
	{
		deleteContents(context.getExternalCacheDir());
	}

	/**
	 * 清除内部缓存目录（getCacheDir）下的内容
	 */
	public static void cleanInternalCache(Context context)
	{
		deleteContents(context.getCacheDir());
	}

	private static void deleteContents(File dir)
	{
		if (dir == null || !dir.isDirectory())
		{
			return;
		}
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file.isDirectory())
			{
				// Children are deleted first because File.delete fails on a directory that is not
				// empty.
				deleteContents(file);
			}
			// Failed deletes are ignored.
			file.delete();
		}
	}
}
