/*
 * Progress popup with a status text, a percentage label and two seek bars. The first bar always
 * tracks percent2 out of sum2. The second bar tracks percent1 out of sum1, and its row is shown
 * only when sum1 is greater than 1. Pressing cancel, or any other way of closing the popup, calls
 * FFmpegBase.cancel.
 */
package com.syvivel.tool.media.popup;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.tool.media.R;
import com.syvivel.tool.media.base.FFmpegBase;

import java.text.DecimalFormat;

public class ProgressPopup extends BasePopup {

    private TextView tvShow;
    private TextView tvPercent;
    private SeekBar sbPercent1;
    private SeekBar sbPercent2;
    private RelativeLayout rlySb2;

    public ProgressPopup(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_progress;
    }

    @Override
    protected void initView() {
        tvShow = findView(R.id.tv_show);
        findView(R.id.tv_cancel, this::onClick);
        tvPercent = findView(R.id.tv_percent);
        sbPercent1 = findView(R.id.sb_percent1);
        sbPercent2 = findView(R.id.sb_percent2);
        rlySb2 = findView(R.id.rly_sb_2);

        // Cancelling here also covers dismissals that do not go through the cancel button.
        setOnDismissListener(() ->  {
            FFmpegBase.cancel();
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_cancel) {
            ALog.e("取消任务");
            FFmpegBase.cancel();
            dismiss();
        }
    }

    public void setToastTxt(String txt) {
        txt = txt == null ? "" : txt;
        tvShow.setText(txt);
    }

    /**
     * The single-level form: passing sum1 = 1 keeps the second bar hidden.
     */
    public void setPercent(int percent2, int sum2) {
        setPercent(1, 1, percent2, sum2);
    }

    public void setPercent(int percent1, int sum1, int percent2, int sum2) {


        // A sum1 of 1 or less counts as a single task, which is how the two-argument overload
        // hides the second bar.
        if(sum1 <= 1) {
            rlySb2.setVisibility(View.GONE);
        } else {
            rlySb2.setVisibility(View.VISIBLE);
        }

        // 限制范围
        if (percent2 < 0) {
            percent2 = 0;
        }
        if (percent2 > sum2) {
            percent2 = sum2;
        }

        // 计算百分比
        float percent = (float) (100 * percent2) / sum2;

        // The pattern pads to at least two integer digits and exactly two decimals. So 5.5 becomes
        // "05.50" and 100 becomes "100.00".
        DecimalFormat df = new DecimalFormat("00.00");//格式化小数
        String percentOut = df.format(percent);//返回的是String类型

        tvPercent.setText(percentOut + "%");
        // The bar takes the clamped raw counts rather than the percentage.
        sbPercent1.setMax(sum2);
        sbPercent1.setProgress(percent2);

        sbPercent2.setMax(sum1);
        sbPercent2.setProgress(percent1);
    }
}
