/*
 * Shows one house as a bottom-navigation screen whose tabs depend on the house's devices and the
 * current user's role. onCreate reads the house ID from the launch intent and observes
 * HouseViewModel. The first emitted House builds the tab menu and the first fragment in setupTabs.
 * After that, onTabSelected swaps fragments by hiding the current one (capped at STARTED) and
 * showing the target (raised to RESUMED), creating each on first use. The house, currentFragment
 * and the per-tab fragment fields are the state these steps share. Bus events arrive only between
 * onResume and onPause, where HTTP 401/403 and certificate errors log the user out or leave the
 * screen.
 */
package com.bradalia.luna.ui.main.house;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.Luna;
import com.bradalia.luna.R;
import com.bradalia.luna.autounlock.AuAux;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.databinding.ActivityHousePageBinding;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.credential.CredentialType;
import com.bradalia.luna.model.intermediary.AppFeaturesModel;
import com.bradalia.luna.model.intermediary.HouseData;
import com.bradalia.luna.model.intermediary.HouseData_Table;
import com.bradalia.luna.model.livedata.Resource;
import com.bradalia.luna.model.livedata.Status;
import com.bradalia.luna.ui.firstRun.dialogorder.model.NeedCheckForDialogModel;
import com.bradalia.luna.ui.main.AbstractNavigationActivity;
import com.bradalia.luna.ui.main.house.activityFeed.ActivityFeedV3Fragment;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;
import com.bradalia.luna.ui.settings.AccessControlFragment;
import com.bradalia.luna.ui.settings.accessManagement.AccessControlFragmentV2;
import com.bradalia.luna.ui.settings.accessManagement.AccessFingerprintListActivity;
import com.bradalia.luna.ui.settings.accessManagement.GuestDetailActivity;
import com.bradalia.luna.ui.settings.accessManagement.guestlist.view.GuestListV2Fragment;
import com.bradalia.luna.ui.settings.accessManagement.viewmodel.AccessControlBaseViewModel;
import com.bradalia.luna.ui.settings.accessManagement.viewmodel.AccessControlViewModelArgs;
import com.bradalia.luna.ui.settings.entrycode.ManagePinCodeFragment;
import com.bradalia.luna.ui.startup.LandingPage;
import com.bradalia.luna.ui.startup.StartAux;
import com.bradalia.luna.ui.widgets.BadgeView;
import com.bradalia.luna.utils.busEvents.ActivityEvent;
import com.bradalia.luna.utils.busEvents.CertificateExceptionEvent;
import com.bradalia.luna.utils.busEvents.HttpEvent;
import com.bradalia.luna.utils.features.ActivityFeed;
import com.bradalia.luna.utils.libextensions.LunaBus;
import com.bradalia.luna.utils.rx.Rx;
import com.bradalia.luna.utils.viewmodel.EventObserver;
import com.bradalia.luna.viewmodel.ManageEntryCodeViewModel;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.squareup.otto.Subscribe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.util.Locale;

