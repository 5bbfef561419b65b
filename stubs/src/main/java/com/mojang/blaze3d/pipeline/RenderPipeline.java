// Stand-in for Minecraft's RenderPipeline: a named token, with no shaders or GPU state behind it.
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
