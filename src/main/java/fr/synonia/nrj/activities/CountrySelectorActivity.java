/*
 * Shows a searchable list of countries and returns the one the user picks to the caller as an
 * activity result. onCreate styles the toolbar, sets up the RecyclerView with a CountriesAdapter
 * and loads the list. onCreateOptionsMenu adds a restyled SearchView whose text changes filter the
 * adapter. A tap on a row comes back through onItemClick, which returns the name and closes the
 * screen. The searchView field is set only once the options menu has been created, and back first
 * collapses an open search before leaving.
 */
package fr.synonia.nrj.activities;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.adapters.CountriesAdapter;
import fr.synonia.nrj.utils.CountryUtil;

import java.util.ArrayList;

public class CountrySelectorActivity extends AbstractActivity implements SearchView.OnQueryTextListener, CountriesAdapter.OnItemClick {
    public static final int COUNTRY_SELECTOR = 1;
    /**
     * Result code set when a country is picked. Its value is 2, not RESULT_OK (-1), so a caller
     * must test for 2 to read the pick.
     */
    public static final int COUNTRY_RESULT = 2;
    /**
     * Intent extra key under which the picked country name is returned.
     */
    public static final String COUNTRY_NAME = "country_name";

    @BindView(fr.zenrevan.nostalgie.R.id.rootView)
    ViewGroup rootView;
    @BindView(fr.zenrevan.nostalgie.R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recyclerView)
    RecyclerView countriesListView;

    /**
     * Created in onCreate before updateCountries runs, so the null check there matters only if the
     * list is reloaded before the adapter exists.
     */
    CountriesAdapter countriesAdapter;
    private ArrayList<String> countries;
    private SearchView searchView;


    /**
     * Reloads the list from CountryUtil and hands it to the adapter as the full set that later
     * filtering works from.
     */
    private void updateCountries() {
        countries = CountryUtil.getCountries();
        //Populating countriesAdapter
        if (countriesAdapter != null) {
            countriesAdapter.setFilterableCountries(countries);
        }
    }

    @Override
    public void onBackPressed() {
        // If the search field is open, the first back press only closes it. A second back press
        // leaves the screen.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Phones are locked to portrait before super.onCreate. When is_tablet is true the screen
        // keeps free rotation.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countries_selector);
        ButterKnife.bind(this);
        // Any failure to install the toolbar as the action bar is swallowed. The null check below
        // then skips the action bar styling.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable t) {

        }
        final ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar) {
            supportActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.settings_actionbar)));
            supportActionBar.setTitle(getString(R.string.country_selector_title));
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow));
        }

        // Lets content draw under the system bars. The insets listener below pads the toolbar so
        // its contents clear those bars.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                toolbar.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                // The listener removes itself on its first call, so the toolbar padding is set
                // once and later inset changes are not applied again.
                ViewCompat.setOnApplyWindowInsetsListener(rootView, null);
                // Consuming the insets keeps them from being applied again to child views.
                return insets.consumeSystemWindowInsets();
            }
        });

        countriesAdapter = new CountriesAdapter(CountrySelectorActivity.this);
        countriesListView.setLayoutManager(new LinearLayoutManager(CountrySelectorActivity.this));
        // Fixed size lets RecyclerView skip measuring itself again when filtering changes the item
        // count.
        countriesListView.setHasFixedSize(true);
        countriesListView.setAdapter(countriesAdapter);

        // Runs after setAdapter so the loaded countries reach the adapter rather than being
        // skipped by the null check.
        updateCountries();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        final MenuItem action_search = menu.findItem(R.id.action_search);
        // The action view may be null. In that case the styling and the query listener are
        // skipped, and the list is never filtered.
        searchView = (SearchView) MenuItemCompat.getActionView(action_search);

        if (null != searchView) {
            // search_src_text, search_close_btn and search_bar are the SearchView's inner view
            // ids. The text field and search bar are cast without null checks.
            EditText searchEditText = (EditText) searchView.findViewById(
                    R.id.search_src_text);
            searchEditText.setCompoundDrawables(null, null, null, null);
            searchEditText.setBackgroundColor(Color.TRANSPARENT);
            searchEditText.setTextColor(Color.WHITE);
            searchEditText.setCursorVisible(false);
            searchEditText.setHintTextColor(Color.WHITE);
            searchEditText.setHint("");
            // Despite the variable name, this is the close button, given the cancel icon.
            final ImageView submitButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
            if (submitButton != null) {
                submitButton.setImageResource(R.drawable.ic_cancel);
            }
            final LinearLayout searchBar = (LinearLayout) searchView.findViewById(R.id.search_bar);
            // A 200 ms layout transition animates the search bar as it expands and collapses.
            LayoutTransition lt = new LayoutTransition();
            lt.setDuration(200);
            searchBar.setLayoutTransition(lt);
            searchView.setOnQueryTextListener(this);
        }

        return true;
    }

    @Override
    public void onItemClick(String countryName) {
        // Invoked by the adapter when a row is tapped. The chosen name goes back in a new intent,
        // not the starting one.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(COUNTRY_NAME,countryName);
        setResult(COUNTRY_RESULT, returnIntent);
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes without setting a result, so the caller receives
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting is consumed and does nothing more, since the list already filters on each
        // change.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Null or empty text is mapped to "", so the filter never receives null. What an empty
        // query shows is decided by the adapter's filter.
        if (TextUtils.isEmpty(newText)) {
            countriesAdapter.getFilter().filter("");
        } else {
            countriesAdapter.getFilter().filter(newText);
        }

        return true;
    }
}
