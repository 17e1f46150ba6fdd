package com.bradalia.luna.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bradalia.luna.R;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.House;
import com.bradalia.luna.ui.firstRun.dialogorder.model.NeedCheckForDialogModel;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;

/**
 * A main screen of the app: its content sits beside a navigation drawer that opens the keychain.
 */
public abstract class AbstractNavigationActivity extends BaseActivity {

    /**
     * The house the screen shows, once known.
     */
    protected String selectedHouseId;

    private DrawerLayout drawerLayout;

    @Override
    public void setContentView(View view) {
        drawerLayout = new DrawerLayout(this);
        drawerLayout.addView(view, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        TextView keychain = new TextView(this);
        keychain.setText(R.string.keychain_title);
        keychain.setTextSize(18);
        keychain.setBackgroundColor(Color.WHITE);
        keychain.setPadding((int) (16 * density), (int) (48 * density), 0, 0);
        keychain.setOnClickListener(clicked -> openKeychain());
        drawerLayout.addView(keychain, new DrawerLayout.LayoutParams((int) (280 * density), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        super.setContentView(drawerLayout);
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void openKeychain() {
        drawerLayout.closeDrawer(GravityCompat.START);
        startActivity(KeychainActivity.createIntent(this, false));
        if (!shouldBounceBack()) {
            finish();
        }
    }

    /**
     * Whether Back from a screen opened in the drawer comes back to this one; if not, this one closes.
     */
    public boolean shouldBounceBack() {
        return false;
    }

    /**
     * The house the screen shows, or null before it is loaded.
     */
    public abstract House getHouse(Intent intent, Bundle savedInstanceState);

    /**
     * The checks to run for this screen, each of which may end in a dialog.
     */
    public NeedCheckForDialogModel.Builder initBuilder() {
        return new NeedCheckForDialogModel.Builder();
    }

    /**
     * Shows the notification badge of the drawer's menu icon.
     */
    public void showMenuIconNotificationBadge() {
    }

    /**
     * Hides the notification badge of the drawer's menu icon.
     */
    public void hideMenuIconNotificationBadge() {
    }
}
