/*
 * setAdapter wraps the given adapter in HeaderAdapter, which keeps one row per adapter position
 * and stacks the group's header above the row where isGroupStart is true, so positions pass
 * through unchanged. After each draw, dispatchDraw pins the header of the first visible row's
 * group at the top, unless that row's own header is fully shown. The pinned header is shifted up
 * by stickyOffset as the next group's first row arrives. onTouchEvent consumes touches on the
 * pinned header and reports a release there as a header click, while headers inside rows report
 * their own taps.
 */
package com.common.widget.stickyheader.stickylistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.common.widget.stickyheader.StickHeaderViewInterceptTouchListener;

/**
 * A ListView that groups its rows by the adapter's header ids: the first row of each group shows
 * the group's header above it, and the header of the group at the top stays pinned while the
 * group scrolls under it. Rows keep the adapter's positions, so clicks and selections use them.
 */
public class StickyListHeadersListView extends ListView {
    private StickyListHeadersAdapter stickyAdapter;
    private HeaderAdapter headerAdapter;
    private OnHeaderClickListener onHeaderClickListener;
    private StickHeaderViewInterceptTouchListener interceptTouchListener;
    private View stickyHeader;
    /**
     * Adapter position the pinned header was last built for. It is -1 until one is pinned and
     * after an adapter change, which keeps the old header view from being reused.
     */
    private int stickyPosition = -1;
    /**
     * Vertical shift of the pinned header, 0 or negative; touch handling adds it to find the
     * header's visible bottom.
     */
    private int stickyOffset;

    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
    }

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        stickyAdapter = adapter;
        stickyHeader = null;
        stickyPosition = -1;
        // Detaches the previous wrapper so the old adapter no longer notifies this list.
        if (headerAdapter != null) {
            headerAdapter.adapter.unregisterDataSetObserver(headerAdapter.observer);
        }
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        onHeaderClickListener = listener;
    }

    public void setInterceptTouchListener(StickHeaderViewInterceptTouchListener listener) {
        interceptTouchListener = listener;
    }

    /** True when position starts a group, so its row shows the group's header. */
    public boolean isGroupStart(int position) {
        // Needs an adapter set. Positions here are adapter positions, not counting the list's
        // header views.
        return position == 0 || stickyAdapter.getHeaderId(position) != stickyAdapter.getHeaderId(position - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouchListener != null) {
            // Sees every offered event first; its result is not used, and the decision to
            // intercept is left to ListView.
            interceptTouchListener.onInterceptListViewPanelTouchListener(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch above the pinned header's visible bottom is consumed whatever its action, so the
        // rows under the header get none of it. Only the release reports a click.
        if (stickyHeader != null && ev.getY() < stickyHeader.getHeight() + stickyOffset) {
            if (ev.getAction() == MotionEvent.ACTION_UP && onHeaderClickListener != null) {
                onHeaderClickListener.onHeaderClick(this, stickyHeader, stickyPosition, stickyAdapter.getHeaderId(stickyPosition), true);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The list's header views come before the adapter's rows, so they are subtracted to get an
        // adapter position. A negative result means a list header is at the top, and nothing is
        // pinned.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (stickyAdapter == null || first < 0 || first >= stickyAdapter.getCount() || getChildCount() == 0) {
            stickyHeader = null;
            return;
        }
        View firstRow = getChildAt(0);
        if (isGroupStart(first) && firstRow.getTop() >= 0) {
            // The group's own header is in full view.
            stickyHeader = null;
            return;
        }
        // The previous pinned view is offered for reuse only after one has been built for the
        // current adapter.
        stickyHeader = stickyAdapter.getHeaderView(first, stickyPosition >= 0 ? stickyHeader : null, this);
        stickyPosition = first;
        // Gives the header full-width, wrap-height params when it has none.
        if (stickyHeader.getLayoutParams() == null) {
            stickyHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(0, 0, getWidth(), stickyHeader.getMeasuredHeight());
        // The next group's header pushes the pinned one up as it arrives.
        stickyOffset = 0;
        // With a 60px header and the next group's first row at top 40, the offset is 40 - 60 =
        // -20, which draws the header 20px higher. With that row at top 60 or lower, the offset
        // stays 0.
        if (getChildCount() > 1 && first + 1 < stickyAdapter.getCount() && isGroupStart(first + 1)) {
            stickyOffset = Math.min(0, getChildAt(1).getTop() - stickyHeader.getMeasuredHeight());
        }
        // Saved and restored around the shift so that only the header moves.
        canvas.save();
        canvas.translate(0, stickyOffset);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /** Puts each group's header above the group's first row. */
    private class HeaderAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter adapter;
        private final DataSetObserver observer;

        HeaderAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            // Every row is wrapped in a LinearLayout. getView still checks its own tag before
            // reusing an offered view.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it is a row this wrapper built, marked by its tag;
            // anything else is replaced by a new vertical row.
            LinearLayout row = convertView instanceof LinearLayout && convertView.getTag() == this ? (LinearLayout) convertView : null;
            View oldHeader = null;
            View oldItem = null;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                row.setTag(this);
            } else {
                // A row with two children holds a header and then the item; with one child it
                // holds only the item, which is always last.
                oldHeader = row.getChildCount() > 1 ? row.getChildAt(0) : null;
                oldItem = row.getChildAt(row.getChildCount() - 1);
                // Children are removed before the adapter reuses them, so each old view can be
                // added back to this row.
                row.removeAllViews();
            }
            if (isGroupStart(position)) {
                final View header = adapter.getHeaderView(position, oldHeader, row);
                // Header taps inside a row report currentlySticky as false; the pinned copy
                // reports true from onTouchEvent.
                header.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onHeaderClickListener != null) {
                            onHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, header, position, adapter.getHeaderId(position), false);
                        }
                    }
                });
                row.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Added last so the header, when present, sits above the item.
            View item = adapter.getView(position, oldItem, row);
            row.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return row;
        }
    }
}
