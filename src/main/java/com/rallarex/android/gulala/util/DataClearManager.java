package com.rallarex.android.gulala.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存大小和清除(应用的缓存目录)
 */
public class DataClearManager {

	public static String getTotalCacheSize(Context context) {
		return getFormatSize(getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir()));
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		deleteDir(context.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		long size = 0;
		File[] files = file == null ? null : file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}

	private static void deleteDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
				f.delete();
			}
		}
	}

	/** 如 0K, 12.5K, 1.2M */
	private static String getFormatSize(long size) {
		double kb = size / 1024.0;
		if (kb < 1) {
			return "0K";
		}
		if (kb < 1024) {
			return String.format("%.1fK", kb);
		}
		return String.format("%.1fM", kb / 1024);
	}
}
