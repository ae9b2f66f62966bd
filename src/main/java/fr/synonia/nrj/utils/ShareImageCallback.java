/*
 * Turns a loaded song cover into an image share intent for one package, once the radio logo load
 * has finished. With the logo, the cover is watermarked before it is saved. Without it, the plain
 * cover is saved. Either way, the intent joins the target's shared list, and
 * ShareUtils.launchChooser decides whether every destination is now ready.
 */
package fr.synonia.nrj.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import fr.synonia.nrj.BaseApplication;

class ShareImageCallback implements ShareUtils.Callback {

    final RadioShareTarget target;
    final Bitmap image;

    ShareImageCallback(RadioShareTarget target, final Bitmap image) {
        this.target = target;
        this.image = image;
    }

    @Override
    public void onError() {
        // A null uri means saving failed, and then no intent is added for this package.
        Uri uri = ShareUtils.saveBitmap(this.image, target.imageUrl);
        if (uri != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/*");
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The grant lets the receiving package read the FileProvider uri even when it is
            // opened outside the chooser.
            BaseApplication.Companion.getContext().grantUriPermission(target.packageName, uri,   Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setPackage(target.packageName);
            target.intents.add(share);

            ShareUtils.launchChooser(target.intents, target.resolveInfos);

        }
    }

    @Override
    public void onSuccess(final Bitmap logo) {

        // The cover is copied with the logo drawn in its top-left corner, and the copy is saved in
        // place of the plain cover.
        Uri uri = ShareUtils.saveMarkedBitmap(image, target.imageUrl, logo);
        if(uri!=null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/*");
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            BaseApplication.Companion.getContext().grantUriPermission(target.packageName, uri,   Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setPackage(target.packageName);
            target.intents.add(share);

            ShareUtils.launchChooser(target.intents, target.resolveInfos);
        }
    }
}
