// Stand-in for Minecraft's Button (host stub, not Mojang code): runs its action on a left click while active.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    private Button(int x, int y, int w, int h, Component message, OnPress onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void onPress() { onPress.onPress(this); }

    /**
     * Only an active left click presses the button here, with no click sound as in Minecraft;
     * Enter or Space on a focused button, which press a Minecraft button, do nothing since
     * keyPressed is not overridden.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || event.button() != 0) return false;
        onPress();
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(x, y, x + width, y + height, 0xFF8A8A8A);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, active ? 0xFF4A4A4A : 0xFF262626);
        String s = getMessage().getString();
        g.text(Minecraft.getInstance().font, s, x + (width - s.length() * 6) / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, w = 150, h = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        public Button build() { return new Button(x, y, w, h, message, onPress); }
    }
}
