/*
 * Compact card that shows the first of a set of offers: a title with the store name and price in a
 * stronger style, and the offer's location below it. Tapping the row or the arrow toggles between
 * a collapsed state, with a one-line title and hidden secondary actions, and an expanded state.
 * Buy and show-more clicks go to a SuggestionActionListener set by the host, while the about
 * button opens a dialog directly. The layout is built in the constructor, and setComponentOffers
 * binds the data.
 */
package com.galrabex.app.presentation.shopping;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import model.Offer;

import com.galrabex.app.R;

public class ComponentShoppingSuggestionView extends LinearLayout
{
    private AppCompatImageButton expandButton;
    private View actionLayout;
    private TextView titleView;
    private TextView storeNameView;
    private View secondaryActions;
    private AppCompatButton buyButton;
    private AppCompatButton showMoreButton;
    private AppCompatImageButton aboutButton;

    /**
     * This mirrors whether secondaryActions is visible, and only collapse and expand change it.
     */
    private boolean expanded;
    /**
     * Only element 0 is displayed and passed to onBuy. Null means nothing can be bought yet.
     */
    private Offer[] offers;
    private SuggestionActionListener clickHandler;

    public ComponentShoppingSuggestionView(Context context, AttributeSet attrs)
    {
        // This delegates with a default style of 0 so both constructors share one init path.
        this(context, attrs, 0);
    }

    public ComponentShoppingSuggestionView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init();
    }

    private void init()
    {
        // The order matters: views can be found only after inflating, and collapse needs those
        // views.
        inflateLayout();
        findViews();
        setupListeners();
        // The card starts collapsed, so the expanded flag and the views agree from the start.
        collapse();
    }

    private void inflateLayout()
    {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // inflate attaches the layout as children of this LinearLayout, so findViewById below
        // searches it.
        inflate(getContext(), R.layout.view_shopping_suggestion, this);
    }

    private void findViews()
    {
        actionLayout = findViewById(R.id.ll_action);
        expandButton = findViewById(R.id.ib_expand);
        titleView = findViewById(R.id.tv_title);
        storeNameView = findViewById(R.id.tv_store_name);
        secondaryActions = findViewById(R.id.ll_secondary_actions);
        buyButton = findViewById(R.id.b_buy);
        showMoreButton = findViewById(R.id.b_show_more);
        aboutButton = findViewById(R.id.ib_about);
    }

    private void setupListeners()
    {
        // The row and the arrow button both toggle, each through its own listener instance.
        actionLayout.setOnClickListener(createToggleListener());
        expandButton.setOnClickListener(createToggleListener());
        buyButton.setOnClickListener(createBuyListener());
        showMoreButton.setOnClickListener(createShowMoreListener());
        aboutButton.setOnClickListener(createAboutListener());
    }

    private OnClickListener createAboutListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                new AboutDialog(getContext()).show();
            }
        };
    }

    private OnClickListener createShowMoreListener()
    {
        return new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Without a handler, show-more clicks are ignored.
                if (clickHandler == null)
                {
                    return;
                }

                clickHandler.onShowMore();
            }
        };
    }

    private OnClickListener createBuyListener()
    {
        return new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Buy does nothing until offers have been set, and nothing without a handler.
                if (offers == null)
                {
                    return;
                }

                if (clickHandler == null)
                {
                    return;
                }

                clickHandler.onBuy(offers[0]);
            }
        };
    }

    private OnClickListener createToggleListener()
    {
        return new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toggle();
            }
        };
    }

    private void toggle()
    {
        if (isExpanded())
        {
            collapse();
        }
        else
        {
            expand();
        }
    }

    private boolean isExpanded()
    {
        return expanded;
    }

    private void collapse()
    {
        secondaryActions.setVisibility(GONE);

        titleView.setSingleLine(true);
        // Middle ellipsizing keeps both the start and the end of a long title visible on one line.
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        expandButton.setImageResource(R.drawable.ic_expand_more_black_24dp);

        expanded = false;
    }

    private void expand()
    {
        titleView.setEllipsize(null);
        titleView.setSingleLine(false);
        expandButton.setImageResource(R.drawable.ic_expand_less_black_24dp);
        secondaryActions.setVisibility(VISIBLE);

        expanded = true;
    }

    public void setOnClickHandler(SuggestionActionListener handler)
    {
        clickHandler = handler;
    }

    public void setComponentOffers(Offer[] offers)
    {
        this.offers = offers;

        // Passing null clears the field but leaves the previously bound text on screen.
        if (offers == null)
        {
            return;
        }

        bindOffer();
    }

    private void bindOffer()
    {
        PriceFormatter priceFormatter = new PriceFormatter();

        Offer offer = offers[0];

        String storeName = offer.getStoreName();
        String formattedPrice = priceFormatter.formatPrice(offer.getPrice());

        int messageId;

        // Whether shipping is included selects the title template, and both templates take the
        // store name and the price.
        if (offer.includesShipping())
        {
            messageId = R.string.shopping_suggestions_ad_price_with_shipping_title;
        }
        else
        {
            messageId = R.string.shopping_suggestions_ad_price_without_shipping_title;
        }

        Context context = getContext();

        String titleText = context.getString(messageId, storeName, formattedPrice);

        Spannable spannedTitleText = new SpannableString(titleText);

        // indexOf finds the first occurrence of the store name in the formatted title. If it
        // starts at 10 and has 4 characters, the span covers 10 to 14.
        int storeNameStart = titleText.indexOf(storeName);
        int storeNameEnd = storeNameStart + storeName.length();
        TextAppearanceSpan storeNameSpan = new TextAppearanceSpan(getContext(), R.style.TextAppearance_AppCompat_Body2);
        spannedTitleText.setSpan(storeNameSpan, storeNameStart, storeNameEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The price is located and styled in the same way as the store name.
        int formattedPriceStart = titleText.indexOf(formattedPrice);
        int formattedPriceEnd = formattedPriceStart + formattedPrice.length();
        TextAppearanceSpan formattedPriceSpan = new TextAppearanceSpan(getContext(), R.style.TextAppearance_AppCompat_Body2);
        spannedTitleText.setSpan(formattedPriceSpan, formattedPriceStart, formattedPriceEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleView.setText(spannedTitleText);

        // The location line is formatted separately and placed under the title.
        String locationName = priceFormatter.formatLocation(offer.getLocation());
        String storeNameText = context.getString(R.string.shopping_suggestions_product_location, locationName);
        storeNameView.setText(storeNameText);
    }

    /**
     * This is implemented by the host to handle buy and show-more, and onBuy receives the first
     * offer.
     */
    public interface SuggestionActionListener
    {
        void onShowMore();

        void onBuy(Offer offer);
    }
}
