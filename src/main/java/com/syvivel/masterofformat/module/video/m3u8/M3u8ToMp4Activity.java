/*
 * Downloads an m3u8 stream from a link the user types or pastes and saves it as an mp4 through the
 * Aria download library. The save button checks storage permission. m3u8ByUrl then reads the
 * input, creates the task and shows a progress popup; dismissing that popup stops the task. Aria
 * events reach the activity through the registered listener proxy, which calls running,
 * taskComplete and taskFail. Those three share the percentPopupWindow field and do nothing while
 * it is null.
 */
package com.syvivel.masterofformat.module.video.m3u8;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.m3u8.M3U8VodOption;
import com.arialyy.aria.core.task.DownloadTask;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.core.ad.AdUtils;
import com.syvivel.masterofformat.core.utils.TitleMoreUtils;
import com.syvivel.masterofformat.module.index.popup.PercentPopupWindow;

import java.io.File;
import java.util.UUID;

/**
 * m3u8下载功能
 */
public class M3u8ToMp4Activity extends BaseAppActivity implements View.OnClickListener {
    private EditText etInput;
    /**
     * Progress popup of the latest download; it is replaced on each m3u8ByUrl call and is null
     * until the first one.
     */
    private PercentPopupWindow percentPopupWindow;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        etInput = findView(R.id.et_input);
        findView(R.id.tv_save, this);
        findView(R.id.tv_clear, this);
        findView(R.id.tv_pass, this);
    }

    @Override
    protected void onCreateActivity() {
        initTitle("m3u8转mp4");
        setTitleBack();
        setTitleRight("更多", v -> {
            TitleMoreUtils.showMore(getActivity());
        });

        // Registering with Aria is what connects its task events for this activity to running,
        // taskComplete and taskFail.
        Aria.download(this).register();

        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 8);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_m3u8_to_mp4;
    }

    private void checkPermission() {
        // Write permission is checked first. If it is missing, a prompt offers to request it, and
        // the download starts once the request returns, whatever its result.
        permissionCheck1(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, res -> {
            if (!res) {
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent("无文件读写权限", "本功能需要用到您的文件读写权限，请授权后重试");
                toastPopup.setOnClickRightListener("前往授权", v -> {
                    permissionRequests(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, res2 -> {
                        m3u8ByUrl();
                    });

                });
                toastPopup.show();
            } else {
                m3u8ByUrl();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear:
                etInput.setText("");
                break;
            case R.id.tv_pass:
                try {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // An empty clipboard or a non-text item throws here and lands in the catch,
                    // which shows a toast instead.
                    String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                    etInput.setText(link);
                } catch (Exception e) {
                    ToastUtils.showToast(getActivity(), "读取粘贴板失败");
                }
                break;
            case R.id.tv_save:
                checkPermission();
                break;
        }
    }

    /**
     * 通过网址下载m3u8
     */
    private void m3u8ByUrl() {
        // getInput has already shown a toast and returned null for empty text, so this only stops.
        String url = getInput();
        if (StrUtils.isEmpty(url)) {
            return;
        }
        MyPathConfig myPathConfig = new MyPathConfig();
        // A random UUID in the file name keeps each download from overwriting an earlier one in
        // the video folder.
        String path = myPathConfig.getMusicMyVideoPath() + File.separator + "m3u8下载_" + UUID.randomUUID().toString() + ".mp4";
        percentPopupWindow = new PercentPopupWindow(getActivity());
        percentPopupWindow.setTextShow("正在下载");

        M3U8VodOption m3U8VodOption = new M3U8VodOption();
        long taskId = Aria.download(this)
                .load(url)
                .setFilePath(path, true)
                .m3u8VodOption(m3U8VodOption)
                .create();
        ALog.e("任务ID:{}", taskId);
        // A task id of -1 is treated as a failed creation, and the popup built above is then never
        // shown.
        if (taskId == -1) {
            ToastUtils.showToast(getActivity(), "任务失败");
            return;
        }
        // Closing the popup stops the task by its id, so dismissing it cancels the download.
        percentPopupWindow.setOnDismissListener(new PercentPopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ALog.e("取消下载任务");
                Aria.download(M3u8ToMp4Activity.this).load(taskId).stop();
            }
        });
        percentPopupWindow.showForAlpha();
    }


    /**
     * 正在进行中
     */
    protected void running(DownloadTask task) {
        ALog.e("下载速度：{}", task.getSpeed());
        // Task events can arrive before any download was started from this screen, so a null popup
        // is skipped.
        if (XyObjUtils.isEmpty(percentPopupWindow)) {
            return;
        }
        // The task's percent is shown against a maximum of 100.
        percentPopupWindow.setPercent(task.getPercent(), 100);
    }

    /**
     * 下载完成
     */
    void taskComplete(DownloadTask task) {
        if (XyObjUtils.isEmpty(percentPopupWindow)) {
            return;
        }
        if (XyObjUtils.isEmpty(task)) {
            ToastUtils.showToast(getActivity(), "未知错误");
            return;
        }

        ALog.e("下载完成");
        // The success popup reports the file path taken from the finished task.
        percentPopupWindow.dismiss();
        ToastPopup toastPopup = new ToastPopup(getActivity());
        toastPopup.setContent("下载成功", StrUtils.format("可在“媒体库/我的视频”中查看，文件保存路径为：{}", task.getFilePath()));
        toastPopup.show();
    }

    /**
     * 下载失败
     */
    void taskFail(DownloadTask task) {
        if (XyObjUtils.isEmpty(percentPopupWindow)) {
            return;
        }
        String message = "下载失败";
        ALog.e("下载失败");
        percentPopupWindow.dismiss();
        // Without a task the generic message stays; otherwise the task's extend field is appended
        // to it.
        if (XyObjUtils.isNotEmpty(task)) {
            message = StrUtils.format("下载失败：{}", task.getExtendField());
        }
        ALog.e(message);
        ToastUtils.showToast(getActivity(), message);
    }

    /**
     * 获取输入内容
     */
    public String getInput() {
        String input = etInput.getText().toString();
        // Only a zero-length string counts as empty, so spaces alone pass through as a link.
        if (TextUtils.isEmpty(input)) {
            ToastUtils.showToast(getContext(), "请输入m3u8链接");
            input = null;
        }
        return input;
    }
}
