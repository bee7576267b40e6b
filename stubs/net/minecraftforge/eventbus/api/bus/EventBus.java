// Stand-in for Forge's EventBus (host stub, not Forge code): calls listeners in order; a cancelled event stops there.
package net.minecraftforge.eventbus.api.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.event.Cancellable;

public final class EventBus<E> {
    private final List<Consumer<E>> listeners = new ArrayList<>();

    public void addListener(Consumer<E> listener) { listeners.add(listener); }

    public boolean post(E event) {
        for (Consumer<E> l : listeners) {
            l.accept(event);
            if (event instanceof Cancellable c && c.isCanceled()) return true;
        }
        return false;
    }
}
