/*
 * Binds core VideoEntity rows for the multi-select list in the same way as the music adapter, with
 * a preview image added. showSelect handles selection, and the info line joins the duration, the
 * size and the getPrefix result of the path. Glide loads the file at the entity's path into
 * iv_show.
 */
package com.syvivel.masterofformat.module.index.adapter;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.entity.VideoEntity;

import java.io.File;

/**
 * 视频多选列表（EditorVideoPopupWindow）：点击一行选中或取消，选中的下标按从小到大给出
 */
public class EditorVideoListAdapter extends EditorListAdapter<VideoEntity> {
    public EditorVideoListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_editor_video;
    }

    @Override
    public void showItemView(XBaseRecViewHolder holder, VideoEntity entity, int position) {
        showSelect(holder, position);
        ImageView ivShow = holder.findView(R.id.iv_show);
        TextView tvTitle = holder.findView(R.id.tv_title);
        TextView tvInfo = holder.findView(R.id.tv_info);
        tvTitle.setText(entity.getName());
        // getDuration is cast to int for DateUtil.int2mmss.
        tvInfo.setText(DateUtil.int2mmss((int) entity.getDuration()) + "    " +
                MyFileUtils.getFileSizeName(activity, entity.getSize()) + "    " +
                MyFileUtils.getPrefix(entity.getPath()));
        // Glide gets a file Uri built from the path and is tied to the activity's lifecycle.
        Glide.with(activity)
                .load(Uri.fromFile(new File(entity.getPath())))
                .into(ivShow);
    }
}
