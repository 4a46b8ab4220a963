// Stand-in for Minecraft's ServerAddress (class_639): a host and a port.
package net.minecraft;

public record class_639(String host, int port) {
    /** isValid. */
    public static boolean method_36224(String address) {
        return read(address) != null;
    }

    /** parse: an invalid address gives server.invalid. */
    public static class_639 method_2950(String address) {
        class_639 parsed = read(address);
        return parsed == null ? new class_639("server.invalid", 25565) : parsed;
    }

    private static class_639 read(String address) {
        String host = address.trim();
        int port = 25565;
        // Splits at the last colon, so bracketed IPv6 literals are not understood, unlike
        // Minecraft's parser.
        int colon = host.lastIndexOf(':');
        if (colon >= 0) {
            try {
                port = Integer.parseInt(host.substring(colon + 1));
            } catch (NumberFormatException e) {
                return null;
            }
            host = host.substring(0, colon);
        }
        return host.isEmpty() || port < 1 || port > 65535 ? null : new class_639(host, port);
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
