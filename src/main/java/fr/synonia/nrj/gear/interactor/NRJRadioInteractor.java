/*
 * Bridges the app's radio player to a listener by turning player, favorites and playlist state
 * into JSON strings. getWebRadios builds a full snapshot on request and hands it to a callback.
 * Event-bus handlers push updates to the listener when favorites, playlists or playback state
 * change. Every payload reads the same shared singletons: the stored favorites list, the global
 * radio catalogue, the player's current media and slot, and the playlist cache. Construction
 * registers the instance on the event bus, so release must be called to stop further listener
 * pushes.
 */
package fr.synonia.nrj.gear.interactor;

import android.content.Context;

import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.FavoriteChangeEvent;
import fr.synonia.nrj.models.events.PlayingEvent;
import fr.synonia.nrj.models.events.PlaylistChangedEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.services.player.MetadatasWorker;
import fr.synonia.nrj.utils.SharedUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NRJRadioInteractor extends AbstrNRJRadioInteractor
{
    /**
     * Kept here because the base class stores its listener privately and exposes no getter, and
     * the event handlers need it to push updates.
     */
    private final NRJRadioListener listener;

    public NRJRadioInteractor( Context pContext, NRJRadioListener pNRJRadioListener )
    {
        super( pContext, pNRJRadioListener );
        listener = pNRJRadioListener;
        // Registering in the constructor means handlers can fire as soon as construction ends; it
        // is undone only by release().
        BaseApplication.Companion.getEventBus().register( this );
    }

    @Override
    public void getWebRadios( CallbackTemplate<String> pCallbackTemplate )
    {
        List<WebRadios> radios = new ArrayList<>();
        // Favorites are stored as strings of radio ids, so each numeric id is turned into a string
        // before the lookup.
        List<String> favorites = SharedUtils.getInstance( BaseApplication.Companion.getContext() ).getFavorites();
        // The array order follows the catalogue order, not the order favorites were saved; an id
        // in favorites that matches no catalogue radio is silently dropped.
        for( WebRadios r : BaseApplication.getAllWebRadios() )
        {
            if( favorites.contains( String.valueOf( r.getRadioId() ) ) )
            {
                radios.add( r );
            }
        }

        Media currentRadio = NRJPlayer.getInstance().getCurrentMedia();

        try
        {
            JSONObject jsonObject = new JSONObject();

            // When nothing is playing, or the current media is not a web radio, all current* keys
            // and currentPlaylist are left out of the JSON.
            if( currentRadio instanceof WebRadios )
            {
                WebRadios r = ( WebRadios ) currentRadio;
                jsonObject.put( "currentRadioId", r.getRadioId() );
                jsonObject.put( "currentRadioName", r.getName() );
                jsonObject.put( "currentRadioColor", r.getColorString() );
                jsonObject.put( "currentRadioImgUrl", BaseApplication.Companion.getRadioPicsurl( r.getLogo() ) );
                // The current radio's playlist is looked up for the player's current slot, while
                // the favorites loop below uses the one-argument lookup.
                Playlist playlist = MetadatasWorker.getPlaylistForRadioId( r.getRadioId(), NRJPlayer.getInstance().getCurrentSlot() );

                // A radio with no playlist or no current track gets no playlist object at all,
                // rather than empty fields.
                if( playlist != null && playlist.getCurrentMetadata() != null )
                {
                    JSONObject jsonPlaylistObject = new JSONObject();
                    jsonPlaylistObject.put( "currentTitle", playlist.getCurrentMetadata().getTitle() );
                    jsonPlaylistObject.put( "currentArtist", playlist.getCurrentMetadata().getArtistName() );
                    jsonPlaylistObject.put( "currentCoverImgUrl", BaseApplication.getSongPicsUrl( playlist.getCurrentMetadata().getCoverImage() ) );

                    // next* fields come from index 1 of the metadata list and are written only
                    // when it holds at least two entries; with one entry only current* fields
                    // appear.
                    if( playlist.getMetadatas().size() > 1 )
                    {
                        Metadata nextSong = playlist.getMetadatas().get( 1 );
                        jsonPlaylistObject.put( "nextTitle", nextSong.getTitle() );
                        jsonPlaylistObject.put( "nextArtist", nextSong.getArtistName() );
                    }
                    jsonObject.put( "currentPlaylist", jsonPlaylistObject );
                }
            }

            // Written as a boolean here, whereas playingChanged sends the state as the integer 0
            // or 1.
            jsonObject.put( "playerCurrentState", NRJPlayer.getInstance().isPlaying() );

            JSONArray jsonArray = new JSONArray();
            for( WebRadios r : radios )
            {
                JSONObject jsonRadioObject = new JSONObject();
                jsonRadioObject.put( "radioId", r.getRadioId() );
                jsonRadioObject.put( "radioName", r.getName() );
                jsonRadioObject.put( "radioColor", r.getColorString() );
                jsonRadioObject.put( "radioImgUrl", BaseApplication.Companion.getRadioPicsurl( r.getLogo() ) );

                Playlist playlist = MetadatasWorker.getPlaylistForRadioId( r.getRadioId() );

                if( playlist != null && playlist.getCurrentMetadata() != null )
                {
                    JSONObject jsonPlaylistObject = new JSONObject();
                    jsonPlaylistObject.put( "currentTitle", playlist.getCurrentMetadata().getTitle() );
                    jsonPlaylistObject.put( "currentArtist", playlist.getCurrentMetadata().getArtistName() );
                    jsonPlaylistObject.put( "currentCoverImgUrl", BaseApplication.getSongPicsUrl( playlist.getCurrentMetadata().getCoverImage() ) );

                    if( playlist.getMetadatas().size() > 1 )
                    {
                        Metadata nextSong = playlist.getMetadatas().get( 1 );
                        jsonPlaylistObject.put( "nextTitle", nextSong.getTitle() );
                        jsonPlaylistObject.put( "nextArtist", nextSong.getArtistName() );
                    }

                    jsonRadioObject.put( "playlist", jsonPlaylistObject );
                }

                jsonArray.put( jsonRadioObject );
            }

            jsonObject.put( "webRadios", jsonArray );

            // An empty favorites list still succeeds, with "webRadios" as an empty array.
            pCallbackTemplate.onSuccess( jsonObject.toString() );
        }
        catch( JSONException pE )
        {
            // On a JSON error the callback gets the exception's localized message in place of a
            // JSON payload.
            pCallbackTemplate.onFailure( pE.getLocalizedMessage() );
        }
    }

    @Subscribe
    public void onFavoriteChangeEvent( FavoriteChangeEvent pFavoriteChangeEvent )
    {
        List<WebRadios> radios = new ArrayList();
        // The premium radio is added ahead of the favorites without any check, so it is always the
        // first element of the array.
        radios.add( BaseApplication.getPremium() );
        List<String> favorites = SharedUtils.getInstance( BaseApplication.Companion.getContext() ).getFavorites();
        for( WebRadios r : BaseApplication.getAllWebRadios() )
        {
            if( favorites.contains( String.valueOf( r.getRadioId() ) ) )
            {
                radios.add( r );
            }
        }

        Media currentRadio = NRJPlayer.getInstance().getCurrentMedia();

        try
        {
            JSONObject jsonObject = new JSONObject();
            // Only the id is sent for the current radio here, with no name, color, image or
            // playlist.
            if( currentRadio instanceof WebRadios )
            {
                WebRadios r = ( WebRadios ) currentRadio;
                jsonObject.put( "currentRadioId", r.getRadioId() );
            }

            jsonObject.put( "playerCurrentState", NRJPlayer.getInstance().isPlaying() );

            JSONArray jsonArray = new JSONArray();
            for( WebRadios r : radios )
            {
                JSONObject jsonRadioObject = new JSONObject();
                jsonRadioObject.put( "radioId", r.getRadioId() );
                jsonRadioObject.put( "radioName", r.getName() );
                jsonRadioObject.put( "radioColor", r.getColorString() );
                jsonRadioObject.put( "radioImgUrl", BaseApplication.Companion.getRadioPicsurl( r.getLogo() ) );

                Playlist playlist = MetadatasWorker.getPlaylistForRadioId( r.getRadioId() );

                if( playlist != null && playlist.getCurrentMetadata() != null )
                {
                    JSONObject jsonPlaylistObject = new JSONObject();
                    jsonPlaylistObject.put( "currentTitle", playlist.getCurrentMetadata().getTitle() );
                    jsonPlaylistObject.put( "currentArtist", playlist.getCurrentMetadata().getArtistName() );
                    jsonPlaylistObject.put( "currentCoverImgUrl", BaseApplication.getSongPicsUrl( playlist.getCurrentMetadata().getCoverImage() ) );

                    if( playlist.getMetadatas().size() > 1 )
                    {
                        Metadata nextSong = playlist.getMetadatas().get( 1 );
                        jsonPlaylistObject.put( "nextTitle", nextSong.getTitle() );
                        jsonPlaylistObject.put( "nextArtist", nextSong.getArtistName() );
                    }

                    jsonRadioObject.put( "playlist", jsonPlaylistObject );
                }

                jsonArray.put( jsonRadioObject );
            }

            jsonObject.put( "webRadios", jsonArray );

            listener.webRadiosChanged( jsonObject.toString() );
        }
        catch( JSONException pE )
        {
            // No listener call happens on failure, so the listener keeps whatever list it last
            // received.
            pE.printStackTrace();
        }
    }

    @Subscribe
    public void onPlaylistChangedEvent( PlaylistChangedEvent pPlaylistChangedEvent )
    {
        List<String> favorites = SharedUtils.getInstance( BaseApplication.Companion.getContext() ).getFavorites();

        try
        {
            Media currentRadio = NRJPlayer.getInstance().getCurrentMedia();
            if( currentRadio instanceof WebRadios )
            {
                WebRadios r = ( WebRadios ) currentRadio;

                JSONObject jsonObject = new JSONObject();
                JSONObject jsonRadioObject = new JSONObject();
                jsonRadioObject.put( "radioId", r.getRadioId() );
                jsonRadioObject.put( "radioName", r.getName() );
                jsonRadioObject.put( "radioColor", r.getColorString() );
                jsonRadioObject.put( "radioImgUrl", BaseApplication.Companion.getRadioPicsurl( r.getLogo() ) );

                // The current-slot lookup is used for the playing radio; the favorite messages
                // below use the one-argument lookup.
                Playlist playlist = MetadatasWorker.getPlaylistForRadioId( r.getRadioId(), NRJPlayer.getInstance().getCurrentSlot() );

                if( playlist != null && playlist.getCurrentMetadata() != null )
                {
                    JSONObject jsonPlaylistObject = new JSONObject();
                    jsonPlaylistObject.put( "currentTitle", playlist.getCurrentMetadata().getTitle() );
                    jsonPlaylistObject.put( "currentArtist", playlist.getCurrentMetadata().getArtistName() );
                    jsonPlaylistObject.put( "currentCoverImgUrl", BaseApplication.getSongPicsUrl( playlist.getCurrentMetadata().getCoverImage() ) );

                    if( playlist.getMetadatas().size() > 1 )
                    {
                        Metadata nextSong = playlist.getMetadatas().get( 1 );
                        jsonPlaylistObject.put( "nextTitle", nextSong.getTitle() );
                        jsonPlaylistObject.put( "nextArtist", nextSong.getArtistName() );
                    }

                    jsonRadioObject.put( "playlist", jsonPlaylistObject );
                }

                jsonObject.put( "webRadio", jsonRadioObject );

                listener.playlistChanged( jsonObject.toString() );
            }

            // A JSONException in this loop skips the rest of the favorites, and any messages
            // already sent stay sent.
            for( String s : favorites )
            {
                // Each favorite must be a numeric id string; parseInt throws
                // NumberFormatException, which the JSONException catch does not handle.
                WebRadios r = BaseApplication.getRadioById( Integer.parseInt( s ) );

                if( r == null )
                {
                    // Ids that no longer match a radio are skipped without a message.
                    continue;
                }

                JSONObject jsonObject = new JSONObject();
                JSONObject jsonRadioObject = new JSONObject();
                jsonRadioObject.put( "radioId", r.getRadioId() );
                jsonRadioObject.put( "radioName", r.getName() );
                jsonRadioObject.put( "radioColor", r.getColorString() );
                jsonRadioObject.put( "radioImgUrl", BaseApplication.Companion.getRadioPicsurl( r.getLogo() ) );

                Playlist playlist = MetadatasWorker.getPlaylistForRadioId( r.getRadioId() );

                if( playlist != null && playlist.getCurrentMetadata() != null )
                {
                    JSONObject jsonPlaylistObject = new JSONObject();
                    jsonPlaylistObject.put( "currentTitle", playlist.getCurrentMetadata().getTitle() );
                    jsonPlaylistObject.put( "currentArtist", playlist.getCurrentMetadata().getArtistName() );
                    jsonPlaylistObject.put( "currentCoverImgUrl", BaseApplication.getSongPicsUrl( playlist.getCurrentMetadata().getCoverImage() ) );

                    if( playlist.getMetadatas().size() > 1 )
                    {
                        Metadata nextSong = playlist.getMetadatas().get( 1 );
                        jsonPlaylistObject.put( "nextTitle", nextSong.getTitle() );
                        jsonPlaylistObject.put( "nextArtist", nextSong.getArtistName() );
                    }

                    jsonRadioObject.put( "playlist", jsonPlaylistObject );

                }
                jsonObject.put( "webRadio", jsonRadioObject );
                listener.playlistChanged( jsonObject.toString() );
            }
        }
        catch( JSONException pE )
        {
            pE.printStackTrace();
        }
    }

    @Override
    public boolean playRadio( String pRadioId )
    {
        WebRadios radioById = BaseApplication.getRadioById( Integer.parseInt( pRadioId ) );
        if( radioById != null )
        {
            NRJPlayer.getInstance().play( radioById );
            return true;
        }
        return false;
    }

    @Subscribe
    public void playingChanged( PlayingEvent pPlayingEvent )
    {
        Media currentRadio = NRJPlayer.getInstance().getCurrentMedia();
        if( currentRadio instanceof WebRadios )
        {
            try
            {
                JSONObject jsonObject = new JSONObject();

                WebRadios r = ( WebRadios ) currentRadio;
                JSONObject jsonRadioObject = new JSONObject();
                jsonRadioObject.put( "radioId", r.getRadioId() );
                jsonRadioObject.put( "radioName", r.getName() );
                jsonRadioObject.put( "radioColor", r.getColorString() );
                jsonRadioObject.put( "radioImgUrl", BaseApplication.Companion.getRadioPicsurl( r.getLogo() ) );

                Playlist playlist = MetadatasWorker.getPlaylistForRadioId( r.getRadioId(), NRJPlayer.getInstance().getCurrentSlot() );

                if( playlist != null && playlist.getCurrentMetadata() != null )
                {
                    JSONObject jsonPlaylistObject = new JSONObject();
                    jsonPlaylistObject.put( "currentTitle", playlist.getCurrentMetadata().getTitle() );
                    jsonPlaylistObject.put( "currentArtist", playlist.getCurrentMetadata().getArtistName() );
                    jsonPlaylistObject.put( "currentCoverImgUrl", BaseApplication.getSongPicsUrl( playlist.getCurrentMetadata().getCoverImage() ) );

                    if( playlist.getMetadatas().size() > 1 )
                    {
                        Metadata nextSong = playlist.getMetadatas().get( 1 );
                        jsonPlaylistObject.put( "nextTitle", nextSong.getTitle() );
                        jsonPlaylistObject.put( "nextArtist", nextSong.getArtistName() );
                    }

                    jsonRadioObject.put( "playlist", jsonPlaylistObject );

                }

                jsonObject.put( "webRadio", jsonRadioObject );
                // 3 is the "playing" playback state
                jsonObject.put( "playerCurrentState", pPlayingEvent.getState() != 3 ? 0 : 1 );

                listener.playerChanged( jsonObject.toString() );
            }
            catch( JSONException pE )
            {
                pE.printStackTrace();
            }
        }
    }

    @Override
    public void release()
    {
        BaseApplication.Companion.getEventBus().unregister( this );
    }

    @Override
    public boolean stopRadio( String pRadioId )
    {
        Media currentRadio = NRJPlayer.getInstance().getCurrentMedia();
        if( currentRadio instanceof WebRadios && ((WebRadios)currentRadio).getRadioId() == Integer.parseInt( pRadioId ) )
        {
          // The player is paused rather than stopped, so the current media stays set after a
          // successful call.
          NRJPlayer.getInstance().pause();
          return true;
        }
        return false;
    }
}
