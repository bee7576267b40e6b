// The host launcher (the one example; not Forge or Minecraft code): does the host's part and no more. It loads the @Mod
// class, runs its registrations, starts a server on a world folder with one client in the same process, and drives both
// from typed lines (see run); `Launcher.start(world)` + `run(line)` serve the tests the same way.
package host;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.lwjgl.glfw.GLFW;

public final class Launcher {
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TABS = new LinkedHashMap<>();
    private static final Map<String, Integer> KEYS = Map.of("enter", GLFW.GLFW_KEY_ENTER, "backspace", GLFW.GLFW_KEY_BACKSPACE,
            "escape", GLFW.GLFW_KEY_ESCAPE, "tab", GLFW.GLFW_KEY_TAB);
    private static Method useWithoutItem;
    private final Path world;
    private final Minecraft mc = Minecraft.getInstance();
    private final Map<String, Boolean> ops = new HashMap<>();
    private MinecraftServer server;

    private Launcher(Path world) { this.world = world; }

    public static void main(String[] args) throws Exception {
        Launcher l = start(Path.of(args.length > 0 ? args[0] : "run/world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) System.out.print(l.run(line));
        l.server.saveEverything();
    }

    // Loads the mod once per JVM, then starts a server on the world folder with the client logged out.
    public static Launcher start(Path world) throws Exception {
        if (useWithoutItem == null) loadMod();
        Minecraft.getInstance().player = null;
        Minecraft.getInstance().gui.setScreen(null);
        Launcher l = new Launcher(world);
        l.startServer();
        return l;
    }

    private static void loadMod() throws Exception {
        FMLEnvironment.dist = Dist.CLIENT;
        Class<?> modClass = Class.forName(System.getProperty("host.mod", "com.example.marketboard.MarketBoardMod"));
        String toml = new String(Launcher.class.getResourceAsStream("/META-INF/mods.toml").readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        if (!m.find() || !m.group(1).equals(modClass.getAnnotation(Mod.class).value()))
            throw new IllegalStateException(modClass + " is not the @Mod named in META-INF/mods.toml");
        FMLJavaModLoadingContext ctx = new FMLJavaModLoadingContext();
        modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(ctx);
        ctx.getModBusGroup().runRegistrations();
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.allKeys()) {
            BuildCreativeModeTabContentsEvent e = new BuildCreativeModeTabContentsEvent(tab);
            BuildCreativeModeTabContentsEvent.BUS.post(e);
            TABS.put(tab, e.getEntries());
        }
        EntityRenderersEvent.RegisterRenderers.BUS.post(new EntityRenderersEvent.RegisterRenderers());
        useWithoutItem = BlockBehaviour.class.getDeclaredMethod("useWithoutItem", BlockState.class, Level.class, BlockPos.class, Player.class, BlockHitResult.class);
        useWithoutItem.setAccessible(true);
    }

    private void startServer() {
        server = new MinecraftServer(world);
        ServerAboutToStartEvent.BUS.post(new ServerAboutToStartEvent(server));
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        mc.level = server.overworld();
    }

    public MinecraftServer server() { return server; }

    public Minecraft client() { return mc; }

    public ServerPlayer player(String name) { return server.getPlayerList().getPlayerByName(name); }

    // Runs one typed line and returns what it printed.
    public String run(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            exec(line.trim(), line.trim().split("\\s+"));
        } catch (Exception e) {
            System.out.println("error: " + e);
            if (!(e instanceof IllegalArgumentException || e instanceof IllegalStateException)) e.printStackTrace();
        } finally {
            System.setOut(out);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    private void exec(String line, String[] a) throws Exception {
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(mc.player == null ? server.createCommandSourceStack() : me().createCommandSourceStack(), line);
            return;
        }
        switch (a[0]) {
            case "" -> { }
            case "login" -> login(a[1], a.length > 2 && a[2].equals("op"), null);
            case "give" -> {
                ItemStack s = new ItemStack(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
                me().getInventory().add(s);
                if (!s.isEmpty()) System.out.println("no room for " + s);
            }
            case "inv" -> {
                Inventory inv = me().getInventory();
                for (int i = 0; i < inv.getContainerSize(); i++) if (!inv.getItem(i).isEmpty()) System.out.println(i + ": " + describe(inv.getItem(i)));
            }
            case "place" -> place(item(a[1]), pos(a, 2), Direction.byName(a[5]));
            case "use" -> use(pos(a, 1));
            case "break" -> breakBlock(pos(a, 1));
            case "block" -> System.out.println(mc.level.getBlockState(pos(a, 1)) + (mc.level.getBlockEntity(pos(a, 1)) != null ? " +block entity" : ""));
            case "render" -> render(pos(a, 1));
            case "screen" -> printScreen();
            case "shot" -> ImageIO.write(frame().getImage(), "png", new File(a[1]));
            case "click" -> click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length < 4 ? 0 : a[3].equals("right") ? 1 : a[3].equals("left") ? 0 : Integer.parseInt(a[3]));
            case "scroll" -> screen().mouseScrolled(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0, Double.parseDouble(a[3]));
            case "type" -> line.substring(4).trim().codePoints().forEach(cp -> screen().charTyped(new CharacterEvent(cp, 0)));
            case "key" -> screen().keyPressed(new KeyEvent(KEYS.getOrDefault(a[1], GLFW.GLFW_KEY_UNKNOWN), 0, 0));
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "restart" -> restart();
            case "creative", "survival" -> me().setGameMode(a[0].equals("creative") ? GameType.CREATIVE : GameType.SURVIVAL);
            case "tabs" -> TABS.forEach((k, v) -> System.out.println(k.identifier() + ": " + v));
            default -> System.out.println("unknown command: " + a[0]);
        }
    }

    private ServerPlayer me() {
        if (mc.player == null) throw new IllegalStateException("nobody is logged in (login NAME [op])");
        return mc.player.serverPlayer;
    }

    private Screen screen() {
        if (mc.gui.screen() == null) throw new IllegalStateException("no screen is open");
        return mc.gui.screen();
    }

    private static Item item(String name) {
        Identifier id = Identifier.tryParse(name);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("unknown item " + name);
        return BuiltInRegistries.ITEM.getValue(id);
    }

    private static BlockPos pos(String[] a, int i) { return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2])); }

    private static String describe(ItemStack s) {
        return s + (s.isDamageableItem() ? " (damage " + s.getDamageValue() + "/" + s.getMaxDamage() + ")" : "");
    }

    // Joins NAME (or makes an already joined player the client's); `from` carries a player over a restart.
    private void login(String name, boolean op, ServerPlayer from) {
        mc.gui.setScreen(null);
        ServerPlayer p = player(name);
        if (p != null) {
            mc.player = new LocalPlayer(p);
            return;
        }
        ops.putIfAbsent(name, op);
        p = new ServerPlayer(server, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        p.setPermissionLevel(ops.get(name) ? 4 : 0);
        // Minecraft reloads a returning player's inventory and game mode from saved player data;
        // here they are copied from the old ServerPlayer, and creative is the only game mode
        // carried over.
        if (from != null) {
            for (int i = 0; i < from.getInventory().getContainerSize(); i++) p.getInventory().setItem(i, from.getInventory().getItem(i));
            if (from.isCreative()) p.setGameMode(GameType.CREATIVE);
        }
        server.getPlayerList().placeNewPlayer(p);
        mc.player = new LocalPlayer(p);
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    /**
     * Minecraft places from the stack in the player's hand; here the first inventory slot holding
     * the item is used, whichever slot is selected, and BlockPlaceContext gets the opposite of the
     * typed direction.
     */
    private void place(Item item, BlockPos pos, Direction facing) {
        Inventory inv = me().getInventory();
        ItemStack stack = ItemStack.EMPTY;
        for (int i = 0; i < inv.getContainerSize() && stack.isEmpty(); i++) if (inv.getItem(i).is(item)) stack = inv.getItem(i);
        if (stack.isEmpty() || !(item instanceof BlockItem b)) throw new IllegalArgumentException("no placeable " + item + " in the inventory");
        boolean ok = b.place(new BlockPlaceContext(me().level(), me(), stack, pos, facing.getOpposite())).consumesAction();
        System.out.println(ok ? "placed" : "refused");
    }

    /**
     * In Minecraft the block's useItemOn with the held item comes before useWithoutItem, and the
     * item's own useOn may follow; here, unless RightClickBlock is cancelled, only useWithoutItem
     * runs, always with a hit on the top face at the block's centre.
     */
    private void use(BlockPos pos) throws Exception {
        ServerPlayer p = me();
        BlockState state = p.level().getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false);
        if (!PlayerInteractEvent.RightClickBlock.BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos, hit)))
            useWithoutItem.invoke(state.getBlock(), state, p.level(), pos, p, hit);
    }

    /**
     * Minecraft's server-side break also calls playerDestroy, which drops loot outside creative,
     * and wears down the held tool; here only playerWillDestroy and removeBlock run, in any game
     * mode, so nothing drops.
     */
    private void breakBlock(BlockPos pos) {
        ServerPlayer p = me();
        Level level = p.level();
        BlockState state = level.getBlockState(pos);
        if (BlockEvent.BreakEvent.BUS.post(new BlockEvent.BreakEvent(level, pos, state, p))) {
            System.out.println("cancelled");
            return;
        }
        state.getBlock().playerWillDestroy(level, pos, state, p);
        level.removeBlock(pos, false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void render(BlockPos pos) {
        BlockEntity be = mc.level.getBlockEntity(pos);
        BlockEntityRenderer r = be == null ? null : mc.renderers.get(be.getType());
        if (r == null) throw new IllegalArgumentException("no block entity renderer at " + pos);
        BlockEntityRenderState state = r.createRenderState();
        r.extractRenderState(be, state, 0f, Vec3.ZERO, null);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        r.submit(state, new PoseStack(), collector, new CameraRenderState());
        for (SubmitNodeCollector.Node n : collector.submitted) {
            System.out.println("model " + n.model() + " light " + Integer.toHexString(n.light()));
            for (int i = 0; i < 16; i += 4) System.out.printf("  %8.4f %8.4f %8.4f %8.4f%n", n.pose()[i], n.pose()[i + 1], n.pose()[i + 2], n.pose()[i + 3]);
        }
    }

    private GuiGraphicsExtractor frame() {
        Screen s = screen();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(s.width, s.height);
        int mx = (int) mc.mouseHandler.x, my = (int) mc.mouseHandler.y;
        s.extractBackground(g, mx, my, 0);
        s.extractRenderState(g, mx, my, 0);
        return g;
    }

    private void printScreen() {
        Screen s = screen();
        GuiGraphicsExtractor g = frame();
        System.out.println(s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\"");
        g.texts().forEach(System.out::println);
        for (AbstractWidget w : s.children()) {
            if (!w.visible) continue;
            String where = " at " + w.getX() + "," + w.getY() + " " + w.getWidth() + "x" + w.getHeight();
            System.out.println(w instanceof EditBox e ? "editbox \"" + e.getValue() + "\"" + where
                    : "button \"" + w.getMessage().getString() + "\" active=" + w.active + where);
        }
    }

    private void click(double x, double y, int button) {
        Screen s = screen();
        mc.mouseHandler.x = x;
        mc.mouseHandler.y = y;
        MouseButtonEvent e = new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0));
        s.mouseClicked(e, false);
        s.mouseReleased(e);
    }

    /**
     * Forge posts ServerTickEvent.Pre before each server tick and Post after it; this loop posts
     * only Post, and ticks the open screen in the same pass.
     */
    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.overworld().tickTime();
            server.tickCount++;
            TickEvent.ServerTickEvent.Post.BUS.post(new TickEvent.ServerTickEvent.Post(server));
            if (mc.gui.screen() != null) mc.gui.screen().tick();
        }
    }

    // Saves, stops and starts the server again on the same folder; the joined players join again with their inventories.
    private void restart() {
        server.saveEverything();
        String current = mc.player == null ? null : mc.player.getName().getString();
        List<ServerPlayer> joined = new ArrayList<>(server.getPlayerList().getPlayers());
        mc.player = null;
        Level old = server.overworld();
        startServer();
        server.overworld().copyBlocksFrom(old);
        for (ServerPlayer p : joined) login(p.getName().getString(), false, p);
        if (current != null) login(current, false, null);
    }
}
