/*
 * Shows a web page in a WebView, taking the URL from the ARG_URL argument or else from the
 * marketing redirect URL in the application infos. onCreateView styles the action bar and pushes
 * the content container below it. onViewCreated sends analytics, resets and configures the
 * WebView, and installs a keyboard listener that shrinks the WebView to fit above the keyboard and
 * restores it when the keyboard closes. The inner client fades the page and the indicator in and
 * out around loads. It also catches two configured URLs, which open login or an error dialog, and
 * hands tel, sms and mailto links to other apps.
 */
package fr.synonia.nrj.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.utils.KeyboardUtils;
import fr.synonia.nrj.utils.SharedUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class MarketingFragment extends AbstractFragment implements Miniplayer {

    /**
     * Bundle key for an explicit URL; newInstance does not set it, so callers that need a specific
     * page add it to the arguments themselves.
     */
    public static String ARG_URL = "ARG_URL";

    @BindView(R.id.marketingWebView)
    WebView webView;

    @BindView(R.id.applicationContainer)
    ViewGroup applicationContainer;

    /**
     * Optional binding: the layout may lack the indicator, so the web client null-checks it before
     * animating.
     */
    @Nullable
    @BindView(R.id.activityIndicator)
    View activityIndicator;


    public MarketingFragment() {
        // Required empty public constructor
    }

    public static MarketingFragment newInstance() {
        MarketingFragment fragment = new MarketingFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu below is called.
        setHasOptionsMenu(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_marketing;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items added by the activity or other fragments, so this screen shows no option
        // items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The host must be a MainActivity, or this cast throws.
        MainActivity activity = (MainActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.settings_actionbar)));
            actionBar.setHomeAsUpIndicator(R.drawable.ic_burger_white);

            // An empty or null label leaves the previous title in place.
            if (!TextUtils.isEmpty(BaseApplication.getInfos().getMarketingLabel())) {
                actionBar.setTitle(BaseApplication.getInfos().getMarketingLabel());
            }

            // Unlike LiveFragment, the margin is applied even when the height reads 0; the
            // inherited actionBarHeight value is used as it stands.
            if (actionBar.getHeight() != 0) {
                actionBarHeight = actionBar.getHeight();
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) applicationContainer.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, actionBarHeight, layoutParams.rightMargin, layoutParams.bottomMargin);
            applicationContainer.setLayoutParams(layoutParams);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseCrashlytics.getInstance().log(MarketingFragment.class.getSimpleName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Tag.create()
                .setLevel2(R.integer.NRJLevelHome)
                .setPage(R.string.NRJPageMarketing)
                .send();

        // Uses the same marketing label as the title, even when it is empty.
        ADBMobileService.getmInstance().setScreenName(BaseApplication.getInfos().getMarketingLabel());

        // clear webview
        webView.clearCache(true);
        webView.clearHistory();

        // The loaded pages get JavaScript, DOM storage, database storage and script-opened
        // windows.
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // Page-load fades and special-link handling come from the inner client.
        webView.setWebViewClient(new MarketingWebViewClient());

        // Mutable holder that the listener lambda can write to, since captured locals must be
        // effectively final. It keeps the WebView height from before the keyboard opened.
        final AtomicInteger webviewHeightBefore = new AtomicInteger();

        // The listener is also stored in the inherited keyboardListener field as it is registered.
        KeyboardUtils.addKeyboardToggleListener(getActivity(), keyboardListener = visible -> {
            Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);
            int screenHeight = view.getRootView().getHeight();

            // A 2000 px root view with a visible frame ending at 1200 gives an 800 px keyboard.
            int keyboardHeight = screenHeight - (r.bottom);

            if (visible) {
                webviewHeightBefore.set(webView.getHeight());
                // Continuing the example with a 168 px action bar, the WebView becomes 2000 − 168
                // − 800 = 1032 px tall and as wide as the root view.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getRootView().getWidth(), webView.getRootView().getHeight() - actionBarHeight - keyboardHeight);
                webView.setLayoutParams(lp);
            } else {
                // A stored height of 0, meaning the keyboard has not opened since this view was
                // created, leaves the layout untouched.
                if (webviewHeightBefore.intValue() != 0) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getRootView().getWidth(), webviewHeightBefore.intValue());
                    webView.setLayoutParams(lp);
                }
            }
        });

        String marketingRedirectUrl = BaseApplication.getInfos().getMarketingRedirectUrl();
        // An ARG_URL argument takes priority over the redirect URL from the infos.
        String url = getArguments() != null && getArguments().containsKey(ARG_URL) ?
                getArguments().getString(ARG_URL) :
                marketingRedirectUrl;

        webView.loadUrl(url);
    }

    @Override
    public boolean implementsMiniplayer(Context context) {
        return true;
    }

    @Override
    public boolean registerBus() {
        return true;
    }


    /**
     * Chooses the game variant of the message when SharedUtils reports game mode. Any failure to
     * show the dialog, for example when the window is already gone, is ignored.
     */
    private void showErrorDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(requireContext());
        int messageContent = SharedUtils.getInstance(getActivity()).isGame() ? R.string.error_marketing_content_game : R.string.error_marketing_content;
        builder.title(R.string.error_marketing_title)
                .content(messageContent)
                .positiveText(android.R.string.ok);

        try {
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Inner, not static, so it reads the fragment's webView and activityIndicator fields and calls
     * its methods.
     */
    private class MarketingWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Fades the page in over 500 ms once loading ends, while the indicator fades out;
            // onPageStarted does the opposite.
            webView.animate().alpha(1).setDuration(500).setInterpolator(new AccelerateInterpolator()).start();
            if (activityIndicator != null) {
                activityIndicator.animate().alpha(0).setDuration(500).setInterpolator(new AccelerateInterpolator()).start();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webView.animate().alpha(0).setDuration(500).setInterpolator(new AccelerateInterpolator()).start();
            if (activityIndicator != null) {
                activityIndicator.animate().alpha(1).setDuration(500).setInterpolator(new AccelerateInterpolator()).start();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Context context = view.getContext();
            // Exact string match against two configured URLs. A logged-in user gets the error
            // dialog at once; otherwise login starts, and the dialog appears only if the user is
            // logged in afterwards. Returning true keeps the WebView from loading these URLs.
            if (context != null && (url.equals(context.getString(R.string.marketing_url_scheme)) || url.equals(context.getString(R.string.marketing_nrj_url_scheme)))) {
                if (SharedUtils.getInstance(context).isLoggedIn()) {
                    showErrorDialog();
                } else {
                    NRJAuth.INSTANCE.login((AppCompatActivity) requireActivity(), result -> {
                        if (SharedUtils.getInstance(context).isLoggedIn()) {
                            showErrorDialog();
                        }
                        // Returns null to satisfy the callback's return type; the result itself is
                        // not read.
                        return null;
                    });
                }
                return true;
            } else if (url.startsWith("tel:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("tel not supported");
                }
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
                // Returns true even when launching failed, so these schemes never load in the
                // WebView.
                return true;
            }
            // Every other URL gets the default WebViewClient handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
