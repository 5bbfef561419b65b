/*
 * Lets the player edit eight HUD colors (three panel colors and five rarity colors) on a working
 * copy that reaches ClientConfig only in onClose. The selected entry's color exists in three forms
 * that must stay in step: the packed RGB value in colors, the hue, saturation and brightness
 * floats behind the picker, and the text in the RGB and hex boxes. Each input path (dragging the
 * picker, typing RGB, typing hex, clicking a preset, resetting) changes one form and pushes it to
 * the others. While it writes into boxes it raises synchronizing, so their responders do not feed
 * the change back. init computes the layout fields that both rendering and mouse hit-testing read.
 */
package com.normenia.pickloot.client;

import java.awt.Color;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

final class HudColorScreen extends Screen {
	private static final int[] PRESETS = new int[] {0x3A4558, 0x4B586E, 0x8DDCFF, 0xFFFFFF, 0xF4D35E, 0xFF8C42, 0xEF476F, 0xD65DB1, 0x845EC2, 0x2C73D2, 0x00C9A7, 0x56C596, 0x20252E, 0x11151C, 0x7A869A, 0xC8D2E3};
	/**
	 * Index-aligned with TARGET_KEYS and colors: entry i is what reset restores for target i, and
	 * indices 3 to 7 are the rarity tiers in LootRarityTier order (see renderDetails).
	 */
	private static final int[] DEFAULTS = new int[] {ClientConfig.DEFAULT_PANEL_COLOR, ClientConfig.DEFAULT_SELECTED_PANEL_COLOR, ClientConfig.DEFAULT_ACCENT_COLOR, ClientConfig.DEFAULT_RARITY_NORMAL_COLOR, ClientConfig.DEFAULT_RARITY_COMMON_COLOR, ClientConfig.DEFAULT_RARITY_RARE_COLOR, ClientConfig.DEFAULT_RARITY_EPIC_COLOR, ClientConfig.DEFAULT_RARITY_LEGENDARY_COLOR};
	private static final String[] TARGET_KEYS = new String[] {"pickloot.configuration.panelColor", "pickloot.configuration.selectedPanelColor", "pickloot.configuration.accentColor", "pickloot.configuration.rarityNormalColor", "pickloot.configuration.rarityCommonColor", "pickloot.configuration.rarityRareColor", "pickloot.configuration.rarityEpicColor", "pickloot.configuration.rarityLegendaryColor"};
	private final Screen parent;
	/**
	 * Working copy of all eight colors as 24-bit RGB without alpha, read from ClientConfig once
	 * when the screen is built; edits to any target survive switching targets until onClose saves
	 * them.
	 */
	private final int[] colors = new int[] {ClientConfig.panelColor(), ClientConfig.selectedPanelColor(), ClientConfig.accentColor(), ClientConfig.rarityNormalColor(), ClientConfig.rarityCommonColor(), ClientConfig.rarityRareColor(), ClientConfig.rarityEpicColor(), ClientConfig.rarityLegendaryColor()};
	/**
	 * Index into colors, TARGET_KEYS and DEFAULTS of the entry being edited; starts at 0.
	 */
	private int target;
	/**
	 * Kept apart from the RGB value so a picker drag keeps its hue when saturation or brightness
	 * reach zero, where converting back from RGB would lose it.
	 */
	private float hue;
	private float saturation;
	private float brightness;
	private EditBox redBox;
	private EditBox greenBox;
	private EditBox blueBox;
	private EditBox hexBox;
	/**
	 * Set while code writes into the edit boxes so rgbChanged and hexChanged ignore the responder
	 * calls those writes trigger.
	 */
	private boolean synchronizing;
	private DragPart dragging = DragPart.NONE;
	/**
	 * Pixel geometry set by init and shared by the render methods and mouseClicked, so drawing and
	 * hit areas line up.
	 */
	private int pickerX;
	private int pickerY;
	private int pickerSize;
	private int hueX;
	private int rightX;
	private int rightWidth;
	private int paletteX;
	private int paletteY;
	private int paletteColumns;

	HudColorScreen(final Screen parent) {
		super(Component.translatable("pickloot.configuration.title"));
		this.parent = parent;
		// HSV must match target 0 before the first frame; the boxes do not exist yet, so
		// updateEditors waits for init.
		this.syncHsvFromColor();
	}

