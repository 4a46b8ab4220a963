package mod.gfix.dev.gravisauth.mixin.client;

import mod.gfix.dev.gravisauth.client.GravisSkinRegistry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_640;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces a player list entry's skin with the Gravis skin for that player's
 * UUID. Whenever no Gravis skin is known, the vanilla result is kept.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_640.class)
public abstract class PlayerListEntryMixin {

    /**
     * Injected at return so the vanilla skin lookup always runs and is overridden only on a
     * registry hit.
     */
    @Inject(method = "method_52810", at = @At("RETURN"), cancellable = true)
    private void gravisAuth$useCustomSkin(CallbackInfoReturnable<class_8685> cir) {
        // The lookup is keyed by the profile's UUID, so two entries with the same UUID get the
        // same Gravis skin.
        class_8685 custom = GravisSkinRegistry.get(((class_640) (Object) this).method_2966().id());
        if (custom != null) {
            cir.setReturnValue(custom);
        }
    }
}
