/*
 * Binds the activity_house_page layout to typed fields: inflate builds the view tree unattached
 * and passes it to bind, which looks up each required child by id and either builds the binding
 * from all of them or throws, naming the first id not found. The root is cast to LinearLayout, so
 * the layout's top view must be one. The fields are final and set once in the private constructor,
 * so a binding only comes from bind.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.BadgeView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Holds the views of activity_house_page.
 */
public final class ActivityHousePageBinding implements ViewBinding {
  /**
   * Private, so ViewBinding callers reach the top view only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final FrameLayout houseActivityDotsButtonContainer;

  @NonNull
  public final FrameLayout houseActivityDrawerButtonContainer;

  @NonNull
  public final BadgeView houseActivityMenuNotificationIcon;

  @NonNull
  public final BottomNavigationView houseBottomNavigationView;

  @NonNull
  public final ImageView houseImage;

  @NonNull
  public final TextView houseName;

  private ActivityHousePageBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull FrameLayout houseActivityDotsButtonContainer,
      @NonNull FrameLayout houseActivityDrawerButtonContainer,
      @NonNull BadgeView houseActivityMenuNotificationIcon,
      @NonNull BottomNavigationView houseBottomNavigationView, @NonNull ImageView houseImage,
      @NonNull TextView houseName) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.houseActivityDotsButtonContainer = houseActivityDotsButtonContainer;
    this.houseActivityDrawerButtonContainer = houseActivityDrawerButtonContainer;
    this.houseActivityMenuNotificationIcon = houseActivityMenuNotificationIcon;
    this.houseBottomNavigationView = houseBottomNavigationView;
    this.houseImage = houseImage;
    this.houseName = houseName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHousePageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without a parent's layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHousePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false so the returned view is the layout's root, not the parent;
    // it is added by hand next, so bind still gets the root. With attachToParent true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.activity_house_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHousePageBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block works as an early exit: each lookup stores its id before searching, so on
    // a break id holds the id of the view that was missing.
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.house_activity_dots_button_container;
      FrameLayout houseActivityDotsButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (houseActivityDotsButtonContainer == null) {
        break missingId;
      }

      id = R.id.house_activity_drawer_button_container;
      FrameLayout houseActivityDrawerButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (houseActivityDrawerButtonContainer == null) {
        break missingId;
      }

      id = R.id.house_activity_menu_notification_icon;
      BadgeView houseActivityMenuNotificationIcon = ViewBindings.findChildViewById(rootView, id);
      if (houseActivityMenuNotificationIcon == null) {
        break missingId;
      }

      id = R.id.house_bottom_navigation_view;
      BottomNavigationView houseBottomNavigationView = ViewBindings.findChildViewById(rootView, id);
      if (houseBottomNavigationView == null) {
        break missingId;
      }

      id = R.id.house_image;
      ImageView houseImage = ViewBindings.findChildViewById(rootView, id);
      if (houseImage == null) {
        break missingId;
      }

      id = R.id.house_name;
      TextView houseName = ViewBindings.findChildViewById(rootView, id);
      if (houseName == null) {
        break missingId;
      }

      // Reached only when all seven children were found; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityHousePageBinding((LinearLayout) rootView, fragmentContainer,
          houseActivityDotsButtonContainer, houseActivityDrawerButtonContainer,
          houseActivityMenuNotificationIcon, houseBottomNavigationView, houseImage, houseName);
    }
    // For example, a layout without house_name leaves id at R.id.house_name, and the message ends
    // with that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
