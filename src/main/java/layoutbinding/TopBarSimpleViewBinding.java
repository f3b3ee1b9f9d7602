/*
 * Binds the top_bar_simple layout, a FrameLayout root holding an ImageButton and a TextView.
 * inflate builds the tree and passes it to bind, which finds both children by id and returns them
 * in a new instance, or throws a NullPointerException naming the first id not found.
 */
package layoutbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dev.qt.hdl.calltimer.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * A view binding class for the top_bar_simple layout file.
 */
public final class TopBarSimpleViewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Comes from id abBack; titleText comes from abTxtTitle, the same id the main top bar binding
   * reads its title from.
   */
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView titleText;

  public TopBarSimpleViewBinding(@NonNull FrameLayout rootView, @NonNull ImageButton backButton,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopBarSimpleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true a null parent throws at addView; with false, the root is returned
    // unattached for the caller to place.
    View root = inflater.inflate(R.layout.top_bar_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopBarSimpleViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.abBack;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.abTxtTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast happens only after both lookups succeed, so a missing child is reported ahead of
      // a wrong root type.
      return new TopBarSimpleViewBinding((FrameLayout) rootView, backButton, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