	@Override
	protected void init() {
		final int targetGap = 5;
		// Example at width 640: 3 columns, so 8 targets need (8 + 2) / 3 = 3 rows; each button is
		// min(160, max(72, (640 - 40 - 10) / 3 = 196)) = 160 wide, the row spans 490 and starts at
		// x 75.
		final int targetColumns = this.width >= 700 ? 4 : 3;
		final int targetRows = (TARGET_KEYS.length + targetColumns - 1) / targetColumns;
		final int targetWidth = Math.min(160, Math.max(72, (this.width - 40 - targetGap * (targetColumns - 1)) / targetColumns));
		final int targetTotal = targetWidth * targetColumns + targetGap * (targetColumns - 1);
		final int targetX = (this.width - targetTotal) / 2;
		for (int i = 0; i < TARGET_KEYS.length; ++i) {
			final int selectedTarget = i;
			final Button button = Button.builder(Component.translatable(TARGET_KEYS[i]), pressed -> this.selectTarget(selectedTarget)).bounds(targetX + i % targetColumns * (targetWidth + targetGap), 32 + i / targetColumns * 23, targetWidth, 20).build();
			// The button for the target being edited is disabled, which is why selectTarget
			// rebuilds the widgets.
			button.active = i != this.target;
			this.addRenderableWidget(button);
		}
		// The editor starts 13 pixels below the last button row; three rows give 32 + 69 + 13 =
		// 114.
		final int editorTop = 32 + targetRows * 23 + 13;
		// The square's side is a third of the width, limited by the space left above the footer
		// and kept within 88 to 210; width 640 and height 360 give min(213, 171) = 171.
		this.pickerSize = Mth.clamp(Math.min(this.width / 3, this.height - editorTop - 75), 88, 210);
		this.pickerX = Math.max(12, this.width < 520 ? 10 : 20);
		this.pickerY = editorTop;
		this.hueX = this.pickerX + this.pickerSize + 9;
		this.rightX = this.hueX + 31;
		this.rightWidth = Math.max(120, this.width - this.rightX - 18);
		final int boxGap = 6;
		final int boxWidth = Math.max(34, Math.min(76, (this.rightWidth - boxGap * 2) / 3));
		final int rgbWidth = boxWidth * 3 + boxGap * 2;
		final int rgbX = this.rightX + Math.max(0, (this.rightWidth - rgbWidth) / 2);
		this.redBox = this.makeRgbBox(rgbX, this.pickerY + 23, boxWidth, "R");
		this.greenBox = this.makeRgbBox(rgbX + boxWidth + boxGap, this.pickerY + 23, boxWidth, "G");
		this.blueBox = this.makeRgbBox(rgbX + (boxWidth + boxGap) * 2, this.pickerY + 23, boxWidth, "B");
		final int hexWidth = Math.min(150, this.rightWidth);
		this.hexBox = new EditBox(this.font, this.rightX + (this.rightWidth - hexWidth) / 2, this.pickerY + 69, hexWidth, 20, Component.literal("HEX"));
		this.hexBox.setMaxLength(7);
		this.hexBox.setResponder(this::hexChanged);
		this.addRenderableWidget(this.hexBox);
		this.paletteX = this.rightX;
		// Capped so the palette stays at least 92 pixels above the bottom on short screens.
		this.paletteY = Math.min(this.height - 92, this.pickerY + 147);
		// Each swatch takes 27 pixels (22 plus a 5 gap), giving 4 to 8 columns.
		this.paletteColumns = Math.max(4, Math.min(8, this.rightWidth / 27));
		final int footerY = this.height - 28;
		final int footerWidth = Math.min(150, (this.width - 35) / 2);
		this.addRenderableWidget(Button.builder(Component.translatable("controls.reset"), button -> this.resetSelected()).bounds(this.width / 2 - footerWidth - 3, footerY, footerWidth, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose()).bounds(this.width / 2 + 3, footerY, footerWidth, 20).build());
		// Fills the boxes just created with the current color; needed again after every rebuild.
		this.updateEditors();
	}

	private EditBox makeRgbBox(final int x, final int y, final int boxWidth, final String label) {
		final EditBox box = new EditBox(this.font, x, y, boxWidth, 20, Component.literal(label));
		box.setMaxLength(3);
		box.setResponder(value -> this.rgbChanged());
		this.addRenderableWidget(box);
		return box;
	}

	private void selectTarget(final int nextTarget) {
		this.target = nextTarget;
		this.syncHsvFromColor();
		// Rebuilding re-runs init, which re-enables the old button, disables the new one and
		// reloads the boxes.
		this.rebuildWidgets();
	}

