// Stand-in for Fabric API's ServerPlayNetworking: sends play payloads to a player.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import stubs.host.Host;

public final class ServerPlayNetworking {
    public static void send(class_3222 player, class_8710 payload) {
        player.networkHandler.field_45013.send(new Host.Payload(PayloadTypeRegistry.playS2C().encode(payload)));
    }
}
