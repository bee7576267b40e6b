// Stand-in for Minecraft's EditBox (host stub, not Mojang code): a one-line text field; typing appends at the end,
// backspace deletes, each change is capped and reported to the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    /**
     * The cap of 32 matches Minecraft's default, but it cannot be changed here, unlike Minecraft's
     * EditBox, which has setMaxLength.
     */
    private static final int MAX_LENGTH = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String s) {
        if (s.length() > MAX_LENGTH) s = s.substring(0, MAX_LENGTH);
        value = s;
        if (responder != null) responder.accept(s);
    }

    /**
     * Text is always appended at the end in this stub; Minecraft's EditBox inserts at the cursor,
     * replacing any selection.
     */
    public void insertText(String text) { setValue(value + text); }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return event.button() == 0; }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || event.key() != GLFW.GLFW_KEY_BACKSPACE) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused()) return false;
        // Any typed code point is accepted here, while Minecraft's EditBox drops characters that
        // are not allowed in chat.
        insertText(Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int ty = y + (height - 8) / 2;
        g.text(font, font.plainSubstrByWidth(value + (isFocused() ? "_" : ""), width - 8), x + 4, ty, 0xFFE0E0E0, false);
    }
}
