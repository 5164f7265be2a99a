/*
 * Lets the user pick one audio track and one video, each from a search list, a file picker or a
 * typed path, shows their details, and on save combines them into a new video file through
 * MusicComposeVideoUtils. The chosen pair lives in composeMusicEntity and composeVideoEntity. Each
 * click handler that changes either field calls updateView, which redraws both panels and writes
 * the pair back to ComposeVideoCache. initData seeds the pair from that cache and lets entities
 * passed in the Intent replace it. startSave checks the pair, builds an output path that does not
 * collide with an existing file, and shows a success popup from the compose callback.
 */
package com.syvivel.masterofformat.module.video.dubbing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.common.impl.OnMusicListener;
import com.syvivel.masterofformat.common.impl.OnVideoListener;
import com.syvivel.masterofformat.common.util.MusicUtil;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.common.util.VideoUtils;
import com.syvivel.masterofformat.core.ad.AdUtils;
import com.syvivel.masterofformat.core.cache.ComposeVideoCache;
import com.syvivel.masterofformat.core.cache.FormatCache;
import com.syvivel.masterofformat.core.cache.TransVideoCache;
import com.syvivel.masterofformat.core.entity.MusicEntity;
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.masterofformat.core.utils.TitleMoreUtils;
import com.syvivel.masterofformat.module.file.SelectFileActivity;
import com.syvivel.masterofformat.module.file.SelectPathActivity;
import com.syvivel.masterofformat.module.index.IndexEvent;
import com.syvivel.masterofformat.module.index.popup.SearchMusicPopupWindow;
import com.syvivel.masterofformat.module.index.popup.SearchVideoPopupWindow;
import com.syvivel.masterofformat.module.index.popup.SelectStringPopupWindow;
import com.syvivel.masterofformat.module.index.view.IndexMediaView;
import com.syvivel.masterofformat.module.view.SaveMenuView;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.utils.ffmpeg.MusicComposeVideoUtils;

import java.io.File;
import java.util.List;

/**
 * 视频配乐
 * */
