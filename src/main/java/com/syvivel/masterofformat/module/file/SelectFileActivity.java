/*
 * Opens the system picker for one audio or video file and turns the chosen Uri into a local path
 * through UriToFileUtils. The listener and the type are static fields that startThisActivity sets
 * before the screen starts, so only one pick can be pending at a time. callback clears the
 * listener as it fires, which makes every later call a no-op, including the one in finish.
 */
package com.syvivel.masterofformat.module.file;

import android.app.Activity;
import android.content.Intent;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.UriToFileUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.common.util.MyPathConfig;

import java.io.File;

/**
 * 从系统文件选择器选择一个文件，拷贝到缓存目录后回调它的绝对路径；取消时回调null
 */
public class SelectFileActivity extends BaseAppActivity {
    private static final int REQUEST_SELECT = 1001;
    /**
     * 类型 0：音频 1：视频
     */
    private static int type;
    /**
     * Cleared by the first callback, so the listener is told at most once per pick.
     */
    private static OnStringListener onStringListener;

    public static void startThisActivity(Activity activity, OnStringListener onStringListener) {
        // Uses type 0, which is audio.
        startThisActivity(activity, 0, onStringListener);
    }

    public static void startThisActivity(Activity activity, int type, OnStringListener onStringListener) {
        SelectFileActivity.type = type;
        SelectFileActivity.onStringListener = onStringListener;
        activity.startActivity(new Intent(activity, SelectFileActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_file;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreateActivity() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any type other than 1 falls back to audio.
        intent.setType(type == 1 ? "video/*" : "audio/*");
        try {
            startActivityForResult(intent, REQUEST_SELECT);
        } catch (Exception e) {
            // With no picker app available, the screen closes, and finish reports null to the
            // listener.
            ToastUtils.showToast(getContext(), "未找到文件选择器");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for another request code returns without closing the screen.
        if (requestCode != REQUEST_SELECT) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The copy runs here, on the main thread, before the screen closes.
            File file = UriToFileUtils.uriToFile(data.getData(), getContext(), new MyPathConfig().getCachePath());
            if (file == null) {
                ToastUtils.showToast(getContext(), "文件读取失败");
            }
            // A failed copy still reports, with null, so the caller gets an answer either way.
            callback(file == null ? null : file.getAbsolutePath());
        }
        finish();
    }

    @Override
    public void finish() {
        // 关闭时还没有回调（取消选择）则回调null
        callback(null);
        super.finish();
    }

    private static void callback(String path) {
        // The listener is cleared before it is called, so a listener that starts a new pick keeps
        // its new listener in place.
        OnStringListener listener = onStringListener;
        onStringListener = null;
        if (listener != null) {
            listener.callback(path);
        }
    }
}
