/*
 * Stand-in for the "AndroidKeyStore" security provider that the Android system registers on a
 * device (backed by the keystore service), which Robolectric does not have. It keeps key pairs in
 * memory for the life of the process: a KeyStore of type "AndroidKeyStore" lists them by alias,
 * and the provider's "RSA" KeyPairGenerator, initialised with an android.security
 * KeyPairGeneratorSpec, makes a key pair and stores it under the spec's alias. Each stored public
 * key comes in a small certificate that only carries the key (no signature, nothing to verify).
 * The start and the tests call install() before the app runs, as the system does on a device.
 */
package com.velnenor.stubs.keystore;

import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The provider named "AndroidKeyStore": a KeyStore of that type and an RSA KeyPairGenerator that
 * puts its key pairs into it.
 */
public final class LocalAndroidKeyStore extends Provider {

    /** Name of the provider, and type of its KeyStore, as on Android. */
    public static final String NAME = "AndroidKeyStore";

    /** RSA key size used when the spec gives none. */
    private static final int DEFAULT_RSA_KEY_SIZE = 2048;

    /** The stored key pairs by alias, shared by every KeyStore instance of this process. */
    private static final Map<String, StoredKey> sEntries = new LinkedHashMap<>();

    private LocalAndroidKeyStore() {
        super(NAME, "1.0", "In-memory stand-in for the Android keystore provider");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new Store();
            }
        });
        putService(new Service(this, "KeyPairGenerator", "RSA", RsaGenerator.class.getName(),
                null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new RsaGenerator();
            }
        });
    }

    /**
     * Registers the provider under the name "AndroidKeyStore", as the system does on a device.
     * A provider of that name from another class loader (an earlier test sandbox) is replaced;
     * calling it again in the same class loader does nothing.
     */
    public static synchronized void install() {
        Provider existing = Security.getProvider(NAME);
        if (existing instanceof LocalAndroidKeyStore) {
            return;
        }
        if (existing != null) {
            Security.removeProvider(NAME);
        }
        Security.addProvider(new LocalAndroidKeyStore());
    }

    /**
     * A stored key pair: the private key and the certificate holding its public key.
     */
    private static final class StoredKey {
        final PrivateKey mPrivateKey;
        final Certificate[] mChain;
        final Date mCreated = new Date();

        StoredKey(PrivateKey privateKey, Certificate[] chain) {
            mPrivateKey = privateKey;
            mChain = chain;
        }
    }

    /**
     * A certificate that only carries a public key; it has no issuer and no signature.
     */
    private static final class KeyCertificate extends Certificate {

        private final PublicKey mPublicKey;

        KeyCertificate(PublicKey publicKey) {
            // The type is "AndroidKeyStore" here rather than "X.509". Android's key pair generator
            // stores a self-signed X.509 certificate, so code that casts the certificate to
            // X509Certificate or reads its subject or validity dates fails against this stub.
            super("AndroidKeyStore");
            mPublicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            return mPublicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) throws SignatureException {
            // Verification always fails here, while the self-signed certificate Android makes
            // verifies against its own public key.
            throw new SignatureException("The certificate is not signed");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws SignatureException {
            throw new SignatureException("The certificate is not signed");
        }

        @Override
        public String toString() {
            return "KeyCertificate[" + mPublicKey.getAlgorithm() + "]";
        }

        @Override
        public PublicKey getPublicKey() {
            return mPublicKey;
        }
    }

    /**
     * The KeyStore of type "AndroidKeyStore". It needs no password and is never written to a
     * stream: load(null) opens it, and entries are read with getEntry(alias, null).
     */
    public static final class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            synchronized (sEntries) {
                StoredKey entry = sEntries.get(alias);
                return entry != null ? entry.mPrivateKey : null;
            }
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            synchronized (sEntries) {
                StoredKey entry = sEntries.get(alias);
                return entry != null ? entry.mChain.clone() : null;
            }
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain != null ? chain[0] : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            synchronized (sEntries) {
                StoredKey entry = sEntries.get(alias);
                return entry != null ? new Date(entry.mCreated.getTime()) : null;
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            // The password is ignored here, while Android's keystore refuses entries protected
            // with a password. Secret keys are refused too, though Android accepts them from API
            // 23.
            if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
                throw new KeyStoreException("Only private keys with a chain");
            }
            synchronized (sEntries) {
                sEntries.put(alias, new StoredKey((PrivateKey) key, chain.clone()));
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert)
                throws KeyStoreException {
            // Android's keystore can store a trusted certificate under an alias. This stub refuses
            // it, and engineIsCertificateEntry answers false for every alias.
            throw new KeyStoreException("Certificate entries are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (sEntries) {
                sEntries.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (sEntries) {
                return Collections.enumeration(new ArrayList<>(sEntries.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            synchronized (sEntries) {
                return sEntries.containsKey(alias);
            }
        }

        @Override
        public int engineSize() {
            synchronized (sEntries) {
                return sEntries.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            synchronized (sEntries) {
                for (Map.Entry<String, StoredKey> entry : sEntries.entrySet()) {
                    if (entry.getValue().mChain[0].equals(cert)) {
                        return entry.getKey();
                    }
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) throws IOException {
            throw new IOException("The keystore cannot be written to a stream");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password)
                throws IOException, NoSuchAlgorithmException, CertificateException {
            if (stream != null) {
                throw new IOException("The keystore cannot be read from a stream");
            }
        }

        /**
         * Key entries are given without a password, as on Android.
         */
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            synchronized (sEntries) {
                StoredKey entry = sEntries.get(alias);
                return entry != null
                        ? new KeyStore.PrivateKeyEntry(entry.mPrivateKey, entry.mChain.clone())
                        : null;
            }
        }
    }

    /**
     * The "RSA" KeyPairGenerator of the provider: initialised with a KeyPairGeneratorSpec, it
     * makes an RSA key pair of the spec's size and stores it under the spec's alias.
     */
    public static final class RsaGenerator extends KeyPairGeneratorSpi {

        private KeyPairGeneratorSpec mSpec;

        private SecureRandom mRandom;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("A KeyPairGeneratorSpec with an alias is needed");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            // Only a KeyPairGeneratorSpec is taken here, while Android from API 23 also accepts a
            // KeyGenParameterSpec. Android uses the spec's key type, subject, serial number,
            // validity dates and algorithm parameters such as the RSA public exponent. This stub
            // ignores all of them.
            if (!(params instanceof KeyPairGeneratorSpec)
                    || ((KeyPairGeneratorSpec) params).getKeystoreAlias() == null) {
                throw new InvalidAlgorithmParameterException(
                        "A KeyPairGeneratorSpec with an alias is needed");
            }
            mSpec = (KeyPairGeneratorSpec) params;
            mRandom = random;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (mSpec == null) {
                throw new IllegalStateException("The generator is not initialised");
            }
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                int keySize = mSpec.getKeySize() > 0 ? mSpec.getKeySize() : DEFAULT_RSA_KEY_SIZE;
                if (mRandom != null) {
                    generator.initialize(keySize, mRandom);
                } else {
                    generator.initialize(keySize);
                }
                // The pair comes from the default software RSA provider, so getEncoded on its
                // private key returns the key bytes. A private key from Android's keystore gives
                // no encoded key material.
                KeyPair pair = generator.generateKeyPair();
                new Store().engineSetKeyEntry(mSpec.getKeystoreAlias(), pair.getPrivate(), null,
                        new Certificate[] {new KeyCertificate(pair.getPublic())});
                return pair;
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                throw new IllegalStateException("Cannot make an RSA key pair", e);
            }
        }
    }
}
