package mod.gfix.dev.gravisauth.crypto;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The handshake's cryptography: X25519 key agreement hashed with SHA-256 to an AES-GCM key. Keys
 * and messages travel as Base64, which holds no ':'.
 */
public final class GravisCrypto {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** A fresh 12-byte IV is put in front of every encrypted message. */
    private static final int IV_BYTES = 12;
    /**
     * GCM appends this 16-byte tag to the ciphertext, so a message is 12 + plaintext + 16 bytes
     * before Base64; e.g. 10 bytes of plaintext give 38 bytes, or 52 Base64 characters.
     */
    private static final int TAG_BITS = 128;

    private GravisCrypto() {}

    public static KeyPair generateKeyPair() throws GeneralSecurityException {
        return KeyPairGenerator.getInstance("X25519").generateKeyPair();
    }

    public static String encodePublicKey(PublicKey key) {
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }

    public static PublicKey decodePublicKey(String encoded) throws GeneralSecurityException {
        try {
            return KeyFactory.getInstance("X25519")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(encoded)));
        } catch (IllegalArgumentException e) {
            // Bad Base64 is turned into a GeneralSecurityException so callers handle one exception
            // type for every malformed key.
            throw new GeneralSecurityException("Malformed public key", e);
        }
    }

    /** Both sides get the same key from their own private key and the other side's public key. */
    public static SecretKeySpec deriveKey(PrivateKey own, PublicKey peer) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("X25519");
        agreement.init(own);
        agreement.doPhase(peer, true);
        // The raw X25519 secret is hashed with SHA-256 into a 32-byte AES-256 key, the same on
        // both sides.
        byte[] secret = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
        return new SecretKeySpec(secret, "AES");
    }

    public static String encrypt(SecretKeySpec key, byte[] plaintext) throws GeneralSecurityException {
        byte[] iv = new byte[IV_BYTES];
        // A new random IV for each message: reusing an IV with the same GCM key breaks both
        // secrecy and the tag check.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        byte[] ciphertext = cipher.doFinal(plaintext);
        return Base64.getEncoder().encodeToString(
                ByteBuffer.allocate(iv.length + ciphertext.length).put(iv).put(ciphertext).array());
    }

    /** Fails for a wrong key or a tampered message, since GCM checks its tag. */
    public static byte[] decrypt(SecretKeySpec key, String encrypted) throws GeneralSecurityException {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(encrypted);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Malformed message", e);
        }
        // Fewer bytes than an IV cannot be split at all. Data of 12 to 27 bytes has no room for a
        // tag and still fails in doFinal.
        if (data.length < IV_BYTES) {
            throw new GeneralSecurityException("Malformed message");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_BYTES));
        return cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES);
    }
}
