package com.quasavel.quasavel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quasavel.quasavel.R;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /** PNG bytes of the no-photo picture, for a PDV or entry that comes without a photo. */
    public static byte[] getDrawableWithoutImage(Context context) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_photo);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
