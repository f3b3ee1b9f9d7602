/*
 * Wraps the item_premium_option layout: inflate builds the view tree with LayoutInflater and hands
 * its root to bind. bind finds five child views by id and stores them, with the FrameLayout root,
 * in the final fields of a new instance. Whether the tree is freshly inflated or already exists, a
 * missing id ends in a NullPointerException naming that id, and getRoot returns the same root
 * object that was bound.
 */
package layoutbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.views.widget.image.AppImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PremiumOptionViewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppImageView ivChecked;

  @NonNull
  public final TextView txtName;

  @NonNull
  public final TextView txtPrice;

  @NonNull
  public final TextView txtSave;

  @NonNull
  public final TextView viewPopular;

  public PremiumOptionViewBinding(@NonNull FrameLayout rootView, @NonNull AppImageView ivChecked,
      @NonNull TextView txtName, @NonNull TextView txtPrice, @NonNull TextView txtSave,
      @NonNull TextView viewPopular) {
    this.rootView = rootView;
    this.ivChecked = ivChecked;
    this.txtName = txtName;
    this.txtPrice = txtPrice;
    this.txtSave = txtSave;
    this.viewPopular = viewPopular;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumOptionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false still lets the parent supply layout params for
    // the root; attaching, when asked for, is done separately just below. When attachToParent is
    // true, parent must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_premium_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumOptionViewBinding bind(@NonNull View rootView) {
    // id is set before every lookup, so when a lookup fails and break leaves the block, it still
    // holds the id that was not found.
    int id;
    missingId: {
      id = R.id.ivChecked;
      AppImageView ivChecked = ViewBindings.findChildViewById(rootView, id);
      if (ivChecked == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtPrice;
      TextView txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txtSave;
      TextView txtSave = ViewBindings.findChildViewById(rootView, id);
      if (txtSave == null) {
        break missingId;
      }

      id = R.id.viewPopular;
      TextView viewPopular = ViewBindings.findChildViewById(rootView, id);
      if (viewPopular == null) {
        break missingId;
      }

      // The cast to FrameLayout happens only after all five lookups succeed, so a missing child is
      // reported before a root of another type would fail with ClassCastException.
      return new PremiumOptionViewBinding((FrameLayout) rootView, ivChecked, txtName, txtPrice,
          txtSave, viewPopular);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
