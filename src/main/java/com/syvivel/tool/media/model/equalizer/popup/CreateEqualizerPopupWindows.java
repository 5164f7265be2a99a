/*
 * Popup with two number fields for the lower and upper frequency of a new equalizer band. show
 * stores the listener, optionally pre-fills either field, and displays the popup. The left button
 * only dismisses. The right button runs callback, which checks the input, passes the pair to the
 * listener and then dismisses. While any check fails, the popup stays open.
 */
package com.syvivel.tool.media.model.equalizer.popup;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.R;
import com.syvivel.tool.media.model.equalizer.impl.OnEqualizerAddListener;

public class CreateEqualizerPopupWindows extends BasePopup {


    private EditText etStart;
    private EditText etStop;
    private OnEqualizerAddListener onEqualizerAddListener;

    public CreateEqualizerPopupWindows(Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_create_equalizer;
    }

    @Override
    protected void initView() {
        etStart = findView(R.id.et_start);
        etStop = findView(R.id.et_stop);
        findView(R.id.tv_left, this::onClick);
        findView(R.id.tv_right, this::onClick);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_left) {
            dismiss();
        } else if (id == R.id.tv_right) {
            callback();
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns. The order
     * is: both fields non-empty, then min < max, then min >= 0, then max <= 20000. For example,
     * "-5" and "10" passes the order check but fails on the sign. "5" and "5" fails on the order
     * check. Text that is not an integer, or does not fit in an int, makes parseInt throw. The
     * catch block then shows the number-format toast.
     */
    private void callback() {

        try {
            String start = etStart.getText().toString();
            String stop = etStop.getText().toString();
            if(StrUtils.isEmpty(start) || StrUtils.isEmpty(stop)) {
                ToastUtils.showToast(getActivity(), "参数不能为空");
                return;
            }

            int min = Integer.parseInt(start);
            int max = Integer.parseInt(stop);


            if (min >= max) {
                ToastUtils.showToast(getActivity(), "最低参数必须小于最高参数");
                return;
            }

            if (min < 0) {
                ToastUtils.showToast(getActivity(), "最低参数必须大于0");
                return;
            }

            if(max > 20000) {
                ToastUtils.showToast(getActivity(), "最高参数必须小于20000");
                return;
            }

            // A missing listener does not block the dismiss below, so the input is then dropped.
            if (XyObjUtils.isNotEmpty(onEqualizerAddListener)) {
                onEqualizerAddListener.callback(min, max);
            }
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(getActivity(), "请输入正确的数字格式");
        }


    }

    /**
     * Shows the popup without pre-filling either field.
     */
    public void show(OnEqualizerAddListener onEqualizerAddListener) {
        show(null, null, onEqualizerAddListener);
    }

    /**
     * A null bound leaves that field's current text as it is, so text from an earlier show stays.
     */
    public void show(Integer minRange, Integer maxRange, OnEqualizerAddListener onEqualizerAddListener) {
        if(XyObjUtils.isNotEmpty(minRange)) {
            etStart.setText(String.valueOf(minRange));
        }

        if(XyObjUtils.isNotEmpty(maxRange)) {
            etStop.setText(String.valueOf(maxRange));
        }

        this.onEqualizerAddListener = onEqualizerAddListener;
        showForAlpha();
    }

}
