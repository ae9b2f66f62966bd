/*
 * Downloads a mixtape zip over HTTP into an external-storage folder named by the MD5 of its URL,
 * then unzips it. It then reads info.json into MixtapeInfos and rewrites the cover and audio paths
 * to absolute local ones. Start, progress, finish and cancel are posted on the app event bus. The
 * task registers on the bus when constructed, so a LogOutEvent cancels it. The zip name, each zip
 * entry, the audio path and each cover path are checked to resolve inside the mixtape folder
 * before use. On success the mixtape is marked closed and saved through SharedUtils. Either way
 * the task is removed from BaseApplication's task map, keyed by URL.
 */
package fr.synonia.nrj.services;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.MixtapeInfos;
import fr.synonia.nrj.models.MixtapeSong;
import fr.synonia.nrj.models.events.DownloadCancelEvent;
import fr.synonia.nrj.models.events.DownloadFinishEvent;
import fr.synonia.nrj.models.events.DownloadProgressEvent;
import fr.synonia.nrj.models.events.DownloadStartEvent;
import fr.synonia.nrj.models.events.LogOutEvent;
import fr.synonia.nrj.utils.FileUtils;
import fr.synonia.nrj.utils.SharedUtils;
import fr.synonia.nrj.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MixtapeDownloaderAsynctask extends AsyncTask<Void, Long, Boolean> {
    private final Mixtape mixtape;
    /**
     * Last whole percent posted, so progress events go out at most once per percent gained.
     */
    private int lastPercent = 0;
    /**
     * Set once the zip path is known, so the cancel handlers can delete a partial file.
     */
    private File targetFile;

    public MixtapeDownloaderAsynctask(Mixtape mixtape) {
        super();
        this.mixtape = mixtape;
        // Registered at construction so a logout cancels the download. Unregistered in
        // onPostExecute or onCancelled.
        BaseApplication.Companion.getEventBus().register(this);

    }

    @SuppressWarnings({"unused", "unchecked"})
    @Subscribe
    public void onLogOutEvent(LogOutEvent logOutEvent) {
        // cancel(true) interrupts the worker; the read loop also checks isCancelled, and AsyncTask
        // then calls onCancelled instead of onPostExecute.
        cancel(true);
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        // Fails before DownloadStartEvent, so listeners get a DownloadCancelEvent without a prior
        // start.
        if (mixtape.getUrl() == null)
            return false;
        BaseApplication.Companion.getEventBus().post(new DownloadStartEvent(mixtape.getTitle(),mixtape.getRadioId()));

        final OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(new Request.Builder().url(mixtape.getUrl())
                .get().build());

        InputStream inputStream = null;
        try {
            Response response = call.execute();
            // Any status other than 200, including other 2xx codes, counts as failure.
            if (response.code() != 200) {
                response.close();
                return false;
            }
            try {
                inputStream = response.body().byteStream();
                byte[] buffer = new byte[4096];
                int bytesRead;
                long totalBytesRead = 0;
                // OkHttp reports -1 when the length is unknown; then totalBytesRead never matches
                // and the download ends false.
                final long fileLength = response.body().contentLength();
                // When storage isn't mounted this block is skipped and the method falls through to
                // the final return false.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // The same URL always maps to the same folder, so re-downloading writes over
                    // it. App-name spaces become underscores, e.g. "A B" gives "A_B".
                    String mixtapeFolderName = StringUtils.md5(mixtape.getUrl());
                    mixtape.setFolderName(mixtapeFolderName);
                    String filePath = Environment.getExternalStorageDirectory()
                            + File.separator + BaseApplication.Companion.getContext().getString(R.string.app_name).replace(" ", "_")
                            + File.separator + BaseApplication.Companion.getContext().getString(R.string.mixtapes_folder_name)
                            + File.separator + mixtapeFolderName;
                    mixtape.setTargetFolder(filePath);
                    File mixtapeDirectory = new File(filePath);
                    mixtapeDirectory.mkdirs();

                    Uri mixtapeUri = Uri.parse(mixtape.getUrl());
                    // For a URL ending in /files/mix.zip this gives mix.zip; isInside rejects
                    // names such as ".." that would leave the folder.
                    String zipName = mixtapeUri.getLastPathSegment();
                    if (!isInside(mixtapeDirectory, zipName))
                        return false;
                    targetFile = new File(filePath, zipName);
                    OutputStream output = new FileOutputStream(targetFile);
                    try {
                        // Sends 0 first; a zero-byte body then produces no further updates from
                        // the loop.
                        publishProgress(0L, fileLength);
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            totalBytesRead += bytesRead;
                            publishProgress(totalBytesRead, fileLength);
                            output.write(buffer, 0, bytesRead);

                            // Checked after each 4096-byte chunk is written, so cancelling leaves
                            // a partial zip that onCancelled deletes.
                            if (isCancelled()) {
                                return false;
                            }
                        }
                    } finally {
                        output.close();
                    }
                    // Only a complete body continues, e.g. 5,000,000 read of 5,000,000; a short
                    // read returns false and keeps the partial zip.
                    if (totalBytesRead == fileLength) {
                        // Every entry is checked before anything is extracted; one escaping entry
                        // deletes the zip and stops.
                        if (!entriesStayInside(targetFile, targetFile.getParentFile())) {
                            targetFile.delete();
                            return false;
                        }
                        // Unzip The file
                        FileUtils.unzip(targetFile.getAbsolutePath(), targetFile.getParent());
                        // Read the info File
                        File jsonInfoFile = new File(targetFile.getParent()+File.separator+"info.json");
                        // info.json must be at the extracted folder root; if missing,
                        // FileNotFoundException is caught below and the result is false.
                        BufferedReader bufferedReader = new BufferedReader(new FileReader(jsonInfoFile));
                        Gson gson = new Gson();
                        MixtapeInfos mixtapeInfos;
                        try {
                            mixtapeInfos = gson.fromJson(bufferedReader, MixtapeInfos.class);
                        } finally {
                            bufferedReader.close();
                        }
                        File mixtapeFolder = targetFile.getParentFile();
                        // All paths are validated before any is rewritten; null audio or cover
                        // values skip the check.
                        if (mixtapeInfos.getAudio() != null && !isInside(mixtapeFolder, mixtapeInfos.getAudio()))
                            return false;
                        for (MixtapeSong song : mixtapeInfos.getPlaylist())
                            if (song.getCover() != null && !isInside(mixtapeFolder, song.getCover()))
                                return false;
                        // Prefixes the folder path, e.g. cover "img/1.jpg" becomes
                        // "<folder>/img/1.jpg".
                        for (MixtapeSong song : mixtapeInfos.getPlaylist())
                            song.setCover(targetFile.getParent()+File.separator+song.getCover());
                        mixtape.setInfos(mixtapeInfos);
                        mixtape.setLocalUrl(targetFile.getParent()+File.separator+mixtapeInfos.getAudio());
                        // Delete the zip file
                        targetFile.delete();
                        return true;
                    }
                    return false;
                }
            } catch (IOException e) {
                // Failures while reading or extracting return false silently; the finally still
                // closes the body stream.
                return false;
            } finally {
                if (inputStream != null)
                    inputStream.close();
            }
        } catch (IOException e) {
            // Catches failures from call.execute and from closing the stream in the inner finally.
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Canonical paths resolve ".." and symlinks. The appended separator stops sibling folders from
     * matching, e.g. base /x/abc and name "../abc2/f" give /x/abc2/f, which doesn't start with
     * "/x/abc/". A name of "." resolves to the base itself and is also rejected.
     */
    private static boolean isInside(File base, String name) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return new File(base, name).getCanonicalPath().startsWith(basePath);
    }

    /**
     * Returns false at the first escaping entry; the finally closes the ZipFile on every path.
     */
    private static boolean entriesStayInside(File zip, File base) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                if (!isInside(base, entries.nextElement().getName()))
                    return false;
            }
            return true;
        } finally {
            zipFile.close();
        }
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        if (targetFile != null && targetFile.exists())
            targetFile.delete();
        BaseApplication.getMixtapesAsyncTasks().remove(mixtape.getUrl());
        BaseApplication.Companion.getEventBus().post(new DownloadCancelEvent(mixtape.getUrl()));
        BaseApplication.Companion.getEventBus().unregister(this);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Only a successful run persists the mixtape and posts DownloadFinishEvent; false posts a
        // cancel event instead.
        if (aBoolean) {
            mixtape.setClosed(true);
            SharedUtils.getInstance(BaseApplication.Companion.getContext()).addMixtape(mixtape);
            BaseApplication.Companion.getEventBus().post(new DownloadFinishEvent(mixtape.getUrl(),mixtape.getTitle(),mixtape.getRadioId()));
        }
        else
            BaseApplication.Companion.getEventBus().post(new DownloadCancelEvent(mixtape.getUrl()));
        // Removing the entry lets the same URL be downloaded again.
        BaseApplication.getMixtapesAsyncTasks().remove(mixtape.getUrl());
        BaseApplication.Companion.getEventBus().unregister(this);
    }


    @Override
    protected void onProgressUpdate(Long... values) {
        // Example: 1,024,000 of 2,048,000 bytes gives 50. With length -1 the value is negative, so
        // no event is posted.
        float progress = (100f * values[0].intValue()) / values[1].intValue();
        // Posts only when the rounded percent grows, so repeated chunks within the same percent
        // are dropped.
        if (lastPercent < Math.round(progress)) {
            BaseApplication.Companion.getEventBus().post(new DownloadProgressEvent(mixtape.getUrl(),values[1].intValue(),values[0].intValue()));
            lastPercent = Math.round(progress);
        }
    }

    @Override
    protected void onCancelled() {
        if (targetFile != null && targetFile.exists())
            targetFile.delete();
        BaseApplication.getMixtapesAsyncTasks().remove(mixtape.getUrl());
        BaseApplication.Companion.getEventBus().post(new DownloadCancelEvent(mixtape.getUrl()));
    }
}
