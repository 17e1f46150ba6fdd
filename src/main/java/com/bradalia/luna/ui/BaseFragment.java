package com.bradalia.luna.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The app's fragments' base.
 */
public class BaseFragment extends Fragment {

    /**
     * The activity the fragment is attached to, or null when it is detached.
     */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
