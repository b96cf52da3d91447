// Stand-in for Minecraft: records each text and texture drawn, at its place on the screen after pose().
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> drawn = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    public List<String> drawn() {
        return drawn;
    }

    /**
     * A texture that is not on the classpath is marked MISSING.
     */
    public void blit(String pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        boolean found = GuiGraphicsExtractor.class.getClassLoader().getResource("assets/" + texture.namespace() + "/" + texture.path()) != null;
        record("texture " + texture + (found ? "" : " MISSING"), x, y);
    }

    public void text(Font font, String text, int x, int y, int color) {
        record("text \"" + text + "\"", x, y);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    /**
     * The width is ignored and the text is recorded as one line, where Minecraft wraps it at that
     * width.
     */
    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        text(font, text.getString(), x, y, color);
    }

    /**
     * An empty body: nothing is recorded, while Minecraft fills the rectangle with the colour.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void record(String what, int x, int y) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawn.add(what + " at " + Math.round(at.x) + "," + Math.round(at.y));
    }
}
