/*
 * Queues videos and extracts their audio, one video at a time, into music files. Videos enter the
 * queue from the cached list, from the launching intent's JSON extras, from a file picker, from a
 * path picker filtered by video extension, or from a media-library popup. The adapter's data
 * source is the queue, and it is written back to ExtractMusicCache after the initial load, after a
 * user removal and after each finished extraction. Pressing save calls startTrans, which converts
 * the head item with the settings chosen in MusicFormatSettingsView. On finish it drops that item,
 * registers the output in the media library and calls itself again until the queue is empty.
 */
package com.syvivel.masterofformat.module.music;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.common.impl.OnVideoListener;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.common.util.VideoUtils;
import com.syvivel.masterofformat.core.ad.AdUtils;
import com.syvivel.masterofformat.core.cache.ExtractMusicCache;
import com.syvivel.masterofformat.core.cache.FormatCache;
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.masterofformat.core.utils.MyMediaUtils;
import com.syvivel.masterofformat.core.utils.TitleMoreUtils;
import com.syvivel.masterofformat.module.file.SelectFileActivity;
import com.syvivel.masterofformat.module.file.SelectPathActivity;
import com.syvivel.masterofformat.module.index.IndexEvent;
import com.syvivel.masterofformat.module.index.popup.MediaInfoPopupWindow;
import com.syvivel.masterofformat.module.index.popup.PercentPopupWindow;
import com.syvivel.masterofformat.module.index.popup.SearchVideoPopupWindow;
import com.syvivel.masterofformat.module.index.popup.VideoPlayPopupWindow;
import com.syvivel.masterofformat.module.index.view.IndexMediaView;
import com.syvivel.masterofformat.module.view.SaveMenuView;
import com.syvivel.tool.media.utils.ffmpeg.MusicFormatUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * 视频提取音频
 */
public class VideoToMusicActivity extends BaseAppActivity implements View.OnClickListener {
    private SaveMenuView saveMenuView;
    // 音乐提取列表
    private RecyclerView recyclerView;
    /**
     * The adapter's data source is the pending queue, and startTrans always converts the element
     * at index 0.
     */
    private XRecyclerAdapter<VideoEntity> adapter;

    // 选择视频列表
    private SearchVideoPopupWindow searchPopupWindow;
    /**
     * One progress popup is shared by every recursive startTrans call; startTrans recreates it if
     * it is null.
     */
    private PercentPopupWindow percentPopupWindow;

    /**
     * Both extras are passed as JSON strings, and initVideoData reads them back under the same
     * keys "video" and "video_list".
     */
    public static void startThisActivity(Activity activity, VideoEntity videoEntity, List<VideoEntity> videoEntityList){
        Intent intent = new Intent(activity, VideoToMusicActivity.class);
        // Gson serializes a null entity or list as the JSON literal null, which initVideoData
        // parses back to null and then skips.
        Gson gson = new Gson();
        intent.putExtra("video", gson.toJson(videoEntity));
        intent.putExtra("video_list", gson.toJson(videoEntityList));
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_to_music;
    }

