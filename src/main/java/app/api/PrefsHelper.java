/*
 * Keeps string values in a private SharedPreferences file, passing each one through AES/CBC with
 * PKCS5 padding and then Base64 on the way in, and back on the way out. The constructor hashes
 * prefKey once with SHA-256 and splits the 32-byte digest into a 16-byte key and a 16-byte IV, so
 * the same prefKey always reopens the same data. getString and putString both look up entries
 * through storedKey, which also encrypts the name when encryptKeys is set. A new Cipher is built
 * and initialised for every encrypt or decrypt.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A SharedPreferences file whose values, and keys when encryptKeys is set, are stored AES
 * encrypted with a key derived from prefKey.
 */
public class PrefsHelper {
    private final SharedPreferences prefs;
    private final boolean encryptKeys;
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public PrefsHelper(Context context, String prefName, String prefKey, boolean encryptKeys) {
        this.prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        byte[] hash = sha256(prefKey);
        // The first 16 bytes of the digest make an AES-128 key; bytes 16 to 31 become the IV on
        // the next line.
        this.key = new SecretKeySpec(hash, 0, 16, "AES");
        // A fixed IV keeps encrypted keys the same on every write, so they can be looked up.
        this.iv = new IvParameterSpec(hash, 16, 16);
    }

    /**
     * Returns null when the key is missing or its value cannot be decrypted.
     */
    public String getString(String name) {
        String stored = prefs.getString(storedKey(name), null);
        if (stored == null) {
            return null;
        }
        try {
            // Text that is not Base64 makes decode throw IllegalArgumentException, and a value
            // that fails to decrypt throws a GeneralSecurityException; both are caught below, so a
            // corrupt entry reads as absent.
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(stored, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public void putString(String name, String value) {
        prefs.edit().putString(storedKey(name), encrypt(value)).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    private String storedKey(String name) {
        // With encryptKeys off the name is stored as given, so readers must use the same setting
        // that writers used or lookups miss.
        return encryptKeys ? encrypt(name) : name;
    }

    private String encrypt(String text) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        // Each call gets its own Cipher because a Cipher holds state between init and doFinal.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
