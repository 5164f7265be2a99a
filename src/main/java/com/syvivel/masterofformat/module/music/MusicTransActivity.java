/*
 * Screen that queues music files and converts them one at a time to the format, rate, bit and
 * channel chosen through MusicFormatSettingsView. The queue is the adapter's data. initMusicData
 * seeds it from TransMusicCache plus any entity or list passed as JSON intent extras, and the file
 * picker, path picker and search popup add to it. The save button calls startTrans, which converts
 * only the head item. Its onFinish removes that item, writes the rest to the cache and calls
 * startTrans again, so the queue drains head first until the empty branch shows the completion
 * popup.
 */
package com.syvivel.masterofformat.module.music;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.adapter.RecyclerItemCallback;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.BrowserUtil;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.common.impl.OnMusicListener;
import com.syvivel.masterofformat.common.util.MusicUtil;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.core.ad.AdUtils;
import com.syvivel.masterofformat.core.cache.TransMusicCache;
import com.syvivel.masterofformat.core.entity.MusicEntity;
import com.syvivel.masterofformat.core.utils.MyMediaUtils;
import com.syvivel.masterofformat.core.utils.TitleMoreUtils;
import com.syvivel.masterofformat.module.file.SelectFileActivity;
import com.syvivel.masterofformat.module.file.SelectPathActivity;
import com.syvivel.masterofformat.module.index.IndexEvent;
import com.syvivel.masterofformat.module.index.popup.MediaInfoPopupWindow;
import com.syvivel.masterofformat.module.index.popup.MusicPlayPopupWindow;
import com.syvivel.masterofformat.module.index.popup.PercentPopupWindow;
import com.syvivel.masterofformat.module.index.popup.SearchMusicPopupWindow;
import com.syvivel.masterofformat.module.index.view.IndexMediaView;
import com.syvivel.masterofformat.module.view.SaveMenuView;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.utils.ffmpeg.MusicFormatUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class MusicTransActivity extends BaseAppActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private XRecyclerAdapter<MusicEntity> adapter;
    /**
     * Shared player used when a row's background is tapped.
     */
    private MusicPlayPopupWindow musicPlayPopupWindow;

    private SearchMusicPopupWindow searchPopupWindow;
    /**
     * Progress popup reused for every item in a run; startTrans also creates it if it is null.
     */
    private PercentPopupWindow percentPopupWindow;

    //保存按钮
    private SaveMenuView saveMenuView;

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
        //初始化选择格式
        MusicFormatSettingsView.init(getActivity(), findView(R.id.tv_format), findView(R.id.tv_rate)
                , findView(R.id.tv_bit), findView(R.id.tv_track), findView(R.id.lly_select_format)
                , findView(R.id.lly_select_rate), findView(R.id.lly_select_bit), findView(R.id.lly_select_track));

        findView(R.id.lly_select_path, this);
        findView(R.id.lly_select_file, this);
        findView(R.id.lly_select_list, this);

        // The empty check here means startTrans is only started with at least one queued item.
        saveMenuView = SaveMenuView.initSave(getActivity(), findView(R.id.rly_save), () -> {
            if (adapter.getDataSize() <= 0) {
                ToastUtils.showToast(getContext(), "当前没有需要转换的音乐\n请导入音乐后再开始转换");
                return;
            }
            startTrans();
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_trans;
    }

    @Override
    protected void onCreateActivity() {
        initTitle("音频格式转换");
        setTitleBack();

        setTitleRight("更多", v -> {
            TitleMoreUtils.showMore(getActivity());
        });

        musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
        percentPopupWindow = new PercentPopupWindow(getActivity());

        // initList must run before initMusicData, which fills the adapter it creates.
        initList();

        initMusicData();

        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad),
                findView(R.id.iv_ad_close), 2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lly_select_file) {
            SelectFileActivity.startThisActivity(getActivity(), path -> {
                // Only paths that are regular files are queued; anything else is ignored.
                if (MyFileUtils.isFile(path)) {
                    adapter.addElement(MusicUtil.initMusicEntity(path));
                }
            });
        } else if (id == R.id.lly_select_list) {
            // Created on first use and reused afterwards, so its listener is registered only once.
            if (searchPopupWindow == null) {
                searchPopupWindow = new SearchMusicPopupWindow(getActivity());
                searchPopupWindow.setOnMusicListener(new OnMusicListener() {
                    @Override
                    public void onCallback(MusicEntity musicEntity) {
                        if (musicEntity != null) {
                            adapter.addElement(musicEntity);
                        }
                    }
                });
            }
            searchPopupWindow.showForAlpha();

        } else if (id == R.id.lly_select_path) {
            SelectPathActivity.startThisActivity(getActivity(), path -> {
                if (StrUtils.isEmpty(path)) {
                    return;
                }

                // Lower-cased before the suffix tests, so upper-case extensions match lower-case
                // entries in the format lists.
                String name = path.toLowerCase();
                //验证格式
                for (String format : FormatConfig.getMusicFormatList()) {
                    if (name.endsWith(format)) {
                        adapter.addElement(MusicUtil.initMusicEntity(path));
                        return;
                    }
                }

                //再验证是否为加密音乐格式
                for (String format : FormatConfig.getNotMusicFormatList()) {
                    // Only the first matching encrypted format shows the notice; a path that
                    // matches neither list is ignored without any message.
                    if (!name.endsWith(format)) {
                        continue;
                    }
                    ToastPopup toastPopup = new ToastPopup(getActivity());
                    toastPopup.show();
                    toastPopup.setContent("加密格式", StrUtils.format("格式{}为加密格式，无法破解和转换，请使用嗅探大师重新下载你要的这个音乐", format));
                    toastPopup.setOnClickRightListener("嗅探大师", (View v2) -> {
                        BrowserUtil.openBrowser(getActivity(), "https://sniffer.example/download");
                    });
                    break;
                }

            });
        }
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new XRecyclerAdapter<MusicEntity>(getActivity()) {
            @Override
            public void showItemView(XBaseRecViewHolder holder, MusicEntity musicEntity, int position) {
                // Text after the last dot, e.g. "/a/song.mp3" gives "mp3". A path with no dot
                // gives lastIndexOf -1, so substring(0) returns the whole path.
                String format = musicEntity.getPath().substring(musicEntity.getPath().lastIndexOf(".") + 1);
                //初始化控件
                TextView title = holder.findView(R.id.tv_title);
                TextView content = holder.findView(R.id.tv_content);

                // Passes the adapter as the click target for these views; the item callback below
                // dispatches on their ids.
                holder.findView(R.id.rly_play, this);
                holder.findView(R.id.lly_info, this);
                holder.findView(R.id.rly_remove,this);

                title.setText("" + musicEntity.getName());
                content.setText("时长:" + DateUtil.long2String(musicEntity.getTime(), "mm:ss")
                        + "      格式:" + format + "      大小:"
                        + MyFileUtils.getFileSizeName(getActivity(), musicEntity.getSize()));

                // Tapping the row plays the file in the shared player. A long press only shows a
                // toast and returns true to consume the event.
                holder.findView(R.id.lly_bg, (View v) -> {
                    musicPlayPopupWindow.musicPlay(musicEntity.getPath());
                }, (View v) -> {
                    ToastUtils.showToast(getActivity(), "长按");
                    return true;
                });

            }

            @Override
            public int getItemLayoutId() {
                return R.layout.item_trans_music;
            }
        };
        adapter.setRecItemClick(new RecyclerItemCallback<MusicEntity>() {
            @Override
            public void onItemClick(View view, MusicEntity musicEntity, int position) {
                super.onItemClick(view, musicEntity, position);

                int id = view.getId();
                if (id == R.id.rly_play) {
                    //播放音乐
                    MusicPlayPopupWindow popupWindow = new MusicPlayPopupWindow(getActivity());
                    popupWindow.musicPlay(musicEntity.getPath());
                } else if (id == R.id.lly_info) {
                    MediaInfoPopupWindow mediaInfoPopupWindow = new MediaInfoPopupWindow(getActivity());
                    mediaInfoPopupWindow.showMusicInfo(musicEntity);
                } else if (id == R.id.rly_remove) {
                    // The removal is written to the cache at once, so the next cache read no
                    // longer contains the removed item.
                    adapter.removeElement(position);
                    TransMusicCache.setTransMusicList(adapter.getDataSource());
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化音乐数据
     */
    private void initMusicData() {
        // Cached items come first and extras are appended after them; the combined list is then
        // written back to the cache.
        adapter.setData(TransMusicCache.getTransMusicList());

        Gson gson = new Gson();
        String musicJson = getIntent().getStringExtra("music");
        String musicListJson = getIntent().getStringExtra("music_list");

        // Gson returns null for a null or "null" JSON string, so a missing extra adds nothing.
        MusicEntity musicEntity = gson.fromJson(musicJson, MusicEntity.class);
        if (musicEntity != null) {
            adapter.addElement(musicEntity);
        }

        List<MusicEntity> musicList = gson.fromJson(musicListJson, new TypeToken<List<MusicEntity>>() {
        }.getType());
        if (musicList != null) {
            adapter.addData(musicList);
        }

        TransMusicCache.setTransMusicList(adapter.getDataSource());


    }

    /**
     * Null arguments serialize to the JSON "null", which initMusicData reads back as null and
     * skips.
     */
    public static void startThisActivity(Activity activity, MusicEntity musicEntity, List<MusicEntity> musicList) {
        Intent intent = new Intent(activity, MusicTransActivity.class);

        Gson gson = new Gson();
        intent.putExtra("music", gson.toJson(musicEntity));
        intent.putExtra("music_list", gson.toJson(musicList));

        activity.startActivity(intent);
    }

    /**
     * 开始转换
     */
    public void startTrans() {
        // Reached once the last queued item has finished, since each finish removes the head and
        // calls back here.
        if (adapter.getDataSize() <= 0) {
            if (percentPopupWindow != null) {
                percentPopupWindow.dismiss();
            }
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("转换完成", "转换好的音乐可在“媒体库”的“我的音乐”列表中查看，源文件存放在手机内存的“格式大师”文件夹中。");
            toastPopup.setOnClickRightListener("查看", (View v) -> {
                IndexEvent.switchPage(IndexMediaView.PAGE_MY_MUSIC);
                finish();
            });
            toastPopup.show();

            // Called once per drained queue, after the completion popup is shown.
            saveMenuView.useUseNum();
            return;
        }

        // Read on each item, so changing the format during a run affects only items converted
        // afterwards.
        String toFormat = TransMusicCache.getSelectFormat();
        MusicEntity musicEntity = adapter.getDataSource().get(0);

        // File name without its extension, e.g. "/a/my song.mp3" gives "my song".
        String saveName = new File(musicEntity.getPath()).getName();
        if (saveName.lastIndexOf(".") >= 0) {
            saveName = saveName.substring(0, saveName.lastIndexOf("."));
        }
        if (saveName == null) {
            saveName = UUID.randomUUID().toString();
        }

        int repeatNum = 1;
        // For "my song" and format "wav" this is ".../格式转换_mysong.wav" once spaces are removed. If
        // that file exists, the loop tries "(1)", then "(2)" and so on until a free name is found.
        String savePath = new MyPathConfig().getMusicMyMusicPath() + "/格式转换_" + saveName + "." + toFormat;
        savePath = savePath.replaceAll(" ", "");
        while (MyFileUtils.isFile(savePath)) {
            savePath = new MyPathConfig().getMusicMyMusicPath() + "/格式转换_" + saveName + "(" + repeatNum + ")." + toFormat;
            repeatNum++;
        }

        if (percentPopupWindow == null) {
            percentPopupWindow = new PercentPopupWindow(getActivity());
        }
        // Resets the bar from the previous item before showing it.
        percentPopupWindow.setPercent(0, 1);
        percentPopupWindow.show();

        String finalSavePath = savePath;
        // Null from the settings getters is passed as-is for rate, bit and channel.
        MusicFormatUtils.convert(musicEntity.getPath(), savePath, musicEntity.getTime(), MusicFormatSettingsView.getRate(),
                MusicFormatSettingsView.getBit(), MusicFormatSettingsView.getChannel(), new OnFFmpegRunListener() {
                    @Override
                    public void progress(int current, int total) {
                        ALog.e("进度：{}；{}", current, total);
                        percentPopupWindow.setPercent(current, total);
                    }

                    @Override
                    public void onFinish() {
                        //从列表移除已转换的素材
                        adapter.removeElement(0);
                        TransMusicCache.setTransMusicList(adapter.getDataSource());
                        //开始添加到媒体库
                        MyMediaUtils.insertMediaLibrary(getActivity(), finalSavePath);

                        //继续执行下一个
                        startTrans();
                    }

                    @Override
                    public void onCancel() {
                        // The item stays at the head of the list and the cache is not changed, so
                        // a new save starts again with it.
                        percentPopupWindow.dismiss();
                        ALog.e("任务取消");
                    }

                    @Override
                    public void onError(String message) {
                        // As with cancel, the failed item stays queued and the chain stops here.
                        percentPopupWindow.dismiss();
                        ToastUtils.showToast(getActivity(), StrUtils.format("转换失败：{}", message));
                    }
                });
    }
}
