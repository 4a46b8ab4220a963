package mod.gfix.dev.gravisauth.client;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mod.gfix.dev.gravisauth.skin.GravisSkinPayload;
import mod.gfix.dev.gravisauth.skin.SkinUrls;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10538;
import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7920;
import net.minecraft.class_8685;

/**
 * Registers server-provided skins on the client.
 *
 * <p>The skin URLs received from the server are downloaded into registered
 * textures, from which player skins are built. The download is delegated to
 * Minecraft's skin texture downloader, cached as PNG files in the game
 * directory.</p>
 */
@Environment(EnvType.CLIENT)
public final class GravisSkinRegistry {

    /**
     * Holds at most one skin per player UUID. A changed URL replaces the entry.
     */
    private static final Map<UUID, Entry> SKINS = new ConcurrentHashMap<>();

    /** The client's own UUID, as sent by the server. */
    private static volatile UUID selfUuid;

    /** Skins that have already gone through the log once in this session. */
    private static final Set<UUID> LOGGED = ConcurrentHashMap.newKeySet();

    private GravisSkinRegistry() {}

    /** Applies the skin list from a received Gravis skin payload. */
    public static void apply(List<GravisSkinPayload.Entry> entries, UUID self) {
        // Stored even when the payload has no skins or is dropped below.
        if (self != null) {
            // Remembered regardless of the skins in the payload.
            selfUuid = self;
        }

        if (entries == null || entries.isEmpty()) {
            return;
        }

        class_310 client = class_310.method_1551();
        // Without a texture manager the whole payload is dropped, not kept for later.
        if (client.method_1531() == null) {
            return;
        }

        GravisauthClient.LOGGER.info(
                "Received {} custom skin(s) from the server",
                entries.size()
        );

        for (GravisSkinPayload.Entry entry : entries) {
            if (entry == null || entry.uuid() == null) {
                continue;
            }

            // An empty or unusable URL removes that player's skin.
            String url = SkinUrls.normalize(entry.url());
            if (url == null || url.isEmpty()) {
                SKINS.remove(entry.uuid());
                continue;
            }

            // Hashing the normalized URL means the same URL always maps to the same texture name
            // and cache file.
            String hash = sha1(url);

            // Example: "skins/" + 32 hex digits of the UUID + "_" + the first 16 of the 40 hex
            // digits of the SHA-1.
            class_2960 texture = class_2960.method_60655(
                    "gravisauth",
                    "skins/" + entry.uuid().toString().replace("-", "")
                            + "_" + hash.substring(0, 16)
            );

            Entry existing = SKINS.get(entry.uuid());
            // An unchanged skin is skipped, so a repeated payload does not start another download.
            if (existing != null
                    && existing.texture().equals(texture)
                    && existing.url().equals(url)) {
                continue;
            }

            Entry skin = new Entry(entry.uuid(), url, SkinUrls.isSlim(entry.model()), texture);
            // Registered before the download finishes. Until markReady runs, get() returns null
            // for this player.
            SKINS.put(entry.uuid(), skin);
            download(client, skin, hash);
        }
    }

    /** Returns the downloaded skin, or {@code null} if there is none yet. */
    public static class_8685 get(UUID uuid) {
        Entry entry = uuid == null ? null : SKINS.get(uuid);
        // add() is true only the first time per UUID, so this logs once until clear(). It can log
        // while the textures are still null.
        if (entry != null && LOGGED.add(uuid)) {
            GravisauthClient.LOGGER.info("Using the custom skin for {}", uuid);
        }
        return entry == null ? null : entry.textures();
    }

    /** The client's own custom skin. */
    public static class_8685 getSelf() {
        return get(selfUuid);
    }

    /** Forgets every registered skin and the client's own UUID. */
    public static void clear() {
        selfUuid = null;
        LOGGED.clear();
        SKINS.clear();
    }

    private static void download(class_310 client, Entry skin, String hash) {
        // Cached as "gravisauth-skins/<40-hex SHA-1>.png" under the game directory.
        Path directory = client.field_1697.toPath().resolve("gravisauth-skins");
        Path file = directory.resolve(hash + ".png");
        class_10538 downloader = new class_10538(
                client.method_1487(),
                client.method_1531(),
                client
        );

        downloader.method_65861(skin.texture(), file, skin.url(), true)
                .thenAccept(ignored -> skin.markReady())
                .exceptionally(error -> {
                    GravisauthClient.LOGGER.warn("Could not download a Gravis skin", error);
                    // Forgotten so the same address, sent again, is downloaded again.
                    SKINS.remove(skin.uuid, skin);
                    return null;
                });
    }

    private static String sha1(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-1.
            throw new IllegalStateException("SHA-1 is unavailable", e);
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Entry {

        private final UUID uuid;
        private final String url;
        private final boolean slim;
        private final class_2960 texture;
        /**
         * Written by the download callback and read through get() on other threads.
         */
        private volatile class_8685 textures;

        private Entry(UUID uuid, String url, boolean slim, class_2960 texture) {
            this.uuid = uuid;
            this.url = url;
            this.slim = slim;
            this.texture = texture;
        }

        private String url() {
            return this.url;
        }

        private class_2960 texture() {
            return this.texture;
        }

        private class_8685 textures() {
            return this.textures;
        }

        /**
         * The slim flag chooses between the two class_7920 values.
         */
        private void markReady() {
            this.textures = new class_8685(
                    new class_12079.class_12080(this.texture, this.url),
                    null,
                    null,
                    this.slim ? class_7920.field_41122 : class_7920.field_41123,
                    false
            );
            GravisauthClient.LOGGER.info("Registered the custom skin for {}", this.uuid);
        }
    }
}
