/*
 * Supplies the display adapter that ConfigurationCompat registers for VisualEditorLink entries.
 * Instead of an input widget, it places one button labelled with the library's OPEN text. Pressing
 * that button opens one of three editor screens, chosen by the config field's Java name, and
 * passes it the current field_1755 value as its parent.
 */
package com.normenia.pickloot.client;

import dev.toma.configuration.client.WidgetAdder;
import dev.toma.configuration.client.screen.WidgetPlacerHelper;
import dev.toma.configuration.client.theme.ConfigTheme;
import dev.toma.configuration.client.theme.adapter.DisplayAdapter;
import dev.toma.configuration.client.widget.ConfigEntryWidget;
import dev.toma.configuration.config.ConfigHolder;
import dev.toma.configuration.config.value.ConfigValue;

import java.lang.reflect.Field;

import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;

final class ConfigurationVisualEditorAdapter implements DisplayAdapter {

    @Override
    public void placeWidgets(
            ConfigHolder<?> holder,
            ConfigValue<?> value,
            Field field,
            ConfigTheme theme,
            WidgetAdder widgets
    ) {
        widgets.addConfigWidget(false, (x, y, width, height, configId) -> {
            // The left edge and width come from the library's placer helper, so the button lines
            // up with the value widgets of other entries.
            final int left = WidgetPlacerHelper.getLeft(x, width);
            final int availableWidth = WidgetPlacerHelper.getWidth(width);
            return class_4185.method_46430(
                    ConfigEntryWidget.OPEN,
                    button -> openEditor(field.getName())
            )
                    .method_46434(left, y, availableWidth, height)
                    .method_46431();
        });
    }

    /**
     * Dispatch uses the Java field name, so a renamed or newly added VisualEditorLink field
     * matches no branch and its button does nothing.
     */
    private static void openEditor(String fieldName) {
        final class_310 minecraft = class_310.method_1551();
        final class_437 parent = minecraft.field_1755;
        if ("visualPositionEditor".equals(fieldName)) {
            minecraft.method_1507(new HudLayoutScreen(parent));
        } else if ("visualColorEditor".equals(fieldName)) {
            minecraft.method_1507(new HudColorScreen(parent));
        } else if ("visualRarityEditor".equals(fieldName)) {
            minecraft.method_1507(new CustomRarityScreen(parent));
        }
    }
}
