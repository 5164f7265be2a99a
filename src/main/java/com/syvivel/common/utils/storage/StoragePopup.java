/*
 * Popup that shows whether all-files access and the write permission are granted, and lets the
 * user request each one by tapping its row. initView binds the views and fills them through
 * updateView; refresh runs updateView again. The all-files row and its hint are shown only on API
 * 30 and later.
 */
package com.syvivel.common.utils.storage;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvivel.common.R;
import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.common.utils.StrUtils;

public class StoragePopup extends BasePopup {

    private LinearLayout llyAll;
    private LinearLayout llyStorage;
    private TextView tvAllToast;
    private TextView tvStorageState;
    private TextView tvAllState;
    private TextView tvStorageToast;

    public StoragePopup(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_storage;
    }

    @Override
    protected void initView() {
        // The views bound with this are the ones onClick handles; the text views bound without it
        // are only written to.
        llyAll = findView(R.id.lly_all, this);
        llyStorage = findView(R.id.lly_storage, this);
        tvAllToast = findView(R.id.tv_all_toast);
        tvAllState = findView(R.id.tv_all_state);
        tvStorageState = findView(R.id.tv_storage_state);
        tvStorageToast = findView(R.id.tv_storage_toast);
        
        findView(R.id.tv_close, this);
        findView(R.id.tv_refresh, this);

        updateView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_close) {
            dismiss();
        }
        
        if (view.getId() == R.id.tv_refresh) {
            updateView();
        }

        if (view.getId() == R.id.lly_all) {
            // The settings screen returns no result here, so the state text stays stale until the
            // user taps refresh.
            StoragePermissionUtils.applyAll((BaseActivity) getActivity());
        }

        if (view.getId() == R.id.lly_storage) {
            // The display is refreshed in the callback whether the request was granted or denied.
            StoragePermissionUtils.applyStorage((BaseActivity) getActivity(), granted -> {
                updateView();
            });
        }
        
    }

    public void updateView() {
        // The cast requires the popup to be opened from a BaseActivity; any other activity throws
        // ClassCastException.
        BaseActivity activity = (BaseActivity) getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            llyAll.setVisibility(View.VISIBLE);
            tvAllToast.setVisibility(View.VISIBLE);
            tvStorageToast.setVisibility(View.VISIBLE);
            
            StoragePermissionUtils.checkAll(granted -> {
                if(granted) {
                    tvAllState.setText(StrUtils.get(R.string.toast_storage_3));
                } else {
                    tvAllState.setText(StrUtils.get(R.string.toast_storage_2));
                }
            });

        } else {
            llyAll.setVisibility(View.GONE);
            tvAllToast.setVisibility(View.GONE);
            tvStorageToast.setVisibility(View.GONE);
        }

        // Runs on every API level, so on API 30 and later both rows are updated.
        StoragePermissionUtils.checkStorage(activity, granted -> {
            if(granted) {
                tvStorageState.setText(StrUtils.get(R.string.toast_storage_3));
            } else {
                tvStorageState.setText(StrUtils.get(R.string.toast_storage_2));
            }
        });
    }
}
