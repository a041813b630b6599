/*
 * Creates and reads RSA key pairs in the Android Keystore under a caller-given alias, and also
 * offers two small device helpers. createKeys first asks isSigningKey whether the alias exists and
 * generates a pair only when it does not. On API 23 and later it uses KeyGenParameterSpec; on
 * older releases it uses KeyPairGeneratorSpec. getSigningKey goes through getPrivateKeyEntry and
 * returns the entry's certificate as unwrapped Base64, so it yields a value only after a pair has
 * been stored for that alias. Each lookup opens and loads a fresh KeyStore instance, and no state
 * is kept between calls.
 */
package de.elralia.android.model.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.security.auth.x500.X500Principal;

/**
 * Manages Key generation, Signing Key retrieval and related Methods
 */
public final class KeyStoreHelper {
    /**
     * Private constructor, so the class is used only through its static members.
     */
    private KeyStoreHelper() {
    }

    /**
     * Generation is skipped when the alias already exists, so repeat calls keep the first key
     * pair. isSigningKey returns false when the keystore cannot be read, so a keystore error leads
     * to a generation attempt rather than an early exit. Checked exceptions from the pre-API-23
     * path propagate as declared, while the API-23 path rethrows them unchecked.
     */
    public static void createKeys(Context pContext, String pAlias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {

        boolean existsKey = isSigningKey(pAlias);

        if (!existsKey && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            createKeysM(pAlias, false);
        } else if (!existsKey) {
            createKeysJBMR2(pContext, pAlias);
        }
    }

    /**
     * This spec is for releases before API 23. The self-signed certificate has subject CN=<alias>
     * and is valid from now until 30 years later. Its serial number is the absolute value of the
     * alias's hash code, so equal aliases get equal serials.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static void createKeysJBMR2(Context pContext, String pAlias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, 30);
        KeyPairGeneratorSpec keyPairGeneratorSpec = new KeyPairGeneratorSpec.Builder(pContext)
                .setAlias(pAlias)
                .setSubject(new X500Principal("CN=" + pAlias))
                .setSerialNumber(BigInteger.valueOf(Math.abs(pAlias.hashCode())))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        // Initializing with the spec and then generating stores the pair in the Android Keystore
        // under the alias. The returned KeyPair is used here only for the log line.
        final KeyPairGenerator kpg = KeyPairGenerator.getInstance(SecurityConstants.TYPE_RSA, SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
        kpg.initialize(keyPairGeneratorSpec);
        KeyPair keyPair = kpg.generateKeyPair();

        Log.d("ElraliaApplication", "Public Key is: " + keyPair.getPublic().toString());
    }

    /**
     * Builds an RSA pair with a 1024-bit modulus and public exponent F4 (65537), allowed for
     * encryption and decryption with PKCS#1 padding. createKeys always passes false for user
     * authentication, so the key can be used without the user authenticating first.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void createKeysM(String pAlias, boolean pUserAuthenticationRequired) {
        final KeyPairGenerator kpg;

        try {
            kpg = KeyPairGenerator.getInstance(SecurityConstants.TYPE_RSA, SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);

            kpg.initialize(new KeyGenParameterSpec.Builder(
                    pAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4))
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setDigests(KeyProperties.DIGEST_SHA256,
                            KeyProperties.DIGEST_SHA384,
                            KeyProperties.DIGEST_SHA512)
                    .setUserAuthenticationRequired(pUserAuthenticationRequired)
                    .build());
            KeyPair keyPair = kpg.generateKeyPair();

            Log.d("ElraliaApplication", "Public Key is: " + keyPair.getPublic().toString());

        } catch (NoSuchProviderException | NoSuchAlgorithmException
                | InvalidAlgorithmParameterException e) {
            // Checked exceptions are wrapped in RuntimeException, so on this path callers of
            // createKeys see them as unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns whether the alias exists in the keystore. Any exception, including a failed load, is
     * logged and reported as false, so false does not tell "absent" apart from "keystore
     * unavailable".
     */
    public static boolean isSigningKey(String pSigningKeyUrlAlias) {
        boolean isSigningKey = false;
        try {
            KeyStore ks = KeyStore.getInstance(SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            // The Android Keystore takes no input stream, but load must still run before any
            // query; otherwise containsAlias throws.
            ks.load(null);
            return ks.containsAlias(pSigningKeyUrlAlias);
        } catch (Exception e) {
            Log.e("ElraliaApplication", e.getMessage(), e);
        }
        return isSigningKey;
    }

    @Nullable
    public static String getSigningKey(String pSigningKeyUrlAlias) {
        // Returns the DER-encoded certificate of the alias's entry as Base64 without line breaks.
        // It returns null when the entry is missing, is not a private-key entry or has no
        // certificate, and also when any step throws.
        String publicKey = null;

        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(pSigningKeyUrlAlias);

            if (privateKeyEntry != null) {
                Certificate cert = privateKeyEntry.getCertificate();

                if (cert != null) {
                    publicKey = android.util.Base64.encodeToString(cert.getEncoded(), android.util.Base64.NO_WRAP);
                }
            }
        } catch (Exception e) {
        }

        return publicKey;
    }

    /**
     * Returns the alias's entry only when it is a PrivateKeyEntry. A missing entry, another entry
     * type or any exception yields null after a log line.
     */
    private static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String pSigningKeyUrlAlias) {
        KeyStore.PrivateKeyEntry privateKeyEntry = null;

        try {
            KeyStore ks = KeyStore.getInstance(SecurityConstants.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            ks.load(null);
            KeyStore.Entry entry = ks.getEntry(pSigningKeyUrlAlias, null);
            if (entry == null) {
                Log.w("ElraliaApplication", "No key found under alias: " + pSigningKeyUrlAlias);
                Log.w("ElraliaApplication", "Exiting signData()...");
                return null;
            }

            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                Log.w("ElraliaApplication", "Not an instance of a PrivateKeyEntry");
                Log.w("ElraliaApplication", "Exiting signData()...");
                return null;
            }
            privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
        } catch (Exception e) {
            Log.e("ElraliaApplication", e.getMessage(), e);
        }
        return privateKeyEntry;
    }

    /**
     * Returns Build.SERIAL when it is non-null and non-empty. Otherwise it returns the secure
     * ANDROID_ID setting read through the context's content resolver.
     */
    @SuppressLint("HardwareIds")
    static String getDeviceSerialNumber(Context pContext) {
        String serialNumber = Build.SERIAL;
        if (!TextUtils.isEmpty(serialNumber)) {
            return serialNumber;
        }
        // if Serial number not available, use ANDROID_ID
        return Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Adds 6 to every UTF-16 code unit, e.g. "abc" (97, 98, 99) becomes "ghi" (103, 104, 105). The
     * cast back to char wraps values past 0xFFFF, so 0xFFFE becomes 0x0004. Empty input returns an
     * empty string, and null input throws from the StringBuilder constructor.
     */
    static String bitshiftEntireString(String pStringToManipulate) {
        StringBuilder builder = new StringBuilder(pStringToManipulate);
        for (int i = 0; i < builder.length(); i++) {
            builder.setCharAt(i, (char) (builder.charAt(i) + 6));
        }
        return builder.toString();
    }

    /**
     * Holds the shared names: the keystore provider used by every KeyStore and KeyPairGenerator
     * lookup in this class, and the key algorithm.
     */
    interface SecurityConstants {
        String KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore";
        String TYPE_RSA = "RSA";
    }
}
