/*
 * Gives code typed references to this layout's buttons, logo, avatar, text views and cards. bind
 * walks the given tree once in a fixed order. It either returns a binding that holds every view or
 * throws, naming the first id it did not find. The constructor accepts ready views without checks.
 * Each field refers to the same view object that sits in the tree, so changes made through the
 * binding show on screen.
 */
package dev.qt.hdl.calltimer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.views.widget.image.CircleImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds one reference for each of the sixteen required views of an account layout whose root is a
 * ScrollView. Only bind is offered, so the caller must already have the view tree.
 */
public final class FragmentPremiumBinding implements ViewBinding {
  /**
   * Public here and also returned by getRoot; both give the same ScrollView.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final MaterialButton btnAuthGg;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnRenew;

  @NonNull
  public final Button btnUpgrade;

  @NonNull
  public final ImageView imgLogo;

  /**
   * Typed as the app's CircleImageView, so the layout element must be that class or a subclass for
   * the lookup's cast to succeed.
   */
  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final TextView txtContent;

  @NonNull
  public final TextView txtDateExpired;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtUserEmail;

  @NonNull
  public final TextView txtUserName;

  @NonNull
  public final TextView txtUserPackage;

  @NonNull
  public final CardView viewConnectGg;

  @NonNull
  public final CardView viewInfoUser;

  @NonNull
  public final CardView viewUpgrade;

  /**
   * Public and free of checks: it stores whatever it is given. A caller building one by hand must
   * supply all seventeen views, root first, in this order.
   */
  public FragmentPremiumBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnAuthGg,
      @NonNull ImageButton btnDelete, @NonNull MaterialButton btnLogout,
      @NonNull MaterialButton btnRenew, @NonNull Button btnUpgrade, @NonNull ImageView imgLogo,
      @NonNull CircleImageView ivAvatar, @NonNull TextView txtContent,
      @NonNull TextView txtDateExpired, @NonNull TextView txtTitle, @NonNull TextView txtUserEmail,
      @NonNull TextView txtUserName, @NonNull TextView txtUserPackage,
      @NonNull CardView viewConnectGg, @NonNull CardView viewInfoUser,
      @NonNull CardView viewUpgrade) {
    // Plain assignments, so each field refers to the very view that was passed in.
    this.rootView = rootView;
    this.btnAuthGg = btnAuthGg;
    this.btnDelete = btnDelete;
    this.btnLogout = btnLogout;
    this.btnRenew = btnRenew;
    this.btnUpgrade = btnUpgrade;
    this.imgLogo = imgLogo;
    this.ivAvatar = ivAvatar;
    this.txtContent = txtContent;
    this.txtDateExpired = txtDateExpired;
    this.txtTitle = txtTitle;
    this.txtUserEmail = txtUserEmail;
    this.txtUserName = txtUserName;
    this.txtUserPackage = txtUserPackage;
    this.viewConnectGg = viewConnectGg;
    this.viewInfoUser = viewInfoUser;
    this.viewUpgrade = viewUpgrade;
  }

  /**
   * The return type narrows ViewBinding's View to ScrollView, so callers of getRoot need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Does no inflating and adds nothing to the tree; it only searches the given root. Each lookup
   * covers the root's children and their descendants, not the root itself, and takes the first
   * view with that id in child order.
   */
  @NonNull
  public static FragmentPremiumBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup, so after a break it still holds the id that was not found.
    int id;
    // Any null lookup leaves this block and reaches the throw below. If several views are missing,
    // only the first in this order is reported.
    missingId: {
      // If the root is not a ViewGroup, every lookup returns null. The first lookup then fails and
      // the error names btnAuthGg before the ScrollView cast is reached.
      id = R.id.btnAuthGg;
      // The result is cast to the declared type on assignment. A layout element of an unrelated
      // class fails here with ClassCastException instead of returning null.
      MaterialButton btnAuthGg = ViewBindings.findChildViewById(rootView, id);
      if (btnAuthGg == null) {
        break missingId;
      }

      // The lookups run in alphabetical order of id name, so with both txtTitle and viewUpgrade
      // missing, the message names txtTitle.
      id = R.id.btnDelete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnRenew;
      MaterialButton btnRenew = ViewBindings.findChildViewById(rootView, id);
      if (btnRenew == null) {
        break missingId;
      }

      id = R.id.btnUpgrade;
      Button btnUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgrade == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.txtContent;
      TextView txtContent = ViewBindings.findChildViewById(rootView, id);
      if (txtContent == null) {
        break missingId;
      }

      id = R.id.txtDateExpired;
      TextView txtDateExpired = ViewBindings.findChildViewById(rootView, id);
      if (txtDateExpired == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtUserEmail;
      TextView txtUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtUserEmail == null) {
        break missingId;
      }

      id = R.id.txtUserName;
      TextView txtUserName = ViewBindings.findChildViewById(rootView, id);
      if (txtUserName == null) {
        break missingId;
      }

      id = R.id.txtUserPackage;
      TextView txtUserPackage = ViewBindings.findChildViewById(rootView, id);
      if (txtUserPackage == null) {
        break missingId;
      }

      // The three CardView lookups come last, so a missing card is reported only if every button,
      // image and text view was found.
      id = R.id.viewConnectGg;
      CardView viewConnectGg = ViewBindings.findChildViewById(rootView, id);
      if (viewConnectGg == null) {
        break missingId;
      }

      id = R.id.viewInfoUser;
      CardView viewInfoUser = ViewBindings.findChildViewById(rootView, id);
      if (viewInfoUser == null) {
        break missingId;
      }

      // This is the last check, so getting past it means all sixteen views were found.
      id = R.id.viewUpgrade;
      CardView viewUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (viewUpgrade == null) {
        break missingId;
      }

      // This cast runs only after all sixteen lookups succeed. A root that is not a ScrollView
      // throws ClassCastException here, not the missing-view error.
      return new FragmentPremiumBinding((ScrollView) rootView, btnAuthGg, btnDelete, btnLogout,
          btnRenew, btnUpgrade, imgLogo, ivAvatar, txtContent, txtDateExpired, txtTitle,
          txtUserEmail, txtUserName, txtUserPackage, viewConnectGg, viewInfoUser, viewUpgrade);
    }
    // getResourceName returns the full name, in the form package:id/entry. For a missing title the
    // message reads "Missing required view with ID: package:id/txtTitle".
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so bind declares no throws clause. The message is the
    // only place the missing id appears.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
