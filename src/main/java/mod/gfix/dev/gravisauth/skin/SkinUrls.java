package mod.gfix.dev.gravisauth.skin;

import java.util.Locale;

public final class SkinUrls {
	private SkinUrls() {
	}

	/**
	 * The trimmed URL, or null when there is none.
	 */
	public static String normalize(String url) {
		if (url == null || url.isBlank()) {
			return null;
		}
		return url.trim();
	}

	public static boolean isSlim(String model) {
		// Spaces and case are ignored, so " SLIM " is slim; null or any other value counts as not
		// slim.
		return model != null && model.trim().toLowerCase(Locale.ROOT).equals("slim");
	}
}
