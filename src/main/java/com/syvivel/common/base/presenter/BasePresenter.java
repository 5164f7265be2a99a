package com.syvivel.common.base.presenter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter tied to an Activity; like BaseView, the static do* methods forward that Activity's
 * lifecycle to every instance created for it.
 */
public abstract class BasePresenter {

    /**
     * Static and shared by all Activities. A presenter stays here until doDestroy runs for its
     * Activity, which keeps that Activity reachable. Not synchronized, so create presenters and
     * forward the lifecycle on one thread.
     */
    private static List<BasePresenter> basePresenterList = new ArrayList<BasePresenter>();

    private Activity mActivity;

    public BasePresenter(Activity activity) {
        this.mActivity = activity;
        // Registered on construction, so a presenter gets doCreate's onCreate only if it is built
        // before that call.
        basePresenterList.add(this);
    }

    public void onCreate() {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public static void doCreate(Activity activity) {
        for (BasePresenter presenter : find(activity)) {
            presenter.onCreate();
        }
    }

    public static void doStart(Activity activity) {
        for (BasePresenter presenter : find(activity)) {
            presenter.onStart();
        }
    }

    public static void doResume(Activity activity) {
        for (BasePresenter presenter : find(activity)) {
            presenter.onResume();
        }
    }

    public static void doPause(Activity activity) {
        for (BasePresenter presenter : find(activity)) {
            presenter.onPause();
        }
    }

    public static void doStop(Activity activity) {
        for (BasePresenter presenter : find(activity)) {
            presenter.onStop();
        }
    }

    /**
     * The Activity's presenters are dropped after onDestroy, so they are not kept alive.
     */
    public static void doDestroy(Activity activity) {
        List<BasePresenter> list = find(activity);
        for (BasePresenter presenter : list) {
            presenter.onDestroy();
        }
        // Presenters created by an onDestroy hook are not in list, so they stay registered.
        basePresenterList.removeAll(list);
    }

    /**
     * A copy, so a hook may create or drop presenters while the list is walked.
     */
    private static List<BasePresenter> find(Activity activity) {
        List<BasePresenter> list = new ArrayList<BasePresenter>();
        for (BasePresenter presenter : basePresenterList) {
            // Identity match, so a recreated Activity gets none of the old instance's presenters.
            if (presenter.mActivity == activity) {
                list.add(presenter);
            }
        }
        return list;
    }
}
