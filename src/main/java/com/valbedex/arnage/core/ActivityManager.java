/*
 * Builds and wires the WebViews that host Arnage content. createWebView first installs a default
 * uncaught-exception handler, once per process, then creates a StickyWebView and passes it to
 * initStickyWebView. That handler swallows crashes whose stack trace matches two markers and
 * forwards all others to the previous handler. initStickyWebView gives the view a fresh id and
 * attaches a client that limits page loads to one host family and reroutes local file requests to
 * the network. It then registers the bridge services and hands the activity and the shared
 * parameters to the view.
 */
package com.valbedex.arnage.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valbedex.arnage.common.ObservableAction;
import com.valbedex.arnage.webview.StickyWebView;
import com.valbedex.arnage.webview.WebViewBridge;
import com.valbedex.arnage.webview.bridgeclient.ChildBrowser;
import com.valbedex.arnage.webview.bridgeclient.FowarderPlugin;
import com.valbedex.arnage.webview.bridgeclient.LoggerPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityManager {
	protected Activity mActivity;
	private final static String TAG = "ActivityManager";
	protected Bundle mParameters;

	protected boolean mPreloadedWebViewInUse = false;
	/**
	 * Next view id to assign; starts at 100 and grows by one for each initialized view.
	 */
	protected int mWebviewId = 100;

    protected static class StickyWebChromeClient extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            // A blank 10x10 bitmap replaces the platform's default poster shown before a video
            // plays.
            Bitmap bm = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            return bm;
        }
    }

	protected class StickyWebViewClient extends WebViewClient {
		protected ChildBrowser childBrowser;

		public StickyWebViewClient(ChildBrowser childBrowser) {
			super();
			this.childBrowser = childBrowser;
		}

		private boolean urlShouldBeHandledByWebView(String url) {
			// Local file URLs are rerouted, except the bridge script ending in arnage.js, which is
			// left to the WebView.
			return (url.startsWith("file://") && !url.endsWith("arnage.js"));
		}

		private WebResourceResponse requestWithFixedProtocol(String url) {
			WebResourceResponse ret = null;
			if (url.startsWith("file://")) {
				String protocol = mParameters.getString("protocol");
				if (protocol == null) {
					protocol = "http";
				}
				url = url.replaceFirst("file", protocol);
			}
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				InputStream is = connection.getInputStream();
				// Only a 200 response is served
				if (connection.getResponseCode() == 200) {
					String type = connection.getHeaderField("content-type");
					// Missing headers fall back to plain/Text and utf-8.
					if (type == null) {
						type = "plain/Text";
					}
					String encoding = connection
							.getHeaderField("content-encoding");
					if (encoding == null) {
						encoding = "utf-8";
					}
					ret = new WebResourceResponse(type, encoding,
							new ByteArrayInputStream(inputStreamToByteArray(is)));
				}
			} catch (Exception e) {
				Log.e("ActivityManager", "Cannot handle request: " + url);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			// Null on any failure or non-200 status; returning null lets the WebView load the URL
			// itself.
			return ret;
		}

		public byte[] inputStreamToByteArray(InputStream inputStream)
				throws IOException {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;

			while ((len = inputStream.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			String host = url == null ? null : Uri.parse(url).getHost();
			// Only pages on the fixed host or its subdomains, plus about:blank, may start;
			// anything else is stopped, replaced by about:blank and reported as error -1.
			if (url != null && ((host != null && (host.equals("arnage.valbedex.com")
					|| host.endsWith(".arnage.valbedex.com")))
					|| url.equals("about:blank"))) {
				super.onPageStarted(view, url, favicon);
			} else {
				view.stopLoading();
				view.loadUrl("about:blank");
				onReceivedError(view, -1, "forbidden location", url);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			
			// Both overloads share the same routing, so older and newer WebViews treat requests
			// alike.
			Log.v("ActivityManager", "Cannot handle request: " + url);
			
			if (urlShouldBeHandledByWebView(url)) {
				return requestWithFixedProtocol(url);
			} else {
				return super.shouldInterceptRequest(view, url);
			}
		}

		@TargetApi( Build.VERSION_CODES.LOLLIPOP )
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
		         WebResourceRequest request) {
		   try {
			   if (childBrowser != null) {
				    JSONObject options = null;
					options = new JSONObject("{\"navControl\":false}");
					childBrowser.showWebPage(request.getUrl().toString(), options); // opens the url in the child browser
		   	   }
		   }
		   catch (JSONException e) {
				e.printStackTrace();
		   }
		   // Always true, so the WebView never navigates by itself; the link opens in the child
		   // browser without navigation controls, or is dropped when there is no child browser.
		   return true;
		}
		
		@TargetApi( Build.VERSION_CODES.LOLLIPOP )
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			   String url = request.getUrl().toString();

			   Log.v("ActivityManager", "Cannot handle request: " + url);
			   
			   if (urlShouldBeHandledByWebView(url)) {
				       return requestWithFixedProtocol(url);
			   } else {
				       return super.shouldInterceptRequest(view, request);
			   }
		}
	}

	public StickyWebView createWebView() throws Exception {
		// The static flag keeps the handler from being installed again, which would chain it onto
		// itself.
		if (!sHandleUncaughtException) {
			sHandleUncaughtException = true;
			final Thread.UncaughtExceptionHandler exceptionHandler = Thread
					.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable e) {
					ActivityManager.handleUncaughtException(exceptionHandler, thread, e);
				}
			});
		}
		StickyWebView stickyWebView = new StickyWebView(mActivity);
		initStickyWebView(stickyWebView);
		return stickyWebView;
	}

	/**
	 * Process-wide, set on the first createWebView call and never reset.
	 */
	private static boolean sHandleUncaughtException;
	
	@SuppressLint("LongLogTag")
	private static void  handleUncaughtException(Thread.UncaughtExceptionHandler exceptionHandler,Thread thread, Throwable e) {
		   try {
		       StringWriter writer = new StringWriter();
		       PrintWriter printWriter = new PrintWriter(writer);
		       e.printStackTrace(printWriter);
		       String s = writer.toString();
		       // Matching crashes are only logged; returning here keeps them from the previous
		       // handler.
		       if(isSDKException(s)) {
		           Log.w(TAG, "uncaught exception occurred", e);
		           return ;
		       }         
		   } catch (Throwable th) {
		       Log.w(TAG, "handleUncaughtException failed.", th);
		   }
		   // Reached for non-matching traces and when building the trace failed.
		   if(exceptionHandler != null) {
		       exceptionHandler.uncaughtException(thread, e);
		   }
	}
	
	private static boolean isSDKException (String s) {
		if (s == null) {
			return false;
		}
		
		// Case-insensitive match on either of two markers anywhere in the trace text.
		if((s.toLowerCase().indexOf("stickyads") == -1) && (s.toLowerCase().indexOf("html5video") == -1)) {
			return false;
		} else {
			return true;
		}
	}
	
	public ChildBrowser childBrowser;
	public ActivityManager(Activity activity, Bundle parameters) {
		mActivity = activity;
		mParameters = parameters;
	}

	public ActivityManager(Activity activity) {
		this(activity, new Bundle());
	}

	/**
	 * Replaces the parameters used by views initialized afterwards and reports completion
	 * synchronously.
	 */
	public void init(Bundle parameters, ObservableAction.Listener listener) {
		mParameters = parameters;
		listener.onComplete();
	}

	@Deprecated
	public void releaseWebView(StickyView stickyview) {

	}

	public void initStickyWebView(StickyWebView stickyWebView) throws Exception {
		WebView webView = stickyWebView.getView();
		webView.setId(mWebviewId++);
		ChildBrowser childBrowser = new ChildBrowser(webView.getContext());
		webView.setWebViewClient(new StickyWebViewClient(childBrowser));
		webView.setWebChromeClient(new StickyWebChromeClient());
		WebViewBridge bridge = new WebViewBridge(webView);

		// One forwarder instance is registered under both the State and Ad names.
		bridge.getBridgeManager().addService("ChildBrowser", childBrowser);

		LoggerPlugin logger = new LoggerPlugin();
		bridge.getBridgeManager().addService("Logger", logger);

		FowarderPlugin fp = new FowarderPlugin(stickyWebView);
		bridge.getBridgeManager().addService("State", fp);
		bridge.getBridgeManager().addService("Ad", fp);
		// Runs last, after the clients and all bridge services are in place.
		stickyWebView.initWebView(mActivity, mParameters);
	}
}
