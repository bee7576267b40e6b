// Stand-in for Minecraft's BlockPos (host stub, not Mojang code): an immutable integer block position.
package net.minecraft.core;

public record BlockPos(int getX, int getY, int getZ) {
    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(getX + dx, getY + dy, getZ + dz); }
    public BlockPos relative(Direction d, int n) { return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }
    public BlockPos relative(Direction d) { return relative(d, 1); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos above() { return above(1); }
    @Override public String toString() { return "BlockPos{x=" + getX + ", y=" + getY + ", z=" + getZ + "}"; }
}
