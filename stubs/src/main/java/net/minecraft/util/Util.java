// Stand-in for Minecraft's Util platform access. The stand-in host opens no desktop program: it
// records each file it was asked to open, so a run can show it.
package net.minecraft.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {
    }

    public static OS getPlatform() {
        return PLATFORM;
    }

    public static final class OS {
        private final List<File> opened = new ArrayList<>();

        public void openFile(File file) {
            opened.add(file);
        }

        /** Host side: the files asked to be opened, oldest first. */
        public List<File> opened() {
            return opened;
        }
    }
}
