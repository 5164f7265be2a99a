/*
 * Lists the local music files in a pull-to-refresh list, grouped under hour headers, and lets the
 * user play, rename or delete them. onCreateView builds the adapter in initList before calling
 * doRefresh, because the refresh task's finish step writes into that adapter. doRefresh loads
 * entries from MusicListDB through an XyObservable task, hands them to the adapter and updates the
 * empty-state text. Taps open a player or menu popup. A long press opens a multi-select editor
 * whose delete callback removes the files, the rows and the media-library entries.
 */
package com.syvivel.masterofformat.module.index.view.media;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.syvivel.masterofformat.core.db.MusicListDB;
import com.syvivel.masterofformat.core.entity.MusicEntity;
import com.syvivel.masterofformat.core.utils.MyMediaUtils;
import com.syvivel.masterofformat.module.index.popup.EditorMusicPopupWindow;
import com.syvivel.masterofformat.module.index.popup.MediaMusicMenuPopupWindow;
import com.syvivel.masterofformat.module.index.popup.MusicPlayPopupWindow;
import com.syvivel.masterofformat.module.index.view.IndexMediaView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IndexLocalMusicView extends BaseAppView {

    private TextView tvToast;
    private RecyclerView rlvMusic;
    private SwipeRefreshLayout refreshLayout;
    private XRecyclerAdapter<MusicEntity> adapter;
    /**
     * doRefresh replaces this reference with each freshly loaded result rather than adding to it.
     */
    private List<MusicEntity> list = new ArrayList<>();

    public IndexLocalMusicView(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index_media_local;
    }

    @Override
    protected void initView() {
        rlvMusic = findView(R.id.rlv_local);
        refreshLayout = findView(R.id.refreshLayout);
        tvToast = findView(R.id.tv_toast);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reads the adapter's size rather than the list field, so it reflects the rows actually
     * displayed. tv_toast is visible only when that count is zero.
     */
    private void updateToast() {
        if (adapter.getDataSize() > 0) {//有文件
            tvToast.setVisibility(View.GONE);
        } else {
            tvToast.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreateView() {
        // The order matters: doRefresh's finish step calls adapter.setData, so the adapter must
        // already exist.
        initList();
        doRefresh();
    }

    @Override
    public void onStart() {
        IndexMediaView.permissionHandler(getActivity(), findView(R.id.lly_permission),
                findView(R.id.tv_msg));
        // The empty-state text is re-evaluated on every start, after the permission views are
        // handed to IndexMediaView.permissionHandler.
        updateToast();
        super.onStart();
    }

    public void doRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        // Posting to the view's queue delays starting the task until that queue reaches it. run
        // fills the list field, and finish pushes it into the adapter, stops the spinner and
        // updates the empty-state text.
        getView().post(() -> XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                list = MusicListDB.getLocalMusic(getActivity());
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
        //设置列表
        rlvMusic.setLayoutManager(new LinearLayoutManager(getActivity()));
        (adapter = new XRecyclerAdapter<MusicEntity>(getActivity()) {
            @Override
            public void showItemView(XBaseRecViewHolder holder, MusicEntity entity, int position) {
                // Takes the text after the last dot as the format label, so /music/song.mp3 gives
                // mp3. With no dot, lastIndexOf returns -1 and the whole path is shown.
                String format = entity.getPath().substring(entity.getPath().lastIndexOf(".") + 1);
                //获取控件
                TextView tvPinyin = holder.findView(R.id.tv_pinyin);
                TextView tvTitle = holder.findView(R.id.tv_title);
                TextView tvContent = holder.findView(R.id.tv_content);
                //设置点击事件
                holder.findView(R.id.rly_play, this, this);
                holder.findView(R.id.lly_info, this, this);
                holder.findView(R.id.rly_more, this, this);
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
                    // Both rows are reduced to a yyyy-MM-dd-HH key, so minutes are ignored. Files
                    // modified at 14:10 and 14:55 on one day share a key, so the second row hides
                    // its header; a file from 15:02 shows its own.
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
                //设置音乐名字
                tvTitle.setText(entity.getName() + "");
                //设置音乐数据
                String show = "时长:" + DateUtil.long2String(entity.getTime(), "mm:ss");
                show = show + "      格式:" + format;
                show = show + "      大小:" + MyFileUtils.getFileSizeName(getActivity(), entity.getSize());
                tvContent.setText(show);
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.item_index_music;
            }
        }).setRecItemClick(new RecyclerItemCallback<MusicEntity>() {
            @Override
            public void onItemClick(View view, MusicEntity data, int position) {
                super.onItemClick(view, data, position);
                switch (view.getId()) {
                    // The play button and the info area both open the same player popup for the
                    // row's file path.
                    case R.id.rly_play:
                        /*弹框音乐按钮*/ {
                            MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                            musicPlayPopupWindow.musicPlay(data.getPath());
                        }
                        break;
                    case R.id.rly_more: {
                            MediaMusicMenuPopupWindow mediaMusicMenuPopupWindow = new MediaMusicMenuPopupWindow(getActivity());
                            mediaMusicMenuPopupWindow.show(data);
                            //重命名完成回调
                            mediaMusicMenuPopupWindow.setOnRenameListener(unused -> doRefresh());
                            //删除回调
                            mediaMusicMenuPopupWindow.setOnDeleteListener(unused -> adapter.removeElement(position));
                        }
                        break;
                    case R.id.lly_info:
                        /*整个item*/ {
                            MusicPlayPopupWindow musicPlayPopupWindow = new MusicPlayPopupWindow(getActivity());
                            musicPlayPopupWindow.musicPlay(data.getPath());
                        }
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view, MusicEntity data, int position) {
                EditorMusicPopupWindow musicPopupWindow = new EditorMusicPopupWindow(getActivity());
                // The editor gets the full data source and the pressed position. It reports the
                // chosen rows back as a list of indices.
                musicPopupWindow.show(adapter.getDataSource(), position);
                musicPopupWindow.setOnDeleteListener(datas -> {
                    ALog.e("列表删除：" + new Gson().toJson(datas));
                    /*显示删除弹框*/
                    TextLoadingPopupWindow textPopup = new TextLoadingPopupWindow(getActivity());
                    textPopup.setText(getString(R.string.deleting));
                    textPopup.show();
                    /*从后往前删除*/
                    String[] paths = new String[datas.size()];
                    // Walking from the last index down keeps the indices not yet processed valid
                    // after each removeElement, as long as the reported indices are ascending.
                    // Indices at or past the current size are skipped.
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
                    musicPopupWindow.dismiss();
                });
                return super.onItemLongClick(view, data, position);
            }
        });
        rlvMusic.setAdapter(adapter);
    }
}
