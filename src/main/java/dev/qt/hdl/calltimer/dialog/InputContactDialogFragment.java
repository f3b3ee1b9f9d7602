/*
 * Asks for a name and a number in a dialog, and passes both, as typed, to the listener set
 * beforehand.
 */
package dev.qt.hdl.calltimer.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import dev.qt.hdl.calltimer.R;

/**
 * A name and a number typed by hand; OK hands them to the listener.
 */
public class InputContactDialogFragment extends DialogFragment {
    /**
     * Not saved with the fragment, so after the fragment is recreated it stays null until set
     * again.
     */
    private ContactInput.ContactInputListener contactInputListener;

    public void setContactInputListener(ContactInput.ContactInputListener listener) {
        contactInputListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent, because setView below places it in the dialog.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_input_contact, null);
        EditText name = view.findViewById(R.id.edt_name);
        EditText number = view.findViewById(R.id.edt_number);
        // The fields are read when OK is tapped, so empty fields arrive as empty strings. Cancel
        // only closes the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.label_record_option_add_enter)
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        contactInputListener.onContactInput(name.getText().toString(), number.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
