/*
 * Mixin accessor on class_8610 that reads and replaces the GameProfile in field_45022 and calls
 * method_52410 directly.
 */
package mod.gfix.dev.gravisauth.mixin;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_8610;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_8610.class)
public interface ServerConfigurationNetworkHandlerAccessor {

    @Mutable
    @Accessor("field_45022")
    void gravisAuth$setProfile(GameProfile profile);

    @Accessor("field_45022")
    GameProfile gravisAuth$getProfile();

    /**
     * This call goes through the handler's own method_52410, so the cancelling hook in
     * ServerConfigurationNetworkHandlerMixin still applies.
     */
    @Invoker("method_52410")
    void gravisAuth$endConfiguration();
}
