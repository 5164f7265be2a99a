/*
 * Wraps an inflated title item layout with an icon, a text label and a clickable background, and
 * hands its root view to the caller to attach. The constructor inflates and binds the child views
 * at once, so the setters work right after construction.
 */
package com.syvivel.masterofformat.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.common.utils.ViewUtil;
import com.syvivel.masterofformat.R;

public class TitleIteamView {

	private Context context;
	private View view;
	private ImageView icView;
	private RelativeLayout bgLayout;
	private TextView textView;

	public TitleIteamView(Context context) {
		super();
		this.context = context;
		initTitleView();
	}

	private void initTitleView() {
		view = ViewUtil.getView(context, R.layout.title_iteam_layout);
		icView = view.findViewById(R.id.ic_view);
		bgLayout = view.findViewById(R.id.bg_rly);
		textView = view.findViewById(R.id.tv_iteam_text);
	}

	public void setIc(int resId) {
		icView.setImageResource(resId);
	}

	/**
	 * Shows a text label in place of the icon.
	 */
	public void setText(String text) {
		textView.setText(text);
		textView.setVisibility(View.VISIBLE);
		icView.setVisibility(View.GONE);
	}

	/**
	 * A null listener is ignored, and any earlier listener stays in place.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		if (listener != null) {
			bgLayout.setOnClickListener(listener);
		}
	}

	public View getView() {
		return view;
	}

}
