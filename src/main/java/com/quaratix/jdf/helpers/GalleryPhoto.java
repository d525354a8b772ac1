/*
 * Starts a gallery pick for a fragment, then shows the picked image and turns it into a Base64
 * JPEG string. pick() and read() share only the request code. read() ignores any activity result
 * without that code, so a fragment can pass all its results through it.
 */
package com.quaratix.jdf.helpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import com.quaratix.jdf.MainActivity;
import com.quaratix.jdf.constants.IConstants;
import com.quaratix.jdf.constants.IToasts;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * A photo from the gallery for a form: pick() opens the gallery, and the fragment's onActivityResult
 * hands the result to read().
 */
public class GalleryPhoto {

    public static void pick(Fragment fragment) {
        // This request code is what read() checks to tell this result from others.
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), IConstants.REQUEST_CODE_FROM_GALLERY);
    }

    /**
     * Shows the picked photo in the imageView and returns it as base64 JPEG. Null when the result is not
     * a gallery pick, or when the photo cannot be opened (IToasts.LOADING_FAILED is shown).
     */
    public static String read(MainActivity mainActivity, int requestCode, int resultCode, Intent data, ImageView imageView) {
        // A cancelled pick does not give RESULT_OK, so it falls through to null without a message.
        if (requestCode == IConstants.REQUEST_CODE_FROM_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(mainActivity.getContentResolver().openInputStream(data.getData()));
                imageView.setImageBitmap(bitmap);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The image is re-encoded as JPEG at quality 80 of 100, whatever format it had in
                // the gallery.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                // DEFAULT breaks the Base64 text into lines, so the string holds newlines.
                return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                mainActivity.showMessage(IToasts.LOADING_FAILED);
            }
        }
        return null;
    }
}
