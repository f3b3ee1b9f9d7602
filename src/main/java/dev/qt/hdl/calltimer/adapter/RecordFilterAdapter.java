/*
 * Shows the name and number entries of one record filter, and keeps the caller's entry list in
 * step with the filter that AppSettings stores under a type key. Adding takes two calls: addItem
 * for the screen and saveItem for storage. removeRecord does both for a removal. Delete taps
 * report the row's position to the listener, which passes it back to removeRecord.
 */
package dev.qt.hdl.calltimer.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.model.RecordFilter;
import dev.qt.hdl.calltimer.model.RecordFilter.RecordFilterEntry;
import dev.qt.hdl.calltimer.utils.AppSettings;

/**
 * The numbers of a record filter list; a tap on delete goes to the listener, and the changes are
 * stored in the filter of the given record mode.
 */
public class RecordFilterAdapter extends RecyclerView.Adapter<RecordFilterAdapter.Holder> {
    private final Activity activity;
    private final List<RecordFilterEntry> entries;
    private final AdapterCallbacks.ItemActionListener listener;

    public RecordFilterAdapter(Activity activity, List<RecordFilterEntry> entries, AdapterCallbacks.ItemActionListener listener) {
        this.activity = activity;
        this.entries = entries;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(activity.getLayoutInflater().inflate(R.layout.item_record_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RecordFilterEntry entry = entries.get(position);
        holder.name.setText(entry.getName());
        holder.number.setText(entry.getNumber());
        // The position is read at tap time, so it stays correct after earlier rows are removed. It
        // can be NO_POSITION (-1) if the row is already going away.
        holder.delete.setOnClickListener(v -> listener.onRecordDelete(v, entry, holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public void addItem(RecordFilterEntry entry) {
        entries.add(entry);
        // The new entry is last, so its index is size minus one: adding to two entries notifies
        // position 2.
        notifyItemInserted(entries.size() - 1);
    }

    public void saveItem(RecordFilterEntry entry, String type) {
        RecordFilter filter = AppSettings.getInstance().getRecordFilter(type);
        // With nothing stored for this type, a new filter is started, so the first save creates
        // it.
        if (filter == null) filter = new RecordFilter();
        filter.getEntries().add(entry);
        AppSettings.getInstance().setRecordFilter(type, filter);
    }

    public void removeRecord(int position, RecordFilterEntry entry, String type) {
        // The list change and the notify come first, so they happen even when no filter is stored.
        entries.remove(position);
        notifyItemRemoved(position);
        RecordFilter filter = AppSettings.getInstance().getRecordFilter(type);
        if (filter == null) return;
        for (int i = 0; i < filter.getEntries().size(); i++) {
            // Matches by number and stops at the first hit, so of two stored entries with the same
            // number only one is removed.
            if (filter.getEntries().get(i).getNumber().equals(entry.getNumber())) {
                filter.getEntries().remove(i);
                break;
            }
        }
        AppSettings.getInstance().setRecordFilter(type, filter);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView number;
        final View delete;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            number = view.findViewById(R.id.tv_number);
            delete = view.findViewById(R.id.tv_delete);
        }
    }
}
