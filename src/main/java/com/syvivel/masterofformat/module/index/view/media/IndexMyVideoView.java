/*
 * Lists the user's own videos with thumbnails, date headers, playback, a rename/delete menu and
 * multi-select deletion. onCreateView builds the adapter in initList and then calls doRefresh.
 * doRefresh fetches entries through VideoUtils.getMyVideoList inside an XyObservable task and
 * gives them to the adapter in finish. onStart re-checks storage permission to toggle the
 * media-path bar and updates the empty-state text. There is no shared player: each play tap
 * constructs a new VideoPlayPopupWindow.
 */
package com.syvivel.masterofformat.module.index.view.media;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.storage.StoragePermissionUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppView;
import com.syvivel.masterofformat.common.util.VideoUtils;
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.masterofformat.core.utils.MyMediaUtils;
import com.syvivel.masterofformat.module.index.popup.EditorVideoPopupWindow;
import com.syvivel.masterofformat.module.index.popup.MediaVideoMenuPopupWindow;
import com.syvivel.masterofformat.module.index.popup.VideoPlayPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IndexMyVideoView extends BaseAppView {
    private RecyclerView rlvVideo;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Replaced by each refresh with the freshly fetched list; deletions change the adapter's data
     * source instead.
     */
    private List<VideoEntity> list = new ArrayList<>();
    private XRecyclerAdapter<VideoEntity> adapter;
    private LinearLayout llyMediaPath;
    private TextView tvToast;



    public IndexMyVideoView(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index_media_my_video;
    }

    @Override
    protected void initView() {
        rlvVideo = findView(R.id.rlv_my_video);
        refreshLayout = findView(R.id.refreshLayout);
        llyMediaPath = findView(R.id.lly_media_path);
        tvToast = findView(R.id.tv_toast);

    }
    /**
     * Shows the empty-state text only when the adapter has no items. It depends on initList having
     * created the adapter.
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
        doRefresh();
    }

    @Override
    public void onStart() {
        // Queued on the view's UI-thread message queue rather than run directly inside onStart.
        getView().post(()->{
            // The media-path bar appears only when storage permission is granted. It is evaluated
            // on each start so a later grant or revoke shows up.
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
     * The spinner starts at once; the null check allows calls before the layout field has been
     * bound.
     */
    public void doRefresh(){
        if(refreshLayout != null)
            refreshLayout.setRefreshing(true);
        getView().post(new Runnable() {
            @Override
            public void run() {
                XyObservable.addTask(new XyCallBack() {

                    @Override
                    public void run() {
                        // Fetching happens in run and every view update in finish, with the result
                        // handed over through the list field.
                        list = VideoUtils.getMyVideoList(getActivity());
                    }

                    @Override
                    public void finish(String to) {
                        adapter.setData(list);
                        refreshLayout.setRefreshing(false);
                        updateToast();
                    }
                });

            }
        });
    }
    private void initList(){
        // Four identical colours keep the spinner from cycling through a palette.
        refreshLayout.setColorSchemeResources(R.color.app_title_color, R.color.app_title_color, R.color.app_title_color, R.color.app_title_color);
        refreshLayout.setOnRefreshListener(()->{
            doRefresh();
        });
        rlvVideo.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new XRecyclerAdapter<VideoEntity>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_index_video;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, VideoEntity info, int position) {
                ImageView ivShow =  holder.findView(R.id.iv_show);
                TextView tvInfo =  holder.findView(R.id.tv_info);
                TextView tvTitle =  holder.findView(R.id.tv_title);
                TextView tvTop = holder.findView(R.id.tv_top);
                TextView tvPinyin =  holder.findView(R.id.tv_pinyin);
                // Registers the adapter as click and long-click handler for these child views.
                // Their ids are the cases handled in onItemClick.
                holder.findView(R.id.rly_more, this, this);
                holder.findView(R.id.lly_bg, this, this);
                holder.findView(R.id.rly_video, this, this);

                String dateF1 = "yyyy年MM月dd日  HH时";
                String dateF2 = "MM月dd日  HH时";

                // The top label is shown only on the first row. The explicit GONE branch clears it
                // from recycled holders.
                if(position==0){
                    tvTop.setVisibility(View.VISIBLE);
                }else{
                    tvTop.setVisibility(View.GONE);
                }
                // A null or empty name produces a blank title.
                if (TextUtils.isEmpty(info.getName())) {
                    tvTitle.setText("");
                } else {
                    tvTitle.setText(info.getName());

                }
                // The duration is cast to int for int2mmss. It is shown alongside a readable size
                // and the prefix MyFileUtils derives from the path.
                tvInfo.setText(DateUtil.int2mmss((int) info.getDuration()) + "    " +
                        MyFileUtils.getFileSizeName(getActivity(), info.getSize()) + "    " +
                        MyFileUtils.getPrefix(info.getPath()));

                // Glide loads a preview for the file URI into ivShow on every bind.
                Glide.with(getActivity())
                        .load(Uri.fromFile(new File(info.getPath())))
                        .into(ivShow);

                // A date header is shown on the first item and whenever the hour changes
                if(position==0){
                    long time = new File(info.getPath()).lastModified();
                    String yyyy1 = DateUtil.long2String(time, "yyyy");
                    String yyyy2 = DateUtil.long2String(DateUtil.getTimeForLong(), "yyyy");

                    String dateF = yyyy1.equals(yyyy2)?dateF2:dateF1;

                    tvPinyin.setVisibility(View.VISIBLE);
                    tvPinyin.setText(DateUtil.long2String(time, dateF));
                }else{
                    long currTime =new File(info.getPath()).lastModified();
                    // Compares the hour bucket ("yyyy-MM-dd-HH") with the previous row's file. For
                    // example, 09:10 and 09:55 on the same day share a key, so the header is
                    // hidden; 09:55 and 10:01 differ, so a new header is shown. A year-dependent
                    // format is applied the same way as on the first row.
                    long prevTime =new File(getDataSource().get(position - 1).getPath()).lastModified();
                    if (!DateUtil.long2String(currTime, "yyyy-MM-dd-HH").equals(DateUtil.long2String(prevTime,"yyyy-MM-dd-HH"))) {

                        long time = new File(info.getPath()).lastModified();
                        String yyyy1 = DateUtil.long2String(time, "yyyy");
                        String yyyy2 = DateUtil.long2String(DateUtil.getTimeForLong(), "yyyy");

                        String dateF = yyyy1.equals(yyyy2)?dateF2:dateF1;

                        tvPinyin.setVisibility(View.VISIBLE);
                        tvPinyin.setText(DateUtil.long2String(time, dateF));
                    } else {
                        // Hidden explicitly so a recycled holder does not keep a stale header.
                        tvPinyin.setVisibility(View.GONE);
                    }
                }


            }
        };
        // rly_more opens the item menu, where rename reloads everything and delete drops only the
        // clicked row. rly_video and lly_bg both play the video in a new popup.
        adapter.setRecItemClick(new RecyclerItemCallback<VideoEntity>() {
            @Override
            public void onItemClick(View view, VideoEntity info, int position) {
                super.onItemClick(view, info, position);
                switch (view.getId()) {
                    case R.id.rly_more:

                        MediaVideoMenuPopupWindow mediaVideoMenuPopupWindow = new MediaVideoMenuPopupWindow(getActivity());
                        mediaVideoMenuPopupWindow.show(info);
                        mediaVideoMenuPopupWindow.setOnRenameListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doRefresh();
                            }
                        });
                        mediaVideoMenuPopupWindow.setOnDeleteListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes the clicked position from the adapter directly instead
                                // of re-querying the video list.
                                adapter.removeElement(position);
                                updateToast();
                            }
                        });

                        break;
                    case R.id.rly_video:
                    case R.id.lly_bg:
                        new VideoPlayPopupWindow(getActivity())
                            .play(info.getName(),info.getPath());
                        break;
                }

            }

            @Override
            public boolean onItemLongClick(View view, VideoEntity info, int position) {
                // Opens multi-select editing over the adapter's live data source, starting at the
                // long-pressed row. The delete callback receives adapter indices, and its
                // parameter hides the list field.
                EditorVideoPopupWindow editorVideoPopupWindow = new EditorVideoPopupWindow(getActivity());
                editorVideoPopupWindow.show(adapter.getDataSource(), position);
                editorVideoPopupWindow.setOnDeleteListener(list -> {
                    ALog.e("列表删除："+new Gson().toJson(list));
                    TextLoadingPopupWindow textLoadingPopupWindow=new TextLoadingPopupWindow(getActivity());
                    textLoadingPopupWindow.setText(getString(R.string.deleting));
                    textLoadingPopupWindow.show();
                    String[]paths=new String[list.size()];
                    // Processes the selection from last to first so that, with ascending indices,
                    // each removal does not shift indices still to come. For example, [0,2]
                    // removes 2 and then 0. Indices no longer within the data size are skipped,
                    // leaving a null in paths.
                    for(int i=list.size()-1; i>=0; i--){
                        if(list.get(i) < adapter.getDataSource().size()){
                            VideoEntity videoEntity = adapter.getDataSource().get(list.get(i));
                            String path=videoEntity.getPath();
                            MyFileUtils.deleteFile(path);
                            paths[i]=path;
                            adapter.removeElement(list.get(i));
                        }
                    }
                    // After the files and rows are gone, the collected paths are handed over for
                    // removal from the device media library.
                    MyMediaUtils.removeMediaLibrary(getActivity(), Arrays.asList(paths));
                    textLoadingPopupWindow.dismiss();
                    editorVideoPopupWindow.dismiss();
                    updateToast();
                });
                return super.onItemLongClick(view, info, position);
            }
        });
        rlvVideo.setAdapter(adapter);
    }
    /**
     * Intentionally empty; clicks are delivered through the adapter's item callback instead.
     */
    @Override
    public void onClick(View v) {
    }

}
