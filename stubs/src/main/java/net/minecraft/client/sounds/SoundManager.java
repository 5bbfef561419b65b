// Stand-in for Minecraft's SoundManager. The stand-in host has no audio device: it records each
// sound it was asked to play.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public final class SoundManager {
    private final List<SimpleSoundInstance> played = new ArrayList<>();

    public void play(SimpleSoundInstance sound) {
        played.add(sound);
    }

    /** Host side: the sounds played, oldest first. */
    public List<SimpleSoundInstance> played() {
        return played;
    }
}
