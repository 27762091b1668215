/*
 * Provides static helpers for AES and RSA encryption on Android, passing results around as Base64
 * text. A single RSA key pair lives in the AndroidKeyStore under ALIAS and is created the first
 * time any RSA operation calls getPrivateKeyEntry. The public half encrypts and the private half
 * decrypts. The methods chain as follows: a random key from generateAESKey is wrapped with
 * encryptAESKey, data is encrypted with encryptAES and a fresh IV, then decryptAESKey followed by
 * decryptAES with the same IV recovers it. A second pair of AES overloads takes the key as a
 * string and uses ECB without an IV. Failures are logged and returned as null instead of thrown.
 */
package com.velnenor.androidapp.audiorecorder.shared.security;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.velnenor.androidapp.common.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * A set of tools to perform encryption and decryption tasks using AES and RSA algorithms.
 */
public class EncryptionTools {

    /**
     * AES cipher algorithm, uses the AES block encryption algorithm in CBC mode.
     */
    private static final String AES_CIPHER_VERSION = "AES/CBC/PKCS5Padding";

    /**
     * AES key size used as initialization parameter when the key is generated.
     */
    private static final int AES_KEY_SIZE = 128;

    /**
     * AES key generator algorithm.
     */
    private static final String AES = "AES";

    /**
     * RSA cipher algorithm.
     */
    private static final String RSA_VERSION = "RSA/ECB/PKCS1Padding";

    /**
     * RSA key size used as initialization parameter for key generating.
     */
    private static final int RSA_KEY_SIZE = 2048;

    /**
     * Keystore provider.
     */
    private static final String KEY_STORE_NAME = "AndroidKeyStore";

    /**
     * Name used for the generated key, used to loading the keys from the key store.
     */
    private static final String ALIAS = "Reportex";

    /**
     * String charset name.
     */
    private static final String STRING_CHARSET = "UTF-8";

    /**
     * Serves as both the cipher transformation and the key spec algorithm in the string-key
     * overloads. ECB needs no IV, which is why those overloads take none.
     */
    private static final String AES_CIPHER_VERSION_SIMPLE = "AES/ECB/PKCS5Padding";

    /**
     * Generates a AES key that can later be used in encryption procedures.
     *
     * @return the generated key or null if the key cannot be generated.
     */
    @Nullable
    public static SecretKey generateAESKey() {
        KeyGenerator generator;
        SecretKey secretKey = null;
        try {
            // A 128-bit key, so getEncoded later yields 16 bytes. The method returns null only if
            // no provider offers AES.
            generator = KeyGenerator.getInstance(AES);
            generator.init(AES_KEY_SIZE);
            secretKey = generator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            Log.get().e("No such algorithm");
        }
        return secretKey;
    }

    /**
     * Generates a new AES initialization vector used to guarantee different ciphers on different
     * encryptions using same input.
     *
     * @return the generated IV.
     */
    @NonNull
    public static byte[] generateAESInitializationVector() {
        // 16 bytes is the AES block size, which is the IV length CBC requires. The same IV must be
        // kept and passed to decryptAES, because a different IV garbles the first decrypted block.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return iv;
    }

    /**
     * Encrypts the AES key using the RSA algorithm.
     *
     * @param context the context, used to load the key from the keystore.
     * @param aesKey the key to be encrypted.
     * @return a Base64 encoded representation of the encrypted key or null if something went wrong.
     */
    @Nullable
    public static String encryptAESKey(@NonNull Context context, @NonNull Key aesKey) {
        // The raw 16-byte key fits well under the 245-byte limit that encryptRSA checks.
        return encryptRSA(context, aesKey.getEncoded());
    }

    /**
     * Encrypts a string using AES.
     *
     * @param aesKey the key.
     * @param iv The initialization vector
     * @param encrypt the string to be encrypted.
     * @return a Base64 encoded representation of the encrypted string or null if something went wrong.
     */
    @Nullable
    public static String encryptAES(@NonNull Key aesKey, @NonNull byte[] iv,
            @NonNull String encrypt) {
        try {
            Cipher cipher = Cipher.getInstance(AES_CIPHER_VERSION);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivParameterSpec);
            // getBytes() uses the platform default charset, which is UTF-8 on Android, matching
            // the UTF-8 decoding in decryptAES. PKCS5 padding rounds the output up to a multiple
            // of 16 bytes, so a 20-byte string becomes 32 bytes of ciphertext.
            byte[] encryptedData = cipher.doFinal(encrypt.getBytes());
            // Base64.DEFAULT wraps long output into lines and adds a trailing newline.
            // Base64.decode with DEFAULT accepts that form.
            return Base64.encodeToString(encryptedData,
                    Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            Log.get().e(e);
        }
        return null;
    }

