/*
 * Gives the fragment_forgot_password_new_password screen typed access to its views: inflate
 * creates the tree unattached and hands it to bind, which looks the children up by id in a fixed
 * order and constructs the binding once all six are found. The constructor is public, so a binding
 * can also be assembled from views obtained elsewhere, without the lookups.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;

/**
 * Holds the views of fragment_forgot_password_new_password. Its root is the CoordinatorLayout coordinator_layout; every child view is required,
 * so a layout lacking any of them fails in bind().
 */
public final class FragmentForgotPasswordNewPasswordBinding implements ViewBinding {
  /**
   * rootView and coordinatorLayout are the same object when bind builds the binding; both are
   * public.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final EditText passwordEntry;

  /**
   * Typed as a plain View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View changePassPasswordStrengthColor;

  @NonNull
  public final EditText passwordEntryAgain;

  @NonNull
  public final View changePassPasswordAgainStrengthColor;

  @NonNull
  public final Button submitNewPassword;

  @NonNull
  public final ProgressBar modifyPasswordSpinner;

  public FragmentForgotPasswordNewPasswordBinding(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout coordinatorLayout, @NonNull EditText passwordEntry, @NonNull View changePassPasswordStrengthColor, @NonNull EditText passwordEntryAgain, @NonNull View changePassPasswordAgainStrengthColor, @NonNull Button submitNewPassword, @NonNull ProgressBar modifyPasswordSpinner) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.passwordEntry = passwordEntry;
    this.changePassPasswordStrengthColor = changePassPasswordStrengthColor;
    this.passwordEntryAgain = passwordEntryAgain;
    this.changePassPasswordAgainStrengthColor = changePassPasswordAgainStrengthColor;
    this.submitNewPassword = submitNewPassword;
    this.modifyPasswordSpinner = modifyPasswordSpinner;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgotPasswordNewPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false makes inflate return the layout's root; the manual addView keeps that
    // root for bind. parent may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_forgot_password_new_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgotPasswordNewPasswordBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the absent view; reaching
    // the end of the block means every view was found.
    missingId: {
      id = R.id.password_entry;
      EditText passwordEntry = ViewBindings.findChildViewById(rootView, id);
      if (passwordEntry == null) {
        break missingId;
      }

      id = R.id.change_pass_password_strength_color;
      View changePassPasswordStrengthColor = ViewBindings.findChildViewById(rootView, id);
      if (changePassPasswordStrengthColor == null) {
        break missingId;
      }

      id = R.id.password_entry_again;
      EditText passwordEntryAgain = ViewBindings.findChildViewById(rootView, id);
      if (passwordEntryAgain == null) {
        break missingId;
      }

      id = R.id.change_pass_password_again_strength_color;
      View changePassPasswordAgainStrengthColor = ViewBindings.findChildViewById(rootView, id);
      if (changePassPasswordAgainStrengthColor == null) {
        break missingId;
      }

      id = R.id.submit_new_password;
      Button submitNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (submitNewPassword == null) {
        break missingId;
      }

      id = R.id.modify_password_spinner;
      ProgressBar modifyPasswordSpinner = ViewBindings.findChildViewById(rootView, id);
      if (modifyPasswordSpinner == null) {
        break missingId;
      }

      // The coordinator view is not looked up as a child: the root itself is cast, so a root of
      // another type throws ClassCastException here, after the child lookups have succeeded.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      return new FragmentForgotPasswordNewPasswordBinding((CoordinatorLayout) rootView, coordinatorLayout, passwordEntry, changePassPasswordStrengthColor, passwordEntryAgain, changePassPasswordAgainStrengthColor, submitNewPassword, modifyPasswordSpinner);
    }
    // With submit_new_password missing, the lookups stop at that id and the message names it, even
    // if later views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
