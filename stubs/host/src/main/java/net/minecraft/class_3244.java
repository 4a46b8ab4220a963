// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): a player's connection in play.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 extends class_8609 {
    private final class_3222 player;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player) {
        super(server, connection);
        this.player = player;
        player.networkHandler = this;
        connection.listen(this);
    }

    /** getPlayer. */
    public class_3222 method_32311() {
        return player;
    }

    @Override
    public void receive(Object packet) {
        // The mod sends no play payloads to the server.
    }

    @Override
    public void closed(class_2561 reason, boolean byPeer) {
        field_45012.execute(() -> field_45012.method_3760().disconnect(this));
    }
}
