/*
 * Keeps one license string in the app's private SharedPreferences, encrypted under a key derived
 * from a passphrase that the constructor decrypts. saveLicense encrypts with a fresh random salt
 * and IV on each call and stores ciphertext, salt and IV as three Base64 strings. loadLicense
 * reads them back, rebuilds the key from the passphrase and the stored salt, and decrypts. encrypt
 * and decrypt pass data through a map under three fixed names, and failures are swallowed: encrypt
 * then yields an empty map and decrypt yields null.
 */
package ru.galrivo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureSettingsStore{

    private Activity activity;
    /**
     * Decrypted once per instance; BillingManager creates a new instance for each load or save, so
     * this step repeats each time.
     */
    private String passphrase;

    public SecureSettingsStore(Activity a){
        activity = a;
        passphrase = CryptoUtil.decrypt("aQigY47VcnMQ2K2zYFNWu6EsqmC1nE2Bzea/JuVdoY1=");
    }

    /**
     * Uses a 256-byte random salt, 1324 iterations, a 256-bit key length and a 16-byte IV; decrypt
     * must use the same values, or licenses stored earlier stop decrypting. The three puts follow
     * doFinal, so the map holds all three entries or none.
     */
    private HashMap<String,byte[]> encrypt(byte[] plaintext)
    {
        HashMap<String, byte[]> result = new HashMap<>();

        try
        {
            SecureRandom random = new SecureRandom();
            byte salt[] = new byte[256];
            random.nextBytes(salt);

            char[] str = passphrase.toCharArray();

            KeySpec ks = new PBEKeySpec(str, salt, 1324, 256);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(CryptoUtil.decodeText("UELXJNXdE5s0wVskPNTGDMTl"));
            SecretKey keyval = factory.generateSecret(ks);

            byte key[] = keyval.getEncoded();
            SecretKeySpec skeySpec = new SecretKeySpec(key, CryptoUtil.decodeText("QUVT"));
            SecureRandom seed = new SecureRandom();
            byte ivdata[] = new byte[16];
            seed.nextBytes(ivdata);
            IvParameterSpec iv = new IvParameterSpec(ivdata);

            Cipher encodeCipher = Cipher.getInstance(CryptoUtil.decodeText("QUVTL0NCQy9QS0NTN1BhZGRpbmc="));
            encodeCipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte encryptedData[] = encodeCipher.doFinal(plaintext);

            result.put(CryptoUtil.decodeText("c2FsdA=="), salt);
            result.put(CryptoUtil.decodeText("aXY="), ivdata);
            result.put(CryptoUtil.decodeText("ZW5jcnlwdGVk"), encryptedData);
        }
        catch(Exception e)
        {

        }

        return result;
    }

    /**
     * Rebuilds the key from the stored salt with the same parameters as encrypt; any exception,
     * such as a wrong key or damaged data, leaves the result null.
     */
    private byte[] decrypt(HashMap<String,byte[]> data)
    {
        byte[] plaintext = null;

        try
        {
            byte[] salt = data.get(CryptoUtil.decodeText("c2FsdA=="));
            byte[] ivdata = data.get(CryptoUtil.decodeText("aXY="));
            byte[] encrypted = data.get(CryptoUtil.decodeText("ZW5jcnlwdGVk"));

            char[] str = passphrase.toCharArray();
            KeySpec ks = new PBEKeySpec(str, salt, 1324, 256);

            SecretKeyFactory factory = SecretKeyFactory.getInstance(CryptoUtil.decodeText("UELXJNXdE5s0wVskPNTGDMTl"));
            SecretKey keyval = factory.generateSecret(ks);

            byte key[] = keyval.getEncoded();


            SecretKeySpec skeySpec = new SecretKeySpec(key, CryptoUtil.decodeText("QUVT"));

            Cipher decryptCipher = Cipher.getInstance(CryptoUtil.decodeText("QUVTL0NCQy9QS0NTN1BhZGRpbmc="));
            IvParameterSpec iv = new IvParameterSpec(ivdata);

            decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            plaintext = decryptCipher.doFinal(encrypted);
        }
        catch(Exception e)
        {

        }

        return plaintext;
    }

    /**
     * Missing preferences read as the default given to getString; any failure inside decrypt comes
     * back as null, which isPurchased treats as not purchased.
     */
    public String loadLicense()
    {
        String pr = null;
        SharedPreferences msettings = this.activity.getSharedPreferences("mysettings", Activity.MODE_PRIVATE);
        byte[] encrypted = Base64.decode(msettings.getString("dsa_start", ""), Base64.NO_WRAP);
        byte[] salt = Base64.decode(msettings.getString("trasser_data", ""), Base64.NO_WRAP);
        byte[] iv = Base64.decode(msettings.getString("dfs_sys", ""), Base64.NO_WRAP);

        HashMap<String, byte[]> storage = new HashMap<>();
        storage.put(CryptoUtil.decodeText("ZW5jcnlwdGVk"), encrypted);
        storage.put(CryptoUtil.decodeText("c2FsdA=="), salt);
        storage.put(CryptoUtil.decodeText("aXY="), iv);

        byte[] dec = decrypt(storage);

        if(dec != null)
        {
            // Uses the platform default charset, the same one saveLicense's getBytes uses, so the
            // two must keep matching.
            pr = new String(dec);
        }
        return pr;
    }

    /**
     * The three preference names must match those loadLicense reads; commit writes them before
     * returning.
     */
    public void saveLicense(String purchase)
    {
        HashMap<String, byte[]> storage = encrypt(purchase.getBytes());
        // encrypt returns an empty map when it fails: nothing is saved then.
        if (storage.isEmpty())
            return;

        SharedPreferences msettings = activity.getSharedPreferences("mysettings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor= msettings.edit();
        editor.putString("dsa_start", Base64.encodeToString(storage.get(CryptoUtil.decodeText("ZW5jcnlwdGVk")), Base64.NO_WRAP));
        editor.putString("trasser_data", Base64.encodeToString(storage.get(CryptoUtil.decodeText("c2FsdA==")), Base64.NO_WRAP));
        editor.putString("dfs_sys", Base64.encodeToString(storage.get(CryptoUtil.decodeText("aXY=")), Base64.NO_WRAP));
        editor.commit();
    }
}
