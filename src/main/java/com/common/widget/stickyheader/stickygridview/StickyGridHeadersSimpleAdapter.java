package com.common.widget.stickyheader.stickygridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Android adapter to detect headers without extra binding
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

  /**
   * Get a long representing a unique header id for this position
   * @param position The position of the item within the adapter's data set whose row id we want
   * @return The long value representing the header
   */
  long getHeaderId(int position);

  /**
   * Returns the header view for the specified position (null if no header should be
   * displayed for this position). If the view is recycled, it can be found
   * in convertView.
   *
   */
  public View getHeaderView(int position, View convertView, ViewGroup parent);

}
