/*
 * Static helpers with no shared state: one writes an int as a digit string in another base, the
 * other Base64-encodes a string's UTF-8 bytes.
 */
package com.calletro.util;

import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;

public class HashUtil {
    private static final String baseDigits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    public static String fromDecimalToOtherBase ( int base, int decimal_number )
    {
        int rem = 0;
        String new_number = "";

        // Zero needs its own case, because the loop below would not run and would return an empty
        // string.
        if( decimal_number == 0 )
        {
            new_number = "0";
        }

        while( decimal_number != 0 )
        {
            rem = decimal_number % base;
            // Remainders come least significant first, so each digit is prepended; for example,
            // 255 in base 16 gives "F", then "FF".
            new_number = baseDigits.substring( rem, rem+1 ) + new_number;
            decimal_number = decimal_number / base;
        }

        return new_number;
    }

    public static String fromStringToBase64 ( String input )
    {
        String result = "";
        try {
            byte[] data = input.getBytes("UTF-8");
            // Base64.DEFAULT wraps long output and ends it with a newline.
            result = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }
}
