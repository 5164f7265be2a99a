/*
 * Popup that collects a link, typed or pasted from the clipboard, and hands it to the callback
 * given to show. Confirm hides the keyboard, rejects empty text with a toast, and otherwise calls
 * back and fades out.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.KeyboardUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.masterofformat.R;

/**
 * 输入m3u8地址
 */
public class InputM3u8UrlPopupWindow extends BasePopup {

    private EditText etInput;
    /**
     * Replaced on each show call.
     */
    private OnStringListener onStringListener;

    public InputM3u8UrlPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_input_m3u8_url;
    }

    @Override
    protected void initView() {
        findView(R.id.iv_close,this);
        findView(R.id.tv_confirm,this);
        findView(R.id.tv_paste,this);
        etInput=findView(R.id.et_input);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:

                dismissForAlpha();
                break;
            case R.id.tv_paste:

                paste();
                break;
            case R.id.tv_confirm:

                confirm();
                break;
            default:
                break;
        }
    }

    public void show(OnStringListener onStringListener){
        this.onStringListener=onStringListener;
        showForAlpha();
    }

    private void confirm(){
        // The keyboard is hidden first, so it also goes away when the input is rejected.
        KeyboardUtils.HideKeyboard(etInput);
        String inputText=etInput.getText().toString();
        // Only zero length is rejected; whitespace-only text passes through to the callback.
        if (TextUtils.isEmpty(inputText)){
            ToastUtils.showToast(getActivity(),"链接不能为空");
            return;
        }
        if (onStringListener!=null){
            onStringListener.callback(inputText);
        }
        // The popup closes after the callback, even with no callback set.
        dismissForAlpha();
    }

    private void paste(){
        // No clip, an empty clip or an item without text throws inside this block and ends in the
        // failure toast.
        try {
            ClipboardManager clipboardManager= (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData=clipboardManager.getPrimaryClip();
            ClipData.Item item=clipData.getItemAt(0);
            String clipString=item.getText().toString();
            // Replaces the field's whole content rather than inserting at the cursor.
            etInput.setText(clipString);
        } catch (Exception e) {
            ToastUtils.showToast(getActivity(),"读取粘贴板失败");
        }
    }

}
