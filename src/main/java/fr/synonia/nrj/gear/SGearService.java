/*
 * Runs as an accessory agent that keeps one peer socket, turns the peer's JSON requests into radio
 * and volume operations, and replies over that socket. Incoming bytes reach
 * ServiceConnection.onReceive, which parses them, records the action in mCurrentAction, arms a 20
 * s timeout and dispatches to a handler method. Each handler replies through sendToGear, which
 * forwards the reply only if its action still equals mCurrentAction. The interactor calls the
 * listener methods to push unsolicited updates, and bound components can register connection
 * callbacks through the binder. Socket writes run on short-lived threads.
 */
package fr.synonia.nrj.gear;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import fr.synonia.nrj.R;
import fr.synonia.nrj.gear.interactor.AbstrNRJRadioInteractor;
import fr.synonia.nrj.gear.interactor.NRJRadioInteractor;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SGearService extends SAAgent implements AbstrNRJRadioInteractor.NRJRadioListener {
    private static final String TAG = SGearService.class.getSimpleName();
    /**
     * This class is given to the SDK in the constructor as the socket type, which is why
     * onServiceConnectionResponse can cast the socket it receives to ServiceConnection.
     */
    private static final Class<ServiceConnection> SASOCKET_CLASS = ServiceConnection.class;

    private String versionSGearService="v01.16.01.20";
    private final IBinder mBinder = new ServiceBinder();

    private static final int CHANNEL_ID = 12;

    /**
     * Set when a connection succeeds and cleared when it is lost. While it is null, incoming data
     * is ignored and send does nothing.
     */
    private ServiceConnection mConnectionHandler = null;

    /**
     * Interactor
     */
    private NRJRadioInteractor mNRJRadioInteractor;


    /**
     * Callbacks
     */
    SGearServiceCallbacks mSGearServiceCallbacks;

    /**
     * Timeout
     */
    private final int mTimeout = 20 * 1000;//20 secondes

    /**
     * Holds the action of the request awaiting a reply, or null when none is pending. onReceive
     * sets it; sendToGear and the timeout clear it.
     */
    private  SGearConstants.Action mCurrentAction;

    /**
     * Becomes true after the first successful web radio reply and is never reset. Until then, the
     * listener methods push no updates.
     */
    private boolean mWebRadiosFetched = false;

    /**
     * Created without a Looper argument, so it handles messages on the thread that constructed the
     * service.
     */
    private Handler mHandler;
    //Message Constantes
    private static final int CONNECTION_LOST = 1;
    private static final int WS_NOT_RESPONDING = 2;

    public SGearService() {
        super(TAG, SASOCKET_CLASS);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case CONNECTION_LOST:
                        Runnable runnable = new Runnable(){
                            @Override
                            public void run(){
                                stopSelf();
                                Log.w(TAG, getResources().getString(R.string.ConnectionTerminateddMsg));
                            }
                        };
                        runnable.run();
                        break;
                    case WS_NOT_RESPONDING:
                        // The timeout reply is tagged with the action still pending. That action
                        // is then cleared, so sendToGear drops any late reply for it.
                        sendErrorTimeout();
                        mCurrentAction = null;
                    default:
                        break;
                }
            }
        };
    }

    private void enableTimeout(boolean enableTimeout) {
        // Removing any queued message first keeps at most one timeout armed, and each new request
        // restarts the 20 s count.
        mHandler.removeMessages(WS_NOT_RESPONDING);
        if(enableTimeout) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(WS_NOT_RESPONDING), mTimeout);
        }
    }

    private void getVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // param1 is the enum name "Success" from toString, not getString. For example, volume 7
        // gives {"action":"getvolume","param1":"Success","param2":"7"}.
        sendToGear(SGearConstants.Action.GetVolume, SGearRequest.createSGearRequest(SGearConstants.Action.GetVolume, SGearConstants.ACQ.Success.toString(), volume + ""));
    }

    private void getWebRadios() {
        // The reply comes back asynchronously, so the timeout armed in onReceive keeps running
        // until a callback calls sendToGear. If the timeout fires first, or a newer request
        // replaces mCurrentAction, sendToGear drops this reply.
        mNRJRadioInteractor.getWebRadios(new AbstrNRJRadioInteractor.CallbackTemplate<String>() {
            @Override
            public void onFailure(String errorMessage) {
                sendToGear(SGearConstants.Action.GetWebRadios, SGearRequest.createSGearRequest(SGearConstants.Action.GetWebRadios, SGearConstants.ACQ.Failure.toString(), errorMessage));
            }
            @Override
            public void onSuccess(String webRadios) {
                sendToGear(SGearConstants.Action.GetWebRadios, SGearRequest.createSGearRequest(SGearConstants.Action.GetWebRadios, SGearConstants.ACQ.Success.toString(), webRadios));
                // Set only on success. This enables the pushes in playerChanged, playlistChanged
                // and webRadiosChanged.
                mWebRadiosFetched = true;
            }
        });
    }

    private void playRadio(String radioId) {
        // Empty and null ids both fail with a text message. Replies for interactor success or
        // failure carry JSON null as param2.
        if(TextUtils.isEmpty(radioId)) {
            sendToGear(SGearConstants.Action.PlayRadio, SGearRequest.createSGearRequest(SGearConstants.Action.PlayRadio, SGearConstants.ACQ.Failure.toString(), "radioId is null"));
        } else if(mNRJRadioInteractor.playRadio(radioId)) {
            sendToGear(SGearConstants.Action.PlayRadio, SGearRequest.createSGearRequest(SGearConstants.Action.PlayRadio, SGearConstants.ACQ.Success.toString(), null));
        } else {
            sendToGear(SGearConstants.Action.PlayRadio, SGearRequest.createSGearRequest(SGearConstants.Action.PlayRadio, SGearConstants.ACQ.Failure.toString(), null));
        }
    }

    /**
     * Returns false only for LIBRARY_UPDATE_IS_RECOMMENDED; every other type, including unlisted
     * ones, returns true. Only an unsupported vendor or device stops the service.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        e.printStackTrace();
        int errType = e.getType();
        if (errType == SsdkUnsupportedException.VENDOR_NOT_SUPPORTED ||
            errType == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
            stopSelf();
            return true;
        } else if (errType == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
            Log.e(TAG, getResources().getString(R.string.library_not_installed));
        } else if (errType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED) {
            Log.e(TAG, getResources().getString(R.string.library_update_is_required));
        } else if (errType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED) {
            Log.e(TAG, getResources().getString(R.string.library_update_is_recommended));
            return false;
        }
        return true;
    }

    private void sendErrorBadRequest() {
        // Tagged Unknown, so sendToGear forwards it only while mCurrentAction is Unknown, which
        // onReceive sets for an unrecognized or missing action.
        sendToGear(SGearConstants.Action.Unknown, SGearRequest.createSGearRequest(SGearConstants.Action.Unknown, SGearConstants.ACQ.Failure.getString(), SGearConstants.ACQ.BadRequest.getString()
        ));
    }

    private void sendErrorEmptyData() {
        // The pending action serves as both the filter and the message action, so sendToGear
        // always matches and forwards it.
        sendToGear(this.mCurrentAction, SGearRequest.createSGearRequest(mCurrentAction, SGearConstants.ACQ.Failure.getString(), SGearConstants.ACQ.EmptyData.getString()));
    }

    private void sendErrorInteractorUnallocated() {
        // This is called before onReceive sets mCurrentAction, so sendToGear forwards it only if
        // mCurrentAction is already Unknown.
        sendToGear(SGearConstants.Action.Unknown, SGearRequest.createSGearRequest(SGearConstants.Action.Unknown, SGearConstants.ACQ.Failure.getString(), "Interactor is null"));
    }

    private void sendErrorTimeout() {
        sendToGear(this.mCurrentAction, SGearRequest.createSGearRequest(mCurrentAction, SGearConstants.ACQ.Failure.getString(), SGearConstants.ACQ.Timeout.getString()));
    }

    private void stopRadio(String radioId) {
        if(TextUtils.isEmpty(radioId)) {
            sendToGear(SGearConstants.Action.StopRadio, SGearRequest.createSGearRequest(SGearConstants.Action.StopRadio, SGearConstants.ACQ.Failure.toString(), "radioId is null"));
        } else if(mNRJRadioInteractor.stopRadio(radioId)) {
            sendToGear(SGearConstants.Action.StopRadio, SGearRequest.createSGearRequest(SGearConstants.Action.StopRadio, SGearConstants.ACQ.Success.toString(), null));
        } else {
            sendToGear(SGearConstants.Action.StopRadio, SGearRequest.createSGearRequest(SGearConstants.Action.StopRadio, SGearConstants.ACQ.Failure.toString(), null));
        }
    }

    private void volumeDown() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Clamped at zero, so 0 stays 0 and 5 becomes 4. Flag 0 shows no system volume UI.
        volume = (volume == 0) ? 0 : --volume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        sendToGear(SGearConstants.Action.VolumeDown, SGearRequest.createSGearRequest(SGearConstants.Action.VolumeDown, SGearConstants.ACQ.Success.toString(), volume + ""));
    }

    private void volumeUp() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Clamped at the stream maximum; with a maximum of 15, a level of 15 stays 15 and 9
        // becomes 10.
        volume = (volume == maxVolume) ? maxVolume : ++volume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        sendToGear(SGearConstants.Action.VolumeUp, SGearRequest.createSGearRequest(SGearConstants.Action.VolumeUp, SGearConstants.ACQ.Success.toString(), volume + ""));
    }

    /**
     * Overrides
     */

    @Override
    public IBinder onBind(Intent intent) {
        // Lets components in this process reach the service through ServiceBinder.getService and
        // register callbacks.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate()");
        Log.w(TAG, "version SGearService-> "+versionSGearService);

        // Created before SA initialization, with this service as the listener that receives update
        // pushes.
        mNRJRadioInteractor = new NRJRadioInteractor(getApplicationContext(), this);

        SA gear = new SA();
        try {
            // The service stops for an unsupported vendor or device and for any non-SDK exception.
            // The other SDK error types only log and leave it running.
            gear.initialize(this);
        } catch (SsdkUnsupportedException e) {
            // try to handle SsdkUnsupportedException
            if (processUnsupportedException(e) == true) {
                // Your application can not use Samsung SA. You application should work smoothly without using this SA.
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            /*
             * Your application can not use Samsung SA, you application should work smoothly without using this SA.
             */
            stopSelf();
        }
    }

    /**
     * The service is getting terminated.
     * It can be called when:
     * 1. Stop service is called
     * 2. Shutdown of device happens (Not screen off)
     * 3. Or may in any other case, so please override this.
     */
    @Override
    public void onDestroy() {
        mNRJRadioInteractor.release();
        super.onDestroy();

    }

    @Override
    protected void onError(SAPeerAgent agent, String errorMessage, int errorCode) {
        super.onError(agent, errorMessage, errorCode);
    }

    @Override
    protected void onFindPeerAgentResponse(SAPeerAgent agent, int result) {
        Log.d(TAG, "onFindPeerAgentResponse : result =" + result);
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent agent) {
        if (agent != null) {
            // Any non-null peer is accepted. The socket itself arrives later, in
            // onServiceConnectionResponse.
            acceptServiceConnectionRequest(agent);
            Log.i(TAG, getResources().getString(R.string.ConnectionAcceptedMsg));
            if (mSGearServiceCallbacks != null) {
                mSGearServiceCallbacks.onWatchConnected();
            }
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        if (result == SAAgent.CONNECTION_SUCCESS) {
            if (socket != null) {
                // Each successful connection replaces the stored socket, so only the latest peer
                // gets replies.
                mConnectionHandler = (ServiceConnection) socket;
            }
        } else if (result == SAAgent.CONNECTION_ALREADY_EXIST) {
            Log.e(TAG, "onServiceConnectionResponse, CONNECTION_ALREADY_EXIST");
        }
    }

    @Override
    public void playerChanged(String state) {
        // Pushes go out only after the web radio list has been delivered once and while no web
        // radio request is pending. They call send directly, so they leave mCurrentAction and the
        // timeout untouched.
        if(mWebRadiosFetched && mCurrentAction != SGearConstants.Action.GetWebRadios) {
            this.send(SGearRequest.createSGearRequest(SGearConstants.Action.Update, SGearConstants.Update.Player.getString(), state));
        }
    }

    @Override
    public void playlistChanged(String playlistJsonString) {
        if(mWebRadiosFetched && mCurrentAction != SGearConstants.Action.GetWebRadios) {
            this.send(SGearRequest.createSGearRequest(SGearConstants.Action.Update, SGearConstants.Update.Playlist.getString(), playlistJsonString));
        }
    }

    @Override
    public void webRadiosChanged(String webRadios) {
        if(mWebRadiosFetched && mCurrentAction != SGearConstants.Action.GetWebRadios) {
            this.send(SGearRequest.createSGearRequest(SGearConstants.Action.Update, SGearConstants.Update.WebRadios.getString(), webRadios));
        }
    }

    /**
     * Binder
     */
    public class ServiceBinder extends Binder {
        public SGearService getService() {
            return SGearService.this;
        }
    }

    /**
     * Callbacks
     */
    public interface SGearServiceCallbacks {
        void onWatchConnected();
        void onWatchDisconnected();
    }

    /**
     * Connection
     */
    public class ServiceConnection extends SASocket {
        public ServiceConnection() {
            super(ServiceConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {

        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            // Data that arrives before a successful connection response, or after the connection
            // is lost, is discarded without a reply.
            if (mConnectionHandler == null)
                return;

            String message = new String(data);
            Log.v(TAG, "gear send " + message);

            if(mNRJRadioInteractor == null) {
                Log.e(TAG, "mNRJRadioInteractor==null");
                sendErrorInteractorUnallocated();
                return;
            }

            try {
                SGearRequest request = SGearRequest.parseSGearRequest(new JSONObject(message));
                // An unrecognized action string gives Unknown here.
                mCurrentAction = SGearConstants.Action.fromString(request.action);
                // A missing "action" key leaves this null, and fromString has already given
                // Unknown, so the bad request reply below passes sendToGear.
                if(request.action!=null) {
                    // Armed before dispatch. Synchronous handlers reply and disarm it at once, so
                    // only getWebRadios leaves it running.
                    enableTimeout(true);
                    if (mCurrentAction == SGearConstants.Action.GetWebRadios) {
                        getWebRadios();
                    } else if (mCurrentAction == SGearConstants.Action.PlayRadio) {
                        playRadio(request.param1);
                    } else if (mCurrentAction == SGearConstants.Action.StopRadio) {
                        stopRadio(request.param1);
                    } else if (mCurrentAction == SGearConstants.Action.GetVolume) {
                        getVolume();
                    } else if (mCurrentAction == SGearConstants.Action.VolumeUp) {
                        volumeUp();
                    } else if (mCurrentAction == SGearConstants.Action.VolumeDown) {
                        volumeDown();
                    } else {
                        sendErrorBadRequest();
                    }
                } else {
                    sendErrorBadRequest();
                }
            } catch (JSONException e) {
                // Malformed JSON gets no reply, and mCurrentAction and the timeout keep their
                // previous state.
                e.printStackTrace();
            }
        }

        @Override
        protected void onServiceConnectionLost( int reason ) {
            Log.e(TAG, "onServiceConnectionLost: reason-"+reason);

            if (mSGearServiceCallbacks != null) {
                mSGearServiceCallbacks.onWatchDisconnected();
            }

            // Cleared before posting CONNECTION_LOST, so further sends and received data are
            // ignored while the service stops.
            mConnectionHandler = null;
            mHandler.sendMessage(mHandler.obtainMessage(CONNECTION_LOST));
        }
    }

    /**
     * Send data to Gear
     */

    void send(final String msg) {
        // Each message gets its own thread, so the caller never blocks on the socket, but two
        // quick sends may arrive out of order. The socket is checked again on that thread.
        new Thread(()->{
            try {
                if (mConnectionHandler != null) {
                    mConnectionHandler.send(CHANNEL_ID, msg.getBytes());

                    Log.v(TAG, "send to gear "+msg);
                }
            } catch (IOException e) {
                // The message is then lost; nothing is retried or reported to the peer.
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Send data to Gear
     * @param actionToCheck ACTION to send data to Gear For a specific action
     * @param dataToSend data to send
     */
    void sendToGear(SGearConstants.Action actionToCheck, String dataToSend) {
        // Empty data is answered with an empty-data error for the pending action.
        if(dataToSend == null || dataToSend.length() == 0) {
            sendErrorEmptyData();
        } else if(actionToCheck == this.mCurrentAction) {
            send(dataToSend);
            mCurrentAction = null;
        }
        // Runs on every path, so the timeout is disarmed even when the reply was dropped.
        enableTimeout(false);
    }

    void setSGearServiceCallbacks(SGearServiceCallbacks callbacks) {
        // The callbacks fire when a peer connection is requested and when it is lost; passing null
        // turns them off.
        mSGearServiceCallbacks = callbacks;
    }

}
