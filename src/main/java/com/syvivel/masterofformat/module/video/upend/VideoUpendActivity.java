/*
 * Lets the user pick one video from a file picker, a path picker or a search list, choose whether
 * the picture is reversed and whether the audio is kept, reversed or muted, pick a definition
 * level, and write a reversed copy with VideoUpendUtils while a progress popup tracks the job. The
 * shared videoEntity field is replaced by setVideoEntity from every source and is read by the
 * image click and by save. Saving takes two steps: save(null) asks for a file name, then calls
 * save again with the full output path. The click handler keeps the option checkboxes mutually
 * exclusive within the video group and within the audio group.
 */
package com.syvivel.masterofformat.module.video.upend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.common.impl.OnVideoListener;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.common.util.VideoUtils;
import com.syvivel.masterofformat.core.ad.AdUtils;
import com.syvivel.masterofformat.core.cache.FormatCache;
import com.syvivel.masterofformat.core.cache.TransVideoCache;
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.masterofformat.core.utils.TitleMoreUtils;
import com.syvivel.masterofformat.module.file.SelectFileActivity;
import com.syvivel.masterofformat.module.file.SelectPathActivity;
import com.syvivel.masterofformat.module.index.IndexEvent;
import com.syvivel.masterofformat.module.index.popup.PercentPopupWindow;
import com.syvivel.masterofformat.module.index.popup.SearchVideoPopupWindow;
import com.syvivel.masterofformat.module.index.popup.SelectStringPopupWindow;
import com.syvivel.masterofformat.module.index.popup.ShowVideoPopupWindow;
import com.syvivel.masterofformat.module.index.popup.VideoPlayPopupWindow;
import com.syvivel.masterofformat.module.index.view.IndexMediaView;
import com.syvivel.masterofformat.module.view.SaveMenuView;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.utils.ffmpeg.VideoUpendUtils;

import java.io.File;
import java.util.List;

