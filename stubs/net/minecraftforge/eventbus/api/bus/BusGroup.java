// Stand-in for Forge's BusGroup (host stub, not Forge code): the mod bus group; holds registration tasks the host runs once.
package net.minecraftforge.eventbus.api.bus;

import java.util.ArrayList;
import java.util.List;

public final class BusGroup {
    private final List<Runnable> registrations = new ArrayList<>();

    public void addRegistrationTask(Runnable task) { registrations.add(task); }

    public void runRegistrations() { registrations.forEach(Runnable::run); }
}
