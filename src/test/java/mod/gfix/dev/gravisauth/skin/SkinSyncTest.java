/*
 * Checks skin sharing on join and leave. The first test serves a tiny body from a local HTTP
 * server as t_pia's skin and logs Quinn in remotely. It then signs the in-process client in as
 * t_pia through its login screen. It expects the client to store the texture, players in play and
 * later joiners to get every entry, and both skin registries to drop t_pia once her client
 * disconnects. The second test gives every online player a skin with the mod disabled and checks
 * that a new joiner receives all 65 entries.
 */
package mod.gfix.dev.gravisauth.skin;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mod.gfix.dev.gravisauth.Gravisauth;
import mod.gfix.dev.gravisauth.TestGame;
import mod.gfix.dev.gravisauth.account.GravisUuid;
import mod.gfix.dev.gravisauth.client.ClientLoginStore;
import mod.gfix.dev.gravisauth.client.GravisAuthScreen;
import mod.gfix.dev.gravisauth.client.GravisSkinRegistry;
import mod.gfix.dev.gravisauth.config.GravisAuthConfig;
import mod.gfix.dev.gravisauth.network.Player;
import mod.gfix.dev.gravisauth.skin.GravisSkinPayload.Entry;

import net.minecraft.class_12079;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_7920;
import net.minecraft.class_8685;

import org.junit.jupiter.api.Test;

import stubs.host.RemoteClient;

import static mod.gfix.dev.gravisauth.TestGame.account;
import static mod.gfix.dev.gravisauth.TestGame.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Two remote players without a skin and the stand-in client with one. */
class SkinSyncTest {

    @Test
    void skinsAreSyncedOnJoinShownByTheClientAndForgottenOnLeave() throws Exception {
        // Only the first four bytes of a PNG signature; the test checks that the file is stored,
        // not that it decodes as an image.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        // Port 0 makes the system pick a free port, which is read back to build the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/pia.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/pia.png";
            // The fourth and fifth account arguments give the skin URL and model. Quinn and Rex
            // get null for both, which appears below as an empty URL and the wide model.
            UUID pia = GravisUuid.fromUserId(account("t_pia", "secret", true, url, "slim"));
            UUID quinn = GravisUuid.fromUserId(account("t_quinn", "secret", true, null, null));
            UUID rex = GravisUuid.fromUserId(account("t_rex", "secret", true, null, null));
            Player first = new Player("Quinn");
            first.login("t_quinn", "secret");
            assertTrue(first.client.waitForPlay(5000));

            class_310 client = TestGame.client();
            // With the stored logins cleared, the client is expected to stop at GravisAuthScreen
            // for typed credentials.
            ClientLoginStore.clear();
            TestGame.connect();
            await("the login screen", () -> client.field_1755 instanceof GravisAuthScreen);
            TestGame.typeLogin("t_pia", "secret");
            await("the own skin", () -> client.call(() -> client.field_1724 != null
                    && client.field_1724.method_52814().model() == class_7920.field_41122));
            class_12079.class_12080 body = (class_12079.class_12080) client.call(() -> client.field_1724.method_52814().body());
            assertEquals(url, body.url());
            // The downloaded texture must be a regular file inside gravisauth-skins under
            // field_1697.
            Path file = client.method_1531().textures().get(body.texturePath());
            assertTrue(Files.isRegularFile(file));
            assertEquals(client.field_1697.toPath().resolve("gravisauth-skins"), file.getParent());
            // Quinn, already playing, gets one entry for t_pia. Across the three payloads checked
            // here, the second value is always the receiving player's own UUID (quinn, rex,
            // quinn).
            assertEquals(new GravisSkinPayload(List.of(new Entry(pia, url, "slim")), quinn),
                    first.client.waitFor(GravisSkinPayload.class, payload -> true, 5000));

            Player second = new Player("Rex");
            second.login("t_rex", "secret");
            assertEquals(new GravisSkinPayload(List.of(new Entry(pia, url, "slim")), rex),
                    second.client.waitFor(GravisSkinPayload.class, payload -> true, 5000));
            // A player without a skin is still announced to the others, with an empty URL and the
            // wide model.
            assertEquals(new GravisSkinPayload(List.of(new Entry(rex, "", "wide")), quinn),
                    first.client.waitFor(GravisSkinPayload.class, payload -> true, 5000));

            // The list holds three players: Quinn, Pia and Rex. Only Pia's entry may resolve to
            // the skin body the client loaded.
            await("the player list", () -> client.method_1562().playerList().size() == 3);
            for (class_640 entry : client.method_1562().playerList()) {
                class_8685 skin = client.call(entry::method_52810);
                boolean gravis = entry.method_2966().id().equals(pia);
                assertEquals(gravis, skin.body().equals(body), entry.method_2966().name());
            }

            // Disconnecting the in-process client must clear t_pia from the server's SkinRegistry
            // first, and then from the client's GravisSkinRegistry.
            client.run(() -> client.method_73360(class_2561.method_43470("Bye")));
            await("the server to forget the skin", () -> SkinRegistry.get(pia) == null);
            assertNull(GravisSkinRegistry.get(pia));
            first.client.close();
            second.client.close();
        } finally {
            http.stop(0);
        }
    }

    @Test
    void moreSkinsThanOnePayloadHoldsAreAllSentToTheJoiner() throws Exception {
        // With the mod off, clients join without the challenge, and skins are put into the
        // server's registry directly.
        Gravisauth.CONFIG.enabled = false;
        List<RemoteClient> others = new ArrayList<>();
        try {
            for (int i = 0; i < 65; i++) {
                others.add(RemoteClient.connect(TestGame.ADDRESS, "Skinned" + i));
                // Each join is awaited before the next, so all 65 players are online when the loop
                // below reads the player list.
                assertTrue(others.get(i).waitForPlay(5000));
            }
            for (class_3222 player : TestGame.server().method_3760().method_14571()) {
                SkinRegistry.put(player.method_5667(), "http://127.0.0.1/skin.png", "wide");
            }
            RemoteClient joiner = RemoteClient.connect(TestGame.ADDRESS, "Joiner");
            others.add(joiner);
            // Entries are summed over every skin payload received, so the check passes whether the
            // 65 arrive in one payload or several.
            await("every skin", () -> joiner.received().stream().filter(GravisSkinPayload.class::isInstance)
                    .mapToInt(payload -> ((GravisSkinPayload) payload).entries().size()).sum() >= 65);
        } finally {
            // Restores the configuration from file and closes every client, Joiner included.
            Gravisauth.CONFIG = GravisAuthConfig.load();
            others.forEach(RemoteClient::close);
        }
    }
}
