/*
 * Base for the house screen's tabs: each subclass turns a House into a list of row texts, and this
 * class draws them as a vertical column of tappable text views. The house id travels in the
 * arguments set by withHouseId, and onViewCreated uses it to reach the activity's HouseViewModel,
 * redrawing the rows on each update that carries a house. A tap calls onRowClicked with the house
 * and the row's position in the list that rows returned.
 */
package com.bradalia.luna.ui.main.house;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bradalia.luna.model.House;
import com.bradalia.luna.ui.BaseFragment;

import java.util.List;

/**
 * A tab of the house screen: one row of text for each of the house's things that the tab lists.
 */
public abstract class HouseTabFragment extends BaseFragment {

    public static final String HOUSE_ID = "houseId";

    private LinearLayout rowsView;

    /**
     * Replaces any earlier arguments with a new bundle holding only the house id, so subclasses
     * add their own keys after this call, as their newInstance methods do.
     */
    public static <F extends Fragment> F withHouseId(F fragment, String houseId) {
        Bundle arguments = new Bundle();
        arguments.putString(HOUSE_ID, houseId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rowsView = new LinearLayout(requireContext());
        rowsView.setOrientation(LinearLayout.VERTICAL);
        return rowsView;
    }

    /**
     * Shows the house that the activity loaded (the activity's HouseViewModel).
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Scoped to the activity, so every tab of one activity shares one HouseViewModel and one
        // load; this factory's house id only counts for the first tab that asks.
        HouseViewModel.HouseFactory factory = new HouseViewModel.HouseFactory(requireArguments().getString(HOUSE_ID));
        new ViewModelProvider(requireActivity(), factory).get(HouseViewModel.class).getHouseLiveData()
                .observe(getViewLifecycleOwner(), resource -> {
                    if (resource.data != null) {
                        show(resource.data);
                    }
                });
    }

    protected final void show(House house) {
        rowsView.removeAllViews();
        // 16 dp in pixels, for example 32 at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        List<String> rows = rows(house);
        for (int i = 0; i < rows.size(); i++) {
            int index = i;
            TextView row = new TextView(requireContext());
            row.setText(rows.get(i));
            row.setTextSize(18);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(clicked -> onRowClicked(house, index));
            rowsView.addView(row);
        }
    }

    protected abstract List<String> rows(House house);

    protected void onRowClicked(House house, int index) {
    }
}
