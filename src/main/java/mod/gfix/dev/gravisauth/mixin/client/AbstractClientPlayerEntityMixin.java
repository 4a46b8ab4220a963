package mod.gfix.dev.gravisauth.mixin.client;

import mod.gfix.dev.gravisauth.client.GravisSkinRegistry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes the client use the Gravis skin for its own player. The vanilla skin
 * is replaced only for the local player and only while a Gravis skin is
 * known, so other players are left untouched.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_742.class)
public abstract class AbstractClientPlayerEntityMixin {

    /**
     * Runs at return so the vanilla skin is computed first and replaced only when a Gravis skin
     * exists; without a Gravis skin the vanilla result passes through unchanged.
     */
    @Inject(method = "method_52814", at = @At("RETURN"), cancellable = true)
    private void gravisAuth$useOwnSkin(CallbackInfoReturnable<class_8685> cir) {
        class_742 self = (class_742) (Object) this;
        // Only the local player is touched.
        if (class_310.method_1551().field_1724 != self) {
            return;
        }
        class_8685 own = GravisSkinRegistry.getSelf();
        if (own != null) {
            cir.setReturnValue(own);
        }
    }
}
