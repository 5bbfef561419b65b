/*
 * Builds a paged editor for the values in the client config spec: boolean values get a button that
 * flips and saves at once, and every other value gets a text box. The constructor flattens the
 * spec into one settings list, and init lays out only the current page's rows, keeping inputs and
 * visible aligned by index. savePage checks every text box on the page before writing any of them,
 * then saves the spec and asks LootState for a refresh. Paging and closing both go through
 * savePage, so one invalid entry keeps the user on the page with its text turned red.
 */
package com.normenia.pickloot.client;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

final class BasicConfigScreen extends Screen {
    private record Setting(String key, ModConfigSpec.ConfigValue<?> value, int min, int max) {}

    private final Screen parent;
    private final List<Setting> settings = new ArrayList<>();
    private final List<EditBox> inputs = new ArrayList<>();
    private final List<Setting> visible = new ArrayList<>();
    private int page;
    private int pageSize;
    private Button done;
    private Button previous;
    private Button next;

    BasicConfigScreen(Screen parent) {
        super(Component.translatable("screen.pickloot.open_settings"));
        this.parent = parent;
        // Walks exactly two levels: top-level entries that are sections, then the values directly
        // inside each section; top-level values and deeper subsections are not collected.
        for (Map.Entry<String, Object> section : ClientConfig.SPEC.getValues().valueMap().entrySet()) {
            if (section.getValue() instanceof UnmodifiableConfig config) {
                for (Map.Entry<String, Object> value : config.valueMap().entrySet()) {
                    if (value.getValue() instanceof ModConfigSpec.ConfigValue<?> configValue) {
                        settings.add(new Setting(value.getKey(), configValue, 0, 0));
                    }
                }
            }
        }
    }


    @Override
    protected void init() {
        inputs.clear();
        visible.clear();
        // Each row takes 27 pixels, and about 100 pixels are left for the title and bottom
        // buttons; a page always has at least one row, e.g. height 400 gives 300 / 27 = 11 rows.
        pageSize = Math.max(1, (height - 100) / 27);
        // Re-clamps the page after a resize so it never points past the last page: with 12
        // settings and 11 rows per page, the last page index is 11 / 11 = 1.
        page = Math.min(page, Math.max(0, (settings.size() - 1) / pageSize));
        int start = page * pageSize;
        int x = Math.max(12, width / 2 - 155);
        // Fields start just right of center and stretch to a right margin equal to the label
        // margin x, never narrower than 50 pixels.
        int fieldX = width / 2 + 45;
        for (int i = start; i < Math.min(start + pageSize, settings.size()); i++) {
            Setting setting = settings.get(i);
            visible.add(setting);
            int y = 40 + (i - start) * 27;
            // The current value's runtime type picks the widget, so a Boolean value never gets a
            // text box.
            if (setting.value().get() instanceof Boolean enabled) {
                Button button = Button.builder(Component.literal(Boolean.toString(enabled)), pressed -> {
                    @SuppressWarnings("unchecked")
                    ModConfigSpec.ConfigValue<Boolean> value = (ModConfigSpec.ConfigValue<Boolean>) setting.value();
                    boolean newValue = !value.get();
                    value.set(newValue);
                    pressed.setMessage(Component.literal(Boolean.toString(newValue)));
                    ClientConfig.SPEC.save();
                }).bounds(fieldX, y, Math.max(50, width - fieldX - x), 20).build();
                addRenderableWidget(button);
                // A null placeholder keeps inputs aligned by index with visible; savePage skips
                // these rows because their buttons already saved.
                inputs.add(null);
            } else {
                EditBox input = new EditBox(font, fieldX, y, Math.max(50, width - fieldX - x), 20,
                        Component.translatable("pickloot.configuration." + setting.key()));
                // Strings may be up to 80 characters; numeric text is capped at 12.
                input.setMaxLength(setting.value().get() instanceof String ? 80 : 12);
                input.setValue(String.valueOf(setting.value().get()));
                inputs.add(input);
                addRenderableWidget(input);
            }
        }
        previous = addRenderableWidget(Button.builder(Component.literal("<"), button -> navigate(-1))
                .bounds(width / 2 - 154, height - 30, 40, 20).build());
        done = addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 100, height - 30, 200, 20).build());
        next = addRenderableWidget(Button.builder(Component.literal(">"), button -> navigate(1))
                .bounds(width / 2 + 114, height - 30, 40, 20).build());
        previous.active = page > 0;
        next.active = (page + 1) * pageSize < settings.size();
    }

    private boolean savePage() {
        boolean valid = true;
        // Parsed values wait here by row index, so nothing is written unless every row on the page
        // passes.
        List<Object> pending = new ArrayList<>(Collections.nCopies(inputs.size(), null));
        for (int i = 0; i < inputs.size(); i++) {
            EditBox input = inputs.get(i);
            if (input == null) continue;
            Setting setting = visible.get(i);
            try {
                // Integer.valueOf throws NumberFormatException, a subclass of
                // IllegalArgumentException, so non-numeric text lands in the same catch as a spec
                // rejection; values that are not Integer are checked as their raw text.
                Object value = setting.value().get() instanceof Integer ? Integer.valueOf(input.getValue()) : input.getValue();
                ModConfigSpec.ValueSpec spec = (ModConfigSpec.ValueSpec) ClientConfig.SPEC.getSpec().get(setting.value().getPath());
                if (!spec.test(value)) throw new IllegalArgumentException();
                pending.set(i, value);
                input.setTextColor(0xFFFFFFFF);
            } catch (IllegalArgumentException error) {
                input.setTextColor(0xFFFF5555);
                valid = false;
            }
        }
        // All-or-nothing: a single red field leaves every value on the page unchanged.
        if (valid) {
            for (int i = 0; i < inputs.size(); i++) {
                if (inputs.get(i) != null) {
                    @SuppressWarnings("unchecked")
                    ModConfigSpec.ConfigValue<Object> value = (ModConfigSpec.ConfigValue<Object>) visible.get(i).value();
                    value.set(pending.get(i));
                }
            }
            ClientConfig.SPEC.save();
            LootState.INSTANCE.requestRefresh();
        }
        return valid;
    }

    private void navigate(int offset) {
        if (savePage()) {
            // The page moves only after a successful save; rebuildWidgets runs init again, which
            // clamps the page.
            page += offset;
            rebuildWidgets();
        }
    }

    @Override
    public void onClose() {
        // Closing is blocked while any field on the page is invalid.
        if (savePage()) minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        graphics.fill(0, 0, width, height, 0xC0101420);
        graphics.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
        for (int i = 0; i < visible.size(); i++) {
            String label = Component.translatable("pickloot.configuration." + visible.get(i).key()).getString();
            // Labels sit 6 pixels below their widget's top so they line up with the 20-pixel
            // field, and are cut to fit the left half.
            graphics.text(font, font.plainSubstrByWidth(label, Math.max(40, width / 2 - 60)), Math.max(12, width / 2 - 155), 46 + i * 27, 0xFFFFFFFF);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
    }
}
