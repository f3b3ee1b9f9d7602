/*
 * Holds direct references to the welcome screen's pager, tab dots and three buttons. Only bind is
 * offered, so the caller inflates the layout and passes its root. That root must be a
 * LinearLayout, or the cast throws ClassCastException.
 */
package dev.qt.hdl.calltimer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import dev.qt.hdl.calltimer.R;

/**
 * A view binding class for the act_welcome layout file.
 */
public final class ActWelcomeBinding implements ViewBinding {
  /**
   * The same object that getRoot returns; it is private, so callers reach the root only through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final TabLayout tabDots;

  @NonNull
  public final Button btnSkip;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnFinish;

  private ActWelcomeBinding(@NonNull LinearLayout rootView, @NonNull ViewPager2 viewPager,
      @NonNull TabLayout tabDots, @NonNull Button btnSkip, @NonNull Button btnNext,
      @NonNull Button btnFinish) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.tabDots = tabDots;
    this.btnSkip = btnSkip;
    this.btnNext = btnNext;
    this.btnFinish = btnFinish;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActWelcomeBinding bind(@NonNull View rootView) {
    // Each lookup searches the root's children and their descendants and returns the first view
    // with that id. An id set on the root itself is not found.
    return new ActWelcomeBinding((LinearLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.viewPager),
        ViewBindings.findChildViewById(rootView, R.id.tabDots),
        ViewBindings.findChildViewById(rootView, R.id.btnSkip),
        ViewBindings.findChildViewById(rootView, R.id.btnNext),
        ViewBindings.findChildViewById(rootView, R.id.btnFinish));
  }
}
