// Stand-in for Minecraft's EditBox (host stub, not Mojang code): a one-line text field; typing appends at the end,
// backspace deletes, each change is filtered, capped and reported to the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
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
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String s) {
        if (s.length() > maxLength) s = s.substring(0, maxLength);
        if (!filter.test(s)) return;
        value = s;
        if (responder != null) responder.accept(s);
    }

    public void insertText(String text) { setValue(value + text); }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setHint(Component hint) { this.hint = hint; }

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
        insertText(Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int ty = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) g.text(font, hint, x + 4, ty, 0xFF707070, false);
        else g.text(font, font.plainSubstrByWidth(value + (isFocused() ? "_" : ""), width - 8), x + 4, ty, 0xFFE0E0E0, false);
    }
}
