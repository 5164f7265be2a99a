package com.syvivel.common.utils.storage;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;

public class StoragePermissionUtils {

	/**
	 * 检测文件读写权限,并提示
	 */
	public static void checkStoragePermissionAndToast(BaseActivity mActivity, OnStringListener listener) {
		// The listener runs only when permission is present, and always with null; otherwise a
		// dialog offers to request it.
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
		popup.setOnClickRightListener("授权", view -> applyStoragePermission(mActivity));
		popup.show();
	}

	/**
	 * On API 30+ only all-files access counts; a WRITE_EXTERNAL_STORAGE grant alone reports false
	 * there.
	 */
	public static void checkStoragePermission(BaseActivity mActivity, OnBooleanListener listener) {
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
			mActivity.permissionCheck(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, granted -> {
				listener.callback(granted);
			});
		}
	}

	public static void applyStoragePermission(BaseActivity mActivity) {
		if (Build.VERSION.SDK_INT >= 30) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
			intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
			// Opens the system all-files settings page for this package with request code 1.
			mActivity.startActivityForResult(intent, 1);
		} else {
			mActivity.permissionRequests(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, granted -> {

			});
		}
	}

}
