package fr.synonia.nrj.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.ui.views.MiniPlayerView;
import fr.synonia.nrj.utils.SharedUtils;

/**
 * Shows one web page with the mini player under it: the "url" intent extra when present, otherwise
 * the legal notice address from the app infos.
 */
public class InformationsActivity extends AbstractActivity {

    @BindView(fr.zenrevan.nostalgie.R.id.rootView)
    ViewGroup rootView;

    @BindView(fr.zenrevan.nostalgie.R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.informationsWebview)
    WebView informationsWebview;

    @BindView(fr.zenrevan.nostalgie.R.id.miniPlayer)
    MiniPlayerView miniPlayer;

    public static final int INFORMATIONS_REQUEST_CODE = 6766;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Phones are locked to portrait; tablets keep their normal orientation handling.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informations);
        // Must run after setContentView, because every bound view is required and the lookup
        // throws if the layout is not in place yet.
        ButterKnife.bind(this);
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable ignore) {
        }
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.settings_actionbar)));
            actionBar.setTitle(R.string.informations_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        }

        // Lets the content draw under the system bars; the toolbar gets the inset padding below so
        // it stays clear of them.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            // Pad the toolbar with the system window insets once, then stop listening
            toolbar.setPadding(
                    insets.getSystemWindowInsetLeft(),
                    insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom()
            );
            ViewCompat.setOnApplyWindowInsetsListener(rootView, null);
            // Consuming the insets keeps them from also being applied to the other children, so
            // only the toolbar is padded.
            return insets.consumeSystemWindowInsets();
        });

        setUpMiniPlayer();
        AppInfos appInfos = BaseApplication.getInfos();

        informationsWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every load goes to the network, so the page is never shown from a stale cache.
        informationsWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        informationsWebview.getSettings().setJavaScriptEnabled(true);
        informationsWebview.setWebViewClient(new ContactSchemeWebViewClient());



        // An explicit "url" extra wins over the legal page, and its "label" extra becomes the
        // title.
        if(getIntent().getStringExtra("url")!=null) {
            Log.d("DevLog Url:", getIntent().getStringExtra("url"));
            informationsWebview.loadUrl(getIntent().getStringExtra("url"));

            actionBar.setTitle(getIntent().getStringExtra("label"));
        } else {
            informationsWebview.loadUrl(appInfos.getLegals());

            actionBar.setTitle(R.string.informations_title);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow closes without setting a result, so the caller gets the default cancelled
        // result; only a mini player tap returns RESULT_OK.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseCrashlytics.getInstance().log(InformationsActivity.class.getSimpleName());
    }

    @Override
    public boolean registerBus() {
        return true;
    }

    @Override
    public boolean registerEventLogger() {
        return true;
    }

    /**
     * Keeps ordinary links inside this WebView and hands phone, SMS and mail links to whatever app
     * handles them.
     */
    private class ContactSchemeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("tel not supported");
                }
                // True means the WebView never loads the tel: URL itself, even when no dialer was
                // found.
                return true;
            } else if (url.startsWith("sms:") || url.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("sms or mail not supported");
                }
                return true;
            } else {
                // Any other scheme is loaded in place, so links never leave for an external
                // browser.
                view.loadUrl(url);
                return true;
            }

        }
    }

    private void setUpMiniPlayer() {
        miniPlayer.setOnClickListener(view -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
        miniPlayer.setMode(MiniPlayerView.Mode.NORMAL);
        getLifecycle().addObserver(miniPlayer);

        miniPlayer.updateColor(BaseApplication.Companion.getCurrentColor());
        miniPlayer.setPlaceholder(R.drawable.placeholder_radio);

        miniPlayer.setListener(new MiniPlayerView.Listener() {
            @Override
            public void onNext() {
                // With a restricted thematic menu, a logged-out user must log in before skipping;
                // the skip is dropped if login does not succeed.
                if (BaseApplication.getInfos() != null && BaseApplication.getInfos() != null && BaseApplication.getInfos().hasThematicRestrictedMenu() && !SharedUtils.getInstance(InformationsActivity.this).isLoggedIn()) {
                    NRJAuth.INSTANCE.login(InformationsActivity.this, result -> {
                        // Login state is read again here rather than taken from the callback
                        // result.
                        if (SharedUtils.getInstance(InformationsActivity.this.getApplicationContext()).isLoggedIn()) {
                            NRJPlayer.getInstance().skipToNext();
                        }
                        return null;
                    });
                } else {
                    NRJPlayer.getInstance().skipToNext();
                }
            }

            @Override
            public void onPrevious() {
                if (BaseApplication.getInfos() != null && BaseApplication.getInfos().hasThematicRestrictedMenu() && !SharedUtils.getInstance(InformationsActivity.this).isLoggedIn()) {
                    NRJAuth.INSTANCE.login(InformationsActivity.this, result -> {
                        if (SharedUtils.getInstance(InformationsActivity.this.getApplicationContext()).isLoggedIn()) {
                            NRJPlayer.getInstance().skipToPrevious();
                        }
                        return null;
                    });
                } else {
                    NRJPlayer.getInstance().skipToPrevious();
                }
            }

            @Override
            public void onHd() {

            }
        });
    }
}
