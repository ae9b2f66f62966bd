/*
 * Shows a grid of genres and passes the user's choice back to whichever activity started it. On
 * creation it sets up the toolbar, applies window insets to the toolbar padding once, and fills a
 * three-column grid. The genres come from infos cached in BaseApplication or, when none are
 * cached, from an app-info request whose response is cached and then added. Tapping a genre or the
 * all-radios entry opens WallActivity for a result under request code 9999, and a successful
 * result is copied into this activity's own result before it closes. The mixtape button ends the
 * activity at once with RESULT_OK, and the home button ends it with RESULT_CANCELED.
 */
package fr.synonia.nrj.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.adapters.WallGenreAdapter;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.fragments.WallFragment;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;
import fr.synonia.nrj.ui.CustomLayoutManager;
import fr.synonia.nrj.utils.DrawableUtils;
import fr.zenrevan.nostalgie.R;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WallGenreActivity extends AbstractActivity implements WallGenreAdapter.OnItemClick
{

    /**
     * Boolean result extra that OnMixtapeButtonClickListener sets to true before finishing.
     */
    public static String EXTRA_MIXTAPE = "EXTRA_MIXTAPE";
    /**
     * Result extra key under which onActivityResult puts the WebRadios read from WallActivity's
     * result.
     */
    public static String EXTRA_RADIO = "EXTRA_RADIO";

    @BindView(fr.synonia.nrj.R.id.wallGenreRootView)
    ViewGroup wallGenreRootView;
    @BindView(fr.synonia.nrj.R.id.wallGenreRecyclerView)
    RecyclerView wallGenreRecyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Created in setUpRecyclerView; the span lookup and the loadAppInfos callback both read it, so
     * they depend on that method having run first.
     */
    private WallGenreAdapter adapter;

    /**
     * Requests app infos from the MTS API with the language path, the value 5 and the radio id
     * taken from string resources. On success it stores the result in BaseApplication and appends
     * its genres to the adapter. On failure nothing changes, so the grid stays as it was.
     */
    private void loadAppInfos()
    {
        DefaultProxyApiKt.responseAPiWithCallback(
                ServiceBuilder.create(MTSAPI.class).build(getString(fr.synonia.nrj.R.string.mts_base_url)).getAppInfos(
                        getString(fr.synonia.nrj.R.string.url_path_lang), 5, getString(fr.synonia.nrj.R.string.mts_radio_id)),
                new CustomRetrofitCallBack<AppInfos>()
                {
                    @Override
                    public void onFail(@NotNull Object callingClass, @NotNull String error)
                    {
                    }

                    @Override
                    public void onResponse(@Nullable AppInfos data)
                    {
                        BaseApplication.setInfos(data);
                        // Reads the infos back through BaseApplication instead of using data;
                        // requireNonNull throws a NullPointerException if getInfos still returns
                        // null after the store.
                        adapter.addAll(Objects.requireNonNull(BaseApplication.getInfos()).getGenres());
                    }
                });
    }

    private void setUpRecyclerView()
    {
        // With no item animator, genres added later appear without animated transitions.
        wallGenreRecyclerView.setItemAnimator(null);
        // Three spans per row; the lookup below decides how many spans each item takes.
        CustomLayoutManager customLayoutManager = new CustomLayoutManager(this, 3);

        // First and last items span the full width
        customLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // Example: with 8 items, positions 0 and 7 take all 3 spans and positions 1 to 6
                // take one each, giving two full rows of three between them. The adapter's current
                // count is used, so the item that counts as last moves as genres are added.
                return position == 0 || position == adapter.getItemCount() - 1 ? 3 : 1;
            }
        });
        wallGenreRecyclerView.setLayoutManager(customLayoutManager);
        adapter = new WallGenreAdapter(this);
        // Cached infos fill the grid at once; otherwise the grid starts empty and is filled when
        // loadAppInfos gets its response.
        if (BaseApplication.getInfos() != null)
            adapter.addAll(BaseApplication.getInfos().getGenres());
        else
            loadAppInfos();
        wallGenreRecyclerView.setAdapter(adapter);
        // Clicks are routed to the three On...Listener methods below.
        adapter.setListener(this);
    }

    /**
     * Opens WallActivity with no genre extra, under the same request code 9999 as a genre tap, so
     * onActivityResult handles both cases.
     */
    @Override
    public void OnAllRadioButtonClickListener(View view, int position)
    {
        Intent i = new Intent(this, WallActivity.class);
        startActivityForResult(i, 9999);
    }

    @Override
    public void OnItemClickListener(View view, int position)
    {
        Intent i = new Intent(this, WallActivity.class);
        // The adapter item at the tapped position is passed under WallFragment.EXTRA_GENRE.
        i.putExtra(WallFragment.EXTRA_GENRE, adapter.getItem(position));
        startActivityForResult(i, 9999);
    }

    @Override
    public void OnMixtapeButtonClickListener()
    {
        // Ends at once with RESULT_OK and EXTRA_MIXTAPE set to true; no radio extra is included.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MIXTAPE, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean registerBus()
    {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK answers to the 9999 launches are forwarded; any other result leaves this
        // screen open.
        if (requestCode == 9999 && resultCode == RESULT_OK)
        {
            Intent i = new Intent();
            // The same radio extra is read twice. The raw Parcelable is copied under
            // WallFragment.EXTRA_RADIO, and webRadios is put under this class's EXTRA_RADIO.
            WebRadios webRadios = data.getParcelableExtra(WallFragment.EXTRA_RADIO);
            if (data.hasExtra(WallFragment.EXTRA_RADIO))
            {
                Parcelable radio = data.getParcelableExtra(WallFragment.EXTRA_RADIO);
                if (radio != null)
                    i.putExtra(WallFragment.EXTRA_RADIO, radio);
            }
            // Put even when webRadios is null, so the EXTRA_RADIO key is present in every
            // forwarded result.
            i.putExtra(EXTRA_RADIO, webRadios);
            setResult(RESULT_OK, i);
            finish();
            // Zero enter and exit animations make the close instant when returning through this
            // screen.
            overridePendingTransition(0,0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Phones are locked to portrait before super.onCreate; tablets keep their default
        // orientation.
        if (!getResources().getBoolean(fr.synonia.nrj.R.bool.is_tablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);

        setContentView(fr.synonia.nrj.R.layout.activity_wall_genre);
        ButterKnife.bind(this);
        // Any exception from setSupportActionBar is swallowed; the null check on
        // getSupportActionBar below covers the case where no action bar results.
        try
        {
            setSupportActionBar(toolbar);
        } catch (Exception e)
        {

        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(
                    new ColorDrawable(ContextCompat.getColor(this, fr.synonia.nrj.R.color.settings_actionbar)));
            // The close drawable, tinted white, is set directly on the toolbar as its navigation
            // icon.
            Drawable d = DrawableUtils.getDrawableTint(this, fr.synonia.nrj.R.drawable.ic_close,
                    fr.synonia.nrj.R.color.white);
            toolbar.setNavigationIcon(d);
        }

        // These layout flags let content draw behind the system bars, and the listener then pads
        // the toolbar by the inset sizes.
        wallGenreRootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        ViewCompat.setOnApplyWindowInsetsListener(wallGenreRootView, (v, insets) ->
        {

            toolbar.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom());

            // The listener removes itself after the first dispatch, so padding is applied once and
            // later inset changes do not update it.
            ViewCompat.setOnApplyWindowInsetsListener(wallGenreRootView, null);

            // Consuming the insets stops them from being passed on to child views.
            return insets.consumeSystemWindowInsets();
        });

        // Runs after ButterKnife.bind, because it uses the bound recycler view.
        setUpRecyclerView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home (close) icon ends the activity with RESULT_CANCELED and an empty intent.
            case android.R.id.home:
            {
                setResult(RESULT_CANCELED, new Intent());
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The analytics tag, the Crashlytics log line and the screen name are sent on each resume,
        // so coming back from WallActivity counts as another view.
        Tag.create().setLevel2(fr.synonia.nrj.R.integer.NRJLevelWall)
                .setChapter(fr.synonia.nrj.R.string.NRJChapterWall)
                .setPage(fr.synonia.nrj.R.string.NRJPageWallGenre)
                .send();

        FirebaseCrashlytics.getInstance().log(WallGenreActivity.class.getSimpleName());
        ADBMobileService.getmInstance().setScreenName("Style de hits");
    }
}
