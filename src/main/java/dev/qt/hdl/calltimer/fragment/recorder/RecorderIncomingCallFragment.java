/*
 * Lists only the records whose type matches "1", with progress, empty and swipe-refresh states.
 * setupViews binds the views and starts in the progress state. Each reload runs a LoadTask that
 * reads all records from AppSettings into the records field off the main thread. initList then
 * filters them on the main thread and either builds a fresh RecordAdapter or shows the empty
 * layout. Item taps come back through onItemAction.
 */
package dev.qt.hdl.calltimer.fragment.recorder;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.adapter.AdapterCallbacks;
import dev.qt.hdl.calltimer.adapter.RecordAdapter;
import dev.qt.hdl.calltimer.dialog.ConfirmDialog;
import dev.qt.hdl.calltimer.model.CallRecordList;
import dev.qt.hdl.calltimer.utils.AppSettings;
import dev.qt.hdl.calltimer.util.DisplayUtils;
import dev.qt.hdl.calltimer.fragment.BaseFragment;

public class RecorderIncomingCallFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterCallbacks.ItemActionListener {
    private String tag = RecorderIncomingCallFragment.class.getSimpleName();

    /**
     * Views from Widget
     */
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout emptyLayout;

    private CallRecordList records;
    private RecordAdapter adapter;
    /**
     * Set after opening or sharing an item, so the next onResume call skips one reload. That call clears
     * it.
     */
    private boolean skipReload;


    /**
     * After each show method, exactly one of the list, the progress bar and the empty layout is
     * visible.
     */
    private void showList() {
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        stopRefreshing();
    }

    private void showProgress() {
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }
    private void stopRefreshing() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }


    public static RecorderIncomingCallFragment newInstance() {
        return new RecorderIncomingCallFragment();
    }

    /**
     * bindViews the views from the Widget Layout File
     */
    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progress_bar_loading);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyLayout = view.findViewById(R.id.layout_is_empty);
        swipeRefresh = view.findViewById(R.id.swipe_refresh); //Initialize our SwipeRefreshLayout
    }

    private void initList() {
        Log.d(tag, "initListData: ");

        // A null result or a null list skips the filter and falls through to the empty layout.
        if (records != null && records.getRecords() != null) {
            // The filter runs here on the main thread, not in the background task, and its result
            // replaces the list held by records before the size check.
            records.setRecords(DisplayUtils.filterByType(records.getRecords(), "1"));
            // An empty filtered list, for example when every record has another type, also ends at
            // showEmpty below.
            if (records.getRecords().size() > 0) {
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                // The adapter gets the filtered list, so the positions passed back to onItemAction
                // index into that list.
                adapter = new RecordAdapter(getActivity(), records.getRecords(), this);
                recyclerView.setAdapter(adapter);
                showList();
                return;
            }

        }
        showEmpty();
    }

    @Override
    public void onItemAction(View v, final Object obj, final int position) {
        switch (v.getId()) {
            case R.id.layout_items:
                // obj is cast to CallRecord, so the adapter must pass the row's record as obj.
                DisplayUtils.openRecord(getContext(),
                        ((CallRecordList.CallRecord) obj).getFilePath());
                break;
            case R.id.tv_share:
                adapter.shareItem(position);
                break;

            case R.id.tv_delete:
                new ConfirmDialog(getActivity()).show(null,
                        getString(R.string.msg_delete),
                        getString(R.string.label_delete),
                        getString(R.string.cancel),
                        (dialog, which) -> adapter.deleteItem(position),
                        (dialog, which) -> dismissDialog(dialog));
                // Delete returns before skipReload is set, so the next onResume call still reloads.
                return;

            default:
                return;
        }
        // Only the open and share cases reach this line; other ids return from the switch first.
        skipReload = true;

    }
    private static void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    protected void setupViews(View view) {

        bindViews(view);

        /*
         * Sets up a OnRefreshListener that is invoked when the user
         * performs a swipe-to-refresh gesture.
         */
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(this);
        // Because the progress bar is visible, the first onResume leaves the swipe spinner off,
        // and the first load fills the list without delay.
        showProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recorder_incoming;
    }

    @Override
    public void onRefresh() {
        new LoadTask().execute("");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!skipReload) {
            // On later resumes the progress bar is gone, so the spinner is turned on, and
            // onPostExecute waits 1000 ms before calling initList.
            if (progressBar.getVisibility() == View.GONE) {
                swipeRefresh.setRefreshing(true);
            }
            new LoadTask().execute("");
        } else {
            skipReload = false;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            records = new CallRecordList();
            // Unlike the all-records list, this task runs no sync; it only reads from AppSettings.
            records = AppSettings.getInstance().getCallRecords();
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // With the spinner on, the rebuild is posted with a 1000 ms delay on a main-thread
            // Handler; otherwise initList runs at once, and showList or showEmpty turns the
            // spinner off.
            if (swipeRefresh.isRefreshing()) {
                Handler handler = new Handler();
                Runnable refreshRunnable = () -> initList();
                handler.postDelayed(refreshRunnable, 1000);
            } else {
                initList();
            }
            super.onPostExecute(result);
        }
    }
}
