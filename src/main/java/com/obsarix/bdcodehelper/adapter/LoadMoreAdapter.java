package com.obsarix.bdcodehelper.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsarix.bdcodehelper.utils.DisplayUtils;

/**
 * Wraps a list adapter and adds a footer row under its items. With status 1 (more to load) the
 * footer reads "正在加载..." and reaching it calls {@link OnLoadMoreListener#onLoadMore()} once, until
 * the next {@link #setStatus(int)}; with status 2 (no more) it reads "没有更多了". Before the first
 * status, or while the list is empty, there is no footer.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int STATUS_MORE = 1;
    private static final int STATUS_NO_MORE = 2;

    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter adapter;
    private final OnLoadMoreListener onLoadMoreListener;
    private int status;
    private boolean loadRequested;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreAdapter(RecyclerView recyclerView, RecyclerView.Adapter adapter,
                           OnLoadMoreListener onLoadMoreListener) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 1: more can be loaded; 2: nothing more. Call notifyDataSetChanged afterwards.
     */
    public void setStatus(int status) {
        this.status = status;
        loadRequested = false;
    }

    private boolean hasFooter() {
        return status != 0 && adapter.getItemCount() > 0;
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == adapter.getItemCount()) {
            return TYPE_FOOTER;
        }
        return adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dp2px(parent.getContext(), 44)));
            footer.setGravity(Gravity.CENTER);
            footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            footer.setTextColor(0xFF999999);
            return new FooterHolder(footer);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            TextView footer = (TextView) holder.itemView;
            if (status == STATUS_MORE) {
                footer.setText("正在加载...");
                if (!loadRequested && onLoadMoreListener != null) {
                    loadRequested = true;
                    // not during the layout pass that bound the footer
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadMoreListener.onLoadMore();
                        }
                    });
                }
            } else {
                footer.setText("没有更多了");
            }
            return;
        }
        adapter.onBindViewHolder(holder, position);
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(TextView itemView) {
            super(itemView);
        }
    }
}
