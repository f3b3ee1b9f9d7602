/*
 * Holds direct references to the main screen's top bar container, floating button and bottom
 * navigation. bind looks them up once in a root that must be a CoordinatorLayout.
 */
package dev.qt.hdl.calltimer.databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import dev.qt.hdl.calltimer.R;

/**
 * A view binding class for the activity_main layout file.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout topBar;

  @NonNull
  public final FloatingActionButton fabPremium;

  @NonNull
  public final BottomNavigationView bottomNav;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout topBar,
      @NonNull FloatingActionButton fabPremium, @NonNull BottomNavigationView bottomNav) {
    this.rootView = rootView;
    this.topBar = topBar;
    this.fabPremium = fabPremium;
    this.bottomNav = bottomNav;
  }

  /**
   * The return type narrows ViewBinding's View to CoordinatorLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Java evaluates arguments left to right, so the cast comes first: a wrong root type throws
    // ClassCastException before any view is searched.
    return new ActivityMainBinding((CoordinatorLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.topBar),
        ViewBindings.findChildViewById(rootView, R.id.fabPremium),
        ViewBindings.findChildViewById(rootView, R.id.bottomNav));
  }
}
