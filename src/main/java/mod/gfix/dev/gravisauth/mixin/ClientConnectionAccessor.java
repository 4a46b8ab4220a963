/*
 * Mixin accessor that reads the Netty Channel held in field_11651 of class_2535.
 */
package mod.gfix.dev.gravisauth.mixin;

import io.netty.channel.Channel;

import net.minecraft.class_2535;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_2535.class)
public interface ClientConnectionAccessor {

    @Accessor("field_11651")
    Channel gravisAuth$getChannel();
}
