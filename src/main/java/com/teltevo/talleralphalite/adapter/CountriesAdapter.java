/*
 * Feeds a list of Country items to a Spinner. The closed view and the dropdown rows use the
 * platform's simple spinner layouts. Both go through bind, which reuses a recycled view when one
 * is given and writes the country label into it.
 */
package com.teltevo.talleralphalite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltevo.talleralphalite.model.country.Country;

import java.util.List;

/** Spinner adapter that shows each country as "name (+dial code)". */
public class CountriesAdapter extends BaseAdapter {

    private Context context;
    private List<Country> items;

    public CountriesAdapter(Context context, List<Country> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an id refers to the same country only while the
        // list order stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // The cast relies on both platform layouts having a TextView as their root. A recycled
        // view is reused without being inflated again.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        Country country = items.get(position);
        // For example, a country named Spain with dial code 34 is shown as "Spain (+34)".
        view.setText(country.getName() + " (+" + country.getDialCode() + ")");
        return view;
    }
}
