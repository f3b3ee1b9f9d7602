/*
 * Binds the auto end call warning dialog's layout: a LinearLayout root holding a check box and a
 * text view. inflate builds the tree without a parent, and bind checks that both children exist
 * before wrapping them.
 */
package dev.qt.hdl.calltimer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import dev.qt.hdl.calltimer.R;

/**
 * A view binding class for the dialog_warning_auto_end_call layout file.
 */
public final class DialogWarningAutoEndCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView txtContent;

  private DialogWarningAutoEndCallBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox,
      @NonNull TextView txtContent) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.txtContent = txtContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWarningAutoEndCallBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not applied and nothing is
    // attached; the caller places the returned root.
    return bind(inflater.inflate(R.layout.dialog_warning_auto_end_call, null, false));
  }

  @NonNull
  public static DialogWarningAutoEndCallBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out to the throw while id still holds the missing view's id. For
    // example, a layout without txtContent reports package:id/txtContent.
    missingId: {
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.txtContent;
      TextView txtContent = ViewBindings.findChildViewById(rootView, id);
      if (txtContent == null) {
        break missingId;
      }

      return new DialogWarningAutoEndCallBinding((LinearLayout) rootView, checkBox, txtContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
