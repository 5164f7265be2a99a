package com.syvivel.masterofformat.module.index.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnIntListener;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.entity.MusicEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 音频多选列表（EditorMusicPopupWindow）：点击一行选中或取消，选中的下标按从小到大给出
 */
public class EditorMusicListAdapter extends XRecyclerAdapter<MusicEntity> {
    private final Activity activity;
    // 已选中的下标
    private final List<Integer> selectList = new ArrayList<>();
    // 是否全选
    private OnBooleanListener onSelectAllListener;
    // 选中个数
    private OnIntListener onSelectSizeListener;

    public EditorMusicListAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_editor_music;
    }

    @Override
    public void showItemView(XBaseRecViewHolder holder, MusicEntity entity, int position) {
        holder.findView(R.id.lly_bg, v -> doSelect(position));
        ImageView ivSelect = holder.findView(R.id.iv_select);
        ivSelect.setImageResource(selectList.contains(position) ? R.drawable.ic_editor_music_select_press : R.drawable.ic_editor_music_select_normal);
        TextView tvTitle = holder.findView(R.id.tv_title);
        TextView tvContent = holder.findView(R.id.tv_content);
        tvTitle.setText(entity.getName());
        tvContent.setText(DateUtil.int2mmss(entity.getTime()) + "    " +
                MyFileUtils.getFileSizeName(activity, entity.getSize()) + "    " +
                MyFileUtils.getPrefix(entity.getPath()));
    }

    /**
     * @param selectPosition 预先选中的下标，不在列表内则不选
     */
    public void setData(List<MusicEntity> list, int selectPosition) {
        selectList.clear();
        if (selectPosition >= 0 && selectPosition < list.size()) {
            selectList.add(selectPosition);
        }
        setData(list);
        updateSelect();
    }

    /**
     * 全选；已经全选时取消全部
     */
    public void selectAll() {
        boolean isAll = selectList.size() == getDataSize();
        selectList.clear();
        if (!isAll) {
            for (int i = 0; i < getDataSize(); i++) {
                selectList.add(i);
            }
        }
        notifyDataSetChanged();
        updateSelect();
    }

    private void doSelect(int position) {
        if (selectList.contains(position)) {
            selectList.remove((Integer) position);
        } else {
            selectList.add(position);
        }
        notifyItemChanged(position);
        updateSelect();
    }

    private void updateSelect() {
        if (onSelectAllListener != null) {
            onSelectAllListener.callback(getDataSize() > 0 && selectList.size() == getDataSize());
        }
        if (onSelectSizeListener != null) {
            onSelectSizeListener.callback(selectList.size());
        }
    }

    public List<Integer> getSelectForIndex() {
        List<Integer> list = new ArrayList<>(selectList);
        Collections.sort(list);
        return list;
    }

    public List<MusicEntity> getSelectForEntity() {
        List<MusicEntity> list = new ArrayList<>();
        for (int index : getSelectForIndex()) {
            list.add(getDataSource().get(index));
        }
        return list;
    }

    public void setOnSelectAllListener(OnBooleanListener onSelectAllListener) {
        this.onSelectAllListener = onSelectAllListener;
    }

    public void setOnSelectSizeListener(OnIntListener onSelectSizeListener) {
        this.onSelectSizeListener = onSelectSizeListener;
    }
}
