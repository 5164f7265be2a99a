package com.syvivel.common.utils.storage;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.SystemUtils;

/**
 * 文件读写权限的检测与申请
 */
public class StoragePermission1Utils extends BaseSharedPreferences {

	/**
	 * Preference key under which the last storage permission result is cached.
	 */
	private static final String CACHE_APP_IS_FILE_PERMISSION = "CACHE_APP_IS_FILE_PERMISSION";//文件读写权限

	/**
	 * 文件读写权限
	 */
	public static boolean isOutPer() {
		// Returns the cached result, not a live check; false until a check has stored one.
		return getOutPer();
	}

	/**
	 * API 30+ checks all-files access, older versions WRITE_EXTERNAL_STORAGE; the result is cached
	 * before the listener runs.
	 */
	public static void isOutPer(BaseActivity mActivity, OnBooleanListener listener) {
		//如果手机API大于等于30也就是安卓11,则检测所有文件权限
		if (Build.VERSION.SDK_INT >= 30) {
			setOutPer(Environment.isExternalStorageManager());
			listener.callback(Environment.isExternalStorageManager());
			return;
		}

		mActivity.permissionCheck(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, (boolean granted) -> {
			setOutPer(granted);
			listener.callback(granted);
		});
	}

	/**
	 * 检测Android 11+全部文件权限
	 */
	public static boolean isTopPermission() {
		//如果手机API大于等于30也就是安卓11,则检测所有文件权限
		if (Build.VERSION.SDK_INT >= 30) {
			if (Environment.isExternalStorageManager()) {
				// Only a grant is cached here; a missing grant leaves an earlier cached true in
				// place.
				setOutPer(true);
				return true;
			}
		}
		return false;
	}

	public static void open(BaseActivity mActivity) {
		StoragePopup popup = new StoragePopup(mActivity);
		popup.show();
	}

	public static void checkAndToast(BaseActivity mActivity) {
		checkByFirst(mActivity, granted -> {
			if (granted) return;
			open(mActivity);
		});
	}

	/**
	 * All-files access is tried first, then WRITE_EXTERNAL_STORAGE; either grant reports true.
	 * Below API 30 checkAll always reports false, so the storage check alone decides.
	 */
	public static void checkByFirst(BaseActivity mActivity, OnBooleanListener listener) {
		//全部文件读写权限
		checkAll(allGranted -> {
			if (allGranted) {
				listener.callback(true);
				return;
			}

			//存储读写权限
			checkStorage(mActivity, storageGranted -> {
				if (storageGranted) {
					listener.callback(true);
					return;
				}

				listener.callback(false);
			});

		});
	}

	/**
	 * Reports without touching the cache; below API 30 always false.
	 */
	public static void checkAll(OnBooleanListener listener) {
		//如果手机API大于等于30也就是安卓11,则检测所有文件权限
		if (Build.VERSION.SDK_INT >= 30) {
			ALog.e("AndroidR存储权限，需要特殊处理");
			if (Environment.isExternalStorageManager()) {
				ALog.e("有存储权限了");
				listener.callback(true);
			} else {
				listener.callback(false);
			}
		} else {
			listener.callback(false);
		}
	}

	public static void checkStorage(BaseActivity mActivity, OnBooleanListener listener) {
		mActivity.permissionCheck(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, granted -> {
			listener.callback(granted);
		});
	}

	public static void applyAll(BaseActivity mActivity) {
		if (Build.VERSION.SDK_INT >= 30) {
			Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
			intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
			// Request code 1; this method does not wait for or read the result.
			mActivity.startActivityForResult(intent, 1);
		}
	}

	public static void applyStorage(BaseActivity mActivity, OnBooleanListener listener) {
		mActivity.permissionRequests(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, granted -> {
			listener.callback(granted);
		});
	}
	
	public static boolean getOutPer() {
		return getBoolean(SystemUtils.context, CACHE_APP_IS_FILE_PERMISSION, false);
	}
	
	public static void setOutPer(boolean granted) {
		setBoolean(SystemUtils.context, CACHE_APP_IS_FILE_PERMISSION, granted);
	}
}
