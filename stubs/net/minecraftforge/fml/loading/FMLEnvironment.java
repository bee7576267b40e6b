// Stand-in for Forge's FMLEnvironment (host stub, not Forge code): which side this process runs; the launcher sets CLIENT.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Fixed default here; Forge sets it at launch.
     */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
