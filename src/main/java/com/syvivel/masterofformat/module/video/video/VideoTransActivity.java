/*
 * Runs a batch video conversion screen. The user builds a queue of videos from intent extras, a
 * file picker, a path picker or a video-library search, and picks a target format, resolution,
 * frame rate and definition; each setting is stored in TransVideoCache and mirrored in a label.
 * Pressing save sets the isSaving lock and calls startTrans, which converts only the head of the
 * queue through VideoFormatUtils.convert. Its onFinish callback removes that item, persists the
 * queue, registers the output in the media library and calls startTrans again until the queue is
 * empty. While isSaving is true, the setting rows, import rows and item actions answer with a
 * toast instead of acting.
 */
package com.syvivel.masterofformat.module.video.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.common.util.VideoUtils;
import com.syvivel.masterofformat.core.ad.AdUtils;
import com.syvivel.masterofformat.core.cache.FormatCache;
import com.syvivel.masterofformat.core.cache.TransVideoCache;
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.masterofformat.core.utils.MyMediaUtils;
import com.syvivel.masterofformat.core.utils.TitleMoreUtils;
import com.syvivel.masterofformat.module.file.SelectFileActivity;
import com.syvivel.masterofformat.module.file.SelectPathActivity;
import com.syvivel.masterofformat.module.index.IndexEvent;
import com.syvivel.masterofformat.module.index.popup.MediaInfoPopupWindow;
import com.syvivel.masterofformat.module.index.popup.SearchVideoPopupWindow;
import com.syvivel.masterofformat.module.index.popup.SelectStringPopupWindow;
import com.syvivel.masterofformat.module.index.popup.VideoPlayPopupWindow;
import com.syvivel.masterofformat.module.index.view.IndexMediaView;
import com.syvivel.masterofformat.module.view.SaveMenuView;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.utils.ffmpeg.VideoFormatUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Screen holding the queue adapter, the four setting labels and the progress card; the setting and
 * import rows report their clicks to this class's own onClick.
 */
