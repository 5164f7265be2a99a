/*
 * Base class for popups: a subclass supplies a layout id and an initView step, and this class
 * inflates the layout, sizes the window and offers several ways to show it. The constructor runs
 * init and then initView, so subclass views are looked up before the subclass constructor body
 * runs. Some show variants dim the activity window through backAlpha. showForAlpha and
 * dismissForAlpha add fades guarded by the isFading flag.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;
import com.syvivel.common.utils.DensityUtils;
import com.syvivel.common.utils.SystemUtils;

import java.lang.reflect.Method;

public abstract class BasePopup extends PopupWindow implements View.OnClickListener {


    /**
     * When false, backAlpha always applies 1, so no show variant dims the activity.
     */
    private boolean isBack;
    private Activity activity;
    private boolean isFading = false;//是否正在渐变中

    private View view;

    public BasePopup(Activity activity) {
        this.activity = activity;
        isBack = true;
        // initView runs before any subclass field initializer, so a field that has an initializer
        // and is also assigned in initView gets overwritten afterwards.
        init();
        initView();
    }

    /**
     * PopupWindow布局
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 控件初始化
     */
    protected abstract void initView();

    /**
     * 弹出框大小是否跟随内容
     *
     * @return
     */
    public boolean isWrapContent() {
        return false;
    }

    public void init() {
        // Inflated with no parent, so the root's layout params are dropped and the window size set
        // below decides the size.
        view = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        if (isWrapContent()) {
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // A non-null background plus focus lets the popup take key input such as back.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setContentView(view);
    }

    public final <E extends View> E findView(int resId) {
        return view.findViewById(resId);
    }

    public final <E extends View> E findView(int resId, View.OnClickListener onClickListener) {
        E v = findView(resId);
        v.setOnClickListener(onClickListener);
        return v;
    }

    public void show() {
        showAtLocation(view, Gravity.START | Gravity.FILL, 0, 0);
    }

    public void showBottom() {
        backAlpha(0.5f);
        // Starts from 0, so the popup is lifted only when a navigation bar is detected.
        int height = getBarHeight(activity.getResources(), 0);
        showAtLocation(view, Gravity.BOTTOM, 0, height);
    }

    /**
     * 设置渐变
     */
    public void showForAlpha() {
        // isFading drops calls made while a fade runs. Only the animation callback clears it.
        if (isFading)
            return;
        show();
        isFading = true;
        new AnimatorUtils().startFadeInFadeOut(getView(), 0f, 1f, new OnBooleanListener() {
            @Override
            public void callback(boolean result) {
                isFading = false;
            }
        });
    }

    /**
     * 设置渐变
     */
    public void dismissForAlpha() {
        if (isFading)
            return;
        isFading = true;
        new AnimatorUtils().startFadeInFadeOut(getView(), 1f, 0f, new OnBooleanListener() {
            @Override
            public void callback(boolean result) {
                // Calls PopupWindow.dismiss directly, so an overridden dismiss in a subclass is
                // not entered again, and then restores full brightness itself.
                BasePopup.super.dismiss();
                backAlpha(1f);
                isFading = false;
            }
        });
    }

    /**
     * Returns the navigation bar height in pixels, or barHeight unchanged when the system has no
     * config_showNavigationBar resource. A shown bar sets the height. The qemu.hw.mainkeys
     * property then forces 0 for "1" or the bar height for "0". A reflection failure is printed
     * and keeps the value found so far.
     */
    private int getBarHeight(Resources resources, int barHeight) {
        //获取屏幕显示模式
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            //获取是否有虚拟键盘
            boolean hasNavigationBar = resources.getBoolean(id);
            //获取虚拟键盘高度
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (hasNavigationBar) {
                barHeight = resources.getDimensionPixelSize(resourceId);
            }

            try {
                @SuppressWarnings("rawtypes")
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                @SuppressWarnings("unchecked")
                Method m = systemPropertiesClass.getMethod("get", String.class);
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                // 判断是否隐藏了底部虚拟键盘
                if ("1".equals(navBarOverride)) {
                    barHeight = 0;
                } else if ("0".equals(navBarOverride)) {
                    barHeight = resources.getDimensionPixelSize(resourceId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return barHeight;
    }

    public void show(int gravity, int x, int y) {
        backAlpha(0.5f);
        showAtLocation(view, gravity, x, y);
    }

    public void show(View parent, int gravity, int x, int y) {
        showAtLocation(parent, gravity, x, y);
    }

    /**
     * 下满显示
     *
     * @param parent
     */
    public void showDown(View parent) {
        // Below Android N the y offset is the status bar plus 50dp with FILL gravity. From N on,
        // it is the status bar plus the parent's height with no gravity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            showAtLocation(parent, Gravity.FILL, 0, SystemUtils.getStatusBarHeight() + DensityUtils.dip2px(50));
        else
            showAtLocation(parent, Gravity.NO_GRAVITY, 0, SystemUtils.getStatusBarHeight() + parent.getHeight());
    }

    public View getView() {
        return view;
    }

    public Activity getActivity() {
        return activity;
    }

    public void showDownAtView(View parent) {
        backAlpha(0.5f);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Puts the popup's top-left at the parent's bottom-left on screen: a parent at (40, 300)
        // with height 120 gives (40, 420).
        showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] + parent.getHeight());
    }

    private void backAlpha(float alpha) {
        // An alpha of 1 clears FLAG_DIM_BEHIND and any other value sets it, so the flag always
        // follows the applied alpha.
        alpha = isBack ? alpha : 1f;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
        if (alpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Undoes the dimming of showBottom, show(gravity, x, y), showDownAtView and showCentre.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        backAlpha(1f);
    }

    public void showCentre() {
        this.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        backAlpha(0.5f);
    }

    public void setIsBack(boolean isBack) {
        this.isBack = isBack;
    }
}
