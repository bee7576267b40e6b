// Stand-in for Minecraft's NbtAccounter (host stub, not Mojang code): caps the bytes an NBT read may allocate.
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private long usage;
    private NbtAccounter(long quota) { this.quota = quota; }
    public static NbtAccounter create(long quota) { return new NbtAccounter(quota); }

    public void accountBytes(long bytes) {
        if ((usage += bytes) > quota) throw new IllegalStateException("NBT too big: " + usage + " bytes, max " + quota);
    }
}