public class VideoUpendActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Serializes the entity to JSON under the "video" extra; initData reads the same key back with
     * Gson, so both sides must keep the key and the VideoEntity shape in step.
     */
    public static void startThisActivity(Activity activity, VideoEntity videoEntity) {
        Intent intent = new Intent(activity, VideoUpendActivity.class);
        intent.putExtra("video", new Gson().toJson(videoEntity));
        activity.startActivity(intent);
    }

    /**
     * 清晰度
     */
    private TextView tvDefinition;

    /**
     * 视频倒放
     */
    private CheckBox cbVideoUpend;

    /**
     * 视频原速
     */
    private CheckBox cbVideoNormal;

    /**
     * 音频原速
     */
    private CheckBox cbMusicNormal;

    /**
     * 音频倒放
     */
    private CheckBox cbMusicUpend;

    /**
     * 音频静音
     */
    private CheckBox cbMusicMute;

    /**
     * Shows the current video's file through Glide; clicking it opens a playback popup.
     */
    private ImageView ivImg;

    /**
     * Built in initView; its save action starts the file-name prompt by calling save(null).
     */
    private SaveMenuView saveMenuView;

    private SelectStringPopupWindow selectStringPopupWindow;

    /**
     * Created in onCreateActivity; save also creates one on demand if it is still null.
     */
    private PercentPopupWindow percentPopupWindow;

    /**
     * 视频实体
     */
    private VideoEntity videoEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_upend;
    }

    @Override
    protected void initData() {
        // If the extra is absent, fromJson gets null and returns null, so videoEntity stays null
        // until the user picks a video.
        String json = getIntent().getStringExtra("video");
        videoEntity = new Gson().fromJson(json, VideoEntity.class);
    }

    @Override
    protected void initView() {
        tvDefinition = findView(R.id.tv_definition, this);
        cbVideoUpend = findView(R.id.cb_video_upend, this);
        cbVideoNormal = findView(R.id.cb_video_normal, this);
        cbMusicNormal = findView(R.id.cb_music_normal, this);
        cbMusicUpend = findView(R.id.cb_music_upend, this);
        cbMusicMute = findView(R.id.cb_music_mute, this);
        ivImg = findView(R.id.iv_img, this);

        // The returned views are discarded; these calls pass this so that taps on the four rows
        // reach the cases in onClick.
        findView(R.id.lly_select_file, this);
        findView(R.id.lly_select_path, this);
        findView(R.id.lly_select_list, this);
        findView(R.id.lly_definition, this);

        saveMenuView = SaveMenuView.initSave(getActivity(), findView(R.id.rly_save), () -> save(null));
    }

    @Override
    protected void onCreateActivity() {
        initTitle("视频倒放");
        setTitleBack();
        setTitleRight("更多", view -> TitleMoreUtils.showMore(getActivity()));
        // setVideoEntity ignores null, so an activity started without a video opens with an empty
        // image.
        setVideoEntity(videoEntity);

        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad),findView(R.id.iv_ad_close), 4);

        // 字符串选择
        selectStringPopupWindow = new SelectStringPopupWindow(getActivity());
        // 百分比
        percentPopupWindow = new PercentPopupWindow(getActivity());

        // The label text restores the last chosen definition, and save later maps this text back
        // to a numeric level.
        tvDefinition.setText(TransVideoCache.getDefinition(getActivity()));
    }

    /**
     * 搜索框
     */
    private SearchVideoPopupWindow searchPopupWindow;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 选择文件
            case R.id.lly_select_file:
                // An empty path means the picker returned nothing, and the current video is kept.
                SelectFileActivity.startThisActivity(getActivity(), 1, path -> {
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    setVideoEntity(VideoUtils.initVideo(path));
                });
                break;
            // 选择路径
            case R.id.lly_select_path:
                SelectPathActivity.startThisActivity(getActivity(), path -> {
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    // A path is accepted if it ends with any extension in the cached list; for
                    // example, with "mp4" in the list, "a/b.mp4" passes and "a/b.txt" shows a
                    // toast and is rejected.
                    List<String> types = FormatCache.getVideoFormatList(getContext());
                    boolean isSelect = false;
                    for (String s : types) {
                        if (path.endsWith(s)) {
                            isSelect = true;
                        }
                    }
                    if (!isSelect) {
                        ToastUtils.showToast(getContext(), "请选择视频文件");
                        return;
                    }
                    setVideoEntity(VideoUtils.initVideo(path));
                });
                break;
            // 选择列表
            case R.id.lly_select_list:
                // The search popup and its listener are created on the first click only and reused
                // afterwards; a null entity from the popup leaves the current video unchanged.
                if (searchPopupWindow == null) {
                    searchPopupWindow = new SearchVideoPopupWindow(getActivity());
                    searchPopupWindow.setOnVideoListener(new OnVideoListener() {
                        @Override
                        public void onCallback(VideoEntity videoEntity) {
                            if (videoEntity != null) {
                                setVideoEntity(videoEntity);
                            }
                        }
                    });
                }
                searchPopupWindow.showForAlpha();
                break;
            // 点击图片
            case R.id.iv_img:
                // Each click builds a new playback popup; it does nothing until a video has been
                // chosen.
                if (videoEntity == null) {
                    return;
                }
                VideoPlayPopupWindow videoPlayPopupWindow = new VideoPlayPopupWindow(getActivity());
                videoPlayPopupWindow.play(videoEntity);
                break;
            case R.id.lly_definition:
                // The chosen label is shown at once and stored in TransVideoCache, so the next
                // launch restores it in onCreateActivity.
                selectStringPopupWindow.showFormatList("请选择清晰度", FormatConfig.getDefinition(), new OnStringListener() {
                    @Override
                    public void callback(String content) {
                        tvDefinition.setText(content);
                        TransVideoCache.setDefinition(getActivity(),content);
                    }
                });
                break;
            // 选中按钮
            case R.id.cb_video_upend:
                // The two video boxes act as a radio pair, but only cbVideoUpend.isChecked() is
                // passed to the reverse tool.
                cbVideoUpend.setChecked(true);
                cbVideoNormal.setChecked(false);
                break;
            case R.id.cb_video_normal:
                cbVideoUpend.setChecked(false);
                cbVideoNormal.setChecked(true);
                break;
            // The three audio boxes act as one radio group; save passes only the mute and reverse
            // flags, so "normal" means both flags are false.
            case R.id.cb_music_normal:
                cbMusicNormal.setChecked(true);
                cbMusicUpend.setChecked(false);
                cbMusicMute.setChecked(false);
                break;
            case R.id.cb_music_mute:
                cbMusicNormal.setChecked(false);
                cbMusicUpend.setChecked(false);
                cbMusicMute.setChecked(true);
                break;
            case R.id.cb_music_upend:
                cbMusicNormal.setChecked(false);
                cbMusicUpend.setChecked(true);
                cbMusicMute.setChecked(false);
                break;

            default:
                break;
        }
    }

    public void setVideoEntity(VideoEntity videoEntity) {
        // Null input is ignored, so a failed VideoUtils.initVideo result cannot clear a video that
        // is already loaded.
        if (videoEntity == null) {
            return;
        }
        this.videoEntity = videoEntity;

        //Glide 加载图片简单用法
        Glide.with(getActivity()).load(Uri.fromFile(new File(videoEntity.getPath()))).into(ivImg);
    }

    /**
     * 保存
     */
    private void save(String newFilePath) {
        // Checked before the name prompt, so the user is never asked for a name when there is
        // nothing to process.
        if (videoEntity == null) {
            ToastUtils.showToast(getContext(), "请先选择需要处理的视频");
            return;
        }

        // First step: prompt for a name and return; the confirm button re-enters save with the
        // built path.
        if (newFilePath == null) {
            final EditorPopupWindow editorPopupWindow = new EditorPopupWindow(getActivity());
            editorPopupWindow.setTitle("请传输文件名");
            editorPopupWindow.show();
            editorPopupWindow.setOnClickRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = editorPopupWindow.getEtContent().getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showToast(getActivity(), "文件名不能为空");
                        return;
                    }

                    // For example, the name "clip" becomes the MyPathConfig video folder +
                    // "/clip.mp4"; the ".mp4" suffix is always added.
                    String newPath = new MyPathConfig().getMusicMyVideoPath() + "/" + content + ".mp4";

                    // An existing file is not overwritten; the prompt is shown again so the user
                    // can enter another name.
                    if (MyFileUtils.isFile(newPath)) {
                        ToastUtils.showToast(getActivity(), "文件已存在，请换个名字。");
                        editorPopupWindow.show();
                        return;
                    }

                    save(newPath);
                }
            });
            return;
        }

        if (percentPopupWindow == null) {
            percentPopupWindow = new PercentPopupWindow(getActivity());
        }

        // Resets the progress display to 0 of 100 before the job sends real progress values.
        percentPopupWindow.setPercent(0, 100);
        percentPopupWindow.show();

        List<String> definitions = FormatConfig.getDefinition();

        Integer definition = null;

        // Maps the label to a level of index*4+1, so index 0 gives 1 and index 2 gives 9; if no
        // entry matches, definition stays null, and if several match, the last one wins.
        for (int i = 0; i < definitions.size(); i++) {
            if (tvDefinition.getText().toString().equals(definitions.get(i))) {
                definition = i * 4 + 1;
            }
        }

        // The source duration is passed along with the new path, and the progress callback reports
        // current time against duration.
        VideoUpendUtils.upend(
                videoEntity.getPath(),
                newFilePath,
                videoEntity.getDuration(),
                cbVideoUpend.isChecked(),
                cbMusicMute.isChecked(),
                cbMusicUpend.isChecked(),
                definition,
                new OnFFmpegRunListener() {
                    @Override
                    public void progress(int currentTime, int duration) {
                        // Forwards the current time and duration from the progress callback
                        // straight to the popup.
                        percentPopupWindow.setPercent(currentTime, duration);
                    }

                    @Override
                    public void onFinish() {
                        // On success the progress popup closes and a result popup previews the new
                        // file.
                        percentPopupWindow.dismiss();
                        ShowVideoPopupWindow videoPopupWindow = new ShowVideoPopupWindow(getActivity());
                        videoPopupWindow.setOnSeeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // "See" switches the index page to the my-video tab and closes
                                // this activity along with the popup.
                                IndexEvent.switchPage(IndexMediaView.PAGE_MY_VIDEO);
                                videoPopupWindow.dismiss();
                                finish();
                            }
                        });
                        videoPopupWindow.show(VideoUtils.initVideo(newFilePath));

                        ALog.e("显示了");

                        // Runs only in onFinish, so a cancelled or failed job does not reach this
                        // call.
                        saveMenuView.useUseNum();
                    }

                    @Override
                    public void onCancel() {
                        // On cancel the partly written output file is deleted, so the name chosen
                        // for it can be used again.
                        MyFileUtils.deleteFile(newFilePath);
                        ALog.e("任务取消");
                    }

                    @Override
                    public void onError(String error) {
                        // On error the progress popup only closes; the error text is not shown.
                        percentPopupWindow.dismiss();
                    }
                });

    }
}
