/*
 * Builds a country-picking dialog. newInstance stores the title in the arguments, and the caller
 * then hands in an adapter, a search listener, a row layout and a selection listener through the
 * setters. onCreateDialog wires these together: the adapter gets the row layout, the search
 * listener gets the adapter, and a search field above a list goes into an AlertDialog. Typing runs
 * SearchListener.afterTextChanged, which lower-cases the text and calls the adapter's filter, and
 * tapping a row passes its Country to the listener. getAllCountries builds the Country list from
 * the phone-number library.
 */
package com.bradalia.luna.utils.phone;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.DialogFragment;

import com.bradalia.luna.utils.AugustUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * A dialog listing countries with their dialing prefixes, narrowed by a search field; a tap picks one.
 */
public class CountryPicker extends DialogFragment {

    public interface CountryPickerListener {
        void onSelectCountry(Country country);
    }

    /**
     * Argument key for the title; fragment arguments are restored when the fragment is recreated,
     * so the title is kept.
     */
    private static final String TITLE = "title";

    private MyCountryListAdapter adapter;
    private SearchListener searchListener;
    private CountryPickerListener listener;
    @LayoutRes
    private int rowLayout;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, title);
        picker.setArguments(arguments);
        return picker;
    }

    /** Every region that phone numbers are known for, named in the context's language. */
    public static Collection<Country> getAllCountries(Context context) {
        Locale locale = locale(context);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<Country> countries = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            // A region may have no mobile example number; its Country then gets an empty example
            // string.
            Phonenumber.PhoneNumber example = util.getExampleNumberForType(region, PhoneNumberUtil.PhoneNumberType.MOBILE);
            // A locale built from the region code alone yields that region's name in the given
            // language, e.g. CN reads as China under an English locale.
            countries.add(new Country(region, new Locale("", region).getDisplayCountry(locale),
                    example == null ? "" : util.format(example, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)));
        }
        return countries;
    }

    private static Locale locale(Context context) {
        // Takes the first of the configuration's locales, the one the user ranks highest.
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }

    public void setCountryListAdapter(MyCountryListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setCountrySearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setRowLayout(@LayoutRes int rowLayout) {
        this.rowLayout = rowLayout;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        // The setters must all have run before this point: adapter, searchListener and listener
        // are used without a null check, and a row layout left at 0 cannot be inflated.
        adapter.rowLayout = rowLayout;
        // SearchListener.context is not set here; the caller must set it, since afterTextChanged
        // reads it.
        searchListener.adapter = adapter;

        EditText search = new EditText(context);
        search.setHint(android.R.string.search_go);
        search.addTextChangedListener(searchListener);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        // Reads the item from the filtered list, so the tapped position maps to the country that
        // row shows.
        list.setOnItemClickListener((parent, row, position, id) -> listener.onSelectCountry(adapter.getItem(position)));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search);
        content.addView(list);
        return new AlertDialog.Builder(context)
                .setTitle(requireArguments().getString(TITLE))
                .setView(content)
                .create();
    }

    /** The countries in the order given; rows show the name and the dialing prefix. */
    public static class MyCountryListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List<Country> countries;
        private List<Country> shown;
        @LayoutRes
        int rowLayout;

        public MyCountryListAdapter(Context context, List<Country> countries) {
            this.inflater = LayoutInflater.from(context);
            this.countries = countries;
            // Starts with every country shown; shown is the given list itself until the first
            // filter replaces it.
            this.shown = countries;
        }

        /** Shows only the countries whose lower-case name contains the query. */
        void filter(String query, Locale locale) {
            // A fresh list each time, so the given list is never changed. An empty query keeps
            // every country, since any string contains the empty string; with English names, "chi"
            // keeps China and Chile.
            shown = new ArrayList<>();
            for (Country country : countries) {
                if (country.getName().toLowerCase(locale).contains(query)) {
                    shown.add(country);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Country getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so an id changes whenever the filter changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one; the row layout's root must be a TextView or
            // the cast fails.
            TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(rowLayout, parent, false));
            Country country = getItem(position);
            // Example: China with code CN reads "China  +86", with two spaces between name and
            // prefix.
            row.setText(country.getName() + "  " + AugustUtils.getPrefixCodeForCountryCode(country.getCode()));
            return row;
        }
    }

    /** Narrows the list to the typed text, compared in lower case in the context's language. */
    public static class SearchListener implements TextWatcher {

        public Context context;
        MyCountryListAdapter adapter;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The same locale lower-cases the query here and the names in filter, so both sides
            // compare alike; context must be set by the caller.
            Locale locale = locale(context);
            adapter.filter(s.toString().trim().toLowerCase(locale), locale);
        }
    }
}
