/*
 * Loads per-sprite scaling rules from .mcmeta files beside the PNGs under textures/gui/sprites and
 * draws atlas sprites as stretched, tiled or nine-sliced quads. A reload runs the atlas's own
 * reload and the metadata parse side by side, then swaps in the new scaling map on the apply
 * executor once both are done. blit picks a drawing mode from that map and hands regions to tile,
 * which splits them into quads. blitTinted always draws one stretched, coloured quad.
 */
package com.normenia.pickloot.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.class_1058;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_332;
import net.minecraft.class_3695;
import net.minecraft.class_4075;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/** Client-side GUI atlas and {@code .mcmeta} scaling support for PickLoot sprite art. */
final class PickLootSprites implements class_3302 {
  /**
   * Shared instance whose scaling map starts empty, so every sprite draws stretched until the
   * first reload finishes.
   */
  static final PickLootSprites INSTANCE = new PickLootSprites();
  private final Atlas atlas = new Atlas();
  /**
   * Keyed by sprite id, meaning the namespace plus the path with the folder prefix and ".png"
   * removed; each reload replaces the whole map rather than editing it.
   */
  private Map<class_2960,Scaling> scaling = Map.of();

  private static final class Atlas extends class_4075 {
    Atlas() { super(class_310.method_1551().method_1531(), new class_2960("pickloot", "textures/atlas/gui.png"), new class_2960("pickloot", "gui")); }
    class_1058 sprite(class_2960 id) { return this.method_18667(id); }
  }

  /**
   * width and height are the sprite's nominal pixel size and serve as UV denominators; the four
   * borders stay zero for tile.
   */
  private record Scaling(int width, int height, int left, int right, int top, int bottom, boolean tile) {}

  class_1058 getSprite(class_2960 id) { return atlas.sprite(id); }

  @Override public CompletableFuture<Void> method_25931(class_3302.class_4045 barrier, class_3300 manager, class_3695 preparationProfiler, class_3695 reloadProfiler, Executor prepare, Executor apply) {
    CompletableFuture<Map<class_2960,Scaling>> metadata = CompletableFuture.supplyAsync(() -> loadScaling(manager), prepare);
    // The new map is assigned only after the atlas future completes, so a map never goes live
    // before its atlas.
    return atlas.method_25931(barrier, manager, preparationProfiler, reloadProfiler, prepare, apply).thenCombineAsync(metadata, (ignored, parsed) -> { scaling = parsed; return null; }, apply);
  }

  private static Map<class_2960,Scaling> loadScaling(class_3300 manager) {
    Map<class_2960,Scaling> result = new HashMap<>();
    for (class_2960 png : manager.method_14488("textures/gui/sprites", id -> id.method_12832().endsWith(".png")).keySet()) {
      // Sprites with no sibling .mcmeta get no entry and draw stretched.
      Optional<class_3298> meta = manager.method_14486(new class_2960(png.method_12836(), png.method_12832() + ".mcmeta"));
      if (meta.isEmpty()) continue;
      try (BufferedReader reader = meta.get().method_43039()) {
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        if (!json.has("gui")) continue;
        JsonObject gui = json.getAsJsonObject("gui");
        if (!gui.has("scaling")) continue;
        JsonObject spec = gui.getAsJsonObject("scaling");
        // A missing type, width, height or border key throws, which the catch below logs before
        // moving on to the next sprite.
        String type = spec.get("type").getAsString();
        if (!type.equals("nine_slice") && !type.equals("tile")) continue;
        int w = spec.get("width").getAsInt(), h = spec.get("height").getAsInt();
        // A zero size would make a zero UV denominator in tile.
        if (w <= 0 || h <= 0) continue;
        int l=0,r=0,t=0,b=0;
        if (type.equals("nine_slice")) {
          JsonElement border = spec.get("border");
          // A bare number applies to all four sides; the object form needs all four keys.
          if (border.isJsonPrimitive()) { l=r=t=b=border.getAsInt(); }
          else { JsonObject obj=border.getAsJsonObject(); l=obj.get("left").getAsInt(); r=obj.get("right").getAsInt(); t=obj.get("top").getAsInt(); b=obj.get("bottom").getAsInt(); }
        }
        // Borders must leave at least one pixel in the middle: with width 16, left 8 and right 8
        // is rejected, while 7 and 7 passes.
        if (l < 0 || r < 0 || t < 0 || b < 0 || l+r >= w || t+b >= h) continue;
        // Strip the "textures/gui/sprites/" prefix and ".png" suffix to get the sprite id.
        String path = png.method_12832().substring("textures/gui/sprites/".length(), png.method_12832().length() - 4);
        // For example, pickloot:textures/gui/sprites/panel.png is stored as pickloot:panel.
        result.put(new class_2960(png.method_12836(), path), new Scaling(w,h,l,r,t,b,type.equals("tile")));
      } catch (Exception error) { LogUtils.getLogger().warn("Invalid PickLoot GUI metadata for {}: {}", png, error.toString()); }
    }
    return Map.copyOf(result);
  }

