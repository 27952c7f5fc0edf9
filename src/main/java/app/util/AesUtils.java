/*
 * Encrypts and decrypts text with AES under a key made from a password, as raw bytes or hex. Each
 * public method picks the key by SDK level: from API 24 on, deriveKey builds it from the
 * password's ASCII bytes; below that, generateRandomKey draws it from a PRNG seeded with the
 * password. encrypt and decrypt share the transformation, an IV of zero bytes and the zero fill of
 * the last block, so decrypt undoes encrypt only with the same key.
 */
package app.util;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    private static final String ALGORITHM = "AES";
    /**
     * CBC without padding: encrypt must hand the cipher whole blocks, and decrypt needs input
     * whose length is a multiple of the block size or doFinal throws.
     */
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/NoPadding";
    /**
     * Key length for the seeded-PRNG path only; the derived path gets its length from the 32
     * passed to deriveKey.
     */
    private static final int KEY_SIZE_BITS = 128;
    private static final String PRNG_ALGORITHM = "SHA1PRNG";
    private static final String TAG = "AESUtils";

    public static byte[] encryptText(String password, String plainText) throws Exception {
        return encrypt(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? deriveKey(password, 32).getEncoded() : generateRandomKey(password.getBytes()), plainText.getBytes());
    }

    public static byte[] decryptBytes(String password, byte[] cipherBytes) throws Exception {
        return decrypt(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? deriveKey(password, 32).getEncoded() : generateRandomKey(password.getBytes()), cipherBytes);
    }

    public static String encryptToHex(String password, String plainText) throws Exception {
        return HexFormatter.toHex(encrypt(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? deriveKey(password, 32).getEncoded() : generateRandomKey(password.getBytes()), plainText.getBytes()));
    }

    public static String decryptFromHex(String password, String cipherHex) throws Exception {
        // The hex is decoded with HexFormatter first, and the result is turned into a String with
        // the platform default charset, the same charset encryptToHex used to read the text.
        return new String(decrypt(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? deriveKey(password, 32).getEncoded() : generateRandomKey(password.getBytes()), HexFormatter.hexToBytes(cipherHex)));
    }

    private static SecretKey deriveKey(String password, int keySizeBytes) {
        // The password is read as US-ASCII here, while the pre-API-24 path in the callers uses the
        // default charset.
        return new SecretKeySpec(KeyPadder.pad(password.getBytes(StandardCharsets.US_ASCII), keySizeBytes), ALGORITHM);
    }

    // Builds the key from a PRNG seeded with the given bytes, so the same seed gives the same key
    private static byte[] generateRandomKey(byte[] seedBytes) throws Exception {
        SecretKey secretKey;
        KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
        // Only the Crypto provider's SHA1PRNG gives the same bytes for the same seed; it is there up
        // to API 23, and from API 24 on the key is derived instead (see the callers)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SecureRandom secureRandom = SecureRandom.getInstance(PRNG_ALGORITHM);
            secureRandom.setSeed(seedBytes);
            keyGenerator.init(KEY_SIZE_BITS, secureRandom);
            secretKey = keyGenerator.generateKey();
        } else {
            // Asking for a named provider throws NoSuchProviderException where that provider is
            // absent, and it reaches the caller as a plain Exception.
            SecureRandom secureRandom = SecureRandom.getInstance(PRNG_ALGORITHM, "Crypto");
            secureRandom.setSeed(seedBytes);
            keyGenerator.init(KEY_SIZE_BITS, secureRandom);
            secretKey = keyGenerator.generateKey();
        }
        return secretKey.getEncoded();
    }

    private static byte[] encrypt(byte[] keyBytes, byte[] input) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, ALGORITHM);
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        // The IV is one block of zero bytes, built the same way in decrypt, so no IV needs to be
        // stored beside the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        // NoPadding takes whole blocks only, so the last block is filled up with zero bytes
        int blockSize = cipher.getBlockSize();
        // Rounds the length up to a whole number of blocks: with 16-byte blocks, 20 bytes become
        // (20 + 15) / 16 * 16 = 32, 16 stay 16, and 0 stays 0; Arrays.copyOf fills the added bytes
        // with zeros.
        return cipher.doFinal(Arrays.copyOf(input, (input.length + blockSize - 1) / blockSize * blockSize));
    }

    private static byte[] decrypt(byte[] keyBytes, byte[] input) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, ALGORITHM);
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        byte[] output = cipher.doFinal(input);
        // the zero bytes that filled up the last block are dropped
        int length = output.length;
        // Walks back from the end to the last nonzero byte: a 32-byte output whose last 12 bytes
        // are zero is cut to 20, and an all-zero output becomes empty.
        while (length > 0 && output[length - 1] == 0) {
            length--;
        }
        return Arrays.copyOf(output, length);
    }
}
