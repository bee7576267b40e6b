// Stand-in for Minecraft's CreativeModeTabs (host stub, not Mojang code): keys of a few vanilla creative tabs.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;

public final class CreativeModeTabs {
    /**
     * Only three keys exist here; Minecraft defines a key for every vanilla creative tab.
     */
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = key("building_blocks");
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = key("functional_blocks");
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = key("ingredients");
    public static List<ResourceKey<CreativeModeTab>> allKeys() { return List.of(BUILDING_BLOCKS, FUNCTIONAL_BLOCKS, INGREDIENTS); }

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath("minecraft", name));
    }
}
