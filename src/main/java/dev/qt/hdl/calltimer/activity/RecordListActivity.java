/*
 * Shows and edits one list of phone-number filter entries, chosen by the "type" string extra of
 * the starting intent. setupContent reads that type, titles the action bar, loads the saved filter
 * from AppSettings and either fills the RecyclerView through a RecordFilterAdapter or shows the
 * empty layout. The menu's add item opens a two-choice dialog. A contact pick comes back through
 * onActivityResult, and typed input comes through an input dialog fragment. Both paths end in
 * addRecordToList, which shows the entry and saves it under the same type. Delete taps reported by
 * the adapter are confirmed in a dialog before the adapter removes the row.
 */
package dev.qt.hdl.calltimer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.adapter.AdapterCallbacks.ItemActionListener;
import dev.qt.hdl.calltimer.adapter.RecordFilterAdapter;
import dev.qt.hdl.calltimer.dialog.ConfirmDialog;
import dev.qt.hdl.calltimer.dialog.ContactInput.ContactInputListener;
import dev.qt.hdl.calltimer.dialog.InputContactDialogFragment;
import dev.qt.hdl.calltimer.model.RecordFilter;
import dev.qt.hdl.calltimer.model.RecordFilter.RecordFilterEntry;
import dev.qt.hdl.calltimer.utils.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class RecordListActivity extends BaseActivity implements ItemActionListener {

    private RecordFilterAdapter recordAdapter;
    private RecyclerView recyclerView;

    /**
     * Request code for the contacts picker; onActivityResult acts only on results carrying this
     * code.
     */
    public final int pickContactRequestCode = 102;
    String tag = RecordListActivity.class.getSimpleName();

    private LinearLayout emptyLayout;
    private TextView emptyTitleView;
    private TextView contentView;
    /**
     * List key taken from the intent's "type" extra. It picks the filter AppSettings loads, the
     * bar title, the empty-view text and the key passed to the adapter's save and remove calls. It
     * is set in setupContent, so every method that reads it needs that to have run first.
     */
    private String recordType;
    private ContactInputListener contactInputListener;

    public RecordListActivity() {
        // Binding the listener to addManualRecord sends the name and number typed into the input
        // dialog straight into the list.
        contactInputListener = this::addManualRecord;
    }

    /**
     * Negative-button handler for the delete confirmation; it only closes the dialog and leaves
     * the list as it is.
     */
    private static void dismissDialog(DialogInterface dialog, @SuppressWarnings("unused") int which) {
        dialog.dismiss();
    }

    /**
     * When the screen opened with no saved filter, the adapter is still null. In that case the
     * first added entry builds the same layout manager, divider and adapter that initListData
     * would, starting from an empty list, and later calls reuse that adapter.
     */
    private void addRecordToList(RecordFilterEntry entry) {
        if (recordAdapter == null) {
            Log.d(tag, "initListData: ");
            recyclerView.setHasFixedSize(true);

            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_item_decoration_color));
            recyclerView.addItemDecoration(dividerItemDecoration);

            recordAdapter = new RecordFilterAdapter(this, new ArrayList<>(), this);
            recyclerView.setAdapter(recordAdapter);
        }

        // The entry is shown and the empty view hidden before saveItem stores it under the current
        // recordType.
        recordAdapter.addItem(entry);
        setEmptyViewVisible(false);

        recordAdapter.saveItem(entry, recordType);
    }

    private void addManualRecord(String name, String number) {
        RecordFilterEntry entry = new RecordFilterEntry();
        entry.setName(name);
        entry.setNumber(number);
        // Typed entries are tagged TYPE_MANUAL, while entries from the contacts picker get
        // TYPE_CONTACT.
        entry.setType(RecordFilter.TYPE_MANUAL);
        addRecordToList(entry);
    }

    /**
     * Runs from setupContent only when a saved filter exists. The adapter wraps the given entry
     * list, and addRecordToList later appends to this same adapter.
     */
    private void initListData(List<RecordFilterEntry> list) {
        Log.d(tag, "initListData: ");
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_item_decoration_color));
        recyclerView.addItemDecoration(dividerItemDecoration);

        recordAdapter = new RecordFilterAdapter(this, list, this);
        recyclerView.setAdapter(recordAdapter);
    }

    /**
     * The index which points into the choices array built in showAddOptionsDialog. The option is
     * matched by its label text, so both places must use the same string resources; a label that
     * matches neither does nothing.
     */
    private void onAddOptionClicked(CharSequence[] choices, DialogInterface dialog, @SuppressWarnings("unused") int which) {
        if (choices[which].equals(getString(R.string.label_record_option_add_from_contact))) {
            //Pick a phone number from contacts
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // The picked phone row comes back in onActivityResult under pickContactRequestCode.
            startActivityForResult(intent, pickContactRequestCode);
        } else if (choices[which].equals(getString(R.string.label_record_option_add_enter))) {
            //Enter numbers
            showContactInputDialog();
        }
    }

    /**
     * Swaps between the empty layout and the list. Only the "record_only_list" type (case ignored)
     * sets its own empty title and message; any other type keeps whatever text the layout already
     * holds.
     */
    private void setEmptyViewVisible(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            if (recordType.equalsIgnoreCase("record_only_list")) {
                emptyTitleView.setText(getString(R.string.label_bar_title_record_only_list));
                contentView.setText(getString(R.string.label_record_record_only_list_empty_content));
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the number and display name from the first row of the picked phone URI and adds them
     * as a contact entry. Any exception along the way is caught and printed, so no entry is added.
     * The finally block closes the cursor whether or not the row was read.
     */
    private void handleContactPicked(Intent data) {
        Cursor cursor = null;
        try {
            Uri uri = data.getData();
            cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();

            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            String phoneNumber = cursor.getString(phoneIndex);
            String contactName = cursor.getString(nameIndex);

            RecordFilterEntry entry = new RecordFilterEntry();
            entry.setName(contactName);
            entry.setNumber(phoneNumber);
            entry.setType(RecordFilter.TYPE_CONTACT);

            addRecordToList(entry);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    private void updateActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // "record_all" (case ignored) gets the ignore-list title, and any other type gets the
            // only-list title.
            String title = getString(recordType.equalsIgnoreCase("record_all") ? R.string.label_bar_title_record_ignore : R.string.label_bar_title_record_only_list);
            actionBar.setTitle(title);
        }
    }

    private void showAddOptionsDialog() {
        // The click lambda captures this same array, so onAddOptionClicked compares against
        // exactly these labels.
        final CharSequence[] choices = {getString(R.string.label_record_option_add_from_contact), getString(R.string.label_record_option_add_enter)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setTitle(getString(R.string.label_record_option_add_title));
        builder.setItems(choices, (dialog, which) -> onAddOptionClicked(choices, dialog, which));
        builder.show();
    }

    private void showContactInputDialog() {
        InputContactDialogFragment inputContactDialogFragment = new InputContactDialogFragment();
        // Non-cancelable, so the dialog closes only through its own controls; the activity's tag
        // is used as the fragment tag.
        inputContactDialogFragment.setCancelable(false);
        inputContactDialogFragment.setContactInputListener(contactInputListener);
        inputContactDialogFragment.show(getSupportFragmentManager(), tag);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_record_list;
    }

    @Override
    protected void setupContent() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_is_empty);
        emptyTitleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        // recordType must be set before updateActionBarTitle and setEmptyViewVisible, because both
        // read it.
        recordType = getIntent().getStringExtra("type");
        updateActionBarTitle();

        RecordFilter recordFilter = AppSettings.getInstance().getRecordFilter(recordType);

        // A null filter means nothing is saved for this type. The empty view is shown and the
        // adapter stays null until the first add.
        if (recordFilter == null) {
            setEmptyViewVisible(true);
        } else {
            setEmptyViewVisible(false);
            initListData(recordFilter.getEntries());
        }
    }

    @Override
    protected int getThemeId() {
        return R.style.Theme_Activity;
    }

    @Override
    protected boolean isToolbarElevated() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so a matching request code always goes on to
        // handleContactPicked.
        if (requestCode == pickContactRequestCode) {
            handleContactPicked(data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(tag, "onCreateOptionsMenu: ");
        getMenuInflater().inflate(R.menu.record_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and the add item opens the choice between picking a contact and
        // typing a number.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_item_add:
                showAddOptionsDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRecordDelete(View view, Object model, int position) {
        // Only taps on the delete view ask for confirmation. On confirm, the row position, its
        // entry and recordType are handed to the adapter's removeRecord.
        if (view.getId() == R.id.tv_delete) {
            new ConfirmDialog(this).show(null, getString(R.string.msg_delete), getString(R.string.label_delete), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    recordAdapter.removeRecord(position, (RecordFilterEntry) model, recordType);
                }
            }, (dialog, which) -> dismissDialog(dialog, which));
        }
    }

}
