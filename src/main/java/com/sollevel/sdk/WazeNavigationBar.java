/*
 * A FrameLayout banner that, while the SDK reports active navigation, shows the current turn icon,
 * distance, street name and roundabout exit, and otherwise shows a start prompt. Clicking the bar
 * opens the app through the SDK, asks the listener to start the SDK, or opens the Play Store
 * listing when the com.sollevel package is missing. The view registers itself as a WazeSdk
 * listener while it is built, and SDK callbacks set the navigating flag that updateVisibility
 * turns into which inner layout is shown. Click analytics wait in pendingActions until onConnected
 * sends them. With Bluetooth detection on, attach and detach register and unregister a receiver,
 * and the bar is shown only while an in-car audio or hands-free device is connected.
 */
package com.sollevel.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothProfile.ServiceListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import com.sollevel.sdk.ui.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class WazeNavigationBar extends FrameLayout implements WazeSdk.SdkListener {

    /**
     * Hooks for the host: onCloseNavigationBar returns true when the host handled the close
     * itself, which stops the bar from hiding. onStartSdk is called when the package is installed,
     * the SDK is not connected and no start is pending.
     */
    public interface WazeNavigationBarListener {

        @SuppressWarnings("UnusedReturnValue")
        boolean onCloseNavigationBar();

        void onStartSdk();
    }

    /**
     * Reason codes passed to onBluetoothDetectionFailed, which hides the bar for either one.
     */
    public static final int REASON_NO_BLUETOOTH_PERMISSION = 1;
    public static final int REASON_BLUETOOTH_NOT_AVAILABLE = 2;

    private static final @StyleRes
    int defaultStyleRes = R.style.WazeNavBarBlue;

    //@formatter:off
    private static final int[] directionIcons = new int[] {
        0,
        R.drawable.big_direction_left,
        R.drawable.big_direction_right,
        R.drawable.big_direction_exit_left,
        R.drawable.big_direction_exit_right,
        R.drawable.big_direction_forward,
        R.drawable.big_directions_roundabout, R.drawable.big_directions_roundabout,
        R.drawable.big_directions_roundabout_l, R.drawable.big_directions_roundabout_l,
        R.drawable.big_directions_roundabout_s, R.drawable.big_directions_roundabout_s,
        R.drawable.big_directions_roundabout_r, R.drawable.big_directions_roundabout_r,
        R.drawable.big_directions_roundabout_u, R.drawable.big_directions_roundabout_u,
        R.drawable.big_direction_end,
        R.drawable.big_direction_exit_left,
        R.drawable.big_direction_exit_right,
        0,
        R.drawable.big_directions_uturn
    };

    /**
     * Left-hand-traffic twin of the table above, with both indexed by the instruction's ordinal.
     * Each must keep 21 entries in the enum's order: an index past the end throws
     * ArrayIndexOutOfBoundsException, and a shifted entry shows the wrong arrow. Entries of 0 set
     * no image. Only the roundabout and U-turn icons differ between the two tables.
     */
    private static final int[] directionIconsLhs = new int[] {
        0,
        R.drawable.big_direction_left,
        R.drawable.big_direction_right,
        R.drawable.big_direction_exit_left,
        R.drawable.big_direction_exit_right,
        R.drawable.big_direction_forward,
        R.drawable.big_directions_roundabout_lhs, R.drawable.big_directions_roundabout_lhs,
        R.drawable.big_directions_roundabout_l_lhs, R.drawable.big_directions_roundabout_l_lhs,
        R.drawable.big_directions_roundabout_s_lhs, R.drawable.big_directions_roundabout_s_lhs,
        R.drawable.big_directions_roundabout_r_lhs, R.drawable.big_directions_roundabout_r_lhs,
        R.drawable.big_directions_roundabout_u_lhs, R.drawable.big_directions_roundabout_u_lhs,
        R.drawable.big_direction_end,
        R.drawable.big_direction_exit_left,
        R.drawable.big_direction_exit_right,
        0,
        R.drawable.big_directions_uturn_lhs
    };
    //@formatter:on

    private WazeNavigationBarListener listener;

    /**
     * Start prompt, shown while not navigating.
     */
    private View generalLayout;

    /**
     * Turn-by-turn panel, shown only while navigating.
     */
    private View navigationLayout;

    private ImageView instructionImage;

    private TextView distanceView;

    private TextView streetNameView;

    private TextView roundaboutExitView;

    /**
     * Seeded from the enableBluetoothCheck attribute and changed by enableBluetoothDetection. It
     * decides whether onAttachedToWindow registers the receiver.
     */
    private boolean bluetoothDetectionEnabled;

    /**
     * Non-null exactly while registered, which keeps registration single and makes unregistering
     * idempotent.
     */
    private BroadcastReceiver bluetoothReceiver;

    private boolean navigating;

    /**
     * Set after onStartSdk so that repeated clicks do not start the SDK again. onConnected then
     * opens the app, and onDisconnected clears it.
     */
    private boolean sdkStartPending;

    /**
     * Chooses between the two icon tables. It is right-hand until onTrafficSideUpdated reports
     * otherwise.
     */
    private boolean trafficOnRight = true;

    private final View.OnClickListener closeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener, or a listener that returns false, the whole bar hides.
            if (listener == null || !listener.onCloseNavigationBar()) {
                setVisibility(View.GONE);
            }
        }
    };

    /**
     * Analytics requests created while the SDK is disconnected, sent in insertion order and
     * cleared by onConnected.
     */
    private final List<WazeSdkUtils.ActionRequest> pendingActions = new ArrayList<>();

    public WazeNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WazeNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // defaultStyleRes is used only when neither the XML attributes nor the theme attribute
        // give a value.
        initView(attrs, defStyleAttr, defaultStyleRes);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WazeNavigationBar(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Hides the panel and blanks the icon and distance. The street and exit text stay until they
     * are next updated.
     */
    private void clearInstruction() {
        navigationLayout.setVisibility(View.GONE);
        instructionImage.setImageResource(0);
        distanceView.setText(null);
    }

    /**
     * Hides the bar at once if there is no adapter or it is off. Otherwise the scan goes through
     * the headset profile and runs only when that profile reports connected.
     */
    private void checkBluetoothConnection() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            onBluetoothDetectionFailed(REASON_BLUETOOTH_NOT_AVAILABLE);
            return;
        }

        int headsetState = adapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
        Log.d("WazeNavBar", "Bluetooth state: " + headsetState);

        if (headsetState == BluetoothHeadset.STATE_CONNECTED) {
            // getProfileProxy answers asynchronously. The callback walks the connected devices,
            // stops at the first one that onBluetoothDeviceConnected accepts (an in-car device),
            // and then releases the proxy.
            adapter.getProfileProxy(getContext(), new ServiceListener() {
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    List<BluetoothDevice> devices = proxy.getConnectedDevices();
                    for (BluetoothDevice device : devices) {
                        if (onBluetoothDeviceConnected(device, isInCarDevice(device))) {
                            break;
                        }
                    }
                    BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                }

                public void onServiceDisconnected(int profile) {
                    // Nothing to do
                }
            }, BluetoothProfile.HEADSET);
        }
    }

    /**
     * Chooses how to tint the white instruction icon from the configured text color. Perceived
     * luminance is weighted mostly toward green: white gives 255, over 127, so it simply
     * multiplies.
     */
    private ColorFilter createColorFilter(int color) {
        float r = ((color >> 16) & 0xff);
        float g = ((color >> 8) & 0xff);
        float b = (color & 0xff);

        float lum = 0.2126f * r + 0.7152f * g + 0.0722f * b;

        if (lum > 127) {
            return new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        // Dark colors go here instead. Each channel becomes 255 + (c/255 - 1) * source, so for c =
        // 32 a white source pixel maps to 32 and a black one maps to 255, which inverts the icon
        // into the chosen color.
        ColorMatrix matrix = new ColorMatrix(new float[] {
            r / 255 - 1, 0, 0, 0, 255,
            0, g / 255 - 1, 0, 0, 255,
            0, 0, b / 255 - 1, 0, 255,
            0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Only the BLUETOOTH permission is checked.
     */
    private boolean hasBluetoothPermission() {
        return ContextCompat.checkSelfPermission(getContext(),
            Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
    }

    private void initView(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater inflater =
            (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.waze_navigation_bar, this);

        // Values resolve from the XML attributes first, then the theme's defStyleAttr, then
        // defStyleRes. White is the fallback for both colors.
        TypedArray typedArray = getContext().obtainStyledAttributes(
            attrs, R.styleable.WazeNavigationBar, defStyleAttr, defStyleRes);
        int color = typedArray.getColor(R.styleable.WazeNavigationBar_navBarTextColor, Color.WHITE);
        int background =
            typedArray.getColor(R.styleable.WazeNavigationBar_navBarBackgroundColor, Color.WHITE);

        bluetoothDetectionEnabled = typedArray.getBoolean(R.styleable.WazeNavigationBar_enableBluetoothCheck, false);
        // All values are read before this line, because the TypedArray must not be used after
        // recycle.
        typedArray.recycle();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event name depends on which layout the user tapped: the navigation panel or
                // the start prompt.
                sendAnalyticsEvent(navigating
                    ? "AUDIOKIT_BANNER_NAV_CLICKED"
                    : "AUDIOKIT_BANNER_START_CLICKED");

                openWazeOrStartSdk();
            }
        });

        generalLayout = findViewById(R.id.wazeNavBarGeneralLayout);
        generalLayout.setBackgroundColor(background);

        navigationLayout = findViewById(R.id.wazeNavBarNavigationLayout);

        instructionImage = (ImageView) findViewById(R.id.wazeNavBarInstruction);
        instructionImage.setColorFilter(createColorFilter(color));

        roundaboutExitView = (TextView) findViewById(R.id.wazeNavBarRoundaboutExitNumber);
        roundaboutExitView.setTextColor(color);

        streetNameView = (TextView) findViewById(R.id.wazeNavBarStreetName);
        streetNameView.setTextColor(color);

        distanceView = (TextView) findViewById(R.id.wazeNavBarDistance);
        distanceView.setTextColor(color);

        navigationLayout.setBackgroundColor(background);

        tintCloseButtons(color, generalLayout);

        TextView startWazeText = (TextView) findViewById(R.id.wazeNavBarStartWazeText);
        startWazeText.setTextColor(color);

        TextView startWazeDescription =
            (TextView) findViewById(R.id.wazeNavBarStartWazeDescription);
        startWazeDescription.setTextColor(color);
        // The description is formatted with the hosting app's label.
        startWazeDescription.setText(getResources().getString(R.string.waze_nav_bar_see_waze_direction, getContext().getApplicationInfo().loadLabel(getContext().getPackageManager())));

        // Registered from construction, so SDK callbacks can arrive before the view is attached.
        WazeSdk.addListener(this);

        // navigating starts false, so the start prompt shows first and the panel is cleared.
        updateVisibility();
    }

    /**
     * instance is a reference holder, so both it and its referent are checked before asking about
     * the connection.
     */
    private boolean isSdkConnected() {
        return WazeSdk.instance != null && WazeSdk.instance.get() != null &&
            WazeSdk.instance.get().isConnected();
    }

    /**
     * Connected: the app opens. Not connected and no pending start: a missing package (null build
     * number) opens the store, otherwise the listener is asked to start the SDK and the start is
     * marked pending. A second click while pending does nothing; onConnected then calls back here
     * to open the app.
     */
    private void openWazeOrStartSdk() {
        if (isSdkConnected()) {
            sdkStartPending = false;
            WazeSdk.instance.get().openWaze();
        } else if (!sdkStartPending) {
            String version = WazeSdkUtils.getWazeBuildnumber(getContext());
            if (version == null) {
                WazeSdkUtils.openWazeInPlayStore(getContext());
            } else {
                if (listener != null) {
                    listener.onStartSdk();
                }
                sdkStartPending = true;
            }
        }
    }

    /**
     * Each event carries the host package name. It is sent at once if connected, otherwise queued
     * for onConnected.
     */
    private void sendAnalyticsEvent(String type) {
        WazeSdkUtils.ActionRequest event = new WazeSdkUtils.ActionRequest(type);
        event.addParam("PARTNER_NAME", getContext().getPackageName());
        if (isSdkConnected()) {
            WazeSdk.instance.get().sendRequest(event);
        } else {
            pendingActions.add(event);
        }
    }

    /**
     * Views without a close button are skipped. Each button found gets both the tint and the close
     * handler.
     */
    private void tintCloseButtons(int color, View... views) {
        for (View view : views) {
            ImageView button = (ImageView) view.findViewById(R.id.wazeNavBarCloseButton);
            if (button != null) {
                button.setOnClickListener(closeListener);
                button.setColorFilter(color);
            }
        }
    }

    /**
     * Without permission the bar hides and no receiver is registered. Otherwise the bar hides
     * until the connection check finds an in-car device. Calling this again re-checks the
     * connection but does not register twice.
     */
    private void registerBluetoothListener() {
        if (!hasBluetoothPermission()) {
            onBluetoothDetectionFailed(REASON_NO_BLUETOOTH_PERMISSION);
            return;
        }

        onBluetoothDetectionStarted();
        checkBluetoothConnection();

        // Listen to bluetooth state changes
        if (bluetoothReceiver == null) {
            Log.d("WazeNavBar", "Register listener for bluetooth connection/disconnection...");

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);

            bluetoothReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast with no action cannot be matched, so it is ignored.
                    if (intent.getAction() == null) {
                        return;
                    }

                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                        int state = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        // Only turning off is handled. Turning Bluetooth back on waits for an ACL
                        // connect broadcast.
                        if (state == BluetoothAdapter.STATE_OFF ||
                            state == BluetoothAdapter.STATE_TURNING_OFF) {
                            onBluetoothDetectionFailed(REASON_BLUETOOTH_NOT_AVAILABLE);
                        }
                    } else {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Log.d("WazeNavBar", String.format("Bluetooth connection state changed: %s, %s", device.getName(), intent.getAction()));
                        switch (intent.getAction()) {
                            case BluetoothDevice.ACTION_ACL_CONNECTED:
                                onBluetoothDeviceConnected(device, isInCarDevice(device));
                                break;
                            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                            case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                                // After an in-car device leaves, the re-check shows the bar again
                                // if another in-car headset is still connected.
                                onBluetoothDeviceDisconnected(device, isInCarDevice(device));
                                checkBluetoothConnection();
                                break;
                        }
                    }
                }
            };
            // Registered on getContext(), the same context that unregisterBluetoothListener uses.
            getContext().registerReceiver(bluetoothReceiver, filter);
        }
    }

    private void unregisterBluetoothListener() {
        if (bluetoothReceiver != null) {
            Log.d("WazeNavBar", "Unregister bluetooth listener...");
            getContext().unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
    }

    /**
     * In the non-navigating branch the panel is hidden by clearInstruction, which also blanks its
     * icon and distance.
     */
    private void updateVisibility() {
        if (navigating) {
            generalLayout.setVisibility(View.GONE);
            navigationLayout.setVisibility(View.VISIBLE);
        } else {
            generalLayout.setVisibility(View.VISIBLE);
            clearInstruction();
        }
    }

    /**
     * Acts only when the flag changes, so repeating the current value neither re-registers nor
     * unregisters.
     */
    public void enableBluetoothDetection(boolean enabled) {
        if (bluetoothDetectionEnabled && !enabled) {
            bluetoothDetectionEnabled = false;
            unregisterBluetoothListener();
        } else if (!bluetoothDetectionEnabled && enabled) {
            bluetoothDetectionEnabled = true;
            registerBluetoothListener();
        }
    }

    /**
     * Car audio and hands-free device classes count as in-car. Any exception while reading the
     * class counts as not in-car.
     */
    protected boolean isInCarDevice(BluetoothDevice device) {
        try {
            int type = device.getBluetoothClass().getDeviceClass();
            return type == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
                type == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE;
        } catch (Exception e) {
            // Device class unavailable
            return false;
        }
    }

    /**
     * Paired with onDetachedFromWindow, so the receiver lives only while the view is attached.
     */
    @Override
    public void onAttachedToWindow() {
        if (bluetoothDetectionEnabled) {
            registerBluetoothListener();
        }
        super.onAttachedToWindow();
    }

    /**
     * Overridable hook, and every failure reason ends with the bar hidden.
     */
    protected void onBluetoothDetectionFailed(int reason) {
        switch (reason) {
            case REASON_NO_BLUETOOTH_PERMISSION:
                Log.d("WazeNavBar", "Cannot detect bluetooth device, no permission...");
                break;
            case REASON_BLUETOOTH_NOT_AVAILABLE:
                Log.d("WazeNavBar", "Cannot detect bluetooth device, no bluetooth support...");
                break;
        }
        setVisibility(GONE);
    }

    /**
     * Hides the bar until a connected in-car device is found.
     */
    protected void onBluetoothDetectionStarted() {
        setVisibility(GONE);
    }

    /**
     * Returning true stops the proxy scan, and only an in-car device does so by default. Non-car
     * devices leave visibility unchanged.
     */
    protected boolean onBluetoothDeviceConnected(BluetoothDevice device, boolean validDevice) {
        if (validDevice) {
            Log.d("WazeNavBar", "Found connected in-car device: " + device.getName());
            setVisibility(VISIBLE);
            return true;
        }

        return false;
    }

    /**
     * Disconnects of non-car devices are ignored.
     */
    protected void onBluetoothDeviceDisconnected(BluetoothDevice device, boolean validDevice) {
        if (validDevice) {
            setVisibility(GONE);
        }
    }

    /**
     * Refreshes the layout, flushes queued analytics in order, then finishes a click that arrived
     * before the connection.
     */
    @Override
    public final void onConnected() {
        updateVisibility();
        for (WazeSdkUtils.ActionRequest request : pendingActions) {
            WazeSdk.instance.get().sendRequest(request);
        }
        pendingActions.clear();
        if (sdkStartPending) {
            openWazeOrStartSdk();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterBluetoothListener();
    }

    /**
     * Resets to the start prompt and drops any pending start, so the next click runs the full
     * decision again.
     */
    @Override
    public final void onDisconnected(int reason) {
        navigating = false;
        sdkStartPending = false;
        updateVisibility();
    }

    @Override
    public void onInstructionDistanceUpdated(String distanceToDisplay, int unit) {
        distanceView.setText(distanceToDisplay);
    }

    @Override
    public void onInstructionUpdated(WazeSdkConstants.WazeInstructions instruction) {
        // The ordinal indexes the table directly, so the enum order and the table order must
        // match.
        int iconIndex = instruction.ordinal();
        instructionImage.setImageResource(
            trafficOnRight ? directionIcons[iconIndex] : directionIconsLhs[iconIndex]);
        // A new instruction clears the previous exit number. onRoundaboutExitUpdated sets it
        // again.
        roundaboutExitView.setText(null);
    }

    @Override
    public void onNavigationStatusChanged(boolean isNavigating) {
        navigating = isNavigating;
        updateVisibility();
    }

    @Override
    public void onRoundaboutExitUpdated(int exitNumber) {
        // Zero or negative exit numbers blank the label.
        if (exitNumber > 0) {
            roundaboutExitView.setText(Integer.toString(exitNumber));
        } else {
            roundaboutExitView.setText(null);
        }
    }

    @Override
    public void onStreetNameChanged(String streetName) {
        streetNameView.setText(streetName);
    }

    @Override
    public void onTrafficSideUpdated(boolean isRightHandTraffic) {
        // This only affects the next instruction icon. The icon already shown is not redrawn.
        trafficOnRight = isRightHandTraffic;
    }

    public void setListener(WazeNavigationBarListener listener) {
        this.listener = listener;
    }
}
