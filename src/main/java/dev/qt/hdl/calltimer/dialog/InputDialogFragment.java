/*
 * A dialog fragment that edits one value in a text field and reports it to its target fragment.
 * The setters fill the key, title, value and input type that onCreateDialog reads, so they must be
 * called before the dialog is shown. OK hands the text to onOk, which drops anything that does not
 * parse as an int. It then calls the target fragment, which must implement OnInputListener, with
 * the text and the key.
 */
package dev.qt.hdl.calltimer.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import dev.qt.hdl.calltimer.R;

/**
 * A number entry; OK hands a text that parses as an int and the key to the target fragment.
 */
public class InputDialogFragment extends DialogFragment {
    private String key;
    private String title;
    private String value;
    private int inputType;

    public interface OnInputListener {
        void onInputConfirmed(String text, String key);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText input = new EditText(requireContext());
        input.setInputType(inputType);
        input.setText(value);
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> onOk(input.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /** The listener parses the text as an int, so a text that is not one changes nothing. */
    private void onOk(String text) {
        try {
            // Parsed only as a check: "12" passes, while "", "1.5" or a number past the int range
            // throws, and then no listener is called.
            Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return;
        }
        ((OnInputListener) getTargetFragment()).onInputConfirmed(text, key);
    }
}
