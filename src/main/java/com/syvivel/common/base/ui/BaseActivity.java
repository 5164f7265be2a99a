/*
 * Base activity that builds the screen, forwards lifecycle events and offers title bar, loading
 * popup, status bar and permission helpers. onCreate drops the window title, makes the status bar
 * transparent with dark icons, and inflates the subclass layout, inside a shared frame unless
 * isInitTitle is true. It then calls initData, initView and onCreateActivity in that order. Each
 * lifecycle callback is passed on to BaseView and BasePresenter, and MobclickAgent is told of
 * resume and pause. The permission helpers share one stored listener, which
 * onRequestPermissionsResult later calls for request code 1006, so a newer request replaces the
 * listener of an earlier one.
 */
package com.syvivel.common.base.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syvivel.common.R;
import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.base.presenter.BasePresenter;
import com.syvivel.common.base.utils.BaseSystemUtils;
import com.syvivel.common.base.utils.OSUtils;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ViewUtil;
import com.syvivel.masterofformat.common.widget.TitleIteamView;
import com.syvivel.common.widget.TitleView;
import com.umeng.analytics.MobclickAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends Activity {
    /**
     * Root view passed to setContentView and the view the loading popup posts through, so it is
     * null until onCreate reaches setContentView.
     */
    private View mView;
    private TitleView titleView;
    private TextLoadingPopupWindow textLoadingPopupWindow;
    /**
     * Kept as a single instance so dismissTextLoading can remove exactly the show that
     * showTextLoading posted.
     */
    private final Runnable showTextLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            textLoadingPopupWindow.show();
        }
    };
    private RelativeLayout rlyTitle;
    /**
     * Single slot shared by every permission helper; each call overwrites it.
     */
    private OnBooleanListener onPermissionListener;


    protected abstract void initView();

    protected abstract void initData();

    protected abstract int getLayoutId();


    protected abstract void onCreateActivity();

    /**
     * Subclasses return true to use their own layout as the whole screen; the default false wraps
     * it in activity_base.
     */
    public boolean isInitTitle() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Feature requests have to come before setContentView, which runs a few steps below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        super.onCreate(savedInstanceState);
        setStyle(getWindow());
        setStatusBarDarkTheme(this, true);
        setContentView(findView());
        // initData runs before initView, so initView can use whatever initData set up; the
        // presenter hook comes last, once the content view exists.
        initData();
        initView();
        onCreateActivity();
        BasePresenter.doCreate(this);


    }

    /**
     * The two layout flags let content draw under the status bar, and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the transparent bar color to take effect.
     */
    public void setStyle(Window window) {
        //内容延伸到状态栏下方
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);//状态栏透明
    }

    /**
     * 输入状态栏的字体颜色是否变为黑色
     *
     * @param activity
     * @param isTrue   true为黑色字体
     * @return 当前系统是否支持设置状态栏字体颜色
     */
    public static boolean setStatusBarDarkTheme(Activity activity, boolean isTrue) {
        // Takes the first matching path. API 23 and up always use the standard flag, and older
        // systems fall to TYPE_MIUI or TYPE_FLYME through the OSUtils checks. The result of
        // setStatusBarFontIconDark is not used, so true means only that a path was chosen.
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            type = TYPE_M;
        } else if (OSUtils.isMiui()) {
            type = TYPE_MIUI;
        } else if (OSUtils.isFlyme()) {
            type = TYPE_FLYME;
        } else {
            return false;
        }
        setStatusBarFontIconDark(activity, type, isTrue);
        return true;
    }


    /**
     * The values only need to differ; the ViewType IntDef below lets lint flag any other int
     * passed as type.
     */
    public static final int TYPE_MIUI = 0;
    public static final int TYPE_FLYME = 1;
    public static final int TYPE_M = 3;//Android6.0

    @IntDef({TYPE_MIUI, TYPE_FLYME, TYPE_M})
    @Retention(RetentionPolicy.SOURCE)
    @interface ViewType {
    }

    /**
     * 按系统类型设置状态栏字体图标颜色
     *
     * @param activity
     * @param type     改变样式
     * @param isTrue   是否为深色字体
     * @return
     */
    public static boolean setStatusBarFontIconDark(Activity activity, @ViewType int type, boolean isTrue) {
        // TYPE_M and any unknown int both take the standard path.
        switch (type) {
            case TYPE_MIUI:
                return setMiuiUI(activity, isTrue);
            case TYPE_FLYME:
                return setFlymeUI(activity, isTrue);
            case TYPE_M:
            default:
                return setCommonUI(activity, isTrue);
        }
    }

    /**
     * 设置Android 6.0及以上的状态栏字体图标颜色
     *
     * @param activity
     * @param isTrue   true为黑色字体
     * @return
     */
    public static boolean setCommonUI(Activity activity, boolean isTrue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                // Example after setStyle: the visibility is 0x0500 (LAYOUT_STABLE 0x100 |
                // LAYOUT_FULLSCREEN 0x400). With isTrue it becomes 0x2500 by adding
                // LIGHT_STATUS_BAR 0x2000, and with false the 0x2000 bit is cleared while the
                // layout flags stay. The set call is skipped when nothing changed, and below API
                // 23 the method returns false.
                int vis = decorView.getSystemUiVisibility();
                if (isTrue) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                if (decorView.getSystemUiVisibility() != vis) {
                    decorView.setSystemUiVisibility(vis);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 设置MIUI状态栏字体图标为深色
     *
     * @param activity 需要设置的activity
     * @param isTrue   是否需要设置为深色，否则为白色
     * @return boolean 成功执行返回true
     */
    @SuppressLint("PrivateApi")
    public static boolean setMiuiUI(Activity activity, boolean isTrue) {
        boolean result = false;
        try {
            Window window = activity.getWindow();
            Class clazz = activity.getWindow().getClass();
            // If the class, field or method cannot be found, the lookup throws; the catch prints
            // the trace and result stays false.
            @SuppressLint("PrivateApi") Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getDeclaredMethod("setExtraFlags", int.class, int.class);
            extraFlagField.setAccessible(true);
            if (isTrue) {
                // Both calls pass the same flag as the second argument; only the first differs,
                // the flag itself for dark icons and 0 to clear them.
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * 可以用来判断是否为Flyme用户
     *
     * @param activity 需要设置的窗口
     * @param isTrue   是否需要设置深色字体
     * @return boolean 成功执行返回true
     */
    @SuppressLint("PrivateApi")
    public static boolean setFlymeUI(Activity activity, boolean isTrue) {
        boolean result = false;
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            @SuppressLint("PrivateApi") Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            @SuppressLint("PrivateApi") Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The bit is read from a static field, hence getInt(null), and merged into the
            // per-window meizuFlags of lp. For example, value 0 with bit b gives b, and clearing
            // keeps value & ~b. setAttributes is what applies the edited params to the window.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (isTrue) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * In the framed case the subclass layout is added into content_rly at full width and height.
     * lp is content_rly's own params object, so its width and height are set to MATCH_PARENT too.
     * initTitle later looks up title_rly in whichever hierarchy was built here.
     */
    private View findView() {
        if (isInitTitle()) {
            mView = ViewUtil.getView(getActivity(), getLayoutId());
        } else {
            mView = ViewUtil.getView(getActivity(), R.layout.activity_base);
            View comView = ViewUtil.getView(getActivity(), getLayoutId());
            RelativeLayout rly = mView.findViewById(R.id.content_rly);
            ViewGroup.LayoutParams lp = rly.getLayoutParams();
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            comView.setLayoutParams(lp);
            rly.addView(comView, lp);
        }
        return mView;
    }

    public View getView() {
        return mView;
    }

    /**
     * The generic return lets callers assign to any View subtype without a cast; a mismatched type
     * fails at the caller's assignment with ClassCastException.
     */
    public final <E extends View> E findView(int id) {
        return findViewById(id);
    }

    /**
     * An id absent from the current content gives null, and setting the listener then throws
     * NullPointerException.
     */
    public final <E extends View> E findView(int id, View.OnClickListener onClickListener) {
        E view = findView(id);
        view.setOnClickListener(onClickListener);
        return view;
    }

    /**
     * Each call adds a new TitleView to title_rly, so two calls stack two title views;
     * setTitleBack and the titleAdd methods need this to have run first.
     */
    public void initTitle(String titleStr) {
        rlyTitle = findViewById(R.id.title_rly);
        titleView = new TitleView(this);
        titleView.setTitleName(titleStr);
        rlyTitle.addView(titleView.getView());
    }

    public void initTitle(int titleID) {
        initTitle(getString(titleID));
    }

    /**
     * Uses titleView without a null check, so initTitle must come first.
     */
    public void setTitleBack() {
        TitleIteamView titleIteamView = new TitleIteamView(this);
        titleIteamView.setIc(R.drawable.ic_back);
        titleIteamView.getView().setContentDescription(getString(R.string.common_btn_004));
        titleIteamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setLeftView(titleIteamView.getView());
    }

    public void setTitleBack(final View.OnClickListener onClickListener) {
        TitleIteamView titleIteamView = new TitleIteamView(this);
        titleIteamView.setIc(R.drawable.ic_back);
        titleIteamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first, then the activity finishes in every case.
                if (null != onClickListener) {
                    onClickListener.onClick(v);
                }
                finish();
            }
        });
        titleView.setLeftView(titleIteamView.getView());
    }

    public void setTitleLeft(@DrawableRes int ic, View.OnClickListener onClickListener) {
        TitleIteamView titleIteamView = new TitleIteamView(this);
        titleIteamView.setIc(ic);
        titleIteamView.setOnClickListener(onClickListener);
        // When no title exists yet, a TitleView is created, but this method does not add it to
        // title_rly; only initTitle attaches one there.
        if (null == titleView) {
            titleView = new TitleView(this);
        }
        titleView.setLeftView(titleIteamView.getView());
    }

    public void setTitleLeft(String text, View.OnClickListener onClickListener) {
        TitleIteamView titleIteamView = new TitleIteamView(this);
        titleIteamView.setText(text);
        // Appending "" turns a null text into the string "null" for the content description.
        titleIteamView.getView().setContentDescription(text + "");
        titleIteamView.setOnClickListener(onClickListener);
        if (null == titleView) {
            titleView = new TitleView(this);
        }
        titleView.setLeftView(titleIteamView.getView());
    }


    public void setTitleRight(@DrawableRes int ic, View.OnClickListener onClickListener) {
        TitleIteamView titleIteamView = new TitleIteamView(this);
        titleIteamView.setIc(ic);
        titleIteamView.setOnClickListener(onClickListener);
        if (null == titleView) {
            titleView = new TitleView(this);
        }
        titleView.setRighttView(titleIteamView.getView());
    }

    public void setTitleRight(String text, View.OnClickListener onClickListener) {
        TitleIteamView titleIteamView = new TitleIteamView(this);
        titleIteamView.setText(text);
        titleIteamView.getView().setContentDescription(text + "");
        titleIteamView.setOnClickListener(onClickListener);
        if (null == titleView) {
            titleView = new TitleView(this);
        }
        titleView.setRighttView(titleIteamView.getView());
    }

    /**
     * Like setTitleRight but without the null check, so titleView must already exist.
     */
    public void titleAddRight(View.OnClickListener onClickListener, @DrawableRes int icID) {
        TitleIteamView titleIteamView = new TitleIteamView(getContext());
        titleIteamView.setIc(icID);
        titleIteamView.setOnClickListener(onClickListener);
        titleView.setRighttView(titleIteamView.getView());
    }

    public void titleAddLeft(View.OnClickListener onClickListener, @DrawableRes int icID) {
        TitleIteamView titleIteamView = new TitleIteamView(getContext());
        titleIteamView.setIc(icID);
        titleIteamView.setOnClickListener(onClickListener);
        titleView.setLeftView(titleIteamView.getView());
    }

    /**
     * Creates the popup once and reuses it, and an empty text keeps the previous text. The show is
     * posted to the root view's queue, so it runs after the current work on the main thread, and
     * dismissTextLoading can still cancel it before then.
     */
    public void showTextLoading(String text) {
        if (null == textLoadingPopupWindow) {
            textLoadingPopupWindow = new TextLoadingPopupWindow(this);
        }
        if (!TextUtils.isEmpty(text)) {
            textLoadingPopupWindow.setText(text);
        }
        getView().post(showTextLoadingRunnable);
    }

    public void dismissTextLoading() {
        if (null != textLoadingPopupWindow) {
            // A show that is still posted would open the popup after this dismiss.
            getView().removeCallbacks(showTextLoadingRunnable);
            textLoadingPopupWindow.dismiss();
        }
    }


    public TitleView getTitleView() {
        return titleView;
    }

    public void onKeyBack() {

    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Repeat count 0 is the first event of a press, so holding back calls onKeyBack
                // once; the event still goes to super, so the default back handling follows.
                if (keyEvent.getRepeatCount() == 0) {
                    onKeyBack();
                }
                break;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }


    /**
     * 请求权限
     *
     * @param mContext
     * @param quanXian
     * @param onBooleanListener
     */
    public void permissionRequests(Activity mContext, String quanXian, OnBooleanListener onBooleanListener) {
        // Stored before any check so onRequestPermissionsResult can answer a pending request;
        // request code 1006 ties the result back to this listener.
        onPermissionListener = onBooleanListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ///如果有权限，返回true
            if (checkSelfPermission(quanXian) != PackageManager.PERMISSION_GRANTED) {
                ALog.e("M没有权限，申请一下");
                //第一个参数是activity，第二个参数 是需要申请的权限，第三个参数是请求码，只要是唯一值就可以了
                ActivityCompat.requestPermissions(mContext,
                        new String[]{quanXian},
                        1006);
            } else {
                ALog.e("M权限通过");
                if (onPermissionListener != null) {
                    onPermissionListener.callback(true);
                }
            }
        } else {
            // Below API 23, when a rationale should be shown the listener gets true without a new
            // request; otherwise a request is sent with code 1006.
            if (ActivityCompat.checkSelfPermission(mContext, quanXian) != PackageManager.PERMISSION_GRANTED) {
                // 应用之前是否已经请求过该权限，但是用户拒绝了请求，返回true 表示用户已经拒绝请求了
                if (ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                        quanXian)) {
                    onPermissionListener.callback(true);
                } else {
                    ALog.e("没有权限，申请一下");
                    ActivityCompat.requestPermissions(mContext,
                            new String[]{quanXian},
                            1006);
                }
            } else {
                //有权限
                ALog.e("权限已有");
                if (onPermissionListener != null) {
                    onPermissionListener.callback(true);
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is read, since each request here asks for one permission; an empty
        // array, as when the request is interrupted, is treated as denied.
        if (requestCode == 1006) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (onPermissionListener != null) {
                    onPermissionListener.callback(true);
                }
            } else {
                if (onPermissionListener != null) {
                    onPermissionListener.callback(false);
                }
            }
        }
    }


    /**
     * 检查权限,弹框
     *
     * @param mContext
     * @param quanXian
     * @param onBooleanListener
     */
    public void permissionCheck1(Activity mContext, String quanXian, OnBooleanListener onBooleanListener) {
        // Never asks the user. From API 23 it reports the current grant state. Below that, a
        // missing permission reports true when a rationale should be shown and false otherwise.
        this.onPermissionListener = onBooleanListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断当前Activity是否已经获得了该权限
            if (checkSelfPermission(quanXian) != PackageManager.PERMISSION_GRANTED) {
                //没有该权限，回调false
                if (onPermissionListener != null) {
                    onPermissionListener.callback(false);
                }
            } else {
                if (onPermissionListener != null) {
                    onPermissionListener.callback(true);
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(mContext, quanXian) != PackageManager.PERMISSION_GRANTED) {
                // 应用之前是否已经请求过该权限，但是用户拒绝了请求，返回true 表示用户已经拒绝请求了
                if (ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                        quanXian)) {
                    if (onPermissionListener != null) {
                        onPermissionListener.callback(true);
                    }
                } else {
                    if (onPermissionListener != null) {
                        onPermissionListener.callback(false);
                    }
                }
            } else {
                if (onPermissionListener != null) {
                    onPermissionListener.callback(true);
                }
            }
        }
    }


    /**
     * 检查权限
     *
     * @param mContext
     * @param quanXian
     * @param onBooleanListener
     */
    public void permissionCheck(Activity mContext, String quanXian, OnBooleanListener onBooleanListener) {
        // Same checks as permissionCheck1; neither sends a request, so onRequestPermissionsResult
        // is not reached from here.
        this.onPermissionListener = onBooleanListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断当前Activity是否已经获得了该权限
            if (checkSelfPermission(quanXian) != PackageManager.PERMISSION_GRANTED) {
                //没有该权限，回调false
                if (onPermissionListener != null) {
                    onPermissionListener.callback(false);
                }
            } else {
                if (onPermissionListener != null) {
                    onPermissionListener.callback(true);
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(mContext, quanXian) != PackageManager.PERMISSION_GRANTED) {
                // 应用之前是否已经请求过该权限，但是用户拒绝了请求，返回true 表示用户已经拒绝请求了
                if (ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                        quanXian)) {
                    if (onPermissionListener != null) {
                        onPermissionListener.callback(true);
                    }
                } else {
                    if (onPermissionListener != null) {
                        onPermissionListener.callback(false);
                    }
                }
            } else {
                if (onPermissionListener != null) {
                    onPermissionListener.callback(true);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseView.doStart(this);
        BasePresenter.doStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent is told of resume after super and before the view and presenter hooks, and
        // onPause keeps the same order.
        MobclickAgent.onResume(this);
        BaseView.doResume(this);
        BasePresenter.doResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        BaseView.doPause(this);
        BasePresenter.doPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseView.doStop(this);
        BasePresenter.doStop(this);
    }

    @Override
    public void onDestroy() {
        // Teardown runs before super.onDestroy, the reverse of the other hooks, so BaseView and
        // BasePresenter finish before the base class handles destroy.
        BaseView.doDestroy(this);
        BasePresenter.doDestroy(this);
        super.onDestroy();
    }


    /**
     * 多权限连续申请
     *
     * @param mContext
     * @param onBooleanListener
     * @param quanxians
     */
    public void permissionapply(Activity mContext, OnBooleanListener onBooleanListener, String... quanxians) {
        // Only checks and never asks. The first denied permission calls back false and stops the
        // loop. Example with (A, B) both granted: A is not the last name, B equals quanxians[1],
        // so true fires once. An empty list calls back nothing, and the listener must not be null.
        this.onPermissionListener = onBooleanListener;
        //遍历所有权限
        for (String quanxian : quanxians) {
            if (ContextCompat.checkSelfPermission(mContext, quanxian) != PackageManager.PERMISSION_GRANTED) {
                onPermissionListener.callback(false);
                break;
            } else {
                if (quanxian.equals(quanxians[quanxians.length - 1])) {
                    onPermissionListener.callback(true);
                }
            }
        }
    }


    /**
     * 判断是否是16：9的屏幕
     *
     * @return true代表是16：9，false 代表不是
     */
    public boolean is16b9() {
        // Width divided by height, with 0.5625 being 9/16. For example, 1080x1920 gives 0.5625,
        // true, and 1080x2340 gives about 0.46, false, so screens taller than 16:9 return false
        // and wider ones return true.
        float widthToHeight = (float) BaseSystemUtils.getScreenSize(getActivity()).getWidth() / BaseSystemUtils.getScreenSize(getActivity()).getHeight();
        if (widthToHeight >= 0.5625F) {
            //宽高比不小于9:16
            ALog.e("9:16的屏幕，过滤掉横幅广告");
            return true;
        } else {
            return false;
        }
    }

}
