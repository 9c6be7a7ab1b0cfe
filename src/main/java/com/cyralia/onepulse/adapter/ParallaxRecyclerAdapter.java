package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list with an optional parallax header row on top: while the list scrolls, the header moves at
 * half speed (when its holder animates) and the listener hears how much of its height has
 * scrolled away (0 to 1). Rows: the header (type Integer.MAX_VALUE) when enabled, then the main items from
 * main position -1 on; sizeDiff is the number of rows before main item 0.
 */
public abstract class ParallaxRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = Integer.MAX_VALUE;

    public interface OnParallaxEventListener {
        void onParallaxScroll(float percentage, HeaderHolder headerHolder);
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        final int height;
        final boolean animate;

        public HeaderHolder(View itemView, int height, boolean animate) {
            super(itemView);
            this.height = height;
            this.animate = animate;
        }
    }

    protected Context context;
    protected RecyclerView recyclerView;
    protected int sizeDiff = 1;
    private final boolean parallax;
    private boolean enableHeader;
    private OnParallaxEventListener parallaxListener;

    /**
     * parallax false keeps the header still and reports no scroll.
     */
    public ParallaxRecyclerAdapter(RecyclerView recyclerView, boolean parallax) {
        this.recyclerView = recyclerView;
        this.parallax = parallax;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                onHeaderScrolled();
            }
        });
    }

    private void onHeaderScrolled() {
        if (!parallax || !enableHeader) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
        if (holder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) holder;
            int scrolled = -header.itemView.getTop();
            if (header.animate) {
                header.itemView.setTranslationY(scrolled / 2f);
            }
            float percentage = Math.min(1f, Math.max(0f, scrolled / (float) Math.max(1, header.height)));
            if (parallaxListener != null) {
                parallaxListener.onParallaxScroll(percentage, header);
            }
        }
    }

    public void setParallaxListener(OnParallaxEventListener listener) {
        parallaxListener = listener;
    }

    public void setEnableHeader(boolean enableHeader) {
        if (this.enableHeader != enableHeader) {
            this.enableHeader = enableHeader;
            sizeDiff = enableHeader ? 2 : 1;
            notifyDataSetChanged();
        }
    }

    public void notifyMainItemChanged(int mainPosition) {
        notifyItemChanged(mainPosition + sizeDiff);
    }

    /**
     * Main items, not counting main position -1 (which is always there).
     */
    protected abstract int getMainItemCount();

    /**
     * The type of main position pos, -1 included.
     */
    protected abstract int getMainItemType(int pos);

    protected abstract VH onCreateMainViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindMainViewHolder(VH holder, int position);

    protected abstract HeaderHolder onCreateHeaderViewHolder(ViewGroup parent);

    protected abstract <HH extends HeaderHolder> void onBindHeaderViewHolder(HH headerHolder);

    @Override
    public int getItemCount() {
        return getMainItemCount() + sizeDiff;
    }

    @Override
    public int getItemViewType(int position) {
        return enableHeader && position == 0 ? TYPE_HEADER : getMainItemType(position - sizeDiff);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent) : onCreateMainViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder && getItemViewType(position) == TYPE_HEADER) {
            onBindHeaderViewHolder((HeaderHolder) holder);
        } else {
            onBindMainViewHolder((VH) holder, position - sizeDiff);
        }
    }
}
