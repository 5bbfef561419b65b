/*
 * Draws the loot popup: a title header, a list of item cards that scrolls and fades at its edges,
 * a key badge on the selected card, a scroll bar when the list overflows, and a separate panel of
 * control hints. Each call to render counts as one frame. While the popup is active it copies the
 * entries and selection from LootState, and it measures real elapsed time to move the open/close
 * fade and the list scroll toward their targets. All animation state and that copy live in static
 * fields, and reset clears them whenever the game world, player or HUD is unavailable. The editor
 * preview and bounds methods use the same layout with sample items and no animation.
 */
package com.normenia.pickloot.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Holds only static members, so every caller shares one set of animation state.
 */
final class LootHudRenderer {
	/**
	 * Sprite ids in the pickloot namespace; each is drawn through blitFrame, which skips it when
	 * licensed assets are not allowed.
	 */
	private static final Identifier CARD_FRAME = Identifier.fromNamespaceAndPath("pickloot", "hud/card_frame");
	private static final Identifier SELECTED_CARD_FRAME = Identifier.fromNamespaceAndPath("pickloot", "hud/card_selected_frame");
	private static final Identifier KEY_FRAME = Identifier.fromNamespaceAndPath("pickloot", "hud/key_frame");
	private static final Identifier HOTBAR_FRAME = Identifier.fromNamespaceAndPath("pickloot", "hud/hotbar");
	private static final Identifier TUTORIAL_FRAME = Identifier.fromNamespaceAndPath("pickloot", "hud/tutorial_frame");
	private static final Component NEW_LABEL = Component.translatable("hud.pickloot.new");
	/**
	 * Width shared by the item cards and the tutorial panel, and the wrap width for the header
	 * title.
	 */
	private static final int PANEL_WIDTH = 176;
	private static final int ROW_HEIGHT = 28;
	/**
	 * ROW_STEP exceeds ROW_HEIGHT by 3, which leaves a 3-pixel gap between cards.
	 */
	private static final int ROW_STEP = 31;
	/**
	 * Offset of the first card from the HUD origin, in unscaled units; the header sits above it at
	 * y -43.
	 */
	private static final int LIST_X = 24;
	private static final int LIST_Y = -24;
	private static final int SCROLL_BAR_GAP = 4;
	/**
	 * Tilt applied to the list and the controls panel unless their flat options are set.
	 */
	private static final float PANEL_ROLL_DEGREES = 4.5f;
	/**
	 * Marquee timings in seconds; one full cycle is 1.2 + 1.6 + 0.8 + 1.6 = 5.2 s.
	 */
	private static final float MARQUEE_START_PAUSE = 1.2f;
	private static final float MARQUEE_END_PAUSE = 0.8f;
	private static final float MARQUEE_TRAVEL_TIME = 1.6f;
	private static final int MARQUEE_CLIP_PADDING = 3;
	/**
	 * The rarity glow pulses once every 1.35 s, with its alpha moving between the min and max
	 * fractions below.
	 */
	private static final float RARITY_GLOW_CYCLE_SECONDS = 1.35f;
	private static final float RARITY_GLOW_MIN_ALPHA = 0.12f;
	private static final float RARITY_GLOW_MAX_ALPHA = 0.28f;

	/**
	 * Open/close amount, 0 fully closed and 1 fully open; it scales the alpha of every layer.
	 */
	private static float popupProgress;
	/**
	 * Fractional index of the entry at the top of the viewport.
	 */
	private static float smoothScroll;
	/**
	 * -1 means no earlier frame, so the next delta is reported as zero.
	 */
	private static long lastFrameNanos = -1L;
	/**
	 * Seconds since the popup last opened; it advances only while the HUD is active.
	 */
	private static float marqueeElapsed;
	/**
	 * Active flag of the previous frame, used to spot the frame on which the popup opens.
	 */
	private static boolean hudWasActive;
	/**
	 * Kept after the HUD turns inactive so the closing fade still shows the last list.
	 */
	private static List<LootEntry> displayedEntries = List.of();
	private static int displayedSelection;

	/**
	 * Header cache inputs; the wrapped title is rebuilt only when the title setting or the
	 * language object changes.
	 */
	private static String cachedHeaderSetting;
	private static Language cachedHeaderLanguage;
	private static FormattedCharSequence cachedHeaderText;

	private LootHudRenderer() {
	}

