/*
 * Binds the content_main layout: it inflates or accepts a RelativeLayout root and fills eighteen
 * public fields with the content frame, driver toolbars, status icons, mail and voice-recording
 * controls, the trip preview and the trip info view. Callers go through inflate or bind. bind
 * makes seventeen lookups one after another and uses the root itself for the remaining field. It
 * keeps the id being searched in a single local and either returns a fully populated binding or
 * throws with the name of the first id it could not resolve.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanleza.androidmobility.R;
import com.lanleza.androidmobility.Sounds.RecordVoiceMailButton;
import com.lanleza.androidmobility.views.AutoExpandTextView;
import com.lanleza.androidmobility.views.TripInfoView;

/**
 * The type Content main binding.
 */
// CHECKSTYLE:OFF
public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout contentView;

  /**
   * ctMain holds the same object as rootView and getRoot(); it is never looked up by id.
   */
  @NonNull
  public final RelativeLayout ctMain;

  @NonNull
  public final AutoExpandTextView driverName;

  @NonNull
  public final RelativeLayout driverToolbar;

  @NonNull
  public final LinearLayout driverToolbar2;

  @NonNull
  public final FloatingActionButton fabVoiceRecord;

  @NonNull
  public final AppCompatImageView hideTripInfo;

  @NonNull
  public final TextView hideTripInfo2;

  @NonNull
  public final ImageView imgviewGps;

  @NonNull
  public final ImageView imgviewInternetLed;

  @NonNull
  public final ImageView imgviewMail;

  @NonNull
  public final ImageView imgviewUnreadMessages;

  @NonNull
  public final RelativeLayout mailLayout;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final ScrollView tripPreview;

  @NonNull
  public final TripInfoView tripinfo;

  @NonNull
  public final RecordVoiceMailButton voiceMail;

  @NonNull
  public final ImageView voiceMailBack;

  /**
   * Only bind calls this. Several parameters share a type (RelativeLayout, ImageView, TextView),
   * so a swapped argument in the call at the end of bind would still compile; the order there must
   * match this list.
   */
  private ContentMainBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout contentView,
      @NonNull RelativeLayout ctMain, @NonNull AutoExpandTextView driverName,
      @NonNull RelativeLayout driverToolbar, @NonNull LinearLayout driverToolbar2,
      @NonNull FloatingActionButton fabVoiceRecord, @NonNull AppCompatImageView hideTripInfo,
      @NonNull TextView hideTripInfo2, @NonNull ImageView imgviewGps,
      @NonNull ImageView imgviewInternetLed, @NonNull ImageView imgviewMail,
      @NonNull ImageView imgviewUnreadMessages, @NonNull RelativeLayout mailLayout,
      @NonNull ImageButton menuButton, @NonNull ScrollView tripPreview,
      @NonNull TripInfoView tripinfo, @NonNull RecordVoiceMailButton voiceMail,
      @NonNull ImageView voiceMailBack) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.ctMain = ctMain;
    this.driverName = driverName;
    this.driverToolbar = driverToolbar;
    this.driverToolbar2 = driverToolbar2;
    this.fabVoiceRecord = fabVoiceRecord;
    this.hideTripInfo = hideTripInfo;
    this.hideTripInfo2 = hideTripInfo2;
    this.imgviewGps = imgviewGps;
    this.imgviewInternetLed = imgviewInternetLed;
    this.imgviewMail = imgviewMail;
    this.imgviewUnreadMessages = imgviewUnreadMessages;
    this.mailLayout = mailLayout;
    this.menuButton = menuButton;
    this.tripPreview = tripPreview;
    this.tripinfo = tripinfo;
    this.voiceMail = voiceMail;
    this.voiceMailBack = voiceMailBack;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the new view the parent's layout
    // parameters. The returned view stays the layout root, which bind requires.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and its id is reported.
    int id;
    missingId: {
      // findChildViewById searches below the root, not the root itself, and returns null when
      // nothing matches. Its generic result is cast at assignment, so a view with this id but of
      // another class throws ClassCastException rather than taking the missing-id path.
      id = R.id.content_view;
      FrameLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      // The root stands in for ctMain with no lookup, so this cast requires the layout's root to
      // be a RelativeLayout; the constructor call casts it again.
      RelativeLayout ctMain = (RelativeLayout) rootView;

      // driverName and imgviewUnreadMessages take their ids from com.lanleza.iqdriverMobility.R,
      // while every other id here comes from the imported R.
      id = com.lanleza.iqdriverMobility.R.id.driverName;
      // The match must be an AutoExpandTextView or a subclass of it, because the result is
      // assigned to that type.
      AutoExpandTextView driverName = ViewBindings.findChildViewById(rootView, id);
      if (driverName == null) {
        break missingId;
      }

      id = R.id.driver_toolbar;
      RelativeLayout driverToolbar = ViewBindings.findChildViewById(rootView, id);
      if (driverToolbar == null) {
        break missingId;
      }

      id = R.id.driver_toolbar2;
      LinearLayout driverToolbar2 = ViewBindings.findChildViewById(rootView, id);
      if (driverToolbar2 == null) {
        break missingId;
      }

      id = R.id.fab_voiceRecord;
      FloatingActionButton fabVoiceRecord = ViewBindings.findChildViewById(rootView, id);
      if (fabVoiceRecord == null) {
        break missingId;
      }

      // hideTripInfo and hideTripInfo2 are separate views of different classes, AppCompatImageView
      // and TextView, and both ids must be present.
      id = R.id.hideTripInfo;
      AppCompatImageView hideTripInfo = ViewBindings.findChildViewById(rootView, id);
      if (hideTripInfo == null) {
        break missingId;
      }

      id = R.id.hideTripInfo2;
      TextView hideTripInfo2 = ViewBindings.findChildViewById(rootView, id);
      if (hideTripInfo2 == null) {
        break missingId;
      }

      id = R.id.imgview_gps;
      ImageView imgviewGps = ViewBindings.findChildViewById(rootView, id);
      if (imgviewGps == null) {
        break missingId;
      }

      id = R.id.imgview_internetLed;
      ImageView imgviewInternetLed = ViewBindings.findChildViewById(rootView, id);
      if (imgviewInternetLed == null) {
        break missingId;
      }

      id = R.id.imgview_mail;
      ImageView imgviewMail = ViewBindings.findChildViewById(rootView, id);
      if (imgviewMail == null) {
        break missingId;
      }

      // This id also comes from com.lanleza.iqdriverMobility.R.
      id = com.lanleza.iqdriverMobility.R.id.imgview_unread_messages;
      ImageView imgviewUnreadMessages = ViewBindings.findChildViewById(rootView, id);
      if (imgviewUnreadMessages == null) {
        break missingId;
      }

      id = R.id.mail_layout;
      RelativeLayout mailLayout = ViewBindings.findChildViewById(rootView, id);
      if (mailLayout == null) {
        break missingId;
      }

      id = R.id.menu_button;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.tripPreview;
      ScrollView tripPreview = ViewBindings.findChildViewById(rootView, id);
      if (tripPreview == null) {
        break missingId;
      }

      // TripInfoView here and RecordVoiceMailButton below are the app's own view classes, so the
      // layout must declare those classes, or subclasses, under these ids.
      id = R.id.tripinfo;
      TripInfoView tripinfo = ViewBindings.findChildViewById(rootView, id);
      if (tripinfo == null) {
        break missingId;
      }

      id = R.id.voice_mail;
      RecordVoiceMailButton voiceMail = ViewBindings.findChildViewById(rootView, id);
      if (voiceMail == null) {
        break missingId;
      }

      id = R.id.voice_mail_back;
      ImageView voiceMailBack = ViewBindings.findChildViewById(rootView, id);
      if (voiceMailBack == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as ctMain.
      return new ContentMainBinding((RelativeLayout) rootView, contentView, ctMain, driverName,
          driverToolbar, driverToolbar2, fabVoiceRecord, hideTripInfo, hideTripInfo2, imgviewGps,
          imgviewInternetLed, imgviewMail, imgviewUnreadMessages, mailLayout, menuButton, tripPreview,
          tripinfo, voiceMail, voiceMailBack);
    }
    // id still holds the value set just before the failed lookup. If voice_mail_back is the only
    // missing view, all sixteen earlier lookups succeed and the message names voice_mail_back.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps bind's @NonNull result true, since no path returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