    @Override
    protected void initView() {
        this.recyclerView = findView(R.id.recyclerView);
        findView(R.id.lly_select_file, this);
        findView(R.id.lly_select_path, this);
        findView(R.id.lly_select_list, this);
        // 底部保存按钮菜单
        this.saveMenuView = SaveMenuView.initSave(getActivity(), findView(R.id.rly_save), () -> {
            // Without this guard, an empty press would reach startTrans's empty branch, show the
            // completion popup and count a use.
            if(adapter.getDataSize() <= 0){
                ToastUtils.showToast(getContext(), "当前没有需要提取的视频\n请导入视频后再开始提取");
                return;
            }
            startTrans();
        });
        // 数据设置
        MusicFormatSettingsView.init(getActivity(), findView(R.id.tv_format), findView(R.id.tv_rate), findView(R.id.tv_bit), findView(R.id.tv_track), findView(R.id.lly_select_format), findView(R.id.lly_select_rate), findView(R.id.lly_select_bit), findView(R.id.lly_select_track));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreateActivity() {
        initTitle("视频提取音频");
        // 返回
        setTitleBack();
        setTitleRight("更多", v -> {
            TitleMoreUtils.showMore(getActivity());
        });

        this.percentPopupWindow = new PercentPopupWindow(getActivity());

        // initList must run first because initVideoData fills the adapter it creates.
        this.initList();
        this.initVideoData();

        // 广告
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 选择文件
        if (id == R.id.lly_select_file) {
            // Paths from the file picker are added without the extension check used for the path
            // picker below. The cache is not written here, so the new entry is persisted only by
            // the next removal or finished extraction.
            SelectFileActivity.startThisActivity(getActivity(), 1, new OnStringListener() {
                @Override
                public void callback(String path) {
                    if(TextUtils.isEmpty(path)) return;
                    VideoEntity entity = VideoUtils.initVideo(path);
                    adapter.addElement(entity);
                }
            });
        // 选择媒体库
        } else if (id == R.id.lly_select_list) {
            // The popup and its listener are created once and reused on later taps, so the
            // listener is attached only once.
            if(searchPopupWindow == null){
                searchPopupWindow = new SearchVideoPopupWindow(getActivity());
                searchPopupWindow.setOnVideoListener(new OnVideoListener() {
                    @Override
                    public void onCallback(VideoEntity videoEntity) {
                        if(videoEntity != null){
                            adapter.addElement(videoEntity);
                        }
                    }
                });
            }
            searchPopupWindow.showForAlpha();
        // 选择路径
        } else if (id == R.id.lly_select_path) {
            SelectPathActivity.startThisActivity(getActivity(), new OnStringListener() {
                @Override
                public void callback(String path) {
                    if(TextUtils.isEmpty(path)) return;
                    // Marks the path as a video if it ends with any cached format, compared
                    // case-sensitively. For example, "/sdcard/a.mp4" passes if the list holds
                    // "mp4", but "/sdcard/a.MP4" does not.
                    boolean isVideo = false;
                    List<String> videoFormatList = FormatCache.getVideoFormatList(getContext());
                    for(String format : videoFormatList){
                        if(path.endsWith(format)){
                            isVideo = true;
                        }
                    }
                    if(!isVideo){
                        ToastUtils.showToast(getContext(), "请选择视频文件");
                        return;
                    }
                    VideoEntity entity = VideoUtils.initVideo(path);
                    adapter.addElement(entity);
                }
            });
        }

    }

    // 正在转换的列表
    private void initList(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.adapter = new XRecyclerAdapter<VideoEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_trans_video;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, VideoEntity entity, int position) {
                ImageView ivShow = holder.findView(R.id.iv_show);
                TextView tvInfo = holder.findView(R.id.tv_info);
                TextView tvTitle = holder.findView(R.id.tv_title);

                holder.findView(R.id.rly_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes this row and persists the shortened queue, so the removal
                        // survives the next launch.
                        adapter.removeElement(position);
                        ExtractMusicCache.setExtractMusicList(getActivity(), adapter.getDataSource());
                    }
                });

