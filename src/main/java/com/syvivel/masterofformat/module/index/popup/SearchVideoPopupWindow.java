/*
 * Shows a searchable list of the device's videos in a popup. On opening it loads every video into
 * searchEntityList through a task. Each text change or pull-to-refresh then filters that loaded
 * list by file name and sorts the matches with VideoUtils.videosSortByTime, while an empty query
 * reloads the list instead of filtering. The loading task and the search task share
 * searchEntityList, and both finish by replacing the adapter's data and stopping the spinner.
 * Whether an OnVideoListener is set decides what a tap does: with one, the tapped video is handed
 * back and the popup closes; without one, a menu for rename and delete opens.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.github.promeg.pinyinhelper.Pinyin;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.impl.OnVideoListener;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.common.util.VideoUtils;
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.masterofformat.module.index.view.IndexMediaView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索视频界面
 */

public class SearchVideoPopupWindow extends BasePopup {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private EditText etSo;
    /**
     * Created in initList and bound to recyclerView. Both initSearchData and soList replace its
     * data, but only in their finish step.
     */
    private XRecyclerAdapter<VideoEntity> adapter;

    // 搜索数据集合: assigned by the loading task only, which BasePopup's constructor starts through
    // initView before any field initializer of this class would run
    private List<VideoEntity> searchEntityList;

