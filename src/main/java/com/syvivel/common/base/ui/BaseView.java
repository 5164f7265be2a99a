/*
 * Abstract base for a screen part built around one View owned by an Activity. A constructor either
 * takes a ready View or gets one from ViewUtil.getView using getLayoutId. It then calls initView
 * at once, posts onCreateView to the view's queue and registers the instance in a static list. The
 * Activity calls the static doStart, doResume, doPause, doStop and doDestroy methods. Each
 * forwards that lifecycle step to every registered instance whose Activity is that same object,
 * and doDestroy also unregisters them.
 */
package com.syvivel.common.base.ui;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvivel.common.utils.ViewUtil;
import com.syvivel.common.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView implements View.OnClickListener{

    public static final int ON_SUCCESS = 0x0100;
    public static final int ON_ERROR = 0x0200;

    /**
     * Every constructed instance is added here until its Activity is destroyed; lifecycle dispatch
     * matches entries by Activity identity.
     */
    private static List<BaseView> baseViewList = new ArrayList<BaseView>();

    private Activity mActivity;
    private View mView;

    private RelativeLayout titleRly;
    public TitleView titleView;

    /**
     * initView runs inside this superclass constructor, before any subclass field initializer or
     * constructor body, so it can rely only on mActivity and mView. onCreateView is posted, so it
     * runs after construction has finished.
     */
    public BaseView(Activity activity, View view){
        this.mActivity = activity;
        this.mView = view;
        initView();
        view.post(new Runnable() {
            @Override
            public void run() {
                onCreateView();
            }
        });
        baseViewList.add(this);
    }

    public BaseView(Activity activity){
        this.mActivity = activity;
        // getLayoutId is called before the subclass constructor runs, so it should return a
        // constant rather than read subclass fields.
        this.mView = ViewUtil.getView(activity,getLayoutId());
        initView();
        mView.post(new Runnable() {
            @Override
            public void run() {
                onCreateView();
            }
        });
        baseViewList.add(this);
    }

    /**
     * The return type is inferred from the caller, so a wrong target type fails with
     * ClassCastException at the call site, and an id absent from mView yields null.
     */
    public final <E extends View> E findView(int resId) {
        return mView.findViewById(resId);
    }

    /**
     * The id must exist in mView, because the found view is dereferenced to attach the listener.
     */
    public final <E extends View> E findView(int resId, View.OnClickListener clickListener) {
        E view = findView(resId);
        view.setOnClickListener(clickListener);
        return view;
    }

    public Activity getActivity(){
        return mActivity;
    }

    public String getString(int resId){
        return getActivity().getString(resId);
    }

    public View getView(){
        return mView;
    }

    public void show(){
        mView.setVisibility(View.VISIBLE);
    }

    public void dismiss(){
        mView.setVisibility(View.GONE);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
     */
    public boolean isShow(){
        return mView.getVisibility() == View.VISIBLE;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void onCreateView();

    public void onStart(){}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    /**
     * onStart is posted through each matching view rather than called directly, so it runs after
     * the current Activity callback returns, queued the same way as onCreateView.
     */
    public static void doStart(final Activity activity){
        if(baseViewList == null){
            return;
        }
        for(int i = 0; i < baseViewList.size(); i++){
            if(baseViewList.get(i).getActivity() == activity ){
                final BaseView baseView = baseViewList.get(i);
                baseViewList.get(i).getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if(baseView != null){
                            baseView.onStart();
                        }
                    }
                });
            }
        }
    }

    public static void doResume(final Activity activity){
        if(baseViewList == null){
            return;
        }
        for(int i = 0; i < baseViewList.size(); i++){
            if(baseViewList.get(i).getActivity() == activity ){
                final BaseView baseView = baseViewList.get(i);
                baseViewList.get(i).getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if(baseView != null){
                            baseView.onResume();
                        }
                    }
                });
            }
        }
    }

    /**
     * Unlike doStart and doResume, pause and stop are delivered synchronously, in registration
     * order, before this call returns.
     */
    public static void doPause(Activity activity){
        if(baseViewList == null){
            return;
        }
        for(int i = 0; i < baseViewList.size(); i++){
            if(baseViewList.get(i).getActivity() == activity ){
                BaseView baseView = baseViewList.get(i);
                if(baseView != null){
                    baseView.onPause();
                }
            }
        }
    }

    public static void doStop(Activity activity){
        if(baseViewList == null){
            return;
        }
        for(int i = 0; i < baseViewList.size(); i++){
            if(baseViewList.get(i).getActivity() == activity ){
                BaseView baseView = baseViewList.get(i);
                if(baseView != null){
                    baseView.onStop();
                }
            }
        }
    }

    /**
     * The Activity's views are dropped after onDestroy, so they are not kept alive.
     */
    public static void doDestroy(Activity activity){
        if(baseViewList == null){
            return;
        }
        for(int i = 0; i < baseViewList.size(); i++){
            if(baseViewList.get(i).getActivity() == activity ){
                BaseView baseView = baseViewList.get(i);
                if(baseView != null){
                    baseView.onDestroy();
                }
                // Decrementing i keeps the loop on the element that slid into the removed slot:
                // with [A, B, C] where A and B share the Activity, i=0 removes A, i comes back to
                // 0 and removes B, then C at 0 is checked and kept.
                baseViewList.remove(i--);
            }
        }
    }
}