	private void resetSelected() {
		// Only the selected target is reset; other edited colors are kept.
		this.colors[this.target] = DEFAULTS[this.target];
		this.syncHsvFromColor();
		this.updateEditors();
	}

	private void syncHsvFromColor() {
		final int color = this.colors[this.target];
		final float[] hsb = Color.RGBtoHSB(color >> 16 & 255, color >> 8 & 255, color & 255, null);
		this.hue = hsb[0];
		this.saturation = hsb[1];
		this.brightness = hsb[2];
	}

	private void updateEditors() {
		// Called from the constructor before init has created the boxes.
		if (this.redBox == null) {
			return;
		}
		final int color = this.colors[this.target];
		this.synchronizing = true;
		this.redBox.setValue(Integer.toString(color >> 16 & 255));
		this.greenBox.setValue(Integer.toString(color >> 8 & 255));
		this.blueBox.setValue(Integer.toString(color & 255));
		this.hexBox.setValue(String.format(Locale.ROOT, "#%06X", color));
		this.synchronizing = false;
	}

	private void rgbChanged() {
		if (this.synchronizing || this.redBox == null) {
			return;
		}
		// Any box that is empty, not a number or outside 0 to 255 leaves the color unchanged, so
		// half-typed input is ignored until every channel parses.
		final Integer red = parseChannel(this.redBox.getValue());
		final Integer green = parseChannel(this.greenBox.getValue());
		final Integer blue = parseChannel(this.blueBox.getValue());
		if (red == null || green == null || blue == null) {
			return;
		}
		// Example: 255, 128, 0 packs to 0xFF8000, shown as "#FF8000".
		this.colors[this.target] = red << 16 | green << 8 | blue;
		this.syncHsvFromColor();
		this.synchronizing = true;
		// Only the hex box is refreshed; the RGB boxes already hold what the user typed.
		this.hexBox.setValue(String.format(Locale.ROOT, "#%06X", this.colors[this.target]));
		this.synchronizing = false;
	}

	private static Integer parseChannel(final String value) {
		if (value.isEmpty()) {
			return null;
		}
		try {
			final int parsed = Integer.parseInt(value);
			return parsed >= 0 && parsed <= 255 ? parsed : null;
		} catch (final NumberFormatException ignored) {
			return null;
		}
	}

	private void hexChanged(final String value) {
		if (this.synchronizing) {
			return;
		}
		// Accepts the value with or without a leading '#'; anything other than exactly six digits
		// is ignored until complete.
		final String digits = value.startsWith("#") ? value.substring(1) : value;
		if (digits.length() != 6) {
			return;
		}
		try {
			// Parsed as base 16 and masked to 24 bits; input that does not parse throws and the
			// empty catch drops it, leaving the color unchanged.
			this.colors[this.target] = Integer.parseInt(digits, 16) & 0xFFFFFF;
			this.syncHsvFromColor();
			this.synchronizing = true;
			this.redBox.setValue(Integer.toString(this.colors[this.target] >> 16 & 255));
			this.greenBox.setValue(Integer.toString(this.colors[this.target] >> 8 & 255));
			this.blueBox.setValue(Integer.toString(this.colors[this.target] & 255));
			this.synchronizing = false;
		} catch (final NumberFormatException ignored) {
		}
	}

