// Stand-in for Minecraft's Resource: one file of a loaded pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public record Resource(URL location) {
    public InputStream open() throws IOException {
        return location.openStream();
    }
}
