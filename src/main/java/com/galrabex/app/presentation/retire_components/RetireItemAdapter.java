/*
 * Binds RetireItem objects to check box rows and writes each tick straight back into its item. The
 * items array passed in therefore holds the user's choices.
 */
package com.galrabex.app.presentation.retire_components;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.galrabex.app.R;

/**
 * Lists the items' names, each with a box the user ticks to select it.
 */
public class RetireItemAdapter extends RecyclerView.Adapter<RetireItemAdapter.ViewHolder> {
    private RetireItem[] items = new RetireItem[0];

    public void setItems(RetireItem[] items) {
        // Kept by reference, so the caller reads the ticks from the same items after the user is
        // done.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the row layout's root to be a CheckBox.
        return new ViewHolder((CheckBox) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_retire, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RetireItem item = items[position];
        // The old listener is removed before setChecked. Otherwise, restoring a recycled row's
        // state would write it into the item that row showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(item.getName());
        holder.checkBox.setChecked(item.isSelected());
        // Captures this position's item, so a tick always lands on the item the row currently
        // shows.
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> item.setSelected(checked));
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        ViewHolder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}
