/*
 * Sends a tracking hit to one URL: track checks the base URL, fills ad-state macros for AdReport
 * and AdCustomClick events, passes the result through UrlHelper.decorateUrl, then opens an
 * HttpURLConnection and reads only the response code. Each stage logs through Logger, and the
 * Load*Params maps read decoratedUrl, so that field is set before any of them is built.
 * sendUrlAsync makes the same request for a raw URL on the SDK executor, without macros or
 * load-event entries. Exceptions from URL parsing, connecting and reading the response are logged
 * and not rethrown.
 */
package com.obleno.obfuscated.tracking;

import com.obleno.obfuscated.logging.LogHelper;
import com.obleno.obfuscated.url.UrlHelper;
import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class TrackLoader {
    /**
     * baseUrl is fixed by the constructor; decoratedUrl is rebuilt on every track call and keeps
     * the last URL requested, which the Load*Params maps read.
     */
    public String baseUrl;
    public String decoratedUrl;
    public String trackerId;
    


    public static String getTag() {
        return "h";
    }

    /**
     * Only prepares and stores the URL and logs the new tracker; no request is made until track or
     * sendUrlAsync.
     */
    public TrackLoader(String url, String trackerId) {
        this.baseUrl = UrlHelper.prepareUrl(url);
        this.trackerId = trackerId;
        Logger.log(LoggingBehavior.INFORMATIONAL, getTag(), "new tracker " + this + ": url=" + this.baseUrl + " id=" + this.trackerId);
    }


    public int lastStatus = 0;

    /**
     * Returns false only when baseUrl fails isValidUrl; once it passes, the result is true whether
     * or not the URL parsed, the connection opened or the server answered 200, so the outcome
     * shows only in the logs.
     */
    public boolean track(TrackingEvent trackingEvent) {
        int displayTime = 0;
        String failureMessage = "";
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.h", trackingEvent.eventName + " executing track event:base url=" + this.baseUrl);
        if (UrlHelper.isValidUrl(this.baseUrl)) {
            // Starting again from baseUrl means values filled on an earlier call, which replaced
            // decoratedUrl, are not carried into this one.
            this.decoratedUrl = this.baseUrl;
            String eventName = trackingEvent.eventName;
            if ("AdReport".equals(eventName) || "AdCustomClick".equals(eventName)) {
                AdStateInfo adStateInfo = trackingEvent.adState;
                Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.h", this.decoratedUrl + "::" + adStateInfo);
                if (adStateInfo != null) {
                    // With no ad state displayTime stays 0, so the displayTime macro is still
                    // filled, with 0.
                    displayTime = adStateInfo.getDisplayTime();
                }
                // Fill the ad state macros of the tracking url
                String filledUrl = this.decoratedUrl.replaceAll("(?i:\\[volume\\]|\\{volume\\})", 100 + "").replaceAll("(?i:\\[displayTime\\]|\\{displayTime\\})", displayTime + "").replaceAll("(?i:\\[paused\\]|\\{paused\\})", true + "");
                // These three macros stay in the URL as written when the ad state is null or the
                // value is below 0; with clickX -1, [clickx] is left untouched.
                if (adStateInfo != null && adStateInfo.deltaTime > -1) {
                    filledUrl = filledUrl.replaceAll("(?i:\\[deltatime\\]|\\{deltatime\\})", adStateInfo.deltaTime + "");
                }
                if (adStateInfo != null && adStateInfo.clickX > -1) {
                    filledUrl = filledUrl.replaceAll("(?i:\\[clickx\\]|\\{clickx\\})", adStateInfo.clickX + "");
                }
                if (adStateInfo != null && adStateInfo.clickY > -1) {
                    filledUrl = filledUrl.replaceAll("(?i:\\[clicky\\]|\\{clicky\\})", adStateInfo.clickY + "");
                }
                this.decoratedUrl = filledUrl;
            }
            // Decoration runs for every event and after macro filling, so decorateUrl sees the
            // already-filled values.
            this.decoratedUrl = UrlHelper.decorateUrl(this.decoratedUrl);
            Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.h", LogHelper.builder("decorated url=").append(this.decoratedUrl).toString());
            URL url = null;
            try {
                // If parsing fails, url stays null, the connection steps below are skipped and the
                // method still returns true.
                url = new URL(this.decoratedUrl);
            } catch (MalformedURLException e) {
                Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", "trackLoaderLoading", Logger.Category.REPORTING_ADS, LogHelper.builder("MalformedURLException::").append(e.getMessage()).toString(), new LoadStartParams(this));
            } catch (Exception e) {
                LogHelper.logError(e, LogHelper.builder("Exception::"), LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h");
            }
            HttpURLConnection httpURLConnection = null;
            if (url != null) {
                try {
                    // openConnection does not contact the server; the request is sent by
                    // getResponseCode below. Only the read timeout of 30000 ms is set here.
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setReadTimeout(30000);
                    httpURLConnection.setInstanceFollowRedirects(true);
                } catch (IOException e) {
                    Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", LogHelper.builder("HttpURLConnection IOException::").append(e.getMessage()).toString());
                } catch (Exception e) {
                    LogHelper.logError(e, LogHelper.builder("HttpURLConnection Exception::"), LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h");
                }
            }
            if (httpURLConnection != null) {
                // Taken before the request, so the duration in the finished and failed params
                // covers sending and waiting for the answer.
                long currentTimeMillis = System.currentTimeMillis();
                Logger.log(LoggingBehavior.NETWORK_REQUESTS, "com.obleno.obfuscated.o.h", "trackLoaderLoading", Logger.Category.REPORTING_ADS, "OblenoTrackLoader -> load URL", new LoadRequestParams(this));
                // Stays 0 when getResponseCode throws, so the failed-load entry then reports code
                // 0.
                int responseCode = 0;
                try {
                    responseCode = httpURLConnection.getResponseCode();
                    Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.h", "Response:" + responseCode + " on:" + this.decoratedUrl);
                    // Only exactly 200 counts as success; a 204, for example, takes the else
                    // branch and is logged as a failed load.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        Logger.log(LoggingBehavior.NETWORK_REQUESTS, "com.obleno.obfuscated.o.h", "trackLoaderFinished", Logger.Category.REPORTING_ADS, "connectionDidFinishLoading", new LoadFinishedParams(this, currentTimeMillis));
                    } else {
                        failureMessage = "response code= " + responseCode;
                    }
                } catch (IOException e) {
                    failureMessage = "IOException::response code= " + responseCode + " url: " + this.decoratedUrl + " error message: " + e.getMessage();
                    Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", failureMessage);
                } catch (Exception e) {
                    failureMessage = "Exception urlConnection.getResponseCode() ::response code= " + responseCode + " error message: " + e.getMessage();
                    Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", failureMessage);
                } finally {
                    // Every answer other than 200 is reported as a failed load
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", "trackLoaderFailed", Logger.Category.REPORTING_ADS, failureMessage, new LoadFailedParams(this, currentTimeMillis, responseCode));
                    }
                    // Runs on every path once a connection object exists, including after
                    // exceptions.
                    httpURLConnection.disconnect();
                }
            }
            return true;
        }
        Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", "trackLoaderLoading", Logger.Category.REPORTING_ADS, LogHelper.builder("MalformedURLException:: empty url for event: ").append(trackingEvent.eventName).toString());
        return false;
    }

    /**
     * Queues the request on OBLENO_MAX_PRIORITY_POOL_EXECUTOR and returns at once; unlike track it
     * fills no macros, logs no Load*Params entries, touches no instance state and only logs the
     * response code. Exceptions from execute itself, such as a rejected task, reach the outer
     * catch.
     */
    public static void sendUrlAsync(final String trackingUrl) {
        try {
            OblenoSDK.OBLENO_MAX_PRIORITY_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.log(LoggingBehavior.INFORMATIONAL, getTag(), LogHelper.builder(" executing track event:base url=").append(trackingUrl).toString());
                    // An invalid URL ends the task with no further log entry.
                    if (UrlHelper.isValidUrl(trackingUrl)) {
                        String decorated = UrlHelper.decorateUrl(trackingUrl);
                        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.h", "decorated url=" + decorated);
                        HttpURLConnection httpURLConnection = null;
                        URL url = null;
                        try {
                            url = new URL(decorated);
                        } catch (Exception e) {
                            LogHelper.logError(e, LogHelper.appendException(e, new StringBuilder(), "::"), LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h");
                        }
                        if (url != null) {
                            try {
                                httpURLConnection = (HttpURLConnection) url.openConnection();
                                httpURLConnection.setReadTimeout(30000);
                                httpURLConnection.setInstanceFollowRedirects(true);
                            } catch (IOException e) {
                                Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", LogHelper.builder("HttpURLConnection IOException::").append(e.getMessage()).toString());
                            } catch (Exception e) {
                                LogHelper.logError(e, LogHelper.builder("HttpURLConnection Exception::"), LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h");
                            }
                        }
                        if (httpURLConnection != null) {
                            // The outer try/finally disconnects even if the logging inside the
                            // catches throws.
                            try {
                                int responseCode = 0;
                                try {
                                    responseCode = httpURLConnection.getResponseCode();
                                    Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.o.h", "Response:" + responseCode + " on:" + decorated);
                                } catch (IOException e) {
                                    Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", "IOException::response code=" + responseCode + " url:" + decorated + " error message:" + e.getMessage());
                                } catch (Exception e) {
                                    Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h", "Exception urlConnection.getResponseCode() ::response code=" + responseCode + " error message:" + e.getMessage());
                                }
                            } finally {
                                httpURLConnection.disconnect();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogHelper.logFailure(e, LogHelper.builder("execute exception:"), LoggingBehavior.ERRORS, "com.obleno.obfuscated.o.h");
        }
    }
}
