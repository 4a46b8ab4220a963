/*
 * Brackets class_3248's method_52419 with LoginWhitelistPhase.enter at HEAD and exit at RETURN.
 * This marks the span of that call, which PlayerManagerMixin checks through isActive to decide
 * whether to clear a not-whitelisted rejection.
 */
package mod.gfix.dev.gravisauth.mixin;

import com.mojang.authlib.GameProfile;

import mod.gfix.dev.gravisauth.auth.LoginWhitelistPhase;

import net.minecraft.class_3248;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3248.class)
public abstract class ServerLoginNetworkHandlerMixin {

    @Inject(method = "method_52419", at = @At("HEAD"))
    private void gravisauth$enterLoginPhase(GameProfile profile, CallbackInfo ci) {
        LoginWhitelistPhase.enter();
    }

    @Inject(method = "method_52419", at = @At("RETURN"))
    private void gravisauth$leaveLoginPhase(GameProfile profile, CallbackInfo ci) {
        LoginWhitelistPhase.exit();
    }
}
