/*
 * Feeds a RecyclerView with offer rows. It fills three text views per row from an Offer and
 * forwards taps to the listener given at construction. setOffers replaces the whole array and
 * redraws every row.
 */
package com.galrabex.app.presentation.shopping;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrabex.app.R;

import model.Offer;

/**
 * Rows of offers: title, store and location, price. Tapping a row hands its offer to the listener.
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferHolder> {
    private final OfferClickListener listener;
    /**
     * Starts empty so the list shows nothing before the first setOffers.
     */
    private Offer[] offers = new Offer[0];

    public OffersAdapter(OfferClickListener listener) {
        this.listener = listener;
    }

    public void setOffers(Offer[] offers) {
        this.offers = offers;
        notifyDataSetChanged();
    }

    @Override
    public OfferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OfferHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false));
    }

    @Override
    public void onBindViewHolder(OfferHolder holder, int position) {
        final Offer offer = offers[position];
        Context context = holder.itemView.getContext();
        holder.title.setText(offer.getTitle());
        // The store name and the location fill the two arguments of the offer_store_location
        // format.
        holder.store.setText(context.getString(R.string.offer_store_location, offer.getStoreName(), offer.getLocation()));
        // Whether shipping is included chooses between two price formats. Both take the price as
        // their only argument.
        holder.price.setText(context.getString(offer.includesShipping()
                ? R.string.offer_price_with_shipping : R.string.offer_price_plus_shipping, offer.getPrice()));
        // Set on every bind, so a recycled row reports the offer it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOfferClick(offer);
            }
        });
    }

    @Override
    public int getItemCount() {
        return offers.length;
    }

    static class OfferHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView store;
        final TextView price;

        OfferHolder(View view) {
            super(view);
            // The views are looked up once per holder rather than on every bind.
            title = view.findViewById(R.id.tv_offer_title);
            store = view.findViewById(R.id.tv_offer_store);
            price = view.findViewById(R.id.tv_offer_price);
        }
    }

    public interface OfferClickListener {
        void onOfferClick(Offer offer);
    }
}
