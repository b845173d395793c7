package com.fentator.dailyhoroscope.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A {@link android.widget.GridView} that can show a header view as a full-width row above its cells.
 * <p/>
 * The header row takes the first {@link #getNumColumns()} positions: the header itself and
 * invisible cells beside it, for which {@link #getItemAtPosition(int)} gives {@code null}.
 */
public class HeaderGridView extends GridView {

    private FrameLayout mHeaderRow;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the view shown above the cells; call it before {@link #setAdapter(android.widget.ListAdapter)}
     */
    public void addHeaderView(View v) {
        mHeaderRow = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The header row spans the grid's inner width, not one cell's width; e.g. a 720 px
                // grid with 16 px padding on each side gives 688 px.
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        mHeaderRow.addView(v);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wraps only when a header was set; a null adapter passes through unwrapped. A header
        // added after this call shows only once setAdapter runs again.
        super.setAdapter(mHeaderRow != null && adapter != null ? new HeaderAdapter(adapter) : adapter);
    }

    /**
     * Puts the header row before the cells of the wrapped adapter
     */
    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so its change notifications reach the grid and
            // relayout it.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        private int getHeaderCount() {
            // Never below one, so the header keeps a position even when getNumColumns() reports no
            // column count.
            return Math.max(getNumColumns(), 1);
        }

        @Override
        public int getCount() {
            return getHeaderCount() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header positions give null. Later positions shift down by the header count; e.g.
            // with 3 columns, position 3 is the wrapped item 0.
            return position < getHeaderCount() ? null : mAdapter.getItem(position - getHeaderCount());
        }

        @Override
        public long getItemId(int position) {
            // Ids are the positions, not the wrapped adapter's ids.
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because the header positions are always disabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= getHeaderCount() && mAdapter.isEnabled(position - getHeaderCount());
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header positions use GridView's header/footer type, so their views are never
            // recycled into the wrapped adapter's cells.
            return position < getHeaderCount() ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : mAdapter.getItemViewType(position - getHeaderCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Position 0 always returns the same header row and ignores convertView.
            if (position == 0)
                return mHeaderRow;
            if (position < getHeaderCount()) {
                //an empty cell beside the header, as high as the header
                View filler = new View(getContext());
                filler.setVisibility(View.INVISIBLE);
                // Uses the header's height as last measured; before the header's first measure
                // this is 0.
                filler.setMinimumHeight(mHeaderRow.getMeasuredHeight());
                return filler;
            }
            return mAdapter.getView(position - getHeaderCount(), convertView, parent);
        }
    }
}
