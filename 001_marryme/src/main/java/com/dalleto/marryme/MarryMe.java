/*
 * A Bukkit plugin that lets players propose, accept, deny and end marriages through the /marry,
 * /accept, /deny and /byebye commands. Pending proposals live only in memory: list maps the asked
 * player to the proposer, and list1 holds the names of both sides. Accepted marriages are written
 * to a MexDB store as one entry per spouse, keyed by player name with a "marriedwith" value naming
 * the other, and push() saves each change. The separation hit limit is read from config at enable
 * time and used by the damage listener, which shares these fields through the plugin reference.
 */
package com.dalleto.marryme;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.xemsdoom.mex.MexDB;
import org.xemsdoom.mex.system.Entry;

public class MarryMe extends JavaPlugin {

    /**
     * Pending proposals, keyed by the name of the player who was asked, with the proposer's name
     * as value, so /accept and /deny look up by the caller's own name.
     */
    public HashMap<String, String> list = new HashMap();
    /**
     * Count of blocked hits each attacker has landed on their partner, keyed by attacker name; the
     * listener updates it and nothing saves it.
     */
    public HashMap<String, Integer> eheStreit = new HashMap();
    /**
     * Names of both players in every pending proposal, used to refuse a second proposal involving
     * either of them; remove(Object) drops one occurrence per call.
     */
    public LinkedList<String> list1 = new LinkedList();
    /**
     * Assigned in onEnable; every marriage check in both classes goes through it.
     */
    public MexDB database;
    /**
     * Holds 0 until onEnable copies the configured value in.
     */
    public int hitsToSeparation = 0;

    @Override
    public void onDisable() {
        // Only in-memory state is cleared, so pending proposals and hit counts are lost on disable
        // while marriages stay in the database.
        eheStreit.clear();
        list.clear();
        list1.clear();
    }

