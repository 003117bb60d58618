/*
 * Static helpers around package metadata: reading this app's version name, parsing an APK
 * archive's package info, deriving a base name from an APK path, renaming files and checking
 * whether another package is installed. Several methods catch their failures and return null,
 * false or an empty string instead of throwing.
 */
package com.zalrevio.mobilecheckroom.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lidroid.xutils.util.LogUtils;
import com.zalrevio.L;

import java.io.File;
import java.util.List;

public class GetApkInfoUtil {
	private static final String TAG ="GetApkInfoUtil";  

	/**
	 * 获取本地应用版本名
	 */
	public static String getAppVersion(Context context) {	
		// Stays null if the lookup fails, and callers receive that null.
		String verName = null;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			verName = info.versionName;
		} catch (Exception e) {
			L.e(TAG,"获取版本号失败");
		}		
		return verName;
	}	
	
	/**
	 * 获取apk文件的包信息
	 */	
	public static PackageInfo getLocalApkInfo(Context context,String apkPath,PackageManager pm){
		PackageInfo pkgInfo = null;	
		try {			
			// The result is null both on exception and when getPackageArchiveInfo cannot parse the
			// archive, since that call then returns null itself.
			pkgInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			LogUtils.d("获取包名信息失败");
		}		
		return pkgInfo;
	}
	
	/**
	 * 获取不带扩展名的apk文件名
	 */	
	public static String getApkFileName(String filePath){
		String fileName = null;	
		if(filePath!=null&&filePath.length()>0){
			int i =filePath.lastIndexOf("/");
			// Drops everything up to the last slash and exactly four trailing characters, e.g.
			// /sdcard/app.apk gives app; with no slash, lastIndexOf is -1 and the name starts at
			// index 0.
			fileName = filePath.substring(i+1,filePath.length()-4);
		}
		return fileName;
	}
	
	/**
	 * 重命名
	 */	
	public static void fileRename(String oldPath,String newPath){
		try {
			File oldFile  = new File(oldPath);
			File newFile = new File(newPath);
			// renameTo reports failure by returning false rather than throwing, so the catch
			// covers only unexpected exceptions.
			oldFile.renameTo(newFile);
		} catch (Exception e) {
			LogUtils.d("重命名失败");
		}
	}
	
	/**
	 * Looks up the named package directly; NameNotFoundException means it is not installed, and
	 * false is returned.
	 */
	public static boolean isAvilible(Context context, String packageName){
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		return packageInfo != null;
	}
	
	/**
	 * Scans the full installed list rather than looking up one package; a null packageName always
	 * yields false.
	 */
	public static boolean isInstalled(Context context, String packageName) {
        boolean hasInstalled = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        for ( PackageInfo info : pinfo ) {
            if ( packageName != null && packageName.equals(info.packageName) ) {
                hasInstalled = true;
                break;
            }
        }
        return hasInstalled;
    }
	
	public static String getAppPackage(Context context) {
		String packageName = "";
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}
	
	
}
