/*
 * Registers the skin payload and, only on a dedicated server, hooks player join and disconnect. On
 * join, the new player receives the registered skins of everyone online, sent in chunks. Each
 * other online player then gets one payload announcing the new player's skin. On disconnect, the
 * player's entry is dropped from SkinRegistry. initialize calls registerPayload first, so the
 * payload type is registered before any send.
 */
package mod.gfix.dev.gravisauth.skin;

import java.util.ArrayList;
import java.util.List;

import mod.gfix.dev.gravisauth.Gravisauth;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class SkinSync {
	private static boolean payloadRegistered = false;

	private SkinSync() {
	}

	/**
	 * The method is synchronized and checks the flag, so repeated calls register the payload type
	 * only once.
	 */
	public static synchronized void registerPayload() {
		if (!payloadRegistered) {
			PayloadTypeRegistry.playS2C().register(GravisSkinPayload.TYPE, GravisSkinPayload.CODEC);
			payloadRegistered = true;
		}
	}

	public static void initialize() {
		registerPayload();
		if (FabricLoader.getInstance().getEnvironmentType() == EnvType.SERVER) {
			ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> sync(handler, server));
			ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> remove(handler));
		}

	}

	private static void sync(class_3244 handler, MinecraftServer server) {
		class_3222 player = handler.method_32311();
		if (player != null) {
			// The list is copied so the joining player can be appended without changing the
			// server's own list.
			List<class_3222> online = new ArrayList<>(server.method_3760().method_14571());
			// The joining player may not be in the player list yet.
			if (online.stream().noneMatch(candidate -> candidate.method_5667().equals(player.method_5667()))) {
				online.add(player);
			}

			List<GravisSkinPayload.Entry> snapshot = new ArrayList<>();

			for (class_3222 other : online) {
				GravisSkinPayload.Entry entry = entryOf(other);
				if (entry != null) {
					snapshot.add(entry);
				}
			}

			// Players with no registered skin are skipped, and nothing is sent when no one online
			// has one; the rest goes in payloads of at most MAX_ENTRIES, the codec's cap.
			for (int i = 0; i < snapshot.size(); i += GravisSkinPayload.MAX_ENTRIES) {
				// For example, 150 skinned players give i = 0, 64 and 128, which send payloads of
				// 64, 64 and 22 entries.
				ServerPlayNetworking.send(player, new GravisSkinPayload(snapshot.subList(i, Math.min(i + GravisSkinPayload.MAX_ENTRIES, snapshot.size())), player.method_5667()));
			}

			Gravisauth.LOGGER.info("Sent {} skin(s) to {} ({} online)", snapshot.size(), player.method_7334().name(), online.size());
			SkinRegistry.Skin skin = SkinRegistry.get(player.method_5667());
			// The joiner is announced even without a skin, using an empty url and wide, so every
			// recipient still gets an entry for them.
			GravisSkinPayload.Entry self = skin == null ? new GravisSkinPayload.Entry(player.method_5667(), "", "wide") : new GravisSkinPayload.Entry(player.method_5667(), skin.url(), skin.model());

			for (class_3222 other : online) {
				if (other != player) {
					// Self is set to each recipient's own UUID, not to the joiner's.
					ServerPlayNetworking.send(other, new GravisSkinPayload(List.of(self), other.method_5667()));
				}
			}

			Gravisauth.LOGGER.info("Announced {}'s skin ({}) to {} player(s)", player.method_7334().name(), skin == null ? "default" : skin.url(), Math.max(0, online.size() - 1));
		}
	}

	private static void remove(class_3244 handler) {
		class_3222 player = handler.method_32311();
		if (player != null) {
			SkinRegistry.remove(player.method_5667());
		}
	}

	/**
	 * Returns null for players with no registered skin, and sync leaves those out of the snapshot.
	 */
	private static GravisSkinPayload.Entry entryOf(class_3222 player) {
		SkinRegistry.Skin skin = SkinRegistry.get(player.method_5667());
		return skin == null ? null : new GravisSkinPayload.Entry(player.method_5667(), skin.url(), skin.model());
	}
}
