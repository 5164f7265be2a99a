/*
 * Captures a single frame from a video at a chosen millisecond and lets the user save it to the
 * album. A video can come from the intent as JSON, from the file or path pickers, or from a search
 * popup, and each route goes through setVideoEntity, which previews the file and calls setTime.
 * setTime clamps the position, shows it as text and passes that text to an ffmpeg-based helper
 * that writes a JPEG to the cache. When the helper finishes, the image path is stored for the save
 * menu. The step buttons and the time popup also end in setTime, and nowTime carries the position
 * across videos.
 */
package com.syvivel.masterofformat.module.video.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.ImageUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.common.impl.OnLongListener;
import com.syvivel.masterofformat.common.impl.OnVideoListener;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.common.util.VideoUtils;
import com.syvivel.masterofformat.core.ad.AdUtils;
import com.syvivel.masterofformat.core.cache.FormatCache;
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.masterofformat.core.utils.TitleMoreUtils;
import com.syvivel.masterofformat.module.file.SelectFileActivity;
import com.syvivel.masterofformat.module.file.SelectPathActivity;
import com.syvivel.masterofformat.module.index.popup.SearchVideoPopupWindow;
import com.syvivel.masterofformat.module.index.popup.SelectScreenshotTimePopupWidows;
import com.syvivel.masterofformat.module.view.SaveMenuView;
import com.syvivel.tool.media.utils.ffmpeg.VideoCutImageUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * 视频截图
 */

public class ScreenshotActivity extends BaseAppActivity implements View.OnClickListener {
    private SaveMenuView saveMenuView;
    /**
     * Video being captured. It is null until one is loaded, and while it is null most actions show
     * a toast and stop.
     */
    private VideoEntity videoEntity;
    /**
     * Cache path of the last finished capture. It stays null until a capture succeeds and is the
     * file onSave copies to the album.
     */
    private String nowImgPath;
    private ImageView ivImg;
    private TextView tvTime;
    private SearchVideoPopupWindow searchPopupWindow;
    /**
     * Capture position in milliseconds, kept between 0 and the duration by setTime; a newly loaded
     * video starts at this same position.
     */
    private long nowTime = 1;
    private SelectScreenshotTimePopupWidows selectScreenshotTimePopupWidows;

    public static void startThisActivity(Activity activity, VideoEntity videoEntity) {
        Intent intent = new Intent(activity, ScreenshotActivity.class);
        Gson gson = new Gson();
        // The entity travels as a JSON string under the "video" key, which initData parses back.
        intent.putExtra("video", gson.toJson(videoEntity));
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        String video = getIntent().getStringExtra("video");
        Gson gson = new Gson();
        // A missing extra gives Gson a null string and so a null entity, leaving no video loaded.
        videoEntity = gson.fromJson(video, VideoEntity.class);
    }

    @Override
    protected void initView() {
        ivImg = findView(R.id.iv_img, this);
        tvTime = findView(R.id.tv_time);
        findView(R.id.lly_select_file, this);
        findView(R.id.lly_select_path, this);
        findView(R.id.lly_select_list, this);
        findView(R.id.tv_last_50, this);
        findView(R.id.tv_last_1000, this);
        findView(R.id.tv_next_50, this);
        findView(R.id.tv_next_1000, this);
        findView(R.id.lly_select_time, this);
        saveMenuView = SaveMenuView.initSave(getActivity(), findView(R.id.rly_save), new SaveMenuView.OnSaveMenuViewListener() {
            @Override
            public void onSave() {
                if (videoEntity == null) {
                    ToastUtils.showToast(getContext(), "请先导入视频");
                    return;
                }
                // nowImgPath is set only in the capture's onFinish, so it is null until a capture
                // has succeeded.
                if (nowImgPath == null) {
                    ToastUtils.showToast(getContext(), "截图未完成，请稍后再试");
                    return;
                }
                ImageUtils.saveToAlbum(getActivity(), nowImgPath);
                saveMenuView.useUseNum();
            }
        });
    }

