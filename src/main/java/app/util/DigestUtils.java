/*
 * Computes SHA-1, SHA-256 and SHA-512 digests of strings, byte arrays and files, as raw bytes or
 * as hex through HexFormatter. The public methods only fix the algorithm name and hand off to
 * private digestHex and digestBytes overloads; digestHex checks its input, then hex-formats what
 * digestBytes returns. Failures are logged through AppLog and turn into a null result rather than
 * an exception.
 */
package app.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    private static final String SHA1_ALGORITHM = "SHA-1";
    private static final String SHA256_ALGORITHM = "SHA-256";
    private static final String SHA512_ALGORITHM = "SHA-512";
    private static final String TAG = DigestUtils.class.getSimpleName();

    public static byte[] sha1Bytes(String source) {
        return digestBytes(source, SHA1_ALGORITHM);
    }

    public static byte[] sha1Bytes(File file) {
        return digestBytes(file, SHA1_ALGORITHM);
    }

    public static String sha1Hex(String source) {
        return digestHex(source, SHA1_ALGORITHM);
    }

    public static String sha1Hex(byte[] source) {
        return digestHex(source, SHA1_ALGORITHM);
    }

    public static String sha1Hex(File file) {
        return digestHex(file, SHA1_ALGORITHM);
    }

    public static byte[] sha256Bytes(String source) {
        return digestBytes(source, SHA256_ALGORITHM);
    }

    public static byte[] sha256Bytes(File source) {
        return digestBytes(source, SHA256_ALGORITHM);
    }

    public static String sha256Hex(String source) {
        return digestHex(source, SHA256_ALGORITHM);
    }

    public static String sha256Hex(byte[] source) {
        return digestHex(source, SHA256_ALGORITHM);
    }

    public static String sha256Hex(File file) {
        return digestHex(file, SHA256_ALGORITHM);
    }

    public static byte[] sha512Bytes(String source) {
        return digestBytes(source, SHA512_ALGORITHM);
    }

    public static byte[] sha512Bytes(File source) {
        return digestBytes(source, SHA512_ALGORITHM);
    }

    public static String sha512Hex(String source) {
        return digestHex(source, SHA512_ALGORITHM);
    }

    public static String sha512Hex(File source) {
        return digestHex(source, SHA512_ALGORITHM);
    }

    /**
     * Same result as sha256Hex(byte[]): both go to digestHex with SHA-256.
     */
    public static String sha256HexDigest(byte[] data) {
        return digestHex(data, SHA256_ALGORITHM);
    }

    private static String digestHex(String source, String algorithm) {
        // Returns the input itself when it is null or empty, so a null string gives null and ""
        // gives "" rather than a digest.
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        // If the algorithm is unavailable, digestBytes returns null, and that null is what reaches
        // HexFormatter.toHex.
        return HexFormatter.toHex(digestBytes(source, algorithm));
    }

    private static String digestHex(byte[] source, String algorithm) {
        if (source == null) {
            return null;
        }
        return HexFormatter.toHex(digestBytes(source, algorithm));
    }

    private static String digestHex(File source, String algorithm) {
        if (source == null) {
            return null;
        }
        return HexFormatter.toHex(digestBytes(source, algorithm));
    }

    private static byte[] digestBytes(String source, String algorithm) {
        // Null or empty strings give null, not the digest of zero bytes.
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        try {
            // The string's bytes come from the platform default charset, so the same text can hash
            // differently where that charset differs.
            return MessageDigest.getInstance(algorithm).digest(source.getBytes());
        } catch (NoSuchAlgorithmException e) {
            AppLog.error(TAG, algorithm, e);
            return null;
        }
    }

    private static byte[] digestBytes(byte[] source, String algorithm) {
        if (source == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance(algorithm).digest(source);
        } catch (NoSuchAlgorithmException e) {
            AppLog.error(TAG, algorithm, e);
            return null;
        }
    }

    /**
     * Public, so any algorithm name can be passed; an unknown name raises
     * NoSuchAlgorithmException, which the catch below turns into null.
     */
    public static byte[] digestBytes(File file, String algorithm) {
        // Missing paths and directories give null before any stream is opened.
        if (file == null || !file.isFile() || !file.exists()) {
            return null;
        }
        FileInputStream inputStream = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            inputStream = new FileInputStream(file);
            // Reads the file in 1024-byte chunks, so memory use does not grow with file size.
            byte[] buffer = new byte[1024];
            while (true) {
                int numRead = inputStream.read(buffer);
                if (numRead == -1) {
                    // At end of stream, digest() finishes the hash; the finally block still closes
                    // the stream after this return.
                    return messageDigest.digest();
                }
                // Only the numRead bytes just read are fed in, since a short read leaves stale
                // bytes at the end of the buffer.
                messageDigest.update(buffer, 0, numRead);
            }
        } catch (Exception e) {
            // Catches read errors as well as a missing algorithm; either way the caller only sees
            // null.
            AppLog.error(TAG, "digestFile ", e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    AppLog.error(TAG, "digestFile ", e2);
                }
            }
        }
    }
}
