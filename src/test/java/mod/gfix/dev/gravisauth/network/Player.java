package mod.gfix.dev.gravisauth.network;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

import javax.crypto.spec.SecretKeySpec;

import mod.gfix.dev.gravisauth.TestGame;
import mod.gfix.dev.gravisauth.crypto.GravisCrypto;

import stubs.host.RemoteClient;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/** A remote player's client that answers the server's challenge with the mod's own crypto. */
public final class Player {

    public final RemoteClient client;
    /**
     * A fresh pair for each player. Its public half travels with every message, so the server can
     * derive the same key.
     */
    private final KeyPair keys = GravisCrypto.generateKeyPair();
    private final SecretKeySpec key;

    public Player(String name) throws Exception {
        client = RemoteClient.connect(TestGame.ADDRESS, name);
        // The server opens with "challenge:" and its public key, and the shared key is ready
        // before the first send.
        key = GravisCrypto.deriveKey(keys.getPrivate(), GravisCrypto.decodePublicKey(next("challenge:")));
    }

    /** The next message of the handshake with that prefix, without the prefix. */
    public String next(String prefix) {
        // Waits up to 20 s. Payloads with other prefixes do not match, and a null means none came.
        GravisAuthPayload payload = client.waitFor(GravisAuthPayload.class, p -> p.message().startsWith(prefix), 20_000);
        assertNotNull(payload, "no " + prefix);
        return payload.message().substring(prefix.length());
    }

    public void send(String kind, String name, String secret) throws Exception {
        // Wire format is "kind:publicKey:ciphertext", where the ciphertext covers name NUL secret.
        client.send(new GravisAuthPayload(kind + ":" + GravisCrypto.encodePublicKey(keys.getPublic()) + ":"
                + GravisCrypto.encrypt(key, (name + "\0" + secret).getBytes(StandardCharsets.UTF_8))));
    }

    /** Signs in with the password and returns the login token the server sent back. */
    public String login(String name, String password) throws Exception {
        send("auth", name, password);
        String reply = new String(GravisCrypto.decrypt(key, next("ok:")), StandardCharsets.UTF_8);
        // The reply is text, a NUL, then the token. Without a NUL, indexOf gives -1 and the whole
        // reply is returned.
        return reply.substring(reply.indexOf('\0') + 1);
    }

    public String reason() {
        client.waitForDisconnect(20_000);
        return client.disconnectReason().getString();
    }
}
