/*
 * Lists the device's local videos in a pull-to-refresh list with covers, hour headers and a label
 * on the first row, and lets the user play, rename or delete them. initList must create the
 * adapter before doRefresh runs, because the refresh task's finish step writes into it. doRefresh
 * gathers videos through VideoUtils inside an XyObservable task, passes them to the adapter and
 * toggles the empty-state text. Row taps open a player or menu popup. A long press opens a
 * multi-select editor whose delete callback removes the files, the rows and the media-library
 * entries in one pass.
 */
package com.syvivel.masterofformat.module.index.view.media;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.syvivel.common.base.adapter.RecyclerItemCallback;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppView;
import com.syvivel.masterofformat.common.util.VideoUtils;
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.masterofformat.core.utils.MyMediaUtils;
import com.syvivel.masterofformat.module.index.popup.EditorVideoPopupWindow;
import com.syvivel.masterofformat.module.index.popup.MediaVideoMenuPopupWindow;
import com.syvivel.masterofformat.module.index.popup.VideoPlayPopupWindow;
import com.syvivel.masterofformat.module.index.view.IndexMediaView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IndexLocalVideoView extends BaseAppView {

    private TextView tvToast;
    private RecyclerView rlvVideo;
    private SwipeRefreshLayout refreshLayout;
    private XRecyclerAdapter<VideoEntity> adapter;

    /**
     * Replaced as a whole by each refresh's result, then handed to the adapter in the task's
     * finish step.
     */
    private List<VideoEntity> list = new ArrayList<>();//总数据

    public IndexLocalVideoView(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index_media_local;
    }

    @Override
    protected void initView() {
        rlvVideo = findView(R.id.rlv_local);
        refreshLayout = findView(R.id.refreshLayout);
        tvToast = findView(R.id.tv_toast);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreateView() {
        // The order is required: the adapter built by initList is used by doRefresh's finish step.
        initList();
        doRefresh();
    }

    /**
     * Uses the adapter's row count, not the list field, so the empty-state text matches what is
     * actually on screen.
     */
    private void updateToast() {
        if (adapter.getDataSize() > 0) {//有文件
            tvToast.setVisibility(View.GONE);
        } else {
            tvToast.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        IndexMediaView.permissionHandler(getActivity(), findView(R.id.lly_permission),
                findView(R.id.tv_msg));
        // The empty-state text is re-checked on every start, after
        // IndexMediaView.permissionHandler receives the permission layout and message view.
        updateToast();
        super.onStart();
    }

    public void doRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        // The task is only queued once the view's message queue reaches this post. run fills the
        // list field, and finish sets the adapter data, stops the spinner and refreshes the
        // empty-state text.
        getView().post(() -> XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                list = VideoUtils.getVideos(getActivity());
            }

            @Override
            public void finish(String tag) {
                adapter.setData(list);
                refreshLayout.setRefreshing(false);
                updateToast();
            }
        }));
    }

    private void initList() {
        //下拉刷新
        refreshLayout.setColorSchemeResources(R.color.app_title_color,
                R.color.app_title_color,
                R.color.app_title_color,
                R.color.app_title_color);//设置刷新动画颜色样式
        refreshLayout.setOnRefreshListener(() -> doRefresh());
        //视频列表
        rlvVideo.setLayoutManager(new LinearLayoutManager(getActivity()));
        (adapter = new XRecyclerAdapter<VideoEntity>(getActivity()) {
            @Override
            public void showItemView(XBaseRecViewHolder holder, VideoEntity entity, int position) {
                //获取控件
                ImageView ivCover = holder.findView(R.id.iv_show);
                TextView tvInfo = holder.findView(R.id.tv_info);
                TextView tvName = holder.findView(R.id.tv_title);
                TextView tvTop = holder.findView(R.id.tv_top);
                TextView tvPinyin = holder.findView(R.id.tv_pinyin);
                //设置点击事件
                holder.findView(R.id.rly_bg, this, this);
                holder.findView(R.id.rly_video, this, this);
                holder.findView(R.id.rly_more, this, this);
                /*第一位 显示置顶标签*/
                if (position == 0) {
                    tvTop.setVisibility(View.VISIBLE);
                } else {
                    tvTop.setVisibility(View.GONE);
                }
                //设置视频名字
                if (TextUtils.isEmpty(entity.getName())) {
                    tvName.setText("");
                } else {
                    tvName.setText(entity.getName());
                }
                //设置视频信息
                String show = DateUtil.int2mmss((int) entity.getDuration());
                show = show + "    " + MyFileUtils.getFileSizeName(getActivity(), entity.getSize());
                show = show + "    " + MyFileUtils.getPrefix(entity.getPath());
                tvInfo.setText(show);
                //显示封面
                Glide.with(getActivity()).load(Uri.fromFile(new File(entity.getPath()))).into(ivCover);
                //判断是否同一小时
                String fileDate = "MM月dd日  HH时";
                if (position == 0) {/*第一位*/
                    long time = new File(entity.getPath()).lastModified();
                    String year = DateUtil.long2String(time, "yyyy");
                    String currYear = DateUtil.long2String(DateUtil.getTimeForLong(), "yyyy");
                    if (!year.equals(currYear)) {
                        fileDate = "yyyy年" + fileDate;
                    }
                    tvPinyin.setVisibility(View.VISIBLE);
                    tvPinyin.setText(DateUtil.long2String(time, fileDate));
                } else {/*不是第一位*/
                    // Each row is reduced to a yyyy-MM-dd-HH key, which drops minutes. Videos
                    // saved at 09:05 and 09:50 on the same day match, so the second hides its
                    // header; one saved at 10:01 shows a new header.
                    String currTime = DateUtil.long2String(new File(entity.getPath()).lastModified(), "yyyy-MM-dd-HH");
                    String upTime = DateUtil.long2String(new File(getDataSource().get(position - 1).getPath()).lastModified(), "yyyy-MM-dd-HH");
                    if (!currTime.equals(upTime)) {/*时间不相等*/
                        long time = new File(entity.getPath()).lastModified();
                        String year = DateUtil.long2String(time, "yyyy");
                        String currYear = DateUtil.long2String(DateUtil.getTimeForLong(), "yyyy");
                        if (!year.equals(currYear)) {
                            fileDate = "yyyy年" + fileDate;
                        }
                        tvPinyin.setVisibility(View.VISIBLE);
                        tvPinyin.setText(DateUtil.long2String(time, fileDate));
                    } else {
                        tvPinyin.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.item_index_video;
            }
        }).setRecItemClick(new RecyclerItemCallback<VideoEntity>() {
            @Override
            public void onItemClick(View view, VideoEntity data, int position) {
                super.onItemClick(view, data, position);
                switch (view.getId()) {
                    // The cover and the whole row both start the same player popup with the
                    // video's name and path.
                    case R.id.rly_bg: {/*封面点击*/
                            VideoPlayPopupWindow player = new VideoPlayPopupWindow(getActivity());
                            player.play(data.getName(), data.getPath());
                        }
                        break;
                    case R.id.rly_more:
                        /*更多按钮*/ {
                            MediaVideoMenuPopupWindow mediaVideoMenuPopupWindow = new MediaVideoMenuPopupWindow(getActivity());
                            mediaVideoMenuPopupWindow.show(data);
                            //重命名完成回调
                            mediaVideoMenuPopupWindow.setOnRenameListener(unused -> doRefresh());
                            //删除回调
                            mediaVideoMenuPopupWindow.setOnDeleteListener(unused -> adapter.removeElement(position));
                        }
                        break;
                    case R.id.rly_video: {/*整个item*/
                            VideoPlayPopupWindow player = new VideoPlayPopupWindow(getActivity());
                            player.play(data.getName(), data.getPath());
                        }
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view, VideoEntity data, int position) {
                //进入操作框
                EditorVideoPopupWindow videoPopupWindow = new EditorVideoPopupWindow(getActivity());
                // The editor receives the whole data source and the long-pressed position. Its
                // delete callback returns the selected row indices.
                videoPopupWindow.show(adapter.getDataSource(), position);
                videoPopupWindow.setOnDeleteListener(datas -> {
                    ALog.e("列表删除：" + new Gson().toJson(datas));
                    /*显示删除弹框*/
                    TextLoadingPopupWindow textPopup = new TextLoadingPopupWindow(getActivity());
                    textPopup.setText(getString(R.string.deleting));
                    textPopup.show();
                    /*从后往前删除*/
                    String[] paths = new String[datas.size()];
                    // Deleting from the highest index down stops each removeElement from shifting
                    // the rows still to be deleted, provided the indices arrive in ascending
                    // order. Any index at or beyond the current size is ignored.
                    for (int i = (datas.size() - 1); i >= 0; i--) {
                        if (datas.get(i) < adapter.getDataSource().size()) {
                            //删除文件
                            String path = adapter.getDataSource().get(datas.get(i)).getPath();
                            MyFileUtils.deleteFile(path);
                            paths[i] = path;
                            adapter.removeElement(datas.get(i));
                        }
                    }
                    //从媒体库移除
                    MyMediaUtils.removeMediaLibrary(getActivity(), Arrays.asList(paths));
                    textPopup.dismiss();
                    videoPopupWindow.dismiss();
                });
                return super.onItemLongClick(view, data, position);
            }
        });
        rlvVideo.setAdapter(adapter);
    }
}