	static void render(GuiGraphicsExtractor graphics, Minecraft minecraft, LootState state) {
		// Reset returns to a closed popup with no frame timestamp, so reopening starts the fade
		// from zero instead of jumping.
		if (minecraft.level == null || minecraft.player == null || minecraft.gui.screen() != null || minecraft.gui.hud.isHidden()) {
			reset();
			return;
		}

		boolean active = state.isHudActive(minecraft);
		if (active && !hudWasActive) {
			// Restart the name marquee when the popup opens.
			marqueeElapsed = 0.0f;
		}
		hudWasActive = active;
		if (active) {
			// Copied only while active; once inactive, the last copy stays on screen for the
			// fade-out.
			displayedEntries = state.entries();
			displayedSelection = state.selectedIndex();
		}
		// Called on every frame, active or not, so the next delta never covers the time the popup
		// was closed.
		float deltaSeconds = frameDelta();
		if (active) {
			marqueeElapsed += deltaSeconds;
		}
		// Speed 12 at 60 fps gives a step of 1 - e^(-0.2) ≈ 0.18, so from 0 the progress reaches
		// about 0.18 on the first frame.
		popupProgress = damp(popupProgress, active ? 1.0f : 0.0f, 12.0f, deltaSeconds);
		// Snaps within 0.005 of the target, because the exponential approach never reaches it
		// exactly.
		if (Math.abs(popupProgress - (active ? 1.0f : 0.0f)) < 0.005f) {
			popupProgress = active ? 1.0f : 0.0f;
		}
		// The copy is cleared only when inactive, so an active but empty list just draws nothing
		// and keeps state.
		if (popupProgress <= 0.001f || displayedEntries.isEmpty()) {
			if (!active) {
				displayedEntries = List.of();
			}
			return;
		}

		float visibleRows = ClientConfig.maxVisibleItems();
		float maximumScroll = Math.max(0.0f, displayedEntries.size() - visibleRows);
		// Centres the selection in the viewport. With 5 visible rows, 12 entries and selection 7:
		// 7 - 2 = 5, inside [0, 7], so entry 7 lands on row 2, the middle. With selection 1 the
		// result -1 clamps to 0.
		float targetScroll = Mth.clamp(displayedSelection - (visibleRows - 1.0f) * 0.5f, 0.0f, maximumScroll);
		// Speed 15 makes the scroll settle faster than the fade; it snaps once within 0.04 rows.
		smoothScroll = damp(smoothScroll, targetScroll, 15.0f, deltaSeconds);
		if (Math.abs(smoothScroll - targetScroll) < 0.04f) {
			smoothScroll = targetScroll;
		}

		// Eases the raw progress, so 0.5 becomes 1 - 0.5³ = 0.875.
		float renderProgress = easeOutCubic(popupProgress);
		if (renderProgress > 0.99f) {
			renderProgress = 1.0f;
		}
		float tutorialAlpha = state.controlTutorialAlpha();
		// Scaling by progress makes the list grow out of its origin while it opens.
		float itemScale = ClientConfig.hudScale() * renderProgress;
		// The panels start 30 units to the right and slide in; at eased progress 0.875 the offset
		// is 3.75.
		float slide = (1.0f - renderProgress) * 30.0f;
		float lootOriginX = normalizedX(graphics, ClientConfig.hudPositionX()) + slide;
		float lootOriginY = normalizedY(graphics, ClientConfig.hudPositionY());

		// Translate, then scale, then rotate, so the tilt turns around the HUD origin in scaled
		// units; the pop stops these transforms from reaching later drawing.
		graphics.pose().pushMatrix();
		graphics.pose().translate(lootOriginX, lootOriginY);
		graphics.pose().scale(itemScale, itemScale);
		if (!ClientConfig.flatItemList()) {
			graphics.pose().rotate((float) Math.toRadians(PANEL_ROLL_DEGREES));
		}
		renderHeader(graphics, minecraft.font, popupProgress);
		renderRows(graphics, minecraft, visibleRows);
		graphics.pose().popMatrix();

		// The tutorial alpha is also multiplied by popupProgress below, so the hints fade with the
		// popup.
		if (tutorialAlpha > 0.0f) {
			graphics.pose().pushMatrix();
			graphics.pose().translate(normalizedX(graphics, ClientConfig.controlsPositionX()) + slide,
					normalizedY(graphics, ClientConfig.controlsPositionY()));
			// Control hints are scaled independently of the loot list.
			float controlsScale = ClientConfig.controlsScale() * renderProgress;
			graphics.pose().scale(controlsScale, controlsScale);
			if (!ClientConfig.flatControls()) {
				graphics.pose().rotate((float) Math.toRadians(PANEL_ROLL_DEGREES));
			}
			renderControlTutorial(graphics, minecraft.font, tutorialAlpha * popupProgress, 0, 0);
			graphics.pose().popMatrix();
		}
	}

	private static void renderHeader(GuiGraphicsExtractor graphics, Font font, float progress) {
		int y = -43;
		// Progress 0.5 gives alpha 128.
		int alpha = Math.round(progress * 255.0f);
		String configuredTitle = ClientConfig.customLootTitle();
		Language currentLanguage = Language.getInstance();
		// The language is compared by reference, so a new Language instance always forces a
		// rebuild.
		if (cachedHeaderText == null || cachedHeaderLanguage != currentLanguage || !Objects.equals(cachedHeaderSetting, configuredTitle)) {
			// A null or blank setting falls back to the translated default title; any other text
			// is trimmed and shown as is.
			Component title = configuredTitle == null || configuredTitle.isBlank()
					? Component.translatable("hud.pickloot.title")
					: Component.literal(configuredTitle.trim());
			cachedHeaderSetting = configuredTitle;
			cachedHeaderLanguage = currentLanguage;
			// Only the first wrapped line is kept, so a title wider than the panel is cut at the
			// wrap point.
			cachedHeaderText = font.split(title, PANEL_WIDTH).getFirst();
		}
		graphics.text(font, cachedHeaderText, LIST_X, y, withAlpha(0xFFFFD700, alpha), true);
		// Two rules under the title: a grey one at half alpha and a fainter blue-grey one at 24%.
		graphics.fill(LIST_X, y + 12, 200, y + 13, withAlpha(0xFFAAAAAA, Math.round(alpha * 0.50f)));
		graphics.fill(LIST_X, y + 13, 191, y + 14, withAlpha(0xFF6D8199, Math.round(alpha * 0.24f)));
	}

