/*
 * Lists call records in a RecyclerView with progress, empty and swipe-refresh states. setupViews
 * binds the views and starts in the progress state. Each reload runs a LoadTask that syncs the
 * records and reads them from AppSettings into the records field off the main thread. initList
 * then runs on the main thread and either builds a fresh RecordAdapter or shows the empty layout.
 * Item taps come back through onItemAction, where opening or sharing sets skipReload.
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

/**
 * Shows every stored call record with no type filter. Both onRefresh and onResume start a LoadTask that rebuilds
 * the list.
 */
public class RecorderAllFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterCallbacks.ItemActionListener {
    private String tag = RecorderAllFragment.class.getSimpleName();

    /**
     * Views from Widget
     */
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout emptyLayout;

    private CallRecordList records;
    private RecordAdapter adapter;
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
        stopRefreshing();
    }

    private void stopRefreshing() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }


    public static RecorderAllFragment newInstance() {
        return new RecorderAllFragment();
    }

    /**
     * bindViews the views from the Widget Layout File
     */
    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progress_bar_loading);
        recyclerView = view.findViewById(R.id.recycler_view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh); //Initialize our SwipeRefreshLayout
        emptyLayout = view.findViewById(R.id.layout_is_empty);
    }

    private void initList() {
        Log.d(tag, "initListData: ");
        // Null records, a null list and a size of 0 all fall through to the empty layout.
        if (records != null && records.getRecords() != null && records.getRecords().size() > 0) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            // A new adapter is built on each non-empty load, so the adapter field matches the list
            // on screen; share and delete address items by their position in it.
            adapter = new RecordAdapter(getActivity(), records.getRecords(), this);
            recyclerView.setAdapter(adapter);
            showList();
        } else {
            showEmpty();
        }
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
        // Only opening or sharing reaches here. The flag makes the next onResume call skip exactly one
        // reload and then clears it.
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
        // Because the progress bar is visible here, the first onResume leaves the swipe spinner
        // off, and the first load fills the list as soon as the task ends.
        showProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recorder_all;
    }

    /**
     * Reloads the records in the background
     */
    @Override
    public void onRefresh() {
        // This runs while the swipe spinner is already showing, so onPostExecute will delay
        // initList by 1000 ms.
        new LoadTask().execute("");
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!skipReload) {
            // On later resumes the progress bar is gone after showList or showEmpty, so the
            // spinner is switched on. onPostExecute then sees it and waits 1000 ms before
            // initList, which turns it off again.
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
            // Runs on the worker thread, ahead of the AppSettings read below.
            DisplayUtils.syncRecords(getActivity());
            records = new CallRecordList();
            // The result replaces the field. AsyncTask runs onPostExecute on the main thread after
            // this returns, so it sees the new value.
            records = AppSettings.getInstance().getCallRecords();
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // With the spinner on, the rebuild is posted with a 1000 ms delay on a Handler created
            // on the main thread; otherwise initList runs at once.
            if (swipeRefresh.isRefreshing()) {
                Handler handler = new Handler();
                Runnable refreshRunnable = () -> initList();
                handler.postDelayed(refreshRunnable, 1000);
            } else {
                initList();
            }
        }
    }
}
