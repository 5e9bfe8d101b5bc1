/*
 * Stand-in for the Bukkit server, the host that loads this plugin: a short console. It loads one plugin (its jar,
 * or a folder of its classes) with its plugin.yml and data folder plugins/<name>/, then reads one action a line:
 * join NAME, quit NAME, NAME /COMMAND ARGS..., console /COMMAND ARGS..., NAME hit OTHER, NAME shoot OTHER,
 * NAME splash OTHER..., NAME hold TYPEID AMOUNT, NAME inventory, and stop.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World();
    private final CommandSender console = message -> System.out.println("[console] " + message.replaceAll("§.", ""));
    private final Set<String> permissions = new HashSet<>();
    private final Map<String, Object> commands;
    private final JavaPlugin plugin;

    @SuppressWarnings("unchecked")
    public Server(File pluginFile) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        commands = (Map<String, Object>) description.get("commands");
        ((Map<String, Map<String, Object>>) description.get("permissions")).forEach((name, permission) -> {
            // Only a default of true grants a permission here; Bukkit also gives op defaults to
            // operators, and this server has none.
            if (Boolean.TRUE.equals(permission.get("default"))) {
                permissions.add(name);
            }
        });
        String name = (String) description.get("name");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.initialize(this, new File("plugins", name));
        plugin.onEnable();
        System.out.println(name + " " + description.get("version") + " enabled");
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.handle(line);
        }
        server.stop();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** The online player of that name, in any case. */
    public Player getPlayerExact(String name) {
        for (Player player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** Carries out one line of the console; an error is printed, and the server goes on. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].equals("join")) {
                // No PlayerJoinEvent is fired, unlike in Bukkit.
                players.put(words[1], new Player(words[1], new HashSet<>(permissions), world));
            } else if (words[0].equals("quit")) {
                Player player = online(words[1]);
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(player.getName());
            } else if (words[1].startsWith("/")) {
                String label = words[1].substring(1).toLowerCase();
                CommandSender sender = words[0].equals("console") ? console : online(words[0]);
                // Only command names are matched, not aliases. The command's plugin.yml permission
                // check and the usage message Bukkit sends when onCommand returns false are both
                // skipped.
                if (commands.containsKey(label)) {
                    plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 2, words.length));
                } else {
                    sender.sendMessage("Unknown command");
                }
            } else {
                act(online(words[0]), words);
            }
        } catch (Exception e) {
            System.out.println("Error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
        }
    }

    private void act(Player player, String[] words) throws ReflectiveOperationException {
        switch (words[1]) {
            case "hit", "shoot" -> {
                Player target = online(words[2]);
                EntityDamageByEntityEvent damage = new EntityDamageByEntityEvent(words[1].equals("hit") ? player : new Arrow(player), target);
                pluginManager.callEvent(damage);
                System.out.println(words[1] + " on " + target.getName() + (damage.isCancelled() ? " cancelled" : " went through"));
            }
            case "splash" -> {
                Map<LivingEntity, Double> intensities = new LinkedHashMap<>();
                for (int i = 2; i < words.length; i++) {
                    // Every splashed player starts at intensity 1.0, whereas Bukkit lowers it with
                    // distance from the splash.
                    intensities.put(online(words[i]), 1.0);
                }
                pluginManager.callEvent(new PotionSplashEvent(new ThrownPotion(player), intensities));
                intensities.forEach((entity, intensity) -> System.out.println("splash on " + ((Player) entity).getName() + ": intensity " + intensity));
            }
            case "hold" -> player.setItemInHand(new ItemStack(Integer.parseInt(words[2]), Integer.parseInt(words[3])));
            case "inventory" -> System.out.println(player.getName() + " holds " + player.getInventory());
            default -> System.out.println("Unknown action: " + words[1]);
        }
    }

    private Player online(String name) {
        Player player = getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    public void stop() {
        plugin.onDisable();
    }
}
