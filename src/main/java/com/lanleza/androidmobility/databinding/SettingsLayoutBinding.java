/*
 * Binds the settings screen: inflate reads R.layout.settings_layout into a view tree, and bind
 * looks up each required child view by id and hands them all to the private constructor, which
 * keeps them in final fields. bind checks the children in a fixed order and throws a
 * NullPointerException naming the first id it cannot find, so a returned binding always has every
 * field set. Callers either inflate a fresh tree or pass an already inflated one to bind, and in
 * both cases the root must be a RelativeLayout. Most ids are read from
 * com.lanleza.iqdriverMobility.R and a few from com.lanleza.androidmobility.R.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

/**
 * Holds the root and one final reference per required child; instances come only from bind, since
 * the constructor is private.
 */
public final class SettingsLayoutBinding implements ViewBinding {
  /**
   * Top of the inflated tree, returned by getRoot; bind fills it by casting the view it was given
   * to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout backHeader;

  @NonNull
  public final RadioButton btnDDmm;

  @NonNull
  public final RadioButton btnFastest;

  @NonNull
  public final RadioButton btnGMapExternal;

  @NonNull
  public final RadioButton btnImperial;

  @NonNull
  public final RadioButton btnMMdd;

  @NonNull
  public final RadioButton btnMetric;

  @NonNull
  public final RadioButton btnShortest;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final RadioButton btnSysDefault;

  @NonNull
  public final RadioButton btnWaze;

  @NonNull
  public final CheckBox cboxAutoOpenSignature;

  @NonNull
  public final CheckBox cboxAutoShowForms;

  @NonNull
  public final CheckBox cboxIncludeFerries;

  @NonNull
  public final CheckBox cboxIncludeHighways;

  @NonNull
  public final CheckBox cboxIncludeRoadsWithTolls;

  @NonNull
  public final CheckBox cboxNotifyUnconfirmed;

  @NonNull
  public final CheckBox cboxResumeStateOfApp;

  @NonNull
  public final CheckBox cboxVoicemailAutoPlay;

  @NonNull
  public final ImageView imgbuttonBack;

  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final RadioButton rbDarkAuto;

  @NonNull
  public final RadioButton rbDarkDark;

  @NonNull
  public final RadioButton rbDarkLight;

  /**
   * The RadioGroup fields are bound separately from the RadioButton fields; which buttons sit in
   * which group is set by the layout, and this class does not link them.
   */
  @NonNull
  public final RadioGroup rgDarkmode;

  @NonNull
  public final RadioGroup rgDateFormat;

  @NonNull
  public final RadioGroup rgNavigationSource;

  @NonNull
  public final RadioGroup rgRouteMethod;

  @NonNull
  public final RadioGroup rgUnitSystem;

  /**
   * The SeekBar fields come back with whatever range and progress the layout gives them; this
   * class sets no value on any view.
   */
  @NonNull
  public final SeekBar sbTextSize;

  @NonNull
  public final SeekBar sbVoicemailRecordSize;

  @NonNull
  public final SeekBar sbVolume;

  /**
   * separator and separator2 are looked up by ids from com.lanleza.androidmobility.R, as are
   * imgbuttonBack and textBack.
   */
  @NonNull
  public final FrameLayout separator;

  @NonNull
  public final FrameLayout separator2;

