/*
 * Screen offering two ways to add a bike: opening the external gear settings web page, or starting
 * the sync screen. When the sync screen reports success, this screen returns RESULT_OK and closes.
 * onCreate inflates the layout, binds the views, builds the two linked text blocks and then
 * attaches the button listeners. The setup methods depend on bindViews having filled the view
 * fields first.
 */
package com.galrabex.app.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;

import b4.BrowserLauncher;
import core.HelpLauncher;
import core.LinkSpanHelper;

import com.galrabex.app.R;

public class CreateBikeActivity extends BaseActivity {
    private TextView disclaimerView;
    private AppCompatButton addBikeButton;
    private AppCompatButton syncButton;
    private TextView supportView;

    /**
     * The add button leaves the app for the web page. The sync button starts the sync screen for a
     * result, which onActivityResult handles.
     */
    private void setClickListeners() {
        addBikeButton.setOnClickListener(v -> {
            openStravaGear();
        });

        syncButton.setOnClickListener(v -> {
            openStravaSync();
        });
    }

    private void bindViews() {
        disclaimerView = findViewById(R.id.tv_manage_bikes_disclaimer);
        addBikeButton = findViewById(R.id.b_add_bike_to_strava);
        syncButton = findViewById(R.id.b_sync_with_strava);
        supportView = findViewById(R.id.tv_contact_support);
    }

    private void openStravaGear() {
        BrowserLauncher.open(this, "https://www.strava.com/settings/gear");
    }

    private void openStravaSync() {
        Intent syncIntent = new Intent(this.getApplicationContext(), StravaSyncActivity.class);
        // Request code 0 is the value onActivityResult checks. Changing it here without changing
        // the case there would stop this screen closing after a successful sync.
        startActivityForResult(syncIntent, 0);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar the close icon is simply not shown, and the rest of onCreate still
        // runs.
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
        actionBar.setTitle(R.string.create_bike_title);
    }

    /**
     * The text is built as the question, a space, a tappable label that opens contact support, and
     * a closing period.
     */
    private void setupSupportText() {
        SpannableStringBuilder supportText = new SpannableStringBuilder();
        supportText.append(getString(R.string.need_help_with_bikes_question));
        supportText.append(" ");
        LinkSpanHelper.appendLink(supportText, getString(R.string.contact_support_label), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new HelpLauncher(widget.getContext()).contactSupport();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportText.append(".");
        supportView.setText(supportText);
        // A ClickableSpan only receives taps when its TextView uses LinkMovementMethod. Without it
        // the label is plain text.
        supportView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupDisclaimer() {
        SpannableStringBuilder disclaimerText = new SpannableStringBuilder();
        disclaimerText.append(getString(R.string.manage_bikes_disclaimer));
        disclaimerText.append(" ");
        LinkSpanHelper.appendLink(disclaimerText, getString(R.string.learn_more_label), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new HelpLauncher(widget.getContext()).learnMore();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerText.append(".");
        disclaimerView.setText(disclaimerText);
        disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed sync leaves this screen open so the other option stays available.
        // Only a successful result for request code 0 is passed on to the caller.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_bike);
        setupActionBar();
        // Must run after setContentView and before the setup calls below, which use the bound
        // views.
        bindViews();
        setupDisclaimer();
        setupSupportText();
        setClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The home button shows the close icon, so tapping it acts as back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