	private static void renderRows(GuiGraphicsExtractor graphics, Minecraft minecraft, float visibleRows) {
		boolean flatItems = ClientConfig.flatItemList();
		// One extra entry above and up to ceil(scroll + visible) below are visited, so rows partly
		// scrolled past either edge still draw while they fade. For scroll 2.4 and 5 visible rows,
		// entries 1 to 8 are visited.
		int first = Math.max(0, Mth.floor(smoothScroll) - 1);
		int last = Math.min(displayedEntries.size() - 1, Mth.ceil(smoothScroll + visibleRows));
		for (int index = first; index <= last; index++) {
			// Fractional position relative to the viewport top; negative values are above it.
			float row = index - smoothScroll;
			float edgeAlpha = edgeAlpha(row, visibleRows);
			if (edgeAlpha <= 0.01f) {
				continue;
			}

			boolean selected = index == displayedSelection;
			// Cylinder look: each row of depth shrinks the card by 1.8% and moves it 2.6 units
			// left, so depth 3 gives scale 0.946 and x 24 - 7.8. Rows above the top use depth 0.
			float cylinderDepth = Mth.clamp(row, 0.0f, visibleRows);
			float itemScale = flatItems ? 1.0f : 1.0f - cylinderDepth * 0.018f;
			float x = LIST_X + (flatItems ? 0.0f : -cylinderDepth * 2.6f);
			// Rounded so card edges land on whole units.
			int y = LIST_Y + Math.round(row * ROW_STEP);

			graphics.pose().pushMatrix();
			graphics.pose().translate(x, y);
			graphics.pose().scale(itemScale, itemScale);
			renderRow(graphics, minecraft, displayedEntries.get(index), selected, edgeAlpha * popupProgress);
			// Drawn inside the row's transform, so the key badge scales and shifts with the
			// selected card.
			if (selected) {
				renderPickupKey(graphics, minecraft.font, edgeAlpha * popupProgress);
			}
			graphics.pose().popMatrix();
		}

		if (displayedEntries.size() > visibleRows) {
			renderScrollBar(graphics, visibleRows);
		}
	}

	private static void renderRow(GuiGraphicsExtractor graphics, Minecraft minecraft, LootEntry entry, boolean selected, float alpha) {
		int panelColor = selected ? ClientConfig.selectedPanelColor() : ClientConfig.panelColor();
		// The selected card starts at alpha 224 and others at 192, and the fade scales that; a
		// selected card at half fade gets 112.
		int baseColor = applyAlpha((selected ? 224 << 24 : 192 << 24) | panelColor, alpha);
		int alphaByte = Math.round(alpha * 255.0f);
		// Shadow at (3,4), mid layer at (1,2), then the card itself, drawn back to front.
		renderRoundedRect(graphics, 3, 4, PANEL_WIDTH, ROW_HEIGHT, withAlpha(0xFF111722, Math.round(alphaByte * 0.52f)));
		renderRoundedRect(graphics, 1, 2, PANEL_WIDTH, ROW_HEIGHT, withAlpha(0xFF222B3A, Math.round(alphaByte * 0.78f)));
		renderRoundedRect(graphics, 0, 0, PANEL_WIDTH, ROW_HEIGHT, baseColor);
		graphics.fill(2, 1, PANEL_WIDTH - 2, 2, withAlpha(0xFFD9ECFF, Math.round(alphaByte * (selected ? 0.62f : 0.40f))));
		graphics.fill(1, 2, 2, ROW_HEIGHT - 2, withAlpha(0xFFAFC8E2, Math.round(alphaByte * 0.35f)));
		graphics.fill(2, ROW_HEIGHT - 2, PANEL_WIDTH - 2, ROW_HEIGHT - 1, withAlpha(0xFF101622, Math.round(alphaByte * 0.65f)));
		// Darker well behind the item icon from x 3 to 34, with a light divider line at x 34.
		graphics.fill(3, 3, 34, ROW_HEIGHT - 3, withAlpha(selected ? 0xFF53647C : 0xFF303A4B, Math.round(alphaByte * 0.72f)));
		graphics.fill(34, 3, 35, ROW_HEIGHT - 3, withAlpha(0xFFD9ECFF, Math.round(alphaByte * 0.48f)));
		if (selected) {
			// Accent bar along the left edge, shown only on the selected card.
			graphics.fill(0, 3, 3, ROW_HEIGHT - 3, withAlpha(0xFF000000 | ClientConfig.accentColor(), alphaByte));
		}
		// The frame sprite goes on top of the drawn layers; when assets are gated off, those
		// layers alone form the card.
		blitFrame(graphics, cardFrame(selected), 0, 0, PANEL_WIDTH, ROW_HEIGHT, alpha);

		ItemStack stack = entry.displayStack();
		graphics.item(stack, 10, 6);
		// The count text comes from the entry rather than from the stack's own count.
		graphics.itemDecorations(minecraft.font, stack, 10, 6, entry.countLabel());
		if (ClientConfig.rarityBorderMode()) {
			renderRarityBorder(graphics, entry.rarityColor(), alphaByte, selected);
		} else {
			// The diamond is centred on the card's left edge at y 14, halfway down the 28-unit
			// row.
			renderRarityDiamond(graphics, 0, 14, entry.rarityTier(), entry.rarityColor(), alphaByte, entry.hasCustomRarity());
		}

		boolean newItem = entry.isNewToPlayer();
		// If the NEW label is 20 wide, it starts at 151 and the name must end by 146, leaving 43
		// to 146 for the name.
		int newLabelX = PANEL_WIDTH - 5 - minecraft.font.width(NEW_LABEL);
		int backgroundNameLimit = newItem ? newLabelX - 5 : PANEL_WIDTH - 5;
		int nameLeft = 43;
		// Preserve usable space even if the optional label is unusually wide.
		int nameRight = Math.max(nameLeft + 12, backgroundNameLimit);
		renderScrollingName(graphics, minecraft.font, entry.displayName(), nameLeft, nameRight, 9,
				withAlpha(selected ? 0xFFFFFFFF : 0xFFE8EDF4, alphaByte));
		if (newItem) {
			// Drawn after the name so it sits above the scrolling text.
			graphics.text(minecraft.font, NEW_LABEL, newLabelX, 9, withAlpha(0xFFFFD65A, alphaByte), true);
		}
	}

