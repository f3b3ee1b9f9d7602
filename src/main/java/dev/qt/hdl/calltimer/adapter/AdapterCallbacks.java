/*
 * Groups listener interfaces for the list adapters. Both methods do nothing by default, so each
 * implementer overrides only the one its list calls.
 */
package dev.qt.hdl.calltimer.adapter;

import android.view.View;

public interface AdapterCallbacks {

    /** A tap on an item's view: the recordings lists take onItemAction, the filter list onRecordDelete. */
    interface ItemActionListener {
        default void onItemAction(View view, Object model, int position) {
        }

        default void onRecordDelete(View view, Object model, int position) {
        }
    }
}
