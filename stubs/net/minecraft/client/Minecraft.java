// Stand-in for Minecraft's Minecraft (host stub, not Mojang code): the one in-process client: its player, open screen,
// mouse, font, window and block entity renderers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Gui gui = new Gui();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    public final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();
    private final Window window = new Window();
    public LocalPlayer player;
    public Level level;

    public static Minecraft getInstance() { return INSTANCE; }

    public Window getWindow() { return window; }

    public void execute(Runnable task) { task.run(); }
}
