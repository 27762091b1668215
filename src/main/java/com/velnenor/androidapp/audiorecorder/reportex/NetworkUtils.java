package com.velnenor.androidapp.audiorecorder.reportex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.common.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility functions for secure backend operation.
 */
final class NetworkUtils {

    /**
     * Api key part b
     */
    private static final String API_KEY_PART_B = "API_KEY_PART_B_PLACEHOLDER";

    /**
     * Api key part c, base64 encoded
     */
    private static final byte[] API_KEY_PART_C = {};

    /**
     * Digest algorithm used for the signature hash
     */
    private static final String SHA1_ALGORITHM_NAME = "SHA1";

    /**
     * Return the api key to be used in all api requests to the reportex server.
     * If the app signature can not be read, a fallback api key will be used instead.
     *
     * @return the api key which is a combination of api key part a, b, c and the app's
     *         signature.
     */
    @NonNull
    static String getApiKey(@NonNull Context context) {
        // The plain key is built by joining a resource part, a constant part and a Base64-decoded
        // part; it is returned as-is when the signature cannot be read.
        String encodedApiKey = context.getString(R.string.AURE_REPORTEX_API_KEY_PART_A) +
                API_KEY_PART_B +
                new String(Base64.decode(API_KEY_PART_C, Base64.DEFAULT));

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // With several signing signatures, only the first one is used.
            Signature[] signatures = packageInfo.signatures;

            // No support for multiple signatures
            if (signatures.length > 0) {
                encodedApiKey = getStringXorSignature(encodedApiKey, signatures[0]);
            }

        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.get().e(e);
        }

        return encodedApiKey;
    }

    /**
     * Performs an xor operation between the given string and the app's signature digest
     *
     * @param passwordHash is the string to combine with the signature
     * @param signature is the app's signing software signature
     * @return the resulting xor data string in base64
     */
    @NonNull
    private static String getStringXorSignature(@NonNull String passwordHash,
                                                @NonNull Signature signature)
            throws NoSuchAlgorithmException {
        // Create SHA1 digest, based on the app's signature
        MessageDigest messageDigest = MessageDigest.getInstance(SHA1_ALGORITHM_NAME);
        messageDigest.update(signature.toByteArray());

        // Collect string bytes and signature digest
        byte[] passBytes = passwordHash.getBytes();
        // A SHA-1 digest is 20 bytes, so it repeats over longer keys: byte 25 is XORed with digest
        // byte 5.
        byte[] sigBytes = messageDigest.digest();

        // Allocate space for the xor array
        byte[] result = new byte[passBytes.length];

        // Xor the signature digest onto the string bytes
        for (int index = 0; index < passBytes.length; ++index) {
            result[index] = (byte) (
                    passBytes[index] ^
                            sigBytes[index % sigBytes.length]);
        }

        // NO_WRAP keeps the output on one line so it can go into an HTTP header value.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }
}
