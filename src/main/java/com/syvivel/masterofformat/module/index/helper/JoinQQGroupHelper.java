/*
 * Opens the QQ group-join page with an ACTION_VIEW intent whose URI ends with QQ_GROUP_KEY, and
 * shows a toast if startActivity throws.
 */
package com.syvivel.masterofformat.module.index.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvivel.common.utils.ToastUtils;

/**
 * 加入官方QQ群
 */
public class JoinQQGroupHelper {

    private static final String QQ_GROUP_KEY = "YOUR_QQ_GROUP_KEY";

    /**
     * 唤起手机QQ加群页面，未安装QQ时提示
     */
    public void joinGroup(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + QQ_GROUP_KEY));
        // With no app registered for the URI scheme, startActivity throws; the catch turns that
        // into the toast.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(activity, "未安装手机QQ或安装的版本不支持");
        }
    }
}
