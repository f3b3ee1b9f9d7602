/*
 * Holds typed references to the views of the number picker dialog layout. inflate creates the
 * layout and passes its root to bind, which finds each required child by id and returns a binding
 * only when all five are found. The final fields keep each binding tied to the views it was built
 * from.
 */
package layoutbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dev.qt.hdl.calltimer.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A view binding class for the dialog_number_picker layout file.
 */
public final class DialogNumberPickerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOK;

  @NonNull
  public final NumberPicker numberPicker;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView txtUnit;

  public DialogNumberPickerBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnOK, @NonNull NumberPicker numberPicker, @NonNull TextView titleText,
      @NonNull TextView txtUnit) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOK = btnOK;
    this.numberPicker = numberPicker;
    this.titleText = titleText;
    this.txtUnit = txtUnit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNumberPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and attachToRoot false, the inflated root comes back detached, and the caller
    // places it.
    return bind(inflater.inflate(R.layout.dialog_number_picker, null, false));
  }

  @NonNull
  public static DialogNumberPickerBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so a break out of this block leaves it pointing at the
    // view that was not found.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOK;
      Button btnOK = ViewBindings.findChildViewById(rootView, id);
      if (btnOK == null) {
        break missingId;
      }

      id = R.id.numberPicker;
      NumberPicker numberPicker = ViewBindings.findChildViewById(rootView, id);
      if (numberPicker == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.txtUnit;
      TextView txtUnit = ViewBindings.findChildViewById(rootView, id);
      if (txtUnit == null) {
        break missingId;
      }

      // The root view is cast to LinearLayout, as the layout's root is expected to be.
      return new DialogNumberPickerBinding((LinearLayout) rootView, btnCancel, btnOK, numberPicker,
          titleText, txtUnit);
    }
    // For example, a layout without txtUnit passes the first four lookups, breaks with id set to
    // R.id.txtUnit, and the exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
