/*
 * Keeps a map from player UUID to normalized skin URL and model, backed by a ConcurrentHashMap,
 * which SkinSync reads when building payloads and clears on disconnect.
 */
package mod.gfix.dev.gravisauth.skin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SkinRegistry {
	private static final Map<UUID, Skin> SKINS = new ConcurrentHashMap<>();

	private SkinRegistry() {
	}

	/**
	 * A null or empty normalized url removes the player's entry. Any model that isSlim rejects is
	 * stored as "wide".
	 */
	public static void put(UUID uuid, String url, String model) {
		if (uuid != null) {
			String normalized = SkinUrls.normalize(url);
			if (normalized != null && !normalized.isEmpty()) {
				SKINS.put(uuid, new Skin(normalized, SkinUrls.isSlim(model) ? "slim" : "wide"));
			} else {
				SKINS.remove(uuid);
			}
		}
	}

	public static Skin get(UUID uuid) {
		return uuid == null ? null : SKINS.get(uuid);
	}

	public static void remove(UUID uuid) {
		if (uuid != null) {
			SKINS.remove(uuid);
		}
	}

	public record Skin(String url, String model) {
	}
}