    public SearchVideoPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_search_video;
    }

    @Override
    protected void initView() {
        // lly_back gets this popup as its listener, and onClick closes the popup for that id.
        findView(R.id.lly_back,this);
        etSo = findView(R.id.so_et);
        // Every edit runs soList, including one that clears the whole query. An empty query
        // reloads the full list instead of filtering it.
        etSo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                soList();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        recyclerView = findView(R.id.recyclerView);
        // initList and initSearchData use refreshLayout, recyclerView and etSo, so
        // onCreatePopupWindow can only run after these lookups.
        refreshLayout = findView(R.id.refreshLayout);

        // 权限校验
        IndexMediaView.permissionHandler(getActivity(), findView(R.id.lly_permission),findView(R.id.tv_msg));

        // 创建窗口
        onCreatePopupWindow();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lly_back){
            dismissForAlpha();
        }
    }

    /**
     * 创建窗口
     */
    private void onCreatePopupWindow() {
        // 列表
        initList();
        // 初始化搜索数据集合
        initSearchData();
    }

    /**
     * 初始化搜索数据集合
     */
    private void initSearchData() {
        // The spinner stays on until finish either sets the data itself or hands off to soList,
        // whose own finish turns it off.
        refreshLayout.setRefreshing(true);
        // run builds the new list and finish applies it to the views. The adapter is only touched
        // in finish.
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                // The list is filled first, then replaces the old one, so a search run during a
                // reload sees the old list whole.
                List<VideoEntity> list = new ArrayList<>(VideoUtils.getAllVideos(getActivity()));
                // The app's own video folder is scanned only when its path does not start with the
                // base path from MyPathConfig. For example, with base /x a folder /x/video is
                // skipped, but a folder /y/video is scanned and its videos are appended after
                // those from getAllVideos.
                if (!new MyPathConfig().getMusicMyVideoPath().startsWith(new MyPathConfig().getPath())) {
                    list.addAll(VideoUtils.getVideoList(new MyPathConfig().getMusicMyVideoPath()));
                }
                searchEntityList = list;
            }

            @Override
            public void finish(String result) {
                // With a query typed, as after a rename, the reloaded list is filtered again
                if (!TextUtils.isEmpty(etSo.getText().toString())) {
                    soList();
                    return;
                }
                // With no query, the loaded list is shown as it is, in the order VideoUtils
                // returned it, without the time sort that a search applies.
                adapter.setData(searchEntityList);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 冒泡排序
     */
    private List<VideoEntity> sortSearchList(List<VideoEntity> videoEntityList) {
        for (int i = 1; i < videoEntityList.size(); i++) {
            for (int j = 1; j < videoEntityList.size(); j++) {
                char[] one = Pinyin.toPinyin(videoEntityList.get(j).getName().toCharArray()[0]).toCharArray();
                char[] two = Pinyin.toPinyin(videoEntityList.get(j - 1).getName().toCharArray()[0]).toCharArray();
                if (one[0] < two[0]) {
                    VideoEntity tempVideo;
                    tempVideo = videoEntityList.get(j);
                    videoEntityList.set(j, videoEntityList.get(j - 1));
                    videoEntityList.set(j - 1, tempVideo);
                }
            }
        }
        return videoEntityList;
    }

    /**
     * 初始化列表
     */
    private void initList() {
        // The same colour is passed for all four slots, so the spinner shows one colour
        // throughout.
        refreshLayout.setColorSchemeResources(R.color.app_title_color, R.color.app_title_color, R.color.app_title_color, R.color.app_title_color);
        // Pulling down re-runs the current search rather than always reloading. Only with an empty
        // query does soList fall back to initSearchData.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                soList();
            }
        });
        
        // Each row binds a time header, a title, an info line, a thumbnail and its click handlers.
        // The handlers capture entity and position as they were when the row was bound.
        adapter = new XRecyclerAdapter<VideoEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_video_search;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, final VideoEntity entity, final int position) {

                TextView tvPinyin = holder.findView(R.id.tv_pinyin);
                // The first row always shows a header. Every later row shows one only when its
                // hour differs from the row above, so the header marks the start of each hour
                // group.
                if (position == 0) {
                    File file = new File(entity.getPath());
                    long videoLastModifyTime = file.lastModified();
                    // The header leaves out the year for files modified in the current year. A
                    // file from this year reads as month, day and hour, while a file from an
                    // earlier year gets yyyy年 in front.
                    String type = "MM" + "月" + "dd" + "日" + " " + " " + "HH" + "时";

                    String yearFormat = "yyyy";
                    String videoLastModifyYear = DateUtil.long2String(videoLastModifyTime, yearFormat);
                    String nowYear = DateUtil.long2String(DateUtil.getTimeForLong(), yearFormat);
                    if (!videoLastModifyYear.equals(nowYear)) {
                        type = "yyyy" + "年" + "MM" + "月" + "dd" + "日" + " " + " " + "HH" + "时";
                    }

                    tvPinyin.setVisibility(View.VISIBLE);
                    tvPinyin.setText(DateUtil.long2String(videoLastModifyTime, type));
                } else {
                    File file = new File(entity.getPath());
                    long videoLastModifyTime = file.lastModified();
                    // getDataSource is the adapter's current list, so the row above is found by
                    // position and compared through its file's modification time.
                    File file2 = new File(getDataSource().get(position - 1).getPath());
                    long videoLastModifyTime2 = file2.lastModified();

                    // 当前最后一个文件修改日期是否与”上“个文件修改日期一致
                    String hourFormat = "yyyy" + "-" + "MM" + "-" + "dd" + "-" + "HH";
                    String currHour = DateUtil.long2String(videoLastModifyTime, hourFormat);
                    String prevHour = DateUtil.long2String(videoLastModifyTime2, hourFormat);
                    if (!currHour.equals(prevHour)) {
                        String type = "MM" + "月" + "dd" + "日" + " " + " " + "HH" + "时";
                        String yearFormat = "yyyy";
                        String videoLastModifyYear = DateUtil.long2String(videoLastModifyTime, yearFormat);
                        String nowYear = DateUtil.long2String(DateUtil.getTimeForLong(), yearFormat);
                        if (!videoLastModifyYear.equals(nowYear)) {
                            type = "yyyy" + "年" + "MM" + "月" + "dd" + "日" + " " + " " + "HH" + "时";
                        }

                        tvPinyin.setVisibility(View.VISIBLE);
                        tvPinyin.setText(DateUtil.long2String(videoLastModifyTime, type));
                    } else {
                        tvPinyin.setVisibility(View.GONE);
                    }
                }

                ImageView ivShow = holder.findView(R.id.iv_video_show);
                TextView tvInfo = holder.findView(R.id.tv_video_info);
                TextView tvTitle = holder.findView(R.id.tv_video_title);

                if (TextUtils.isEmpty(entity.getName())) {
                    tvTitle.setText("");
                } else {
                    tvTitle.setText(entity.getName());
                }

                // The info line joins three parts, separated by four spaces each: the duration
                // cast to int and passed to DateUtil.int2mmss, the size name, and the
                // MyFileUtils.getPrefix value for the path.
                tvInfo.setText(DateUtil.int2mmss((int) entity.getDuration()) + "    " + MyFileUtils.getFileSizeName(getActivity(), entity.getSize()) + "    " + MyFileUtils.getPrefix(entity.getPath()));

                RelativeLayout rly = holder.findView(R.id.rly_video_right);
                // Without a listener, the right-hand area is hidden and a tap opens the video
                // menu. With a listener, the area is shown and a tap returns the video to the
                // caller.
                if (onVideoListener == null) {
                    rly.setVisibility(View.GONE);

                    holder.findView(R.id.rly_info, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MediaVideoMenuPopupWindow mediaVideoMenuPopupWindow = new MediaVideoMenuPopupWindow(getActivity());
                            mediaVideoMenuPopupWindow.show(entity);
                            // 设置重命名回调
                            mediaVideoMenuPopupWindow.setOnRenameListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reloads the list so a renamed file shows its new name. The
                                    // soList call starts at once, without waiting for the reload
                                    // to finish; with an empty query, that means a second reload.
                                    initSearchData();
                                    soList();
                                }
                            });

                            // 设置删除回调
                            mediaVideoMenuPopupWindow.setOnDeleteListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 移除数据
                                    adapter.removeElement(position);
                                }
                            });
                        }
                    });

                    // A long press on the right-hand area opens the video's details. Returning
                    // false leaves the event unconsumed.
                    rly.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            MediaInfoPopupWindow mediaInfoPopupWindow = new MediaInfoPopupWindow(getActivity());
                            mediaInfoPopupWindow.showVideoInfo(entity);
                            return false;
                        }
                    });
                } else {
                    rly.setVisibility(View.VISIBLE);

                    holder.findView(R.id.rly_info, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is checked again at click time. The video is handed
                            // over first, and then the popup closes.
                            if (onVideoListener != null) {
                                onVideoListener.onCallback(entity);
                                dismissForAlpha();
                            }
                        }
                    });

                    rly.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            MediaInfoPopupWindow mediaInfoPopupWindow = new MediaInfoPopupWindow(getActivity());
                            mediaInfoPopupWindow.showVideoInfo(entity);
                            return false;
                        }
                    });
                }

                // Tapping the thumbnail plays the video whether or not a listener is set.
                holder.findView(R.id.rly_video_show, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new VideoPlayPopupWindow(getActivity()).play(entity.getName(),entity.getPath());
                    }
                });

                // Glide loads the thumbnail from the file's URI into the row's image view.
                Glide
                        .with(getActivity())
                        .load(Uri.fromFile(new File(entity.getPath())))
                        .into(ivShow);
            }
        };
        // A one-column grid lays the rows out as a single vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.setAdapter(adapter);

    }

    /**
     * 搜索当前列表
     */
    private void soList() {
        // 权限校验
        IndexMediaView.permissionHandler(getActivity(), findView(R.id.lly_permission),findView(R.id.tv_msg));
        // The spinner is turned off only by a finish that applies results, or by the catch below.
        refreshLayout.setRefreshing(true);
        // The query is read once here, so run filters with the text as it was at this call. finish
        // later compares it with the current text.
        final String soStr = etSo.getText().toString();
        try {
            if (TextUtils.isEmpty(soStr)) {
                // 还原集合
                initSearchData();
            } else {
                // 搜索结果集合
                final List<VideoEntity> soList = new ArrayList<>();

                XyObservable.addTask(new XyCallBack() {
                    @Override
                    public void run() {
                        List<VideoEntity> videoList = new ArrayList<>();
                        // 搜索操作
                        if (searchEntityList == null) {
                            // If the first load has not assigned the list yet, nothing matches.
                            // finish then shows an empty result and stops the spinner.
                            return;
                        }

                        for (int i = 0; i < searchEntityList.size(); i++) {
                            String fileName;
                            String path;

                            // A null entry gets an empty path, and so an empty file name. An empty
                            // name cannot contain the non-empty query, so a null entry is never
                            // matched.
                            if (searchEntityList.get(i) != null) {
                                path = searchEntityList.get(i).getPath();
                            } else {
                                path = "";
                            }

                            fileName = new File(path).getName();

                            if (fileName == null) {
                                continue;
                            }

                            // The match is a case-sensitive substring test on the file name only,
                            // not on its folder. For example, the query ab matches xab.mp4 but not
                            // AB.mp4 or a file inside a folder named ab.
                            if (fileName.indexOf(soStr) != -1) {
                                videoList.add(searchEntityList.get(i));
                            }
                        }

                        // 排序
                        soList.addAll(VideoUtils.videosSortByTime(videoList));
                    }

                    @Override
                    public void finish(String result) {

                        // A search for a query since changed shows nothing and leaves the spinner on
                        if (soList == null || !soStr.equals(etSo.getText().toString())) {
                            return;
                        }

                        // 设置适配器数据
                        adapter.setData(soList);
                        // Results are applied only when the query still matches the current text,
                        // per the check above.
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        } catch (Exception e) {
            // If starting the search throws, a not-found toast is shown and the spinner stops.
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.error_not_find));
           refreshLayout.setRefreshing(false);
        }
    }

    private OnVideoListener onVideoListener;
    /**
     * Rows bound before this call took the branch for no listener. notifyDataSetChanged rebinds
     * them so the listener's branch applies. adapter exists by now because initView ran during
     * construction.
     */
    public void setOnVideoListener(OnVideoListener onVideoListener){
        this.onVideoListener = onVideoListener;
        adapter.notifyDataSetChanged();
    }
}
