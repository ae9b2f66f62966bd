/*
 * Shows an AdView across the whole screen. onCreate builds the view, wires its listeners,
 * initialises it with the activity's config bundle and makes it the content view. A loaded event
 * starts the ad. Errors and any throwable from setup go to onFatalError. Ready, complete and
 * message events are forwarded by name to fireBenchEvent, and completion also calls onFinish.
 */
package com.valbedex.arnage;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.valbedex.arnage.common.IAdView;
import com.valbedex.arnage.core.AbstractActivity;

public class AdActivity extends AbstractActivity {
	public static final int STICKY_AD_REQUEST_CODE = 2341;	
	
	protected AdView mAdView;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			Bundle config = getConfig();
			
			mAdView = new AdView(this);						
			mAdView.setOnLoadedListener(
					new IAdView.OnLoadedListener() {						

						@Override
						public void onLoaded() {
							// Playback starts only from the loaded callback, not directly after
							// init.
							mAdView.startAd();
						}
					}
			);
			mAdView.setOnErrorListener(
					new IAdView.OnErrorListener() {						

						@Override
						public void onError(int code, String message) {
							onFatalError(message);
							
						}
					}
			);
			mAdView.setOnReadyListener(
					new IAdView.OnReadyListener() {						

						@Override
						public void onReady() {
							fireBenchEvent("onReady");
							
						}
					}
			);	
			mAdView.setOnCompleteListener(new IAdView.OnCompleteListener() {						

				@Override
				public void onComplete() {
					fireBenchEvent("onComplete");
					onFinish();
				}
			});
			mAdView.setOnMessageListener(new IAdView.OnMessageListener() {
				
				@Override
				public void onMessage(String eventName, Object eventData) {
					fireBenchEvent(eventName);
				}
			});
			mAdView.setBackgroundColor(Color.TRANSPARENT);
			mAdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			// The view is initialised before it becomes the content view. A throwable from any
			// step, including getConfig, reaches the catch below.
			mAdView.init(this, config);
			setContentView(mAdView);
		} catch (Throwable th) {
			onFatalError(th.getMessage());
		}
	}

	
	
	
}
