/*
 * Runs the marriage commands for players: /marry, /accept, /deny and /byebye. Pending proposals
 * live only in memory: the proposer is stored under the asked player's name in proposals, and both
 * names go into inProposal until /accept or /deny clears them. Finished marriages go into a MexDB
 * store as two entries, one per partner, each with a marriedwith value naming the other, and every
 * change is pushed at once. onEnable must run before any command, because it creates the database,
 * reads hitsToSeparation and registers a listener given this plugin instance.
 */
package com.dalleto.marryme;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.xemsdoom.mex.MexDB;
import org.xemsdoom.mex.system.Entry;

public class MarryMe extends JavaPlugin {

	/**
	 * Keyed by the name of the player being asked and holding the proposer's name, so /accept and
	 * /deny look up the sender's own name and only the asked player can settle a proposal.
	 */
	public HashMap<String, String> proposals = new HashMap<>();

	/**
	 * This class only clears this name-to-count map on disable and does not read or write it
	 * anywhere else.
	 */
	public HashMap<String, Integer> eheStreit = new HashMap<>();

	/**
	 * Holds both names of every open proposal, so /marry can refuse a second proposal that
	 * involves either the proposer or the target.
	 */
	public LinkedList<String> inProposal = new LinkedList<>();

	/**
	 * Created in onEnable; hasIndex(name) serves as the test for being married in every command
	 * below.
	 */
	public MexDB database;

	/**
	 * Stays 0 until onEnable copies the configured value in.
	 */
	public int hitsToSeparation = 0;

	/**
	 * Drops only in-memory proposal state, so open proposals do not survive a restart while
	 * marriages, already pushed to the store, do.
	 */
	public void onDisable() {
		this.eheStreit.clear();
		this.proposals.clear();
		this.inProposal.clear();
	}

