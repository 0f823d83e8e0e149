/*
 * buildCells flattens the wrapped adapter into the cells list, and HeaderAdapter, which is what
 * the GridView really gets, serves that list cell by cell. In cells, a value of 0 or more is an
 * adapter position, FILLER is an empty spacer, and any value below FILLER is a header. The list is
 * rebuilt whenever the column count or the wrapped adapter's data changes, since the rows depend
 * on both. Click and selection calls translate between cell indices and adapter positions through
 * positionAt and cells.indexOf. Once a group's header cell has scrolled away, dispatchDraw paints
 * that group's header over the top of the grid.
 */
package com.common.widget.stickyheader.stickygridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.common.widget.stickyheader.StickHeaderViewInterceptTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that groups the cells of a StickyGridHeadersSimpleAdapter by header id: each group
 * starts on a new row under its header, which spans the row, and the header of the group at the
 * top stays pinned. Clicks and selections use the adapter's own positions.
 */
public class StickyGridHeadersGridView extends GridView {
    /**
     * Padding cell. It stays above every header value, so a single less-than test tells headers
     * from fillers.
     */
    private static final int FILLER = -2;
    /** Header cells hold HEADER minus the position of the group's first item. */
    private static final int HEADER = -3;
    /**
     * The count given to setNumColumns; buildCells lays out rows by it.
     */
    private int requestedColumns;
    private StickyGridHeadersSimpleAdapter stickyAdapter;
    private final List<Integer> cells = new ArrayList<Integer>();
    private StickHeaderViewInterceptTouchListener interceptTouchListener;
    private View stickyHeader;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setNumColumns(int numColumns) {
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
        if (stickyAdapter != null) {
            buildCells();
            ((HeaderAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    private int columns() {
        // A zero or negative count, as with auto-fit, is treated as one column.
        return Math.max(1, requestedColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches the old wrapper's observer so the replaced adapter's changes stop rebuilding
        // cells.
        if (getAdapter() instanceof HeaderAdapter) {
            HeaderAdapter old = (HeaderAdapter) getAdapter();
            old.adapter.unregisterDataSetObserver(old.observer);
        }
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            stickyAdapter = (StickyGridHeadersSimpleAdapter) adapter;
            // The HeaderAdapter constructor builds cells, so they are in place before the GridView
            // first asks for a count.
            super.setAdapter(new HeaderAdapter(stickyAdapter));
        } else {
            // Plain adapters are shown as given, and click and selection positions pass through
            // unchanged.
            stickyAdapter = null;
            super.setAdapter(adapter);
        }
    }

    /** Lays the adapter's positions out in cells: a header row before each group, fillers to end each row. */
    private void buildCells() {
        cells.clear();
        int columns = columns();
        for (int position = 0; position < stickyAdapter.getCount(); position++) {
            // With 3 columns and header ids A, A, B, cells become H0, F, F, 0, 1, F, H2, F, F, 2.
            // Here H0 is stored as -3 and H2 as -5.
            if (position == 0 || stickyAdapter.getHeaderId(position) != stickyAdapter.getHeaderId(position - 1)) {
                while (cells.size() % columns != 0) {
                    cells.add(FILLER);
                }
                cells.add(HEADER - position);
                while (cells.size() % columns != 0) {
                    cells.add(FILLER);
                }
            }
            cells.add(position);
        }
    }

    /** The adapter position shown in cell, or -1 for a header or filler cell. */
    private int positionAt(int cell) {
        // Checks the range too, so out-of-range cells also give -1.
        return cell >= 0 && cell < cells.size() && cells.get(cell) >= 0 ? cells.get(cell) : -1;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int cell, long id) {
                // Header and filler taps never reach the listener. For item cells the id passed on
                // is the wrapped adapter's id.
                int position = stickyAdapter == null ? cell : positionAt(cell);
                if (position >= 0) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    @Override
    public void setSelection(int position) {
        // Selects the cell that holds the position; a position not found selects the first cell.
        super.setSelection(stickyAdapter == null ? position : Math.max(0, cells.indexOf(position)));
    }

    public void setInterceptTouchListener(StickHeaderViewInterceptTouchListener listener) {
        interceptTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouchListener != null) {
            // The listener sees every event the grid is offered, and its result is not used.
            interceptTouchListener.onInterceptListViewPanelTouchListener(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Cleared each frame so it holds a header only while one is pinned.
        stickyHeader = null;
        if (stickyAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        // When a header cell is first and fully in view, the real header shows and nothing is
        // pinned.
        if (first < cells.size() && cells.get(first) < FILLER && getChildAt(0).getTop() >= 0) {
            return;
        }
        int position = -1;
        // Finds the first item at or after the first visible cell, so the pinned header is that
        // item's group header even when fillers come first.
        for (int cell = first; cell < cells.size() && position < 0; cell++) {
            position = positionAt(cell);
        }
        if (position < 0) {
            return;
        }
        // No view is offered for reuse, so the adapter is asked for a fresh header on each frame.
        stickyHeader = stickyAdapter.getHeaderView(position, null, this);
        // Measured at the grid's width and its own height, then drawn at the top edge over the
        // cells.
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(0, 0, getWidth(), stickyHeader.getMeasuredHeight());
        stickyHeader.draw(canvas);
    }

    private class HeaderAdapter extends BaseAdapter {
        private final StickyGridHeadersSimpleAdapter adapter;
        private final DataSetObserver observer;

        HeaderAdapter(StickyGridHeadersSimpleAdapter adapter) {
            this.adapter = adapter;
            buildCells();
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Cells are rebuilt before the GridView is told, so its next getCount and
                    // getView read the new layout.
                    buildCells();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    buildCells();
                    notifyDataSetInvalidated();
                }
            };
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int cell) {
            return positionAt(cell) >= 0 ? adapter.getItem(positionAt(cell)) : null;
        }

        @Override
        public long getItemId(int cell) {
            // Header and filler cells use their negative cell value as the id, for example -5 for
            // the header of position 2.
            return positionAt(cell) >= 0 ? adapter.getItemId(positionAt(cell)) : cells.get(cell);
        }

        @Override
        public boolean isEnabled(int cell) {
            return positionAt(cell) >= 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False makes the GridView ask isEnabled for each cell, which keeps headers and
            // fillers from being clicked or selected.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types are added after the wrapped adapter's own: headers take the first and
            // fillers the second, so recycled views never cross kinds.
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int cell) {
            int value = cells.get(cell);
            if (value == FILLER) {
                return adapter.getViewTypeCount() + 1;
            }
            return value < FILLER ? adapter.getViewTypeCount() : adapter.getItemViewType(value);
        }

        @Override
        public View getView(int cell, View convertView, ViewGroup parent) {
            int value = cells.get(cell);
            if (value == FILLER) {
                // Fillers are blank views, reused when one is offered.
                return convertView != null ? convertView : new View(getContext());
            }
            // HEADER - value recovers the position of the group's first item: value -5 gives -3 -
            // (-5) = 2.
            if (value < FILLER) {
                // A header cell stands in the row's first column; the fillers beside it keep the row.
                return adapter.getHeaderView(HEADER - value, convertView, parent);
            }
            return adapter.getView(value, convertView, parent);
        }
    }
}
