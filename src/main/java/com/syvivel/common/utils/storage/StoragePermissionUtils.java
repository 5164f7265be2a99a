/*
 * Checks and requests write access to shared storage, splitting on API level 30. On Android 11 and
 * later it asks Environment.isExternalStorageManager and sends the user to the all-files-access
 * settings screen; below that it routes WRITE_EXTERNAL_STORAGE through the activity's
 * permissionCheck and permissionRequests callbacks. Results come back through OnBooleanListener,
 * so callers must act inside the callback, not after the call returns. Several methods store the
 * last known result in shared preferences under one key, which getOutPer and the no-argument
 * isOutPer read back without checking again.
 */
package com.syvivel.common.utils.storage;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.SystemUtils;

/**
 * 文件读写权限的检测与申请
 */
public class StoragePermissionUtils extends BaseSharedPreferences {

	/**
	 * 检测文件读写权限,并提示
	 */
	public static void checkStoragePermissionAndToast(BaseActivity mActivity, OnStringListener listener) {
		// The listener runs, with null, only when access is granted; on denial the explanation
		// popup is shown instead and the listener is never called.
		checkStoragePermission(mActivity, granted -> {
			if (!granted) {
				noStoragePermission(mActivity);
				return;
			}
			listener.callback(null);
		});
	}

	private static void noStoragePermission(BaseActivity mActivity) {
		ToastPopup popup = new ToastPopup(mActivity);
		popup.setContent(
				"暂无权限",
				"本功能需要使用到文件存储权限，用于读取和写入音频、视频、图片等媒体文件，请点击下方的“授权”按钮授予权限之后重试。"
		);
		// The right button only starts the request; nothing rechecks afterwards, so the feature
		// must be retried by the user as the popup text asks.
		popup.setOnClickRightListener("授权", view -> applyStoragePermission(mActivity));
		popup.show();
	}

	/**
	 * On API 30 and later the answer is known at once and the listener runs before this method
	 * returns; below that, timing depends on the activity's permissionCheck.
	 */
	public static void checkStoragePermission(BaseActivity mActivity, OnBooleanListener listener) {
		//如果手机API大于等于30也就是安卓11,则检测所有文件权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			ALog.e("AndroidR存储权限，需要特殊处理");
			if (Environment.isExternalStorageManager()) {
				ALog.e("有存储权限了");
				listener.callback(true);
			} else {
				listener.callback(false);
			}
		} else {
			mActivity.permissionCheck(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, granted -> {
				listener.callback(granted);
			});
		}
	}

	public static void applyStoragePermission(BaseActivity mActivity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
			// The package URI opens the settings page for this app directly; the result comes back
			// to the activity's onActivityResult with request code 1.
			intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
			mActivity.startActivityForResult(intent, 1);
		} else {
			mActivity.permissionRequests(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, granted -> {

			});
		}
	}

	private static final String CACHE_APP_IS_FILE_PERMISSION = "CACHE_APP_IS_FILE_PERMISSION";//文件读写权限

	/**
	 * 文件读写权限
	 */
	public static boolean isOutPer() {
		return getOutPer();
	}

	public static void isOutPer(BaseActivity mActivity, OnBooleanListener listener) {
		//如果手机API大于等于30也就是安卓11,则检测所有文件权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// Each call on API 30 and later refreshes the stored value, so getOutPer reflects the
			// latest check made here.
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
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (Environment.isExternalStorageManager()) {
				// Only true is ever written here; a revoked permission leaves an earlier true in
				// the cache until isOutPer or setOutPer updates it.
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

	public static void checkAll(OnBooleanListener listener) {
		//如果手机API大于等于30也就是安卓11,则检测所有文件权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			ALog.e("AndroidR存储权限，需要特殊处理");
			if (Environment.isExternalStorageManager()) {
				ALog.e("有存储权限了");
				listener.callback(true);
			} else {
				listener.callback(false);
			}
		} else {
			// False here means "not applicable" as well as "not granted", which lets checkByFirst
			// fall back to the runtime permission.
			listener.callback(false);
		}
	}

	public static void checkStorage(BaseActivity mActivity, OnBooleanListener listener) {
		mActivity.permissionCheck(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, granted -> {
			listener.callback(granted);
		});
	}

	public static void applyAll(BaseActivity mActivity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
			intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
			mActivity.startActivityForResult(intent, 1);
		}
	}

	public static void applyStorage(BaseActivity mActivity, OnBooleanListener listener) {
		// Shows the runtime permission request through the activity and forwards its result
		// unchanged.
		mActivity.permissionRequests(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, granted -> {
			listener.callback(granted);
		});
	}
	
	public static boolean getOutPer() {
		// Returns false when nothing has been stored yet.
		return getBoolean(SystemUtils.context, CACHE_APP_IS_FILE_PERMISSION, false);
	}
	
	public static void setOutPer(boolean granted) {
		setBoolean(SystemUtils.context, CACHE_APP_IS_FILE_PERMISSION, granted);
	}
}
