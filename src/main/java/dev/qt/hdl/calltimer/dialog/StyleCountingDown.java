/*
 * Previews a timer style and saves it when OK is pressed. show stores the style before handing
 * over to the framework's show, and onCreateDialog reads it to pick the preview. "clock" shows the
 * horizontal image, and any other value shows the round one.
 */
package dev.qt.hdl.calltimer.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.utils.AppSettings;

/**
 * Shows the chosen timer style ("round" or "clock") and stores it.
 */
public class StyleCountingDown extends DialogFragment {
    private String style;

    public static StyleCountingDown newInstance() {
        return new StyleCountingDown();
    }

    public void show(FragmentManager manager, String style, String tag) {
        this.style = style;
        // It is not cancelable and has only a positive button, so the dialog closes through OK,
        // which always stores the style. AppSettings turns "clock" into type 2 and anything else
        // into 0.
        setCancelable(false);
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_style_counting_down, null);
        ((ImageView) view.findViewById(R.id.img_style_preview))
                .setImageResource("clock".equals(style) ? R.drawable.ic_style_horizontal : R.drawable.ic_style_round);
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, which) -> AppSettings.getInstance().setCountingDownStyle(style))
                .create();
    }
}
