/*
 * Binds the fragment_forgot_password_verify_account layout to typed fields: inflate builds the
 * tree without attaching it and hands it to bind, which finds the eight children in the order they
 * are declared and stops at the first absent one. The root view fills both rootView and
 * coordinatorLayout, and the public constructor lets a binding be built from views found some
 * other way.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;

/**
 * Holds the views of fragment_forgot_password_verify_account. Its root is the CoordinatorLayout coordinator_layout; every child view is required,
 * so a layout lacking any of them fails in bind().
 */
public final class FragmentForgotPasswordVerifyAccountBinding implements ViewBinding {
  /**
   * The same object as coordinatorLayout when bind builds the binding; getRoot returns this one.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView loginTopTip;

  @NonNull
  public final EditText emailEntry;

  @NonNull
  public final EditText validationEntry;

  @NonNull
  public final Button validationSend;

  @NonNull
  public final Button nextButton;

  /**
   * login_wechat is a Button while tv_login_wechat is a TextView; each lookup result is cast to
   * its local's type, so a view of another class at that id throws ClassCastException on
   * assignment.
   */
  @NonNull
  public final Button loginWechat;

  @NonNull
  public final TextView tvLoginWechat;

  @NonNull
  public final ProgressBar loadingSpinner;

  public FragmentForgotPasswordVerifyAccountBinding(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout coordinatorLayout, @NonNull TextView loginTopTip, @NonNull EditText emailEntry, @NonNull EditText validationEntry, @NonNull Button validationSend, @NonNull Button nextButton, @NonNull Button loginWechat, @NonNull TextView tvLoginWechat, @NonNull ProgressBar loadingSpinner) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.loginTopTip = loginTopTip;
    this.emailEntry = emailEntry;
    this.validationEntry = validationEntry;
    this.validationSend = validationSend;
    this.nextButton = nextButton;
    this.loginWechat = loginWechat;
    this.tvLoginWechat = tvLoginWechat;
    this.loadingSpinner = loadingSpinner;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgotPasswordVerifyAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the return value is the layout root; with attachToParent true,
    // parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_forgot_password_verify_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgotPasswordVerifyAccountBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so when a lookup returns null and the block is left, id still
    // names that view.
    missingId: {
      id = R.id.login_top_tip;
      TextView loginTopTip = ViewBindings.findChildViewById(rootView, id);
      if (loginTopTip == null) {
        break missingId;
      }

      id = R.id.email_entry;
      EditText emailEntry = ViewBindings.findChildViewById(rootView, id);
      if (emailEntry == null) {
        break missingId;
      }

      id = R.id.validation_entry;
      EditText validationEntry = ViewBindings.findChildViewById(rootView, id);
      if (validationEntry == null) {
        break missingId;
      }

      id = R.id.validation_send;
      Button validationSend = ViewBindings.findChildViewById(rootView, id);
      if (validationSend == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.login_wechat;
      Button loginWechat = ViewBindings.findChildViewById(rootView, id);
      if (loginWechat == null) {
        break missingId;
      }

      id = R.id.tv_login_wechat;
      TextView tvLoginWechat = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginWechat == null) {
        break missingId;
      }

      id = R.id.loading_spinner;
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      // Reached after all eight lookups succeed; the root is cast rather than looked up, so a root
      // that is not a CoordinatorLayout throws ClassCastException here.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      return new FragmentForgotPasswordVerifyAccountBinding((CoordinatorLayout) rootView, coordinatorLayout, loginTopTip, emailEntry, validationEntry, validationSend, nextButton, loginWechat, tvLoginWechat, loadingSpinner);
    }
    // For example, if both email_entry and next_button are missing, only email_entry is reported,
    // since it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
