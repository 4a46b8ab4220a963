/*
 * Holds class_8610's configuration flow until GravisAuth succeeds. When method_52409 finishes, it
 * creates an AuthSession for the handler, sends the encoded public key as a challenge, and
 * schedules a timeout and a keep-alive. Any exception there calls method_52396 with a fixed
 * message. method_52410 and method_52408 are cancelled at their head until AuthSessions reports
 * that handler's session as authenticated. Each hook does nothing when the config is disabled.
 */
package mod.gfix.dev.gravisauth.mixin;

import com.mojang.authlib.GameProfile;

import mod.gfix.dev.gravisauth.Gravisauth;
import mod.gfix.dev.gravisauth.auth.AuthSession;
import mod.gfix.dev.gravisauth.auth.AuthSessions;
import mod.gfix.dev.gravisauth.crypto.GravisCrypto;
import mod.gfix.dev.gravisauth.network.GravisAuthNetworking;

import net.minecraft.class_2561;
import net.minecraft.class_8610;
import net.minecraft.class_8736;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_8610.class)
public abstract class ServerConfigurationNetworkHandlerMixin {

    @Inject(method = "method_52409", at = @At("TAIL"))
    private void gravisauth$sendChallenge(CallbackInfo ci) {
        if (!Gravisauth.CONFIG.enabled) {
            return;
        }
        // Casting through Object lets the mixin treat itself as the target class.
        class_8610 handler = (class_8610) (Object) this;
        try {
            // The session is created first so that its key pair exists before the challenge is
            // sent and before the timeout and keep-alive refer to it.
            AuthSession session = AuthSessions.create(handler);
            GravisAuthNetworking.sendChallenge(handler, GravisCrypto.encodePublicKey(session.getKeyPair().getPublic()));
            AuthSessions.scheduleTimeout(handler, session);
            AuthSessions.scheduleKeepAlive(handler, session);
            GameProfile profile = ((ServerConfigurationNetworkHandlerAccessor) handler).gravisAuth$getProfile();
            Gravisauth.LOGGER.info("Sent authentication challenge to {}",
                    profile == null ? "unknown" : profile.name());
        } catch (Exception e) {
            Gravisauth.LOGGER.error("Failed to start the authentication challenge", e);
            // On failure, method_52396 is called with a fixed message instead of leaving the
            // handler without a challenge.
            handler.method_52396(class_2561.method_43470("GravisAuth: authentication unavailable"));
        }
    }

    @Inject(method = "method_52410", at = @At("HEAD"), cancellable = true)
    private void gravisauth$blockUntilAuthenticated(CallbackInfo ci) {
        if (!Gravisauth.CONFIG.enabled) {
            return;
        }
        class_8610 handler = (class_8610) (Object) this;
        AuthSession session = AuthSessions.get(handler);
        // A missing session, for example after creation failed, counts as unauthenticated, so the
        // call is dropped.
        if (session == null || !session.isAuthenticated()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_52408", at = @At("HEAD"), cancellable = true)
    private void gravisauth$blockReady(class_8736 packet, CallbackInfo ci) {
        if (!Gravisauth.CONFIG.enabled) {
            return;
        }
        class_8610 handler = (class_8610) (Object) this;
        AuthSession session = AuthSessions.get(handler);
        // The same rule applies to method_52408. A class_8736 packet that arrives before
        // authentication is dropped, not queued.
        if (session == null || !session.isAuthenticated()) {
            ci.cancel();
        }
    }
}
