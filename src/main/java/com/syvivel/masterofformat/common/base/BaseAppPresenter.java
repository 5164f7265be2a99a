/*
 * Base presenter that registers with the default EventBus on construction and unregisters in
 * onDestroy. Each posted EventEntity is delivered on the main thread and split into code and data
 * for onMainEvent, which subclasses override.
 */
package com.syvivel.masterofformat.common.base;

import android.app.Activity;

import com.syvivel.common.base.presenter.BasePresenter;
import com.syvivel.masterofformat.core.event.entity.EventEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @function 基础的Presenter
 */

public abstract class BaseAppPresenter extends BasePresenter {

    public BaseAppPresenter(Activity activity) {
        super(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(EventEntity eventEntity) {
        onMainEvent(eventEntity.getCode(), eventEntity.getData());
    }

    /**
     * Does nothing by default; called once per received event.
     */
    public void onMainEvent(int code, Object data) {

    }
}
