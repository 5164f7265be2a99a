/*
 * Lists local music together with files in the app's own music folder, filters the list by file
 * name as the user types, and shows it sorted with a header on each new pinyin group. initView
 * finds the views, builds the adapter, then starts a background load into searchEntityList. soList
 * filters that list in a task, and setListData sorts a copy in a further task. A stale search or
 * sort never reaches the adapter. When onMusicListener is set, tapping a row hands the entry back
 * to the caller and closes the popup instead of opening the file menu.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.impl.OnMusicListener;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.core.db.MusicListDB;
import com.syvivel.masterofformat.core.entity.MusicEntity;
import com.syvivel.masterofformat.module.index.view.IndexMediaView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchMusicPopupWindow extends BasePopup {

    private XRecyclerAdapter<MusicEntity> adapter;
    private RecyclerView recyclerView;
    private EditText etSo;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Null means rows open the file menu on tap. When set, a tap returns the entry to the listener
     * instead.
     */
    private OnMusicListener onMusicListener;

    public SearchMusicPopupWindow(Activity mActivity) {
        super(mActivity);
    }

    @Override
    protected void initView() {
        findView(R.id.lly_back, this);
        etSo = findView(R.id.so_et);
        // Each keystroke starts a new search. Older searches drop their results in finish if the
        // text has changed since.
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
        refreshLayout = findView(R.id.refreshLayout);
        onCreatePopupWindow();


        // Also rerun at the start of every search in soList.
        IndexMediaView.permissionHandler(getActivity(), findView(R.id.lly_permission), findView(R.id.tv_msg));


    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void showForAlpha() {
        super.showForAlpha();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_back:
                // Back closes with the alpha animation, the counterpart of showForAlpha.
                dismissForAlpha();
                break;
        }
    }



    private void onCreatePopupWindow() {
        initList();
        initSearchData();
    }



    // Assigned by the loading task only, which BasePopup's constructor starts through initView
    // before any field initializer of this class would run
    private List<MusicEntity> searchEntityList;


    /**
     * 初始化搜索数据
     */
    private void initSearchData(){
        // The spinner is turned off in setListData. With a query typed, it stays on through the
        // rerun search that finish starts.
        refreshLayout.setRefreshing(true);
        //加载本地音视频列表
        XyObservable.addTaskNotFinish(new XyCallBack() {
            @Override
            public void run() {
                ALog.e("查询到的本地音乐个数1");
                // The list is filled first, then replaces the old one, so a search run during a
                // reload sees the old list whole.
                List<MusicEntity> list = new ArrayList<>();
                ALog.e("查询到的本地音乐个数2");
                // Device music comes first, then the app's music folder. The two lists are joined
                // with no de-duplication.
                List<MusicEntity> localMusicList = MusicListDB.getLocalMusic(getActivity());

                List<MusicEntity> myMusicList = MusicListDB.getMusicList(getActivity(), new MyPathConfig().getMusicMyMusicPath());


                ALog.e("查询到的本地音乐个数：{}", myMusicList.size());
                list.addAll(localMusicList);
                list.addAll(myMusicList);
                searchEntityList = list;
                ALog.e("查询到的本地音乐个数：{}", myMusicList.size());

                setFinish();
            }

            @Override
            public void finish(String msg) {
                // With a query typed, as after a rename, the reloaded list is filtered again
                if (!TextUtils.isEmpty(etSo.getText().toString())) {
                    soList();
                    return;
                }
                setListData(searchEntityList);
                refreshLayout.setRefreshing(false);
            }
        });


    }






    /**
     * The copy from the latest setListData call. A sort task compares its own copy against this by
     * identity, so a sort that finishes late is dropped.
     */
    private List<MusicEntity> listData;
    /**
     * 从小到大排序
     */
    private List<MusicEntity> sortSearchList(List<MusicEntity> list){
        // Sorts in place by pinyin value, ascending, with n-1 passes of adjacent swaps. The strict
        // < keeps rows with equal values in their order. Lists of 0 or 1 entries skip the loops.
        // Example: [3,1,2] becomes [1,3,2] and then [1,2,3] in the first pass. The second pass
        // makes no swaps.
        for(int i = 1; i < list.size(); i++){
            for (int g = 1; g < list.size(); g++){
                if(list.get(g).getPinyin() < list.get(g-1).getPinyin()){
                    MusicEntity head = list.get(g);
                    list.set(g,list.get(g-1));
                    list.set(g-1,head);

                }
            }
        }
        return list;
    }

    private void initList() {
        refreshLayout.setColorSchemeResources(
                R.color.app_title_color,
                R.color.app_title_color,
                R.color.app_title_color,
                R.color.app_title_color);

        refreshLayout.setOnRefreshListener(() -> soList());
        adapter = new XRecyclerAdapter<MusicEntity>(getActivity()) {
            @SuppressLint("SetTextI18n")
            @Override
            public void showItemView(XBaseRecViewHolder holder, final MusicEntity entity, final int position) {
                TextView tvPinyin = holder.findView(R.id.tv_pinyin);
                tvPinyin.setText("" + entity.getPinyin());

                // A header shows on the first row and wherever the pinyin differs from the row
                // above. This needs the sorted data so equal values sit together. Example: values
                // A,A,B show headers on rows 0 and 2.
                if(position == 0){//第一行
                    tvPinyin.setVisibility(View.VISIBLE);
                } else if(getDataSource().get(position - 1).getPinyin() != entity.getPinyin()){
                    tvPinyin.setVisibility(View.VISIBLE);
                } else {
                    tvPinyin.setVisibility(View.GONE);
                }

                TextView tvTitle = holder.findView(R.id.tv_title);
                TextView tvContent = holder.findView(R.id.tv_content);

                // Each tap on play opens a new player popup for that entry's path.
                holder.findView(R.id.rly_play, v -> {
                    //播放
                    MusicPlayPopupWindow music = new MusicPlayPopupWindow(getActivity());
                    music.musicPlay(entity.getPath());
                });


                // Checked at bind time, so a listener set later takes effect only after a rebind.
                // setOnMusicListener triggers that rebind.
                if(onMusicListener == null){
                    holder.findView(R.id.lly_info, v -> {
                                //文件菜单
                                MediaMusicMenuPopupWindow menuPopupWindow = new MediaMusicMenuPopupWindow(getActivity());
                                menuPopupWindow.show(entity);

                                menuPopupWindow.setOnRenameListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reloads from the database, then searches again. With an
                                        // empty query, soList itself starts another reload.
                                        initSearchData();
                                        soList();
                                    }
                                });
                                menuPopupWindow.setOnDeleteListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Only the adapter row is removed. searchEntityList keeps
                                        // the entry until the next reload.
                                        adapter.removeElement(position);
                                    }
                                });
                            }, v -> {
                                //文件信息
                                MediaInfoPopupWindow popupWindow = new MediaInfoPopupWindow(getActivity());
                                popupWindow.showMusicInfo(entity);
                                // Consumed, so the tap's menu does not follow.
                                return true;
                            });
                }else{
                    // Selection mode: the chosen entry goes to the listener and the popup closes.
                    holder.findView(R.id.lly_info, v -> {
                                //回调
                                onMusicListener.onCallback(entity);
                                dismissForAlpha();
                            }, new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    //文件信息
                                    MediaInfoPopupWindow popupWindow = new MediaInfoPopupWindow(getActivity());
                                    popupWindow.showMusicInfo(entity);
                                    return true;
                                }
                            });
                }

                tvTitle.setText("" + entity.getName());
                // The detail line shows duration, the file extension from the path, and a
                // formatted size.
                tvContent.setText("时长:" + DateUtil.getTimeNameByLong(1, entity.getTime())
                        + "      格式:" + MyFileUtils.getPrefix(entity.getPath())
                        + "      大小:" + MyFileUtils.getFileSizeName(getActivity(), entity.getSize()));
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.item_search;
            }
        };
        // A grid with span 1 lays the rows out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.setAdapter(adapter);
    }




    /**
     * 搜索列表
     */
    private void soList() {
        // The query is read once into soStr, and the task and its finish use that snapshot. An
        // empty query reloads the whole list. Otherwise matching is case-sensitive indexOf on the
        // file name only, not the folder. Example: "mp" matches /x/song.mp3.
        IndexMediaView.permissionHandler(getActivity(), findView(R.id.lly_permission), findView(R.id.tv_msg));

        // Turned off again in setListData. If finish drops a stale search, the spinner stays on
        // until a newer search sets the list.
        refreshLayout.setRefreshing(true);
        String soStr = etSo.getText().toString();

        try {
            if (TextUtils.isEmpty(soStr)) {
                //输入框内容为空，则显示所有音频列表
                initSearchData();
                return;
            }
            List<MusicEntity> soList = new ArrayList<>();
            XyObservable.addTask(new XyCallBack() {
                @Override
                public void run() {
                    // While the first load is still running, the search ends with no matches. Once
                    // the load finishes, its finish reruns soList because the query is non-empty.
                    if(searchEntityList == null){
                        return;
                    }
                    for(int i = 0; i < searchEntityList.size(); i++){
                        String path = searchEntityList.get(i).getPath();
                        String name = new File(path).getName();
                        if(name == null || name.indexOf(soStr) == -1){
                            continue;
                        }
                        // Matches keep the order of searchEntityList. setListData sorts them
                        // later.
                        soList.add(searchEntityList.get(i));
                    }
                }

                @Override
                public void finish(String msg) {
                    // A search for a query since changed shows nothing
                    if(soList == null || !soStr.equals(etSo.getText().toString())){
                        return;
                    }
                    setListData(soList);
                }
            });



        }catch (Exception e){
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.error_not_find));
            refreshLayout.setRefreshing(false);
        }

    }


    private void setListData(List<MusicEntity> list){
        refreshLayout.setRefreshing(false);
        // A null list becomes empty so the sort and adapter always get a list. Each call sorts its
        // own copy, and only the latest call's copy reaches the adapter.
        final List<MusicEntity> data = list == null ? new ArrayList<>() : new ArrayList<>(list);
        listData = data;
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                // Sorts the private copy in place, so searchEntityList and the search results keep
                // their original order.
                sortSearchList(data);
            }

            @Override
            public void finish(String msg) {
                if(listData == data){
                    adapter.setData(data);
                }
            }
        });
    }








    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_search_music;
    }

    /**
     * The adapter exists once the constructor returns, since initView runs from it. Notifying the
     * adapter rebinds rows so their click behaviour switches at once.
     */
    public void setOnMusicListener(OnMusicListener onMusicListener) {
        this.onMusicListener = onMusicListener;
        adapter.notifyDataSetChanged();
    }
}