import kotlin.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HouseActivity extends AbstractNavigationActivity {

    public static final LunaBus eventBus = LunaBus.getInstance();
    public static final Logger logger = LoggerFactory.getLogger(HouseActivity.class);

    /**
     * Holds a Tabs value. The observer reads it on every emission that carries a house and applies
     * it to the bottom navigation unless it equals Tabs.UNKNOWN.
     */
    public static final String INIT_TAB_EXTRA = "com.bradalia.luna.house.tab";
    public static final String HOUSE_NAME_EXTRA = "com.bradalia.luna.house.name_extra";
    /**
     * Boolean extra set by the doorbell createIntent overload; when true, the observer selects the
     * doorbell tab.
     */
    public static final String DOORBELL_TAB_EXTRA = "com.bradalia.luna.house.doorbell_tab";
    public static final String HAS_LOCK_EXTRA = "com.bradalia.luna.house.has_lock_extra";

    /**
     * Bundle key for the selected bottom-navigation item ID, written in onSaveInstanceState and
     * read in onRestoreInstanceState, where -1 means nothing was saved.
     */
    public final String recordSelectedItemIdKey = "HouseActivity.recordSelectedItemId";

    public final FragmentManager fragmentManager = getSupportFragmentManager();

    public TextView houseNameView;
    public ImageView houseImageView;
    public BadgeView notificationBadge;

    public HouseViewModel viewModel;
    public House house;
    public String houseId;
    /**
     * Lock to open first in the lock tab. It is set from the intent or the favorite lock, and only
     * its value when the tabs are first built reaches LockManagerFragment.
     */
    public String lockId;
    /**
     * Guards setupTabs so the menu and the first fragment are built only for the first emission
     * that carries a House.
     */
    public boolean tabsInitialized;
    /**
     * Fragment now visible in the container; every tab switch hides it and replaces it. It is
     * non-null once setupTabs has passed its fragment step.
     */
    public Fragment currentFragment;
    public Fragment locksFragment;
    public Fragment doorbellFragment;
    public Fragment activityFeedFragment;
    public Fragment inviteFragment;
    public Fragment settingsFragment;
    /**
     * Which of the two access fields is used follows guestManagementVersion(), read each time the
     * ACCESS tab is selected.
     */
    public AccessControlFragmentV2 accessFragmentV2;
    public AccessControlFragment accessFragment;

    public BottomNavigationView bottomNavigationView;

    /**
     * Runs for every Resource the house LiveData emits. With data, it stores the house, updates
     * the entry-code ViewModel, picks lockId, builds the tabs once and refreshes the header and
     * tab selection. The status is checked separately afterwards, so a DENIED resource still
     * leaves for the keychain even when it carries data.
     */
    public final Observer<Resource<House>> houseObserver = resource -> {
        final House house = resource.data;
        if (house != null) {
            selectedHouseId = house.getHouseID();
            this.house = house;
            ViewModelProviders.of(this).get(ManageEntryCodeViewModel.class).setHouse(house);

            String extraLockId = getIntent().getStringExtra("com.bradalia.lock_extras_key");
            Lock favoriteLock = this.house.getFavoriteLock();
            // An intent lock ID always wins; otherwise the favorite lock is used only while lockId
            // is still null. E.g. extra "A" gives lockId "A"; no extra, favorite lock L and lockId
            // null gives L's ID; no extra and lockId already set keeps the old value.
            if (!TextUtils.isEmpty(extraLockId) || (favoriteLock != null && lockId == null)) {
                lockId = !TextUtils.isEmpty(extraLockId) ? extraLockId : favoriteLock.getID();
            }

            // setupTabs needs the house and the lockId decided above, which is why it runs only
            // from here.
            if (!tabsInitialized) {
                tabsInitialized = true;
                setupTabs();
            }

            Glide.with(this).asBitmap().load(house.getImageUrl()).into(houseImageView);
            houseNameView.setText(house.getName());

            // The doorbell extra is applied first and INIT_TAB_EXTRA after it, so when both are
            // present the explicit tab wins. Both run on every emission with data, not just the
            // first.
            boolean showDoorbellFragment = getIntent().getBooleanExtra(DOORBELL_TAB_EXTRA, false);
            if (showDoorbellFragment) {
                bottomNavigationView.setSelectedItemId(Tabs.DOORBELL);
            }

            int tab = getIntent().getIntExtra(INIT_TAB_EXTRA, Tabs.UNKNOWN);
            if (tab != Tabs.UNKNOWN) {
                bottomNavigationView.setSelectedItemId(tab);
            }

            StartAux.setFavoriteHouseId(this, houseId);
            checkForDialogs(house);
        }
        if (resource.status == Status.DENIED) {
            startActivity(KeychainActivity.createIntent(this, true));
            finish();
        } else if (resource.status == Status.ERROR) {
            logger.error(resource.message);
        }
    };

    /**
     * Navigation listener: it returns true to keep the item selected and false for unknown IDs.
     * Each case returns at once when the target is already current. Otherwise one transaction
     * hides the current fragment and caps it at STARTED, shows the target and lets it reach
     * RESUMED, then updates currentFragment. Every fragment except the lock one is created and
     * added here on first selection and reused afterwards.
     */
    private boolean onTabSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Tabs.LOCK:
                if (currentFragment == locksFragment) {
                    return true;
                }
                // setupTabs creates locksFragment in the same step that adds the LOCK item, so
                // this case relies on that earlier creation.
                fragmentManager
                        .beginTransaction()
                        .hide(currentFragment).setMaxLifecycle(currentFragment, Lifecycle.State.STARTED)
                        .show(locksFragment).setMaxLifecycle(locksFragment, Lifecycle.State.RESUMED)
                        .commit();
                currentFragment = locksFragment;
                return true;

            case Tabs.DOORBELL:
                if (currentFragment == doorbellFragment) {
                    return true;
                }
                FragmentTransaction doorBellTransaction = fragmentManager.beginTransaction();
                if (doorbellFragment == null) {
                    doorbellFragment = DoorbellTabFragment.newInstance(houseId);
                    doorBellTransaction.add(R.id.fragment_container, doorbellFragment, "doorbells_fragment");
                }
                doorBellTransaction
                        .hide(currentFragment).setMaxLifecycle(currentFragment, Lifecycle.State.STARTED)
                        .show(doorbellFragment).setMaxLifecycle(doorbellFragment, Lifecycle.State.RESUMED)
                        .commit();

                currentFragment = doorbellFragment;
                return true;

            case Tabs.ACTIVITY:
                if (currentFragment == activityFeedFragment) {
                    return true;
                }
                FragmentTransaction activityFeedTransaction = fragmentManager.beginTransaction();
                if (activityFeedFragment == null) {
                    ActivityFeed activityFeed = new ActivityFeed();
                    ActivityFeed.Version version = activityFeed.getVersion();
                    // V2 passes the intent houseId, while V3 and V4 pass the loaded house's ID;
                    // any other version throws a RuntimeException.
                    switch (version) {
                        case V2:
                            activityFeedFragment = ActivityFeedV3Fragment.newInstance(houseId);
                            break;
                        case V3:
                        case V4:
                            activityFeedFragment = ActivityFeedV3Fragment.newInstance(house.getHouseID());
                            break;
                        default:
                            throw new RuntimeException(String.format(Locale.US, "Unhandled Activity Feed Version %s", version));
                    }
                    activityFeedTransaction.add(R.id.fragment_container, activityFeedFragment, "feed_fragment");
                }
                activityFeedTransaction
                        .hide(currentFragment).setMaxLifecycle(currentFragment, Lifecycle.State.STARTED)
                        .show(activityFeedFragment).setMaxLifecycle(activityFeedFragment, Lifecycle.State.RESUMED)
                        .commit();

                currentFragment = activityFeedFragment;
                return true;

            case Tabs.INVITE:
                if (currentFragment == inviteFragment) {
                    return true;
                }
                FragmentTransaction inviteTransaction = fragmentManager.beginTransaction();
                if (inviteFragment == null) {
                    // The guest list implementation follows the guest-management version at first
                    // creation; later selections reuse that instance.
                    inviteFragment = AppFeaturesModel.guestManagementVersion() == AppFeaturesModel.GuestManagement.V2 ?
                            GuestListV2Fragment.newInstance(houseId) :
                            GuestListFragment.newInstance(houseId);

                    inviteTransaction.add(R.id.fragment_container, inviteFragment, "invite_fragment");
                }
                inviteTransaction
                        .hide(currentFragment).setMaxLifecycle(currentFragment, Lifecycle.State.STARTED)
                        .show(inviteFragment).setMaxLifecycle(inviteFragment, Lifecycle.State.RESUMED)
                        .commit();
                currentFragment = inviteFragment;
                return true;

            case Tabs.ACCESS:
                if (currentFragment == accessFragmentV2) {
                    return true;
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // The version is read on every selection, and each branch creates and tracks its
                // own fragment field.
                if (AppFeaturesModel.guestManagementVersion() == AppFeaturesModel.GuestManagement.V2) {
                    if (accessFragmentV2 == null) {
                        // The observer is registered on the activity-scoped
                        // AccessControlBaseViewModel once, alongside creating the V2 fragment, and
                        // routes its events to handleAccessManagementEvent.
                        EventObserver<AccessControlBaseViewModel.AccessManagementEvent> accessManagementObserver = new EventObserver<>(
                                this::handleAccessManagementEvent
                        );
                        accessFragmentV2 = AccessControlFragmentV2.newInstance(
                                new AccessControlViewModelArgs.RegisteredUserArgs(houseId, User.currentUser().getUserID())
                        );
                        new ViewModelProvider(this)
                                .get(AccessControlBaseViewModel.class)
                                .getAccessManagementEvent()
                                .observe(this, accessManagementObserver);
                        transaction.add(R.id.fragment_container, accessFragmentV2, "access_fragment_v2");
                    }

                    transaction
                            .hide(currentFragment).setMaxLifecycle(currentFragment, Lifecycle.State.STARTED)
                            .show(accessFragmentV2).setMaxLifecycle(accessFragmentV2, Lifecycle.State.RESUMED)
                            .commit();
                    currentFragment = accessFragmentV2;

                } else {
                    if (accessFragment == null) {
                        accessFragment = AccessControlFragment.newInstance(User.currentUser(), houseId);
                        // Subscribes to the fragment's display requests until ON_DESTROY; emitted
                        // fragments go to showManagePinCodeFragment and errors are only logged.
                        accessFragment.displayFragmentSignal()
                                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                                .subscribe(this::showManagePinCodeFragment, HouseActivity::onDisplayFragmentFailure);
                        transaction.add(R.id.fragment_container, accessFragment, "access_fragment");
                    }
                    transaction
                            .hide(currentFragment).setMaxLifecycle(currentFragment, Lifecycle.State.STARTED)
                            .show(accessFragment).setMaxLifecycle(accessFragment, Lifecycle.State.RESUMED)
                            .commit();

                    currentFragment = accessFragment;
                }
                return true;

            case Tabs.SETTINGS:
                if (currentFragment == settingsFragment) {
                    return true;
                }
                FragmentTransaction settingsTransaction = fragmentManager.beginTransaction();
                if (settingsFragment == null) {
                    settingsFragment = SettingsTabFragment.newInstance(houseId);
                    settingsTransaction.add(R.id.fragment_container, settingsFragment, "settings_fragment");
                }
                settingsTransaction
                        .hide(currentFragment).setMaxLifecycle(currentFragment, Lifecycle.State.STARTED)
                        .show(settingsFragment).setMaxLifecycle(settingsFragment, Lifecycle.State.RESUMED)
                        .commit();

                currentFragment = settingsFragment;
                return true;

            default:
                return false;
        }
    }

    /**
     * Adds the hide and the STARTED cap to the caller's transaction without committing.
     * onRestoreInstanceState uses it to hide every restored fragment in one transaction.
     */
    private void hideFragment(FragmentTransaction transaction, Fragment fragment) {
        transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED);
    }

    @Override
    public boolean shouldBounceBack() {
        return true;
    }

    /**
     * Builds the bottom-navigation menu from the loaded house and user, and commits the first
     * visible fragment. Only one of the three add-and-commit branches runs, since each later
     * branch needs currentFragment still null, so the shared transaction is committed once. Menu
     * items use Tabs constants as IDs. The listener is attached last, so selections made before
     * that switch no fragment.
     */
    @UiThread
    public final void setupTabs() {
        Menu menu = bottomNavigationView.getMenu();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        boolean fullAccess = false;

        if (house.hasLocks()) {
            menu.add(0, Tabs.LOCK, 0, "LOCK")
                    .setIcon(R.drawable.lock_manager_tab_icon);
            locksFragment = createLocksFragment();
            transaction
                    .add(R.id.fragment_container, locksFragment, "locks_fragment")
                    .setMaxLifecycle(locksFragment, Lifecycle.State.RESUMED)
                    .commit();
            currentFragment = locksFragment;
        }
        if (house.hasDoorbells()) {
            menu.add(0, Tabs.DOORBELL, 0, "DOORBELL")
                    .setIcon(R.drawable.tab_icon_doorbell);
            // Only create the doorbell fragment when no other fragment is shown yet.
            if (currentFragment == null) {
                doorbellFragment = DoorbellTabFragment.newInstance(houseId);
                transaction
                        .add(R.id.fragment_container, doorbellFragment, "doorbells_fragment")
                        .setMaxLifecycle(doorbellFragment, Lifecycle.State.RESUMED)
                        .commit();
                currentFragment = doorbellFragment;
            }
        }
        // A house with neither locks nor doorbells starts on an empty page, which the first tab
        // switch hides like any other.
        if (currentFragment == null) {
            currentFragment = new Fragment();
            transaction.add(R.id.fragment_container, currentFragment).commit();
        }

        // Without a logged-in user the menu stays partly built and no listener is attached,
        // because the activity is leaving for the landing page.
        User currentUser = User.currentUser();
        if (currentUser == null) {
            goToLandingPage();
            return;
        }

        // isCalculatedOwner decides the owner-only tabs, and fullAccess carries that result into
        // the SETTINGS check below.
        if (house.isCalculatedOwner(currentUser)) {
            menu.add(0, Tabs.ACTIVITY, 0, "ACTIVITY").setIcon(R.drawable.ic_tab_activity_tab_icon);
            menu.add(0, Tabs.INVITE, 0, "INVITE").setIcon(R.drawable.tab_icon_guest_list_icon);
            fullAccess = true;
        } else {
            menu.add(0, Tabs.ACCESS, 0, "ACCESS").setIcon(R.drawable.tab_icon_my_access);
        }

        if (house.hasOwner(currentUser) || fullAccess) {
            menu.add(0, Tabs.SETTINGS, 0, "SETTINGS").setIcon(R.drawable.tab_icon_settings);
        }

        bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener);
    }

    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener = this::onTabSelected;

    /**
     * CLEAR_TOP removes activities above an existing LandingPage in the task, and finish also
     * closes this one.
     */
    public final void goToLandingPage() {
        Intent landingPage = new Intent(HouseActivity.this, LandingPage.class);
        landingPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(landingPage);
        finish();
    }

    /**
     * Returns the lock fragment right away. When fine location is not granted, it also shows a
     * non-cancelable prompt whose agree button starts the system permission request, so the
     * fragment exists before the user answers.
     */
    public final Fragment createLocksFragment() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String contentMsg = getString(R.string.location_ble_wifi_permission_request_third,
                    getString(R.string.houseadapter_connect_to),
                    getString(R.string.lock_lowercase),
                    getString(R.string.smart_lock)
            );
            new MaterialDialog.Builder(this)
                .title(getString(R.string.dialog_doubleprompt_allow_location_permission))
                .content(contentMsg)
                .cancelable(false)
                .negativeText(getString(R.string.permission_reject))
                .positiveText(getString(R.string.permission_agree))
                .onPositive(this::onLocationPermissionAgreed)
                .show();
        }

        return LockManagerFragment.newInstance(houseId, lockId);
    }

    private void onLocationPermissionAgreed(MaterialDialog dialog, DialogAction which) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
        dialog.dismiss();
    }


    /**
     * Finishes when opened from the keychain, otherwise navigates up to the parent Activity.
     */
    public void onDotsButtonClicked(View view) {
        try {
            // Compares Class objects by reference; this holds only when the caller stored
            // KeychainActivity.class under this extra.
            if (getIntent().getSerializableExtra("com.bradalia.luna.navigation.caller") == KeychainActivity.class) {
                ActivityCompat.finishAfterTransition(this);
            } else {
                // Default behavior is navigate-up.
                NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
            }
        } catch (IllegalStateException e) {
            logger.error("Error while attempting to Back Press: ", e);
        }
    }

    /**
     * Toggles the navigation drawer.
     */
    public void onDrawerButtonClicked(View drawerView) {
        toggleDrawer();
    }

    /**
     * Error handler for the access fragment's display signal; a failure is logged and nothing is
     * shown to the user.
     */
    public static void onDisplayFragmentFailure(Throwable throwable) throws Exception {
        logger.error("Display fragment signal failure", throwable);
    }
    
    /**
     * Only a ManagePinCodeFragment is shown; any other fragment is ignored. replace takes over the
     * container, and the back-stack entry lets back press undo it. The bottom bar stays hidden
     * until onBackPressed finds the managePinCode tag and restores it.
     */
    private void showManagePinCodeFragment(Fragment fragment) throws Exception {
        if (fragment instanceof ManagePinCodeFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment, "managePinCode");
            transaction.addToBackStack(null);
            transaction.commit();
            bottomNavigationView.setVisibility(View.GONE);
        }
    }

    /**
     * Back first leaves the PIN screen, then returns to the lock tab (or to the doorbell tab when
     * there are no locks), and only from that home tab performs the default back. Before the house
     * loads there are no tabs, so the default runs at once.
     */
    @Override
    public void onBackPressed() {
        if (house == null) {
            super.onBackPressed();
            return;
        }
        if (fragmentManager.findFragmentByTag("managePinCode") != null) {
            super.onBackPressed();
            bottomNavigationView.setVisibility(View.VISIBLE);
            return;
        }
        if (bottomNavigationView.getSelectedItemId() != Tabs.LOCK && house.hasLocks()) {
            bottomNavigationView.setSelectedItemId(Tabs.LOCK);
        } else if (!house.hasLocks() && house.hasDoorbells() && bottomNavigationView.getSelectedItemId() != Tabs.DOORBELL) {
            bottomNavigationView.setSelectedItemId(Tabs.DOORBELL);
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the base class's onCreate already sees its effect.
        Luna.getApp().initToLevel(2);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ActivityHousePageBinding binding = ActivityHousePageBinding.inflate(getLayoutInflater());

        houseNameView = binding.houseName;
        houseImageView = binding.houseImage;
        notificationBadge = binding.houseActivityMenuNotificationIcon;
        bottomNavigationView = binding.houseBottomNavigationView;

        binding.houseActivityDrawerButtonContainer.setOnClickListener(this::onDrawerButtonClicked);
        if (AppFeaturesModel.use3dots()) {
            binding.houseActivityDotsButtonContainer.setVisibility(View.VISIBLE);
            binding.houseActivityDotsButtonContainer.setOnClickListener(this::onDotsButtonClicked);
        }
        setContentView(binding.getRoot());


        // The house ID comes only from the launch intent. ViewModelProvider keeps the ViewModel
        // across configuration changes, so the factory's houseId matters only when the ViewModel
        // is first created.
        houseId = intent.getStringExtra("com.bradalia.house_extras_key");

        HouseViewModel.HouseFactory houseFactory = new HouseViewModel.HouseFactory(houseId);
        viewModel = new ViewModelProvider(this, houseFactory).get(HouseViewModel.class);
        // With this activity as owner, LiveData delivers emissions only while the activity is at
        // least STARTED and drops the observer on destroy.
        viewModel.getHouseLiveData().observe(this, houseObserver);

        int backgroundColor = ContextCompat.getColor(this, R.color.aug_dark_gray);

        houseImageView.setBackgroundColor(backgroundColor);

        // Checked after the observer is registered; goToLandingPage finishes this activity, so a
        // logged-out user is sent away.
        if (User.currentUser() == null) {
            goToLandingPage();
        }
    }

    @Override
    public void onPause() {
        eventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns -1 when no ID was saved, which leaves the selection untouched.
        int itemId = savedInstanceState.getInt(recordSelectedItemIdKey, -1);
        if (itemId != -1) {
            bottomNavigationView.setSelectedItemId(itemId);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragmentManager.getFragments().forEach(fragment -> hideFragment(transaction, fragment));
        // After process death the house is not loaded yet, so there is no current fragment to show.
        if (currentFragment != null) {
            transaction.show(currentFragment).setMaxLifecycle(currentFragment, Lifecycle.State.RESUMED);
        }
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        eventBus.register(this);
        // Lays the content out full screen behind the status bar, with stable insets.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Both checks run on every resume, not only when the activity is first shown.
        showAutoDisabledDialog();
        showAndroid10PermissionWarning();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Stores the loaded house ID under the same key the launch intent uses. The selected item
        // is saved even before any tabs exist.
        if (house != null) {
            outState.putString("com.bradalia.house_extras_key", house.getHouseID());
        }
        int selectedItemId = bottomNavigationView.getSelectedItemId();
        outState.putInt(recordSelectedItemIdKey, selectedItemId);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Posts a STARTED ActivityEvent tagged with this class for other bus subscribers.
        eventBus.post(new ActivityEvent(HouseActivity.class, ActivityEvent.Transition.STARTED));
    }


    /**
     * Shows a non-cancelable warning when AuAux reports it is needed. Either button records
     * through setAndroid10PermissionWarned(true) that the user was warned, before dismissing.
     */
    public final void showAndroid10PermissionWarning() {
        if (AuAux.needsAndroid10PermissionWarning(this)) {
            new MaterialDialog.Builder(this)
                    .content(R.string.au_single_android_10_location_permission_warning)
                    .title(R.string.au_single_android_10_location_permission_warning_title)
                    .positiveText(R.string.au_single_android_10_location_permission_warning_positive)
                    .negativeText(R.string.au_single_android_10_location_permission_warning_negative)
                    .cancelable(false)
                    .onPositive(this::onAndroid10SettingsClicked)
                    .onNegative(this::onAndroid10WarningDismissed)
                    .show();
        }
    }

    private void onAndroid10SettingsClicked(MaterialDialog dialog, DialogAction which) {
        AuAux.setAndroid10PermissionWarned(this, true);

        // The package: URI opens this app's own details page in system settings, where its
        // permissions can be changed.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivity(intent);

        dialog.dismiss();
    }


    private void onAndroid10WarningDismissed(MaterialDialog dialog, DialogAction which) {
        AuAux.setAndroid10PermissionWarned(this, true);

        dialog.dismiss();
    }


    /**
     * isAutoDisabled returns a message rather than a flag. A non-empty message is shown, and the
     * OK handler clears it by passing null.
     */
    public final void showAutoDisabledDialog() {
        String autoDisabled = AuAux.isAutoDisabled(this);

        if (!TextUtils.isEmpty(autoDisabled)) {
            new MaterialDialog.Builder(this)
                    .content(autoDisabled)
                    .title(R.string.au_disabled)
                    .positiveText(R.string.all_ok)
                    .cancelable(false)
                    .onPositive(this::onAutoDisabledDismissed)
                    .show();
        }
    }

    private void onAutoDisabledDismissed(MaterialDialog dialog, DialogAction which) {
        AuAux.setAutoDisabledFlag(this, null);
    }

    /**
     * Returns the loaded house and ignores both arguments; it is null until the first emission
     * with data.
     */
    @Override
    public House getHouse(Intent intent, Bundle savedInstanceState) {
        return house;
    }

    /**
     * Adds the upgrade check filter to the builder the base class prepares.
     */
    @Override
    public NeedCheckForDialogModel.Builder initBuilder() {
        return super.initBuilder()
                .addFilterNeedCheckUpgrade(true);
    }


    @Override
    public void showMenuIconNotificationBadge() {
        notificationBadge.setBadgeVisibility(BadgeView.Visibility.VISIBLE);
    }

    @Override
    public void hideMenuIconNotificationBadge() {
        notificationBadge.setBadgeVisibility(BadgeView.Visibility.INVISIBLE);
    }

    /**
     * Bus handler, active only while resumed. It optionally toasts the method and status, then
     * reacts to 401 and 403; any other status code gets only the optional toast.
     */
    @Subscribe
    public void httpEventHappened(HttpEvent httpEvent) {
        String failedString = getResources().getString(R.string.http_failed);

        if (Prefs.getShowToast()) {
            Toast.makeText(this, httpEvent.request.method() + " " + failedString + " " + httpEvent.statusCode, Toast.LENGTH_LONG).show();
        }

        switch (httpEvent.statusCode) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // A later 401 finds the user already logged out and does nothing more.
                if (User.currentUser() == null) {
                    break;
                }
                User.currentUser().logout();
                Intent landingPage = new Intent(this, LandingPage.class);
                landingPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(landingPage);
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                // A 403 from a URL containing "/log" or "initiatecomm" is ignored. Any other 403
                // starts a sync of all tables and closes this house screen.
                if (!httpEvent.request.url().toString().contains("/log") && !httpEvent.request.url().toString().contains("initiatecomm")) {
                    logger.warn("Error - received 403. Bumping back to keychain!");
                    DatabaseSyncService.performSync(this, DatabaseSyncService.allTables());
                    finish();
                }
                break;
        }
    }

    /**
     * Handled like an HTTP 401: with a logged-in user, log out and open the landing page; with
     * none, do nothing.
     */
    @Subscribe
    public void certificateExceptionEventHappened(CertificateExceptionEvent certificateExceptionEvent) {
        if (User.currentUser() == null) {
            return;
        }
        User.currentUser().logout();
        Intent landingPage = new Intent(this, LandingPage.class);
        landingPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(landingPage);
    }

    /**
     * Source-only annotation. Its constants serve as the bottom-navigation menu item IDs and as
     * the INIT_TAB_EXTRA values, with UNKNOWN meaning no requested tab.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Tabs {
        int LOCK = 1;
        int UNKNOWN = -1;
        int DOORBELL = 2;
        int ACTIVITY = 3;
        int INVITE = 4;
        int ACCESS = 5;
        int SETTINGS = 6;
        int LOCATION_DECLINED = 0;
    }

    public static final String LOCK_LOCATOR = "LOCK";
    public static final String DOORBELL_LOCATOR = "DOORBELL";
    public static final String ACTIVITY_LOCATOR = "ACTIVITY";
    public static final String INVITE_LOCATOR = "INVITE";
    public static final String ACCESS_LOCATOR = "ACCESS";
    public static final String SETTINGS_LOCATOR = "SETTINGS";

    /**
     * Rejects a null house ID. It looks up the house name with a synchronous single-row query on
     * the calling thread and adds it only when a row is found. It then stores the house ID under
     * the key onCreate reads.
     */
    public static Intent createIntent(Context context, String houseId) {
        if (houseId == null) throw new IllegalArgumentException("House cannot be null for HouseActivity");

        Intent intent = new Intent(context, HouseActivity.class);

        HouseData houseData = SQLite.select(HouseData_Table.name).from(HouseData.class).where(HouseData_Table.houseID.eq(houseId)).querySingle();

        if (houseData != null) {
            intent.putExtra(HOUSE_NAME_EXTRA, houseData.getHouseName());
        }

        intent.putExtra("com.bradalia.house_extras_key", houseId);
        return intent;
    }

    /**
     * A null lockId still yields a usable intent without the lock extra, so the observer falls
     * back to the favorite lock.
     */
    public static Intent createIntent(Context context, String houseId, String lockId) {
        Intent intent = createIntent(context, houseId);
        if (lockId == null) {
            logger.warn("No lock specified to createIntent(context, house, lock). Did you mean to call createIntent(context, house)?");
        } else {
            intent.putExtra("com.bradalia.lock_extras_key", lockId);
        }
        return intent;
    }

    @NonNull
    public static Intent createIntent(Context context, String houseId, String lockId, int tab) {
        Intent intent = createIntent(context, houseId, lockId);
        // An UNKNOWN tab leaves the default tab selection unchanged.
        intent.putExtra(INIT_TAB_EXTRA, tab);
        return intent;
    }

    /**
     * Only whether a doorbell is given matters. Its identity is not stored; the activity just
     * opens on the doorbell tab.
     */
    public static Intent createIntent(Context context, String houseId, Doorbell doorbell) {
        Intent intent = createIntent(context, houseId);
        if (doorbell == null) {
            logger.warn("No doorbell specified to createIntent(context, house, doorbell). Did you mean to call createIntent(context, house)?");
        } else {
            intent.putExtra(DOORBELL_TAB_EXTRA, true);
        }
        return intent;
    }


    /**
     * Handles only CurrentFragmentEvent. The entry-code and distress-code wrappers open
     * GuestDetailActivity for the current user on that device, with PIN or PIN_DISTRESS. The
     * registered-fingerprint wrapper opens AccessFingerprintListActivity, and other wrappers do
     * nothing. The Unit return type fits the Kotlin function that EventObserver takes.
     */
    private Unit handleAccessManagementEvent(AccessControlBaseViewModel.AccessManagementEvent event) {
        if (event instanceof AccessControlBaseViewModel.AccessManagementEvent.CurrentFragmentEvent) {
            AccessControlBaseViewModel.Wrapper wrapper = ((AccessControlBaseViewModel.AccessManagementEvent.CurrentFragmentEvent) event).getWrapper();
            if (wrapper instanceof AccessControlBaseViewModel.Wrapper.AccessEntryCodeWrapper) {
                startActivity(GuestDetailActivity.getIntent(
                        this,
                        ((AccessControlBaseViewModel.Wrapper.AccessEntryCodeWrapper) wrapper).getDeviceId(),
                        User.currentUser().getUserID(),
                        CredentialType.PIN
                ));
            } else if (wrapper instanceof AccessControlBaseViewModel.Wrapper.AccessDistressCodeWrapper) {
                startActivity(GuestDetailActivity.getIntent(
                        this,
                        ((AccessControlBaseViewModel.Wrapper.AccessDistressCodeWrapper) wrapper).getDeviceId(),
                        User.currentUser().getUserID(),
                        CredentialType.PIN_DISTRESS
                ));
            } else if (wrapper instanceof AccessControlBaseViewModel.Wrapper.AccessFingerListRegisteredWrapper) {
                startActivity(AccessFingerprintListActivity.getIntent(
                        this,
                        ((AccessControlBaseViewModel.Wrapper.AccessFingerListRegisteredWrapper) wrapper).getDeviceId(),
                        User.currentUser().getUserID()
                ));
            }
        } else {
            logger.debug("doesn't need to handle");
        }
        return null;
    }
}