                holder.findView(R.id.lly_bg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaInfoPopupWindow popupWindow = new MediaInfoPopupWindow(getActivity());
                        popupWindow.showVideoInfo(entity);
                    }
                });

                holder.findView(R.id.rly_video, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoPlayPopupWindow popup = new VideoPlayPopupWindow(getActivity());
                        popup.play(entity.getName(), entity.getPath());
                    }
                });

                if(TextUtils.isEmpty(entity.getName())) {
                    tvTitle.setText("");
                }else{
                    tvTitle.setText(entity.getName());
                }
                // The info line joins the duration (cast to int), the readable file size and the
                // path's prefix, separated by four spaces.
                tvInfo.setText(DateUtil.int2mmss((int) entity.getDuration()) + "    " + MyFileUtils.getFileSizeName(getActivity(), entity.getSize()) + "    " + MyFileUtils.getPrefix(entity.getPath()));
                // The thumbnail is loaded by Glide straight from the local file path.
                Glide.with(getActivity()).load(Uri.fromFile(new File(entity.getPath()))).into(ivShow);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void initVideoData(){
        // The cached queue comes first, then the single intent video, then the intent list. Gson
        // returns null for a missing extra, so both are skipped when the activity is launched
        // without them.
        this.adapter.setData(ExtractMusicCache.getExtractMusicList(getActivity()));
        Gson gson = new Gson();
        String videoStr = getIntent().getStringExtra("video");
        String videoListStr = getIntent().getStringExtra("video_list");

        VideoEntity entity = gson.fromJson(videoStr, VideoEntity.class);
        if(entity != null){
            this.adapter.addElement(entity);
        }

        List<VideoEntity> list = gson.fromJson(videoListStr, new TypeToken<List<VideoEntity>>(){}.getType());
        if(list != null){
            this.adapter.addData(list);
        }

        // Persists the merged queue so videos handed in by the intent are still listed on the next
        // visit.
        ExtractMusicCache.setExtractMusicList(getActivity(), adapter.getDataSource());
    }

    // 开始提取
    public void startTrans(){
        // An empty queue ends the recursive chain: the progress popup closes, the completion
        // dialog appears and one use is recorded.
        if(adapter.getDataSize() <= 0){
            if(percentPopupWindow != null){
                percentPopupWindow.dismiss();
            }
            ToastPopup popup = new ToastPopup(getActivity());
            popup.setContent("提取完成", "提取好的音乐可在“媒体库”的“我的音乐”列表中查看，源文件存放在手机内存的“格式大师”文件夹中。");
            popup.setOnClickRightListener("查看", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IndexEvent.switchPage(IndexMediaView.PAGE_MY_MUSIC);
                    // 关闭当前Activity
                    finish();
                }
            });
            popup.show();
            // 记录转换次数
            this.saveMenuView.useUseNum();
            return;
        }

        // The output name is derived from the head video's file name.
        String input = adapter.getDataSource().get(0).getPath();
        String fileName = new File(input).getName();
        int dotIndex = fileName.lastIndexOf(".");
        // Strips only the last extension: "clip.final.mp4" becomes "clip.final". A name with no
        // dot gets a random UUID instead.
        fileName = dotIndex >= 0 ? fileName.substring(0, dotIndex) : null;
        if(fileName == null){
            fileName = UUID.randomUUID().toString();
        }

        // For base "clip" and format "mp3", this yields "<music dir>/提取音频_clip.mp3".
        String output = new MyPathConfig().getMusicMyMusicPath() + "/提取音频_" + fileName + "." + MusicFormatSettingsView.getFormat();
        int index = 1;
        // If that file exists, the loop tries "提取音频_clip(1).mp3", then "(2)", and so on. It
        // rebuilds from the base each time, so suffixes never stack.
        while(MyFileUtils.isFile(output)){
            output = new MyPathConfig().getMusicMyMusicPath() + "/提取音频_" + fileName + "("+index+")" + "." + MusicFormatSettingsView.getFormat();
            index++;
        }

        if(percentPopupWindow == null) {
            percentPopupWindow = new PercentPopupWindow(getActivity());
        }
        // Progress is reset to 0 of 100 because the same popup carries over from the previous
        // item.
        percentPopupWindow.setPercent(0, 100);
        percentPopupWindow.show();

        // The anonymous listener can only capture an effectively final variable, and output was
        // reassigned by the loop.
        String finalOutput = output;
        // Converts the head item, passing its duration cast to int and the current rate, bit and
        // channel settings.
        MusicFormatUtils.convert(input, output, (int) adapter.getDataSource().get(0).getDuration(), MusicFormatSettingsView.getRate(), MusicFormatSettingsView.getBit(), MusicFormatSettingsView.getChannel(), new OnFFmpegRunListener() {
            @Override
            public void progress(int c, int t) {
                percentPopupWindow.setPercent(c, t);
            }

            @Override
            public void onFinish() {
                // The head must be removed before recursing, or the next startTrans would convert
                // the same video again.
                adapter.removeElement(0);

                // 保存到媒体库
                MyMediaUtils.insertMediaLibrary(getActivity(), finalOutput);

                // 保存到当前列表
                ExtractMusicCache.setExtractMusicList(getActivity(), adapter.getDataSource());
                // The recursion keeps the popup visible between items, and progress restarts for
                // each one.
                startTrans();
            }

            @Override
            public void onCancel() {
                // Cancelling stops the chain with the current video still at the head of the
                // queue, so the next save starts with it again.
                percentPopupWindow.dismiss();
                ALog.e("任务取消");
            }

            @Override
            public void onError(String error) {
                // A failed run may leave a partial file behind.
                MyFileUtils.deleteFile(finalOutput);
                // An error also stops the chain and leaves the failed video queued. Only the
                // remaining items are kept, and nothing already finished is undone.
                percentPopupWindow.dismiss();
                ToastUtils.showToast(getContext(), "未知错误");
            }
        });
    }
}
