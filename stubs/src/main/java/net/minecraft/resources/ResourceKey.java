// Stand-in for Minecraft's ResourceKey: the id of an entry in a registry, such as a dimension.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public static <T> ResourceKey<T> create(ResourceKey<?> registry, Identifier id) {
        return new ResourceKey<>(registry.identifier(), id);
    }
}
