/*
 * Shows a web page in a WebView placed below the action bar, using the URL passed in ARG_URL or
 * else the marketing redirect URL from the application infos. The view setup clears cache and
 * history, enables JavaScript and storage, and shrinks the WebView while the soft keyboard is
 * open, then restores its height when it closes. MarketingWebViewClient fades the page out and the
 * loading indicator in when a page starts, and reverses that when it finishes. It keeps ordinary
 * links in the same WebView and hands tel, sms and mailto links to other apps.
 */
package fr.synonia.nrj.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.utils.KeyboardUtils;
import fr.synonia.nrj.utils.RSLog;

import java.util.concurrent.atomic.AtomicInteger;

public class WebViewFragment extends AbstractFragment implements Miniplayer {
    public static String ARG_TITLE = "ARG_TITLE";
    public static String ARG_URL = "ARG_URL";
    @BindView(R.id.applicationContainer)
    ViewGroup applicationContainer;
    @BindView(R.id.marketingWebView)
    WebView webView;
    @Nullable
    @BindView(R.id.activityIndicator)
    View activityIndicator;

    public static WebViewFragment newInstance(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items left by other fragments and adds none of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseCrashlytics.getInstance().log(WebViewFragment.class.getSimpleName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pushes the container down by actionBarHeight so the page starts below the action bar,
        // keeping the layout's other margins. The cast requires the container's layout params to
        // be FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) applicationContainer.getLayoutParams();
        params.setMargins(params.leftMargin, actionBarHeight, params.rightMargin, params.bottomMargin);
        applicationContainer.setLayoutParams(params);

        // Each opening starts with no cached content and no back history.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // AtomicInteger is a mutable holder the lambda can capture. It keeps the WebView height
        // from before the keyboard opened and stays 0 until the keyboard first opens.
        AtomicInteger height = new AtomicInteger();
        KeyboardUtils.addKeyboardToggleListener(getActivity(), keyboardListener = isOpen -> {
            Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);
            // kHigh is the part of the root view hidden below the visible frame, taken as the
            // keyboard height. Example: root height 1920, visible bottom 1200 and actionBarHeight
            // 168 give kHigh 720 and a WebView height of 1920 - 168 - 720 = 1032.
            int kHigh = view.getRootView().getHeight() - r.bottom;
            if (isOpen) {
                height.set(webView.getHeight());
                webView.setLayoutParams(new FrameLayout.LayoutParams(view.getRootView().getWidth(), (webView.getRootView().getHeight() - actionBarHeight) - kHigh));
            } else {
                // A close event with no earlier open leaves the size untouched.
                if (height.intValue() != 0)
                    webView.setLayoutParams(new FrameLayout.LayoutParams(view.getRootView().getWidth(), height.intValue()));
            }
        });
        // setMixedContentMode exists from API 21; compatibility mode lets an https page load some
        // http content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new MarketingWebViewClient());

        // The ARG_URL argument, when its key is present, replaces the URL from the infos.
        String marketingRedirectUrl = BaseApplication.getInfos().getMarketingRedirectUrl();
        if (getArguments() != null && getArguments().containsKey(ARG_URL))
            marketingRedirectUrl = getArguments().getString(ARG_URL);
        webView.loadUrl(marketingRedirectUrl);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_marketing;
    }

    @Override
    public boolean registerBus() {
        return true;
    }

    private class MarketingWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            RSLog.d("", "onLoadResource: " + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Both views fade over 500 ms. The indicator is optional in the layout, hence the null
            // check.
            webView.animate()
                    .alpha(1.0f)
                    .setDuration(500)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
            if (activityIndicator != null)
                activityIndicator.animate()
                        .alpha(0.0f)
                        .setDuration(500)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webView.animate()
                    .alpha(0.0f)
                    .setDuration(500)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
            if (activityIndicator != null) {
                activityIndicator.animate()
                        .alpha(1.0f)
                        .setDuration(500)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every branch returns true, so the WebView never navigates on its own. tel opens the
            // dialer, sms and mailto go to an ACTION_VIEW handler, and any other URL is loaded
            // again in this same WebView. After another app is launched the page is reloaded, and
            // a failure such as no app to handle the intent is only logged to Crashlytics.
            if (url.startsWith("tel:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("tel not supported");
                }
                return true;
            }
            else if (url.startsWith("sms:") || url.startsWith("mailto:")) {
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
                view.loadUrl(url);
                return true;
            }
        }
    }

    @Override
    public boolean implementsMiniplayer(Context context) {
        return true;
    }
}
