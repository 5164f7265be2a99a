/*
 * Lets the user pick a video, mark a start and a stop position on two seek bars measured in
 * milliseconds, set a frame rate, and convert that range to a GIF through VideoToGifUtils. A video
 * can arrive as a JSON intent extra, from a file or path picker, or from a search popup. Every
 * route goes through setVideoEntity, which loads a thumbnail and resets both bars to span the
 * whole video. The seek bar listeners keep start no later than stop and refresh the time labels on
 * each change. save turns the range into time strings and runs the conversion, writing to the
 * cache for a preview or to DCIM for a kept result, while one shared progress popup tracks the
 * run.
 */
package com.syvivel.masterofformat.module.image.video2image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.common.impl.OnVideoListener;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.common.util.VideoUtils;
import com.syvivel.masterofformat.core.ad.AdUtils;
import com.syvivel.masterofformat.core.cache.FormatCache;
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.masterofformat.core.utils.TitleMoreUtils;
import com.syvivel.masterofformat.module.file.SelectFileActivity;
import com.syvivel.masterofformat.module.file.SelectPathActivity;
import com.syvivel.masterofformat.module.index.popup.PercentPopupWindow;
import com.syvivel.masterofformat.module.index.popup.PreviewGifPopupWindow;
import com.syvivel.masterofformat.module.index.popup.SearchVideoPopupWindow;
import com.syvivel.masterofformat.module.index.popup.VideoPlayPopupWindow;
import com.syvivel.masterofformat.module.view.SaveMenuView;
import com.syvivel.tool.media.utils.ffmpeg.VideoToGifUtils;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class VideoToGifActivity extends BaseAppActivity implements View.OnClickListener {
    /**
     * Serializes the entity to JSON under the "video" key, which initData reads back, so both
     * sides must keep that key and the VideoEntity shape in step.
     */
    public static void startThisActivity(Activity activity, VideoEntity videoEntity) {
        Intent intent = new Intent(activity, VideoToGifActivity.class);
        intent.putExtra("video", new Gson().toJson(videoEntity));
        activity.startActivity(intent);
    }
    private ImageView ivImg;
    /**
     * Holds the frame rate as text; save reads it straight from this view, so the label is the
     * only store of that setting.
     */
    private TextView tv_frame;
    private VideoEntity videoEntity;
    private SaveMenuView saveMenuView;
    /**
     * Progress on both bars is a position in milliseconds, bounded by the max that setVideoEntity
     * sets from the video duration.
     */
    private SeekBar sbStart;
    private SeekBar sbStop;
    /**
     * Created on first use and then reused, so its listener is attached only once.
     */
    private SearchVideoPopupWindow searchPopupWindow;
    /**
     * Built in onCreateActivity and shared by every preview and save run.
     */
    private PercentPopupWindow percentPopupWindow;

    private TextView tv_start_1;
    private TextView tv_start_2;
    private TextView tv_start_3;
    private TextView tv_stop_1;
    private TextView tv_stop_2;
    private TextView tv_stop_3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_to_gif;
    }

    @Override
    protected void initData() {
        String video = getIntent().getStringExtra("video");
        // Gson returns null for a missing extra, and setVideoEntity then returns early, so the
        // screen opens with no video selected.
        this.videoEntity = new Gson().fromJson(video, VideoEntity.class);
    }

    @Override
    protected void initView() {
        // These views pass this activity as their listener, so each id below must have a matching
        // case in onClick.
        findView(R.id.lly_select_file, this);
        findView(R.id.lly_select_path, this);
        findView(R.id.lly_select_list, this);
        findView(R.id.lly_frame, this);
        findView(R.id.tv_preview, this);
        tv_frame = findView(R.id.tv_frame);
        ivImg = findView(R.id.iv_img, this);

        sbStart = findView(R.id.sb_start);
        sbStop = findView(R.id.sb_stop);
        tv_start_1 = findView(R.id.tv_start_1);
        tv_start_2 = findView(R.id.tv_start_2);
        tv_start_3 = findView(R.id.tv_start_3);
        tv_stop_1 = findView(R.id.tv_stop_1);
        tv_stop_2 = findView(R.id.tv_stop_2);
        tv_stop_3 = findView(R.id.tv_stop_3);
        findView(R.id.iv_start_plus_1, this);
        findView(R.id.iv_start_plus_2, this);
        findView(R.id.iv_start_plus_3, this);
        findView(R.id.iv_start_minute_1, this);
        findView(R.id.iv_start_minute_2, this);
        findView(R.id.iv_start_minute_3, this);

        findView(R.id.iv_stop_plus_1, this);
        findView(R.id.iv_stop_plus_2, this);
        findView(R.id.iv_stop_plus_3, this);
        findView(R.id.iv_stop_minute_1, this);
        findView(R.id.iv_stop_minute_2, this);
        findView(R.id.iv_stop_minute_3, this);

        sbStart.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changing the progress from inside the listener calls it again, and on that
                // second call the bars are equal, so the loop stops. A start moved past the stop
                // is pulled back to the stop, which can make the range zero.
                if (sbStart.getProgress() > sbStop.getProgress()) {
                    sbStart.setProgress(sbStop.getProgress());
                }
                updateTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbStop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors the start bar: a stop dragged below the start is lifted back to the
                // start.
                if (sbStop.getProgress() < sbStart.getProgress()) {
                    sbStop.setProgress(sbStart.getProgress());
                }
                updateTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The save button runs the same path as preview, but save(true) writes to DCIM and counts
        // the use.
        saveMenuView = SaveMenuView.initSave(getActivity(), findView(R.id.rly_save), () -> {
            save(true);
        });
    }

    @Override
    protected void onCreateActivity() {
        initTitle("视频转GIF");
        setTitleBack();
        setTitleRight("更多", v -> {
            TitleMoreUtils.showMore(getActivity());
        });
        // Needs the seek bars and image view bound in initView; a null entity from initData leaves
        // the bars at their layout defaults.
        setVideoEntity(videoEntity);
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 6);
        percentPopupWindow = new PercentPopupWindow(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_select_file:
                // An empty path means nothing was chosen, so the current video is kept.
                SelectFileActivity.startThisActivity(getActivity(), 1, new OnStringListener() {
                    @Override
                    public void callback(String path) {
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }
                        VideoEntity videoEntity = VideoUtils.initVideo(path);
                        setVideoEntity(videoEntity);
                    }
                });
                break;
            case R.id.lly_frame:
                EditorPopupWindow editorPopupWindow = new EditorPopupWindow(getActivity());
                editorPopupWindow.setTitle("帧率");
                // Seeds the editor with the current frame rate, so confirming with no edit keeps
                // the same value.
                editorPopupWindow.getEtContent().setText(tv_frame.getText());
                editorPopupWindow.setOnClickRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = editorPopupWindow.getEtContent().getText().toString();
                        try {
                            // Any text that parses as an int is accepted, including zero or
                            // negative values; the stored text is normalized, so "012" becomes
                            // "12". Anything else shows an error toast and leaves the label
                            // unchanged.
                            int num = Integer.parseInt(value);
                            tv_frame.setText(num + "");
                        } catch (Exception e) {
                            ToastUtils.showToast(getApplicationContext(), "请输入正确的数字");
                        }
                    }
                });
                editorPopupWindow.show();
                break;
            case R.id.lly_select_path:
                SelectPathActivity.startThisActivity(getActivity(), new OnStringListener() {
                    @Override
                    public void callback(String path) {
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }
                        boolean isVideo = false;
                        // A path passes if it ends with any suffix in the cached video format
                        // list. For example, with "mp4" in the list, "/x/a.mp4" passes, while
                        // "/x/a.MP4" only passes if that exact suffix is listed, because endsWith
                        // is case-sensitive. The loop does not stop at the first match.
                        for (String f : FormatCache.getVideoFormatList(getContext())) {
                            if (path.endsWith(f)) {
                                isVideo = true;
                            }
                        }
                        if (!isVideo) {
                            ToastUtils.showToast(getContext(), "请选择视频文件");
                            return;
                        }
                        VideoEntity videoEntity = VideoUtils.initVideo(path);
                        setVideoEntity(videoEntity);
                    }
                });
                break;
            case R.id.lly_select_list:
                if (searchPopupWindow == null) {
                    searchPopupWindow = new SearchVideoPopupWindow(getActivity());
                    searchPopupWindow.setOnVideoListener(new OnVideoListener() {
                        @Override
                        public void onCallback(VideoEntity videoEntity) {
                            // A null pick closes the search without replacing the current video.
                            if (videoEntity == null) {
                                return;
                            }
                            setVideoEntity(videoEntity);
                        }
                    });
                }
                searchPopupWindow.showForAlpha();
                break;
            case R.id.iv_img:
                if (videoEntity == null) {
                    return;
                }
                // Opens a new player popup on each tap, playing the current video.
                VideoPlayPopupWindow videoPlayPopupWindow = new VideoPlayPopupWindow(getActivity());
                videoPlayPopupWindow.play(videoEntity);
                break;
            case R.id.tv_preview:
                save(false);
                break;
            case R.id.iv_start_plus_1:
                // Steps are one minute, one second and 50 ms. SeekBar clamps the result to between
                // 0 and max, and the change listener then keeps start no later than stop. For
                // example, a start of 30000 with a max of 60000 rises to 60000, not 90000.
                sbStart.setProgress(sbStart.getProgress() + 1000 * 60);
                break;
            case R.id.iv_start_plus_2:
                sbStart.setProgress(sbStart.getProgress() + 1000);
                break;
            case R.id.iv_start_plus_3:
                sbStart.setProgress(sbStart.getProgress() + 50);
                break;
            case R.id.iv_start_minute_1:
                sbStart.setProgress(sbStart.getProgress() - 1000 * 60);
                break;
            case R.id.iv_start_minute_2:
                sbStart.setProgress(sbStart.getProgress() - 1000);
                break;
            case R.id.iv_start_minute_3:
                sbStart.setProgress(sbStart.getProgress() - 50);
                break;
            case R.id.iv_stop_plus_1:
                // Same steps for the stop bar. A decrease below the start is raised back to the
                // start by the stop listener.
                sbStop.setProgress(sbStop.getProgress() + 1000 * 60);
                break;
            case R.id.iv_stop_plus_2:
                sbStop.setProgress(sbStop.getProgress() + 1000);
                break;
            case R.id.iv_stop_plus_3:
                sbStop.setProgress(sbStop.getProgress() + 50);
                break;
            case R.id.iv_stop_minute_1:
                sbStop.setProgress(sbStop.getProgress() - 1000 * 60);
                break;
            case R.id.iv_stop_minute_2:
                sbStop.setProgress(sbStop.getProgress() - 1000);
                break;
            case R.id.iv_stop_minute_3:
                sbStop.setProgress(sbStop.getProgress() - 50);
                break;
        }
    }

    private void updateTime() {
        // Splits each position into minute, second and millisecond fields. For example, 65250 ms
        // shows as "01", "05" and "250". The minute field counts whole minutes, so 1 h 1 min shows
        // as "61".
        tv_start_1.setText(String.format(Locale.getDefault(), "%02d", sbStart.getProgress() / 60000));
        tv_start_2.setText(DateUtil.long2String(sbStart.getProgress(), "ss"));
        tv_start_3.setText(DateUtil.long2String(sbStart.getProgress(), "SSS"));
        tv_stop_1.setText(String.format(Locale.getDefault(), "%02d", sbStop.getProgress() / 60000));
        tv_stop_2.setText(DateUtil.long2String(sbStop.getProgress(), "ss"));
        tv_stop_3.setText(DateUtil.long2String(sbStop.getProgress(), "SSS"));
    }

    /**
     * Public entry for every source of a video. Null input is ignored, so a failed pick keeps the
     * earlier selection.
     */
    public void setVideoEntity(VideoEntity videoEntity) {
        if (videoEntity == null) {
            return;
        }
        this.videoEntity = videoEntity;
        Glide.with(getActivity()).load(Uri.fromFile(new File(videoEntity.getPath()))).into(ivImg);

        // setMax runs before the progress is set, so the old positions are clamped to the new
        // length rather than left outside it. The duration is cast to int, so it must fit in an
        // int of milliseconds.
        sbStart.setMax((int) videoEntity.getDuration());
        sbStop.setMax((int) videoEntity.getDuration());
        // Start is reset to 0 before stop is set to the end, so the stop listener never sees stop
        // below start during the reset. The selection then covers the whole video.
        sbStart.setProgress(0);
        sbStop.setProgress((int) videoEntity.getDuration());
    }

    /**
     * isSave picks the destination: true writes a named file in DCIM and counts a use on success,
     * false writes a random name in the cache path for a preview only.
     */
    private void save(boolean isSave) {
        if (videoEntity == null) {
            ToastUtils.showToast(getContext(), "请先选择需要处理的视频");
            return;
        }
        // A range under two seconds is rejected. For example, a start of 1000 and a stop of 2500
        // give 1500 and show a toast, while 1000 to 3000 is allowed.
        if ((sbStop.getProgress() - sbStart.getProgress()) < 2000) {
            ToastUtils.showToast(getContext(), "选择范围不能低于2秒");
            return;
        }
        String outputCache;
        if (isSave) {
            outputCache = new MyPathConfig().getDCIM() + "/格式大师_" + UUID.randomUUID().toString() + ".gif";
        } else {
            outputCache = new MyPathConfig().getCachePath() + "/" + UUID.randomUUID().toString() + ".gif";
        }
        // From 1 hour on the times need the hour field, as in the screenshot
        String format = videoEntity.getDuration() >= 1000 * 60 * 60 ? "HH:mm:ss.SSS" : "mm:ss.SSS";
        // 开始时间
        String startTime = DateUtil.long2String(sbStart.getProgress(), format);
        // 持续时间
        String duration = DateUtil.long2String((sbStop.getProgress() - sbStart.getProgress()), format);

        percentPopupWindow.setTextShow("正在转换");
        percentPopupWindow.show();
        // The range is passed both as formatted clock strings and as a raw millisecond count,
        // along with the frame rate text exactly as shown in the label.
        VideoToGifUtils.toGif(videoEntity.getPath(), startTime, duration,
                sbStop.getProgress() - sbStart.getProgress(), tv_frame.getText().toString(), outputCache, new OnFFmpegRunListener() {
                    @Override
                    public void progress(int mss, int time) {
                        // Forwards the progress values unchanged to the popup.
                        percentPopupWindow.setPercent(mss, time);
                    }

                    @Override
                    public void onFinish() {
                        // On success the popup closes and the output is shown in a preview popup;
                        // the same file path serves both preview and save runs.
                        percentPopupWindow.dismiss();
                        ToastUtils.showToast(getContext(), "转换成功");
                        new PreviewGifPopupWindow(getActivity()).showImg(outputCache);
                        if (isSave) {
                            // Only kept saves count against the save menu's uses; previews do not.
                            saveMenuView.useUseNum();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Only logs the cancel; the progress popup is not closed here.
                        ALog.e("任务取消");
                    }

                    @Override
                    public void onError(String msg) {
                        // Closes the progress popup; the error message is not shown to the user.
                        percentPopupWindow.dismiss();
                    }
                });
    }
}
