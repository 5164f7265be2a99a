/*
 * Shows one video in a popup with its file name, duration, size and thumbnail, plus actions to
 * play, see more, share and delete it. show stores the entity that the play, share and delete
 * actions later read, registers its path with the media library and opens the popup. Those actions
 * therefore rely on show having run first. Delete asks for confirmation through a ToastPopup
 * before removing both the file and its media library entry.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ShareFileUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.masterofformat.core.utils.MyMediaUtils;

import java.io.File;

/**
 * 展示视频弹框
 */

public class ShowVideoPopupWindow extends BasePopup {

    private ImageView ivImg;
    private TextView tvName, tvMessage;
    private VideoEntity videoEntity;
    private View.OnClickListener onSeeListener;

    public ShowVideoPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_show_video;
    }

    @Override
    protected void initView() {

        // The image and the name both get this popup as their listener. onClick treats the image
        // as play, and with no case for the name it falls through to default.
        ivImg = findView(R.id.iv_img, this);
        tvName = findView(R.id.tv_name, this);
        tvMessage = findView(R.id.tv_message);

        // 返回
        findView(R.id.rly_back, this);

        // 播放
        findView(R.id.rly_play, this);

        // 查看详细信息
        findView(R.id.rly_see, this);

        // 分享
        findView(R.id.rly_share, this);

        // 删除
        findView(R.id.rly_delete, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.rly_back:
                // Back closes with dismiss, as do the see and delete paths.
                dismiss();
                break;

            // 播放
            case R.id.rly_play:
                new VideoPlayPopupWindow(getActivity()).play(videoEntity.getName(), videoEntity.getPath());
                break;

            // 点击图片展示播放窗口
            case R.id.iv_img:
                new VideoPlayPopupWindow(getActivity()).play(videoEntity.getName(), videoEntity.getPath());
                break;

            // 查看信息
            case R.id.rly_see:
                // The see listener runs before the popup closes. With none set, the popup simply
                // closes.
                if (onSeeListener != null) {
                    onSeeListener.onClick(v);
                }
                dismiss();
                break;

            // 分享
            case R.id.rly_share:
                ShareFileUtils.share(getActivity(), videoEntity.getPath(), "文件不存在");
                break;

            // 删除
            case R.id.rly_delete:
                ToastPopup toastPopup = new ToastPopup(getActivity());
                toastPopup.setContent(getActivity().getString(R.string.delete_can_not_return));
                toastPopup.setOnClickRightListener(getActivity().getString(R.string.delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This runs only when the confirmation's right button is pressed. The file
                        // is deleted, its path is removed from the media library, and then this
                        // popup closes.
                        MyFileUtils.deleteFile(videoEntity.getPath());
                        MyMediaUtils.removeMediaLibrary(getActivity(),videoEntity.getPath());
                        dismiss();
                    }
                });
                toastPopup.show();
                break;

            default:
                break;
        }
    }

    /**
     * 展示弹框
     */
    public void show(VideoEntity videoEntity) {
        // A null entity leaves the popup closed and keeps any earlier entity.
        if (videoEntity == null) {
            return;
        }

        // Stored first, so every later onClick action works on this video.
        this.videoEntity = videoEntity;

        // 插入媒体信息
        MyMediaUtils.insertMediaLibrary(getActivity(), videoEntity.getPath());


        // The title is the last path segment of the file, not entity.getName().
        tvName.setText(new File(videoEntity.getPath()).getName() + "");

        // DateUtil.getTimeNameByLong formats the duration with 0 as its first argument. It is
        // followed by six spaces and the size name from MyFileUtils.
        tvMessage.setText(DateUtil.getTimeNameByLong(0, videoEntity.getDuration())+ "      " + MyFileUtils.getFileSizeName(getActivity(),videoEntity.getSize()));

        Glide
                .with(getActivity())
                .load(Uri.fromFile(new File(videoEntity.getPath())))
                .into(ivImg);

        // The views are filled before the popup is opened.
        show();
    }

    public void setOnSeeListener(View.OnClickListener onSeeListener) {
        this.onSeeListener = onSeeListener;
    }

}
