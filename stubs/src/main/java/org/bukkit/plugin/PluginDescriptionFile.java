// Stand-in for the Bukkit API: what a plug-in's plugin.yml says of it.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors;
    private final Map<String, String> commandUsages = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream in) throws IOException {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        // A missing name, version or main stays null here; Bukkit throws
        // InvalidDescriptionException.
        name = yaml.getString("name");
        version = yaml.getString("version");
        main = yaml.getString("main");
        // The single author key is ignored here; Bukkit adds it first.
        authors = yaml.getStringList("authors");
        if (yaml.get("commands") instanceof Map<?, ?> commands) {
            for (Object command : commands.keySet()) {
                commandUsages.put(command.toString(), yaml.getString("commands." + command + ".usage", "/" + command));
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return authors;
    }

    /** Each command's name with its usage line. */
    public Map<String, String> getCommands() {
        return commandUsages;
    }
}
