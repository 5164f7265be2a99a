/*
 * Binds core MusicEntity rows for the multi-select list. showSelect first wires the row click and
 * tick icon. The title then shows the name, and the second line joins three parts with four
 * spaces: DateUtil.int2mmss of getTime, MyFileUtils.getFileSizeName of the size, and
 * MyFileUtils.getPrefix of the path.
 */
package com.syvivel.masterofformat.module.index.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.entity.MusicEntity;

/**
 * 音频多选列表（EditorMusicPopupWindow）：点击一行选中或取消，选中的下标按从小到大给出
 */
public class EditorMusicListAdapter extends EditorListAdapter<MusicEntity> {
    public EditorMusicListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_editor_music;
    }

    @Override
    public void showItemView(XBaseRecViewHolder holder, MusicEntity entity, int position) {
        showSelect(holder, position);
        TextView tvTitle = holder.findView(R.id.tv_title);
        TextView tvContent = holder.findView(R.id.tv_content);
        tvTitle.setText(entity.getName());
        tvContent.setText(DateUtil.int2mmss(entity.getTime()) + "    " +
                MyFileUtils.getFileSizeName(activity, entity.getSize()) + "    " +
                MyFileUtils.getPrefix(entity.getPath()));
    }
}
