// Stand-in for Minecraft's ServerConfigurationNetworkHandler (class_8610): the configuration phase on the server.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.server.MinecraftServer;
import stubs.host.Host;

public class class_8610 extends class_8609 {
    /** profile. */
    private final GameProfile field_45022;

    public class_8610(MinecraftServer server, class_2535 connection, GameProfile profile) {
        super(server, connection);
        this.field_45022 = profile;
        connection.listen(this);
        server.execute(this::method_52409);
    }

    /** sendConfigurations: vanilla's own configuration work has nothing to send here, so it ends next. */
    public void method_52409() {
        field_45012.execute(this::method_52410);
    }

    /** endConfiguration: tells the client configuration is finished. */
    public void method_52410() {
        field_45013.send(new Host.FinishConfiguration());
    }

    /** onReady: checks the current profile again, then the player enters play. */
    public void method_52408(class_8736 packet) {
        class_3324 players = field_45012.method_3760();
        class_2561 refusal = players.method_14586(field_45013.field_11651.remoteAddress(), new class_11560(field_45022));
        if (refusal != null) {
            method_52396(refusal);
        } else {
            players.connect(field_45013, field_45022);
        }
    }

    @Override
    public void receive(Object packet) {
        if (packet instanceof class_8736 ready) {
            field_45012.execute(() -> method_52408(ready));
        } else if (packet instanceof Host.Payload bytes) {
            class_8710 payload = Host.decode(PayloadTypeRegistry.configurationC2S(), bytes, field_45013);
            if (payload != null) {
                ServerConfigurationNetworking.receive(payload, this);
            }
        }
    }

    @Override
    public void closed(class_2561 reason, boolean byPeer) {
    }
}
