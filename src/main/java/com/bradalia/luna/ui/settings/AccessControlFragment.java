/*
 * An ACCESS tab with a single entry-code row. Tapping it emits, through displayFragmentSignal, a
 * ManagePinCodeFragment for the user whose id is stored in the arguments; the host subscribes to
 * that signal.
 */
package com.bradalia.luna.ui.settings;

import androidx.fragment.app.Fragment;

import com.bradalia.luna.R;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.User;
import com.bradalia.luna.ui.main.house.HouseTabFragment;
import com.bradalia.luna.ui.settings.entrycode.ManagePinCodeFragment;

import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The ACCESS tab: the user's access to the house, its entry code.
 */
public class AccessControlFragment extends HouseTabFragment {

    private static final String USER_ID = "userId";

    /**
     * A PublishSubject emits only to current subscribers, so a tap before the host subscribes is
     * lost.
     */
    private final PublishSubject<Fragment> displayFragmentSignal = PublishSubject.create();

    public static AccessControlFragment newInstance(User user, String houseId) {
        AccessControlFragment fragment = withHouseId(new AccessControlFragment(), houseId);
        // Stored as an id after withHouseId has set the arguments.
        fragment.requireArguments().putString(USER_ID, user.getUserID());
        return fragment;
    }

    /**
     * The screens that the host is to show in place of its tabs.
     */
    public Observable<Fragment> displayFragmentSignal() {
        return displayFragmentSignal;
    }

    @Override
    protected List<String> rows(House house) {
        return Collections.singletonList(getString(R.string.access_entry_code));
    }

    @Override
    protected void onRowClicked(House house, int index) {
        // With one row the index is always 0 and is ignored; each tap emits a new fragment.
        displayFragmentSignal.onNext(ManagePinCodeFragment.newInstance(requireArguments().getString(USER_ID)));
    }
}
