/*
 * Optional LuckPerms bridge. isAvailable checks whether the mod is loaded, and preload asks
 * LuckPerms to load a user's data and exposes only when that finishes.
 */
package mod.gfix.dev.gravisauth.compat;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPermsProvider;

public final class LuckPermsCompat {

    private LuckPermsCompat() {}

    public static boolean isAvailable() {
        return FabricLoader.getInstance().isModLoaded("luckperms");
    }

    public static CompletableFuture<Void> preload(UUID uuid, String username) {
        // Any throwable becomes a failed future, including a missing LuckPerms class or an unready
        // provider, so callers only need to handle the future.
        try {
            return LuckPermsProvider.get().getUserManager()
                    .loadUser(uuid, username)
                    .thenApply(user -> null);
        } catch (Throwable t) {
            return CompletableFuture.failedFuture(t);
        }
    }
}
