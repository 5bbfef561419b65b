/*
 * Lets the player drag the loot panel and the controls panel to new screen positions and set each
 * panel's scale. Positions are held in thousandths of screen width and height (0 to 1000) and
 * drawn by LootHudRenderer's editor preview. Each frame caches the two panels' bounds, which
 * mouseClicked later uses to decide what a press grabs. A drag runs from beginDrag through
 * mouseDragged to mouseReleased, which saves the positions; the sliders save scale as they move,
 * and onClose saves positions once more before returning to the parent.
 */
package com.normenia.pickloot.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

final class HudLayoutScreen extends Screen {
	private final Screen parent;
	private DragTarget dragging = DragTarget.NONE;
	/**
	 * Working copies of the four positions in thousandths of screen width and height.
	 */
	private int hudX = ClientConfig.hudPositionX();
	private int hudY = ClientConfig.hudPositionY();
	private int controlsX = ClientConfig.controlsPositionX();
	private int controlsY = ClientConfig.controlsPositionY();
	private double dragOffsetX;
	private double dragOffsetY;
	private Component status = Component.empty();
	private int statusTicks;
	/**
	 * Bounds from the most recent frame; null until the first render, so clicks before it grab
	 * nothing.
	 */
	private LootHudRenderer.LayoutBounds lastHudBounds;
	private LootHudRenderer.LayoutBounds lastControlsBounds;

	HudLayoutScreen(final Screen parent) {
		super(Component.translatable("screen.pickloot.layout.title"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		final int gap = 5;
		final int buttonWidth = Math.min(150, (this.width - 30 - gap * 2) / 3);
		final int totalWidth = buttonWidth * 3 + gap * 2;
		final int x = (this.width - totalWidth) / 2;
		final int y = this.height - 28;
		final int sliderWidth = Math.min(280, this.width - 30);
		this.addRenderableWidget(new ScaleSlider((this.width - sliderWidth) / 2, this.height - 76, sliderWidth, 20, ClientConfig.hudScalePercent(), ScaleTarget.LOOT));
		this.addRenderableWidget(new ScaleSlider((this.width - sliderWidth) / 2, this.height - 52, sliderWidth, 20, ClientConfig.controlsScalePercent(), ScaleTarget.CONTROLS));
		this.addRenderableWidget(Button.builder(Component.translatable("screen.pickloot.layout.reset_positions"), button -> this.resetPositions()).bounds(x, y, buttonWidth, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("screen.pickloot.layout.reset_tutorial"), button -> this.resetTutorial()).bounds(x + buttonWidth + gap, y, buttonWidth, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose()).bounds(x + (buttonWidth + gap) * 2, y, buttonWidth, 20).build());
	}

	@Override
	public void tick() {
		// Counts down the 60 ticks a status message set by showStatus stays visible.
		if (this.statusTicks > 0) {
			--this.statusTicks;
		}
	}

	@Override
	public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
	}

	@Override
	public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
		LootHudRenderer.renderEditorPreview(graphics, this.minecraft, this.hudX, this.hudY, this.controlsX, this.controlsY);
		final LootHudRenderer.LayoutBounds hudBounds = LootHudRenderer.hudEditorBounds(graphics, this.hudX, this.hudY);
		final LootHudRenderer.LayoutBounds controlsBounds = LootHudRenderer.controlsEditorBounds(graphics, this.controlsX, this.controlsY);
		// Cached for mouseClicked, so hit-testing matches what was drawn this frame.
		this.lastHudBounds = hudBounds;
		this.lastControlsBounds = controlsBounds;
		graphics.outline(hudBounds.left(), hudBounds.top(), hudBounds.right() - hudBounds.left(), hudBounds.bottom() - hudBounds.top(), 0xFF55D6FF);
		graphics.outline(controlsBounds.left(), controlsBounds.top(), controlsBounds.right() - controlsBounds.left(), controlsBounds.bottom() - controlsBounds.top(), 0xFFFFB85C);
		graphics.text(this.font, Component.translatable("screen.pickloot.layout.loot_panel"), hudBounds.left() + 3, hudBounds.top() + 3, 0xFF55D6FF, true);
		graphics.text(this.font, Component.translatable("screen.pickloot.layout.controls_panel"), controlsBounds.left() + 3, controlsBounds.top() - 11, 0xFFFFB85C, true);
		graphics.centeredText(this.font, this.title, this.width / 2, 9, -1);
		graphics.centeredText(this.font, Component.translatable("screen.pickloot.layout.hint"), this.width / 2, 23, 0xFFAAB6C8);
		if (this.statusTicks > 0) {
			graphics.centeredText(this.font, this.status, this.width / 2, 37, 0xFF8DFF9B);
		}
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
		final double mouseX = event.x();
		final double mouseY = event.y();
		final int button = event.button();
		// Widgets get the press first, so a panel lying under a slider or button cannot be grabbed
		// through it.
		if (super.mouseClicked(event, doubleClick)) {
			return true;
		}
		if (button != 0) {
			return false;
		}
		// Controls are tested before the loot panel, so where the two overlap the controls panel
		// is picked.
		if (this.lastControlsBounds != null && this.lastControlsBounds.contains(mouseX, mouseY)) {
			this.beginDrag(DragTarget.CONTROLS, mouseX, mouseY, this.controlsX, this.controlsY);
			return true;
		}
		if (this.lastHudBounds != null && this.lastHudBounds.contains(mouseX, mouseY)) {
			this.beginDrag(DragTarget.HUD, mouseX, mouseY, this.hudX, this.hudY);
			return true;
		}
		return false;
	}