public class DubbingActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Empty-state labels and detail panels come in pairs; updateView always shows exactly one of
     * each pair, depending on whether the matching entity is null.
     */
    private TextView tvNotMusic;
    private LinearLayout llyMusic;
    private TextView tvNotVideo;
    private LinearLayout llyVideo;
    /**
     * Two checkboxes act as one on/off switch for the stored ComposeVideoCache status; updateView
     * checks exactly one of them to mirror that flag.
     */
    private CheckBox cbSaveMusic;
    private CheckBox cbNotSaveMusic;

    private TextView tvMusicTitle;
    private TextView tvMusicContent;
    private ImageView ivVideoCover;
    private TextView tvVideoInfo;
    private TextView tvDefinition;
    private TextView tvVideoTitle;
    /**
     * Both search popups are built on first use in onClick and reused afterwards, so each gets its
     * listener only once.
     */
    private SearchMusicPopupWindow searchPopupWindow;
    private SelectStringPopupWindow selectStringPopupWindow;
    private SaveMenuView saveMenuView;
    private SearchVideoPopupWindow searchVideoPopupWindow;

    /**
     * Either entity may be null: Gson serialises a null object as the JSON literal null, which
     * initData turns back into null and then falls back to the cached value.
     */
    public static void startThisActivity(Activity activity, MusicEntity musicEntity, VideoEntity videoEntity) {
        Gson gson = new Gson();
        Intent intent = new Intent(activity, DubbingActivity.class);
        intent.putExtra(DATA_MUSIC, gson.toJson(musicEntity));
        intent.putExtra(DATA_VIDEO, gson.toJson(videoEntity));
        activity.startActivity(intent);
    }
    /**
     * Intent extra keys shared by startThisActivity, which writes them, and initData, which reads
     * them.
     */
    private static final String DATA_MUSIC = "DATA_MUSIC";
    private static final String DATA_VIDEO = "DATA_VIDEO";
    @Override
    protected void initData() {
        String musicStr = getIntent().getStringExtra(DATA_MUSIC);
        String videoStr = getIntent().getStringExtra(DATA_VIDEO);

        Gson gson = new Gson();
        // Gson returns null for a null string, so a launch without these extras leaves both locals
        // null.
        MusicEntity musicEntity = gson.fromJson(musicStr, MusicEntity.class);
        VideoEntity videoEntity = gson.fromJson(videoStr, VideoEntity.class);

        //获取缓存
        composeMusicEntity = ComposeVideoCache.getMusic(getActivity());
        // Cached values are loaded first so that only non-null Intent entities below override
        // them; a missing Intent entity keeps the previous selection.
        composeVideoEntity = ComposeVideoCache.getVideo(getActivity());


        if(musicEntity != null) {
            composeMusicEntity = musicEntity;
        }
        if(videoEntity !=  null) {
            composeVideoEntity = videoEntity;
        }
    }

    @Override
    protected void initView() {
        // Passing this to findView registers the activity as click listener; onClick switches on
        // these ids.
        tvNotMusic = findView(R.id.tv_not_music);
        llyMusic = findView(R.id.lly_music, this);
        tvNotVideo = findView(R.id.tv_not_video);
        llyVideo = findView(R.id.lly_video, this);
        tvMusicTitle = findView(R.id.tv_music_title);
        tvMusicContent = findView(R.id.tv_music_content);
        ivVideoCover = findView(R.id.iv_video_cover);
        tvVideoInfo = findView(R.id.tv_video_info);
        tvVideoTitle = findView(R.id.tv_video_title);

        cbSaveMusic = findView(R.id.cb_save_music, this);
        cbNotSaveMusic = findView(R.id.cb_not_save_music, this);

        findView(R.id.rly_music_close, this);
        findView(R.id.rly_video_close, this);

        findView(R.id.lly_definition, this);
        tvDefinition = findView(R.id.tv_definition);

        findView(R.id.lly_select_list, this);
        findView(R.id.lly_select_file, this);
        findView(R.id.lly_select_path, this);

        findView(R.id.lly_video_select_list, this);
        findView(R.id.lly_video_select_file, this);
        findView(R.id.lly_video_select_path, this);

        //保存菜单
        saveMenuView = SaveMenuView.initSave(getActivity(), findView(R.id.rly_save), () -> {
            startSave();
        });
    }

    @Override
    protected void onCreateActivity() {
        initTitle("视频配音");
        setTitleBack();
        setTitleRight("更多", view -> TitleMoreUtils.showMore(getActivity()));

        // Created before updateView runs; the definition entry in onClick uses this popup without
        // a null check.
        selectStringPopupWindow = new SelectStringPopupWindow(getActivity());

        // First render of whatever initData chose; it also writes that choice back to the cache.
        updateView();

        //banner广告
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close),7);

    }

    protected int getLayoutId() {
        return R.layout.activity_dubbing;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lly_select_list:
            {
                //从列表导入
                if(searchPopupWindow == null) {
                    searchPopupWindow = new SearchMusicPopupWindow(getActivity());
                    searchPopupWindow.setOnMusicListener(new OnMusicListener() {
                        @Override
                        public void onCallback(MusicEntity musicEntity) {

                            composeMusicEntity = musicEntity;
                            updateView();
                        }
                    });
                }
                searchPopupWindow.showForAlpha();
            }
            break;
            case R.id.lly_select_file:
                //从文档选择
                SelectFileActivity.startThisActivity(getActivity(), new OnStringListener() {
                    @Override
                    public void callback(String path) {
                        // A cancelled or empty pick leaves the current music selection untouched.
                        if(TextUtils.isEmpty(path)) {
                            return;
                        }
                        composeMusicEntity = MusicUtil.initMusicEntity(path);
                        updateView();
                    }
                });
                break;
            case R.id.lly_select_path:
                //从路径添加
                SelectPathActivity.startThisActivity(getActivity(), new OnStringListener() {
                    @Override
                    public void callback(String path) {
                        if(path == null) {
                            return;
                        }
                        //判断是否是音频文件
                        List<String> list = FormatCache.getMusicFormatList(getContext());
                        boolean isFormat = false;
                        for (int i = 0; i < list.size(); i++) {
                            if(path.endsWith(list.get(i))) {
                                isFormat = true;
                            }
                        }
                        if(!isFormat) {
                            return;
                        }
                        composeMusicEntity = MusicUtil.initMusicEntity(path);
                        updateView();
                    }
                });
                break;
            case R.id.lly_definition:
                //设置输出清晰度
                selectStringPopupWindow.showFormatList("请选择清晰度", FormatConfig.getDefinition(), new OnStringListener() {
                    @Override
                    public void callback(String string) {
                        tvDefinition.setText(string);
                        //保存缓存
                        TransVideoCache.setDefinition(getActivity(), string);
                    }
                });
                break;

            // Clearing a selection goes through updateView, so the cache is also cleared of that
            // entity.
            case R.id.rly_music_close:
                //删除音频
                composeMusicEntity = null;
                updateView();
                break;
            case R.id.lly_video_select_list:
            {
                //从列表导入
                if(searchVideoPopupWindow == null) {
                    searchVideoPopupWindow = new SearchVideoPopupWindow(getActivity());
                    searchVideoPopupWindow.setOnVideoListener(new OnVideoListener() {
                        @Override
                        public void onCallback(VideoEntity videoEntity) {

                            composeVideoEntity = videoEntity;
                            updateView();
                        }
                    });
                }
                searchVideoPopupWindow.showForAlpha();
            }
            break;
            case R.id.lly_video_select_file:
            {
                //从文档导入
                SelectFileActivity.startThisActivity(getActivity(), 1, new OnStringListener() {
                    @Override
                    public void callback(String path) {
                        if(TextUtils.isEmpty(path)) {
                            return;
                        }
                        composeVideoEntity = VideoUtils.initVideo(path);
                        updateView();
                    }
                });
            }
            break;
            case R.id.lly_video_select_path:
                //从路径导入
                SelectPathActivity.startThisActivity(getActivity(), new OnStringListener() {
                    @Override
                    public void callback(String path) {
                        if(TextUtils.isEmpty(path)) {
                            return;
                        }

                        //判断是否是视频文件
                        List<String> list = FormatCache.getVideoFormatList(getContext());
                        boolean isFormat = false;
                        for (int i = 0; i < list.size(); i++) {
                            if(path.toLowerCase().endsWith(list.get(i))) {
                                isFormat = true;
                            }
                        }
                        if(!isFormat) {
                            ToastUtils.showToast(getContext(), "请选择视频文件");
                            return;
                        }
                        // initVideo may throw while reading the file; the toast replaces a crash
                        // and the previous video stays selected.
                        try {
                            composeVideoEntity = VideoUtils.initVideo(path);
                            updateView();
                        } catch (Exception e){
                            ToastUtils.showToast(getActivity(), "视频解析出错");
                        }
                    }
                });
                break;
            case R.id.rly_video_close:
                //删除视频
                composeVideoEntity = null;
                updateView();
                break;
            // The status flag is stored first and updateView then redraws both boxes from it, so a
            // click on the already-checked box leaves it checked instead of clearing it.
            case R.id.cb_not_save_music:
                ComposeVideoCache.setStatus(getActivity(), false);
                updateView();
                break;
            case R.id.cb_save_music:
                ComposeVideoCache.setStatus(getActivity(), true);
                updateView();
                break;
            default:

                break;
        }
    }

    /**
     * 生成记录
     * */
    private MusicEntity composeMusicEntity;
    /**
     * Null means no video is chosen; read by updateView, startSave and saveCache and replaced by
     * every video pick handler.
     */
    private VideoEntity composeVideoEntity;

    /**
     * 更新界面显示
     * */
    private void updateView() {
        // The music panel shows the name, the time formatted as mm:ss, the file extension and a
        // readable size.
        if(composeMusicEntity != null) {
            tvNotMusic.setVisibility(View.GONE);
            llyMusic.setVisibility(View.VISIBLE);
            MusicEntity musicEntity = composeMusicEntity;
            tvMusicTitle.setText("" + musicEntity.getName());
            tvMusicContent.setText("长度:" + DateUtil.long2String(musicEntity.getTime(), "mm:ss")
                    + "      类型:" + MyFileUtils.getPrefix(musicEntity.getPath())
                    + "      大小:" + MyFileUtils.getFileSizeName(getActivity(), musicEntity.getSize()));

        } else {
            tvNotMusic.setVisibility(View.VISIBLE);
            llyMusic.setVisibility(View.GONE);
        }
        //视频
        if(composeVideoEntity != null) {
            tvNotVideo.setVisibility(View.GONE);
            llyVideo.setVisibility(View.VISIBLE);
            // An empty name shows as blank text rather than the string "null".
            if(TextUtils.isEmpty(composeVideoEntity.getName())) {
                tvVideoTitle.setText("");
            } else{
                tvVideoTitle.setText(composeVideoEntity.getName());
            }
            // The duration is cast to int before formatting.
            tvVideoInfo.setText(DateUtil.int2mmss((int) composeVideoEntity.getDuration()) + "    " + MyFileUtils.getFileSizeName(getActivity(), composeVideoEntity.getSize()) + "    " + MyFileUtils.getPrefix(composeVideoEntity.getPath()));

            // Glide loads the cover straight from the local video file.
            Glide.with(getActivity()).load(Uri.fromFile(new File(composeVideoEntity.getPath()))).into(ivVideoCover);

        }else{
            tvNotVideo.setVisibility(View.VISIBLE);
            llyVideo.setVisibility(View.GONE);
        }
        //设置配乐按钮
        if(ComposeVideoCache.getStatus(getActivity())) {
            cbSaveMusic.setChecked(true);
            cbNotSaveMusic.setChecked(false);
        }else{
            cbSaveMusic.setChecked(false);
            cbNotSaveMusic.setChecked(true);
        }
        // Persisting here means every selection change and the first render in onCreateActivity
        // update the cache.
        saveCache();
    }

    /**
     * 开始合成视频
     * */
    private void startSave() {

        // Checks run in this order: music chosen, video chosen, music file present, video file
        // present; the first failure shows its toast and stops.
        if (XyObjUtils.isEmpty(composeMusicEntity)) {
            ToastUtils.showToast(getActivity(), "请先导入音频");
            return;
        }
        if (XyObjUtils.isEmpty(composeVideoEntity)) {
            ToastUtils.showToast(getActivity(), "请先导入视频");
            return;
        }
        if(MyFileUtils.isNotFile(composeMusicEntity.getPath())) {
            ToastUtils.showToast(getActivity(), "音频文件已失效，请重新导入");
            return;
        }
        if(MyFileUtils.isNotFile(composeVideoEntity.getPath())) {
            ToastUtils.showToast(getActivity(), "视频文件已失效，请重新导入");
            return;
        }
        //时长取音频长度
        int duration  = 0;
        if(composeMusicEntity.getTime() > composeMusicEntity.getTime()) {
            duration = composeMusicEntity.getTime();
        } else {
            duration = composeMusicEntity.getTime();
        }

        // Cuts the name at its first dot, so "clip.final.mp4" becomes "clip"; the extension comes
        // from the path, with "mp4" when getPrefix returns null.
        String videoName = composeVideoEntity.getName();
        if(videoName.contains(".")) {
            videoName = videoName.substring(0, videoName.indexOf("."));
        }
        String prefix = MyFileUtils.getPrefix(composeVideoEntity.getPath());
        if(prefix == null) {
            prefix = "mp4";
        }
        String outputPath = new MyPathConfig().getMusicMyVideoPath() + "/视频配音_" + videoName + "." + prefix;
        // Tries names until one is free: if "视频配音_clip.mp4" exists, it tries "视频配音_clip(1).mp4",
        // then "(2)" and so on, with index counting up from 1.
        int index = 1;
        while(MyFileUtils.isFile(outputPath)) {
            outputPath = new MyPathConfig().getMusicMyVideoPath() + "/视频配音_" + videoName + "(" + index + ")." + prefix;
            index ++;
        }
        ALog.e("输出路径：" + outputPath);
        // Passes the audio path, the video path, the output path, the duration and false; success
        // runs from the callback whatever path it receives.
        MusicComposeVideoUtils.composeVideoAndMusicByProgress(getActivity(), composeMusicEntity.getPath(), composeVideoEntity.getPath(), outputPath, duration, false, new OnStringListener() {
            @Override
            public void callback(String path) {
                success();
            }
        });
    }
    /**
     * Shows the result popup; its "查看" button switches the index screen to the my-video page and
     * closes this activity.
     */
    private void success() {
        ToastPopup toastPopup = new ToastPopup(getActivity());
        toastPopup.setContent("视频配乐成功", "处理好的视频可以在“媒体库”的“我的视频”列表中查看，源文件存放在手机内存的“格式大师”文件夹中。");
        toastPopup.setOnClickRightListener("查看", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndexEvent.switchPage(IndexMediaView.PAGE_MY_VIDEO);
                finish();
            }
        });
        toastPopup.show();
        // Called right after the popup is shown, once for each completed compose.
        saveMenuView.useUseNum();
    }

    /**
     * The key argument is unused; the current pair is stored before the activity closes.
     */
    public void finish(String key) {
        saveCache();
        super.finish();
    }
    /**
     * Writes both fields as they are, including null for a cleared selection.
     */
    public void saveCache() {
        ComposeVideoCache.setMusic(getActivity(), composeMusicEntity);
        ComposeVideoCache.setVideo(getActivity(), composeVideoEntity);
    }
}
