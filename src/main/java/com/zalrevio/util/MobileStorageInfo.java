/*
 * Reads memory and external-storage figures through the Activity given to the constructor. Two
 * methods report the system's available RAM from ActivityManager, one checks that external storage
 * is mounted, and one reports the free space on it.
 */
package com.zalrevio.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MobileStorageInfo {
	private Activity mActivity;
	
	public MobileStorageInfo( Activity activity) {
		this.mActivity = activity;
	}
	
	public int getStorageEmployInfoMB() {
		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		
		long mbSize = mi.availMem / 1024 / 1024;
		
		return (int) mbSize;
	}
	
	/**
	 * The value is cut to whole megabytes before scaling, so the result is always a multiple of
	 * 1024: 1535.9 MB available yields 1535 × 1024 = 1,571,840.
	 */
	public int getStorageEmployInfoKB() {
		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		
		long mbSize = mi.availMem / 1024 / 1024;
		int kbSize  = (int) mbSize * 1024;
		
		return kbSize;
	}
	
	public boolean existSDCard() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns free space, not total size, in MB: available blocks times block size, so 10,000
	 * blocks of 4096 bytes give 39.
	 */
	public long getSDCardSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		return (freeBlocks * blockSize) / 1024 / 1024;
	}
}
