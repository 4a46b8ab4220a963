/*
 * Callers cast a client handler instance to this interface to read its connection field through a
 * Mixin-generated getter.
 */
package mod.gfix.dev.gravisauth.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2535;
import net.minecraft.class_8673;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the client's vanilla connection.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_8673.class)
public interface ClientCommonNetworkHandlerAccessor {
    /**
     * Mixin generates this getter; the field name must match the target class's field.
     */
    @Accessor("field_45589")
    class_2535 gravisAuth$getConnection();
}
