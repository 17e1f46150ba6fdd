/*
 * Binds the fragment_forgot_password_verify_phone layout to typed fields: inflate makes the tree
 * without attaching it and passes it to bind, which looks up seven children by id in declaration
 * order, leaves at the first one not found, and otherwise builds the binding with the root cast to
 * CoordinatorLayout for both rootView and coordinatorLayout.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;

/**
 * Holds the views of fragment_forgot_password_verify_phone. Its root is the CoordinatorLayout coordinator_layout; every child view is required,
 * so a layout lacking any of them fails in bind().
 */
public final class FragmentForgotPasswordVerifyPhoneBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * country_code_container and country_code_text are two separate lookups, so each id must exist
   * in the layout on its own.
   */
  @NonNull
  public final LinearLayout countryCodeContainer;

  @NonNull
  public final TextView countryCodeText;

  @NonNull
  public final EditText containerPhoneEntry;

  /**
   * validation_entry, validation_send and next_button also appear in the account layout's binding;
   * each binding class keeps its own fields for them.
   */
  @NonNull
  public final EditText validationEntry;

  @NonNull
  public final Button validationSend;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final ProgressBar loadingSpinner;

  /**
   * Public, so callers can build a binding from views they already hold; it stores the arguments
   * as given and checks none of them.
   */
  public FragmentForgotPasswordVerifyPhoneBinding(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout coordinatorLayout, @NonNull LinearLayout countryCodeContainer, @NonNull TextView countryCodeText, @NonNull EditText containerPhoneEntry, @NonNull EditText validationEntry, @NonNull Button validationSend, @NonNull Button nextButton, @NonNull ProgressBar loadingSpinner) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.countryCodeContainer = countryCodeContainer;
    this.countryCodeText = countryCodeText;
    this.containerPhoneEntry = containerPhoneEntry;
    this.validationEntry = validationEntry;
    this.validationSend = validationSend;
    this.nextButton = nextButton;
    this.loadingSpinner = loadingSpinner;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgotPasswordVerifyPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false here keeps the returned view the layout's root; the addView below does
    // the attaching, so a true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_forgot_password_verify_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgotPasswordVerifyPhoneBinding bind(@NonNull View rootView) {
    int id;
    // A labelled block in place of one method per view: any failed lookup breaks out with id
    // already set to that view's id.
    missingId: {
      id = R.id.country_code_container;
      LinearLayout countryCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeContainer == null) {
        break missingId;
      }

      id = R.id.country_code_text;
      TextView countryCodeText = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeText == null) {
        break missingId;
      }

      id = R.id.container_phone_entry;
      EditText containerPhoneEntry = ViewBindings.findChildViewById(rootView, id);
      if (containerPhoneEntry == null) {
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

      id = R.id.loading_spinner;
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      // Cast, not looked up: the root itself fills the coordinator role, so a root of another
      // class throws ClassCastException after all lookups pass.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      return new FragmentForgotPasswordVerifyPhoneBinding((CoordinatorLayout) rootView, coordinatorLayout, countryCodeContainer, countryCodeText, containerPhoneEntry, validationEntry, validationSend, nextButton, loadingSpinner);
    }
    // For a layout without loading_spinner, id is R.id.loading_spinner when the block breaks, and
    // getResourceName turns it into the name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
