/*
 * Wraps a layout that is a single ImageView with no children, so there is nothing to look up and
 * bind only casts the given root.
 */
package dev.qt.hdl.calltimer.databinding;

import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the activity_splash_screen layout file.
 */
public final class ActivitySplashScreenBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private ActivitySplashScreenBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashScreenBinding bind(@NonNull View rootView) {
    // A root of any other type throws ClassCastException.
    return new ActivitySplashScreenBinding((ImageView) rootView);
  }
}
