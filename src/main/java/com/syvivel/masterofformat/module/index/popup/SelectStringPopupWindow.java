/*
 * Shows strings in a three-column grid under a title. Tapping one passes it to the
 * OnStringListener and closes the popup. showFormatList fills the list and opens the popup. The
 * optional input row stays hidden until setOnInputListener is called; after running its listener,
 * it also closes the popup. The background and close views simply dismiss it.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.masterofformat.R;

import java.util.List;

public class SelectStringPopupWindow extends BasePopup {

    private View.OnClickListener onInputListener;
    private TextView tvInput, tvTitle;
    private RecyclerView recyclerView;
    private XRecyclerAdapter<String> adapter;
    private OnStringListener onStringListener;

    public SelectStringPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_select_fromat;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
        tvTitle = findView(R.id.tv_name);
        tvInput = findView(R.id.tv_input, this);
        // Hidden by default; only setOnInputListener reveals it.
        tvInput.setVisibility(View.GONE);

        findView(R.id.tv_bg, this);
        findView(R.id.rly_close, this);

        initList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_close:
            case R.id.tv_bg:
                dismissForAlpha();
                break;

            case R.id.tv_input:
                if (onInputListener != null) {
                    onInputListener.onClick(v);
                }
                dismissForAlpha();
                break;

            default:
                break;
        }
    }

    /**
     * Setting a listener also shows the input row, and nothing in this class hides it again.
     * tvInput exists here because initView ran during construction.
     */
    public void setOnInputListener(View.OnClickListener onInputListener) {
        tvInput.setVisibility(View.VISIBLE);
        this.onInputListener = onInputListener;
    }

    /**
     * 展示格式列表
     */
    public void showFormatList(String title, List<String> list, OnStringListener onStringListener) {
        // A null list leaves the popup closed and keeps the previous string listener.
        if (list == null) {
            return;
        }
        this.onStringListener = onStringListener;

        // An empty or null title keeps whatever title the layout or an earlier call set.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        adapter.setData(list);
        showForAlpha();
    }


    private void initList() {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new XRecyclerAdapter<String>(getActivity()) {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_select_string;
            }

            @Override
            public void showItemView(XBaseRecViewHolder holder, final String entity, int position) {
                // The tap passes this row's string and then closes the popup, whether or not a
                // listener is set.
                holder.findView(R.id.tv_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onStringListener != null) {
                            onStringListener.callback(entity);
                        }
                        dismissForAlpha();
                    }
                });

                TextView tvTitle = holder.findView(R.id.tv_title);
                // A null entry shows blank text, but a tap still passes null to the listener.
                if (entity == null) {
                    tvTitle.setText("");
                } else {
                    tvTitle.setText(entity);
                }
            }
        };

        recyclerView.setAdapter(adapter);
    }

}
