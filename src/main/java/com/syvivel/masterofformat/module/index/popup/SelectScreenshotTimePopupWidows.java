/*
 * Lets the user pick a time in milliseconds by stepping it up or down with buttons of 1, 10 and
 * 100 ms, one second, one minute and one hour. show sets the upper limit and the start value.
 * Every step goes through setTime, which clamps the value to the range 0 to maxTime and redraws
 * the digits. Confirming passes the chosen value to the OnLongListener; both confirm and cancel
 * close the popup.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.impl.OnLongListener;

/**
 * 选择截取视频时间
 */

public class SelectScreenshotTimePopupWidows extends BasePopup {

    private TextView tvMil1, tvMil10, tvMil100, tvHour, tvMinute, tvSecond;
    private OnLongListener onCallbackListener;
    /**
     * Both values are in milliseconds. maxTime stays 0 until show is called, so any step taken
     * before then clamps nowTime to 0.
     */
    private long nowTime = 0;
    private long maxTime = 0;

    public SelectScreenshotTimePopupWidows(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_select_screenshot_time;
    }

    @Override
    protected void initView() {
        tvMil1 = findView(R.id.tv_mil_1);
        tvMil10 = findView(R.id.tv_mil_10);
        tvMil100 = findView(R.id.tv_mil_100);
        tvHour = findView(R.id.tv_hour);
        tvMinute = findView(R.id.tv_minute);
        tvSecond = findView(R.id.tv_second);

        findView(R.id.iv_mil_last_1, this);
        findView(R.id.iv_mil_last_10, this);
        findView(R.id.iv_mil_last_100, this);
        findView(R.id.iv_mil_next_1, this);
        findView(R.id.iv_mil_next_10, this);
        findView(R.id.iv_mil_next_100, this);
        findView(R.id.iv_second_last, this);
        findView(R.id.iv_second_next, this);
        findView(R.id.iv_minute_last, this);
        findView(R.id.iv_minute_next, this);
        findView(R.id.iv_hour_last, this);
        findView(R.id.iv_hour_next, this);
        findView(R.id.btn_left, this);
        findView(R.id.btn_right, this);
    }

    @Override
    public void onClick(View v) {
        // Ids ending in last add to nowTime and ids ending in next subtract from it. setTime
        // clamps every result.
        switch (v.getId()) {
            // 加实际时间
            case R.id.iv_mil_last_1:
                setTime(nowTime + 1);
                break;

            case R.id.iv_mil_last_10:
                setTime(nowTime + 10);
                break;

            case R.id.iv_mil_last_100:
                setTime(nowTime + 100);
                break;

            case R.id.iv_mil_next_1:
                setTime(nowTime - 1);
                break;

            case R.id.iv_mil_next_10:
                setTime(nowTime - 10);
                break;

            case R.id.iv_mil_next_100:
                setTime(nowTime - 100);
                break;

            case R.id.iv_second_last:
                setTime(nowTime + 1000);
                break;

            case R.id.iv_second_next:
                setTime(nowTime - 1000);
                break;

            case R.id.iv_minute_last:
                setTime(nowTime + 60 * 1000);
                break;

            case R.id.iv_minute_next:
                setTime(nowTime - 60 * 1000);
                break;

            case R.id.iv_hour_last:
                setTime(nowTime + 60 * 60 * 1000);
                break;

            case R.id.iv_hour_next:
                setTime(nowTime - 60 * 60 * 1000);
                break;

            // 取消
            case R.id.btn_left:
                dismissForAlpha();
                break;

            // 确定
            case R.id.btn_right:
                if (onCallbackListener != null) {
                    // Confirm passes the current, already clamped nowTime. Cancel passes nothing.
                    onCallbackListener.onCallback(nowTime);
                }
                dismissForAlpha();
                break;

            default:
                break;
        }
    }

    /**
     * 设置当前界面时间
     */
    private void setTime(long now) {
        // A step past either end stops at the limit. With maxTime 1000, stepping +1000 from 500
        // gives 1000, and stepping -1000 from 500 gives 0.
        if (now < 0) {
            now = 0;
        }
        if (now > maxTime) {
            now = maxTime;
        }

        nowTime = now;
        // These are the three lowest decimal digits. For example, 61234 shows 4, 3 and 2.
        tvMil1.setText(nowTime % 10 + "");
        tvMil10.setText((nowTime % 100) / 10 + "");
        tvMil100.setText((nowTime % 1000) / 100 + "");

        ALog.e("当前时间：" + nowTime);

        // Hours, minutes and seconds come from formatting nowTime with DateUtil.long2String as if
        // it were a timestamp.
        tvHour.setText(DateUtil.long2String(nowTime, "HH"));
        tvMinute.setText(DateUtil.long2String(nowTime, "mm"));
        tvSecond.setText(DateUtil.long2String(nowTime, "ss"));
    }

    /**
     * maxTime must be stored before setTime runs, so the start value is clamped against the new
     * limit like any step.
     */
    public void show(long currentTime, long maxTime) {
        this.maxTime = maxTime;
        setTime(currentTime);
        showForAlpha();
    }

    public void setOnCallbackListener(OnLongListener onCallbackListener) {
        this.onCallbackListener = onCallbackListener;
    }
}
