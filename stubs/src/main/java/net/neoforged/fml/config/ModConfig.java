// Stand-in for NeoForge's ModConfig: only its Type, which names the side a config belongs to.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }
}
