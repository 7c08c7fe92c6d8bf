// Stand-in for a Minecraft server's console (no registry serves a server): it loads the built
// plug-in jar with the stand-in PlaceholderAPI beside it, enables it with its data folder under
// ./plugins, runs the lines typed on standard input, and prints what each player is sent.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Each typed line is trimmed and split on spaces, and its first word picks the action: join, quit,
 * console, papi or wait, or otherwise the name of an online player whose next word is a slash
 * command or one of click, tab, move, damage and perm. A wait of S seconds advances round(S*20)
 * single ticks, sleeping 50 ms after each. A line that throws prints the error with the help text,
 * and the plug-in is disabled on stop or at end of input.
 */
public final class Console {
    private static final String HELP = "Lines: join NAME | quit NAME | NAME /command args | console /command args"
            + " | NAME click SLOT | NAME tab command args | NAME move X Y Z | NAME damage | NAME perm PERMISSION"
            + " | wait SECONDS | papi NAME TEXT | stop";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        File jar = new File(args.length > 0 ? args[0] : "plugin/target/LanreRo.jar");
        Server server = new Server(System.out::println);
        server.getPluginManager().addPlugin(new PlaceholderAPIPlugin());
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader());
        JavaPlugin plugin = server.getPluginManager().loadPlugin(loader, new File("plugins"));
        server.getPluginManager().enablePlugin(plugin);
        System.out.println(HELP);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                try {
                    run(server, line.trim());
                } catch (RuntimeException e) {
                    System.out.println("Cannot run \"" + line.trim() + "\" (" + e + "). " + HELP);
                }
            }
        }
        server.getPluginManager().disablePlugin(plugin);
    }

    private static void run(Server server, String line) throws InterruptedException {
        String[] words = line.split(" +");
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "join" -> server.join(words[1]);
            case "quit" -> server.quit(online(server, words[1]));
            case "console" -> server.dispatchCommand(server.getConsoleSender(), rest);
            case "papi" -> System.out.println("[papi] " + PlaceholderAPI.setPlaceholders(
                    server.getOfflinePlayer(words[1]), rest.substring(words[1].length()).trim()));
            case "wait" -> {
                // Real time passes too: the plug-in measures cooldowns and expiry by the clock.
                for (long tick = Math.round(Double.parseDouble(words[1]) * 20); tick > 0; tick--) {
                    server.advance(1);
                    Thread.sleep(50);
                }
            }
            default -> runAsPlayer(server, online(server, words[0]), words, rest);
        }
    }

    private static void runAsPlayer(Server server, Player player, String[] words, String rest) {
        if (words[1].startsWith("/")) {
            server.dispatchCommand(player, rest);
            return;
        }
        switch (words[1]) {
            case "click" -> {
                if (!server.click(player, Integer.parseInt(words[2]))) {
                    System.out.println(player.getName() + " has no menu open");
                }
            }
            case "tab" -> {
                // "tab tpa" completes the first argument from nothing typed yet.
                String typed = rest.substring("tab".length()).trim();
                System.out.println("[tab] " + server.tabComplete(player, typed.contains(" ") ? typed : typed + " "));
            }
            case "move" -> server.move(player, new Location(player.getWorld(), Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4])));
            case "damage" -> server.damage(player);
            case "perm" -> player.addPermission(words[2]);
            default -> System.out.println("Unknown line \"" + String.join(" ", words) + "\". " + HELP);
        }
    }

    private static Player online(Server server, String name) {
        return server.getOnlinePlayers().stream().filter(player -> player.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(name + " is not online"));
    }
}
