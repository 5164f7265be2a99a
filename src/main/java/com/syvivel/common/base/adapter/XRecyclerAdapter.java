package com.syvivel.common.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one data list. Rows are bound in showItemView; the adapter itself can be
 * passed as a row view's click / long-click listener (XBaseRecViewHolder.findView(id, this, this)),
 * and hands those clicks to the RecyclerItemCallback with the row's data and position.
 */
public abstract class XRecyclerAdapter<T> extends RecyclerView.Adapter<XBaseRecViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    /**
     * Never null; setData swaps in a new list instead of keeping the caller's.
     */
    private List<T> dataSource = new ArrayList<>();
    private RecyclerItemCallback<T> recItemClick;

    public XRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemLayoutId();

    public abstract void showItemView(XBaseRecViewHolder holder, T data, int position);

    @NonNull
    @Override
    public XBaseRecViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Context is handed to XBaseRecViewHolder.get for every new row view.
        return XBaseRecViewHolder.get(parent, getItemLayoutId(), context);
    }

    @Override
    public void onBindViewHolder(@NonNull XBaseRecViewHolder holder, int position) {
        // XBaseRecViewHolder.findView copies this tag onto the views it gives a click listener.
        holder.itemView.setTag(position);
        // The tag is set before showItemView, because findView runs inside it and copies the
        // current position.
        showItemView(holder, dataSource.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public XRecyclerAdapter<T> setRecItemClick(RecyclerItemCallback<T> recItemClick) {
        this.recItemClick = recItemClick;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Requires the Integer position tag from the last bind, which findView copies from the
        // row.
        int position = (Integer) v.getTag();
        // The size check drops a tap on a row whose data has been removed since it was bound.
        if (recItemClick != null && position < dataSource.size()) {
            recItemClick.onItemClick(v, dataSource.get(position), position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position = (Integer) v.getTag();
        if (recItemClick != null && position < dataSource.size()) {
            return recItemClick.onItemLongClick(v, dataSource.get(position), position);
        }
        // Not consumed when no callback is set or the row is gone.
        return false;
    }

    /**
     * Replaces the rows with a copy of the list (null clears them).
     */
    public void setData(List<T> list) {
        // A new list, so one returned earlier by getDataSource is left as it was and no longer
        // follows the adapter.
        dataSource = new ArrayList<>();
        if (list != null) {
            dataSource.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        if (list != null) {
            dataSource.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addElement(T data) {
        dataSource.add(data);
        notifyDataSetChanged();
    }

    public void removeElement(int position) {
        // An out-of-range position is ignored, with no notify.
        if (position >= 0 && position < dataSource.size()) {
            dataSource.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * The adapter's own list: changes made to it show after notifyDataSetChanged.
     */
    public List<T> getDataSource() {
        return dataSource;
    }

    public int getDataSize() {
        return dataSource.size();
    }
}
