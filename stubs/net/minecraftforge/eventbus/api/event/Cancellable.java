// Stand-in for Forge's cancellable events (host stub, not Forge code): the cancelled flag EventBus.post checks.
package net.minecraftforge.eventbus.api.event;

public abstract class Cancellable {
    private boolean canceled;

    public void setCanceled(boolean canceled) { this.canceled = canceled; }

    public boolean isCanceled() { return canceled; }
}
