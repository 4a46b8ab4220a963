/*
 * Collects a username and password, passes them to ClientAuthState.submit, and mirrors the
 * handshake state that ClientAuthState keeps. While ClientAuthState.busyMessage() is non-null (a
 * saved-token login in flight) the form is locked and that message is drawn instead of any error.
 * ClientAuthState calls setError on a rejection or a lost connection, which stores the message and
 * unlocks the form. Esc goes through method_25419 to ClientAuthState.cancel instead of simply
 * leaving the screen.
 */
package mod.gfix.dev.gravisauth.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.lwjgl.glfw.GLFW;

/**
 * Login form shown before a Gravis player is allowed to join the server.
 *
 * <p>The username and password are never sent directly. They are collected
 * here, encrypted and sent to the server afterwards.</p>
 */
@Environment(EnvType.CLIENT)
public class GravisAuthScreen extends class_437 {

    private class_342 usernameField;
    private class_342 passwordField;
    private class_4185 loginButton;

    private String error;

    public GravisAuthScreen() {
        super(class_2561.method_43470("Gravis Login"));
    }

    @Override
    protected void method_25426() {
        int fieldWidth = 220;
        // Both fields are centred: with fieldWidth 220 and a screen width of 480, centerX is 240
        // and each field starts at x 130.
        int centerX = this.field_22789 / 2;

        this.usernameField = new class_342(
                this.field_22793,
                centerX - fieldWidth / 2,
                this.field_22790 / 2 - 50,
                fieldWidth,
                20,
                class_2561.method_43470("Gravis username")
        );
        this.usernameField.method_1880(32);
        this.usernameField.method_47404(class_2561.method_43470("Gravis username"));

        /* Prefill the name of the pending login, falling back to the
           Minecraft session name. */
        String prefilled = ClientAuthState.pendingUsername();
        // A blank pending name counts as missing; pendingUsername is set by submit and submitToken
        // and kept by finish, so after a rejection the form shows the name that was tried.
        if ((prefilled == null || prefilled.isBlank()) && this.field_22787 != null) {
            prefilled = this.field_22787.method_1548().method_1676();
        }
        if (prefilled != null && !prefilled.isBlank()) {
            this.usernameField.method_1852(prefilled);
        }

        this.method_37063(this.usernameField);

        this.passwordField = new class_342(
                this.field_22793,
                centerX - fieldWidth / 2,
                this.field_22790 / 2 - 20,
                fieldWidth,
                20,
                class_2561.method_43470("Password")
        );
        this.passwordField.method_1880(1024);
        this.passwordField.method_47404(class_2561.method_43470("Password"));
        // Mask the password with asterisks.
        this.passwordField.method_73210((string, firstCharacterIndex) ->
                class_5481.method_30747("*".repeat(string.length()), class_2583.field_24360)
        );

        this.method_37063(this.passwordField);

        // The button and the Enter key both go through submit, so the busy, empty-username and
        // empty-password checks apply to both.
        this.loginButton = class_4185.method_46430(class_2561.method_43470("Log in"), button -> this.submit())
                .method_46434(centerX - 50, this.field_22790 / 2 + 12, 100, 20)
                .method_46431();

        this.method_37063(this.loginButton);

        /* A saved-token login is already in flight - lock the form so a second
           attempt cannot be started on top of it. */
        if (ClientAuthState.busyMessage() != null) {
            // These stay locked until setError re-enables them; on success the screen is closed
            // instead.
            this.usernameField.method_1888(false);
            this.passwordField.method_1888(false);
            this.loginButton.field_22763 = false;
        }

        this.method_48265(this.usernameField);
    }

    /** Sends the entered credentials to the server. */
    private void submit() {
        // While a token login is in flight nothing is sent, so pressing Enter cannot start a
        // second attempt past the locked button.
        if (ClientAuthState.busyMessage() != null) {
            return;
        }

        // Only the username is trimmed, so "  bob " is sent as "bob", while spaces in the password
        // are kept.
        String username = this.usernameField.method_1882().trim();
        String password = this.passwordField.method_1882();

        if (username.isEmpty()) {
            this.setError("Enter your Gravis username");
            return;
        }

        if (password.isEmpty()) {
            this.setError("Enter your password");
            return;
        }

        this.setError(null);
        // This must come after setError(null), which re-enables the button; it stays disabled
        // until ClientAuthState calls setError or the screen is closed.
        this.loginButton.field_22763 = false;

        ClientAuthState.submit(username, password);
    }

    /** Shows an error message and unlocks the form again. */
    public void setError(String error) {
        this.error = error;

        // loginButton is null until method_25426 has built the widgets; in that case only the
        // message is kept.
        if (this.loginButton != null) {
            this.loginButton.field_22763 = true;
            this.usernameField.method_1888(true);
            this.passwordField.method_1888(true);
        }
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Both Enter keys submit and are consumed; every other key is passed to super.
        if (input.comp_4795() == GLFW.GLFW_KEY_ENTER || input.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) {
            this.submit();
            return true;
        }

        return super.method_25404(input);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = this.field_22789 / 2;

        context.method_27534(this.field_22793, class_2561.method_43470("Sign in to the Gravis server"),
                centerX, this.field_22790 / 2 - 90, 0xffffff);
        context.method_27534(this.field_22793, class_2561.method_43470("Use the username and password of your accounts.example account"),
                centerX, this.field_22790 / 2 - 74, 0xa0a0a0);

        // A busy message takes precedence over an error and is drawn at the same height.
        if (ClientAuthState.busyMessage() != null) {
            context.method_27534(this.field_22793, class_2561.method_43470(ClientAuthState.busyMessage()),
                    centerX, this.field_22790 / 2 + 42, 0xa0a0a0);
        } else if (this.error != null) {
            context.method_27534(this.field_22793, class_2561.method_43470(this.error),
                    centerX, this.field_22790 / 2 + 42, 0xff5555);
        }

        context.method_27534(this.field_22793, class_2561.method_43470("Press Esc to cancel"),
                centerX, this.field_22790 / 2 + 62, 0x808080);
    }

    @Override
    public void method_25419() {
        // Esc cancels the login and disconnects from the server.
        ClientAuthState.cancel();
    }

    /**
     * Returns false, whereas GravisModMenuScreen returns true.
     */
    @Override
    public boolean method_25421() {
        return false;
    }
}
