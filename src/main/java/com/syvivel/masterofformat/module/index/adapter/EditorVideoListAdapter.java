package com.syvivel.masterofformat.module.index.adapter;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnIntListener;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.entity.VideoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频多选列表（EditorVideoPopupWindow）：点击一行选中或取消，选中的下标按从小到大给出
 */
public class EditorVideoListAdapter extends XRecyclerAdapter<VideoEntity> {
    private final Activity activity;
    // 已选中的下标
    private final List<Integer> selectList = new ArrayList<>();
    // 是否全选
    private OnBooleanListener onSelectAllListener;
    // 选中个数
    private OnIntListener onSelectSizeListener;

    public EditorVideoListAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_editor_video;
    }

    @Override
    public void showItemView(XBaseRecViewHolder holder, VideoEntity entity, int position) {
        holder.findView(R.id.lly_bg, v -> doSelect(position));
        ImageView ivSelect = holder.findView(R.id.iv_select);
        ivSelect.setImageResource(selectList.contains(position) ? R.drawable.ic_editor_music_select_press : R.drawable.ic_editor_music_select_normal);
        ImageView ivShow = holder.findView(R.id.iv_show);
        TextView tvTitle = holder.findView(R.id.tv_title);
        TextView tvInfo = holder.findView(R.id.tv_info);
        tvTitle.setText(entity.getName());
        tvInfo.setText(DateUtil.int2mmss((int) entity.getDuration()) + "    " +
                MyFileUtils.getFileSizeName(activity, entity.getSize()) + "    " +
                MyFileUtils.getPrefix(entity.getPath()));
        Glide.with(activity)
                .load(Uri.fromFile(new File(entity.getPath())))
                .into(ivShow);
    }

    /**
     * @param selectPosition 预先选中的下标，不在列表内则不选
     */
    public void setData(List<VideoEntity> list, int selectPosition) {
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

    public List<VideoEntity> getSelectForEntity() {
        List<VideoEntity> list = new ArrayList<>();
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
