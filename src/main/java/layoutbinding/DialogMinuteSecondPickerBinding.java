/*
 * Holds typed references to the views of the minute and second picker layout. inflate creates the
 * layout and passes its root to bind, which looks up each required child by id and returns a
 * binding only when all four are found. The fields are final, so a binding stays tied to the views
 * it found.
 */
package layoutbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import dev.qt.hdl.calltimer.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A view binding class for the dialog_minute_second_picker layout file.
 */
public final class DialogMinuteSecondPickerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOK;

  @NonNull
  public final NumberPicker pickerMinute;

  @NonNull
  public final NumberPicker pickerSecond;

  public DialogMinuteSecondPickerBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnOK, @NonNull NumberPicker pickerMinute, @NonNull NumberPicker pickerSecond) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOK = btnOK;
    this.pickerMinute = pickerMinute;
    this.pickerSecond = pickerSecond;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMinuteSecondPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent and attachToRoot false returns a detached root, which the caller
    // then places itself.
    return bind(inflater.inflate(R.layout.dialog_minute_second_picker, null, false));
  }

  @NonNull
  public static DialogMinuteSecondPickerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so breaking out of this block leaves id naming the view
    // that was not found.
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

      id = R.id.pickerMinute;
      NumberPicker pickerMinute = ViewBindings.findChildViewById(rootView, id);
      if (pickerMinute == null) {
        break missingId;
      }

      id = R.id.pickerSecond;
      NumberPicker pickerSecond = ViewBindings.findChildViewById(rootView, id);
      if (pickerSecond == null) {
        break missingId;
      }

      // The cast assumes that the layout's root is a LinearLayout.
      return new DialogMinuteSecondPickerBinding((LinearLayout) rootView, btnCancel, btnOK,
          pickerMinute, pickerSecond);
    }
    // For example, if pickerSecond is absent from the layout, id still holds R.id.pickerSecond and
    // the exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
