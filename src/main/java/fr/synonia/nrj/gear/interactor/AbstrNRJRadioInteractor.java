/*
 * Abstract base for a radio interactor: it keeps the Android context and a listener given at
 * construction, and leaves listing, playing and stopping radios and releasing resources to
 * subclasses. Results come back as strings, through a callback on request or through the listener
 * as pushes.
 */
package fr.synonia.nrj.gear.interactor;

import android.content.Context;

public abstract class AbstrNRJRadioInteractor
{
    private final Context mContext;
    private NRJRadioListener mNRJRadioListener;

    public AbstrNRJRadioInteractor( Context pContext, NRJRadioListener pNRJRadioListener )
    {
        mContext = pContext;
        mNRJRadioListener = pNRJRadioListener;
    }

    protected Context getContext()
    {
        return mContext;
    }

    /**
     * return current and favorites radios through the callback
     */
    public abstract void getWebRadios( CallbackTemplate<String> pCallbackTemplate);

    /**
     * play a radio
     */
    public abstract boolean playRadio( String pRadioId );

    /**
     * stop a radio if this radio is playing
     */
    public abstract boolean stopRadio( String pRadioId );

    public abstract void release();

    /**
     * Generic two-way result callback; in getWebRadios both success and failure carry the same
     * type T, so an error arrives as a plain value of that type.
     */
    public interface CallbackTemplate<T>
    {
        void onSuccess( T response );

        void onFailure( T error );
    }

    public interface NRJRadioListener
    {
        void webRadiosChanged( String pJsonRadios );

        void playlistChanged( String pPlaylist );

        void playerChanged( String pJsonPlayer );
    }
}
