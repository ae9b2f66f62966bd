/*
 * Keeps one shared instance that holds a record for each ad network. init() fills these records
 * from a fixed JSON literal, giving each an interstitial share, a banner share, counters and an
 * optional config string. Each record sits both in its own field and in sdkList, in parse order.
 * init() must run before the count and share accessors, because those read smartSdk and ogutry
 * directly. getNextSDK ignores its slot and returns a new Admanager on every call.
 */
package fr.synonia.nrj.ads;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Holds the ad share of each SDK.
 *
 */
public class AdRepart {

	public static int TYPE_INTERSTITIAL = 0;
	public static int TYPE_INTERSTITIAL_WALL = 1;
	public static int TYPE_BANNER_HOME = 2;
	public static int TYPE_BANNER_FREQ = 3;
	public static int TYPE_BANNER_PODCAST = 4;
	public static int TYPE_BANNER_MIXTAPE = 5;


	private static AdRepart instance;
	private AdRepartSDK noneSdk;
	private AdRepartSDK smartSdk;
	private AdRepartSDK ogutry;
	private AdRepartSDK adshiftSdk;
	private ArrayList<AdRepartSDK> sdkList;

	/**
	 * Builds the JSON kept in smartSdk.config. It holds a siteID, a parameters block with the
	 * timeout and the banner visible and invisible times, and one pageID/formatID object per
	 * placement key.
	 */
	private String getSmartConfig() {
		String s=   ""+
				"{"+
				"\"siteID\": 0,"+
				"\"parameters\": {"+
				"\"timeout\": 10,"+
				"\"banner_visible_time\": 5,"+
				"\"banner_invisible_time\": 60"+
				"},"+
				"\"interstitial\": {"+
				"\"pageID\": \"YOUR_PAGE_ID\","+
				" \"formatID\": 13534"+
				"    },"+
				"\"interstitial_wall\": {"+
				"\"pageID\": \"YOUR_PAGE_ID\","+
				"\"formatID\": 13534"+
				"    },"+
				"    \"banner_home\": {"+
				"        \"pageID\": \"YOUR_PAGE_ID\","+
				"        \"formatID\": 13535"+
				"    },"+
				"    \"banner_freq\": {"+
				"        \"pageID\": \"YOUR_PAGE_ID\","+
				"        \"formatID\": 13535"+
				"    },"+
				"    \"banner_podcasts\": {"+
				"        \"pageID\": \"YOUR_PAGE_ID\","+
				"        \"formatID\": 13535"+
				"    },"+
				"    \"banner_podcast\": {"+
				"        \"pageID\": \"YOUR_PAGE_ID\","+
				"        \"formatID\": 13535"+
				"    }"+
				"}";
		Log.d("SMART CONFIG", ""+s);
		return s;
	}

	/**
	 * This is an inner, non-static class, so each instance needs an enclosing AdRepart; only
	 * init() creates them. interstitial and banner come from the JSON keys i and b, and the two
	 * count fields only grow through the add* methods.
	 */
	public class AdRepartSDK {

		public int interstitial;
		public int interstitialCount;
		public int banner;
		public int bannerCount;
		public String config;
	}

	/**
	 * Creates the instance on the first call and returns the same object afterwards; it does not
	 * call init(), which must be run separately.
	 */
	public static AdRepart getInstance() {
		if (instance == null)
			instance = new AdRepart();
		return instance;
	}

	/**
	 * Generate a random number between min and max (inclusive)
	 * @param min
	 * @param max
	 * @return rand between [min;max]
	 */
	public static int randInt(int min, int max) {

		// NOTE: Usually this should be a field rather than a method
		// variable so that it is not re-seeded every call.
		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		int randomNum = rand.nextInt((max - min) + 1) + min;

		// Example: with min 1 and max 100, nextInt(100) yields 0..99, and adding 1 gives 1..100.
		return randomNum;
	}

	public void addBannerSmartCount() {
		smartSdk.bannerCount++;
	}

	public void addInterstitialOguryCount() {
		ogutry.interstitialCount++;
	}

	public void addInterstitialSmartCount() {
		smartSdk.interstitialCount++;
	}

	/**
	 * The share getters widen the int share to float, and they throw when init() has not built the
	 * matching record.
	 */
	public float getBannerSmartRepart() {
		return smartSdk.banner;
	}

	public float getInterstitialOguryRepart() {
		return ogutry.interstitial;
	}

	public float getInterstitialSmartRepart() {
		return smartSdk.interstitial;
	}

	/**
	 * Retrieve a SDK manager
	 * @param adSlot
	 * @return defaut Admanager
	 */
	public AbstractAds getNextSDK(int adSlot) {
		return new Admanager();
	}

	public void init() {

		// sdkList is rebuilt on every call, but a network field whose key is absent keeps its
		// earlier value.
		sdkList = new ArrayList<AdRepartSDK>();

		try {
			// The literal gives none i0 b0, ogury i20 and smart i80 b100. The interstitial shares
			// add to 100 (0+20+80) and the banner shares to 100 (0+100). There is no adshift key,
			// so sdkList ends as none, smart, ogury.
			JSONObject jsonObject = new JSONObject("{\"none\":{\"i\":0,\"b\":0},\"ogury\":{\"i\":20},\"smart\":{\"i\":80,\"b\":100}}");

			if (jsonObject.has("none")) {
				JSONObject subJsonObj = (JSONObject) jsonObject.get("none");
				noneSdk = new AdRepartSDK();
				noneSdk.interstitial = subJsonObj.getInt("i");
				noneSdk.banner = subJsonObj.getInt("b");
				sdkList.add(noneSdk);
			}

			if (jsonObject.has("smart")) {
				JSONObject subJsonObj = (JSONObject) jsonObject.get("smart");
				smartSdk = new AdRepartSDK();
				smartSdk.interstitial = subJsonObj.getInt("i");
				smartSdk.banner = subJsonObj.getInt("b");
				smartSdk.config = getSmartConfig();
				sdkList.add(smartSdk);
			}

			// The ogury record reads only i, so its banner share stays 0.
			if (jsonObject.has("ogury")) {
				JSONObject subJsonObj = (JSONObject) jsonObject.get("ogury");
				ogutry = new AdRepartSDK();
				ogutry.interstitial = subJsonObj.getInt("i");
				sdkList.add(ogutry);
			}


			if (jsonObject.has("adshift")) {
				JSONObject subJsonObj = (JSONObject) jsonObject.get("adshift");
				adshiftSdk = new AdRepartSDK();
				adshiftSdk.interstitial = subJsonObj.getInt("i");
				adshiftSdk.banner = subJsonObj.getInt("b");
				sdkList.add(adshiftSdk);
			}

		} catch (JSONException e) {
		}

	}

}
