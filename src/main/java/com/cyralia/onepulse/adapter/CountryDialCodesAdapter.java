package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter over the country names, in the order of the countries list, so a position
 * indexes that list.
 */
public class CountryDialCodesAdapter extends ArrayAdapter<String> {

    public CountryDialCodesAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }
}
