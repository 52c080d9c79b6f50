// Stand-in for the game's permission set of a command source.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);

    /** The permissions of an operator of the given level (0 = none, 4 = owner). */
    static PermissionSet forLevel(int level) {
        return permission -> level >= permission.requiredLevel();
    }
}
