/*
 * Prompt popup that collects one line of text. The static showStr and showNum helpers build it,
 * fill the title, hint and value, and open it with a fade. Confirm hides the keyboard, hands the
 * field's current text to the stored OnStringListener and fades out. Cancel fades out without
 * calling it. Both close through dismissForAlpha, which also restores the activity's brightness.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.syvivel.common.R;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.KeyboardUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.xy.XyObjUtils;

public class InputPopup extends BasePopup implements View.OnClickListener {

    private TextView tvTitle;
    private EditText etInput;
    private OnStringListener onCallbackListener;

    public InputPopup(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_input;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        etInput = findView(R.id.et_input);
        findView(R.id.tv_cancel, this);
        findView(R.id.tv_confirm, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            dismissForAlpha();
        } else if (v.getId() == R.id.tv_confirm) {
            // The text passed to the callback may be empty; nothing here checks it.
            KeyboardUtils.HideKeyboard(etInput);
            if (XyObjUtils.isNotEmpty(onCallbackListener))
                onCallbackListener.callback(etInput.getText().toString());
            dismissForAlpha();
        }
    }

    public void setTitle(String title) {
        if (StrUtils.isNotEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    public void setHint(String hint) {
        // An empty hint leaves the layout's own hint in place rather than clearing it.
        if (StrUtils.isNotEmpty(hint)) {
            etInput.setHint(hint);
        }
    }

    public void setValue(String value) {
        // Likewise, an empty value keeps whatever text the field already has.
        if (StrUtils.isNotEmpty(value)) {
            etInput.setText(value);
        }
    }

    public void setOnCallbackListener(OnStringListener onCallbackListener) {
        this.onCallbackListener = onCallbackListener;
    }

    public EditText getEtInput() {
        return etInput;
    }

    public static InputPopup showStr(Activity activity, String title, OnStringListener callback){
        // Null hint and value keep the layout's defaults, since setHint and setValue skip empty
        // input.
        return showStr(activity,title,null,null,callback);
    }

    public static InputPopup showStr(Activity activity, String title, String hint, String value, OnStringListener callback){
        InputPopup inputPopup = new InputPopup(activity);
        inputPopup.setTitle(title);
        inputPopup.setHint(hint);
        inputPopup.setValue(value);
        inputPopup.setOnCallbackListener(callback);
        // The instance is returned so the caller can still change or close the popup after it
        // opens.
        inputPopup.showForAlpha();
        return inputPopup;
    }

    public static InputPopup showNum(Activity activity, String title, String hint, String value, OnStringListener callback){
        InputPopup inputPopup = new InputPopup(activity);
        inputPopup.setTitle(title);
        inputPopup.setHint(hint);
        inputPopup.setValue(value);
        // TYPE_CLASS_NUMBER switches the field to number entry; the preset value is not checked
        // against it.
        inputPopup.getEtInput().setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        inputPopup.setOnCallbackListener(callback);
        inputPopup.showForAlpha();
        return inputPopup;
    }
}
