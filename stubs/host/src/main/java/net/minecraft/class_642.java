// Stand-in for Minecraft's ServerInfo (class_642): a server list entry.
package net.minecraft;

public class class_642 {
    /** name. */
    public String field_3752;
    /** address. */
    public String field_3761;
    private final class_8678 type;

    public class_642(String name, String address, class_8678 type) {
        this.field_3752 = name;
        this.field_3761 = address;
        this.type = type;
    }

    /** isLocal. */
    public boolean method_2994() {
        return type == class_8678.field_45609;
    }

    /** isRealm. */
    public boolean method_52811() {
        return type == class_8678.field_45610;
    }

    /** ServerType: LAN, REALM, OTHER. */
    public enum class_8678 {
        field_45609,
        field_45610,
        field_45611
    }
}
