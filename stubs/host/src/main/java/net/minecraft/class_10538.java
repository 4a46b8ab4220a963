// Stand-in for Minecraft's PlayerSkinTextureDownloader (class_10538): fetches a skin file, then registers it.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class class_10538 {
    private final Proxy proxy;
    private final class_1060 textureManager;
    private final Executor executor;

    public class_10538(Proxy proxy, class_1060 textureManager, Executor executor) {
        this.proxy = proxy;
        this.textureManager = textureManager;
        this.executor = executor;
    }

    /** downloadAndRegisterTexture: downloads off-thread, registers on the executor. remap is not needed here. */
    public CompletableFuture<class_12079.class_12081> method_65861(class_2960 id, Path file, String url, boolean remap) {
        // The remap flag is ignored here, while Minecraft uses it to convert old-layout skins.
        return CompletableFuture.runAsync(() -> download(file, url))
                .thenApplyAsync(ignored -> {
                    textureManager.register(id, file);
                    return new class_12079.class_12080(id, url);
                }, executor);
    }

    private void download(Path file, String url) {
        if (Files.exists(file)) {
            return;
        }
        Path temp = null;
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            URLConnection connection = URI.create(url).toURL().openConnection(proxy);
            if (!(connection instanceof HttpURLConnection http)) {
                throw new IOException("Not an http(s) URL: " + url);
            }
            try {
                int status = http.getResponseCode();
                if (status / 100 != 2) {
                    throw new IOException("HTTP " + status + " for " + url);
                }
                // Written aside first so a failed download leaves no partial file.
                temp = Files.createTempFile(file.toAbsolutePath().getParent(), file.getFileName().toString(), ".part");
                try (InputStream in = http.getInputStream()) {
                    Files.copy(in, temp, StandardCopyOption.REPLACE_EXISTING);
                }
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            } finally {
                http.disconnect();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            if (temp != null) {
                try {
                    Files.deleteIfExists(temp);
                } catch (IOException ignored) {
                    // Nothing left to clean up.
                }
            }
        }
    }
}
