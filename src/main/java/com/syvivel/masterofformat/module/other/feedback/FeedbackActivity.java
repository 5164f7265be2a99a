/*
 * Collects feedback text and an optional contact from two input fields and sends them through
 * FeedbackHttp when the submit button is tapped. A loading popup covers the request; on success
 * the screen closes, and on failure it stays open with the input kept.
 */
package com.syvivel.masterofformat.module.other.feedback;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.http.FeedbackHttp;

public class FeedbackActivity extends BaseActivity {

    /**
     * initView assigns both fields and submit reads them.
     */
    public EditText contactEt;
    public EditText contentEt;

    @Override
    protected void initView (){
        contactEt = findView(R.id.cont_et);
        contentEt = findView(R.id.content_et);

        findView(R.id.putin_btn, view -> submit());
    }

    @Override
    protected void initData (){
    }

    @Override
    protected void onCreateActivity() {
        initTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feelback;
    }

    public static void startThisActivity(Activity activity) {
        Intent intent = new Intent(activity, FeedbackActivity.class);

        activity.startActivity(intent);
    }

    private void initTitle() {
        initTitle(getString(R.string.feelback));
        setTitleBack();
    }

    private void submit() {
        String contact = contactEt.getText().toString();
        String content = contentEt.getText().toString();
        // Only the content is required; an empty contact is still sent as it is.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, getString(R.string.please_input_feelback_content));
            return;
        }

        showTextLoading(getString(R.string.submission));

        FeedbackHttp feedbackHttp = new FeedbackHttp();
        // The callback gets a single success flag; both outcomes dismiss the loading popup, but
        // only success finishes the activity, so a failed submission can be retried.
        feedbackHttp.upload(content, contact, isSuccess -> {
            if (isSuccess) {
                ToastUtils.showToast(getActivity(), "反馈成功");
                dismissTextLoading();
                getActivity().finish();

            } else {
                ToastUtils.showToast(getActivity(), "反馈失败");
                dismissTextLoading();
            }
        });
    }
}