    @Override
    public void onEnable() {
        getConfig().options().header("Thanks for downloading this plugin.\nYou define how many hits are neccessary to be separated from your Minecraft Partner\nSet it to 0 to disable the separation.\nElse set the 'hitsToSeparation' to an amount you like.\nwww.pluginhub.example");
        // The default of 10 is written only when the key is absent, so a value set by an admin
        // survives saveConfig.
        if (getConfig().get("MarryMe.hitsToSeparation") == null) {
            getConfig().set("MarryMe.hitsToSeparation", 10);
        }
        saveConfig();
        // The listener reads plugin.database and hitsToSeparation at each event rather than at
        // construction, so assigning them after registration still reaches it.
        getServer().getPluginManager().registerEvents(new MarryMePlayerListener(this), this);
        database = new MexDB("plugins/MarryMe", "db");
        // With 0, separation never fires: the listener's stored count starts at 1 and only grows,
        // so it never equals 0.
        hitsToSeparation = getConfig().getInt("MarryMe.hitsToSeparation", 10);
        try {
            Metrics metrics = new Metrics(this);
            metrics.start();
        } catch (IOException e) {
            // Metrics are optional; failures are ignored
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // All state is keyed by player name, so non-player senders are turned away before any
        // command runs.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§9[§6MarryMe§9] Only players can execute this command.");
            return true;
        }
        Player player = (Player) sender;
        //MARRY
        if (cmd.getName().equalsIgnoreCase("marry")) {
            if (player.hasPermission("MarryMe.marry")) {
                // With no arguments the command shows help, plus the caller's partner when the
                // database holds an entry for them.
                if (args.length == 0) {
                    player.sendMessage("§6=== §9[§6MarryMe§9] §6===");
                    player.sendMessage("§9Commands§6:");
                    player.sendMessage("§9/marry <FULL PLAYERNAME> §6= Marry someone.");
                    player.sendMessage("§9/accept §6= Accept the marriage.");
                    player.sendMessage("§9/deny §6= Deny the marriage.");
                    player.sendMessage("§9/byebye §6= Leave your current Minecraft Partner");
                    if (database.hasIndex(player.getName())) {
                        player.sendMessage(new StringBuilder("§9You are married with §6").append(database.getString(player.getName(), "marriedwith")).toString());
                    }
                    player.sendMessage("§6-----------------------------------------");
                    player.sendMessage("§9www§6.§9pluginhub§6.§9example");
                    return true;
                }
                if (args.length == 1) {
                    // The self-check ignores case, but the target lookup that follows needs the
                    // exact name of an online player.
                    if (player.getName().equalsIgnoreCase(args[0])) {
                        player.sendMessage("§9[§6MarryMe§9] You cant marry yourself.");
                        return true;
                    }
                    Player target = getServer().getPlayerExact(args[0]);
                    if (target == null) {
                        player.sendMessage("§9[§6MarryMe§9] Can't find this player.");
                        return true;
                    }
                    // Existing marriages are checked first, then pending proposals, so a married
                    // player gets the partner message even if also listed in list1.
                    if (database.hasIndex(player.getName())) {
                        player.sendMessage("§9[§6MarryMe§9] You already have a Minecraft Partner.");
                        return true;
                    }
                    if (database.hasIndex(target.getName())) {
                        player.sendMessage(new StringBuilder("§9[§6MarryMe§9] §6").append(target.getName()).append(" §9already has a Minecraft Partner").toString());
                        return true;
                    }
                    if (list1.contains(player.getName())) {
                        player.sendMessage("§9[§6MarryMe§9] You are already in Marriage.");
                        return true;
                    }
                    if (list1.contains(target.getName())) {
                        player.sendMessage(new StringBuilder("§9[§6MarryMe§9] Another Person want to Marry§6 ").append(target.getName()).toString());
                        return true;
                    }
                    // Stored under the target's name so the target's /accept or /deny finds it;
                    // both names go into list1 to block other proposals until it resolves.
                    list.put(target.getName(), player.getName());
                    list1.add(player.getName());
                    list1.add(target.getName());
                    player.sendMessage(new StringBuilder("§9[§6MarryMe§9] You want to marry §6").append(target.getName()).toString());
                    target.sendMessage(new StringBuilder("§9[§6MarryMe§9] §6").append(player.getName()).append("§9").append(" want to Marry you.").toString());
                    target.sendMessage("§6/accept §9or §6/deny");
                } else {
                    player.sendMessage("[§6MarryMe§9] Usage: §6/marry <PLAYER>");
                }
            } else {
                player.sendMessage("§9[§6MarryMe§9] You don't have the permission.");
            }
            return true;
        }
        //ACCEPT
        if (cmd.getName().equalsIgnoreCase("accept")) {
            if (player.hasPermission("MarryMe.accept")) {
                if (list.containsKey(player.getName())) {
                    String targetName = list.get(player.getName());
                    Player target = getServer().getPlayerExact(targetName);
                    // The proposer may have gone offline, and the marriage is still recorded in
                    // that case.
                    if (target != null) {
                        target.sendMessage(new StringBuilder("§9[§6MarryMe§9] §6").append(player.getName()).append(" §9is now your Minecraft Partner").toString());
                    }
                    player.sendMessage(new StringBuilder("§9[§6MarryMe§9] §6").append(targetName).append(" §9is now your Minecraft Partner").toString());
                    // Each side gets its own entry pointing at the other, so a lookup from either
                    // name finds the partner; push() then saves both.
                    Entry entry = new Entry(targetName);
                    entry.addValue("marriedwith", player.getName());
                    database.addEntry(entry);
                    Entry entryPartner = new Entry(player.getName());
                    entryPartner.addValue("marriedwith", targetName);
                    database.addEntry(entryPartner);
                    database.push();
                    // Pending state is cleared only after the database write, which releases both
                    // names for future proposals.
                    list.remove(player.getName());
                    list1.remove(player.getName());
                    list1.remove(targetName);
                } else {
                    player.sendMessage("§9[§6MarryMe§9] No one wants to marry you.");
                }
            } else {
                player.sendMessage("§9[§6MarryMe§9] You don't have the permission.");
            }
            return true;
        }
        //DENY
        if (cmd.getName().equalsIgnoreCase("deny")) {
            if (player.hasPermission("MarryMe.deny")) {
                if (list.containsKey(player.getName())) {
                    String targetName = list.get(player.getName());
                    Player target = getServer().getPlayerExact(targetName);
                    if (target != null) {
                        target.sendMessage(new StringBuilder("§9[§6MarryMe§9] §6").append(player.getName()).append(" §9doesn't want to marry you.").toString());
                    }
                    player.sendMessage(new StringBuilder("§9[§6MarryMe§9] You don't want to marry §6").append(targetName).toString());
                    // Denying touches only the in-memory proposal; nothing is written to the
                    // database.
                    list.remove(player.getName());
                    list1.remove(player.getName());
                    list1.remove(targetName);
                } else {
                    player.sendMessage("§9[§6MarryMe§9] No one wants to marry you.");
                }
            } else {
                player.sendMessage("§9[§6MarryMe§9] You don't have the permission.");
            }
            return true;
        }
        //BYEBYE
        if (cmd.getName().equalsIgnoreCase("byebye")) {
            // /byebye works on the caller's own record and accepts no player name.
            if (args.length == 0) {
                if (player.hasPermission("MarryMe.byebye")) {
                    if (database.hasIndex(player.getName())) {
                        // The partner's name comes from the caller's entry, so the marriage can
                        // end while the partner is offline.
                        String target1 = database.getString(player.getName(), "marriedwith");
                        Player target = getServer().getPlayerExact(database.getString(player.getName(), "marriedwith"));
                        // Both branches remove the values and then the entries for both names
                        // before saving; they differ only in whether the partner is notified.
                        if (target == null) {
                            player.sendMessage(new StringBuilder("§9[§6MarryMe§9] §6").append(target1).append("§9 is no longer your Minecraft Partner.").toString());
                            database.removeValue(target1, "marriedwith");
                            database.removeValue(player.getName(), "marriedwith");
                            database.removeEntry(target1);
                            database.removeEntry(player.getName());
                            database.push();
                        } else {
                            target.sendMessage(new StringBuilder("§9[§6MarryMe§9] §6").append(player.getName()).append("§9 is no longer your Minecraft Partner.").toString());
                            player.sendMessage(new StringBuilder("§9[§6MarryMe§9] §6").append(target.getName()).append("§9 is no longer your Minecraft Partner.").toString());
                            database.removeValue(target.getName(), "marriedwith");
                            database.removeValue(player.getName(), "marriedwith");
                            database.removeEntry(target.getName());
                            database.removeEntry(player.getName());
                            database.push();
                        }
                    } else {
                        player.sendMessage("§9[§6MarryMe§9] You don't have a Minecraft Partner");
                    }
                } else {
                    player.sendMessage("§9[§6MarryMe§9] You don't have the permission.");
                }
            } else {
                player.sendMessage("§9[§6MarryMe§9] Please don't include any names.");
            }
            return true;
        }
        // Returning false for an unrecognised command lets Bukkit show the command's usage text.
        return false;
    }
}