	@Override
	public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
	}

	@Override
	public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
		this.renderPicker(graphics);
		this.renderDetails(graphics);
		graphics.centeredText(this.font, this.title, this.width / 2, 10, -1);
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	private void renderPicker(final GuiGraphicsExtractor graphics) {
		for (int x = 0; x < this.pickerSize; ++x) {
			// Each one-pixel column has saturation x / (size - 1) and fades from full brightness
			// at the top to black at the bottom, so x is saturation and y is inverted brightness.
			final float sat = x / (float)Math.max(1, this.pickerSize - 1);
			final int topColor = 0xFF000000 | Color.HSBtoRGB(this.hue, sat, 1.0f) & 0xFFFFFF;
			graphics.fillGradient(this.pickerX + x, this.pickerY, this.pickerX + x + 1, this.pickerY + this.pickerSize, topColor, 0xFF000000);
		}
		graphics.outline(this.pickerX - 1, this.pickerY - 1, this.pickerSize + 2, this.pickerSize + 2, 0xFFB8C6DA);
		// The cursor is the inverse of that mapping; saturation 1 and brightness 1 put it at the
		// top-right corner.
		final int cursorX = this.pickerX + Math.round(this.saturation * (this.pickerSize - 1));
		final int cursorY = this.pickerY + Math.round((1.0f - this.brightness) * (this.pickerSize - 1));
		graphics.outline(cursorX - 3, cursorY - 3, 7, 7, -1);
		graphics.outline(cursorX - 4, cursorY - 4, 9, 9, 0xFF000000);
		for (int y = 0; y < this.pickerSize; ++y) {
			// The hue bar runs from hue 0 at the top to 1 at the bottom at full saturation and
			// brightness.
			final float renderedHue = y / (float)Math.max(1, this.pickerSize - 1);
			graphics.fill(this.hueX, this.pickerY + y, this.hueX + 18, this.pickerY + y + 1, 0xFF000000 | Color.HSBtoRGB(renderedHue, 1.0f, 1.0f) & 0xFFFFFF);
		}
		graphics.outline(this.hueX - 1, this.pickerY - 1, 20, this.pickerSize + 2, 0xFFB8C6DA);
		final int hueY = this.pickerY + Math.round(this.hue * (this.pickerSize - 1));
		// The hue marker reaches 3 pixels past each side of the 18-pixel bar, matching the wider
		// hit area in mouseClicked.
		graphics.fill(this.hueX - 3, hueY - 1, this.hueX + 21, hueY + 2, -1);
		graphics.outline(this.hueX - 4, hueY - 2, 26, 5, 0xFF000000);
	}

	private void renderDetails(final GuiGraphicsExtractor graphics) {
		final int color = this.colors[this.target];
		final String hex = String.format(Locale.ROOT, "#%06X", color);
		graphics.centeredText(this.font, Component.literal(hex), this.rightX + this.rightWidth / 2, this.pickerY + 1, -1);
		graphics.text(this.font, Component.literal("R"), this.redBox.getX() + 2, this.pickerY + 12, 0xFFFF7777, false);
		graphics.text(this.font, Component.literal("G"), this.greenBox.getX() + 2, this.pickerY + 12, 0xFF77FF8A, false);
		graphics.text(this.font, Component.literal("B"), this.blueBox.getX() + 2, this.pickerY + 12, 0xFF77A7FF, false);
		final int previewY = this.pickerY + 101;
		// Panel targets (0 to 2) fill the preview with the color itself; rarity targets show a
		// diamond in that color on a fixed dark background.
		graphics.fill(this.rightX, previewY, this.rightX + this.rightWidth, previewY + 32, this.target >= 3 ? 0xFF273244 : 0xFF000000 | color);
		if (this.target >= 3) {
			// Relies on targets 3 to 7 being in the same order as LootRarityTier's constants.
			final LootRarityTier tier = LootRarityTier.values()[this.target - 3];
			LootHudRenderer.renderRarityDiamond(graphics, this.rightX + this.rightWidth / 2, previewY + 16, tier, color, 255, false);
		}
		graphics.outline(this.rightX - 1, previewY - 1, this.rightWidth + 2, 34, 0xFFC7D2E4);
		final int cardWidth = Math.max(70, (this.rightWidth - 8) / 2);
		// Cards start below the last palette row; with 8 columns the 16 presets take 2 rows, so
		// cardY is paletteY + 54 + 8.
		final int cardY = this.paletteY + (PRESETS.length + this.paletteColumns - 1) / this.paletteColumns * 27 + 8;
		// Cards are skipped when they would reach into the footer area.
		if (cardY + 48 < this.height - 30) {
			// The two cards show the panel and selected panel colors; the 4-pixel strip drawn over
			// the second card's left edge shows the accent color.
			graphics.fill(this.rightX, cardY, this.rightX + cardWidth, cardY + 38, 0xFF000000 | this.colors[0]);
			graphics.fill(this.rightX + cardWidth + 8, cardY, Math.min(this.rightX + cardWidth * 2 + 8, this.rightX + this.rightWidth), cardY + 38, 0xFF000000 | this.colors[1]);
			graphics.fill(this.rightX + cardWidth + 8, cardY, Math.min(this.rightX + cardWidth + 12, this.rightX + this.rightWidth), cardY + 38, 0xFF000000 | this.colors[2]);
		}
		for (int i = 0; i < PRESETS.length; ++i) {
			final int column = i % this.paletteColumns;
			final int row = i / this.paletteColumns;
			final int x = this.paletteX + column * 27;
			final int y = this.paletteY + row * 27;
			graphics.fill(x, y, x + 22, y + 22, 0xFF000000 | PRESETS[i]);
			// Presets equal to the current color get a white outline.
			graphics.outline(x - 1, y - 1, 24, 24, PRESETS[i] == color ? -1 : 0xFF11151C);
		}
	}

	@Override
	public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
		final double mouseX = event.x();
		final double mouseY = event.y();
		final int button = event.button();
		// Checks run in order: saturation/brightness square, hue bar, presets, then the widgets
		// through super; the first hit wins, and the picker parts start a drag.
		if (button == 0 && inside(mouseX, mouseY, this.pickerX, this.pickerY, this.pickerSize, this.pickerSize)) {
			this.dragging = DragPart.SATURATION_VALUE;
			this.updatePicker(mouseX, mouseY);
			return true;
		}
		// The hit area starts 3 pixels left of the bar and is 24 wide, covering the marker
		// overhang.
		if (button == 0 && inside(mouseX, mouseY, this.hueX - 3, this.pickerY, 24, this.pickerSize)) {
			this.dragging = DragPart.HUE;
			this.updatePicker(mouseX, mouseY);
			return true;
		}
		if (button == 0) {
			for (int i = 0; i < PRESETS.length; ++i) {
				final int x = this.paletteX + i % this.paletteColumns * 27;
				final int y = this.paletteY + i / this.paletteColumns * 27;
				if (inside(mouseX, mouseY, x, y, 22, 22)) {
					// A preset replaces the color directly; HSV is recomputed from it and the
					// boxes refreshed.
					this.colors[this.target] = PRESETS[i];
					this.syncHsvFromColor();
					this.updateEditors();
					return true;
				}
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(final MouseButtonEvent event, final double dragX, final double dragY) {
		final double mouseX = event.x();
		final double mouseY = event.y();
		final int button = event.button();
		// Drags only update while a picker part is grabbed; mouseReleased clears it.
		if (button == 0 && this.dragging != DragPart.NONE) {
			this.updatePicker(mouseX, mouseY);
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(final MouseButtonEvent event) {
		final int button = event.button();
		if (button == 0 && this.dragging != DragPart.NONE) {
			this.dragging = DragPart.NONE;
			return true;
		}
		return super.mouseReleased(event);
	}

	private void updatePicker(final double mouseX, final double mouseY) {
		if (this.dragging == DragPart.SATURATION_VALUE) {
			// Position within the square maps linearly to 0 to 1 and is clamped, so dragging
			// outside pins to an edge; with size 171, an x offset of 85 gives saturation 85 / 171
			// ≈ 0.50.
			this.saturation = Mth.clamp((float)((mouseX - this.pickerX) / this.pickerSize), 0.0f, 1.0f);
			this.brightness = 1.0f - Mth.clamp((float)((mouseY - this.pickerY) / this.pickerSize), 0.0f, 1.0f);
		} else if (this.dragging == DragPart.HUE) {
			// Only hue changes here; saturation and brightness keep their last values.
			this.hue = Mth.clamp((float)((mouseY - this.pickerY) / this.pickerSize), 0.0f, 1.0f);
		}
		// HSBtoRGB sets the alpha byte, which is masked off because colors stores plain RGB.
		this.colors[this.target] = Color.HSBtoRGB(this.hue, this.saturation, this.brightness) & 0xFFFFFF;
		// Refreshes all four boxes under synchronizing, so their responders do not parse the
		// values back.
		this.updateEditors();
	}

	private static boolean inside(final double mouseX, final double mouseY, final int x, final int y, final int w, final int h) {
		return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
	}

	@Override
	public void onClose() {
		// Indices 0 to 2 are panel, selected panel and accent, and 3 to 7 the rarity colors.
		ClientConfig.setColors(this.colors[0], this.colors[1], this.colors[2]);
		ClientConfig.setRarityColors(this.colors[3], this.colors[4], this.colors[5], this.colors[6], this.colors[7]);
		Minecraft.getInstance().gui.setScreen(this.parent);
	}

	/**
	 * Which picker part the left button is dragging; NONE lets mouse drags fall through to the
	 * widgets.
	 */
	private enum DragPart {
		NONE,
		SATURATION_VALUE,
		HUE;

	}
}
