/* Stand-in for the Bukkit API: something whose permissions can be checked. */
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean isPermissionSet(String name);

    boolean isPermissionSet(Permission perm);

    boolean hasPermission(String name);

    boolean hasPermission(Permission perm);
}
