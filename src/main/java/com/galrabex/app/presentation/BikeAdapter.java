/*
 * Adapts an array of bikes for a spinner and shows each bike's name in both the closed view and
 * the dropdown. It also translates between list positions and bike ids, so callers can select a
 * bike by id and read the id back.
 */
package com.galrabex.app.presentation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import model.Bike;

/**
 * Spinner adapter showing the bikes by name.
 */
public class BikeAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty rather than null, so getCount returns 0 before setBikes is called.
     */
    private Bike[] bikes = new Bike[0];

    public BikeAdapter(Context context) {
        this.context = context;
    }

    public void setBikes(Bike[] bikes) {
        // The array is kept as given, not copied. A null array makes getCount throw.
        this.bikes = bikes;
        notifyDataSetChanged();
    }

    /**
     * The position of the bike with this id, or 0 when it is not listed.
     */
    public int getPosition(String bikeId) {
        for (int i = 0; i < bikes.length; i++) {
            if (bikes[i].getId().equals(bikeId)) {
                return i;
            }
        }
        return 0;
    }

    public String getBikeId(int position) {
        // A position past the end throws ArrayIndexOutOfBoundsException.
        return bikes[position].getId();
    }

    @Override
    public int getCount() {
        return bikes.length;
    }

    @Override
    public Object getItem(int position) {
        return bikes[position];
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id refers to the same bike only while the array stays
        // unchanged.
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
        // A recycled view is reused as it is and only its text is replaced. The cast requires both
        // spinner layouts to have a TextView as their root.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(bikes[position].getName());
        return view;
    }
}
