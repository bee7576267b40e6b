// Stand-in for Minecraft's Identifier (host stub, not Mojang code): a validated "namespace:path" id.
package net.minecraft.resources;

import java.nio.file.Path;

public record Identifier(String getNamespace, String getPath) {
    public Identifier {
        if (!getNamespace.matches("[a-z0-9_.-]+") || !getPath.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Bad identifier: " + getNamespace + ":" + getPath);
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }

    public static Identifier parse(String s) {
        int i = s.indexOf(':');
        // A leading colon leaves an empty namespace that the check rejects; Minecraft reads
        // ":path" as minecraft:path.
        return i < 0 ? new Identifier("minecraft", s) : new Identifier(s.substring(0, i), s.substring(i + 1));
    }

    public static Identifier tryParse(String s) {
        try { return parse(s); } catch (IllegalArgumentException e) { return null; }
    }

    public Path resolveAgainst(Path root) { return root.resolve(getNamespace).resolve(getPath); }
    @Override public String toString() { return getNamespace + ":" + getPath; }
}
