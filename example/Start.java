// The start: a stand-in dedicated server with the mod and a stand-in client that joins it. When the
// login screen waits for input, it types the username and password given on the command line and
// presses "Log in". It prints what the client is shown and ends once the player is in play or refused.
// A second username and password sign a second player in from another client, before the skins the
// client shows are printed. With -i it reads the player's input instead (see README).
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import com.terraformersmc.modmenu.api.ModMenuApi;

import mod.gfix.dev.gravisauth.client.GravisAuthScreen;
import mod.gfix.dev.gravisauth.crypto.GravisCrypto;
import mod.gfix.dev.gravisauth.network.GravisAuthPayload;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_412;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_639;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_7920;
import net.minecraft.class_8685;
import net.minecraft.server.MinecraftServer;

import stubs.host.RemoteClient;

public class Start {

    public static void main(String[] args) throws Exception {
        MinecraftServer server = MinecraftServer.start("localhost:25565");
        class_310 client = class_310.start("Player");
        // The join is queued through client.run with a server list over a class_442 as its parent,
        // the same way every other screen action here goes through client.run or client.call.
        client.run(() -> connect(client, new class_500(new class_442())));

        // interactive ends with System.exit(0) unless it throws, so in this mode the polling loop
        // below never runs.
        if (args.length > 0 && args[0].equals("-i")) {
            interactive(client);
        }
        // typed records that the credentials were already submitted once. If the form is found
        // waiting again after that, the login counts as refused. shown holds the last printed
        // screen text, so a screen is printed only when it changes.
        boolean typed = false;
        String shown = "";
        // The deadline is 120 000 ms with a 200 ms sleep after each pass, so there are at most
        // about 600 checks.
        for (long end = System.currentTimeMillis() + 120_000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            class_437 screen = client.field_1755;
            String lines = shown(client);
            if (!lines.equals(shown)) {
                shown = lines;
                System.out.println("[client] " + lines);
            }
            // A non-null method_1562 is taken as being in play. Every player the server lists is
            // printed with its name and UUID.
            if (client.method_1562() != null) {
                server.method_3760().method_14571().forEach(player -> System.out.println(
                        "Joined play as " + player.method_7334().name() + " (" + player.method_5667() + ")"));
                // The second player signs in only when a fourth argument gives args[2] and
                // args[3]. The two-second sleep comes before the skins are read.
                if (args.length >= 4) {
                    secondPlayer(args[2], args[3]);
                }
                Thread.sleep(2000);
                for (class_640 entry : client.method_1562().playerList()) {
                    // Each skin is read through client.call. A model equal to
                    // class_7920.field_41122 prints as slim, and any other model prints as wide.
                    class_8685 skin = client.call(entry::method_52810);
                    System.out.println("[client] skin of " + entry.method_2966().name() + ": " + skin.body()
                            + (skin.model() == class_7920.field_41122 ? " slim" : " wide"));
                }
                System.exit(0);
            }
            // No connection together with a recorded disconnect means the server ended the join,
            // so the reason is printed and the exit code is 1.
            if (client.connection() == null && client.lastDisconnect() != null) {
                System.out.println("Refused: " + client.lastDisconnect().getString());
                System.exit(1);
            }
            // The rest of the loop runs only when the login screen is open and the first button's
            // field_22763 reads true through client.call. That button is read by position, not by
            // label.
            if (!(screen instanceof GravisAuthScreen) || !client.call(() -> loginButton(screen).field_22763)) {
                continue;
            }
            // The form waits for input.
            if (typed || args.length < 2) {
                // If the form comes back after a submission, the message is "Refused."; with fewer
                // than two arguments, it is the usage line. Both exit with code 1.
                System.out.println(typed ? "Refused." : "Give a username and a password: ./start.sh NAME PASSWORD");
                System.exit(1);
            }
            // typed is set before the submission is queued, so the next pass sees it even if the
            // form returns at once.
            typed = true;
            client.run(() -> {
                List<class_342> fields = screen.method_25396().stream()
                        .filter(class_342.class::isInstance).map(class_342.class::cast).toList();
                // Only the username field is cleared, because the form opens prefilled with the
                // client's name (ClientTest asserts "Steve" there). Fields are taken in child
                // order: index 0 is the username and index 1 is the password.
                fields.get(0).method_1852("");
                type(fields.get(0), args[0]);
                type(fields.get(1), args[1]);
                loginButton(screen).method_25306(null);
            });
        }
        System.out.println("Timed out.");
        System.exit(1);
    }

    /** Joins the server from the server list over that screen, as a player does. */
    private static void connect(class_310 client, class_437 parent) {
        // The server entry is named "Gravis server" and points at localhost; the parent screen is
        // where the join starts from.
        class_412.method_36877(parent, client, class_639.method_2950("localhost"),
                new class_642("Gravis server", "localhost", class_642.class_8678.field_45611), false, null);
    }

