package mod.gfix.dev.gravisauth.account;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The stable UUID of a Gravis account, derived from its id alone. */
public final class GravisUuid {

    private GravisUuid() {}

    public static UUID fromUserId(int userId) {
        // A name-based (version 3) UUID: the same id always gives the same UUID, e.g. id 7 always
        // hashes "GravisAccount:7".
        return UUID.nameUUIDFromBytes(("GravisAccount:" + userId).getBytes(StandardCharsets.UTF_8));
    }
}