    @Override
    protected void onCreateActivity() {
        initTitle("视频截图");
        setTitleBack();
        setTitleRight("更多", v -> {
            TitleMoreUtils.showMore(getActivity());
        });
        // A null entity is ignored here. Otherwise the first capture is taken at 1 ms.
        setVideoEntity(videoEntity);
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 3);
        selectScreenshotTimePopupWidows = new SelectScreenshotTimePopupWidows(getActivity());
        // A time picked in the popup goes through setTime, so it is clamped just like the step
        // buttons.
        selectScreenshotTimePopupWidows.setOnCallbackListener(new OnLongListener() {
            @Override
            public void onCallback(long time) {
                setTime(time);
            }
        });
    }


    protected int getLayoutId() {
        return R.layout.activity_screenshot;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_select_file:
                SelectFileActivity.startThisActivity(getActivity(), 1, new OnStringListener() {
                    @Override
                    public void callback(String path) {
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }
                        // The file picker's path is used as is; only the path picker below checks
                        // the format.
                        VideoEntity videoEntity = VideoUtils.initVideo(path);
                        ScreenshotActivity.this.setVideoEntity(videoEntity);
                    }
                });
                break;
            case R.id.lly_select_path:
                SelectPathActivity.startThisActivity(getActivity(), new OnStringListener() {
                    @Override
                    public void callback(String path) {
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }
                        boolean isVideo = false;
                        // The path counts as a video if it ends with any entry in the cached
                        // format list. For example, with "mp4" in the list, "a.mp4" passes and
                        // "a.mp3" does not.
                        List<String> videoFormatList = FormatCache.getVideoFormatList(getContext());
                        for (String format : videoFormatList) {
                            if (path.endsWith(format)) {
                                isVideo = true;
                            }
                        }
                        if (!isVideo) {
                            ToastUtils.showToast(getContext(), "请选择视频文件");
                            return;
                        }
                        VideoEntity videoEntity = VideoUtils.initVideo(path);
                        ScreenshotActivity.this.setVideoEntity(videoEntity);
                    }
                });
                break;
            case R.id.lly_select_list:
                // The search popup is built once and reused, along with its listener.
                if (searchPopupWindow == null) {
                    searchPopupWindow = new SearchVideoPopupWindow(getActivity());
                    searchPopupWindow.setOnVideoListener(new OnVideoListener() {
                        @Override
                        public void onCallback(VideoEntity data) {
                            if (data != null) {
                                ScreenshotActivity.this.setVideoEntity(data);
                            }
                        }
                    });
                }
                searchPopupWindow.showForAlpha();
                break;
            case R.id.lly_select_time:
                if (videoEntity == null) {
                    ToastUtils.showToast(getContext(), "请先导入视频");
                    break;
                }
                // The popup receives the current position and the video's duration.
                selectScreenshotTimePopupWidows.show(nowTime, videoEntity.getDuration());
                break;
            case R.id.tv_last_50:
                // Steps are in milliseconds and setTime clamps them. A position of 30 minus 50
                // gives 0, and on a 5000 ms video 4500 plus 1000 gives 5000.
                setTime(nowTime - 50);
                break;
            case R.id.tv_last_1000:
                setTime(nowTime - 1000);
                break;
            case R.id.tv_next_50:
                setTime(nowTime + 50);
                break;
            case R.id.tv_next_1000:
                setTime(nowTime + 1000);
                break;
        }
    }

    /**
     * Replaces the video and takes its capture at the current time, as setTime does.
     */
    public void setVideoEntity(VideoEntity videoEntity) {
        if (videoEntity == null) {
            return;
        }
        this.videoEntity = videoEntity;
        File file = new File(videoEntity.getPath());
        // Glide first shows a frame decoded from the video file, and the finished capture later
        // replaces it.
        Glide.with(getActivity()).load(Uri.fromFile(file)).into(ivImg);
        setTime(nowTime);
    }

    /**
     * 设置时间
     */
    private void setTime(long time) {
        if (videoEntity == null) {
            ToastUtils.showToast(getContext(), "请先导入视频");
            return;
        }
        if (time > videoEntity.getDuration()) {
            time = videoEntity.getDuration();
        }
        if (time < 0) {
            time = 0;
        }
        nowTime = time;
        // Durations from 1 hour (3,600,000 ms) need an hour field. For example, 1050 ms shows
        // as "00:01.050" without it.
        if (videoEntity.getDuration() >= 1000 * 60 * 60) {
            tvTime.setText(DateUtil.long2String(nowTime, "HH:mm:ss.SSS"));
        } else {
            tvTime.setText(DateUtil.long2String(nowTime, "mm:ss.SSS"));
        }
        // The loading text stays until onError or onFinish dismisses it.
        showTextLoading("正在处理……");
        MyPathConfig myPathConfig = new MyPathConfig();
        // Each capture writes a new UUID-named JPEG to the cache folder, so earlier captures are
        // not overwritten.
        String outputCache = myPathConfig.getCachePath() + "/格式大师截图-" + UUID.randomUUID().toString() + ".jpg";
        // The seek position passed is the text just shown, not nowTime, so the chosen format
        // decides what the helper reads. The duration is passed as well.
        VideoCutImageUtils.toImage(videoEntity.getPath(), tvTime.getText().toString(), videoEntity.getDuration(), outputCache, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                ALog.e("任务取消");
            }

            @Override
            public void onError(String error) {
                // On error nowImgPath keeps the previous capture, so saving stores the last frame
                // that succeeded.
                dismissTextLoading();
                ToastUtils.showToast(getContext(), "截图失败，未知错误");
            }

            @Override
            public void progress(int progress, int interval) {
            }

            @Override
            public void onFinish() {
                dismissTextLoading();
                // The new path is published for onSave only here, once the capture has finished.
                nowImgPath = outputCache;
                Glide.with(getActivity()).load(Uri.fromFile(new File(nowImgPath))).into(ivImg);
            }
        });
    }
}
