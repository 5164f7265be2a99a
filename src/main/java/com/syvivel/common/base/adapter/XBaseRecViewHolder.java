/*
 * Wraps a RecyclerView item view and looks up its child views, optionally wiring click and
 * long-click listeners. The static get method inflates the item layout and wraps it. The findView
 * overloads all pass through the three-argument version, which searches the item view again on
 * each call.
 */
package com.syvivel.common.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class XBaseRecViewHolder extends RecyclerView.ViewHolder {

    private View convertView;
    private Map<Integer, View> map = new HashMap<Integer, View>();

    public XBaseRecViewHolder(View convertView) {
        super(convertView);
        this.convertView = convertView;
    }

    public static XBaseRecViewHolder get(ViewGroup parent, int layoutRes, Context context) {
        // attachToRoot is false, so the parent only supplies layout params; RecyclerView attaches
        // the view itself.
        View itemView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        XBaseRecViewHolder holder = new XBaseRecViewHolder(itemView);
        return holder;
    }

    /**
     * 通过viewId获取对应的控件
     *
     * @param viewId viewId
     * @param <T>    T
     * @return T
     */
    public <T extends View> T findView(int viewId) {
        return findView(viewId, null,null);
    }

    public <T extends View> T findView(int viewId, View.OnClickListener clickListener) {
        return findView(viewId, clickListener,null);
    }

    /**
     * 通过viewId获取对应的控件
     *
     * @param viewId viewId
     * @param <T>    T
     * @return T
     */
    public <T extends View> T findView(int viewId, View.OnClickListener clickListener,View.OnLongClickListener onLongClickListener) {

        View view = convertView.findViewById(viewId);

        if(clickListener != null){
            if(clickListener != null){
                // With a click listener, the item view's tag must already be an Integer position.
                // The child gets the same tag, so the listener can read the position from the
                // clicked view.
                int position = (Integer) convertView.getTag();
                view.setTag(position);
            }
        }

        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }

        if (onLongClickListener != null) {
            view.setOnLongClickListener(onLongClickListener);
        }

        return (T) view;
    }
}
