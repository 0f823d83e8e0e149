package com.common.widget.stickyheader.stickylistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter interface required for any adapter to work with this view.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

  /**
   * Returns the view that should be used for the header at {@code position}.
   *
   * @param position the position of the first item below the header view.
   * @param convertView the recycled view.
   * @param parent the parent viewgroup.
   * @return the header view.
   */
  View getHeaderView(final int position, final View convertView, final ViewGroup parent);

  /**
   * Return the header id the item at the specified position is associated with.
   *
   * @param position the item position.
   * @return the associated header id.
   */
  long getHeaderId(final int position);

}
