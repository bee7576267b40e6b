// Stand-in for Minecraft's Gui (host stub, not Mojang code): holds the open screen; setting one sizes and initialises it.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private Screen screen;

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            Minecraft mc = Minecraft.getInstance();
            screen.init(mc, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        }
    }

    public Screen screen() { return screen; }
}