	@Override
	public boolean mouseDragged(final MouseButtonEvent event, final double dragX, final double dragY) {
		final double mouseX = event.x();
		final double mouseY = event.y();
		final int button = event.button();
		if (button == 0 && this.dragging != DragTarget.NONE) {
			// Subtracting the grab offset keeps the point under the cursor fixed on the panel; the
			// result is clamped to 0 to 1000.
			final int x = normalized(mouseX - this.dragOffsetX, this.width);
			final int y = normalized(mouseY - this.dragOffsetY, this.height);
			if (this.dragging == DragTarget.HUD) {
				this.hudX = x;
				this.hudY = y;
			} else {
				this.controlsX = x;
				this.controlsY = y;
			}
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(final MouseButtonEvent event) {
		final int button = event.button();
		if (button == 0 && this.dragging != DragTarget.NONE) {
			this.dragging = DragTarget.NONE;
			// Positions are saved at the end of every drag, not during it.
			this.savePositions();
			return true;
		}
		return super.mouseReleased(event);
	}

	private void beginDrag(final DragTarget target, final double mouseX, final double mouseY, final int x, final int y) {
		this.dragging = target;
		// Offset from the cursor to the panel's anchor in pixels; with width 800 and x 500 the
		// anchor is at 400, so a press at 430 gives 30, and dragging to 530 yields 500 pixels,
		// normalized to 625.
		this.dragOffsetX = mouseX - this.width * x / 1000.0;
		this.dragOffsetY = mouseY - this.height * y / 1000.0;
	}

	private static int normalized(final double coordinate, final int dimension) {
		// A zero-sized screen maps to 0 rather than dividing by zero.
		if (dimension <= 0) {
			return 0;
		}
		return Mth.clamp((int)Math.round(coordinate * 1000.0 / dimension), 0, 1000);
	}

	private void resetPositions() {
		this.hudX = ClientConfig.DEFAULT_HUD_POSITION_X;
		this.hudY = ClientConfig.DEFAULT_HUD_POSITION_Y;
		this.controlsX = ClientConfig.DEFAULT_CONTROLS_POSITION_X;
		this.controlsY = ClientConfig.DEFAULT_CONTROLS_POSITION_Y;
		// Defaults are saved at once, so the reset holds even if no drag follows.
		this.savePositions();
		this.showStatus("screen.pickloot.layout.positions_reset");
	}

	private void resetTutorial() {
		LootState.INSTANCE.resetControlTutorial();
		this.showStatus("screen.pickloot.layout.tutorial_reset");
	}

	private void showStatus(final String key) {
		this.status = Component.translatable(key);
		this.statusTicks = 60;
	}

	private void savePositions() {
		ClientConfig.setLayoutPositions(this.hudX, this.hudY, this.controlsX, this.controlsY);
	}

	@Override
	public void onClose() {
		this.savePositions();
		Minecraft.getInstance().gui.setScreen(this.parent);
	}

	private enum DragTarget {
		NONE,
		HUD,
		CONTROLS;

	}

	private enum ScaleTarget {
		LOOT,
		CONTROLS;

	}

	/**
	 * Slider that maps its 0 to 1 value to a scale percent from 45 to 120, clamped to the config's
	 * range, and writes the percent to ClientConfig as soon as it changes.
	 */
	private static final class ScaleSlider extends AbstractSliderButton {
		private int percent;
		private final ScaleTarget target;

		private ScaleSlider(final int x, final int y, final int width, final int height, final int percent, final ScaleTarget target) {
			super(x, y, width, height, Component.empty(), toSliderValue(percent));
			this.percent = clampScale(percent);
			this.target = target;
			// Runs after percent and target are set, since the label reads both.
			this.updateMessage();
		}

		@Override
		protected void updateMessage() {
			final String translationKey = this.target == ScaleTarget.LOOT ? "pickloot.configuration.hudScalePercent" : "pickloot.configuration.controlsScalePercent";
			this.setMessage(Component.translatable(translationKey).append(": " + this.percent + "%"));
		}

		@Override
		protected void applyValue() {
			// Example: value 0.5 gives 45 + 37.5 = 82.5, rounded to 83.
			final int updated = clampScale((int)Math.round(45.0 + this.value * 75.0));
			// An unchanged percent skips the config write, so movement within one step does not
			// save again.
			if (updated == this.percent) {
				return;
			}
			this.percent = updated;
			if (this.target == ScaleTarget.LOOT) {
				ClientConfig.setHudScalePercent(this.percent);
			} else {
				ClientConfig.setControlsScalePercent(this.percent);
			}
		}

		private static double toSliderValue(final int percent) {
			// Inverse of applyValue; 100 percent gives 55 / 75 ≈ 0.73.
			return (clampScale(percent) - 45) / 75.0;
		}

		private static int clampScale(final int percent) {
			return Mth.clamp(percent, ClientConfig.MIN_HUD_SCALE_PERCENT, ClientConfig.MAX_HUD_SCALE_PERCENT);
		}
	}
}
