// Stand-in for Minecraft's ResourceManager. The stand-in host's loaded packs are the classpath:
// a resource ns:path is the file assets/ns/path.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    Optional<Resource> getResource(Identifier id);

    ResourceManager CLASSPATH = id -> {
        URL url = Thread.currentThread().getContextClassLoader()
                .getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return Optional.ofNullable(url).map(Resource::new);
    };
}
