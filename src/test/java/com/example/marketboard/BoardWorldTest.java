/*
 * Tests both boards in the world through the launcher. A board fills a 5-wide, 3-tall grid except
 * one cell, refuses placement where a cell is taken or the grid leaves build height, is broken
 * whole from any cell, and gives its item back in survival but not in creative. Using a board
 * opens the matching manage screen and plays the sound according to that board's setting. The
 * animated part's renderer pose is checked over the tick cycle and for each facing.
 */
package com.example.marketboard;

import static net.minecraft.core.Direction.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.marketboard.client.screen.*;
import com.mojang.blaze3d.vertex.PoseStack;
import host.Launcher;
import java.nio.file.Path;
import java.util.*;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.*;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Placing, breaking, using and rendering boards in the world, and the creative tab. */
class BoardWorldTest {
    /**
     * OK is the launcher's reply to a successful place; AIR is how it prints an empty cell.
     */
    static final String AIR = "Block{minecraft:air}", MB = "marketboard:market_board", P = MB + "_plus", OK = "placed\n";
    @TempDir Path dir;

    private Launcher start(String... lines) throws Exception {
        Launcher l = Launcher.start(dir);
        l.run("login alice op");
        for (String s : lines) l.run(s);
        return l;
    }

    /**
     * Reads the 15 cells in row order, stepping counter-clockwise from the facing for columns and
     * upward for rows. Facing north, the columns run from x0 to x0-4.
     */
    private static List<String> cells(Launcher l, int x0, int z0, Direction f) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            BlockPos p = new BlockPos(x0, 64, z0).relative(f.getCounterClockWise(), i % 5).above(i / 5);
            r.add(l.run("block " + p.getX() + " " + p.getY() + " " + p.getZ()).trim());
        }
        return r;
    }

    /**
     * Expected cell texts. In column 0, row 0 holds the base block, row 1 holds the "_a" block
     * that carries the block entity, and row 2 is air. Other cells are named k_(x+4y), so x=2, y=1
     * gives k_6.
     */
    private static List<String> board(String k, Direction f) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            int x = i % 5, y = i / 5;
            String n = x > 0 ? k + "_" + (x + 4 * y) : y == 0 ? k : y == 1 ? k + "_a" : null;
            r.add(n == null ? AIR : "Block{" + n + "}[facing=" + f.getName() + ",off_x=" + x + ",off_y=" + y + "]"
                    + (n.endsWith("_a") ? " +block entity" : ""));
        }
        return r;
    }

    /**
     * All 15 cells are air except stone at the given index. Index 10 is the empty top cell of
     * column 0; index 14 is column 4 of the top row.
     */
    private static List<String> air(int at) {
        List<String> r = new ArrayList<>(Collections.nCopies(15, AIR));
        r.set(at, "Block{minecraft:stone}");
        return r;
    }

    /**
     * Adds up the count column of every inventory line that ends with the item id.
     */
    private static int count(Launcher l, String item) {
        return l.run("inv").lines().filter(s -> s.endsWith(" " + item)).mapToInt(s -> Integer.parseInt(s.split(" ")[1])).sum();
    }

    /**
     * Renders the block entity at y 65, the "_a" cell. The test requires the renderer to leave the
     * pose stack balanced and returns the first submitted pose matrix.
     */
    private static float[] pose(Launcher l, int x, int z) {
        var be = l.client().level.getBlockEntity(new BlockPos(x, 65, z));
        BlockEntityRenderer r = l.client().renderers.get(be.getType());
        var st = r.createRenderState();
        r.extractRenderState(be, st, 0f, Vec3.ZERO, null);
        var ps = new PoseStack();
        var c = new SubmitNodeCollector();
        r.submit(st, ps, c, new CameraRenderState());
        assertTrue(ps.isEmpty());
        assertArrayEquals(new PoseStack().last().pose(), ps.last().pose());
        return c.submitted.get(0).pose();
    }

    @Test
    void placeSetsAllFourteenBlocks() throws Exception {
        Launcher l = start("give " + MB, "give " + P);
        assertEquals(OK, l.run("place " + MB + " 0 64 0 north"));
        assertEquals(OK, l.run("place " + P + " 10 64 10 east"));
        assertEquals(board(MB, NORTH), cells(l, 0, 0, NORTH));
        assertEquals(board(P, EAST), cells(l, 10, 10, EAST));
        assertEquals(0, count(l, MB) + count(l, P));
    }

    @Test
    void placeRefusedWhereACellIsTakenOrOutOfHeight() throws Exception {
        // Stone at -4 66 0 fills cell 14 of a north board at the origin, so placement there must
        // be refused.
        Launcher l = start("give " + MB + " 2", "give minecraft:stone", "place minecraft:stone -4 66 0 north");
        assertEquals("refused\n", l.run("place " + MB + " 0 64 0 north"));
        assertEquals(air(14), cells(l, 0, 0, NORTH));
        // A base at y 318 would put the top row at 320, outside the build height. At 317 the top
        // row reaches 319 and fits.
        assertEquals("refused\n", l.run("place " + MB + " 0 318 0 south"));
        assertEquals(2, count(l, MB));
        assertEquals(OK, l.run("place " + MB + " 0 317 0 south"));
    }

    @Test
    void breakRemovesOnlyTheBoardAndGivesTheItemOnceInSurvival() throws Exception {
        // Stone sits in the board's empty cell and dirt sits one column past its edge, so the test
        // proves that breaking removes neither.
        Launcher l = start("give minecraft:stone", "give minecraft:dirt", "give " + MB, "give " + P,
                "place minecraft:stone 0 66 0 north", "place minecraft:dirt -5 64 0 north");
        for (String k : List.of(MB, P))
            for (String at : List.of("0 64 0", "-2 65 0", "0 65 0")) {
                assertEquals(OK, l.run("place " + k + " 0 64 0 north"));
                assertEquals(0, count(l, k));
                l.run("break " + at);
                assertEquals(air(10), cells(l, 0, 0, NORTH));
                assertEquals("Block{minecraft:dirt}", l.run("block -5 64 0").trim());
                assertEquals(1, count(l, k));
            }
        // In creative, breaking a cell removes the board, but the item count stays at 1.
        for (String s : List.of("creative", "place " + MB + " 0 64 0 north", "break -1 64 0")) l.run(s);
        assertEquals(air(10), cells(l, 0, 0, NORTH));
        assertEquals(1, count(l, MB));
    }

    @Test
    void useOpensManageScreenAndSoundFollowsSetting() throws Exception {
        Launcher l = start("give " + MB, "give " + P, "place " + MB + " 0 64 0 north", "place " + P + " 0 64 5 north",
                "/marketboard sound false");
        assertFalse(l.run("use -2 65 0").contains("[sound]"));
        assertInstanceOf(MarketBoardManageScreen.class, l.client().gui.screen());
        assertTrue(l.run("use 0 65 5").contains("[sound] marketboard:"));
        assertInstanceOf(MarketBoardPlusManageScreen.class, l.client().gui.screen());
        l.run("/marketboardplus sound false");
        l.run("/marketboard sound true");
        assertFalse(l.run("use 0 64 5").contains("[sound]"));
        assertTrue(l.run("use 0 64 0").contains("[sound] marketboard:"));
        assertInstanceOf(MarketBoardManageScreen.class, l.client().gui.screen());
    }

    @Test
    void animatedPartTiltsOnThe110TickCycle() throws Exception {
        Launcher l = start("give " + MB, "place " + MB + " 0 64 0 north");
        // With a 110-tick cycle, the part is tilted 25 degrees at ticks 4, 39 and 114 (114 mod 110
        // = 4) and flat at ticks 0, 50 and 109. Each step advances by the difference from the
        // previous tick.
        int[] at = {0, 4, 39, 50, 109, 114};
        for (int i = 0, t = 0; i < at.length; t = at[i++]) {
            l.run("tick " + (at[i] - t));
            float[] m = pose(l, 0, 0);
            // For a rotation matrix, (trace - 1) / 2 equals the cosine of the angle, using the
            // diagonal entries m[0], m[5] and m[10].
            assertEquals(Math.cos(Math.toRadians(i % 4 == 1 || i % 4 == 2 ? 25 : 0)), (m[0] + m[5] + m[10] - 1) / 2, 1e-4);
        }
    }

    @Test
    void pivotAndAxisTurnWithFacing() throws Exception {
        Launcher l = start("give " + MB + " 4", "place " + MB + " 0 64 0 north", "place " + MB + " 0 64 10 south",
                "place " + MB + " 20 64 0 west", "place " + MB + " 20 64 20 east", "tick 20");
        double s = Math.sin(Math.toRadians(25)), c = Math.cos(Math.toRadians(25));
        // Each row gives x and z, the pivot in sixteenths, and the axis direction. The pivot and a
        // point one block along the axis must stay fixed. The point one block above the pivot
        // drops to cos 25 and moves sin 25 toward the pivot's side of the cell centre at 8/16.
        for (double[] k : new double[][] {{0, 0, 2, 8, 0, -1}, {0, 10, 14, 8, 0, 1}, {20, 0, 8, 14, -1, 0}, {20, 20, 8, 2, 1, 0}}) {
            float[] m = pose(l, (int) k[0], (int) k[1]);
            double px = k[2] / 16, pz = k[3] / 16;
            double[][] from = {{px, 0, pz}, {px + k[4], 0, pz + k[5]}, {px, 1, pz}};
            double[][] to = {from[0], from[1], {px + s * (k[2] - 8) / 6, c, pz + s * (k[3] - 8) / 6}};
            for (int p = 0; p < 3; p++)
                for (int r = 0; r < 12; r += 4)
                    assertEquals(to[p][r / 4], m[r] * from[p][0] + m[r + 1] * from[p][1] + m[r + 2] * from[p][2] + m[r + 3], 1e-4);
        }
    }

    @Test
    void bothBoardItemsAreInACreativeTab() throws Exception {
        String tabs = start().run("tabs");
        // The \b[^_] tail keeps market_board_plus from satisfying the check for the plain board.
        assertTrue(tabs.matches("(?s).*" + MB + "\\b[^_].*") && tabs.contains(P));
    }
}
