/*
 * Binds the message_content layout, which has fourteen required child views under a LinearLayout
 * root. They are seven TextViews, three LinearLayouts, a Button, a ProgressBar, a SeekBar and an
 * ImageView. inflate() builds the tree and hands it to bind(). bind() looks the children up one by
 * one in declaration order, stops at the first that is absent, and otherwise passes all of them to
 * the private constructor. The resulting binding holds only these view references and adds no
 * behaviour of its own.
 */
package com.lanleza.androidmobility.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanleza.androidmobility.R;

public final class MessageContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonShowmore;

  @NonNull
  public final LinearLayout layoutMessageBubble;

  @NonNull
  public final LinearLayout layoutVoiceMessageBubble;

  @NonNull
  public final TextView mpCurrent;

  @NonNull
  public final TextView mpDuration;

  @NonNull
  public final TextView mpSeparator;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final LinearLayout textHeader;

  @NonNull
  public final TextView textMessageBody;

  @NonNull
  public final TextView textMessageDate;

  @NonNull
  public final TextView textMessageSender;

  @NonNull
  public final TextView textReply;

  /**
   * Typed as SeekBar, which extends ProgressBar, so the view under voice_loadingBar must be a
   * SeekBar or a subclass. A plain ProgressBar there fails the assignment in bind() with
   * ClassCastException.
   */
  @NonNull
  public final SeekBar voiceLoadingBar;

  @NonNull
  public final ImageView voicePlayButton;

  private MessageContentBinding(@NonNull LinearLayout rootView, @NonNull Button buttonShowmore,
      @NonNull LinearLayout layoutMessageBubble, @NonNull LinearLayout layoutVoiceMessageBubble,
      @NonNull TextView mpCurrent, @NonNull TextView mpDuration, @NonNull TextView mpSeparator,
      @NonNull ProgressBar pbLoading, @NonNull LinearLayout textHeader,
      @NonNull TextView textMessageBody, @NonNull TextView textMessageDate,
      @NonNull TextView textMessageSender, @NonNull TextView textReply,
      @NonNull SeekBar voiceLoadingBar, @NonNull ImageView voicePlayButton) {
    this.rootView = rootView;
    this.buttonShowmore = buttonShowmore;
    this.layoutMessageBubble = layoutMessageBubble;
    this.layoutVoiceMessageBubble = layoutVoiceMessageBubble;
    this.mpCurrent = mpCurrent;
    this.mpDuration = mpDuration;
    this.mpSeparator = mpSeparator;
    this.pbLoading = pbLoading;
    this.textHeader = textHeader;
    this.textMessageBody = textMessageBody;
    this.textMessageDate = textMessageDate;
    this.textMessageSender = textMessageSender;
    this.textReply = textReply;
    this.voiceLoadingBar = voiceLoadingBar;
    this.voicePlayButton = voicePlayButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.message_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageContentBinding bind(@NonNull View rootView) {
    // Holds the id currently being resolved. The labelled block below is left with break on the
    // first null lookup, so this still holds that id when the error message is built.
    int id;
    missingId: {
      // Except for mp_separator, every id here comes from the com.lanleza.iqdriverMobility R class.
      // Each must still resolve to a view under rootView, or bind() throws.
      id = com.lanleza.iqdriverMobility.R.id.button_showmore;
      // findChildViewById searches the whole subtree below rootView, so a view carrying this id at
      // any depth matches. If the id appears more than once, only one of those views is bound.
      Button buttonShowmore = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowmore == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.layout_messageBubble;
      LinearLayout layoutMessageBubble = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessageBubble == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.layout_voiceMessageBubble;
      LinearLayout layoutVoiceMessageBubble = ViewBindings.findChildViewById(rootView, id);
      if (layoutVoiceMessageBubble == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.mp_current;
      TextView mpCurrent = ViewBindings.findChildViewById(rootView, id);
      if (mpCurrent == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.mp_duration;
      TextView mpDuration = ViewBindings.findChildViewById(rootView, id);
      if (mpDuration == null) {
        break missingId;
      }

      id = R.id.mp_separator;
      TextView mpSeparator = ViewBindings.findChildViewById(rootView, id);
      if (mpSeparator == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.text_header;
      LinearLayout textHeader = ViewBindings.findChildViewById(rootView, id);
      if (textHeader == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.text_messageBody;
      TextView textMessageBody = ViewBindings.findChildViewById(rootView, id);
      if (textMessageBody == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.text_messageDate;
      TextView textMessageDate = ViewBindings.findChildViewById(rootView, id);
      if (textMessageDate == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.text_messageSender;
      TextView textMessageSender = ViewBindings.findChildViewById(rootView, id);
      if (textMessageSender == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.text_reply;
      TextView textReply = ViewBindings.findChildViewById(rootView, id);
      if (textReply == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.voice_loadingBar;
      SeekBar voiceLoadingBar = ViewBindings.findChildViewById(rootView, id);
      if (voiceLoadingBar == null) {
        break missingId;
      }

      id = com.lanleza.iqdriverMobility.R.id.voice_playButton;
      ImageView voicePlayButton = ViewBindings.findChildViewById(rootView, id);
      if (voicePlayButton == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null. The root cast comes last, so a
      // root that is not a LinearLayout throws ClassCastException instead of the missing-view
      // error.
      return new MessageContentBinding((LinearLayout) rootView, buttonShowmore, layoutMessageBubble,
          layoutVoiceMessageBubble, mpCurrent, mpDuration, mpSeparator, pbLoading, textHeader,
          textMessageBody, textMessageDate, textMessageSender, textReply, voiceLoadingBar,
          voicePlayButton);
    }
    // Example: if every view is present except voice_playButton, the last lookup returns null and
    // id still holds voice_playButton's value. The message then reads "Missing required view with
    // ID: " followed by a name ending in id/voice_playButton. Only the first missing view is
    // reported, even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
