/*
 * Holds typed references to the 34 child views of one layout whose root is a LinearLayout. The
 * only factory is bind, which receives a tree that is already inflated and looks each view up by
 * its R.id in a fixed order. It then passes the LinearLayout root and all the views to the
 * constructor, which stores them in public final fields. A failed lookup stops the scan at once
 * and throws a NullPointerException naming the first missing id, so bind only returns an instance
 * after every lookup has found a view.
 */
package layoutbinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dev.qt.hdl.calltimer.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SettingsViewBinding implements ViewBinding {
  /**
   * The view passed to bind, stored after a cast; getRoot returns this exact object.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * btnRingtone, btnSetTime and btnVibrateTime below are LinearLayouts too, while
   * btnPrivacySettings is bound as a TextView, so code using the btn fields must not assume they
   * share one type.
   */
  @NonNull
  public final LinearLayout btnNotifyTime;

  @NonNull
  public final TextView btnPrivacySettings;

  @NonNull
  public final LinearLayout btnRingtone;

  @NonNull
  public final LinearLayout btnSetTime;

  @NonNull
  public final LinearLayout btnVibrateTime;

  /**
   * edtPhoneNumber and inputPhoneNumber are looked up separately by their own ids; the binding
   * keeps both references, and both must exist in the tree for bind to succeed.
   */
  @NonNull
  public final TextInputEditText edtPhoneNumber;

  @NonNull
  public final TextInputLayout inputPhoneNumber;

  /**
   * The two RelativeLayout fields come from ids layoutIncomingCall and layoutOutgoingCall; nothing
   * in this class ties them to the switches or status texts with similar names.
   */
  @NonNull
  public final RelativeLayout layoutIncomingCall;

  @NonNull
  public final RelativeLayout layoutOutgoingCall;

  /**
   * The RadioGroup fields and the five RadioButton fields after them are each bound directly by
   * id; the binding records no link between a button and the group holding it, so group membership
   * is not visible here.
   */
  @NonNull
  public final RadioGroup radGroupNotify;

  @NonNull
  public final RadioGroup radGroupTheme;

  @NonNull
  public final RadioButton rdbLarge;

  @NonNull
  public final RadioButton rdbMedium;

  @NonNull
  public final RadioButton rdbSmall;

  @NonNull
  public final RadioButton rdbVibAndRingtone;

  @NonNull
  public final RadioButton rdbVibrate;

  /**
   * Five SwitchCompat fields follow, one per id from swBeep to swVibrate, found in that order
   * during bind.
   */
  @NonNull
  public final SwitchCompat swBeep;

  @NonNull
  public final SwitchCompat swIncomingCall;

  @NonNull
  public final SwitchCompat swOutgoingCall;

  @NonNull
  public final SwitchCompat swReCall;

  @NonNull
  public final SwitchCompat swVibrate;

  /**
   * Ten TextView fields run from txtBeepStatus to txtVibrateStatus; like every field they are
   * final and set once in the constructor, so a new view tree needs a new call to bind.
   */
  @NonNull
  public final TextView txtBeepStatus;

  @NonNull
  public final TextView txtIncomingStatus;

  @NonNull
  public final TextView txtMinute;

  @NonNull
  public final TextView txtNotifyTime;

  @NonNull
  public final TextView txtOutgoingStatus;

  @NonNull
  public final TextView txtRecallStatus;

  @NonNull
  public final TextView txtRingtone;

  @NonNull
  public final TextView txtSecond;

  @NonNull
  public final TextView txtVibTime;

  @NonNull
  public final TextView txtVibrateStatus;

  @NonNull
  public final CardView viewAds;

  @NonNull
  public final LinearLayout viewAdsPrivacy;

  /**
   * The ViewPager2 is the last lookup in bind, so it is only reached when all 33 earlier views
   * were found.
   */
  @NonNull
  public final ViewPager2 vpClockType;

  public SettingsViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnNotifyTime,
      @NonNull TextView btnPrivacySettings, @NonNull LinearLayout btnRingtone,
      @NonNull LinearLayout btnSetTime, @NonNull LinearLayout btnVibrateTime,
      @NonNull TextInputEditText edtPhoneNumber, @NonNull TextInputLayout inputPhoneNumber,
      @NonNull RelativeLayout layoutIncomingCall, @NonNull RelativeLayout layoutOutgoingCall,
      @NonNull RadioGroup radGroupNotify, @NonNull RadioGroup radGroupTheme,
      @NonNull RadioButton rdbLarge, @NonNull RadioButton rdbMedium, @NonNull RadioButton rdbSmall,
      @NonNull RadioButton rdbVibAndRingtone, @NonNull RadioButton rdbVibrate,
      @NonNull SwitchCompat swBeep, @NonNull SwitchCompat swIncomingCall,
      @NonNull SwitchCompat swOutgoingCall, @NonNull SwitchCompat swReCall,
      @NonNull SwitchCompat swVibrate, @NonNull TextView txtBeepStatus,
      @NonNull TextView txtIncomingStatus, @NonNull TextView txtMinute,
      @NonNull TextView txtNotifyTime, @NonNull TextView txtOutgoingStatus,
      @NonNull TextView txtRecallStatus, @NonNull TextView txtRingtone, @NonNull TextView txtSecond,
      @NonNull TextView txtVibTime, @NonNull TextView txtVibrateStatus, @NonNull CardView viewAds,
      @NonNull LinearLayout viewAdsPrivacy, @NonNull ViewPager2 vpClockType) {
    this.rootView = rootView;
    this.btnNotifyTime = btnNotifyTime;
    this.btnPrivacySettings = btnPrivacySettings;
    this.btnRingtone = btnRingtone;
    this.btnSetTime = btnSetTime;
    this.btnVibrateTime = btnVibrateTime;
    this.edtPhoneNumber = edtPhoneNumber;
    this.inputPhoneNumber = inputPhoneNumber;
    this.layoutIncomingCall = layoutIncomingCall;
    this.layoutOutgoingCall = layoutOutgoingCall;
    this.radGroupNotify = radGroupNotify;
    this.radGroupTheme = radGroupTheme;
    this.rdbLarge = rdbLarge;
    this.rdbMedium = rdbMedium;
    this.rdbSmall = rdbSmall;
    this.rdbVibAndRingtone = rdbVibAndRingtone;
    this.rdbVibrate = rdbVibrate;
    this.swBeep = swBeep;
    this.swIncomingCall = swIncomingCall;
    this.swOutgoingCall = swOutgoingCall;
    this.swReCall = swReCall;
    this.swVibrate = swVibrate;
    this.txtBeepStatus = txtBeepStatus;
    this.txtIncomingStatus = txtIncomingStatus;
    this.txtMinute = txtMinute;
    this.txtNotifyTime = txtNotifyTime;
    this.txtOutgoingStatus = txtOutgoingStatus;
    this.txtRecallStatus = txtRecallStatus;
    this.txtRingtone = txtRingtone;
    this.txtSecond = txtSecond;
    this.txtVibTime = txtVibTime;
    this.txtVibrateStatus = txtVibrateStatus;
    this.viewAds = viewAds;
    this.viewAdsPrivacy = viewAdsPrivacy;
    this.vpClockType = vpClockType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Searches rootView for each of 34 ids, and the first one not found stops the search. Example:
   * if btnNotifyTime and btnPrivacySettings are found but btnRingtone is not, the break leaves id
   * equal to R.id.btnRingtone, the message ends with the resource name for id/btnRingtone, and no
   * view after it is looked up.
   */
  @NonNull
  public static SettingsViewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the code after the block can still read the last id
    // tried.
    int id;
    // Leaving this block by break is the only way to reach the throw; a full pass returns from
    // inside it.
    missingId: {
      id = R.id.btnNotifyTime;
      // findChildViewById returns the view with this id under rootView, or null; if the view under
      // this id is of another class, the assignment throws ClassCastException instead of breaking.
      LinearLayout btnNotifyTime = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifyTime == null) {
        break missingId;
      }

      // Every step has the same shape: set id, look up, break on null. Adding a view means adding
      // a step here, a field, a constructor parameter and an argument in the return, all in
      // matching order.
      id = R.id.btnPrivacySettings;
      TextView btnPrivacySettings = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacySettings == null) {
        break missingId;
      }

      id = R.id.btnRingtone;
      LinearLayout btnRingtone = ViewBindings.findChildViewById(rootView, id);
      if (btnRingtone == null) {
        break missingId;
      }

      id = R.id.btnSetTime;
      LinearLayout btnSetTime = ViewBindings.findChildViewById(rootView, id);
      if (btnSetTime == null) {
        break missingId;
      }

      id = R.id.btnVibrateTime;
      LinearLayout btnVibrateTime = ViewBindings.findChildViewById(rootView, id);
      if (btnVibrateTime == null) {
        break missingId;
      }

      id = R.id.edtPhoneNumber;
      TextInputEditText edtPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (edtPhoneNumber == null) {
        break missingId;
      }

      id = R.id.inputPhoneNumber;
      TextInputLayout inputPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (inputPhoneNumber == null) {
        break missingId;
      }

      id = R.id.layoutIncomingCall;
      RelativeLayout layoutIncomingCall = ViewBindings.findChildViewById(rootView, id);
      if (layoutIncomingCall == null) {
        break missingId;
      }

      id = R.id.layoutOutgoingCall;
      RelativeLayout layoutOutgoingCall = ViewBindings.findChildViewById(rootView, id);
      if (layoutOutgoingCall == null) {
        break missingId;
      }

      // The two RadioGroups are checked before any RadioButton, so when a group and one of its
      // buttons are both absent, the group's id is the one reported.
      id = R.id.radGroupNotify;
      RadioGroup radGroupNotify = ViewBindings.findChildViewById(rootView, id);
      if (radGroupNotify == null) {
        break missingId;
      }

      id = R.id.radGroupTheme;
      RadioGroup radGroupTheme = ViewBindings.findChildViewById(rootView, id);
      if (radGroupTheme == null) {
        break missingId;
      }

      id = R.id.rdbLarge;
      RadioButton rdbLarge = ViewBindings.findChildViewById(rootView, id);
      if (rdbLarge == null) {
        break missingId;
      }

      id = R.id.rdbMedium;
      RadioButton rdbMedium = ViewBindings.findChildViewById(rootView, id);
      if (rdbMedium == null) {
        break missingId;
      }

      id = R.id.rdbSmall;
      RadioButton rdbSmall = ViewBindings.findChildViewById(rootView, id);
      if (rdbSmall == null) {
        break missingId;
      }

      id = R.id.rdbVibAndRingtone;
      RadioButton rdbVibAndRingtone = ViewBindings.findChildViewById(rootView, id);
      if (rdbVibAndRingtone == null) {
        break missingId;
      }

      id = R.id.rdbVibrate;
      RadioButton rdbVibrate = ViewBindings.findChildViewById(rootView, id);
      if (rdbVibrate == null) {
        break missingId;
      }

      id = R.id.swBeep;
      SwitchCompat swBeep = ViewBindings.findChildViewById(rootView, id);
      if (swBeep == null) {
        break missingId;
      }

      id = R.id.swIncomingCall;
      SwitchCompat swIncomingCall = ViewBindings.findChildViewById(rootView, id);
      if (swIncomingCall == null) {
        break missingId;
      }

      id = R.id.swOutgoingCall;
      SwitchCompat swOutgoingCall = ViewBindings.findChildViewById(rootView, id);
      if (swOutgoingCall == null) {
        break missingId;
      }

      id = R.id.swReCall;
      SwitchCompat swReCall = ViewBindings.findChildViewById(rootView, id);
      if (swReCall == null) {
        break missingId;
      }

      id = R.id.swVibrate;
      SwitchCompat swVibrate = ViewBindings.findChildViewById(rootView, id);
      if (swVibrate == null) {
        break missingId;
      }

      id = R.id.txtBeepStatus;
      TextView txtBeepStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtBeepStatus == null) {
        break missingId;
      }

      id = R.id.txtIncomingStatus;
      TextView txtIncomingStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtIncomingStatus == null) {
        break missingId;
      }

      id = R.id.txtMinute;
      TextView txtMinute = ViewBindings.findChildViewById(rootView, id);
      if (txtMinute == null) {
        break missingId;
      }

      id = R.id.txtNotifyTime;
      TextView txtNotifyTime = ViewBindings.findChildViewById(rootView, id);
      if (txtNotifyTime == null) {
        break missingId;
      }

      id = R.id.txtOutgoingStatus;
      TextView txtOutgoingStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtOutgoingStatus == null) {
        break missingId;
      }

      id = R.id.txtRecallStatus;
      TextView txtRecallStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtRecallStatus == null) {
        break missingId;
      }

      id = R.id.txtRingtone;
      TextView txtRingtone = ViewBindings.findChildViewById(rootView, id);
      if (txtRingtone == null) {
        break missingId;
      }

      id = R.id.txtSecond;
      TextView txtSecond = ViewBindings.findChildViewById(rootView, id);
      if (txtSecond == null) {
        break missingId;
      }

      id = R.id.txtVibTime;
      TextView txtVibTime = ViewBindings.findChildViewById(rootView, id);
      if (txtVibTime == null) {
        break missingId;
      }

      id = R.id.txtVibrateStatus;
      TextView txtVibrateStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtVibrateStatus == null) {
        break missingId;
      }

      id = R.id.viewAds;
      CardView viewAds = ViewBindings.findChildViewById(rootView, id);
      if (viewAds == null) {
        break missingId;
      }

      id = R.id.viewAdsPrivacy;
      LinearLayout viewAdsPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (viewAdsPrivacy == null) {
        break missingId;
      }

      id = R.id.vpClockType;
      ViewPager2 vpClockType = ViewBindings.findChildViewById(rootView, id);
      if (vpClockType == null) {
        break missingId;
      }

      // The cast of rootView to LinearLayout is done only here, so a missing child is reported
      // before a root of another type would throw ClassCastException. The arguments follow the
      // constructor's parameter order, and many share a type, so swapping two TextViews would
      // still compile.
      return new SettingsViewBinding((LinearLayout) rootView, btnNotifyTime, btnPrivacySettings,
          btnRingtone, btnSetTime, btnVibrateTime, edtPhoneNumber, inputPhoneNumber,
          layoutIncomingCall, layoutOutgoingCall, radGroupNotify, radGroupTheme, rdbLarge,
          rdbMedium, rdbSmall, rdbVibAndRingtone, rdbVibrate, swBeep, swIncomingCall,
          swOutgoingCall, swReCall, swVibrate, txtBeepStatus, txtIncomingStatus, txtMinute,
          txtNotifyTime, txtOutgoingStatus, txtRecallStatus, txtRingtone, txtSecond, txtVibTime,
          txtVibrateStatus, viewAds, viewAdsPrivacy, vpClockType);
    }
    // getResourceName turns the numeric id into its full resource name for the message, and
    // NullPointerException is the type thrown for every missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