	/**
	 * Draws a 2-unit frame in the rarity colour inside the card edges: top band y 1-3, bottom y
	 * 25-27, left x 0-3, right x 173-176. A 1-unit white line sits just under the top band. The
	 * colour's own alpha is discarded and replaced by alphaByte, at 96% for the selected card and
	 * 80% otherwise.
	 */
	static void renderRarityBorder(GuiGraphicsExtractor graphics, int rarityColor, int alphaByte, boolean selected) {
		int thickness = 2;
		int color = withAlpha(0xFF000000 | (rarityColor & 0x00FFFFFF), Math.round(alphaByte * (selected ? 0.96f : 0.80f)));
		int highlight = withAlpha(0xFFFFFFFF, Math.round(alphaByte * (selected ? 0.56f : 0.38f)));
		graphics.fill(2, 1, PANEL_WIDTH - 2, 1 + thickness, color);
		graphics.fill(2, ROW_HEIGHT - 1 - thickness, PANEL_WIDTH - 2, ROW_HEIGHT - 1, color);
		graphics.fill(0, 3, thickness + 1, ROW_HEIGHT - 3, color);
		graphics.fill(PANEL_WIDTH - thickness - 1, 3, PANEL_WIDTH, ROW_HEIGHT - 3, color);
		graphics.fill(3, 3, PANEL_WIDTH - 3, 4, highlight);
	}

