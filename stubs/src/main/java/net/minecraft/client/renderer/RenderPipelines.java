// Stand-in for Minecraft: how a texture is blended, by name.
package net.minecraft.client.renderer;

public final class RenderPipelines {
    public static final String GUI_TEXTURED = "gui_textured";
    public static final String GUI_TEXTURED_PREMULTIPLIED_ALPHA = "gui_textured_premultiplied_alpha";

    private RenderPipelines() {
    }
}
