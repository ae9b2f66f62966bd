/*
 * Builds Android share intents for mixtapes, podcast episodes and the song playing on a radio, and
 * records a share event in analytics for each. Covers are loaded through Picasso, saved as PNG
 * files under a cache subfolder and exposed through a FileProvider uri so other apps can read
 * them. Radio sharing builds one intent per resolved share activity. Some of these intents are
 * added later from asynchronous image callbacks (RadioShareTarget, ShareImageCallback).
 * launchChooser only opens the chooser once the intent count equals the activity count.
 */
package fr.synonia.nrj.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WebRadios;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShareUtils {
    static Uri saveBitmap(Bitmap bitmap, String imageurl) {
       return saveMarkedBitmap(bitmap, imageurl, null);
    }

    /**
     * Writes the bitmap, watermarked when a logo is given, to cache/sharing/<last path segment of
     * imageurl>, and returns its FileProvider uri or null. For example, a url ending in a/b.png is
     * saved as cache/sharing/b.png, so images with the same file name overwrite each other.
     */
    static Uri saveMarkedBitmap(Bitmap bitmap, String imageurl, Bitmap logo) {
        Uri uri = null;
        try {
            Uri u = Uri.parse(imageurl);
            File cachePath = new File(BaseApplication.Companion.getContext().getCacheDir(), "sharing");
            File imagePath = new File(cachePath, u.getLastPathSegment());
            // The canonical path must lie strictly inside the sharing folder. A segment such as
            // ".." resolves to the cache folder itself and is rejected with null before anything
            // is written.
            if (!imagePath.getCanonicalPath().startsWith(cachePath.getCanonicalPath() + File.separator)) {
                return null;
            }
            Log.d("SHARE", imagePath.getAbsolutePath());
            imagePath.getParentFile().mkdirs();
            FileOutputStream stream = new FileOutputStream(imagePath);
            Bitmap b = (logo != null) ? mark(bitmap, logo) : bitmap;
            // PNG is lossless, so the quality argument has no effect here.
            b.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            uri = FileProvider.getUriForFile(BaseApplication.Companion.getContext(), "fr.zenrevan.nostalgie.provider", imagePath);
            Log.d("SHARE", uri.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    public static Uri getLocalImageUri(Context context, String url) {
        Uri uri = null;
        try {
            Uri u = Uri.parse(url);
            // Cache dir ".../cache" and segment "a.jpg" give ".../cache/picasso/a.jpg". The file's
            // existence is not checked.
            File cachePath = new File(new File(BaseApplication.Companion.getContext().getCacheDir(), "picasso"), u.getLastPathSegment());
            uri = FileProvider.getUriForFile(context, "fr.zenrevan.nostalgie.provider", cachePath);
        }
        catch(Exception e)
        {
            // no shareable local copy: fall through and return null
        }
        return uri;
    }

    /**
     * Loads the radio's logo image and reports back through exactly one callback method: onSuccess
     * with the bitmap, or onError when Picasso fails. The placeholder stage is ignored.
     */
    static void loadRadioLogo(WebRadios radio, Callback callback) {
        PicassoUtils.with(BaseApplication.Companion.getContext())
                .load(BaseApplication.Companion.getRadioPicsurl(radio.getLogo()))
                .into(new Target() {

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        callback.onError();
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        callback.onSuccess(bitmap);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
    }

    /**
     * Receives the result of loadRadioLogo, either the loaded logo or a failure with no details.
     */
    public interface Callback {
        void onSuccess(Bitmap logo);
        void onError();
    }

    /**
     * Returns a copy of src with watermark drawn in the top-left corner. The box is a quarter of
     * src's height tall and that height times the watermark's width/height ratio wide. A 300x100
     * logo on a 400x400 image gives a 300x100 box, 250x100 gives 250x100 and 100x300 gives about
     * 33x100. A watermark with a zero side gives an empty or unbounded box.
     */
    public static Bitmap mark(Bitmap src, Bitmap watermark) {
        int newWidth = watermark.getWidth();
        int newHeight = watermark.getHeight();
        float ratio = (float) newWidth / newHeight;
        // The height is divided as an int before scaling, so a 402-pixel-high image gives lh 100
        // and lw 100 times the ratio.
        float lw = (src.getHeight()/4) * ratio;
        int lh = src.getHeight()/4;
        // Drawing onto a new bitmap leaves src unchanged.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(watermark, null, new RectF(0, 0, lw, lh), null);
        return result;
    }

    /**
     * Shares the mixtape title text, attaching the cover when it loads. It falls back to text only
     * when there is no picture, the download fails or the picture cannot be saved.
     */
    public static void shareMixtape(final Mixtape mixtape) {
        // The click is tracked before any image loading, so it is recorded even when no chooser
        // ends up opening.
        Tag.create().setLevel2(R.integer.NRJLevelMiscLinks)
                .setChapter(R.string.NRJClickChapterPlayer)
                .sendClick(BaseApplication.Companion.getContext().getString(R.string.NRJClickActionShare));
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The text extra is set up front, so both the image share and the text fallback carry the
        // title message.
        shareIntent.putExtra(Intent.EXTRA_TEXT, BaseApplication.Companion.getContext().getString(R.string.share_mixtape_content, mixtape.getTitle(), BaseApplication.Companion.getContext().getString(R.string.app_name)));

        // A null or empty picture skips the download and goes straight to the text share.
        if(!(TextUtils.isEmpty(mixtape.getPicture()))) {
            PicassoUtils.with(BaseApplication.Companion.getContext())
                    .load(mixtape.getPicture())
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            Uri uri = ShareUtils.saveBitmap(bitmap, mixtape.getPicture());
                            if(uri!=null) {
                                shareIntent.setType("image/*");

                                // NEW_TASK is required because the activity is started from the
                                // application context rather than from an Activity.
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // This read grant on the wrapped intent lets the chosen app open
                                // the cached file's content uri.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                Intent chooserIntent = Intent.createChooser(shareIntent, BaseApplication.Companion.getContext().getResources().getText(R.string.share_title));
                                // setFlags replaces the chooser's flags with NEW_TASK alone, so
                                // the read grant travels on the inner intent.
                                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                BaseApplication.Companion.getContext().startActivity(chooserIntent);
                                ADBMobileService.getmInstance().sendShare(mixtape.getTitle(), "");
                            } else {
                                // When saving fails, the same target's failure path is reused, so
                                // the user still gets the text share.
                                onBitmapFailed(null, null);
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            shareIntent.setType("text/plain");
                            Intent chooserIntent = Intent.createChooser(shareIntent, BaseApplication.Companion.getContext().getResources().getText(R.string.share_title));
                            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseApplication.Companion.getContext().startActivity(chooserIntent);
                            ADBMobileService.getmInstance().sendShare(mixtape.getTitle(), "");
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        }else {
            shareIntent.setType("text/plain");
            Intent chooserIntent = Intent.createChooser(shareIntent, BaseApplication.Companion.getContext().getResources().getText(R.string.share_title));
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.Companion.getContext().startActivity(chooserIntent);
            ADBMobileService.getmInstance().sendShare(mixtape.getTitle(), "");
        }
    }

    /**
     * Shares an episode text built from the podcast title, episode title and episode url. When the
     * podcast picture loads and saves, the picture is attached. Otherwise it falls back to text
     * only, as shareMixtape does.
     */
    public static void sharePodcast(final PodcastEpisode podcast) {
        Tag.create().setLevel2(R.integer.NRJLevelMiscLinks)
                .setChapter(R.string.NRJClickChapterPlayer)
                .sendClick(BaseApplication.Companion.getContext().getString(R.string.NRJClickActionShare));
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // An episode without a podcast shares an empty podcast title.
        shareIntent.putExtra(Intent.EXTRA_TEXT, BaseApplication.Companion.getContext().getString(R.string.share_podcast_content, podcast.getPodcast() != null ? podcast.getPodcast().getTitle() : "", podcast.getTitle(), podcast.getUrl()));

        // Without a parent podcast or its picture there is nothing to download, so the text share
        // is sent directly.
        if(podcast.getPodcast() != null && !(TextUtils.isEmpty(podcast.getPodcast().getPicture()))) {
            PicassoUtils.with(BaseApplication.Companion.getContext())
                    .load(podcast.getPodcast().getPicture())
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The uri is built from the same picture url that was loaded, so the
                            // saved file name follows that url's last segment.
                            Uri uri = ShareUtils.saveBitmap(bitmap, podcast.getPodcast().getPicture());
                            if(uri!=null) {
                                shareIntent.setType("image/*");

                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                Intent chooserIntent = Intent.createChooser(shareIntent, BaseApplication.Companion.getContext().getResources().getText(R.string.share_title));
                                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                BaseApplication.Companion.getContext().startActivity(chooserIntent);
                                ADBMobileService.getmInstance().sendShare(podcast.getTitle(), "");
                            } else {
                                onBitmapFailed(null, null);
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            shareIntent.setType("text/plain");
                            Intent chooserIntent = Intent.createChooser(shareIntent, BaseApplication.Companion.getContext().getResources().getText(R.string.share_title));
                            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseApplication.Companion.getContext().startActivity(chooserIntent);
                            ADBMobileService.getmInstance().sendShare(podcast.getTitle(), "");
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        }else {
            shareIntent.setType("text/plain");
            Intent chooserIntent = Intent.createChooser(shareIntent, BaseApplication.Companion.getContext().getResources().getText(R.string.share_title));
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.Companion.getContext().startActivity(chooserIntent);
            ADBMobileService.getmInstance().sendShare(podcast.getTitle(), "");
        }
    }

    public static void shareRadio(final WebRadios radio, final Metadata meta) {

        // Without metadata nothing happens, not even the analytics click.
        if(meta == null) {
            return ;
        }

        Tag.create().setLevel2(R.integer.NRJLevelMiscLinks)
                .setChapter(R.string.NRJClickChapterPlayer)
                .sendClick(BaseApplication.Companion.getContext().getString(R.string.NRJClickActionShare));

        String share_text = null;
        try {
            // The artist, song title and radio name are URL-encoded and then lowercased. The cover
            // path is only encoded, keeping its case. The country string and brand integer come
            // from resources.
            share_text = String.format(
                    BaseApplication.Companion.getContext().getString(R.string.facebook_object_hit),
                    BaseApplication.Companion.getContext().getResources().getString(R.string.country),
                    BaseApplication.Companion.getContext().getResources().getInteger(R.integer.brand),
                    URLEncoder.encode(meta.getArtistName(), "UTF-8").toLowerCase(),
                    URLEncoder.encode(meta.getTitle(), "UTF-8").toLowerCase(),
                    radio.getRadioId(),
                    URLEncoder.encode(radio.getName(), "UTF-8").toLowerCase(),
                    URLEncoder.encode(meta.getCoverImage(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If encoding throws, share_text stays null and sharing is abandoned here.
        if(TextUtils.isEmpty(share_text)) {
            return;
        }
        // These two intents only serve as queries for the installed text and image share
        // activities. They are never started.
        final Intent shareTextIntent = new Intent();
        shareTextIntent.setAction(Intent.ACTION_SEND);
        shareTextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareTextIntent.setType("text/plain");
        final Intent shareImageIntent = new Intent();
        shareImageIntent.setAction(Intent.ACTION_SEND);
        shareImageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareImageIntent.setType("image/*");

        final List<Intent> intents = new ArrayList<>();
        final ArrayList<ResolveInfo> resolveInfos = new ArrayList<>();
        // All text-capable activities are kept. An image-only activity is added only when its
        // package has no text activity. For example, a package with both keeps just its text
        // entries, while a package with only image activities adds each of them.
        final List<ResolveInfo> textResolveInfos = BaseApplication.Companion.getContext().getPackageManager().queryIntentActivities(shareTextIntent, 0);
        resolveInfos.addAll(textResolveInfos);
        List<ResolveInfo> imageResolveInfos = BaseApplication.Companion.getContext().getPackageManager().queryIntentActivities(shareImageIntent, 0);
        HashMap<String, ResolveInfo> map = new HashMap<>();
        for(ResolveInfo resolveInfo : textResolveInfos)
        {
            map.put(resolveInfo.activityInfo.packageName, resolveInfo);
        }
        for(ResolveInfo resolveInfo : imageResolveInfos)
        {
            if(!map.containsKey(resolveInfo.activityInfo.packageName))
                resolveInfos.add(resolveInfo);
        }

        if(!resolveInfos.isEmpty()) {

            // Each resolved activity is meant to yield one intent, so the intent count can reach
            // resolveInfos' size.
            for(final ResolveInfo info : resolveInfos) {

                final String packageName = info.activityInfo.packageName;
                Log.i("SHARE", "" + packageName);
                // For packages matching this name, the song cover is loaded first, and
                // RadioShareTarget adds that package's intent later from a callback.
                if (packageName.contains("com.instagram.android")) {
                    String imageUrl = BaseApplication.getSongPicsUrl(meta.getCoverImage());
                    // If the cover url is empty, no load starts and no intent is added for this
                    // package.
                    if(!TextUtils.isEmpty(imageUrl)) {
                        PicassoUtils.with(BaseApplication.Companion.getContext())
                                .load(imageUrl)
                                .into(new RadioShareTarget(radio, imageUrl, packageName, intents, resolveInfos, info, share_text));
                    }
                }
                else {
                    Intent share = new Intent();
                    share.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.putExtra(Intent.EXTRA_TEXT, share_text);
                    share.setPackage(packageName);
                    intents.add(share);

                    // Runs after every addition, but launchChooser only opens the chooser when the
                    // counts match. Because of that, whichever addition comes last, in this loop
                    // or in an image callback, opens it.
                    launchChooser(intents, resolveInfos);
                }
            }
        }
        // Sent once the share text exists, before any asynchronous image load has finished.
        ADBMobileService.getmInstance().sendShare(meta.getTitle(), meta.getArtistName());
    }

    /**
     * Opens one chooser offering every prepared intent, provided there is one intent for each
     * resolved activity. Otherwise it does nothing.
     */
    static void launchChooser(List<Intent> pintentlist, List<ResolveInfo> resolveInfos) {

        // The size equality is the readiness signal: shareRadio and the image callbacks all call
        // this after each addition, and only the final call passes.
        if(!pintentlist.isEmpty() && pintentlist.size() == resolveInfos.size()) {

            List<Intent> intentList = new ArrayList<>();
            Iterator<Intent> iterIntent = pintentlist.iterator();
            while(iterIntent.hasNext()) {
                Intent intent = iterIntent.next();
                // Intents whose package contains either string are moved out of the caller's list
                // into a separate list that goes first.
                if(intent.getPackage()!= null && (intent.getPackage().contains("instagram") || intent.getPackage().contains("facebook"))) {
                    intentList.add(intent);
                    iterIntent.remove();
                }
            }

            intentList.addAll(pintentlist);

            Collections.reverse(intentList);
            Intent chooserIntent = Intent.createChooser(intentList.remove(0), "Choose app to share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets apps that receive image intents through the chooser read their
            // FileProvider uris.
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            BaseApplication.Companion.getContext().startActivity(chooserIntent);
        }
    }
}
