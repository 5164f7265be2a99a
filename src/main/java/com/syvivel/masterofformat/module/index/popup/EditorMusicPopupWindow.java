/*
 * Bottom popup that lists music entries with multi-select and acts on the selection: select all,
 * format conversion and delete. Two adapter callbacks keep the select-all icon and the "selected
 * N" title in step with the adapter, and the count also sets the look of the convert and delete
 * buttons. Delete asks for confirmation in a ToastPopup and then hands the chosen indexes to the
 * listener from setOnDeleteListener; the popup itself never removes entries. show must get a
 * non-empty list before anything appears.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnIntListener;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.impl.OnIntListListener;
import com.syvivel.masterofformat.core.entity.MusicEntity;
import com.syvivel.masterofformat.module.index.adapter.EditorMusicListAdapter;
import com.syvivel.masterofformat.module.music.MusicTransActivity;

import java.util.List;

public class EditorMusicPopupWindow extends BasePopup {

    private RecyclerView recyclerView;
    private TextView tvSelectTitle;
    private ImageView ivSelect;
    private RelativeLayout rlySelect,rlyTrans,rlyDelete;
    private EditorMusicListAdapter adapter;
    /**
     * While null, the delete button does nothing.
     */
    private OnIntListListener onDeleteListener;

    public EditorMusicPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_editor_music;
    }

    @Override
    protected void initView() {
        recyclerView=findView(R.id.recyclerView);
        // Passing this registers the popup as click handler, so these views reach onClick.
        rlySelect=findView(R.id.rly_select,this);
        rlyTrans=findView(R.id.rly_trans,this);
        rlyDelete=findView(R.id.rly_delete,this);
        ivSelect=findView(R.id.iv_select);
        tvSelectTitle=findView(R.id.tv_select_title);
        // The close view is not kept; only its click is routed.
        findView(R.id.rly_close,this);

        adapter=new EditorMusicListAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The adapter reports whether every row is selected; the icon switches between pressed and
        // normal.
        adapter.setOnSelectAllListener(new OnBooleanListener() {
            @Override
            public void callback(boolean isAll) {
                if (isAll){
                    ivSelect.setImageResource(R.drawable.ic_editor_music_select_press);
                }else {
                    ivSelect.setImageResource(R.drawable.ic_editor_music_select_normal);
                }
            }
        });
        adapter.setOnSelectSizeListener(new OnIntListener() {
            @Override
            public void callback(int size) {
                // The title is built as currently_selected, the count, then the number string; 3
                // selected gives those two strings around "3".
                tvSelectTitle.setText(getActivity().getString(R.string.currently_selected)+size+getActivity().getString(R.string.number));

                // setSelected only changes how the buttons look; the delete branch checks for an
                // empty selection on its own.
                if (size==0){
                    rlyTrans.setSelected(false);
                    rlyDelete.setSelected(false);
                }else {
                    rlyTrans.setSelected(true);
                    rlyDelete.setSelected(true);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rly_close://关闭

                dismiss();
                break;
            case R.id.rly_delete://删除

                if (onDeleteListener!=null){
                    // The index list is taken now, and the confirm callback uses this snapshot.
                    List<Integer> deleteIndexs=adapter.getSelectForIndex();
                    // With nothing selected, no confirmation dialog opens.
                    if (deleteIndexs.size()==0) break;
                    ToastPopup toastPopup=new ToastPopup(getActivity());
                    toastPopup.setContent(getActivity().getString(R.string.delete_can_not_return));
                    toastPopup.setOnClickRightListener(getActivity().getString(R.string.delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing the entries and refreshing the list is left to the
                            // listener.
                            onDeleteListener.onCallback(deleteIndexs);
                        }
                    });
                    toastPopup.show();
                }
                break;
            case R.id.rly_select://选择全部

                adapter.selectAll();
                break;
            case R.id.rly_trans://格式转换

                // The selected entities go to the conversion screen with a null second argument,
                // then the popup closes.
                MusicTransActivity.startThisActivity(getActivity(),null,adapter.getSelectForEntity());
                dismiss();
                break;
            default:
                break;
        }
    }

    public void show(List<MusicEntity> list,int selectPosition){
        // A null or empty list shows the failed_to_open_file toast and leaves the popup hidden.
        if (list==null||list.size()<=0){
            ToastUtils.showToast(getActivity(),getActivity().getString(R.string.failed_to_open_file));
            return;
        }
        // The list and selectPosition go to the adapter before the fade-in.
        adapter.setData(list,selectPosition);
        showForAlpha();
    }

    /**
     * Every dismissal, including the close button, goes through the fade-out.
     */
    @Override
    public void dismiss() {
        super.dismissForAlpha();
    }

    public void setOnDeleteListener(OnIntListListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }
}
