/*
 * Shows the user's saved music files as a swipe-to-refresh list, with date headers, tap-to-play, a
 * per-item menu and multi-select deletion. onCreateView first wires the adapter and listeners in
 * initList, then creates the shared player popup, then calls doRefresh. doRefresh queries
 * MusicListDB inside an XyObservable task and gives the result to the adapter in the task's finish
 * callback. onStart re-checks storage permission to show or hide the media-path bar, and refreshes
 * the empty-state text. initList must run before doRefresh and updateToast, because both
 * dereference the adapter.
 */
package com.syvivel.masterofformat.module.index.view.media;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.syvivel.common.base.adapter.RecyclerItemCallback;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.storage.StoragePermissionUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppView;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.core.db.MusicListDB;
import com.syvivel.masterofformat.core.entity.MusicEntity;
import com.syvivel.masterofformat.core.utils.MyMediaUtils;
import com.syvivel.masterofformat.module.index.popup.EditorMusicPopupWindow;
import com.syvivel.masterofformat.module.index.popup.MediaMusicMenuPopupWindow;
import com.syvivel.masterofformat.module.index.popup.MusicPlayPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IndexMyMusicView extends BaseAppView {
    private RecyclerView rlvMusic;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Each refresh task replaces this list wholesale and then hands it to the adapter. Deletions
     * edit the adapter's data source rather than reassigning this field.
     */
    private List<MusicEntity> list = new ArrayList<>();
    private XRecyclerAdapter<MusicEntity> adapter;
    private LinearLayout llyMediaPath;
    private TextView tvToast;
    /**
     * Created once in onCreateView and reused for taps on a row's background. The play and info
     * buttons build a fresh popup on each tap instead.
     */
    private MusicPlayPopupWindow musicPlayPopupWindow;



    public IndexMyMusicView(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index_media_my_music;
    }

    @Override
    protected void initView() {
        rlvMusic = findView(R.id.rlv_my_music);
        refreshLayout = findView(R.id.refreshLayout);
        llyMediaPath = findView(R.id.lly_media_path);
        tvToast = findView(R.id.tv_toast);

    }
    /**
     * The empty-state text is visible only when the adapter holds zero items. It is called after
     * each load, deletion and start so the hint tracks the current count.
     */
    private void updateToast(){
        if(adapter.getDataSize() > 0){
            tvToast.setVisibility(View.GONE);
        }else{
            tvToast.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreateView() {
        initList();
        musicPlayPopupWindow=new MusicPlayPopupWindow(getActivity());
        doRefresh();
    }

    @Override
    public void onStart() {
        // Posting to the view queues this block on the UI thread instead of running it inside
        // onStart.
        getView().post(()->{
            // The media-path bar is visible only while storage permission is granted. The check is
            // repeated on every start, so a permission change made elsewhere is reflected.
            StoragePermissionUtils.isOutPer((BaseActivity) getActivity(), granted -> {
                if (granted) {
                    llyMediaPath.setVisibility(View.VISIBLE);
                } else {
                    llyMediaPath.setVisibility(View.GONE);
                }
            });
            updateToast();
        });
        super.onStart();
    }

    /**
     * The spinner is turned on immediately. The null check lets this be called before initView has
     * bound the layout field.
     */
    public void doRefresh(){
        if(refreshLayout != null)
            refreshLayout.setRefreshing(true);
        getView().post(()->{
            XyObservable.addTask(new XyCallBack() {
                @Override
                public void run() {
                    // The database query sits in run and all view changes sit in finish, which
                    // receives the loaded list through the field. The query reads from the
                    // directory that MyPathConfig reports for my-music.
                    list =MusicListDB.getMusicList(getActivity(),new MyPathConfig().getMusicMyMusicPath());
                }

                @Override
                public void finish(String to) {
                    adapter.setData(list);
                    refreshLayout.setRefreshing(false);
                    updateToast();
                }
            });
        });
    }
    private void initList(){
        // The same colour is passed four times so the refresh spinner keeps one colour instead of
        // cycling.
        refreshLayout.setColorSchemeResources(R.color.app_title_color, R.color.app_title_color, R.color.app_title_color, R.color.app_title_color);
        refreshLayout.setOnRefreshListener(()->{
            doRefresh();
        });
        rlvMusic.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new XRecyclerAdapter<MusicEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_index_music;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, MusicEntity info, int position) {
                // The format label is the text after the last dot: "/a/song.mp3" gives "mp3". With
                // no dot, lastIndexOf returns -1, so the whole path is shown.
                String shortName =info.getPath().substring(info.getPath().lastIndexOf(".") + 1);
                RelativeLayout rlyAd =  holder.findView(R.id.rly_ad);
                TextView tvPinyin =  holder.findView(R.id.tv_pinyin);
                TextView tvTitle =  holder.findView(R.id.tv_title);
                TextView tvContent =  holder.findView(R.id.tv_content);
                // These views are registered with the adapter as click and long-click handler.
                // Their ids are the cases that onItemClick switches on below.
                holder.findView(R.id.rly_play,this,this);
                holder.findView(R.id.lly_info,this,this);
                holder.findView(R.id.rly_more,this,this);
                // A file from an earlier year gets the format that includes the year. A file from
                // the current year gets the shorter form without it.
                String dateF1 = "yyyy年MM月dd日  HH时";
                String dateF2 = "MM月dd日  HH时";
                // A date header is shown on the first item and whenever the hour changes
                if (position == 0) {
                    long time = new File(info.getPath()).lastModified();
                    String yyyy1 = DateUtil.long2String(time, "yyyy");
                    String yyyy2 = DateUtil.long2String(DateUtil.getTimeForLong(), "yyyy");

                    String dateF = yyyy1.equals(yyyy2)?dateF2:dateF1;

                    tvPinyin.setVisibility(View.VISIBLE);
                    tvPinyin.setText(DateUtil.long2String(time, dateF));
                }else{
                    long currTime =new File(info.getPath()).lastModified();
                    // Header grouping compares this entry's modification time with the previous
                    // entry's at hour granularity, using the "yyyy-MM-dd-HH" key. For example,
                    // 10:05 and 10:50 on the same day share a key, so the header is hidden.
                    // Between 10:50 and 11:02 the key changes, so the header is shown. Grouping
                    // therefore depends on the list order keeping same-hour files adjacent.
                    long prevTime =new File(getDataSource().get(position - 1).getPath()).lastModified();
                    if (!DateUtil.long2String(currTime, "yyyy-MM-dd-HH").equals(DateUtil.long2String(prevTime,"yyyy-MM-dd-HH"))) {

                        long time = new File(info.getPath()).lastModified();
                        String yyyy1 = DateUtil.long2String(time, "yyyy");
                        String yyyy2 = DateUtil.long2String(DateUtil.getTimeForLong(), "yyyy");

                        String dateF = yyyy1.equals(yyyy2)?dateF2:dateF1;

                        tvPinyin.setVisibility(View.VISIBLE);
                        tvPinyin.setText(DateUtil.long2String(time, dateF));
                    } else {
                        // The header is hidden explicitly because a recycled holder may still show
                        // the header from an earlier position.
                        tvPinyin.setVisibility(View.GONE);
                    }
                }

                tvTitle.setText("" + info.getName());
                // Combines the duration, the format label computed above and a readable file size
                // into one line.
                tvContent.setText("时长:" + DateUtil.long2String(info.getTime(), "mm:ss") + "      格式:" + shortName + "      大小:" + MyFileUtils.getFileSizeName(getActivity(), info.getSize()));

                // A tap on the row background plays through the shared popup. A long press only
                // shows a toast, and returning true consumes the event.
                holder.findView(R.id.lly_bg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        musicPlayPopupWindow.musicPlay(info.getPath());

                    }

                }, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ToastUtils.showToast(getActivity(), "长按");
                        return true;
                    }
                });
                rlyAd.setVisibility(View.GONE);
            }
        };
        // rly_play and lly_info open a new player popup. rly_more opens the item menu: a rename
        // there triggers a full reload, while a delete removes just that row.
        adapter.setRecItemClick(new RecyclerItemCallback<MusicEntity>() {
            @Override
            public void onItemClick(View view, MusicEntity info, int position) {
                super.onItemClick(view, info, position);
                switch (view.getId()) {
                    case R.id.rly_play:
                    case R.id.lly_info:
                        new MusicPlayPopupWindow(getActivity()).musicPlay(info.getPath());
                        break;
                    case R.id.rly_more:
                        MediaMusicMenuPopupWindow mediaMusicMenuPopupWindow = new MediaMusicMenuPopupWindow(getActivity());
                        mediaMusicMenuPopupWindow.show(info);
                        mediaMusicMenuPopupWindow.setOnRenameListener(view1 ->
                                doRefresh()
                        );
                        mediaMusicMenuPopupWindow.setOnDeleteListener(view1 -> {
                            // Uses the position captured for this click and removes that index
                            // from the adapter instead of reloading from the database.
                            adapter.removeElement(position);
                            updateToast();
                        });

                        break;
                }

            }

            @Override
            public boolean onItemLongClick(View view, MusicEntity info, int position) {
                // A long press opens the multi-select editor over the adapter's live data source,
                // starting at the pressed position. Its delete listener receives a list of adapter
                // indices; that lambda parameter hides the list field.
                EditorMusicPopupWindow editorMediaPopupWindow = new EditorMusicPopupWindow(getActivity());
                editorMediaPopupWindow.show(adapter.getDataSource(), position);
                editorMediaPopupWindow.setOnDeleteListener(list -> {
                    ALog.e("列表删除："+new Gson().toJson(list));
                    TextLoadingPopupWindow textLoadingPopupWindow=new TextLoadingPopupWindow(getActivity());
                    textLoadingPopupWindow.setText(getString(R.string.deleting));
                    textLoadingPopupWindow.show();
                    String[]paths=new String[list.size()];
                    // Walks the selection from last to first. When the indices are ascending, each
                    // removal leaves earlier indices unshifted. For example, with [1,3] over five
                    // items, index 3 goes first and then index 1. Going front to back would make 3
                    // point at the old item 4.
                    for(int i=list.size()-1; i>=0; i--){
                        // Indices at or beyond the current size are skipped, and their slots in
                        // paths stay null.
                        if(list.get(i) < adapter.getDataSource().size()){
                            MusicEntity e = adapter.getDataSource().get(list.get(i));
                            String path=e.getPath();
                            MyFileUtils.deleteFile(path);
                            // paths is indexed by position in the selection, not by adapter index,
                            // so its order matches the selection list.
                            paths[i]=path;
                            adapter.removeElement(list.get(i));
                        }
                    }
                    // Once the files are deleted and their rows removed, the collected paths are
                    // passed on to be removed from the device media library.
                    MyMediaUtils.removeMediaLibrary(getActivity(), Arrays.asList(paths));
                    textLoadingPopupWindow.dismiss();
                    editorMediaPopupWindow.dismiss();
                    updateToast();
                });
                return super.onItemLongClick(view, info, position);
            }
        });
        rlvMusic.setAdapter(adapter);
    }
    /**
     * Left empty; row interactions arrive through the adapter callbacks set in initList.
     */
    @Override
    public void onClick(View v) {
    }

}
