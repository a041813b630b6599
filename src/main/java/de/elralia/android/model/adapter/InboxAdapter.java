/*
 * Shows DocumentData titles in a RecyclerView, one inbox_list_item row per entry, and reports taps
 * to an optional ClickListener. setData is the only way the rows change. It replaces the adapter's
 * own list, hides the loading view, shows or hides the empty view and then rebinds every row. For
 * that reason setEmptyView and setLoadingView must be called before the data arrives, or those
 * views are never updated.
 */
package de.elralia.android.model.adapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.DocumentData;

import java.util.ArrayList;
import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {
    /**
     * The adapter owns this list: setData copies entries into it and never keeps the caller's
     * list.
     */
    private final List<DocumentData> mData;
    private final ClickListener mListener;
    private View mEmptyView;
    private View mLoadingView;

    public InboxAdapter(@Nullable ClickListener listener) {
        mData = new ArrayList<>();
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTitle.setText(mData.get(position).getTitle());
        // The listener receives the entry at the position captured when this row was bound; with
        // no listener a tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick(mData.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Null or an empty list clears all rows, for example null leaves size 0, so the empty view
     * becomes VISIBLE.
     */
    public void setData(@Nullable List<DocumentData> data) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mData.size() == 0 ? View.VISIBLE : View.GONE);
        }
        this.notifyDataSetChanged();
    }

    public void setEmptyView(@Nullable View emptyView) {
        mEmptyView = emptyView;
    }

    public void setLoadingView(@Nullable View loadingView) {
        mLoadingView = loadingView;
    }

    public interface ClickListener {
        void onClick(DocumentData data);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.inbox_title);
        }
    }
}
