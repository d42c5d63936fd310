/*
 * Turns a bitmap into Base64 text of its PNG bytes and back. PNG ignores the quality value.
 * convertStringToIcon returns null when the decoded bytes are not an image, while text that is not
 * Base64 makes Base64.decode throw.
 */
package com.ixrara.coalsecond.type;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 头像在图片和字符串之间转换，便于存入SharedPreferences
 */
public class Conversion {

    public static String convertIconToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap convertStringToIcon(String st) {
        byte[] bytes = Base64.decode(st, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
