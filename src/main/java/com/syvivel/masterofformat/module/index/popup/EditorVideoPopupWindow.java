/*
 * Bottom popup that lists videos with multi-select and acts on the selection: select all, format
 * conversion, audio extraction and delete. Adapter callbacks keep the select-all icon and the
 * "selected N" title current, and the count also sets the look of the convert, extract and delete
 * buttons together. Convert and extract each open their own screen with the selected entities and
 * then close the popup. Delete is confirmed through a ToastPopup before the chosen indexes are
 * passed to the listener set by setOnDeleteListener, which does the actual removal. show needs a
 * non-empty list.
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
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.masterofformat.module.index.adapter.EditorVideoListAdapter;
import com.syvivel.masterofformat.module.music.VideoToMusicActivity;
import com.syvivel.masterofformat.module.video.video.VideoTransActivity;

import java.util.List;

public class EditorVideoPopupWindow extends BasePopup {

    private RecyclerView recyclerView;
    private TextView tvSelectTitle;
    private ImageView ivSelect;
    private RelativeLayout rlySelect,rlyTrans,rlyDelete,rlyExtract;
    private EditorVideoListAdapter adapter;
    /**
     * While null, the delete button does nothing.
     */
    private OnIntListListener onDeleteListener;

    public EditorVideoPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_editor_video;
    }

    @Override
    protected void initView() {
        recyclerView=findView(R.id.recyclerView);
        // Passing this makes the popup the click handler for these views.
        rlySelect=findView(R.id.rly_select,this);
        rlyTrans=findView(R.id.rly_trans,this);
        rlyExtract=findView(R.id.rly_extract,this);
        rlyDelete=findView(R.id.rly_delete,this);
        ivSelect=findView(R.id.iv_select);
        tvSelectTitle=findView(R.id.tv_select_title);
        // Only the close view's click is needed, so no reference is kept.
        findView(R.id.rly_close,this);

        adapter=new EditorVideoListAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // isAll is true when the adapter reports every row selected; the icon then shows the
        // pressed state.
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
                // The title joins currently_selected, the count and the number string, e.g. 2
                // selected puts "2" between them.
                tvSelectTitle.setText(getActivity().getString(R.string.currently_selected)+size+getActivity().getString(R.string.number));

                // All three action buttons share one look: inactive at zero, active otherwise;
                // setSelected does not block clicks.
                if (size==0){
                    rlyTrans.setSelected(false);
                    rlyExtract.setSelected(false);
                    rlyDelete.setSelected(false);
                }else {
                    rlyExtract.setSelected(true);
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
                    // The selection is read once here and the dialog callback uses that list.
                    List<Integer> deleteIndexs=adapter.getSelectForIndex();
                    // An empty selection skips the dialog entirely.
                    if (deleteIndexs.size()==0) break;
                    ToastPopup toastPopup=new ToastPopup(getActivity());
                    toastPopup.setContent(getActivity().getString(R.string.delete_can_not_return));
                    toastPopup.setOnClickRightListener(getActivity().getString(R.string.delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup does not drop the entries; the listener must.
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

                // Both convert and extract pass a null second argument and the selected entities,
                // then close the popup.
                VideoTransActivity.startThisActivity(getActivity(),null,adapter.getSelectForEntity());
                dismiss();
                break;
            case R.id.rly_extract:

                VideoToMusicActivity.startThisActivity(getActivity(),null,adapter.getSelectForEntity());
                dismiss();
                break;
            default:
                break;
        }
    }

    public void show(List<VideoEntity> list,int selectPosition){
        // A null or empty list shows a failed_to_open_file toast and the popup is not shown.
        if (list==null||list.size()<=0){
            ToastUtils.showToast(getActivity(),getActivity().getString(R.string.failed_to_open_file));
            return;
        }
        adapter.setData(list,selectPosition);
        showForAlpha();
    }

    @Override
    public void dismiss() {
        super.dismissForAlpha();
    }

    public void setOnDeleteListener(OnIntListListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }
}
