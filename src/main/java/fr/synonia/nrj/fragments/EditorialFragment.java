/*
 * Shows a web page in a WebView, either the URL given as ARG_URL or the marketing redirect URL
 * from the app infos. onViewCreated styles the action bar, configures the WebView, installs
 * EditorialWebViewClient and loads the page. That client fades the page and the progress indicator
 * on each load, answers HTTP auth challenges and hands tel:, sms: and mailto: links to other apps.
 * The client compares auth hosts against editorialHost, which is set from the chosen URL just
 * before loading. A keyboard listener shrinks the WebView while the soft keyboard is shown and
 * restores its saved height when the keyboard hides.
 */
package fr.synonia.nrj.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.utils.KeyboardUtils;
import fr.synonia.nrj.utils.RSLog;

import java.util.concurrent.atomic.AtomicInteger;

public class EditorialFragment extends AbstractFragment implements Miniplayer {
    /**
     * newInstance does not set this key, so a caller that wants a specific page has to add it to
     * the fragment's arguments itself.
     */
    public static String ARG_URL = "ARG_URL";

    @BindView(R.id.marketingWebView)
    WebView webView;

    @BindView(R.id.applicationContainer)
    ViewGroup applicationContainer;

    /**
     * The binding looks this view up without requiring it, so a layout may leave it out. The
     * client checks it for null before animating.
     */
    @BindView(R.id.activityIndicator)
    @Nullable
    View activityIndicator;

    /**
     * This is the host of the URL loaded in onViewCreated, or null when there is no URL. HTTP auth
     * challenges from this host are answered with fixed credentials.
     */
    private String editorialHost;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_marketing;
    }

    public static EditorialFragment newInstance() {
        return new EditorialFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean implementsMiniplayer(Context context) {
        return true;
    }

    @Override
    public boolean registerBus() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseCrashlytics.getInstance().log(EditorialFragment.class.getSimpleName());
    }

    /**
     * It is an inner class so it can reach webView, activityIndicator and editorialHost.
     */
    private class EditorialWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            RSLog.d("", "onLoadResource: " + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished navigation, reversing the fade started in onPageStarted over
            // the same 500 ms.
            webView.animate().alpha(1.f).setDuration(500L).setInterpolator(new AccelerateInterpolator()).start();
            if (null != activityIndicator)
                activityIndicator.animate().alpha(0.f).setDuration(500L).setInterpolator(new AccelerateInterpolator()).start();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Hides the page and shows the indicator while a load is in progress, including each
            // redirect and link followed.
            webView.animate().alpha(0.f).setDuration(500L).setInterpolator(new AccelerateInterpolator()).start();
            if (null != activityIndicator)
                activityIndicator.animate().alpha(1.f).setDuration(500L).setInterpolator(new AccelerateInterpolator()).start();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {

            // Looks up credentials the WebView has stored for this host and realm. It returns null
            // when none exist.
            String[] credentials = view.getHttpAuthUsernamePassword(host, realm);

            // The match ignores case. A null host, or a null editorialHost, never matches.
            if (host != null && host.equalsIgnoreCase(editorialHost)) {
                handler.proceed("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
            } else if (credentials != null && credentials.length == 2) {
                handler.proceed(credentials[0], credentials[1]);
            } else {
                RSLog.d("", "Could not find username/password for domain: " + host + ", with realm = " + realm);
                // Cancelling aborts the protected request, and the WebView shows whatever the
                // server returns for it.
                handler.cancel();
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This method always returns true, so the WebView never handles a URL on its own. Web
            // links are loaded explicitly into this same WebView.
            if(url.startsWith("tel:")) {
                try {
                    final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("tel not supported");
                }
                return true;
            } else if(url.startsWith("sms:") || url.startsWith("mailto:")) {
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("sms or mail not supported");
                }
                return true;
            } else {
                view.loadUrl(url);
                return true;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be MainActivity.
        final ActionBar actionBar = ((MainActivity) requireActivity()).getSupportActionBar();

        // getInfos() is dereferenced here without a null check. The title, colours and page tag
        // are applied only when the editorial label is non-empty.
        if (null != actionBar && !TextUtils.isEmpty(BaseApplication.getInfos().getEditorialLabel())) {
            ADBMobileService.getmInstance().setScreenName(BaseApplication.getInfos().getEditorialLabel());
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(
                    requireActivity(), R.color.settings_actionbar)));
            actionBar.setTitle(BaseApplication.getInfos().getEditorialLabel());
            actionBar.setHomeAsUpIndicator(R.drawable.ic_burger_white);

            Tag.create().setLevel2(R.integer.NRJLevelEditoriale)
                    .setPage(BaseApplication.getInfos().getEditorialLabel())
                    .send();
        }
        // If the bar has not been measured yet, the inherited actionBarHeight keeps its earlier
        // value.
        if(actionBar.getHeight() != 0) {
            actionBarHeight = actionBar.getHeight();
        }
        // This cast requires a LinearLayout parent. The top margin pushes the container below an
        // overlaying action bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) applicationContainer.getLayoutParams();
        params.setMargins(params.leftMargin, actionBarHeight, params.rightMargin, params.bottomMargin);
        applicationContainer.setLayoutParams(params);
        // The cache and history are cleared each time the view is created, so the page loads fresh
        // and Back cannot return to pages from an earlier view.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // A mutable holder the lambda can capture. It keeps the WebView height from before the
        // keyboard appeared, and 0 means none has been saved yet.
        AtomicInteger height = new AtomicInteger();

        // The listener is kept in the inherited keyboardListener field.
        KeyboardUtils.addKeyboardToggleListener(getActivity(), keyboardListener = isVisible -> {
            Rect r = new Rect();
            // r receives the window's visible display frame
            view.getWindowVisibleDisplayFrame(r);
            // This is the window height hidden below the visible frame, roughly the keyboard
            // height. For example, a 2000 px root with r.bottom at 1200 gives 800, and with a 150
            // px bar the WebView gets 2000 − 150 − 800 = 1050 px.
            int heightDiff = view.getRootView().getHeight() - r.bottom;
            if(isVisible){
                height.set(webView.getHeight());
                // New FrameLayout params replace the current ones. The parent must therefore be a
                // FrameLayout, and any margins set earlier are dropped.
                webView.setLayoutParams( new FrameLayout.LayoutParams(view.getRootView().getWidth(),
                        webView.getRootView().getHeight()-actionBarHeight-heightDiff));
            }else{
                // The height is restored only after a show has saved it.
                if(height.intValue() != 0){
                    webView.setLayoutParams( new FrameLayout.LayoutParams( view.getRootView().getWidth(), height.intValue()));
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The method exists only from API 21. It blocks HTTP resources on HTTPS pages.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new EditorialWebViewClient());

        final String redirectUrl = BaseApplication.getInfos().getMarketingRedirectUrl();
        final String urlToOpen;
        if (null != getArguments() && getArguments().containsKey(ARG_URL)) {
            urlToOpen = getArguments().getString(ARG_URL);
        } else {
            urlToOpen = redirectUrl;
        }
        editorialHost = urlToOpen != null ? Uri.parse(urlToOpen).getHost() : null;
        webView.loadUrl(urlToOpen);
    }
}
