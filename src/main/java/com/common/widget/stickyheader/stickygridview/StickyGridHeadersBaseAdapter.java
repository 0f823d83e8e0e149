package com.common.widget.stickyheader.stickygridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Basic Android adapter to derive section headers
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

  /**
   * Returns the number of headers in this list.
   *
   * @return the number of headers in this list.
   */
  int getNumHeaders();

  /**
   * Returns the number of items in the specified header.
   *
   * @param header the header index.
   * @return the number of items in the specified header.
   */
  int getCountForHeader(int header);

  /**
   * Returns the header view for the specified position (null if no header should be
   * displayed for this position). If the view is recycled, it can be found
   * in convertView.
   *
   */
  public View getHeaderView(int position, View convertView, ViewGroup parent);


}