    /**
     * With no screen the placeholder is returned. Otherwise the screen is rendered into a fresh
     * class_332 through client.call, and its lines are joined with a newline and two spaces, so
     * extra lines sit indented under the "[client] " prefix.
     */
    private static String shown(class_310 client) {
        class_437 screen = client.field_1755;
        return screen == null ? "(no screen: in game)" : client.call(() -> {
            class_332 context = new class_332();
            screen.method_25394(context, 0, 0, 0);
            return String.join("\n  ", context.lines());
        });
    }

    /** The player's own input, a command a line; the screen is printed after each. */
    private static void interactive(class_310 client) throws Exception {
        System.out.println("Commands: field N TEXT | press LABEL | key CODE (256 Esc, 257 Enter) | modmenu | drop"
                + " | connect | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Thread.sleep(500);
        System.out.println("[client] " + shown(client));
        // Reading stops at end of input or at a line that is exactly "quit". Each line is split at
        // its first space: "field 2 my pass" gives the command "field" and the rest "2 my pass".
        for (String line; (line = in.readLine()) != null && !line.equals("quit"); ) {
            String[] words = line.trim().split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            // A RuntimeException reaching here is printed and the session goes on. Examples are a
            // bad field number, a non-numeric key code and a label with no button.
            try {
                client.run(() -> {
                    class_437 screen = client.field_1755;
                    switch (words[0]) {
                        case "field" -> {
                            // The rest splits once more: "2 my pass" selects the second text field
                            // (1-based), clears it and types "my pass". A missing text clears the
                            // field and leaves it empty.
                            String[] field = rest.split(" ", 2);
                            class_342 target = screen.method_25396().stream().filter(class_342.class::isInstance)
                                    .map(class_342.class::cast).toList().get(Integer.parseInt(field[0]) - 1);
                            target.method_1852("");
                            type(target, field.length > 1 ? field[1] : "");
                        }
                        // Presses the first button whose label equals the rest exactly; with no
                        // match, orElseThrow throws.
                        case "press" -> screen.method_25396().stream().filter(class_4185.class::isInstance)
                                .map(class_4185.class::cast).filter(b -> b.method_25369().getString().equals(rest))
                                .findFirst().orElseThrow().method_25306(null);
                        case "key" -> screen.method_25404(new class_11908(Integer.parseInt(rest), 0, 0));
                        // Opens the config screen from the first "modmenu" entrypoint, with the
                        // current screen as its parent.
                        case "modmenu" -> client.method_1507(FabricLoader.getInstance().getEntrypoints("modmenu",
                                ModMenuApi.class).get(0).getModConfigScreenFactory().create(screen));
                        case "drop" -> client.connection().drop();
                        case "connect" -> connect(client, screen);
                        default -> System.out.println("Unknown command: " + words[0]);
                    }
                });
            } catch (RuntimeException e) {
                System.out.println("Could not do that: " + e);
            }
            // Waits 500 ms before printing, the same pause as before the first print.
            Thread.sleep(500);
            System.out.println("[client] " + shown(client));
        }
        System.exit(0);
    }

    /** Another player's client signs in with the handshake the mod's client speaks. */
    private static void secondPlayer(String username, String password) throws Exception {
        // Waits up to 10 000 ms for a message starting "challenge:", whose rest is the server's
        // encoded public key. A fresh X25519 pair and that key derive the shared AES key. The
        // reply is "auth:", the own public key, ":" and the encrypted username, NUL and password
        // in UTF-8. Base64 holds no ':', so the colons split the reply without ambiguity.
        RemoteClient other = RemoteClient.connect("localhost", "Player2");
        GravisAuthPayload challenge = other.waitFor(GravisAuthPayload.class, p -> p.message().startsWith("challenge:"), 10_000);
        KeyPair keys = GravisCrypto.generateKeyPair();
        SecretKeySpec key = GravisCrypto.deriveKey(keys.getPrivate(),
                GravisCrypto.decodePublicKey(challenge.message().substring("challenge:".length())));
        other.send(new GravisAuthPayload("auth:" + GravisCrypto.encodePublicKey(keys.getPublic()) + ":"
                + GravisCrypto.encrypt(key, (username + "\0" + password).getBytes(StandardCharsets.UTF_8))));
        System.out.println(other.waitForPlay(10_000) ? "A second player joined as " + username
                : "The second player was refused: " + other.received());
    }

    /**
     * Takes the first button in the screen's child order, whatever its label; with no button,
     * orElseThrow throws NoSuchElementException.
     */
    private static class_4185 loginButton(class_437 screen) {
        return screen.method_25396().stream().filter(class_4185.class::isInstance).map(class_4185.class::cast)
                .findFirst().orElseThrow();
    }

    private static void type(class_342 field, String text) {
        // Each code point becomes one class_11905 event. A character outside the Basic
        // Multilingual Plane therefore arrives as one event, not as two surrogate chars.
        text.codePoints().forEach(codePoint -> field.method_25400(new class_11905(codePoint, 0)));
    }
}
