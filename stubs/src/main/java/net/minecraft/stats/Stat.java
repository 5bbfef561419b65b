// Stand-in for Minecraft's Stat: one counted value, such as one item picked up.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
