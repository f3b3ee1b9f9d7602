// Part of the DirectoryChooser stand-in (see DirectoryChooserConfig): a folder picker built in code. It starts
// in the external storage folder, lists the current folder's sub-folders ("Up" goes to the parent), creates
// the config's new folder, and returns the chosen path under RESULT_SELECTED_DIR with RESULT_CODE_DIR_SELECTED.
package net.rdrei.android.dirchooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DirectoryChooserActivity extends Activity {
    public static final String EXTRA_CONFIG = "config";
    public static final int RESULT_CODE_DIR_SELECTED = 1;
    public static final String RESULT_SELECTED_DIR = "selected_dir";
    private static final String UP = "\u2191 Up";

    private DirectoryChooserConfig config;
    private File current;
    private final List<File> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView path;
    private Button select;
    private Button newFolder;
    private EditText newName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (DirectoryChooserConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        path = new TextView(this);
        path.setTextSize(16);
        path.setPadding(24, 24, 24, 24);
        root.addView(path);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(shown.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        if (!config.newDirectoryName().isEmpty()) {
            LinearLayout newRow = new LinearLayout(this);
            newName = new EditText(this);
            newName.setSingleLine(true);
            newName.setText(config.newDirectoryName());
            newName.setEnabled(config.allowNewDirectoryNameModification());
            newRow.addView(newName, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            newFolder = new Button(this);
            newFolder.setText("New folder");
            // In this stub the folder is created at once from this row, while the library's
            // chooser first asks in a dialog.
            newFolder.setOnClickListener(v -> createFolder());
            newRow.addView(newFolder);
            root.addView(newRow);
        }
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        select = new Button(this);
        select.setText("Select");
        select.setOnClickListener(v -> {
            setResult(RESULT_CODE_DIR_SELECTED, new Intent().putExtra(RESULT_SELECTED_DIR, current.getAbsolutePath()));
            finish();
        });
        buttons.addView(select, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
        File start = Environment.getExternalStorageDirectory();
        if (start == null || !start.canRead()) {
            start = getExternalFilesDir(null);
        }
        open(start != null && start.canRead() ? start : getFilesDir());
    }

    private void open(File dir) {
        current = dir;
        path.setText(dir.getAbsolutePath());
        shown.clear();
        adapter.clear();
        File parent = dir.getParentFile();
        if (parent != null && parent.canRead()) {
            shown.add(parent);
            adapter.add(UP);
        }
        File[] children = dir.listFiles(File::isDirectory);
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (File child : children) {
                shown.add(child);
                adapter.add(child.getName());
            }
        }
        select.setEnabled(config.allowReadOnlyDirectory() || dir.canWrite());
        if (newFolder != null) {
            newFolder.setEnabled(dir.canWrite());
        }
    }

    /** Creates the named folder in the current one (or finds it there) and enters it. */
    private void createFolder() {
        String name = newName.getText().toString().trim();
        if (name.isEmpty() || name.contains(File.separator)) {
            return;
        }
        File dir = new File(current, name);
        if (dir.isDirectory() || dir.mkdir()) {
            open(dir);
        }
    }
}
