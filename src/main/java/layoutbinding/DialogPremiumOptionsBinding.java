/*
 * Holds typed references to the plan sheet's list, buttons and cycle text. inflate creates the
 * layout and hands its root to bind, which finds the four required children by id in order and
 * returns a binding only when every one is found.
 */
package layoutbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dev.qt.hdl.calltimer.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A view binding class for the dialog_premium_options layout file (the plan sheet).
 */
public final class DialogPremiumOptionsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView rcvPackage;

  /**
   * The buttons are typed as plain View, so a view of any type with these ids binds.
   */
  @NonNull
  public final View btnBack;

  @NonNull
  public final View btnAccept;

  @NonNull
  public final TextView cycleText;

  public DialogPremiumOptionsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rcvPackage,
      @NonNull View btnBack, @NonNull View btnAccept, @NonNull TextView cycleText) {
    this.rootView = rootView;
    this.rcvPackage = rcvPackage;
    this.btnBack = btnBack;
    this.btnAccept = btnAccept;
    this.cycleText = cycleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPremiumOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without a parent and left unattached for the caller to place.
    return bind(inflater.inflate(R.layout.dialog_premium_options, null, false));
  }

  @NonNull
  public static DialogPremiumOptionsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the first child that was not found.
    missingId: {
      id = R.id.rcvPackage;
      RecyclerView rcvPackage = ViewBindings.findChildViewById(rootView, id);
      if (rcvPackage == null) {
        break missingId;
      }

      id = R.id.btnBack;
      View btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnAccept;
      View btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      // cycleText is bound from the id txtCycle.
      id = R.id.txtCycle;
      TextView cycleText = ViewBindings.findChildViewById(rootView, id);
      if (cycleText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, which the layout's root must be.
      return new DialogPremiumOptionsBinding((LinearLayout) rootView, rcvPackage, btnBack, btnAccept,
          cycleText);
    }
    // If btnAccept is absent, id still holds R.id.btnAccept when the block breaks, so the message
    // names that resource and txtCycle is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
