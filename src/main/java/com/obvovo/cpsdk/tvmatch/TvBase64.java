/*
 * Base64 decoding of a match message's protoData (standard alphabet, padding and line breaks
 * allowed). Text that is not Base64 throws IllegalArgumentException, which the caller catches.
 */
package com.obvovo.cpsdk.tvmatch;

import android.util.Base64;

public class TvBase64 {

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
