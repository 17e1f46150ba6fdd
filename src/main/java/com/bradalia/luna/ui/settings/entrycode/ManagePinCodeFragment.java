/*
 * Lists one user's entry code as a heading that names the user, followed by the name of every lock
 * in the house. newInstance stores the user id in the arguments. onViewCreated takes the house
 * from the activity-scoped ManageEntryCodeViewModel and passes it to show, and rows builds the
 * lines for a given house.
 */
package com.bradalia.luna.ui.settings.entrycode;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.bradalia.luna.R;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.ui.main.house.HouseTabFragment;
import com.bradalia.luna.viewmodel.ManageEntryCodeViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's entry code: whose it is and the locks of the house that it opens.
 */
public class ManagePinCodeFragment extends HouseTabFragment {

    private static final String USER_ID = "userId";

    public static ManagePinCodeFragment newInstance(String userId) {
        ManagePinCodeFragment fragment = new ManagePinCodeFragment();
        Bundle arguments = new Bundle();
        arguments.putString(USER_ID, userId);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Shows the house that the host put in its ManageEntryCodeViewModel.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The view model belongs to the activity, so this reads the house that the host stored
        // there instead of loading one.
        show(new ViewModelProvider(requireActivity()).get(ManageEntryCodeViewModel.class).getHouse());
    }

    @Override
    protected List<String> rows(House house) {
        List<String> rows = new ArrayList<>();
        for (User user : house.getUsers()) {
            // A user id that matches no user in the house gives no heading row; each matching user
            // adds one.
            if (user.getUserID().equals(requireArguments().getString(USER_ID))) {
                rows.add(getString(R.string.access_entry_code_of, getString(R.string.house_user_name, user.getFirstName(), user.getLastName())));
            }
        }
        // Every lock in the house is listed, whether or not it relates to this user: a house with
        // two locks gives the heading plus two rows.
        for (Lock lock : house.getLocks()) {
            rows.add(lock.getName());
        }
        return rows;
    }
}
