/*
 * While a login is in the whitelist phase, it removes the not-whitelisted rejection returned by
 * class_3324's method_14586. Any other rejection passes through unchanged.
 */
package mod.gfix.dev.gravisauth.mixin;

import java.net.SocketAddress;

import mod.gfix.dev.gravisauth.Gravisauth;
import mod.gfix.dev.gravisauth.auth.LoginWhitelistPhase;

import net.minecraft.class_11560;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3324.class)
public abstract class PlayerManagerMixin {

    private static final String WHITELIST_KEY = "multiplayer.disconnect.not_whitelisted";

    /**
     * Injecting at RETURN lets the original checks run in full, and only their result is replaced.
     */
    @Inject(method = "method_14586", at = @At("RETURN"), cancellable = true)
    private void gravisauth$deferWhitelistUntilAuthenticated(SocketAddress address, class_11560 entry,
                                                            CallbackInfoReturnable<class_2561> cir) {
        // If the mod is disabled or no login phase is active, the original result stands.
        if (!Gravisauth.CONFIG.enabled || !LoginWhitelistPhase.isActive()) {
            return;
        }
        class_2561 result = cir.getReturnValue();
        if (result == null) {
            return;
        }
        // Only a class_2588 content whose method_11022 equals WHITELIST_KEY is cleared. For
        // example, a result with a different key is returned as is.
        if (result.method_10851() instanceof class_2588 content
                && WHITELIST_KEY.equals(content.method_11022())) {
            cir.setReturnValue(null);
        }
    }
}
