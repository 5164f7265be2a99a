/*
 * Previews a GIF file with Glide and lets the user copy it into the DCIM folder from MyPathConfig.
 * showImg stores the path, chooses between the save button and the saved notice, loads the image
 * and fades the popup in. The save click copies the stored path to a new file and then swaps the
 * button for the notice.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.util.MyPathConfig;

import java.io.File;
import java.util.UUID;

/**
 * 预览图片
 */
public class PreviewGifPopupWindow extends BasePopup {
    private ImageView ivImg;
    private TextView tvSave;
    private TextView tvToast;

    public PreviewGifPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        ivImg = findView(R.id.iv_img);
        tvSave = findView(R.id.tv_save, this);
        tvToast = findView(R.id.tv_toast);

        findView(R.id.rly_back, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_back:
                dismiss();
                break;
            case R.id.tv_save:
                // Each save gets a random UUID file name under DCIM, so each copy has its own name
                // and does not replace an earlier one.
                String path = new MyPathConfig().getDCIM()
                        + "/格式大师_"
                        + UUID.randomUUID().toString() + ".gif";
                MyFileUtils.copyFile(imgPath, path);
                tvSave.setVisibility(View.GONE);
                tvToast.setVisibility(View.VISIBLE);
                break;
            default:break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_preview_gif;
    }

    private String imgPath;
    public void showImg(String imgPath) {
        // A null path returns without showing, leaving the previous image and path in place.
        if (imgPath == null) {
            return;
        }
        this.imgPath = imgPath;
        // A file whose path already starts with the DCIM path counts as saved, so the notice shows
        // instead of the save button.
        if (imgPath.startsWith(new MyPathConfig().getDCIM())) {
            tvSave.setVisibility(View.GONE);
            tvToast.setVisibility(View.VISIBLE);
        } else {
            tvSave.setVisibility(View.VISIBLE);
            tvToast.setVisibility(View.GONE);
        }
        Glide.with(getActivity())
                .load(new File(imgPath))
                .into(ivImg);
        showForAlpha();
    }
}
