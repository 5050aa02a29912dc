/* Stand-in for the Bukkit API: a namespace:key pair, as used for persistent data. */
package org.bukkit;

import org.jetbrains.annotations.Nullable;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    /**
     * Unlike Bukkit, which throws IllegalArgumentException for an invalid namespace or key, this
     * stub stores both unchecked; only fromString validates here.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    // Namespaces allow [a-z0-9._-]; keys also allow '/'.
    private static boolean valid(String text, boolean path) {
        if (text.isEmpty()) return false;
        for (char c : text.toCharArray()) {
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.' || c == '_' || c == '-' || path && c == '/')) return false;
        }
        return true;
    }

    /* "ns:key" or "key" (namespace minecraft); null when malformed. */
    public static @Nullable NamespacedKey fromString(String string) {
        String[] parts = string.split(":", -1);
        if (parts.length > 2) return null;
        String key = parts[parts.length - 1];
        String namespace = parts.length == 2 && !parts[0].isEmpty() ? parts[0] : MINECRAFT;
        return valid(namespace, false) && valid(key, true) ? new NamespacedKey(namespace, key) : null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + key.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + key; }
}
