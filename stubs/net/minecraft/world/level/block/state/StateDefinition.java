// Stand-in for Minecraft's StateDefinition (host stub, not Mojang code): a block's properties and its first state.
package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final S any;
    private StateDefinition(S any) { this.any = any; }
    public S any() { return any; }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... props) { properties.addAll(List.of(props)); return this; }

        /**
         * Only the first state is built, with each property at its first value, while Minecraft
         * builds every combination.
         */
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
            for (Property<?> p : properties) first.put(p, p.getPossibleValues().get(0));
            return new StateDefinition<>(factory.apply(owner, first));
        }
    }
}
