/*
 * Keeps married partners from hurting each other and ends a marriage after too many blocked
 * attacks. Direct hits, arrows and splash potions from a player are checked against the attacker's
 * database entry; a match cancels the damage or zeroes the potion for that partner. Each blocked
 * hit raises the attacker's count in the plugin's shared map, and separation removes both database
 * entries once the count reaches the configured limit. On quit it clears the leaving player's
 * pending proposal state.
 */
package com.dalleto.marryme;

import org.bukkit.Effect;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class MarryMePlayerListener implements Listener {

    /**
     * Shared plugin instance, used for the database, the hit counts and the configured limit.
     */
    public MarryMe plugin;

    public MarryMePlayerListener(MarryMe plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerDamage(EntityDamageByEntityEvent event) {
        Entity defender = event.getEntity();
        Entity attacker = event.getDamager();
        // Only player victims are checked; the attacker must be a player or an arrow shot by one,
        // and any other damage source returns unchanged.
        if (defender instanceof Player) {
            Player defenderPlayer = (Player) defender;
            Player attackerPlayer = null;
            if (attacker instanceof Player) {
                attackerPlayer = (Player) event.getDamager();
            }
            if (attacker instanceof Arrow) {
                if (((Arrow) event.getDamager()).getShooter() instanceof Player) {
                    attackerPlayer = (Player) ((Arrow) event.getDamager()).getShooter();
                }
            }
            if (attackerPlayer == null) {
                return;
            }

            // The whole hit is cancelled when the attacker is married to the victim.
            if (checkPlayers(attackerPlayer, defenderPlayer)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onPotionSplash(PotionSplashEvent event) {
        if (event.getEntity().getShooter() instanceof Player) {
            Player attackerPlayer = (Player) event.getEntity().getShooter();
            // Only partners of the thrower are spared; other players caught in the same splash
            // keep their normal intensity.
            for (LivingEntity e : event.getAffectedEntities()) {
                if (e instanceof Player) {
                    Player defenderPlayer = (Player) e;

                    if (checkPlayers(attackerPlayer, defenderPlayer)) {
                        event.setIntensity(e, 0d);
                    }
                }
            }
        }
    }

    @EventHandler
    public void Quit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Removes the leaving player's pending proposal under both the leaver's name and the
        // stored counterpart name.
        if (this.plugin.proposals.containsKey(player.getName()) || this.plugin.inProposal.contains(player.getName())) {
            String targetName = this.plugin.proposals.get(player.getName());
            plugin.proposals.remove(targetName);
            plugin.proposals.remove(player.getName());
            plugin.inProposal.remove(player.getName());
            plugin.inProposal.remove(targetName);
        }
    }

    /**
     * Checks only the attacker's entry and relies on the matching reverse entry written at
     * acceptance. With a limit of 10, the first blocked hit stores 1 and later hits raise it to
     * 10; on the 11th hit the stored 10 matches, the pair is separated, and the count restarts at
     * 1. That hit is still cancelled.
     */
    private boolean checkPlayers(Player attackerPlayer, Player defenderPlayer) {
        if (plugin.database.hasIndex(attackerPlayer.getName()) && plugin.database.getString(attackerPlayer.getName(), "marriedwith").equals(defenderPlayer.getName())) {
            if (plugin.eheStreit.containsKey(attackerPlayer.getName())) {
                int anzahl = plugin.eheStreit.get(attackerPlayer.getName());
                if (anzahl == plugin.hitsToSeparation) {
                    trennen(attackerPlayer);
                    plugin.eheStreit.remove(attackerPlayer.getName());
                }
            }
            attackerPlayer.sendMessage("§9[§6MarryMe§9] You can't kill your Minecraft Partner");
            // Purely a visual cue at the victim's eyes; the damage itself is handled by the
            // caller.
            defenderPlayer.getWorld().playEffect(defenderPlayer.getEyeLocation().add(0, 0, 0), Effect.POTION_BREAK, 5);
            if (plugin.eheStreit.containsKey(attackerPlayer.getName())) {
                int erhöht = plugin.eheStreit.get(attackerPlayer.getName()) + 1;
                plugin.eheStreit.put(attackerPlayer.getName(), erhöht);
            } else {
                plugin.eheStreit.put(attackerPlayer.getName(), 1);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Notifies both players, then removes both database entries and saves, as /byebye does.
     */
    private void trennen(Player player) {
        player.sendMessage("§9[§6MarryMe§9] §cYou were too brutal to your partner!");
        Player target = plugin.getServer().getPlayerExact(plugin.database.getString(player.getName(), "marriedwith"));
        player.sendMessage(new StringBuilder("§9[§6MarryMe§9] §6").append(target.getName()).append("§9 is no longer your Minecraft Partner.").toString());

        if (target != null) {
            target.sendMessage("§9[§6MarryMe§9] §cYour partner was too brutal to you!");
            target.sendMessage(new StringBuilder("§9[§6MarryMe§9] §6").append(player.getName()).append("§9 is no longer your Minecraft Partner.").toString());
        }

        plugin.database.removeValue(target.getName(), "marriedwith");
        plugin.database.removeValue(player.getName(), "marriedwith");
        plugin.database.removeEntry(target.getName());
        plugin.database.removeEntry(player.getName());
        plugin.database.push();
    }

}
