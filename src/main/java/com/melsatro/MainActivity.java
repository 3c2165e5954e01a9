/*
 * Routes drawer clicks, toolbar items, back presses and permission results to one
 * NavigationManager, which owns the fragments shown in the container. Screens drive the toolbar
 * back through the public setters: setMenuOptions stores which items to show and invalidates the
 * menu, onPrepareOptionsMenu applies those flags, and setTime updates the timer title at once when
 * the menu exists or keeps it for the next prepare. Navigation starts in onCreate from either a
 * "screen" extra or the saved state, later intents can re-route it in onNewIntent, and onResume
 * consumes a one-shot flag in TemporalValues to jump to the trips list.
 */
package com.melsatro;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.melsatro.db.StoredPreferences;
import com.melsatro.entities.TemporalValues;
import com.melsatro.entities.Trip;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.RegisterDeviceService;
import com.melsatro.navigation.BuyFlow;
import com.melsatro.navigation.FinishApplicationException;
import com.melsatro.navigation.NavigationManager;
import com.melsatro.utils.AnalyticsLog;
import com.melsatro.utils.AppLog;
import com.melsatro.view.fragments.BaseFragment;

/**
 * Hosts every screen of the app in R.id.container through a NavigationManager, with a toolbar
 * (title or logo, menu items set per screen), a side drawer to open each flow and a progress
 * overlay.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Created with the activity: restored fragments ask for it inside super.onCreate.
     */
    private NavigationManager _navigationManager = new NavigationManager(R.id.container);

    /**
     * Read only by onPrepareOptionsMenu and changed only by setMenuOptions, so each screen sets
     * all three flags together.
     */
    private boolean _sortEnabled = false;
    private boolean _filterEnabled = false;
    private boolean _timerVisible = false;
    /**
     * Last countdown text, null until the first setTime; kept so a menu created or prepared later
     * still shows it.
     */
    private String _time;

    private Toolbar _toolbar;
    private ImageView _logo;
    private View _progress;
    private DrawerLayout _drawer;
    /**
     * Null until onCreateOptionsMenu runs, which is why setTime checks it before touching the
     * timer item.
     */
    private Menu _menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Views are looked up only after setContentView; before it, findViewById returns null.
        _toolbar = (Toolbar) findViewById(R.id.toolbar);
        _logo = (ImageView) findViewById(R.id.toolbar_logo);
        _progress = findViewById(R.id.progress_overlay);
        _drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toolbar must become the action bar before the toggle is built, so its menu is the
        // one onCreateOptionsMenu fills.
        setSupportActionBar(_toolbar);

        // The same string serves as the open and close description; syncState draws the icon that
        // matches the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, _drawer, _toolbar, R.string.app_name, R.string.app_name);
        _drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Each drawer entry closes the drawer first and then starts its flow; search goes through
        // createBuyFlow, the same public entry that screens call.
        findViewById(R.id.drawer_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                createBuyFlow();
            }
        });
        findViewById(R.id.drawer_trips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                _navigationManager.createTripsFlow();
            }
        });
        findViewById(R.id.drawer_promotions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                // Passes null to createOffersFlow, while the toolbar promotions item calls the
                // overload without arguments.
                _navigationManager.createOffersFlow(null);
            }
        });
        findViewById(R.id.drawer_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                _navigationManager.createHelpFlow();
            }
        });

        // Enabled from the start and tied to this activity's lifecycle, so every back press goes
        // through goBack instead of the default handling.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        });

        // Reads the AgencyName setting through the application's EnvironmentManager before
        // navigation is initialized.
        AnalyticsLog.init(this, ((MainApplication) getApplication()).getEnvironmentManager().getResourceString(EnvironmentVariables.AgencyName));

        // A notification names the screen to open; any other start restores or opens the default
        // entry point.
        Bundle extras = getIntent().getExtras();
        // While the intent carries a "screen" extra, its bundle is used instead of
        // savedInstanceState, so a recreated activity opens the named screen again rather than
        // restoring its saved state.
        if (extras != null && extras.getString("screen") != null)
            _navigationManager.init(this, extras);
        else
            _navigationManager.init(this, savedInstanceState);

        // Runs on every onCreate; registerDevice only sends when it finds work to do.
        registerDevice();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent, so a later recreation reads these extras
        // in onCreate.
        setIntent(intent);

        // A "screen" extra takes precedence over "search"; an intent with neither extra changes
        // nothing.
        if (intent.getStringExtra("screen") != null) {
            _navigationManager.init(this, intent.getExtras());
        } else if (intent.getBooleanExtra("search", false)) {
            // Back from a failed payment: the search starts again.
            setMenuVisibility(true);
            // Resets the toolbar to visible and the progress overlay to hidden before the buy flow
            // is restarted or recreated.
            showProgress(false);
            // Still inside the buy flow (its detail screen), createBuyFlow would keep it: restart it.
            BaseFragment current = _navigationManager.getCurrentFragment();
            if (current != null && current.getFlow() instanceof BuyFlow)
                ((BuyFlow) current.getFlow()).clean(false);
            else
                createBuyFlow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set by the payment success screen: the trips list is opened once.
        if (TemporalValues.INSTANCE.getGoToTrip()) {
            // The flag is cleared before navigating, so a later onResume does not open the trips
            // list a second time.
            TemporalValues.INSTANCE.setGoToTrip(false);
            setMenuVisibility(true);
            showProgress(false);
            _navigationManager.createTripsFlow();
        }
    }

    /**
     * Registers a stored push id that was not sent yet.
     */
    private void registerDevice() {
        StoredPreferences preferences = new StoredPreferences(this);
        // Sends only when a push id is stored and not yet marked as registered; the outcome is
        // only logged here.
        if (preferences.getPushId() != null && !preferences.isPushRegistered()) {
            new RegisterDeviceService(this).execute(this, new BaseServiceResponse<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    AppLog.d("MainActivity", "PushId registered");
                }

                @Override
                public void onError(String error) {
                    AppLog.e("MainActivity", "Error registering PushId: " + error);
                }
            });
        }
    }

    private void goBack() {
        // NavigationManager signals that nothing is left to go back to by throwing
        // FinishApplicationException, and the activity then finishes.
        try {
            _navigationManager.goBack();
        } catch (FinishApplicationException e) {
            finish();
        }
    }

    private void closeDrawer() {
        _drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Gives fragments access to the same navigation manager that the activity routes to.
     */
    public NavigationManager getNavigationManager() {
        return _navigationManager;
    }

    public void createBuyFlow() {
        _navigationManager.createBuyFlow();
    }

    /**
     * Opens the trips flow on a given trip, while the drawer entry uses the overload without
     * arguments.
     */
    public void createTripsFlow(Trip trip) {
        _navigationManager.createTripsFlow(trip);
    }

    /**
     * Shows or hides the toolbar. setMenuOptions shows it again on the next screen.
     */
    public void setMenuVisibility(boolean show) {
        _toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Reservation countdown, shown as the title of the timer item.
     */
    public void setTime(String time) {
        // The time is stored before the menu check, so a menu created later still gets it through
        // onPrepareOptionsMenu.
        _time = time;
        if (_menu != null)
            _menu.findItem(R.id.action_timer).setTitle(time);
    }

    public void showProgress(boolean show) {
        _progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the logo instead of the text title.
     */
    public void setTitleImage() {
        _logo.setVisibility(View.VISIBLE);
        // Calls super directly, because the override below would hide the logo again; the empty
        // title leaves only the logo visible.
        super.setTitle("");
    }

    @Override
    public void setTitle(CharSequence title) {
        // Any text title hides the logo, so calling setTitle after setTitleImage shows only the
        // text.
        _logo.setVisibility(View.GONE);
        super.setTitle(title);
    }

    public void setMenuOptions(boolean sort, boolean filter, boolean timer) {
        _sortEnabled = sort;
        _filterEnabled = filter;
        _timerVisible = timer;
        // Brings back a toolbar hidden by setMenuVisibility(false); invalidateOptionsMenu makes
        // the framework run onPrepareOptionsMenu again with the new flags.
        setMenuVisibility(true);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so that setTime can retitle the timer item directly between prepares.
        _menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_filter).setVisible(_filterEnabled);
        menu.findItem(R.id.action_sort).setVisible(_sortEnabled);
        MenuItem timer = menu.findItem(R.id.action_timer);
        timer.setVisible(_timerVisible);
        // The timer keeps the title from menu_main until a time has been received.
        if (_time != null)
            timer.setTitle(_time);
        // Only the search screen shows these; it sets them in its own onPrepareOptionsMenu, which
        // runs after this one.
        menu.findItem(R.id.action_in_travel).setVisible(false);
        menu.findItem(R.id.action_promotions).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handled items return true to stop further dispatch; any other id falls through to the
        // default handling.
        if (id == R.id.action_filter) {
            _navigationManager.filterSelected();
            return true;
        } else if (id == R.id.action_sort) {
            _navigationManager.sortSelected();
            return true;
        } else if (id == R.id.action_in_travel) {
            _navigationManager.inTravelSelected();
            return true;
        } else if (id == R.id.action_promotions) {
            _navigationManager.createOffersFlow();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first so the framework's own dispatch still happens, then the navigation
        // manager gets the same code and arrays.
        _navigationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
