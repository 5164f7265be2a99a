package com.syvivel.common.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvivel.common.R;
import com.syvivel.common.utils.ViewUtil;

/**
 * Title bar: a centred title with item views (TitleIteamView) on the left and right.
 */
public class TitleView {

    private View view;
    private TextView tvTitle;
    private LinearLayout llyLeft;
    private LinearLayout llyRight;

    public TitleView(Context context) {
        view = ViewUtil.getView(context, R.layout.common_title_view);
        // Inflated without a parent, so the full width is set here for the title to centre.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // If these three ids are missing from common_title_view, findViewById gives null and the
        // setters below throw.
        tvTitle = view.findViewById(R.id.tv_title_name);
        llyLeft = view.findViewById(R.id.lly_title_left);
        llyRight = view.findViewById(R.id.lly_title_right);
    }

    public void setTitleName(String name) {
        tvTitle.setText(name);
    }

    /**
     * Each call adds another item after the earlier ones.
     */
    public void setLeftView(View item) {
        llyLeft.addView(item);
    }

    /**
     * Like setLeftView, each call appends after the earlier right items, and nothing is ever
     * removed.
     */
    public void setRighttView(View item) {
        llyRight.addView(item);
    }

    /**
     * Returns the same root each time, and the caller adds it to its own layout.
     */
    public View getView() {
        return view;
    }
}
