// Stand-in for the PlaceholderAPI plug-in (no registry here serves it): present on the server under
// the name PlaceholderAPI, it keeps the registered expansions by identifier.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.plugin.Plugin;

public class PlaceholderAPIPlugin implements Plugin {
    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    @Override
    public String getName() {
        return "PlaceholderAPI";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public void register(PlaceholderExpansion expansion) {
        expansions.put(expansion.getIdentifier().toLowerCase(), expansion);
    }

    public PlaceholderExpansion getExpansion(String identifier) {
        return expansions.get(identifier.toLowerCase());
    }
}
