package com.syvivel.masterofformat.core.custom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.syvivel.common.utils.SystemUtils;
import com.syvivel.masterofformat.core.ad.AdUtils;
import com.syvivel.masterofformat.core.cache.settings.ApplicationCache;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.umeng.commonsdk.UMConfigure;

/**
 * The app's Application; initSystem sets up what every screen needs.
 */
public class CustomApplication extends Application {

    public static final String UM_APP_KEY = "YOUR_UMENG_APP_KEY";

    /** 已初始化的应用 */
    private static Context initContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here so utilities have a context before any screen runs initSystem.
        SystemUtils.context = this;
    }

    /**
     * Runs once per application from the first screen (launcher or share entry). Umeng only
     * collects after the privacy policy has been agreed to.
     */
    public static void initSystem(Activity activity) {
        Context context = activity.getApplicationContext();
        // Repeat calls from later screens return here, because they share the same application
        // context.
        if (initContext == context) { return; }
        initContext = context;
        SystemUtils.context = context;
        XyHttpUtils.init(context);
        String channel = AdUtils.getUmChannel();
        UMConfigure.preInit(context, UM_APP_KEY, channel);
        // If the policy is agreed only later, this init does not run again in this process,
        // because the check above returns first.
        if (ApplicationCache.isAgreePolicy(context)) {
            UMConfigure.init(context, UM_APP_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        }
        AdUtils.init(context);
    }
}
