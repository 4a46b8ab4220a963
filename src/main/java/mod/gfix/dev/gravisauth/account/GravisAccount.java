/*
 * Immutable holder for one account: the constructor stores the six values without checks and the
 * getters return them unchanged. Both places in the document that build one, token verification
 * and password login, pass true for verified and derive the UUID from the id through
 * GravisUuid.fromUserId.
 */
package mod.gfix.dev.gravisauth.account;

import java.util.UUID;

/**
 * An account as stored in the {@code users} table.
 */
public class GravisAccount {

    private final int id;
    private final String username;
    private final boolean verified;
    private final UUID uuid;
    /**
     * Both skin fields are copied from result-set columns with getString, so they are null
     * whenever the users row holds SQL NULL there.
     */
    private final String skinUrl;
    private final String skinModel;

    public GravisAccount(int id, String username, boolean verified, UUID uuid,
                         String skinUrl, String skinModel) {
        this.id = id;
        this.username = username;
        this.verified = verified;
        this.uuid = uuid;
        this.skinUrl = skinUrl;
        this.skinModel = skinModel;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public boolean isVerified() {
        return verified;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getSkinUrl() {
        return skinUrl;
    }

    public String getSkinModel() {
        return skinModel;
    }
}
