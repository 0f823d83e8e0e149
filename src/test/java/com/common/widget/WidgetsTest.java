/*
 * Robolectric tests of three shared widgets, each built on a bare activity: the sticky-header
 * list, the masked text watcher and the multi-select spinner. Each test drives its widget through
 * public calls and checks the text or selection that results.
 */
package com.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.widget.stickyheader.stickylistview.StickyListHeadersAdapter;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /** Items grouped in threes, each group headed "Group n". */
    private static class GroupedAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter {
        GroupedAdapter(Activity activity) {
            super(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c", "d", "e", "f", "g"));
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView header = new TextView(getContext());
            header.setText("Group " + getHeaderId(position));
            return header;
        }

        @Override
        public long getHeaderId(int position) {
            // Integer division: positions 0 to 2 give 0, 3 to 5 give 1, and 6 gives 2.
            return position / 3;
        }
    }

    @Test
    public void stickyListShowsAHeaderAboveTheFirstRowOfEachGroupOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickyListHeadersListView list = new StickyListHeadersListView(activity);
        list.setAdapter(new GroupedAdapter(activity));

        // The list wraps the adapter, yet the count and the items are still those of the seven
        // strings.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("d", list.getAdapter().getItem(3));
        for (int position = 0; position < 7; position++) {
            LinearLayout row = (LinearLayout) list.getAdapter().getView(position, null, list);
            boolean groupStart = position % 3 == 0;
            // Each row is a LinearLayout. A group's first row (positions 0, 3 and 6) holds the
            // header and the item, two children; every other row holds only the item.
            assertEquals(groupStart ? 2 : 1, row.getChildCount());
            if (groupStart) {
                // The header is the row's first child, e.g. position 3 reads "Group 1".
                assertEquals("Group " + position / 3, ((TextView) row.getChildAt(0)).getText());
            }
        }
    }

    @Test
    public void maskedWatcherPutsDigitsIntoTheMask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText phone = new EditText(activity);
        phone.addTextChangedListener(new MaskedWatcher("(###)###-####"));

        phone.setText("5551234567");
        // Ten digits fill the mask's ten # slots exactly.
        assertEquals("(555)123-4567", phone.getText().toString());
        phone.setText("555-12");
        // The hyphen typed in "555-12" is not used, and the mask stops where the digits run out,
        // with no trailing "-".
        assertEquals("(555)12", phone.getText().toString());
        phone.setText("555123456789");
        // Twelve digits meet only ten slots, so the last two are cut.
        assertEquals("(555)123-4567", phone.getText().toString());
    }

    @Test
    public void multiSpinnerReportsTheTicksWhenItsDialogCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiSpinner spinner = new MultiSpinner(activity);
        // A one-slot array lets the anonymous listener hand its result back to the test.
        final boolean[][] reported = new boolean[1][];
        spinner.setDialogTitle("Amenities");
        // Labels, then their values, then the preselected values: "2" preselects Garage, the
        // second item.
        spinner.setItems(new ArrayList<String>(Arrays.asList("Pool", "Garage", "Gated")), new ArrayList<String>(Arrays.asList("1", "2", "3")),
                new ArrayList<String>(Arrays.asList("2")), new MultiSpinner.MultiSpinnerListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        reported[0] = selected;
                    }
                });
        assertTrue(spinner.valuesSelected());
        assertEquals("Garage", spinner.getSelectedItem());

        spinner.performClick();
        // Opening and closing the dialog go through the main looper, so it is idled after each
        // step.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        // Clicking Pool ticks it and clicking Garage unticks it, so closing the dialog reports
        // {true, false, false}.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.dismiss();
        ShadowLooper.idleMainLooper();

        assertArrayEquals(new boolean[] {true, false, false}, reported[0]);
        assertEquals("Pool", spinner.getSelectedItem());

        spinner.performClick();
        ShadowLooper.idleMainLooper();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        // Unticking Pool leaves nothing chosen, and the spinner then reads "Any".
        assertFalse(spinner.valuesSelected());
        assertEquals("Any", spinner.getSelectedItem());
    }
}
