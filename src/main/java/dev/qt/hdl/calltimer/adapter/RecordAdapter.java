/*
 * Shows call recordings from a list the caller owns, and edits that same list when a record is
 * deleted. Each bound row reports taps through the listener, which then calls shareItem or
 * deleteItem with a position. A delete changes three places in order: the list, the audio file and
 * the record list stored in AppSettings.
 */
package dev.qt.hdl.calltimer.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.model.CallRecordList;
import dev.qt.hdl.calltimer.util.DisplayUtils;
import dev.qt.hdl.calltimer.utils.AppSettings;

/**
 * A list of recorded calls; a tap on the item, its share or its delete goes to the listener.
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.Holder> {
    private final Context context;
    /**
     * Kept as given, so removals in deleteItem also shrink the caller's list.
     */
    private final List<CallRecordList.CallRecord> records;
    private final AdapterCallbacks.ItemActionListener listener;

    public RecordAdapter(Context context, List<CallRecordList.CallRecord> records, AdapterCallbacks.ItemActionListener listener) {
        this.context = context;
        this.records = records;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_record, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CallRecordList.CallRecord record = records.get(position);
        holder.number.setText(record.getPhoneNumber());
        // HH is the 24-hour clock, so a call at 2:05 pm shows as 14:05.
        holder.date.setText(DateFormat.format("yyyy-MM-dd HH:mm", record.getTime()));
        // The row, share and delete views all send onItemAction, and the listener tells them apart
        // by the view it receives. The position is read at tap time because rows can shift after
        // binding when items are removed. It can be RecyclerView.NO_POSITION (-1) if the row is
        // already being removed.
        View.OnClickListener click = v -> listener.onItemAction(v, record, holder.getBindingAdapterPosition());
        holder.itemView.setOnClickListener(click);
        holder.share.setOnClickListener(click);
        holder.delete.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void shareItem(int position) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        // The read-permission flag below lets the receiving app open the stream Uri.
        intent.putExtra(Intent.EXTRA_STREAM, DisplayUtils.recordUri(context, records.get(position).getFilePath()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.label_share)));
    }

    /** Deletes the audio file and the stored record. */
    public void deleteItem(int position) {
        CallRecordList.CallRecord record = records.remove(position);
        new File(record.getFilePath()).delete();
        CallRecordList stored = AppSettings.getInstance().getCallRecords();
        if (stored != null) {
            // Matches by file path and stops at the first hit, so only one stored record is
            // removed. The whole list is then written back.
            for (int i = 0; i < stored.getRecords().size(); i++) {
                if (stored.getRecords().get(i).getFilePath().equals(record.getFilePath())) {
                    stored.getRecords().remove(i);
                    break;
                }
            }
            AppSettings.getInstance().setCallRecords(stored);
        }
        // Called last, after the list has already lost the item, as RecyclerView expects.
        notifyItemRemoved(position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView date;
        final View share;
        final View delete;

        Holder(View view) {
            super(view);
            number = view.findViewById(R.id.tv_number);
            date = view.findViewById(R.id.tv_date);
            share = view.findViewById(R.id.tv_share);
            delete = view.findViewById(R.id.tv_delete);
        }
    }
}
