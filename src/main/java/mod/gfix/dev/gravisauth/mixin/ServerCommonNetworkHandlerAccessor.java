package mod.gfix.dev.gravisauth.mixin;

import net.minecraft.class_2535;
import net.minecraft.class_8609;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the server and connection fields of {@link class_8609}, the common
 * base of the server network handlers.
 */
@Mixin(class_8609.class)
public interface ServerCommonNetworkHandlerAccessor {

    /**
     * Both accessors read fields from the common handler base, so they work on any server handler
     * subclass.
     */
    @Accessor("field_45012")
    MinecraftServer gravisAuth$getServer();

    @Accessor("field_45013")
    class_2535 gravisAuth$getConnection();
}