    @Nullable
    public static String encryptAES(@NonNull String aesKey, @NonNull String encrypt) {
        // The key is the string's bytes as they stand, so they must number 16, 24 or 32; a
        // 16-character ASCII string, for example, gives AES-128. Any other length fails at init,
        // which is logged and returns null.
        SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey.getBytes(), AES_CIPHER_VERSION_SIMPLE);
        try {
            Cipher cipher = Cipher.getInstance(AES_CIPHER_VERSION_SIMPLE);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] encryptedData = cipher.doFinal(encrypt.getBytes());
            return Base64.encodeToString(encryptedData,
                    Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            Log.get().e(e);
        }
        return null;
    }


    /**
     * Decrypts a previously encrypted AES key.
     *
     * @param context the context, used to load the key from keystore.
     * @param aesKey the previously encrypted key to be decrypted.
     * @return a SecretKeySpec if the key was decrypted successfully, null if something went wrong.
     */
    @Nullable
    public static SecretKeySpec decryptAESKey(@NonNull Context context, @Nullable String aesKey) {
        if (aesKey == null) {
            return null;
        }
        // Reverses encryptAESKey: Base64 text becomes RSA ciphertext, which becomes the raw key
        // bytes. Those bytes are wrapped as an AES key that decryptAES can use.
        byte[] decodedKey = Base64.decode(aesKey, Base64.DEFAULT);
        byte[] decrypt = decryptRSA(context, decodedKey);
        if (decrypt == null) {
            return null;
        }
        return new SecretKeySpec(decrypt, AES);
    }

    /**
     * Decrypts data using AES.
     *
     * @param aesKey the key to be used.
     * @param iv the same vector used for encryption.
     * @param decrypt the encrypted data.
     * @return a string with the decrypted data or null in case it fails.
     */
    @Nullable
    public static String decryptAES(@Nullable Key aesKey, @Nullable byte[] iv, @Nullable String decrypt) {
        // Any missing input returns null without logging.
        if (aesKey == null || iv == null || decrypt == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_CIPHER_VERSION);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, aesKey, ivParameterSpec);
            // A wrong key normally fails the padding check, raising a GeneralSecurityException
            // that is logged and returned as null. The IOException branch covers the charset
            // lookup in the String constructor.
            return new String(cipher.doFinal(Base64.decode(decrypt, Base64.DEFAULT)), STRING_CHARSET);
        } catch (GeneralSecurityException | IOException e ) {
            Log.get().e(e);
        }
        return null;
    }

    @Nullable
    public static String decryptAES(@Nullable String aesKey, @Nullable String decrypt) {
        if (aesKey == null || decrypt == null) {
            return null;
        }
        // Must receive the same key string that was given to the two-argument encryptAES, under
        // the same 16, 24 or 32-byte length rule.
        SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey.getBytes(), AES_CIPHER_VERSION_SIMPLE);
        try {
            Cipher cipher = Cipher.getInstance(AES_CIPHER_VERSION_SIMPLE);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.decode(decrypt, Base64.DEFAULT)), STRING_CHARSET);
        } catch (GeneralSecurityException | IOException e ) {
            Log.get().e(e);
        }
        return null;
    }

    /**
     * Encrypts data using RSA. To decrypt use {@link
     * EncryptionTools#decryptRSA(Context, String)}
     * RSA is an asymmetric encryption algorithm and the only way to decrypt data is using the
     * private key held in the keystore.
     *
     * @param context the context, used to load the key from the keystore.
     * @param encrypt the data to be encrypted.
     * @return a Base64 encoded representation of the encrypted data, null if the data cannot be
     * encrypted.
     */
    @Nullable
    public static String encryptRSA(@NonNull Context context, @NonNull String encrypt) {
        try {
            // The limit in encryptRSA applies to the UTF-8 bytes, so a string of multi-byte
            // characters reaches 245 bytes with fewer than 245 characters.
            byte[] bytes = encrypt.getBytes(STRING_CHARSET);
            return encryptRSA(context, bytes);
        } catch (UnsupportedEncodingException e) {
            Log.get().e(e);
            return null;
        }
    }

    /**
     * Encrypts data using RSA. To decrypt use {@link
     * EncryptionTools#decryptRSA(Context, byte[])}
     * RSA is an asymmetric encryption algorithm and the only way to decrypt data is using the
     * private key held in the keystore.
     *
     * @param context the context, used to load the key from the keystore.
     * @param encrypt the data to be encrypted.
     * @return a Base64 encoded representation of the encrypted data, null if the data cannot be
     * encrypted.
     */
    @Nullable
    public static String encryptRSA(@NonNull Context context, @NonNull byte[] encrypt) {
        // Check data size is smaller than the key size, if we try to store more data than
        // RSA keysize - 11 octets the RSA cipher will throw an exception, informing the
        // maximum size the user can store with RSA algorithm.
        final int maxSize = RSA_KEY_SIZE / 8 - 11;
        // With a 2048-bit key the limit is 2048 / 8 - 11 = 245 bytes. Longer input returns null
        // before the keystore is touched.
        if (encrypt.length > maxSize) {
            Log.get().e("Can't encrypt more bytes than the RSA key, use AES instead");
            return null;
        }
        // On a device with no pair under ALIAS yet, this call generates and stores one.
        PublicKey publicKey = getPublicKey(context);
        if (publicKey == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(RSA_VERSION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The ciphertext is always 256 bytes, the modulus size, whatever the input length.
            // PKCS1 padding adds random bytes, so equal inputs give different outputs.
            byte[] encryptedData = cipher.doFinal(encrypt);
            return Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            Log.get().e(e);
        }
        return null;
    }

    /**
     * Decrypts RSA encrypted data. Data must be previously encrypted using {@link
     * EncryptionTools#encryptRSA(Context, String)}.
     *
     * @param context the context, used to load the key from the keystore.
     * @param decrypt the data to be decrypted, must be Base64 encoded representation of the data.
     * @return the decrypted data as a string.
     */
    @Nullable
    public static String decryptRSA(@NonNull Context context, @Nullable String decrypt) {
        if (decrypt == null) {
            return null;
        }
        // The Base64 text is decoded first, the bytes go to the byte overload, and the result is
        // read back as UTF-8, mirroring encryptRSA(Context, String).
        byte[] decoded = Base64.decode(decrypt, Base64.DEFAULT);
        byte[] rsaData = decryptRSA(context, decoded);
        if (rsaData == null) {
            return null;
        }
        try {
            return new String(rsaData, STRING_CHARSET);
        } catch (UnsupportedEncodingException e) {
            Log.get().e(e);
        }
        return null;
    }

    /**
     * Decrypts RSA encrypted data. Data must be previously encrypted using {@link
     * EncryptionTools#encryptRSA(Context, byte[])}.
     *
     * @param context the context, used to load the key from the keystore.
     * @param decrypt the encrypted data to be decrypted.
     * @return the decrypted data as a byte array.
     */
    @Nullable
    public static byte[] decryptRSA(@NonNull Context context, @NonNull byte[] decrypt) {
        // Fetching the entry creates a new pair when the alias is absent. Ciphertext made under a
        // different pair then fails the padding check below and yields null.
        KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(context);
        if (privateKeyEntry == null) {
            return null;
        }
        PrivateKey privateKey = privateKeyEntry.getPrivateKey();

        try {
            Cipher cipher = Cipher.getInstance(RSA_VERSION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(decrypt);
        } catch (GeneralSecurityException e) {
            Log.get().e(e);
        }
        return null;
    }

    /**
     * Retrieves the key from the AndroidKeyStore, if the store does not have the key yet the key
     * pair is resolved using the {@link KeyPairGenerator} and freshly created keys are stored in
     * the store.
     *
     * @param context the context
     * @return the private key entry or null if it cannot be retrieved.
     */
    @Nullable
    private static KeyStore.PrivateKeyEntry getPrivateKeyEntry(@NonNull Context context) {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(KEY_STORE_NAME);
            // AndroidKeyStore is loaded with a null parameter because it reads no stream.
            keyStore.load(null);
            // A pair is generated only when the alias is missing, so every later call, including
            // calls in later app runs, reuses the same pair.
            if (!keyStore.containsAlias(ALIAS)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The pair's self-signed certificate is valid from now until three years later.
                end.add(Calendar.YEAR, 3);
                KeyPairGeneratorSpec spec =
                        new KeyPairGeneratorSpec.Builder(context).setAlias(ALIAS)
                                .setKeySize(RSA_KEY_SIZE)
                                .setSubject(new X500Principal("CN=" + ALIAS + ", O=Example Org, C=Sweden"))
                                .setSerialNumber(BigInteger.ONE)
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime())
                                .build();

                // Generating through the AndroidKeyStore provider stores the pair under ALIAS as a
                // side effect. That is why the returned KeyPair is not kept and the entry is read
                // back below.
                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", KEY_STORE_NAME);
                kpGenerator.initialize(spec);
                kpGenerator.generateKeyPair();
            }
            // A null protection parameter is used for AndroidKeyStore entries. Any failure,
            // including a cast error when the alias holds an entry of another kind, is caught by
            // the broad catch, logged and returned as null.
            return (KeyStore.PrivateKeyEntry) keyStore.getEntry(ALIAS, null);
        } catch (Exception e) {
            Log.get().e(e);
        }
        return null;
    }

    /**
     * Retrieves the public key from the store.
     *
     * @param context the context.
     * @return the public key retrieved from the keystore. Null if something went wrong.
     */
    @Nullable
    private static PublicKey getPublicKey(@NonNull Context context) {
        KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(context);
        // The public key is taken from the certificate stored with the private key entry.
        return privateKeyEntry != null ? privateKeyEntry.getCertificate().getPublicKey() : null;
    }
}
