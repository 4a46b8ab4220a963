/*
 * Shows the saved login and the connection state, and offers buttons to forget the saved login,
 * alone or together with a rejoin. Each time method_25426 runs it takes snapshots of the saved
 * login (ClientLoginStore.load), of whether method_1562 is non-null, and of method_1558's server
 * entry; method_25394 only draws from these snapshots. When connected it offers a
 * log-out-and-reconnect button (only if canReconnect holds) and a log-out-and-disconnect button.
 * When not connected it offers forget (enabled only with a saved login) and the server list. The
 * Done button always comes last.
 */
package mod.gfix.dev.gravisauth.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_412;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_7919;

/**
 * Minimal Mod Menu screen for the client session and saved login.
 *
 * <p>The actual authentication still happens in the configuration phase. Saved
 * logins can sign in the next time a player connects to a server; currently
 * connected sessions can only be ended by disconnecting or reconnecting.</p>
 */
@Environment(EnvType.CLIENT)
public final class GravisModMenuScreen extends class_437 {

    private static final int BUTTON_WIDTH = 220;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Spacing is 20 for the button plus a 4-pixel gap. With a screen height of 240 the first
     * button is at y 100 and the next at 124; Done lands at 148 when two buttons precede it, or at
     * 124 after one.
     */
    private static final int BUTTON_SPACING = 24;

    private final class_437 parent;

    private ClientLoginStore.SavedLogin saved;
    private class_642 serverInfo;
    private boolean connected;
    /**
     * Set by the forget and disconnect actions; method_25426 never resets it, so the message stays
     * shown once set.
     */
    private String notice;

    public GravisModMenuScreen(class_437 parent) {
        super(class_2561.method_43470("GravisAuth"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        class_310 client = this.field_22787;
        this.saved = ClientLoginStore.load();
        // A live connection can still lack a server entry, in which case the status line reads
        // "Connected to a local world".
        this.connected = client != null && client.method_1562() != null;
        this.serverInfo = client == null ? null : client.method_1558();

        int centerX = this.field_22789 / 2;
        int y = this.field_22790 / 2 - 20;

        if (this.connected) {
            if (this.canReconnect()) {
                this.method_37063(class_4185.method_46430(
                                class_2561.method_43470("Log out & reconnect"),
                                button -> this.logOutAndReconnect())
                        .method_46434(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT)
                        .method_46436(class_7919.method_47407(
                                class_2561.method_43470("Forget the saved login and rejoin this server to sign in again.")))
                        .method_46431());
                y += BUTTON_SPACING;
            }

            this.method_37063(class_4185.method_46430(
                            class_2561.method_43470("Log out & disconnect"),
                            button -> this.logOutAndDisconnect())
                    .method_46434(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT)
                    .method_46431());
            y += BUTTON_SPACING;
        } else {
            class_4185 forget = class_4185.method_46430(
                            class_2561.method_43470("Forget saved login"),
                            button -> this.forgetSavedLogin())
                    .method_46434(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT)
                    .method_46431();
            // Disabled when ClientLoginStore.load found nothing.
            forget.field_22763 = this.saved != null;
            this.method_37063(forget);
            y += BUTTON_SPACING;

            this.method_37063(class_4185.method_46430(
                            class_2561.method_43470("Open server list"),
                            button -> this.openServerList())
                    .method_46434(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT)
                    .method_46431());
            y += BUTTON_SPACING;
        }

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> this.method_25419())
                .method_46434(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
    }

    /**
     * All checks must hold. The address in field_3761 must be non-null and pass
     * class_639.method_36224, because logOutAndReconnect later hands that same address to
     * class_639.method_2950.
     */
    private boolean canReconnect() {
        return this.serverInfo != null
                && !this.serverInfo.method_2994()
                && !this.serverInfo.method_52811()
                && this.serverInfo.field_3761 != null
                && class_639.method_36224(this.serverInfo.field_3761);
    }

    private void logOutAndReconnect() {
        class_310 client = this.field_22787;
        class_642 info = this.serverInfo;
        // Without a client or a server snapshot there is nothing to rejoin, so the screen just
        // closes.
        if (client == null || info == null) {
            this.method_25419();
            return;
        }

        // Cleared before rejoining, so ClientAuthState.beginChallenge finds no saved login and
        // shows the password form instead of a token login.
        ClientLoginStore.clear();
        client.method_73360(class_2561.method_43470("Logged out of Gravis."));
        class_412.method_36877(
                new class_500(new class_442()),
                client,
                class_639.method_2950(info.field_3761),
                info,
                false,
                null);
    }

    private void logOutAndDisconnect() {
        ClientLoginStore.clear();

        class_310 client = this.field_22787;
        // The connection is checked again here instead of using the snapshot. When it is gone,
        // only the notice is set.
        if (client != null && client.method_1562() != null) {
            client.method_73360(class_2561.method_43470("Logged out of Gravis. Join a server to sign in again."));
        } else {
            this.notice = "Saved login forgotten.";
            this.method_41843();
        }
    }

    private void forgetSavedLogin() {
        ClientLoginStore.clear();
        this.notice = "Saved login forgotten.";
        this.method_41843();
    }

    /**
     * Goes to the same screen that ClientAuthState.cancel opens.
     */
    private void openServerList() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new class_500(new class_442()));
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = this.field_22789 / 2;
        // The text block sits above the buttons: with a screen height of 240, top is 26, so the
        // lines fall at 26, 44, 58 and, for a notice, 76, all above the first button at 100.
        int top = this.field_22790 / 2 - 94;

        context.method_27534(this.field_22793, class_2561.method_43470("GravisAuth"), centerX, top, 0xffffff);

        String account = this.saved == null
                ? "No saved login on this computer"
                : "Saved login: " + this.saved.username();
        context.method_27534(this.field_22793, class_2561.method_43470(account), centerX, top + 18,
                this.saved == null ? 0xa0a0a0 : 0x55ff55);

        // There are three cases: not connected; connected with a non-blank server name, which is
        // shown; and connected without one.
        String connection = !this.connected
                ? "Not connected"
                : this.serverInfo != null && this.serverInfo.field_3752 != null
                        && !this.serverInfo.field_3752.isBlank()
                ? "Connected to " + this.serverInfo.field_3752
                : "Connected to a local world";
        context.method_27534(this.field_22793, class_2561.method_43470(connection), centerX, top + 32, 0xa0a0a0);

        if (this.notice != null) {
            context.method_27534(this.field_22793, class_2561.method_43470(this.notice), centerX, top + 50, 0xffff55);
        }

        String hint = this.connected
                ? "Logging out ends the current Gravis session."
                : "Join a Gravis server to sign in.";
        context.method_27534(this.field_22793, class_2561.method_43470(hint), centerX, this.field_22790 - 28, 0x808080);
    }

    /**
     * Returns true, unlike the login screen, which returns false.
     */
    @Override
    public boolean method_25421() {
        return true;
    }

    @Override
    public void method_25419() {
        // Returns to the screen that opened this one, or to a new class_442 when none was given.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent == null ? new class_442() : this.parent);
        }
    }
}
