package mod.gfix.dev.gravisauth.compat;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.protocol.player.UserProfile;

import java.lang.reflect.Method;
import java.util.UUID;

import mod.gfix.dev.gravisauth.TestGame;
import mod.gfix.dev.gravisauth.account.GravisUuid;
import mod.gfix.dev.gravisauth.network.Player;

import net.luckperms.api.LuckPermsProvider;

import org.junit.jupiter.api.Test;

import stubs.luckperms.LuckPermsMod;

import static mod.gfix.dev.gravisauth.TestGame.account;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs with the LuckPerms and PacketEvents stand-ins on the class path (see pom.xml). */
class OptionalModsTest {

    @Test
    void luckPermsLoadsThePlayerAndPacketEventsIsRekeyed() throws Exception {
        // The expected UUID comes from the account's numeric id, not from "Lena", the name the
        // client connects with.
        UUID uuid = GravisUuid.fromUserId(account("t_lena", "secret", true, null, null));
        Player player = new Player("Lena");
        player.login("t_lena", "secret");
        assertTrue(player.client.waitForPlay(5000));
        assertTrue(LuckPermsMod.isLoaded(uuid));

        // Rekeying is shown two ways: the channel is found by the account UUID, and the profile's
        // name is t_lena rather than Lena.
        Object channel = PacketEvents.getAPI().getProtocolManager().getChannel(uuid);
        UserProfile profile = PacketEvents.getAPI().getProtocolManager().getUser(channel).getProfile();
        assertEquals(uuid, profile.getUUID());
        assertEquals("t_lena", profile.getName());
        player.client.close();
    }

    @Test
    void failedPermissionsLoadDisconnects() throws Exception {
        UUID uuid = GravisUuid.fromUserId(account("t_max", "secret", true, null, null));
        // unregister is reached by reflection and invoked with a null receiver, since it is called
        // as a static method.
        Method unregister = LuckPermsProvider.class.getDeclaredMethod("unregister");
        unregister.setAccessible(true);
        unregister.invoke(null);
        try {
            Player player = new Player("Max");
            player.send("auth", "t_max", "secret");
            // Credentials are sent with send rather than login, because no ok reply comes; the
            // server disconnects with this exact reason and leaves the user unloaded.
            assertEquals("GravisAuth: permissions are unavailable, please try again later", player.reason());
            assertFalse(LuckPermsMod.isLoaded(uuid));
        } finally {
            new LuckPermsMod().onInitialize();
        }
    }
}
