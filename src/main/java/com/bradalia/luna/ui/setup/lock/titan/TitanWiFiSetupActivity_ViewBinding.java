/*
 * Looks up the activity's layout views by id, stores them in the activity's fields, and routes
 * header back-button clicks to the activity's back handler. Binding happens once, in a
 * constructor, against a root view. unbind then clears every field and the back button's listener.
 * A second unbind call throws, so the owner must unbind exactly once, after binding.
 */
package com.bradalia.luna.ui.setup.lock.titan;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public final class TitanWiFiSetupActivity_ViewBinding implements Unbinder {
    /**
     * Held only so that unbind can detach the click listener set on it.
     */
    public View backButton;
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    public TitanWiFiSetupActivity target;

    @UiThread
    public TitanWiFiSetupActivity_ViewBinding(TitanWiFiSetupActivity target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TitanWiFiSetupActivity_ViewBinding(final TitanWiFiSetupActivity target, View source) {
        this.target = target;
        // Each lookup finds the view by id under source and casts it to the given class; the
        // quoted text names the field or method in the exception raised when the view is missing
        // or has the wrong type.
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", ConstraintLayout.class);
        target.mainContentSwitcher = Utils.findRequiredViewAsType(source, R.id.titan_wifi_setup_content, "field 'mainContentSwitcher'", TextSwitcher.class);
        target.heroImageSwitcher = Utils.findRequiredViewAsType(source, R.id.titan_wifi_setup_hero, "field 'heroImageSwitcher'", ViewSwitcher.class);
        target.fragmentFrame = Utils.findRequiredViewAsType(source, R.id.titan_setup_frame, "field 'fragmentFrame'", FrameLayout.class);
        target.progressContainer = Utils.findRequiredViewAsType(source, R.id.titan_setup_progress_container, "field 'progressContainer'", LinearLayout.class);
        target.disconnect_wifi_information_container = Utils.findRequiredViewAsType(source, R.id.disconnect_wifi_information_container, "field 'disconnect_wifi_information_container'", ConstraintLayout.class);
        target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
        target.positiveButton = Utils.findRequiredViewAsType(source, R.id.titan_wifi_setup_button_positive, "field 'positiveButton'", TextView.class);
        target.neutralButton = Utils.findRequiredViewAsType(source, R.id.titan_wifi_setup_button_neutral, "field 'neutralButton'", TextView.class);
        target.infoText = Utils.findRequiredViewAsType(source, R.id.wifi_setup_infoText, "field 'infoText'", TextView.class);
        target.progressText = Utils.findRequiredViewAsType(source, R.id.titan_setup_progress_text, "field 'progressText'", TextView.class);
        target.errorText = Utils.findRequiredViewAsType(source, R.id.standalone_error_text, "field 'errorText'", TextView.class);
        target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.backgroundImage, "field 'backgroundImageView'", ImageView.class);
        target.deviceImageView = Utils.findRequiredViewAsType(source, R.id.deviceImage, "field 'deviceImageView'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.header_action_bar_button, "method 'backPressed$app_panpanRelease'");
        this.backButton = view;
        // The debouncing listener ignores a click that arrives before the previous one has been
        // handled, so rapid taps trigger back navigation once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.backPressed$app_panpanRelease();
            }
        });
    }

    @Override
    public void unbind() {
        TitanWiFiSetupActivity target = this.target;
        // Clearing target before the fields makes any later call fall through to the exception
        // below.
        if (target != null) {
            this.target = null;
            target.mainLayout = null;
            target.mainContentSwitcher = null;
            target.heroImageSwitcher = null;
            target.fragmentFrame = null;
            target.progressContainer = null;
            target.disconnect_wifi_information_container = null;
            target.actionbarTitle = null;
            target.positiveButton = null;
            target.neutralButton = null;
            target.infoText = null;
            target.progressText = null;
            target.errorText = null;
            target.backgroundImageView = null;
            target.deviceImageView = null;
            // The anonymous listener captures the activity, so clearing it stops the view from
            // keeping the activity reachable.
            this.backButton.setOnClickListener(null);
            this.backButton = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
