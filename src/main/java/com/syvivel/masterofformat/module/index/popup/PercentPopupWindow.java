/*
 * Progress popup for a media task run through FFmpegBase. setPercent drives one or two seek bars
 * and a percentage label, and setTextShow sets a status line. Closing the popup by any path
 * cancels the task through the dismiss listener. The cancel button also calls FFmpegBase.cancel
 * directly, dismisses, and then notifies the listener from setOnCancelListener.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.domain.OnCallbackListener;
import com.syvivel.tool.media.base.FFmpegBase;

import java.text.DecimalFormat;

/**
 * 进度条弹窗
 */
public class PercentPopupWindow extends BasePopup {
    private TextView tvPercent;
    private SeekBar sbPercent1;
    private TextView tvShow;
    private OnCallbackListener onCancelListener;
    private RelativeLayout rlyAd;
    private RelativeLayout rlyAd1;
    private RelativeLayout rlySb2;
    private SeekBar sbPercent2;

    public PercentPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        rlyAd = findView(R.id.rly_ad);
        rlyAd1 = findView(R.id.rly_ad_1);
        tvShow = findView(R.id.tv_show);
        findView(R.id.tv_cancel,this);
        tvPercent = findView(R.id.tv_percent);
        sbPercent1 = findView(R.id.sb_percent1);
        sbPercent2 = findView(R.id.sb_percent2);
        rlySb2 = findView(R.id.rly_sb_2);
        // The ad container is made visible every time the view is created.
        rlyAd.setVisibility(View.VISIBLE);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //取消任务
                FFmpegBase.cancel();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                ALog.e("停止任务");
                FFmpegBase.cancel();
                dismiss();
                // The cancel listener runs only for this button, not when the popup is closed some
                // other way.
                if (XyObjUtils.isNotEmpty(onCancelListener)) {
                    onCancelListener.callback();
                }
                break;
            default:break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_percent;
    }

    public void setOnCancelListener(OnCallbackListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setPercent(int progress,int max) {
        // Passes 1 and 1 for the second bar, so it stays hidden and only the first bar and the
        // label change.
        setPercent(1,1,progress,max);
    }

    /**
     * progress/max drive sbPercent2, which is shown only when max > 1. progress1/max1 drive
     * sbPercent1 and the text.
     */
    public void setPercent(int progress, int max,int progress1 ,int max1) {
        if (max <=1) {
            rlySb2.setVisibility(View.GONE);
        } else {
            rlySb2.setVisibility(View.VISIBLE);
        }
        // Clamps progress1 into 0..max1. For example, 250 with max1 200 becomes 200 and reads
        // 100.00%, while 150 of 200 reads 75.00%.
        if(progress1 < 0) {
            progress1 = 0;
        }
        if (progress1 > max1) {
            progress1 = max1;
        }
        // A medium of unknown length reports a total of 0: it reads 0%.
        float pro = max1 > 0 ? (float) (progress1 * 100) / max1 : 0;
        // The 00.00 pattern pads to at least two integer digits, so 5 percent shows as 05.00%.
        String proStr = new DecimalFormat("00.00").format(pro);
        tvPercent.setText(proStr + "%");
        sbPercent1.setMax(max1);
        sbPercent1.setProgress(progress1);
        sbPercent2.setMax(max);
        sbPercent2.setProgress(progress);
    }

    public void setTextShow(String text) {
        // Null or empty text leaves the previous status text in place.
        if (!TextUtils.isEmpty(text)) {
            tvShow.setText(text);
        }
    }
}
