// Stand-in for Minecraft's AbstractWidget (host stub, not Mojang code): a rectangle on a screen with a label that can
// take clicks, keys, typing and focus.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true, visible = true;
    /**
     * Position and size are fixed at construction in this stub, whereas Minecraft's widgets can be
     * moved and resized through setters.
     */
    protected final int x, y, width, height;
    private Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    public boolean isFocused() { return focused; }

    public void setFocused(boolean focused) { this.focused = focused; }

    public boolean isMouseOver(double mx, double my) { return visible && mx >= x && my >= y && mx < x + width && my < y + height; }

    /**
     * Any click returns false in this stub; Minecraft's AbstractWidget handles a valid click on an
     * active, visible widget under the mouse and returns true.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }

    public boolean keyPressed(KeyEvent event) { return false; }

    public boolean charTyped(CharacterEvent event) { return false; }

    public abstract void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick);
}