  @NonNull
  public final TextView textBack;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each argument is non-null;
   * the constructor just stores the references and does not touch the views.
   */
  private SettingsLayoutBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout backHeader,
      @NonNull RadioButton btnDDmm, @NonNull RadioButton btnFastest,
      @NonNull RadioButton btnGMapExternal, @NonNull RadioButton btnImperial,
      @NonNull RadioButton btnMMdd, @NonNull RadioButton btnMetric, @NonNull RadioButton btnShortest,
      @NonNull Button btnSubmit, @NonNull RadioButton btnSysDefault, @NonNull RadioButton btnWaze,
      @NonNull CheckBox cboxAutoOpenSignature, @NonNull CheckBox cboxAutoShowForms,
      @NonNull CheckBox cboxIncludeFerries, @NonNull CheckBox cboxIncludeHighways,
      @NonNull CheckBox cboxIncludeRoadsWithTolls, @NonNull CheckBox cboxNotifyUnconfirmed,
      @NonNull CheckBox cboxResumeStateOfApp, @NonNull CheckBox cboxVoicemailAutoPlay,
      @NonNull ImageView imgbuttonBack, @NonNull LinearLayout layoutHeader,
      @NonNull RadioButton rbDarkAuto, @NonNull RadioButton rbDarkDark,
      @NonNull RadioButton rbDarkLight, @NonNull RadioGroup rgDarkmode,
      @NonNull RadioGroup rgDateFormat, @NonNull RadioGroup rgNavigationSource,
      @NonNull RadioGroup rgRouteMethod, @NonNull RadioGroup rgUnitSystem,
      @NonNull SeekBar sbTextSize, @NonNull SeekBar sbVoicemailRecordSize,
      @NonNull SeekBar sbVolume, @NonNull FrameLayout separator, @NonNull FrameLayout separator2,
      @NonNull TextView textBack) {
    this.rootView = rootView;
    this.backHeader = backHeader;
    this.btnDDmm = btnDDmm;
    this.btnFastest = btnFastest;
    this.btnGMapExternal = btnGMapExternal;
    this.btnImperial = btnImperial;
    this.btnMMdd = btnMMdd;
    this.btnMetric = btnMetric;
    this.btnShortest = btnShortest;
    this.btnSubmit = btnSubmit;
    this.btnSysDefault = btnSysDefault;
    this.btnWaze = btnWaze;
    this.cboxAutoOpenSignature = cboxAutoOpenSignature;
    this.cboxAutoShowForms = cboxAutoShowForms;
    this.cboxIncludeFerries = cboxIncludeFerries;
    this.cboxIncludeHighways = cboxIncludeHighways;
    this.cboxIncludeRoadsWithTolls = cboxIncludeRoadsWithTolls;
    this.cboxNotifyUnconfirmed = cboxNotifyUnconfirmed;
    this.cboxResumeStateOfApp = cboxResumeStateOfApp;
    this.cboxVoicemailAutoPlay = cboxVoicemailAutoPlay;
    this.imgbuttonBack = imgbuttonBack;
    this.layoutHeader = layoutHeader;
    this.rbDarkAuto = rbDarkAuto;
    this.rbDarkDark = rbDarkDark;
    this.rbDarkLight = rbDarkLight;
    this.rgDarkmode = rgDarkmode;
    this.rgDateFormat = rgDateFormat;
    this.rgNavigationSource = rgNavigationSource;
    this.rgRouteMethod = rgRouteMethod;
    this.rgUnitSystem = rgUnitSystem;
    this.sbTextSize = sbTextSize;
    this.sbVoicemailRecordSize = sbVoicemailRecordSize;
    this.sbVolume = sbVolume;
    this.separator = separator;
    this.separator2 = separator2;
    this.textBack = textBack;
  }

  /**
   * Returns the same RelativeLayout instance on every call; this is the view callers attach or set
   * as content to show the screen.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a parent,
   * and the caller must add the result to a view hierarchy itself.
   */
  @NonNull
  public static SettingsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates, optionally attaches, then binds; it fails with a NullPointerException if the layout
   * lacks any required child.
   */
  @NonNull
  public static SettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params that fit it, while false keeps inflate
    // returning the layout's own root rather than the parent, which bind needs as its argument.
    View root = inflater.inflate(R.layout.settings_layout, parent, false);
    // attachToParent set to true requires a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, but the lookups only search below root, so attaching does
    // not change what they find.
    return bind(root);
  }

  /**
   * Takes an existing tree, for example one inflated elsewhere, and resolves every required child
   * below rootView; it either returns a full binding or throws.
   */
  @NonNull
  public static SettingsLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // The labeled block lets any failed lookup break straight to the error code after it, with id
    // still holding the id it was trying. If btn_fastest is missing, for example, id holds that
    // constant when the break runs, the message names btn_fastest, and the checks after it are
    // skipped.
    missingId: {
      // The lookups run in field order, so when several views are missing only the first one in
      // this sequence is reported.
      id = com.lanleza.iqdriverMobility.R.id.back_header;
      // findChildViewById searches the children of rootView, not rootView itself, and returns null
      // when no view carries the id.
      LinearLayout backHeader = ViewBindings.findChildViewById(rootView, id);
      if (backHeader == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.btn_DDmm;
      RadioButton btnDDmm = ViewBindings.findChildViewById(rootView, id);
      if (btnDDmm == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.btn_fastest;
      RadioButton btnFastest = ViewBindings.findChildViewById(rootView, id);
      if (btnFastest == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.btn_gMapExternal;
      RadioButton btnGMapExternal = ViewBindings.findChildViewById(rootView, id);
      if (btnGMapExternal == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.btn_imperial;
      RadioButton btnImperial = ViewBindings.findChildViewById(rootView, id);
      if (btnImperial == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.btn_MMdd;
      RadioButton btnMMdd = ViewBindings.findChildViewById(rootView, id);
      if (btnMMdd == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.btn_metric;
      RadioButton btnMetric = ViewBindings.findChildViewById(rootView, id);
      if (btnMetric == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.btn_shortest;
      RadioButton btnShortest = ViewBindings.findChildViewById(rootView, id);
      if (btnShortest == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.btn_Submit;
      // The lookup is generic, so the view is cast to the declared type on assignment; a view with
      // this id but a different class throws ClassCastException instead of coming back as null.
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.btn_sysDefault;
      RadioButton btnSysDefault = ViewBindings.findChildViewById(rootView, id);
      if (btnSysDefault == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.btn_waze;
      RadioButton btnWaze = ViewBindings.findChildViewById(rootView, id);
      if (btnWaze == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.cbox_autoOpenSignature;
      CheckBox cboxAutoOpenSignature = ViewBindings.findChildViewById(rootView, id);
      if (cboxAutoOpenSignature == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.cbox_autoShowForms;
      CheckBox cboxAutoShowForms = ViewBindings.findChildViewById(rootView, id);
      if (cboxAutoShowForms == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.cbox_includeFerries;
      CheckBox cboxIncludeFerries = ViewBindings.findChildViewById(rootView, id);
      if (cboxIncludeFerries == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.cbox_includeHighways;
      CheckBox cboxIncludeHighways = ViewBindings.findChildViewById(rootView, id);
      if (cboxIncludeHighways == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.cbox_includeRoadsWithTolls;
      CheckBox cboxIncludeRoadsWithTolls = ViewBindings.findChildViewById(rootView, id);
      if (cboxIncludeRoadsWithTolls == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.cbox_notifyUnconfirmed;
      CheckBox cboxNotifyUnconfirmed = ViewBindings.findChildViewById(rootView, id);
      if (cboxNotifyUnconfirmed == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.cbox_resumeStateOfApp;
      CheckBox cboxResumeStateOfApp = ViewBindings.findChildViewById(rootView, id);
      if (cboxResumeStateOfApp == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.cbox_voicemailAutoPlay;
      CheckBox cboxVoicemailAutoPlay = ViewBindings.findChildViewById(rootView, id);
      if (cboxVoicemailAutoPlay == null) {
        break missingId;
      }

      // This id comes from com.lanleza.androidmobility.R, while most above come from
      // com.lanleza.iqdriverMobility.R. A view matches only if its id equals the constant from the
      // class named on its line.
      id = R.id.imgbutton_Back;
      ImageView imgbuttonBack = ViewBindings.findChildViewById(rootView, id);
      if (imgbuttonBack == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.layout_header;
      LinearLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.rb_dark_auto;
      RadioButton rbDarkAuto = ViewBindings.findChildViewById(rootView, id);
      if (rbDarkAuto == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.rb_dark_dark;
      RadioButton rbDarkDark = ViewBindings.findChildViewById(rootView, id);
      if (rbDarkDark == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.rb_dark_light;
      RadioButton rbDarkLight = ViewBindings.findChildViewById(rootView, id);
      if (rbDarkLight == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.rg_darkmode;
      RadioGroup rgDarkmode = ViewBindings.findChildViewById(rootView, id);
      if (rgDarkmode == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.rg_dateFormat;
      RadioGroup rgDateFormat = ViewBindings.findChildViewById(rootView, id);
      if (rgDateFormat == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.rg_navigationSource;
      RadioGroup rgNavigationSource = ViewBindings.findChildViewById(rootView, id);
      if (rgNavigationSource == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.rg_routeMethod;
      RadioGroup rgRouteMethod = ViewBindings.findChildViewById(rootView, id);
      if (rgRouteMethod == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.rg_unitSystem;
      RadioGroup rgUnitSystem = ViewBindings.findChildViewById(rootView, id);
      if (rgUnitSystem == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.sb_textSize;
      SeekBar sbTextSize = ViewBindings.findChildViewById(rootView, id);
      if (sbTextSize == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.sb_voicemailRecordSize;
      SeekBar sbVoicemailRecordSize = ViewBindings.findChildViewById(rootView, id);
      if (sbVoicemailRecordSize == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.sb_volume;
      SeekBar sbVolume = ViewBindings.findChildViewById(rootView, id);
      if (sbVolume == null) {
        break missingId;
      }

      id = R.id.separator;
      FrameLayout separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.separator2;
      FrameLayout separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.text_Back;
      TextView textBack = ViewBindings.findChildViewById(rootView, id);
      if (textBack == null) {
        break missingId;
      }

      // This is reached only after every lookup has succeeded; the cast still throws
      // ClassCastException if rootView is not a RelativeLayout, even though all the children were
      // found.
      return new SettingsLayoutBinding((RelativeLayout) rootView, backHeader, btnDDmm, btnFastest,
          btnGMapExternal, btnImperial, btnMMdd, btnMetric, btnShortest, btnSubmit, btnSysDefault,
          btnWaze, cboxAutoOpenSignature, cboxAutoShowForms, cboxIncludeFerries,
          cboxIncludeHighways, cboxIncludeRoadsWithTolls, cboxNotifyUnconfirmed, cboxResumeStateOfApp,
          cboxVoicemailAutoPlay, imgbuttonBack, layoutHeader, rbDarkAuto, rbDarkDark, rbDarkLight,
          rgDarkmode, rgDateFormat, rgNavigationSource, rgRouteMethod, rgUnitSystem, sbTextSize,
          sbVoicemailRecordSize, sbVolume, separator, separator2, textBack);
    }
    // Turns the numeric id into its full resource name, in package:type/entry form, so the message
    // names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than null returned, so no caller ever receives a
    // binding with some fields unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
