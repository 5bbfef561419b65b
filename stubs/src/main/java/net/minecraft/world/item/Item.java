// Stand-in for Minecraft's Item: rarity, durability, stack size and the tags it is in.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

/**
 * Tags live in a set filled by tag() instead of registry holders bound from data; stack size and
 * durability come from Properties, not item components.
 */
public class Item implements ItemLike {
    private final Properties properties;
    private final Set<TagKey<Item>> tags = new HashSet<>();

    public Item(Properties properties) {
        this.properties = properties;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath();
    }

    public Rarity rarity() {
        return properties.rarity;
    }

    public int maxDamage() {
        return properties.maxDamage;
    }

    public int maxStackSize() {
        return properties.maxDamage > 0 ? 1 : properties.maxStackSize;
    }

    public boolean is(TagKey<Item> tag) {
        return tags.contains(tag);
    }

    /** Host side: puts the item in a tag, as a data pack would. */
    public Item tag(TagKey<Item> tag) {
        tags.add(tag);
        return this;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }

    public static class Properties {
        private Rarity rarity = Rarity.COMMON;
        private int maxDamage;
        private int maxStackSize = 64;

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