  void blit(class_332 graphics, class_2960 id, int x, int y, int width, int height, float alpha) {
    if (width <= 0 || height <= 0 || alpha <= 0.0f) return;
    class_1058 sprite = getSprite(id); Scaling s = scaling.get(id);
    class_4588 vertices = graphics.method_51450().getBuffer(class_1921.method_23028(sprite.method_45852()));
    Matrix4f matrix = graphics.method_51448().method_23760().method_23761();
    // For example, alpha 0.5 rounds 127.5 up to 128; values above 1 clamp to 255.
    int color = Math.max(0, Math.min(255, Math.round(alpha * 255.0f)));
    // Without metadata, or at the sprite's exact size, the whole sprite is stretched once.
    if (s == null || (s.width == width && s.height == height)) {
      quad(vertices, matrix, sprite, x, y, width, height, 0,0,1,1,color);
    } else if (s.tile) {
      tile(vertices, matrix, sprite, x,y,width,height, 0,0,s.width,s.height, s.width,s.height,color);
    } else {
      // Target borders are capped at half the target size so opposite corners cannot overlap; with
      // width 10 and left 8, l becomes 5.
      int l=Math.min(s.left,width/2), r=Math.min(s.right,width/2), t=Math.min(s.top,height/2), b=Math.min(s.bottom,height/2);
      int[] dx={x,x+l,x+width-r,x+width}, dy={y,y+t,y+height-b,y+height};
      // Source edges keep the full borders, so a capped corner is cropped by tile rather than
      // squeezed.
      int[] sx={0,s.left,s.width-s.right,s.width}, sy={0,s.top,s.height-s.bottom,s.height};
      for(int row=0; row<3; row++) for(int col=0; col<3; col++) {
        int dw=dx[col+1]-dx[col], dh=dy[row+1]-dy[row], sw=sx[col+1]-sx[col], sh=sy[row+1]-sy[row];
        // Zero-size cells, from a zero border or a middle shrunk to nothing, are skipped.
        if (dw>0&&dh>0&&sw>0&&sh>0) tile(vertices,matrix,sprite,dx[col],dy[row],dw,dh,sx[col],sy[row],sw,sh,s.width,s.height,color);
      }
    }
  }

  void blitTinted(class_332 graphics, class_2960 id, int x, int y, int width, int height, int rgb, float alpha) {
    if (width <= 0 || height <= 0 || alpha <= 0.0f) return;
    // Ignores scaling metadata and the top byte of rgb; vertices go in the same order as in quad.
    class_1058 sprite = getSprite(id); class_4588 vertices = graphics.method_51450().getBuffer(class_1921.method_23028(sprite.method_45852())); Matrix4f matrix = graphics.method_51448().method_23760().method_23761(); int red=(rgb>>16)&0xff, green=(rgb>>8)&0xff, blue=rgb&0xff, opacity=Math.max(0,Math.min(255,Math.round(alpha*255))); vertex(vertices,matrix,x,y+height,sprite.method_4594(),sprite.method_4575(),red,green,blue,opacity); vertex(vertices,matrix,x+width,y+height,sprite.method_4577(),sprite.method_4575(),red,green,blue,opacity); vertex(vertices,matrix,x+width,y,sprite.method_4577(),sprite.method_4593(),red,green,blue,opacity); vertex(vertices,matrix,x,y,sprite.method_4594(),sprite.method_4593(),red,green,blue,opacity);
  }

  /**
   * Repeats the source region across the target, cropping the last row and column; tw and th turn
   * pixel offsets into 0..1 fractions.
   */
  private static void tile(class_4588 out, Matrix4f pose, class_1058 sprite, int x, int y, int width, int height, int sx, int sy, int sw, int sh, int tw, int th, int alpha) {
    // Too many repeats: stretch the region once instead of emitting thousands of quads.
    if (((long) ((width+sw-1)/sw))*((height+sh-1)/sh) > 4096L) { quad(out,pose,sprite,x,y,width,height,(float)sx/tw,(float)sy/th,(float)(sx+sw)/tw,(float)(sy+sh)/th,alpha); return; }
    // For example, a width of 100 with sw 3 gives 34 columns, the last being 1 pixel wide.
    for(int dy=0; dy<height; dy+=sh) for(int dx=0; dx<width; dx+=sw) { int w=Math.min(sw,width-dx), h=Math.min(sh,height-dy); quad(out,pose,sprite,x+dx,y+dy,w,h,(float)sx/tw,(float)sy/th,(float)(sx+w)/tw,(float)(sy+h)/th,alpha); }
  }

  private static void quad(class_4588 out, Matrix4f pose, class_1058 sprite, int x, int y, int width, int height, float u0, float v0, float u1, float v1, int alpha) {
    // Maps the 0..1 fractions linearly onto the sprite's UV span in the atlas; u0 0.5 over a span
    // of 0.25 to 0.375 gives 0.3125.
    float du=sprite.method_4577()-sprite.method_4594(), dv=sprite.method_4575()-sprite.method_4593(); u0=sprite.method_4594()+u0*du; u1=sprite.method_4594()+u1*du; v0=sprite.method_4593()+v0*dv; v1=sprite.method_4593()+v1*dv;
    vertex(out,pose,x,y+height,u0,v1,alpha); vertex(out,pose,x+width,y+height,u1,v1,alpha); vertex(out,pose,x+width,y,u1,v0,alpha); vertex(out,pose,x,y,u0,v0,alpha);
  }

  // 0xf000f0 is the full-bright packed light value.
  private static void vertex(class_4588 out, Matrix4f pose, float x, float y, float u, float v, int alpha) { out.method_22918(pose,x,y,0.0f).method_1336(255,255,255,alpha).method_22913(u,v).method_22916(0xf000f0).method_1344(); }
  /**
   * Same vertex layout as the overload above, but with a caller-chosen colour instead of white.
   */
  private static void vertex(class_4588 out, Matrix4f pose, float x, float y, float u, float v, int red, int green, int blue, int alpha) { out.method_22918(pose,x,y,0.0f).method_1336(red,green,blue,alpha).method_22913(u,v).method_22916(0xf000f0).method_1344(); }
}
