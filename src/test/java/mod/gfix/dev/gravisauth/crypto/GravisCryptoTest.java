/*
 * Checks the key agreement and encryption that Player also uses. Two fresh key pairs each derive
 * the same key from the other's public half, and what one side encrypts the other decrypts.
 * Decryption must throw GeneralSecurityException under a key derived from an unrelated pair, or
 * when one bit of the ciphertext is flipped.
 */
package mod.gfix.dev.gravisauth.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class GravisCryptoTest {

    @Test
    void bothSidesDeriveTheSameKeyAndOthersAreRefused() throws Exception {
        KeyPair server = GravisCrypto.generateKeyPair();
        KeyPair client = GravisCrypto.generateKeyPair();
        String clientKey = GravisCrypto.encodePublicKey(client.getPublic());
        // The encoded key must hold no colon, because Player sends it between colons in
        // kind:key:ciphertext.
        assertFalse(clientKey.contains(":"));
        // The server side decodes the client's key from its string form, so the encode/decode
        // round trip is covered too.
        SecretKeySpec serverSide = GravisCrypto.deriveKey(server.getPrivate(), GravisCrypto.decodePublicKey(clientKey));
        SecretKeySpec clientSide = GravisCrypto.deriveKey(client.getPrivate(), server.getPublic());

        // The name and secret are joined by \0, the same layout Player.send encrypts.
        byte[] message = "alice\0secret".getBytes(StandardCharsets.UTF_8);
        String encrypted = GravisCrypto.encrypt(clientSide, message);
        assertArrayEquals(message, GravisCrypto.decrypt(serverSide, encrypted));

        SecretKeySpec wrong = GravisCrypto.deriveKey(GravisCrypto.generateKeyPair().getPrivate(), server.getPublic());
        assertThrows(GeneralSecurityException.class, () -> GravisCrypto.decrypt(wrong, encrypted));
        byte[] tampered = Base64.getDecoder().decode(encrypted);
        // Flipping the lowest bit of the last decoded byte must be detected rather than yield
        // altered plaintext.
        tampered[tampered.length - 1] ^= 1;
        assertThrows(GeneralSecurityException.class,
                () -> GravisCrypto.decrypt(serverSide, Base64.getEncoder().encodeToString(tampered)));
    }
}