public class VideoTransActivity extends BaseAppActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Holds the conversion queue; index 0 is the video startTrans converts. The queue is written
     * to TransVideoCache after restoring, after a removal and after each finished conversion.
     */
    private XRecyclerAdapter<VideoEntity> adapter;

    // 输出格式
    private TextView tvFormat;
    // 分辨率
    private TextView tvResolution;
    // 帧率
    private TextView tvFps;
    // 清晰度
    private TextView tvDefinition;

    private SaveMenuView saveMenuView;

    /**
     * Lock flag. It becomes true when a batch starts and is cleared when the queue drains, when an
     * error arrives, or 1500 ms after the user confirms stop.
     */
    boolean isSaving = false;
    /**
     * Progress card with its seek bar, percentage text and stop button; it is hidden at start and
     * made visible by startTrans while a conversion runs.
     */
    CardView cvTask;
    SeekBar sbTaskPro;
    TextView tvTaskPro;
    TextView tvTaskStop;

    /**
     * Both the single entity and the list travel as Gson JSON extras. initVideoData reads them
     * back under the same keys "video" and "video_list".
     */
    public static void startThisActivity(Activity activity, VideoEntity entity, List<VideoEntity> list){
        Intent intent = new Intent(activity, VideoTransActivity.class);
        Gson gson = new Gson();
        intent.putExtra("video", gson.toJson(entity));
        intent.putExtra("video_list", gson.toJson(list));
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_trans;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);

        tvFormat = findView(R.id.tv_format);
        // The tv_rate view shows the resolution and tv_bit shows the frame rate; both show the
        // unchanged label when the cached value is "0".
        tvResolution = findView(R.id.tv_rate);
        tvFps = findView(R.id.tv_bit);
        tvDefinition = findView(R.id.tv_definition);
        // Each selector row reports its clicks to onClick, which dispatches on the view id.
        findView(R.id.lly_select_format, this);
        findView(R.id.lly_select_rate, this);
        findView(R.id.lly_select_bit, this);
        findView(R.id.lly_definition, this);
        findView(R.id.lly_select_file, this);
        findView(R.id.lly_select_path, this);
        findView(R.id.lly_select_list, this);

        // The save action checks twice: an empty queue gets a hint, and a running batch is
        // refused, so a second startTrans chain is not started on the same queue.
        saveMenuView = SaveMenuView.initSave(getActivity(), findView(R.id.rly_save),
                () -> {
                    if(adapter.getDataSize() <= 0) {
                        ToastUtils.showToast(getContext(), "当前没有需要转换的视频\n请导入视频后再开始转换");
                        return;
                    }
                    if(isSaving) {
                        ToastUtils.showToast(getActivity(), "当前正在转换中，当前按键已锁定，请转换完成后使用。");
                        return;
                    }
                    isSaving = true;
                    startTrans();
                });

        cvTask = findView(R.id.cv_task);
        cvTask.setVisibility(View.GONE);
        sbTaskPro = findView(R.id.sb_task_pro);
        tvTaskPro = findView(R.id.tv_task_pro);
        // Stop asks for confirmation first; on confirm it cancels the FFmpeg job, hides the card
        // and releases the lock 1500 ms later rather than at once.
        tvTaskStop = findView(R.id.tv_task_stop, v -> {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("当前正在转换，是否停止任务？");
            toastPopup.setOnClickRightListener(view1 -> {
                FFmpegBase.cancel();
                cvTask.setVisibility(View.GONE);
                getView().postDelayed(() -> isSaving = false, 1500);
            });
            toastPopup.show();
        });

    }

    private SelectStringPopupWindow selectStringPopupWindow;
    private EditorPopupWindow editorPopupWindow;
    @Override
    protected void onCreateActivity() {
        // The popups are built once here and reused by onClick. initList must run before
        // initVideoData, because initVideoData fills the adapter that initList creates.
        initTitle("视频格式转换");
        setTitleBack();
        setTitleRight("更多", v -> TitleMoreUtils.showMore(getActivity()));
        selectStringPopupWindow = new SelectStringPopupWindow(getActivity());
        editorPopupWindow = new EditorPopupWindow(getActivity());

        initList();
        initVideoData();
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 5);
    }

    private SearchVideoPopupWindow searchPopupWindow; // 列表搜索窗
    @Override
    public void onClick(View v) {
        // The lock check comes before the switch, so no setting or import changes while a batch is
        // running.
        if(isSaving) {
            ToastUtils.showToast(getActivity(), "当前正在转换中，当前按键已锁定，请转换完成后使用。");
            return;
        }
        switch (v.getId()) {
            case R.id.lly_select_format: // 选择格式
                // Picking from the preset list writes both the label and the cache; startTrans
                // reads the cached value, and the label is only for display.
                selectStringPopupWindow.showFormatList("请选择格式", FormatConfig.getVideoFormatList(),
                        s -> {
                            tvFormat.setText(s);
                            TransVideoCache.setSelectFormat(getActivity(), s);
                        });
                // Free-input path: an empty entry shows the editor again. Any other text is taken
                // as the format unchanged, and when the cached format list lacks it, the user is
                // offered to append it.
                selectStringPopupWindow.setOnInputListener(view1 -> {
                    editorPopupWindow.getEtContent().setHint("请输入格式");
                    editorPopupWindow.getEtContent().setText("");
                    editorPopupWindow.setTitle("若格式错误或者不支持，则会出现闪退或者处理失败等问题");
                    editorPopupWindow.show();
                    editorPopupWindow.setOnClickRightListener(view2 -> {
                        String s = editorPopupWindow.getEtContent().getText().toString();
                        if(TextUtils.isEmpty(s)) {
                            ToastUtils.showToast(getActivity(), "格式不能为空");
                            editorPopupWindow.show();
                            return;
                        }
                        tvFormat.setText(s);
                        TransVideoCache.setSelectFormat(getActivity(), s);

                        // The membership test uses exact, case-sensitive equals against
                        // FormatCache's list, not the preset list shown above; typing "MKV" when
                        // only "mkv" is cached still brings up the add prompt.
                        List<String> list = FormatCache.getVideoFormatList(getActivity());
                        boolean isExist = false;
                        for(String str : list) {
                            if(str.equals(s)) {
                                isExist = true;
                            }
                        }
                        if(!isExist) {
                            ToastPopup toastPopup = new ToastPopup(getActivity());
                            toastPopup.setContent("当前格式列表中并没有包含" + s + "格式，是否添加到格式列表中？");
                            toastPopup.show();
                            toastPopup.setOnClickRightListener("添加", view3 -> {
                                list.add(s);
                                FormatCache.setVideoFormatList(getActivity(), list);
                            });
                        }
                    });
                });


                break;
            case R.id.lly_select_rate: // 选择分辨率
                selectStringPopupWindow.showFormatList("请选择分辨率", FormatConfig.getVideoResolving(),
                        s -> {
                            // "0" stands for keeping the source resolution. The label shows the
                            // unchanged text while the cache still stores "0", which startTrans
                            // later turns into a null resolution.
                            if(s.equals("0")) {
                                tvResolution.setText("不变");
                            }else {
                                tvResolution.setText(s);
                            }
                            TransVideoCache.setSelectResolving(getActivity(), s);
                        });
                selectStringPopupWindow.setOnInputListener(view1 -> {
                    editorPopupWindow.getEtContent().setHint("请输入分辨率");
                    editorPopupWindow.getEtContent().setText("");
                    editorPopupWindow.setTitle("请输入正确分辨率，中间用小写字母x分隔");
                    editorPopupWindow.show();
                    // Only an empty entry is rejected; any other text is stored and later passed
                    // to the converter as the resolution string.
                    editorPopupWindow.setOnClickRightListener(view2 -> {
                        String s = editorPopupWindow.getEtContent().getText().toString();
                        if(TextUtils.isEmpty(s)) {
                            ToastUtils.showToast(getActivity(), "分辨率不能为空");
                            editorPopupWindow.show();
                            return;
                        }
                        tvResolution.setText(s);
                        TransVideoCache.setSelectResolving(getActivity(), s);
                    });
                });
                break;
            case R.id.lly_select_bit: // 选择帧率
                selectStringPopupWindow.showFormatList("请选择帧率(fps)", FormatConfig.getVideoFPS(),
                        s -> {
                    if(s.equals("0")) {
                        tvFps.setText("不变");
                    }else {
                        tvFps.setText(s);
                    }
                    TransVideoCache.setSelectFPS(getActivity(), s);
                });
                selectStringPopupWindow.setOnInputListener(view1 -> {
                    editorPopupWindow.getEtContent().setHint("请输入帧率");
                    editorPopupWindow.getEtContent().setText("");
                    editorPopupWindow.setTitle("若帧率错误或者不支持，则会出现闪退或者处理失败等问题");
                    editorPopupWindow.show();
                    // A typed frame rate is stored as text. startTrans parses it as an integer and
                    // falls back to unchanged with a toast when parsing fails; for example,
                    // "29.97" throws and ends up as null.
                    editorPopupWindow.setOnClickRightListener(view2 -> {
                        String s = editorPopupWindow.getEtContent().getText().toString();
                        if(TextUtils.isEmpty(s)) {
                            ToastUtils.showToast(getActivity(), "帧率不能为空");
                            editorPopupWindow.show();
                            return;
                        }
                        tvFps.setText(s);
                        TransVideoCache.setSelectFPS(getActivity(), s);
                    });
                });
                break;
            case R.id.lly_definition: // 选择清晰度
                // Definition has no free-input option. startTrans matches the label text by
                // position against FormatConfig.getDefinition() to derive the quality value.
                selectStringPopupWindow.showFormatList("请选择清晰度", FormatConfig.getDefinition(),
                        s -> {
                    tvDefinition.setText(s);
                    TransVideoCache.setDefinition(getActivity(), s);
                });
                break;
            case R.id.lly_select_file: // 本地导入
                // A picked file is parsed and appended directly, with no extension filter and no
                // try block around the parse.
                SelectFileActivity.startThisActivity(getActivity(), 1, path -> {
                    if(TextUtils.isEmpty(path)) {
                        return;
                    }
                    VideoEntity entity = VideoUtils.initVideo(path);
                    adapter.addElement(entity);
                });
                break;
            case R.id.lly_select_path: // 路径导入
                SelectPathActivity.startThisActivity(getActivity(), path -> {
                    if(TextUtils.isEmpty(path)) {
                        return;
                    }
                    // 过滤不支持的文件
                    List<String> list = FormatConfig.getVideoFormatList();
                    boolean isVideo = false;
                    for(String format : list) {
                        if(path.toLowerCase().endsWith(format)) {
                            isVideo = true;
                        }
                    }
                    if(!isVideo) {
                        ToastUtils.showToast(getContext(), "请选择视频文件");
                        return;
                    }
                    // A parse failure is caught and reported with a toast, so that file is simply
                    // not added.
                    try {
                        VideoEntity entity = VideoUtils.initVideo(path);
                        adapter.addElement(entity);
                    }catch (Exception e) {
                        ToastUtils.showToast(getActivity(), "视频解析出错");
                    }

                });
                break;
            case R.id.lly_select_list: // 视频库导入
                // The search popup is created lazily once and then reused; its listener appends
                // every non-null video the user picks.
                if(searchPopupWindow == null) {
                    searchPopupWindow = new SearchVideoPopupWindow(getActivity());
                    searchPopupWindow.setOnVideoListener(fileEntity -> {
                        if(fileEntity != null) {
                            adapter.addElement(fileEntity);
                        }
                    });
                }
                searchPopupWindow.showForAlpha();
                break;
        }
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new XRecyclerAdapter<VideoEntity>(getActivity()) {

            @Override
            public int getItemLayoutId() {
                return R.layout.item_trans_video;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, VideoEntity item, int position) {
                ImageView ivShow = holder.findView(R.id.iv_show);
                TextView tvInfo = holder.findView(R.id.tv_info);
                TextView tvTitle = holder.findView(R.id.tv_title);

                // 移除按键
                holder.findView(R.id.rly_more, v -> {
                    if(isSaving) {
                        ToastUtils.showToast(getActivity(), "当前正在转换中，当前按键已锁定，请转换完成后使用。");
                        return;
                    }
                    adapter.removeElement(position);
                    TransVideoCache.setTransVideoList(getActivity(), adapter.getDataSource());
                });
                // 查看文件信息
                holder.findView(R.id.lly_bg, v -> {
                    if(isSaving) {
                        ToastUtils.showToast(getActivity(), "当前正在转换中，当前按键已锁定，请转换完成后使用。");
                        return;
                    }
                    new MediaInfoPopupWindow(getActivity()).showVideoInfo(item);
                });
                // 播放视频
                holder.findView(R.id.rly_video, v -> {
                    if(isSaving) {
                        ToastUtils.showToast(getActivity(), "当前正在转换中，当前按键已锁定，请转换完成后使用。");
                        return;
                    }
                    new VideoPlayPopupWindow(getActivity()).play(item.getName(), item.getPath());
                });


                // An empty name gives a blank title. The info line joins the duration as mm:ss,
                // the readable file size and MyFileUtils.getPrefix of the path, separated by four
                // spaces.
                if(TextUtils.isEmpty(item.getName())) {
                    tvTitle.setText("");
                }else {
                    tvTitle.setText(item.getName());
                }
                tvInfo.setText(DateUtil.int2mmss((int) item.getDuration())
                        + "    " + MyFileUtils.getFileSizeName(getActivity(), (item.getSize()))
                        + "    " + MyFileUtils.getPrefix(item.getPath()));

                // Glide loads the thumbnail straight from the local file path.
                Glide.with(getActivity())
                        .load(Uri.fromFile(new File(item.getPath())))
                        .into(ivShow);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Restores the four saved settings into their labels, then rebuilds the queue: the cached
     * queue first, then the single video from the intent, then the intent list. Gson returns null
     * for a missing extra, and the null checks skip it.
     */
    private void initVideoData() {
        tvDefinition.setText(TransVideoCache.getDefinition(getActivity()));
        tvFormat.setText(TransVideoCache.getSelectFormat(getActivity()));
        String resolving = TransVideoCache.getSelectResolving(getActivity());
        if(resolving.equals("0")) {
            tvResolution.setText("不变");
        }else {
            tvResolution.setText(resolving);
        }

        String fps = TransVideoCache.getSelectFPS(getActivity());
        if(fps.equals("0")) {
            tvFps.setText("不变");
        }else {
            tvFps.setText(fps);
        }

        adapter.setData(TransVideoCache.getTransVideoList(getActivity()));

        Gson gson = new Gson();
        String videoJson = getIntent().getStringExtra("video");
        String videoListJson = getIntent().getStringExtra("video_list");
        VideoEntity entity = gson.fromJson(videoJson, VideoEntity.class);
        if(entity != null) {
            adapter.addElement(entity);
        }
        List<VideoEntity> list = gson.fromJson(videoListJson, new TypeToken<List<VideoEntity>>(){}.getType());
        if(list != null) {
            adapter.addData(list);
        }
        // The merged queue is saved at once, so videos passed in by intent survive a restart.
        TransVideoCache.setTransVideoList(getActivity(), adapter.getDataSource());
    }

    @Override
    protected void initData() {

    }

    /**
     * 开启转换
     */
    public void startTrans() {
        // Completion branch, reached once onFinish has drained the queue. It shows the success
        // popup, counts one use on the save menu, releases the lock and hides the card.
        if(adapter.getDataSize() <= 0) { // 完成
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("转换成功", "转换好的视频可在“媒体库”的“我的视频”列表中查看，源文件存放在手机内存的“格式大师”文件夹中。");
            toastPopup.setOnClickRightListener("查看", v -> {
                IndexEvent.switchPage(IndexMediaView.PAGE_MY_VIDEO);
                finish();
            });
            toastPopup.show();
            saveMenuView.useUseNum();
            isSaving = false;
            cvTask.setVisibility(View.GONE);
            return;
        }
        cvTask.setVisibility(View.VISIBLE);
        isSaving = true;
        // Settings are read from TransVideoCache for each item. A resolution of "0" becomes null
        // to keep the source size.
        String targetVideoType = TransVideoCache.getSelectFormat(getActivity()); // 将要转成格式
        String resolving = TransVideoCache.getSelectResolving(getActivity());
        if(resolving.equals("0")) {
            resolving = null;
        }
        String fps = TransVideoCache.getSelectFPS(getActivity());
        // The frame rate stays null for "0", for empty text or for unparsable text; "30" gives 30.
        Integer frameRate = null;
        if(fps.equals("0")) {
            frameRate = null;
        }else if(StrUtils.isEmpty(fps)) {
            frameRate = null;
        }else {
            try {
                frameRate = Integer.parseInt(fps);
            }catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(getActivity(), "帧率解析失败，已自动为您调整帧率为不变");
            }
        }
        // Only the head of the queue is converted per call; the rest follow through the onFinish
        // recursion.
        String path = adapter.getDataSource().get(0).getPath();

        // 获取原始源文件名称
        String srcName = new File(path).getName();
        // The extension is cut at the last dot, so "trip.video.mp4" gives "trip.video"; a name
        // without a dot gets a random UUID instead.
        int dotIndex = srcName.lastIndexOf(".");
        String name = dotIndex >= 0 ? srcName.substring(0, dotIndex) : null;
        if(name == null) {
            name = UUID.randomUUID().toString();
        }
        // Output goes to the MyPathConfig video folder as 格式转换_name.format. If that file exists,
        // (1), (2) and so on go before the extension until a free name is found; for example,
        // 格式转换_clip.avi becomes 格式转换_clip(1).avi.
        String outCache = new MyPathConfig().getMusicMyVideoPath() + "/格式转换_" + name + "." + targetVideoType;
        int i = 1;
        while (MyFileUtils.isFile(outCache)) {
            outCache = new MyPathConfig().getMusicMyVideoPath() + "/格式转换_" + name + "(" + i + ")" + "." + targetVideoType;
            i++;
        }

        List<String> definitions = FormatConfig.getDefinition();
        int quality = 1;
        for(int j = 0; j < definitions.size(); j++) {
            // The definition is matched from the label text, not from the cache.
            if(tvDefinition.getText().toString().equals(definitions.get(j))) {
                // Map the chosen definition's list index to the value passed to the converter:
                // index 0 gives 1, index 1 gives 5, index 2 gives 9. If the label matches no
                // entry, quality stays 1. If several entries match, the last one wins.
                quality = (j * 4) + 1;
            }
        }

        // A final copy is needed because the listener callbacks use it and outCache is reassigned
        // in the loop above.
        final String finalOutCache = outCache;
        // The source duration is passed together with resolution, frame rate and quality; a null
        // resolving or frameRate keeps the source value.
        VideoFormatUtils.convert(path, outCache,
                adapter.getDataSource().get(0).getDuration(), resolving,
                frameRate, quality, new OnFFmpegRunListener() {
            @Override
            public void progress(int progress, int allTime) {
                // Skipping an allTime of zero or less avoids dividing by zero in the percentage.
                // Progress 30 of allTime 120 gives 25 percent, and the count shown is the queue
                // size including the current item.
                if(allTime <= 0) {
                    return;
                }
                sbTaskPro.setMax(allTime);
                sbTaskPro.setProgress(progress);
                tvTaskPro.setText(StrUtils.format("剩余{}首，当前进度：{}%", adapter.getDataSize(),
                        (DoubleUtils.round(((double)progress*100) / ((double)allTime), 2))));
            }

            @Override
            public void onFinish() { // 正常结束
                // The finished item is removed and the queue persisted before recursing, so
                // startTrans finds the next video at index 0 and a restart does not redo finished
                // ones.
                adapter.removeElement(0);
                TransVideoCache.setTransVideoList(getActivity(), adapter.getDataSource());
                //视频插入系统图库
                MyMediaUtils.insertMediaLibrary(getActivity(), finalOutCache);
                startTrans();
            }

            @Override
            public void onCancel() {
                // A cancelled run's output file is deleted and the card is hidden; the lock is
                // released by the stop button's delayed post, not here.
                MyFileUtils.deleteFile(finalOutCache);
                cvTask.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                // A failed run may leave a partial file too, as a cancelled one does.
                MyFileUtils.deleteFile(finalOutCache);
                cvTask.setVisibility(View.GONE);
                // An error releases the lock at once and ends the batch, leaving the failed item
                // at the head of the queue.
                isSaving = false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the display on while this screen is started, and onStop clears the flag, so the
        // screen does not time out while a conversion's progress is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
