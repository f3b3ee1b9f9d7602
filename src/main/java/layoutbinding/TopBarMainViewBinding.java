/*
 * Binds the top_bar_main layout: inflate creates the tree under an optional parent and passes its
 * FrameLayout root to bind. bind finds two ImageButtons and a TextView by id and stores them with
 * the root. The field names differ from the ids they come from, so code that refers to the
 * layout's ids must map them to these names.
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
 * A view binding class for the top_bar_main layout file.
 */
public final class TopBarMainViewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Filled from the view with id abBtnMessage; shareButton below comes from abBtnShare and
   * titleText from abTxtTitle.
   */
  @NonNull
  public final ImageButton messageButton;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final TextView titleText;

  public TopBarMainViewBinding(@NonNull FrameLayout rootView, @NonNull ImageButton messageButton,
      @NonNull ImageButton shareButton, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.messageButton = messageButton;
    this.shareButton = shareButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopBarMainViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation; attaching to it happens below
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.top_bar_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopBarMainViewBinding bind(@NonNull View rootView) {
    // On a failed lookup id names the view reported in the exception; abBtnMessage is tried first,
    // so it is the one reported when every child is absent.
    int id;
    missingId: {
      id = R.id.abBtnMessage;
      ImageButton messageButton = ViewBindings.findChildViewById(rootView, id);
      if (messageButton == null) {
        break missingId;
      }

      id = R.id.abBtnShare;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.abTxtTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed, so a missing child is reported before a root
      // that is not a FrameLayout would fail the cast.
      return new TopBarMainViewBinding((FrameLayout) rootView, messageButton, shareButton,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
