// Stand-in for Forge's FMLJavaModLoadingContext (host stub, not Forge code): gives the mod constructor its mod bus group.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.bus.BusGroup;

public class FMLJavaModLoadingContext {
    private final BusGroup modBusGroup = new BusGroup();

    public BusGroup getModBusGroup() { return modBusGroup; }
}
