/*
 * Checks a remote update endpoint, decides between no update, an optional update and a mandatory
 * update by comparing dotted version strings with the local "7.0.1", and reports through a
 * registered callback. It also sends device, location, network and notification details to a push
 * endpoint. The update response stores the push URL, enable flag and last-open date on the
 * application companion, and SendPushData reads them later, so it only sends after a successful
 * check has enabled it. registerCallback must run before checkForUpdateThenLoadHome, because the
 * response handler and showUpdateDialog call the stored callback. An optional-update postponement
 * is kept in SharedUtils and hides the optional dialog for seven days.
 */
package fr.synonia.nrj.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.PushConfig;
import fr.synonia.nrj.models.UpdateResponse;
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateUtils {
    /**
     * Every report in this class passes false, meaning the caller should go on to the home screen.
     * The mandatory path and the optional "update" button open the store instead and never call
     * back.
     */
    public interface isUpdateNeededCallback
    {
    public void updateCallbackReturn(Boolean updateNeeded);
    }
    /**
     * Null until registerCallback runs; each reporting path dereferences it without a check.
     */
    private isUpdateNeededCallback  updateCallback;

    /**
     * Now plus seven calendar days in the default time zone, in epoch milliseconds; stored as the
     * end of an optional-update postponement.
     */
    private static long getPostponedDateMillis()
    {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE,7);
        return cal.getTimeInMillis();
    }
    // updateType: 0 = mandatory update, 1 = optional update
    private void showUpdateDialog(final int updateType,final Context ctx)
    {
        // The dialog is skipped only when a postponement is stored (not -1), it is still in the
        // future and the update is not mandatory. For example, a stored value two days ahead with
        // updateType 1 reports false at once, while updateType 0 always reaches the dialog.
        if (SharedUtils.getInstance(ctx).getUpdateLastDate()!=-1 &&  SharedUtils.getInstance(ctx).getUpdateLastDate()>getNowMillis() && updateType!=0)
        {
            //postponed
            updateCallback.updateCallbackReturn(false);
        }else
        {
            //show dialog
            AlertDialog.Builder alert = new AlertDialog.Builder(ctx,R.style.Theme_AppCompat_Light_Dialog);

            // Only type 1 gets the optional texts; any other value gets the mandatory ones, though
            // types other than 0 and 1 return below without showing anything.
            alert.setTitle(ctx.getString( 1==updateType ? R.string.optional_update:R.string.mandatory_update));
            String mandatoryUpdate=  String.format(ctx.getString(R.string.mondatory_update_msg),ctx.getString(R.string.app_name));
            alert.setMessage(1==updateType ? String.format(ctx.getString(R.string.optional_update_msg),ctx.getString(R.string.app_name)) :mandatoryUpdate);

            switch (updateType)
            {
                case 1:
                    // The postponement is written while the dialog is being built, before the user
                    // taps, so either button starts the seven-day quiet period.
                    SharedUtils.getInstance(ctx).setUpdateLastDate(getPostponedDateMillis());
                    alert.setPositiveButton(ctx.getString(R.string.optional_update_btn_later_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //wait later
                            updateCallback.updateCallbackReturn(false);
                        }
                    });
                    // No break: case 1 runs on into case 0 so the optional dialog also gets the
                    // update button and is shown.
                    alert.setCancelable(false);
                    // falls through to add the update button
                case 0 :
                    // ctx must be an Activity, because the click handler casts it; after opening
                    // the store listing the activity is finished and no callback is made.
                    alert.setNegativeButton(ctx.getString(1==updateType ?R.string.optional_update_btn_ok_text:R.string.mondatory_update_btn_ok_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Activity activity=(Activity) ctx;
                            openStoreListing(activity);
                            activity.finish();
                        }
                    });

                    AlertDialog dialog = alert.create();
                    // Back and outside taps cannot dismiss the dialog, so the buttons are the only
                    // way out.
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
                // Unknown types return without calling the callback.
                default:
                    return;
            }
        }
    }

    /**
     * True when either fine or coarse location is granted; false only when both are denied.
     */
    private Boolean hasLocationPermission() {
        if (ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }else {
            return true;
        }
    }

    /**
     * Ids "1" to "4" map to fixed slugs; any other id gives an empty string. A null id throws
     * NullPointerException, as any switch on a null String does.
     */
    private String getRadioSlug (String id)
    {
        String slug="";
        switch (id)
        {
            case "1": slug="nrj"; break;
            case "2": slug="cherie" ;break;
            case "3": slug="rireetchansons" ;break;
            case "4": slug="nostalgie"; break;
        }
        return slug;
    }
    /**
     * Same id mapping as getRadioSlug but returning display page names; unknown ids give an empty
     * string.
     */
    public static String getAppradioNameforAtInternetById(String id)
    {
        String pageName="";
        switch (id)
        {
            case "1": pageName="NRJ"; break;
            case "2": pageName="CherieFM" ;break;
            case "3": pageName="RireEtChansons" ;break;
            case "4": pageName="Nostalgie"; break;
        }
        return pageName;
    }

    /**
     * Sent to the update endpoint so that preprod builds get preprod update settings.
     */
    public static String getVersionType()
    {
        return BaseApplication.Companion.isPreprod() ?"preprod" :"prod";
    }
   private static long getNowMillis()
    {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.getTimeInMillis();
    }
 /**
  * Tries the market: URI first; if no installed app can handle it, startActivity throws
  * ActivityNotFoundException and the https store page is opened instead.
  */
 private  static void openStoreListing (Activity activity)
 {
     final String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
     try {
         activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
     } catch (android.content.ActivityNotFoundException anfe) {
         activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
     }
 }
    /**
     * Returns -1, 0 or 1 by comparing dot-separated numeric parts left to right. "7.1.0" vs
     * "7.0.1" stops at index 1 and compares 1 with 0, giving 1. "7.0" vs "7.0.1" matches on every
     * shared part, so the lengths decide: 2 - 3 gives -1. A non-numeric part at the first
     * differing index throws NumberFormatException.
     */
    private static int compareVersions(String v1,String v2) {
        String[] vals1 = v1.split("\\.");
        String[] vals2 = v2.split("\\.");
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        // compare first non-equal ordinal number
        if (i < vals1.length && i < vals2.length) {
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        } else {
            // the strings are equal or one string is a substring of the other
            // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
            return Integer.signum(vals1.length - vals2.length);
        }
    }
    /**
     * Does nothing until an update response has set the enable flag; it then gathers device facts
     * and posts them asynchronously.
     */
    public void SendPushData()
    {
        if (BaseApplication.Companion.getPushDataSendEnabled())
        {
            String androidVersion= Build.VERSION.RELEASE;
            String device = Build.MANUFACTURER;
            String deviceModel = Build.MODEL;
            Double latitude = BaseApplication.Companion.getLatitude();
            Double longitude = BaseApplication.Companion.getLongitude();
            String lang = Locale.getDefault().toString();
            // -1.0 means no known location; it becomes 0.0 so the geocoder and payload get 0,0.
            if (latitude == -1.0)
            {
                latitude = 0.0;
            }
            if (longitude == -1.0)
            {
                longitude = 0.0;
            }
            String city = "";
            String countryCode = "";
            // The geocoder lookup is synchronous on the calling thread; on IOException, or when no
            // address comes back, city and countryCode stay empty. countryCode is filled with the
            // country name.
            Geocoder geocoder = new Geocoder(BaseApplication.Companion.getContext(), Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if(addresses != null && addresses.size() > 0) {
                    countryCode = addresses.get(0).getCountryName();
                    city = addresses.get(0).getLocality();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            //connection
            String connection = "unknown"; //if cannot get anything we return unknown
            try {
                TelephonyManager tm = (TelephonyManager) BaseApplication.Companion.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                ConnectivityManager cm = ((ConnectivityManager) BaseApplication.Companion.getContext().getSystemService(Context.CONNECTIVITY_SERVICE));
                // Type 0 is ConnectivityManager.TYPE_MOBILE and is replaced by the subtype name,
                // such as "LTE"; every other type is reported as "wifi". Any exception, including
                // a null active network, leaves "unknown".
                int type = cm.getActiveNetworkInfo().getType();
                connection = type == 0 ? "cellular" : "wifi";
                if (connection.equals("cellular"))
                {
                    connection = ""+ cm.getActiveNetworkInfo().getSubtypeName();
                }
            } catch (Exception e)
            {

            }

            // Arguments must follow PushConfig's constructor order; both permission flags are sent
            // as the strings "true" or "false".
            PushConfig push =new PushConfig(SharedUtils.getInstance(FacebookSdk.getApplicationContext()).getFCMToken(),
                    FacebookSdk.getApplicationContext().getResources().getString(R.string.nrj_push_id),
                    "7.0.1"
                    ,hasLocationPermission() ? "true":"false",
                    NotificationManagerCompat.from(BaseApplication.Companion.getContext()).areNotificationsEnabled() ? "true":"false",
                    device,city,connection,countryCode,latitude,longitude,lang,deviceModel,"android",
                    androidVersion
                    ,BaseApplication.getLastOpenDate());
            // The request goes to the URL from the last update response, while the Retrofit client
            // is built on mts_base_url.
            String url = BaseApplication.Companion.getPushDataUrl();
            MTSAPI getDataService = ServiceBuilder.create(MTSAPI.class).build(FacebookSdk.getApplicationContext().getString(R.string.mts_base_url));
            DefaultProxyApiKt.responseAPiWithCallback(getDataService.SendPushData(
                    url,
                    push.getDevice_tokenid(),
                    push.getApp_id(),
                    push.getApp_version(),
                    push.getDevice_auth_geoloc(),
                    push.getDevice_auth_notif(),
                    push.getDevice_brand(),
                    push.getDevice_city(),
                    push.getDevice_connection(),
                    push.getDevice_country(),
                    push.getDevice_gps_lat(),
                    push.getDevice_gps_lon(),
                    push.getDevice_lang(),
                    push.getDevice_model(),
                    push.getDevice_os_version_name(),
                    push.getDevice_os_version_number(),
                    push.getLast_open())
                    , new CustomRetrofitCallBack<String>() {

                        // The response is only logged, and failures are ignored, so a lost push
                        // upload has no further effect.
                        @Override
                        public void onResponse(@Nullable String result) {
                            Log.d("PUSHCFG22", String.valueOf(result));
                        }

                        @Override
                        public void onFail(@NotNull Object result, String msg) {
                        }

                    });
        }
    }

    /**
     * Queries the update service with the language path, radio slug, build type and current epoch
     * milliseconds, then either reports false or shows the update dialog.
     */
    public void checkForUpdateThenLoadHome(final Context ctx)
    {
            MTSAPI getDataService = ServiceBuilder.create(MTSAPI.class).build(FacebookSdk.getApplicationContext().getString(R.string.nrj_base_update_url));
            DefaultProxyApiKt.responseAPiWithCallback(getDataService.getUpdateInfo(ctx.getString(R.string.url_path_lang),getRadioSlug(ctx.getString(R.string.mts_radio_id)),getVersionType(),new Date().getTime())
                    , new CustomRetrofitCallBack<UpdateResponse>() {
                        @Override
                        public void onResponse(@Nullable UpdateResponse result) {
                            //get update info
                            if (result.getPush()!=null && !result.getPush().getUrl_push().isEmpty())
                            {
                                //Push data
                                BaseApplication.Companion.setPushDataUrl(result.getPush().getUrl_push());
                                BaseApplication.Companion.setPushDataSendEnabled(result.getPush().is_enable());
                                BaseApplication.Companion.setLastOpenDate(getNow());
                            }

                            // Mandatory (0) wins when the minimum version is above the local one;
                            // otherwise a higher latest version gives optional (1). With local
                            // 7.0.1, minimum 7.1 and latest 7.2 the result is 0; with minimum 7.0
                            // and latest 7.0.2 it is 1.
                            Boolean isUpdateAvailable = false;
                            Integer updateOption = -1;
                            String lastVersion = result.getAndroid().getLatest();
                            String minVersion = result.getAndroid().getMinimum();
                            String webAppVersion = "7.0.1".replace("-debug","");
                            webAppVersion = webAppVersion.replace("-preprod","");
                            //call remote settings and compare to local version

                            if (Boolean.valueOf(result.getAndroid().getEnabled()))
                            {
                                if (compareVersions(minVersion,webAppVersion)>0)
                                {
                                    //Mandatory
                                    isUpdateAvailable = true;
                                    updateOption = 0;
                                } else if (compareVersions(lastVersion,webAppVersion) >0)
                                {
                                    //Optional
                                    if (updateOption!=0)
                                    {
                                        updateOption = 1;
                                    }
                                    isUpdateAvailable = true;
                                }
                            }
                            if (!isUpdateAvailable)
                            {
                                //update not available load home
                                updateCallback.updateCallbackReturn(false);
                            }else
                            {
                                //show dialog
                                showUpdateDialog(updateOption,ctx);
                            }
                        }

                        // Network or parsing failure is treated as no update, so startup never
                        // stalls on the check.
                        @Override
                        public void onFail(@NotNull Object result, @NotNull String msg) {
                            //update check failed, load home
                            updateCallback.updateCallbackReturn(false);
                        }
                    });

    }
    /**
     * Local time as "yyyy-MM-dd HH:mm:ss" in the default locale, stored as the last-open date sent
     * with push data.
     */
    public String getNow()
    {
        Date date = new Date();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return s.format(date);
    }
    /**
     * Replaces any earlier callback; only one listener is kept.
     */
    public void registerCallback(isUpdateNeededCallback callback)
    {
        updateCallback=callback;
    }
}
