/*
 * Base adapter for multi-select lists. Selected rows are kept as positions in selectList, and
 * subclasses call showSelect while binding each row. Every change to the selection reports to the
 * select-all and count listeners through updateSelect. setData with a preselect position resets
 * the selection along with the rows, and readers get the selection back sorted by position, as
 * indexes or as items.
 */
package com.syvivel.masterofformat.module.index.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnIntListener;
import com.syvivel.masterofformat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 多选列表（编辑弹窗）：点击一行选中或取消，选中的下标按从小到大给出
 */
public abstract class EditorListAdapter<T> extends XRecyclerAdapter<T> {
    protected final Activity activity;
    // 已选中的下标
    private final List<Integer> selectList = new ArrayList<>();
    // 是否全选
    private OnBooleanListener onSelectAllListener;
    // 选中个数
    private OnIntListener onSelectSizeListener;

    public EditorListAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * 行点击与选中图标
     */
    protected void showSelect(XBaseRecViewHolder holder, int position) {
        // The click listener is set again on every bind and captures this position.
        holder.findView(R.id.lly_bg, v -> doSelect(position));
        ImageView ivSelect = holder.findView(R.id.iv_select);
        ivSelect.setImageResource(selectList.contains(position) ? R.drawable.ic_editor_music_select_press : R.drawable.ic_editor_music_select_normal);
    }

    /**
     * @param selectPosition 预先选中的下标，不在列表内则不选
     */
    public void setData(List<T> list, int selectPosition) {
        // Cleared first so positions from the previous list never carry over; with three items,
        // selectPosition 3 or -1 selects nothing.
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
        // Comparing sizes works because selectList holds distinct in-range positions. With five
        // items and five selected, everything is cleared; with three selected, all of 0..4 become
        // selected. An empty list counts as all selected and stays empty.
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
            // Cast to Integer so List.remove(Object) removes this value, not the element at index
            // position.
            selectList.remove((Integer) position);
        } else {
            selectList.add(position);
        }
        notifyItemChanged(position);
        updateSelect();
    }

    private void updateSelect() {
        if (onSelectAllListener != null) {
            // The size check keeps an empty list from being reported as fully selected.
            onSelectAllListener.callback(getDataSize() > 0 && selectList.size() == getDataSize());
        }
        if (onSelectSizeListener != null) {
            onSelectSizeListener.callback(selectList.size());
        }
    }

    public List<Integer> getSelectForIndex() {
        // selectList keeps click order, so a sorted copy is returned: clicks on 4, 1, 3 give [1,
        // 3, 4].
        List<Integer> list = new ArrayList<>(selectList);
        Collections.sort(list);
        return list;
    }

    public List<T> getSelectForEntity() {
        List<T> list = new ArrayList<>();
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
