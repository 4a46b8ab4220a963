/*
 * Carries skins from server to client: a list of entries, each a player UUID with a skin URL and
 * model, plus the UUID of the player who receives the payload. CODEC writes the entry list, capped
 * at MAX_ENTRIES, then that UUID, and reads them back in the same order.
 */
package mod.gfix.dev.gravisauth.skin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record GravisSkinPayload(List<GravisSkinPayload.Entry> entries, UUID self) implements class_8710 {
	public static final class_2960 ID = class_2960.method_60655("gravisauth", "skins");
	public static final class_8710.class_9154<GravisSkinPayload> TYPE = new class_8710.class_9154<>(ID);
	/**
	 * Each entry's fields are written in the order uuid, url, model, with the url codec built with
	 * a limit of 512 and the model codec with 8.
	 */
	private static final class_9139<class_9129, Entry> ENTRY_CODEC = class_9139.method_56436(class_4844.field_48453, Entry::uuid, class_9135.method_56364(512), Entry::url, class_9135.method_56364(8), Entry::model, Entry::new);
	/**
	 * At most 64 entries per payload, so a full sync with more skinned players online is sent in
	 * several payloads.
	 */
	public static final int MAX_ENTRIES = 64;
	private static final class_9139<class_9129, List<Entry>> LIST_CODEC = class_9135.method_57991(ArrayList::new, ENTRY_CODEC, MAX_ENTRIES);
	public static final class_9139<class_9129, GravisSkinPayload> CODEC = class_9139.method_56435(LIST_CODEC, GravisSkinPayload::entries, class_4844.field_48453, GravisSkinPayload::self, GravisSkinPayload::new);

	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}

	/**
	 * When the server announces a player with no registered skin, the url is empty and the model
	 * is wide.
	 */
	public record Entry(UUID uuid, String url, String model) {
	}
}
