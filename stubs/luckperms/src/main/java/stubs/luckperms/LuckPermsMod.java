// Stand-in for the LuckPerms mod: registers a LuckPerms whose UserManager loads users.
package stubs.luckperms;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import net.fabricmc.api.ModInitializer;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;

public final class LuckPermsMod implements ModInitializer {

    private static final Map<UUID, User> USERS = new ConcurrentHashMap<>();

    /** The host's own: whether LuckPerms has loaded this player's data. */
    public static boolean isLoaded(UUID uuid) {
        return USERS.containsKey(uuid);
    }

    @Override
    public void onInitialize() {
        // Only loadUser with a UUID and name, and getUser by UUID, work here; every other
        // UserManager call throws, unlike LuckPerms, which also supports getUser by name.
        UserManager users = proxy(UserManager.class, (method, args) -> switch (method.getName() + args.length) {
            case "loadUser2" -> CompletableFuture.supplyAsync(() -> load((UUID) args[0], (String) args[1]));
            case "getUser1" -> args[0] instanceof UUID uuid ? USERS.get(uuid) : unsupported(method);
            default -> unsupported(method);
        });
        LuckPerms luckPerms = proxy(LuckPerms.class, (method, args) ->
                method.getName().equals("getUserManager") ? users : unsupported(method));
        try {
            // The provider's register is package-private.
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, luckPerms);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot register LuckPerms", e);
        }
    }

    private static User load(UUID uuid, String username) {
        // A User here answers only its UUID and name and throws on anything else, unlike LuckPerms
        // users, which carry groups and permission data.
        return USERS.computeIfAbsent(uuid, id -> proxy(User.class, (method, args) -> switch (method.getName()) {
            case "getUniqueId" -> id;
            case "getUsername" -> username;
            default -> unsupported(method);
        }));
    }

    private static Object unsupported(Method method) {
        throw new UnsupportedOperationException("LuckPerms stand-in: " + method.getName());
    }

    private static <T> T proxy(Class<T> type, BiFunction<Method, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object[] given = args == null ? new Object[0] : args;
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "equals" -> self == given[0];
                    case "hashCode" -> System.identityHashCode(self);
                    default -> type.getSimpleName() + " stand-in";
                };
            }
            return answer.apply(method, given);
        }));
    }
}
