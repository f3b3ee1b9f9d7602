/*
 * Holds references to the about screen's FrameLayout and CardView, found by bind in a root that
 * must be a LinearLayout. There is no inflate, so the caller supplies the view tree.
 */
package dev.qt.hdl.calltimer.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import dev.qt.hdl.calltimer.R;

/**
 * A view binding class for the fragment_about layout file.
 */
public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout about;

  @NonNull
  public final CardView viewAds;

  private FragmentAboutBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout about,
      @NonNull CardView viewAds) {
    this.rootView = rootView;
    this.about = about;
    this.viewAds = viewAds;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // Each lookup returns the first view with that id among the root's descendants, searched child
    // by child; the root itself is not matched.
    return new FragmentAboutBinding((LinearLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.about),
        ViewBindings.findChildViewById(rootView, R.id.viewAds));
  }
}