	static void renderRarityDiamond(
			GuiGraphicsExtractor graphics,
			int centre,
			int y,
			LootRarityTier tier,
			int color,
			int alphaByte,
			boolean customOverride
	) {
		// Without licensed assets a drawn diamond replaces the tier sprite.
		if (!LicensedResourcePackGate.licensedAssetsAllowed()) {
			renderProceduralRarityDiamond(graphics, centre, y, color, alphaByte);
			return;
		}
		// Texture mode draws the sprite in its own colours under a white tint; a custom rarity
		// colour always forces tinting.
		boolean textureMode = ClientConfig.useRarityTextureColors() && !customOverride;
		Identifier sprite = tier.sprite(textureMode);
		float spriteAlpha = Mth.clamp(alphaByte, 0, 255) / 255.0f;
		int size = 16;
		// A 16-unit sprite placed 7 units before the given point, so its centre falls within one
		// unit of it.
		int left = centre - 7;
		int top = y - 7;
		// The pulse runs from the wall clock rather than the frame delta, moving between 0 and 1
		// once per 1.35 s.
		float pulse = 0.5f + 0.5f * Mth.sin((float) (System.nanoTime() * 1.0E-9d * (Math.PI * 2.0d / RARITY_GLOW_CYCLE_SECONDS)));
		// At full alpha and pulse 0.5 the glow alpha is 0.20, about 51 out of 255.
		float glowAlpha = spriteAlpha * Mth.lerp(pulse, RARITY_GLOW_MIN_ALPHA, RARITY_GLOW_MAX_ALPHA);
		if (textureMode) {
			// The glow is the same sprite drawn one unit larger on every side, behind the main
			// sprite.
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, left - 1, top - 1, size + 2, size + 2,
					withAlpha(0xFFFFFFFF, Math.round(glowAlpha * 255.0f)));
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, left, top, size, size, withAlpha(0xFFFFFFFF, alphaByte));
			return;
		}

		float red = ((color >> 16) & 0xFF) / 255.0f;
		float green = ((color >> 8) & 0xFF) / 255.0f;
		float blue = (color & 0xFF) / 255.0f;
		// Each channel is brightened as c * 1.15 + 0.10 and clamped: red 200 (0.784) gives 1.002,
		// clamped to 255, and 100 (0.392) gives 0.551, about 141.
		float glowRed = Mth.clamp(red * 1.15f + 0.10f, 0.0f, 1.0f);
		float glowGreen = Mth.clamp(green * 1.15f + 0.10f, 0.0f, 1.0f);
		float glowBlue = Mth.clamp(blue * 1.15f + 0.10f, 0.0f, 1.0f);
		int glowColor = (Math.round(glowRed * 255.0f) << 16) | (Math.round(glowGreen * 255.0f) << 8) | Math.round(glowBlue * 255.0f);
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, left - 1, top - 1, size + 2, size + 2,
				withAlpha(glowColor, Math.round(glowAlpha * 255.0f)));
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, left, top, size, size, withAlpha(color, alphaByte));
	}

	/**
	 * Builds a diamond from axis-aligned fills by rotating the pose 45° around the given point.
	 */
	private static void renderProceduralRarityDiamond(
			GuiGraphicsExtractor graphics,
			int centre,
			int y,
			int color,
			int alphaByte
	) {
		int alpha = Mth.clamp(alphaByte, 0, 255);
		int red = (color >> 16) & 0xFF;
		int green = (color >> 8) & 0xFF;
		int blue = color & 0xFF;
		// Each channel moves 72 up for the highlight and 72 down for the shadow, clamped to 0-255:
		// red 200 gives 255 and 128.
		int highlight = (Math.min(255, red + 72) << 16) | (Math.min(255, green + 72) << 8) | Math.min(255, blue + 72);
		int shadow = (Math.max(0, red - 72) << 16) | (Math.max(0, green - 72) << 8) | Math.max(0, blue - 72);

		graphics.pose().pushMatrix();
		graphics.pose().translate(centre, y);
		graphics.pose().rotate((float) Math.toRadians(45.0d));
		// A dark 12-unit square as the outline, an 8-unit body, then a highlight band in the upper
		// half and a shadow band in the lower half.
		graphics.fill(-6, -6, 6, 6, withAlpha(0xFF111111, alpha));
		graphics.fill(-4, -4, 4, 4, withAlpha(0xFF000000 | color, alpha));
		graphics.fill(-3, -3, 3, -1, withAlpha(0xFF000000 | highlight, alpha));
		graphics.fill(-3, 1, 3, 3, withAlpha(0xFF000000 | shadow, alpha));
		graphics.pose().popMatrix();
	}

	private static void renderScrollingName(GuiGraphicsExtractor graphics, Font font, Component name, int left, int right, int y, int color) {
		int availableWidth = right - left;
		int width = font.width(name);
		// Names that fit are drawn still, with no clipping.
		if (width <= availableWidth) {
			graphics.text(font, name, left, y, color, true);
			return;
		}

		int overflow = width - availableWidth;
		// The offset runs between 0 and overflow, so the name's right end lines up with the right
		// limit at the far point.
		int oscillation = Math.round(marqueeOffset(overflow));

		// Pad the clip slightly so glyph shadows are not cut off; the clip is computed in screen space.
		TransformedScissor clip = transformedScissor(graphics,
				left - MARQUEE_CLIP_PADDING, y - 2,
				right + MARQUEE_CLIP_PADDING, y + font.lineHeight + 2);
		// A scale small enough to collapse the clip box skips the name entirely.
		if (clip.right() <= clip.left() || clip.bottom() <= clip.top()) {
			return;
		}

		// The scissor is set with an identity pose; the text itself is drawn through the current pose.
		graphics.pose().pushMatrix();
		graphics.pose().identity();
		graphics.enableScissor(clip.left(), clip.top(), clip.right(), clip.bottom());
		// The scissor stays active after the pop until disableScissor, so only the text call below
		// is clipped.
		graphics.pose().popMatrix();
		graphics.text(font, name, left - oscillation, y, color, true);
		graphics.disableScissor();
	}

	/** Horizontal marquee offset: pause, scroll to the end, pause, scroll back. */
	private static float marqueeOffset(int overflow) {
		// At 2.0 s the phase is 2.0, which is past the 1.2 s pause; the remaining 0.8 s is half of
		// the 1.6 s travel, smoothStep(0.5) is 0.5, and the offset is half the overflow.
		float cycle = MARQUEE_START_PAUSE + MARQUEE_TRAVEL_TIME + MARQUEE_END_PAUSE + MARQUEE_TRAVEL_TIME;
		float phase = marqueeElapsed % cycle;
		if (phase < MARQUEE_START_PAUSE) {
			return 0.0f;
		}
		phase -= MARQUEE_START_PAUSE;
		if (phase < MARQUEE_TRAVEL_TIME) {
			return overflow * smoothStep(phase / MARQUEE_TRAVEL_TIME);
		}
		phase -= MARQUEE_TRAVEL_TIME;
		if (phase < MARQUEE_END_PAUSE) {
			return overflow;
		}
		phase -= MARQUEE_END_PAUSE;
		return overflow * (1.0f - smoothStep(phase / MARQUEE_TRAVEL_TIME));
	}

	/**
	 * Returns 3t² - 2t³ on the clamped input, easing 0 to 1 with zero slope at both ends; 0.25
	 * gives 0.15625.
	 */
	private static float smoothStep(float value) {
		float clamped = Mth.clamp(value, 0.0f, 1.0f);
		return clamped * clamped * (3.0f - 2.0f * clamped);
	}

	/**
	 * Under the tilt the four corners no longer form an axis-aligned box, so each edge is chosen
	 * from the corners separately. The inner x bound keeps the clip from reaching past the name
	 * area at any height. The outer y bound covers the whole tilted line.
	 */
	private static TransformedScissor transformedScissor(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom) {
		Matrix3x2fStack pose = graphics.pose();
		Vector2f topLeft = pose.transformPosition(left, top, new Vector2f());
		Vector2f bottomLeft = pose.transformPosition(left, bottom, new Vector2f());
		Vector2f topRight = pose.transformPosition(right, top, new Vector2f());
		Vector2f bottomRight = pose.transformPosition(right, bottom, new Vector2f());

		// Horizontal edges take the inner bound of the transformed corners, vertical edges the outer bound.
		int screenLeft = Mth.ceil(Math.max(topLeft.x(), bottomLeft.x()));
		int screenRight = Mth.floor(Math.min(topRight.x(), bottomRight.x()));
		int screenTop = Mth.floor(Math.min(Math.min(topLeft.y(), bottomLeft.y()),
				Math.min(topRight.y(), bottomRight.y())));
		int screenBottom = Mth.ceil(Math.max(Math.max(topLeft.y(), bottomLeft.y()),
				Math.max(topRight.y(), bottomRight.y())));
		// Ceil on left and floor on right round the width inward; floor on top and ceil on bottom
		// round the height outward.
		return new TransformedScissor(screenLeft, screenTop, screenRight, screenBottom);
	}

	/**
	 * A clip rectangle in screen pixels, after the pose is applied.
	 */
	private record TransformedScissor(int left, int top, int right, int bottom) {
	}

	private static void renderPickupKey(GuiGraphicsExtractor graphics, Font font, float alpha) {
		// The badge sits 22 units left of the card and 6 units down, centred in the 28-unit row.
		int x = -22;
		int y = 6;
		int alphaByte = Math.round(alpha * 255.0f);
		renderRoundedRect(graphics, x + 2, y + 2, 16, 16, withAlpha(0xFF0A101A, Math.round(alphaByte * 0.52f)));
		renderRoundedRect(graphics, x, y, 16, 16, withAlpha(0xFF344155, Math.round(alphaByte * 0.88f)));
		graphics.fill(x + 1, y + 1, x + 15, y + 2, withAlpha(0xFFD9ECFF, Math.round(alphaByte * 0.50f)));
		blitFrame(graphics, HOTBAR_FRAME, x, y, 16, 16, alpha);
		blitFrame(graphics, KEY_FRAME, x, y, 16, 16, alpha);

		String key = PickLootClient.PICK_SELECTED.getTranslatedKeyMessage().getString().toUpperCase();
		// The upper-cased key name is cut to 12 units so it fits inside the 16-unit badge, then
		// centred; a 6-wide label starts 5 units in.
		key = font.plainSubstrByWidth(key, 12);
		graphics.text(font, key, x + (16 - font.width(key)) / 2, y + 4, withAlpha(-1, alphaByte), true);
	}

	private static void renderControlTutorial(GuiGraphicsExtractor graphics, Font font, float alpha, int x, int y) {
		List<Component> hints = controlHints();
		// The panel height follows the number of hints, which in turn depends on the current key
		// bindings.
		int height = tutorialPanelHeight(hints.size());
		int alphaByte = Math.round(alpha * 255.0f);
		renderRoundedRect(graphics, x + 2, y + 3, PANEL_WIDTH, height, withAlpha(0xFF0A101A, Math.round(alphaByte * 0.42f)));
		renderRoundedRect(graphics, x, y, PANEL_WIDTH, height, withAlpha(0xFF273244, Math.round(alphaByte * 0.78f)));
		graphics.fill(x + 2, y + 1, x + PANEL_WIDTH - 2, y + 2, withAlpha(0xFFD9ECFF, Math.round(alphaByte * 0.35f)));
		blitFrame(graphics, CARD_FRAME, x, y, PANEL_WIDTH, height, alpha);
		blitFrame(graphics, TUTORIAL_FRAME, x, y, PANEL_WIDTH, height, alpha);

		for (int index = 0; index < hints.size(); index++) {
			// Hints sit 10 units apart, starting 4 units below the panel top.
			drawFitted(graphics, font, hints.get(index), x + 5, y + 4 + index * 10, alphaByte);
		}
	}

	private static List<Component> controlHints() {
		// There are five possible hints, so the list never grows past its initial capacity.
		// Unbound keys drop their hints.
		List<Component> hints = new ArrayList<>(5);
		if (!PickLootClient.PICK_SELECTED.isUnbound()) {
			hints.add(Component.translatable("hud.pickloot.hint.single",
					PickLootClient.PICK_SELECTED.getTranslatedKeyMessage()));
		}
		if (!PickLootClient.PICKUP_ALL.isUnbound()) {
			hints.add(Component.translatable("hud.pickloot.hint.all_direct",
					PickLootClient.PICKUP_ALL.getTranslatedKeyMessage()));
		}
		// The combined hint needs both the modifier and the pick key bound, since it names both.
		if (!PickLootClient.PICKUP_ALL_MODIFIER.isUnbound() && !PickLootClient.PICK_SELECTED.isUnbound()) {
			hints.add(Component.translatable("hud.pickloot.hint.all",
					PickLootClient.PICKUP_ALL_MODIFIER.getTranslatedKeyMessage(),
					PickLootClient.PICK_SELECTED.getTranslatedKeyMessage()));
		}
		// The scroll hint depends on the config setting rather than a binding, and names the
		// modifier key only when one is required.
		if (ClientConfig.mouseWheelEnabled()) {
			hints.add(PickLootClient.scrollModifierRequired()
					? Component.translatable("hud.pickloot.hint.scroll_modifier",
							PickLootClient.SCROLL_MODIFIER.getTranslatedKeyMessage())
					: Component.translatable("hud.pickloot.hint.scroll_free"));
		}
		if (!PickLootClient.FILTER_MODE.isUnbound()) {
			hints.add(Component.translatable("hud.pickloot.hint.filter",
					PickLootClient.FILTER_MODE.getTranslatedKeyMessage()));
		}
		return hints;
	}

	private static int tutorialPanelHeight(int hintCount) {
		// 10 units per hint plus 2, with at least 12 so an empty list still shows a panel; three
		// hints give 32.
		return Math.max(12, hintCount * 10 + 2);
	}

	/** Editor preview drawn at full opacity with sample items, independent of the popup fade. */
	static void renderEditorPreview(
			GuiGraphicsExtractor graphics,
			Minecraft minecraft,
			int hudX,
			int hudY,
			int controlsX,
			int controlsY
	) {
		// Uses the configured scale with no progress factor or slide, at positions passed in by
		// the caller instead of read from the config.
		float hudScale = ClientConfig.hudScale();
		graphics.pose().pushMatrix();
		graphics.pose().translate(normalizedX(graphics, hudX), normalizedY(graphics, hudY));
		graphics.pose().scale(hudScale, hudScale);
		boolean flatItems = ClientConfig.flatItemList();
		if (!flatItems) {
			graphics.pose().rotate((float) Math.toRadians(PANEL_ROLL_DEGREES));
		}
		renderHeader(graphics, minecraft.font, 1.0f);
		// Three fixed sample stacks; the first one is drawn as selected and carries the key badge.
		ItemStack[] previews = {
				new ItemStack(Items.DIAMOND, 3),
				new ItemStack(Items.OAK_PLANKS, 16),
				new ItemStack(Items.REDSTONE, 8)
		};
		for (int index = 0; index < previews.length; index++) {
			// Depth equals the index because the preview never scrolls.
			float cylinderDepth = index;
			float itemScale = flatItems ? 1.0f : 1.0f - cylinderDepth * 0.018f;
			float x = LIST_X + (flatItems ? 0.0f : -cylinderDepth * 2.6f);
			graphics.pose().pushMatrix();
			graphics.pose().translate(x, LIST_Y + index * ROW_STEP);
			graphics.pose().scale(itemScale, itemScale);
			renderPreviewRow(graphics, minecraft, previews[index], index == 0);
			if (index == 0) {
				renderPickupKey(graphics, minecraft.font, 1.0f);
			}
			graphics.pose().popMatrix();
		}
		graphics.pose().popMatrix();
		// The controls preview uses its own origin and scale, like the live popup.
		graphics.pose().pushMatrix();
		graphics.pose().translate(normalizedX(graphics, controlsX), normalizedY(graphics, controlsY));
		float controlsScale = ClientConfig.controlsScale();
		graphics.pose().scale(controlsScale, controlsScale);
		if (!ClientConfig.flatControls()) {
			graphics.pose().rotate((float) Math.toRadians(PANEL_ROLL_DEGREES));
		}
		renderControlTutorial(graphics, minecraft.font, 1.0f, 0, 0);
		graphics.pose().popMatrix();
	}

	/**
	 * Same layering as renderRow with fixed alphas in place of the fade: 0x85 = 133 ≈ 0.52 × 255,
	 * 0xC7 = 199 ≈ 0.78 × 255, 0xB8 = 184 ≈ 0.72 × 255 and 0x7A = 122 ≈ 0.48 × 255. The highlight
	 * lines, the NEW label and the marquee are left out.
	 */
	private static void renderPreviewRow(GuiGraphicsExtractor graphics, Minecraft minecraft, ItemStack stack, boolean selected) {
		int panelColor = selected ? ClientConfig.selectedPanelColor() : ClientConfig.panelColor();
		int backgroundColor = (selected ? 224 << 24 : 192 << 24) | panelColor;
		renderRoundedRect(graphics, 3, 4, PANEL_WIDTH, ROW_HEIGHT, 0x85111722);
		renderRoundedRect(graphics, 1, 2, PANEL_WIDTH, ROW_HEIGHT, 0xC7222B3A);
		renderRoundedRect(graphics, 0, 0, PANEL_WIDTH, ROW_HEIGHT, backgroundColor);
		graphics.fill(3, 3, 34, ROW_HEIGHT - 3, selected ? 0xB853647C : 0xB8303A4B);
		graphics.fill(34, 3, 35, ROW_HEIGHT - 3, 0x7AD9ECFF);
		if (selected) {
			graphics.fill(0, 3, 3, ROW_HEIGHT - 3, 0xFF000000 | ClientConfig.accentColor());
		}
		blitFrame(graphics, cardFrame(selected), 0, 0, PANEL_WIDTH, ROW_HEIGHT, 1.0f);
		graphics.item(stack, 10, 6);
		graphics.itemDecorations(minecraft.font, stack, 10, 6, Integer.toString(stack.getCount()));
		// The tier is classified from the stack itself, and its configured colour is used.
		LootRarityTier tier = VanillaLootHierarchy.classify(stack);
		if (ClientConfig.rarityBorderMode()) {
			renderRarityBorder(graphics, tier.configuredColor(), 255, selected);
		} else {
			renderRarityDiamond(graphics, 0, 14, tier, tier.configuredColor(), 255, false);
		}
		// The sample names are short enough that they are drawn without clipping.
		graphics.text(minecraft.font, stack.getHoverName(), 43, 9, -1, true);
	}

	/**
	 * Hit box for dragging the list in the editor. Fixed margins are scaled and added to the
	 * origin: -5 left, -48 top (above the header at -43), +208 right and +105 bottom. At scale 1
	 * with left 100 it spans x 95 to 308.
	 */
	static LayoutBounds hudEditorBounds(GuiGraphicsExtractor graphics, int hudX, int hudY) {
		float scale = ClientConfig.hudScale();
		int left = Math.round(normalizedX(graphics, hudX));
		int top = Math.round(normalizedY(graphics, hudY));
		return new LayoutBounds(
				Math.round(left - 5.0f * scale),
				Math.round(top - 48.0f * scale),
				Math.round(left + 208.0f * scale),
				Math.round(top + 105.0f * scale)
		);
	}

	/**
	 * The 3-unit left and top margins are not scaled; width and height are. At scale 1 with three
	 * bound hints, the panel height is 32 and the box ends 39 below the origin.
	 */
	static LayoutBounds controlsEditorBounds(GuiGraphicsExtractor graphics, int controlsX, int controlsY) {
		float scale = ClientConfig.controlsScale();
		int left = Math.round(normalizedX(graphics, controlsX));
		int top = Math.round(normalizedY(graphics, controlsY));
		int panelHeight = tutorialPanelHeight(controlHints().size());
		return new LayoutBounds(
				left - 3,
				top - 3,
				Math.round(left + (PANEL_WIDTH + 6) * scale),
				Math.round(top + (panelHeight + 7) * scale)
		);
	}

	// Maps a configured position in the range 0-1000 onto the GUI width or height.
	private static float normalizedX(GuiGraphicsExtractor graphics, int value) {
		// Values outside 0-1000 are clamped; 500 on a 480-wide GUI gives 240.
		return graphics.guiWidth() * Mth.clamp(value, 0, 1_000) / 1_000.0f;
	}

	private static float normalizedY(GuiGraphicsExtractor graphics, int value) {
		return graphics.guiHeight() * Mth.clamp(value, 0, 1_000) / 1_000.0f;
	}

	/**
	 * A rectangle in GUI coordinates; contains includes all four edges.
	 */
	record LayoutBounds(int left, int top, int right, int bottom) {
		boolean contains(double x, double y) {
			return x >= left && x <= right && y >= top && y <= bottom;
		}
	}

	private static void renderScrollBar(GuiGraphicsExtractor graphics, float visibleRows) {
		// Placed 4 units to the right of the cards, at x 24 + 176 + 4 = 204.
		int x = LIST_X + PANEL_WIDTH + SCROLL_BAR_GAP;
		// With 5 visible rows the track is 155 tall.
		int trackHeight = Math.round(visibleRows * ROW_STEP);
		int alpha = Math.round(popupProgress * 255.0f);
		graphics.pose().pushMatrix();
		graphics.nextStratum();
		graphics.fill(x, LIST_Y, x + 2, LIST_Y + trackHeight, withAlpha(-1, Math.round(alpha * 0.25f)));
		float thumbRatio = visibleRows / displayedEntries.size();
		// With 10 entries and 5 visible rows, the thumb is round(155 × 0.5) = 78 tall, never less
		// than 10.
		int thumbHeight = Math.max(10, Math.round(trackHeight * thumbRatio));
		float maxScroll = displayedEntries.size() - visibleRows;
		float scrollRatio = maxScroll <= 0.0f ? 0.0f : Mth.clamp(smoothScroll / maxScroll, 0.0f, 1.0f);
		// With a scroll of 2.5 out of 5, the ratio is 0.5 and the thumb top is -24 + round(77 ×
		// 0.5) = 15.
		int thumbY = LIST_Y + Math.round((trackHeight - thumbHeight) * scrollRatio);
		renderRoundedRect(graphics, x, thumbY, 2, thumbHeight, withAlpha(-1, alpha));
		graphics.pose().popMatrix();
	}

	private static void drawFitted(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int alpha) {
		// Keeps the first line wrapped at PANEL_WIDTH - 10, so with x + 5 the text has 5 units of
		// margin on each side.
		FormattedCharSequence fitted = font.split(text, PANEL_WIDTH - 10).getFirst();
		graphics.text(font, fitted, x, y, withAlpha(0xFFF4F7FB, alpha), true);
	}

	private static float edgeAlpha(float row, float visibleRows) {
		// Above the top, rows fade 1.5 per row: row -0.5 gives 0.25, and from about -0.67 they are
		// fully transparent.
		if (row < 0.0f) {
			return Mth.clamp(1.0f + row * 1.5f, 0.0f, 1.0f);
		}
		if (row > visibleRows - 1.0f) {
			// Below the last full row, rows fade 1 per row: with 5 visible, row 4.5 gives 0.5 and
			// row 5 gives 0.
			return Mth.clamp(1.0f - (row - (visibleRows - 1.0f)), 0.0f, 1.0f);
		}
		return 1.0f;
	}

	private static int applyAlpha(int color, float alpha) {
		// Scales the colour's existing alpha rather than replacing it: 224 at 0.5 gives 112.
		int sourceAlpha = color >>> 24;
		return withAlpha(color, Math.round(sourceAlpha * Mth.clamp(alpha, 0.0f, 1.0f)));
	}

	private static int withAlpha(int color, int alpha) {
		// Replaces the top byte with the clamped alpha; -1 with 128 gives 0x80FFFFFF.
		return (color & 0x00FFFFFF) | (Mth.clamp(alpha, 0, 255) << 24);
	}

	private static void renderRoundedRect(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
		// Two overlapping fills leave each corner one unit short, which gives the rounded look.
		graphics.fill(x + 1, y, x + width - 1, y + height, color);
		graphics.fill(x, y + 1, x + width, y + height - 1, color);
	}

	/** Skips frame sprites when licensed assets are not allowed; the procedural layers remain. */
	private static void blitFrame(
			GuiGraphicsExtractor graphics,
			Identifier sprite,
			int x,
			int y,
			int width,
			int height,
			float alpha
	) {
		if (!LicensedResourcePackGate.licensedAssetsAllowed()) {
			return;
		}
		// Near-zero alpha draws nothing, and near-full alpha uses the overload without an alpha
		// argument.
		float clampedAlpha = Mth.clamp(alpha, 0.0f, 1.0f);
		if (clampedAlpha <= 0.001f) {
			return;
		}
		if (clampedAlpha >= 0.999f) {
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, width, height);
			return;
		}
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, width, height, clampedAlpha);
	}

	private static Identifier cardFrame(boolean selected) {
		return selected ? SELECTED_CARD_FRAME : CARD_FRAME;
	}

	private static float frameDelta() {
		long now = System.nanoTime();
		// The first call only records the time and reports zero, so the first frame does not
		// animate.
		if (lastFrameNanos < 0L) {
			lastFrameNanos = now;
			return 0.0f;
		}
		// Cap long stalls so a single frame cannot jump the animation too far.
		float delta = Math.min((now - lastFrameNanos) / 1_000_000_000.0f, 0.1f);
		lastFrameNanos = now;
		return delta;
	}

	private static float damp(float current, float target, float speed, float deltaSeconds) {
		// The step does not depend on frame rate: two frames of d move as far as one frame of 2d.
		// At speed 15 and 1/60 s the step is about 0.22.
		float amount = 1.0f - (float) Math.exp(-speed * deltaSeconds);
		return Mth.lerp(amount, current, target);
	}

	private static float easeOutCubic(float value) {
		// 0.2 gives 1 - 0.8³ = 0.488; inputs outside 0-1 are clamped first.
		float inverse = 1.0f - Mth.clamp(value, 0.0f, 1.0f);
		return 1.0f - inverse * inverse * inverse;
	}

	private static void reset() {
		popupProgress = 0.0f;
		smoothScroll = 0.0f;
		// Zeroes all popup and animation state; the header cache is kept, because it is checked
		// against the title setting and language anyway.
		lastFrameNanos = -1L;
		marqueeElapsed = 0.0f;
		hudWasActive = false;
		displayedEntries = List.of();
		displayedSelection = 0;
	}
}
