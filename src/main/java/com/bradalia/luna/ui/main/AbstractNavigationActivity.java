package com.bradalia.luna.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.bradalia.luna.R;
import com.bradalia.luna.ble2.CheckFirmwareHelper;
import com.bradalia.luna.ble2.ManagedLockConnection;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.network.http.AugustAPIClientWrapper;
import com.bradalia.luna.orchestra.util.dialog.OrihsAlertDialogFragment;
import com.bradalia.luna.ui.firstRun.dialogorder.model.NeedCheckForDialogModel;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;
import com.bradalia.luna.ui.settings.otasetting.LockFirmwareUpdateActivity;
import com.bradalia.luna.ui.settings.otasetting.repo.OTARepository;
import com.bradalia.luna.utils.AuResult;
import com.bradalia.luna.utils.busEvents.FirmwareUpgradeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import kotlin.Pair;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.rx2.RxSingleKt;

/**
 * A main screen of the app: its content sits beside a navigation drawer that opens the keychain.
 */
public abstract class AbstractNavigationActivity extends BaseActivity implements OrihsAlertDialogFragment.OnAlertDialogActionListener {

    private static final Logger logger = LoggerFactory.getLogger(AbstractNavigationActivity.class);

    /**
     * The house the screen shows, once known.
     */
    protected String selectedHouseId;

    private DrawerLayout drawerLayout;

    private final CompositeDisposable disposables = new CompositeDisposable();

    private boolean dialogChecksStarted;

    /**
     * The lock and the upgrade that the shown upgrade dialog offers.
     */
    private Pair<String, FirmwareUpgradeEvent> offeredUpgrade;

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
     * Runs, once, the checks that initBuilder() asks for, over the house the screen shows.
     */
    protected void checkForDialogs(House house) {
        if (dialogChecksStarted || !initBuilder().build().isNeedCheckUpgrade()) {
            return;
        }
        dialogChecksStarted = true;
        // The locks are checked one after the other; the first that has an upgrade is offered.
        disposables.add(Observable.fromIterable(house.getLocks())
                .concatMapMaybe(this::checkUpgrade)
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showUpgradeDialog, error -> logger.error("firmware upgrade check failed", error)));
    }

    /**
     * Connects to the lock and asks for its upgrade; empty when it needs none, cannot connect or the check fails.
     */
    private Maybe<Pair<String, FirmwareUpgradeEvent>> checkUpgrade(Lock lock) {
        // each lock its own connection, as the next lock may open before this one's is closed
        ManagedLockConnection lockConnection = new ManagedLockConnection();
        OTARepository otaRepository = new OTARepository(new AugustAPIClientWrapper());
        return RxSingleKt.<AuResult<? extends Lock>>rxSingle(Dispatchers.getIO(), (scope, continuation) -> lockConnection.open(lock, continuation))
                .flatMapMaybe(result -> {
                    if (!(result instanceof AuResult.Success)) {
                        logger.debug("lock {} not connected: {}", lock.getID(), result);
                        return Maybe.<Pair<String, FirmwareUpgradeEvent>>empty();
                    }
                    Lock connected = ((AuResult.Success<Lock>) result).getValue();
                    return new CheckFirmwareHelper(connected, connected.getLockInfo(), otaRepository).checkFirmwareRx()
                            .filter(event -> event instanceof FirmwareUpgradeEvent.UnforcedUpgrade || event instanceof FirmwareUpgradeEvent.ForcedUpgrade)
                            .map(event -> new Pair<>(connected.getID(), event));
                })
                .doFinally(lockConnection::close);
    }

    private void showUpgradeDialog(Pair<String, FirmwareUpgradeEvent> upgrade) {
        offeredUpgrade = upgrade;
        new OrihsAlertDialogFragment.Builder(this)
                .setTitle(R.string.firmware_new_update_title)
                .setDescription(R.string.firmware_new_update_content)
                .setPositiveText(R.string.firmware_update_now)
                .setNegativeText(R.string.uppercase_cancel)
                .build()
                .show(getSupportFragmentManager(), "firmware_upgrade_dialog");
    }

    @Override
    public void onAlertDialogAction(@NonNull DialogFragment dialogFragment, @NonNull OrihsAlertDialogFragment.DialogAction dialogAction) {
        dialogFragment.dismiss();
        if (dialogAction == OrihsAlertDialogFragment.DialogAction.POSITIVE && offeredUpgrade != null) {
            startActivity(LockFirmwareUpdateActivity.createIntent(this, offeredUpgrade.getFirst(), offeredUpgrade.getSecond()));
        }
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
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
