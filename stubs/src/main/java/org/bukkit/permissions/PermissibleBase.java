/* Stand-in for the Bukkit API: the default permission holder. The stand-in keeps no attachments:
   no node is ever set, and every node is granted to operators only (Bukkit's default for unset nodes). */
package org.bukkit.permissions;

import org.jetbrains.annotations.Nullable;

public class PermissibleBase implements Permissible {
    private final ServerOperator opable;

    public PermissibleBase(@Nullable ServerOperator opable) { this.opable = opable; }

    @Override
    public boolean isOp() { return opable != null && opable.isOp(); }

    @Override
    public void setOp(boolean value) {
        if (opable == null) throw new UnsupportedOperationException("Cannot change op value as no ServerOperator is set");
        opable.setOp(value);
    }

    @Override
    public boolean isPermissionSet(String name) { return false; }

    @Override
    public boolean isPermissionSet(Permission perm) { return isPermissionSet(perm.getName()); }

    @Override
    public boolean hasPermission(String inName) { return isOp(); }

    @Override
    public boolean hasPermission(Permission perm) { return hasPermission(perm.getName()); }
}
