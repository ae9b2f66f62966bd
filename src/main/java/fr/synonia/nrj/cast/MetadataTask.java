/*
 * Downloads ICY metadata from a stream URL on a background thread, then on the main thread
 * forwards the stream title to the Obleno SDK and, for WebRadios, to the player's metadata
 * display.
 */
package fr.synonia.nrj.cast;

import android.os.AsyncTask;
import android.util.Log;

import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.MetadataItem;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.services.player.MetadatasWorker;

import java.io.IOException;
import java.net.URL;

public class MetadataTask extends AsyncTask<URL, Integer, IcyStreamMeta> {
  protected IcyStreamMeta streamMeta;

  @Override protected IcyStreamMeta doInBackground(URL... params) {
    // Only the first URL is read, and streamMeta is returned even when refreshMeta throws, so
    // onPostExecute still runs after a failed fetch.
    streamMeta = new IcyStreamMeta(params[0]);

    try {
      streamMeta.refreshMeta();
    } catch (IOException e) {
      Log.e(MetadataTask.class.toString(), e.getMessage());
    }

    return streamMeta;
  }

  @Override protected void onPostExecute(IcyStreamMeta data) {
    try {
      // Every title goes to Obleno, but the shown track changes only for WebRadios.
      OblenoSDK.onMetadata(new MetadataItem("StreamTitle", data.getTitle()));
      if (NRJPlayer.getInstance().getCurrentMedia() instanceof WebRadios) {
        MetadatasWorker.updateMetaData(data.getTitle());
        BaseApplication.setCurrentSg(data.getTitle());
      }
    } catch (IOException e) {
      // getTitle can throw IOException; it is printed, and any call after the failing one is
      // skipped.
      e.printStackTrace();
    }
  }
}
