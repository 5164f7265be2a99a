/*
 * Base view with the same EventBus wiring as the presenter. Both constructors register, so each
 * instance registers exactly once whichever constructor is used. onDestroy unregisters, and each
 * EventEntity arrives on the main thread as code and data through onMainEvent.
 */
package com.syvivel.masterofformat.common.base;

import android.app.Activity;
import android.view.View;

import com.syvivel.common.base.ui.BaseView;
import com.syvivel.masterofformat.core.event.entity.EventEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @function 默认的module view工具类
 */

public abstract class BaseAppView extends BaseView {

    public BaseAppView(Activity activity) {
        super(activity);
        EventBus.getDefault().register(this);

    }

    public BaseAppView(Activity activity, View view) {
        super(activity, view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Must be called to unregister; until then the bus keeps delivering to this view.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(EventEntity eventEntity) {
        onMainEvent(eventEntity.getCode(), eventEntity.getData());
    }

    /**
     * Empty by default; subclasses override it to react to codes.
     */
    public void onMainEvent(int code, Object data) {

    }
}
