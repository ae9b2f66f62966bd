/*
 * Handles the result of loading a song cover for one share destination in the radio share flow. If
 * the load fails, it adds a plain-text share intent aimed at the resolved activity. If it loads,
 * it fetches the radio logo and passes the cover to a ShareImageCallback, which adds an image
 * intent instead. The intent and resolve-info lists are shared with ShareUtils.shareRadio, so each
 * added intent counts toward the chooser's launch condition.
 */
package fr.synonia.nrj.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.synonia.nrj.models.WebRadios;

import java.util.ArrayList;
import java.util.List;

final class RadioShareTarget implements Target {

    final WebRadios radios;
    final String imageUrl;
    final String packageName;
    /**
     * Shared with the caller and with other pending targets, and appended to from asynchronous
     * callbacks.
     */
    final List intents;
    final ArrayList resolveInfos;
    final ResolveInfo info;
    final String text;

    RadioShareTarget(final WebRadios radios, final String imageUrl, final String packageName,
                     final List intents, final ArrayList resolveInfos, final ResolveInfo info, final String text) {
        this.imageUrl = imageUrl;
        this.radios = radios;
        this.packageName = packageName;
        this.intents = intents;
        this.resolveInfos = resolveInfos;
        this.info = info;
        this.text = text;
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        Intent share = new Intent();
        // The explicit component keeps the fallback text share on the same activity that the user
        // would have picked for the image.
        share.setComponent(new ComponentName(packageName, info.activityInfo.name));
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.setPackage(packageName);
        intents.add(share);

        ShareUtils.launchChooser(intents, resolveInfos);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        ShareUtils.loadRadioLogo(radios, new ShareImageCallback(this, bitmap));
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

}