	public void onEnable() {
		getConfig().options().header( "Thanks for downloading this plugin.\nYou define how many hits are neccessary to be separated from your Minecraft Partner\nSet it to 0 to disable the separation.\nElse set the 'hitsToSeparation' to an amount you like.\nwww.plugin-site.example" );
		// With copyDefaults(true), saveConfig writes this key with 10 into the config file when it
		// is missing and keeps any value already there.
		getConfig().addDefault( "MarryMe.hitsToSeparation", 10 );
		getConfig().options().copyDefaults( true );
		saveConfig();
		getServer().getPluginManager().registerEvents( new MarryMePlayerListener( this ), this );
		// Must be set before commands arrive, since onCommand dereferences database without a null
		// check.
		this.database = new MexDB( "plugins/MarryMe", "db" );
		// Falls back to 10 if the key cannot be read as an int; per the header, 0 turns separation
		// off.
		this.hitsToSeparation = getConfig().getInt( "MarryMe.hitsToSeparation", 10 );
		// An IOException from starting Metrics is swallowed, so the plugin still finishes
		// enabling.
		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException e) {
		}
	}

	/**
	 * Each recognised command returns true after sending its own message; only an unknown command
	 * name returns false, which makes Bukkit show the usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Console senders are rejected because every branch below works on the sender's player
		// name.
		if ( !( sender instanceof Player ) ) {
			sender.sendMessage( "§9[§6MarryMe§9] Only players can execute this command." );
			return true;
		}
		Player player = (Player) sender;
		if ( cmd.getName().equalsIgnoreCase( "marry" ) ) {
			if ( player.hasPermission( "MarryMe.marry" ) ) {
				if ( args.length == 0 ) {
					player.sendMessage( "§6=== §9[§6MarryMe§9] §6===" );
					player.sendMessage( "§9Commands§6:" );
					player.sendMessage( "§9/marry <FULL PLAYERNAME> §6= Marry someone." );
					player.sendMessage( "§9/accept §6= Accept the marriage." );
					player.sendMessage( "§9/deny §6= Deny the marriage." );
					player.sendMessage( "§9/byebye §6= Leave your current Minecraft Partner" );
					player.sendMessage( "§9/marry give §6= Gives your partner your item which is in your hand" );
					player.sendMessage( "§9/marry list §6= Shows the current couples (amount)" );
					player.sendMessage( "§9/marry list names §6= Shows the current couples (names)" );
					// A married player also sees the partner name read from the store.
					if ( this.database.hasIndex( player.getName() ) ) {
						player.sendMessage( new StringBuilder().append( "§9You are married with §6" ).append( this.database.getString( player.getName(), "marriedwith" ) ).toString() );
					}
					return true;
				}
				if ( args[0].equalsIgnoreCase( "list" ) ) {
					// Plain /marry list needs MarryMe.list and exactly one argument; otherwise
					// control moves on to the names form and then to the usage message.
					if ( ( player.hasPermission( "MarryMe.list" ) ) && ( args.length == 1 ) ) {
						// each couple is stored as two entries, one per partner
						int anzahl = this.database.getIndices().size() / 2;
						// Integer division by two: six stored entries report 3 couples, and an odd
						// count rounds down.
						player.sendMessage( new StringBuilder().append( "§9[§6MarryMe§9] There are §6" ).append( anzahl ).append( " §9Minecraft couples." ).toString() );
						return true;
					}
					if ( ( args.length == 2 ) && ( args[1].equalsIgnoreCase( "names" ) ) ) {
						Set<String> partners = this.database.getIndices();
						int i = 0;
						// skip every second entry so each couple is listed once
						for ( String name : partners ) {
							// i alternates 0 and 1, so with names A, B, C, D the loop prints A and
							// C and skips B and D.
							if ( i == 1 ) {
								i = 0;
							} else {
								player.sendMessage( new StringBuilder().append( "§9[§6MarryMe§9] §6" ).append( name ).append( " §9is married with §6" ).append( this.database.getString( name, "marriedwith" ) ).toString() );
								i++;
							}
						}
						return true;
					}
					player.sendMessage( "§9[§6MarryMe§9] Usage: §6/marry list" );
					return true;
				}
				if ( args[0].equalsIgnoreCase( "give" ) ) {
					if ( ( args.length == 1 ) && ( player.hasPermission( "MarryMe.give" ) ) ) {
						if ( !this.database.hasIndex( player.getName() ) ) {
							player.sendMessage( "§9[§6MarryMe§9] You don't have a Minecraft Partner." );
							return true;
						}

						// The partner must be online under the exact stored name, or the lookup
						// gives null and the item stays with the sender.
						Player partner = getServer().getPlayerExact( this.database.getString( player.getName(), "marriedwith" ) );
						if ( partner == null ) {
							player.sendMessage( "§9[§6MarryMe§9] Your Minecraft Partner is offline." );
							return true;
						}

						ItemStack item = player.getItemInHand();
						// A type id of 0 or an amount of 0 both count as an empty hand.
						if ( ( item.getTypeId() == 0 ) || ( item.getAmount() == 0 ) ) {
							player.sendMessage( "§9[§6MarryMe§9] You don't hold anything in your hand." );
							return true;
						}

						// firstEmpty returns -1 when no slot is free; both players are told, and
						// nothing moves.
						if ( partner.getInventory().firstEmpty() == -1 ) {
							player.sendMessage( "§9[§6MarryMe§9] The inventory of your partner is full" );
							partner.sendMessage( "§9[§6MarryMe§9] Your inventory is full" );
							return true;
						}

						// The hand is cleared first and the same ItemStack object is then handed
						// to addItem.
						player.setItemInHand( null );
						partner.getInventory().addItem( item );
						partner.sendMessage( new StringBuilder().append( "§9[§6MarryMe§9] §6" ).append( player.getName() ).append( " did you send something." ).toString() );
						player.sendMessage( new StringBuilder().append( "§9[§6MarryMe§9] You sent something to §6" ).append( partner.getName() ).append( "§9." ).toString() );
						return true;
					}
					if ( args.length > 1 ) {
						player.sendMessage( "§9[§6MarryMe§9] Usage: §6/marry give" );
						return true;
					}
				} else {
					// Any first argument other than list or give is taken as a target name, and
					// only one argument is allowed.
					if ( args.length > 1 ) {
						player.sendMessage( "§9[§6MarryMe§9] Usage: §6/marry <PLAYER>" );
						return true;
					}
					// The self check ignores case and runs before the online lookup, so it also
					// catches a wrongly cased own name.
					if ( player.getName().equalsIgnoreCase( args[0] ) ) {
						player.sendMessage( "§9[§6MarryMe§9] You cant marry yourself." );
						return true;
					}
					Player target = getServer().getPlayerExact( args[0] );
					if ( target == null ) {
						player.sendMessage( "§9[§6MarryMe§9] Can't find this player." );
						return true;
					}
					// Marriage checks come before proposal checks, so a married player always gets
					// the partner message.
					if ( this.database.hasIndex( player.getName() ) ) {
						player.sendMessage( "§9[§6MarryMe§9] You already have a Minecraft Partner." );
						return true;
					}
					if ( this.database.hasIndex( target.getName() ) ) {
						player.sendMessage( new StringBuilder().append( "§9[§6MarryMe§9] §6" ).append( target.getName() ).append( " §9already has a Minecraft Partner" ).toString() );
						return true;
					}
					if ( this.inProposal.contains( player.getName() ) ) {
						player.sendMessage( "§9[§6MarryMe§9] You are already in Marriage." );
						return true;
					}
					if ( this.inProposal.contains( target.getName() ) ) {
						player.sendMessage( new StringBuilder().append( "§9[§6MarryMe§9] Another Person want to Marry§6 " ).append( target.getName() ).toString() );
						return true;
					}
					// One proposal per target: the inProposal checks above stop a second proposer
					// before this put could replace the first.
					this.proposals.put( target.getName(), player.getName() );
					this.inProposal.add( player.getName() );
					this.inProposal.add( target.getName() );
					player.sendMessage( new StringBuilder().append( "§9[§6MarryMe§9] You want to marry §6" ).append( target.getName() ).toString() );
					target.sendMessage( new StringBuilder().append( "§9[§6MarryMe§9] §6" ).append( player.getName() ).append( "§9" ).append( " want to Marry you." ).toString() );
					target.sendMessage( "§6/accept §9or §6/deny" );
				}
			} else {
				player.sendMessage( "§9[§6MarryMe§9] You don't have the permission." );
			}
			return true;
		}

		if ( cmd.getName().equalsIgnoreCase( "accept" ) ) {
			if ( player.hasPermission( "MarryMe.accept" ) ) {
				// Only a player named as a key, meaning someone who was asked, can accept.
				if ( this.proposals.containsKey( player.getName() ) ) {
					String targetName = this.proposals.get( player.getName() );
					Player target = getServer().getPlayerExact( targetName );
					if ( target != null ) {
						target.sendMessage( new StringBuilder().append( "§9[§6MarryMe§9] §6" ).append( player.getName() ).append( " §9is now your Minecraft Partner" ).toString() );
					}
					player.sendMessage( new StringBuilder().append( "§9[§6MarryMe§9] §6" ).append( targetName ).append( " §9is now your Minecraft Partner" ).toString() );
					// Two entries are written so each name indexes its partner; this pairing is
					// why list halves the index count and byebye removes two entries.
					Entry entry = new Entry( targetName );
					entry.addValue( "marriedwith", player.getName() );
					this.database.addEntry( entry );
					Entry entryPartner = new Entry( player.getName() );
					entryPartner.addValue( "marriedwith", targetName );
					this.database.addEntry( entryPartner );
					// Persists both new entries before the proposal state is cleared.
					this.database.push();
					this.proposals.remove( player.getName() );
					this.inProposal.remove( player.getName() );
					this.inProposal.remove( targetName );
				} else {
					player.sendMessage( "§9[§6MarryMe§9] No one wants to marry you." );
				}
			} else {
				player.sendMessage( "§9[§6MarryMe§9] You don't have the permission." );
			}
			return true;
		}
		if ( cmd.getName().equalsIgnoreCase( "deny" ) ) {
			if ( player.hasPermission( "MarryMe.deny" ) ) {
				if ( this.proposals.containsKey( player.getName() ) ) {
					String targetName = this.proposals.get( player.getName() );
					Player target = getServer().getPlayerExact( targetName );
					if ( target != null ) {
						target.sendMessage( new StringBuilder().append( "§9[§6MarryMe§9] §6" ).append( player.getName() ).append( " §9doesn't want to marry you." ).toString() );
					}
					player.sendMessage( new StringBuilder().append( "§9[§6MarryMe§9] You don't want to marry §6" ).append( targetName ).toString() );
					// A denial changes only the proposal state; the database is not touched.
					this.proposals.remove( player.getName() );
					this.inProposal.remove( player.getName() );
					this.inProposal.remove( targetName );
				} else {
					player.sendMessage( "§9[§6MarryMe§9] No one wants to marry you." );
				}
			} else {
				player.sendMessage( "§9[§6MarryMe§9] You don't have the permission." );
			}
			return true;
		}
		if ( cmd.getName().equalsIgnoreCase( "byebye" ) ) {
			// Extra arguments are rejected before the permission check.
			if ( args.length == 0 ) {
				if ( player.hasPermission( "MarryMe.byebye" ) ) {
					if ( this.database.hasIndex( player.getName() ) ) {
						String targetName = this.database.getString( player.getName(), "marriedwith" );
						Player target = getServer().getPlayerExact( targetName );
						// An offline partner is removed under the stored name, while an online one
						// is removed under target.getName(); both paths remove values, then
						// entries, then push.
						if ( target == null ) {
							player.sendMessage( new StringBuilder().append( "§9[§6MarryMe§9] §6" ).append( targetName ).append( "§9 is no longer your Minecraft Partner." ).toString() );
							this.database.removeValue( targetName, "marriedwith" );
							this.database.removeValue( player.getName(), "marriedwith" );
							this.database.removeEntry( targetName );
							this.database.removeEntry( player.getName() );
							this.database.push();
							return true;
						}
						target.sendMessage( new StringBuilder().append( "§9[§6MarryMe§9] §6" ).append( player.getName() ).append( "§9 is no longer your Minecraft Partner." ).toString() );
						player.sendMessage( new StringBuilder().append( "§9[§6MarryMe§9] §6" ).append( target.getName() ).append( "§9 is no longer your Minecraft Partner." ).toString() );
						this.database.removeValue( target.getName(), "marriedwith" );
						this.database.removeValue( player.getName(), "marriedwith" );
						this.database.removeEntry( target.getName() );
						this.database.removeEntry( player.getName() );
						this.database.push();
						return true;
					}
					player.sendMessage( "§9[§6MarryMe§9] You don't have a Minecraft Partner" );
					return true;
				}
				player.sendMessage( "§9[§6MarryMe§9] You don't have the permission." );
			} else {
				player.sendMessage( "§9[§6MarryMe§9] Please don't include any names." );
			}
			return true;
		}
		// Reached only for command names this method does not handle.
		return false;
	}
}
