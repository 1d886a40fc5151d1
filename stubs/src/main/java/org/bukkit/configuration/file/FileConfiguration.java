// Stand-in for the Bukkit API's FileConfiguration: a configuration that is saved to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    public void save(File file) throws IOException {
        // Creates no parent folders, unlike Bukkit's save.
        Files.writeString(file.toPath(), saveToString());
    }

    public abstract String saveToString();
}
