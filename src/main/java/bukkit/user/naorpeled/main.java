/*
 * Turns the server plugin into a small PvP kit system. onEnable registers the class as its own
 * event listener, and the kit commands fill a player's inventory and armor. The cobra list is the
 * one piece of shared state: the cobra command adds to it, every other kit command and the death
 * handler remove from it, and the damage handler reads it to poison the victims of listed players.
 * Separate listeners heal players who right-click with mushroom soup and broadcast join and leave
 * messages to everyone.
 */
package bukkit.user.naorpeled;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Acts both as the plugin entry point and as the listener for every event handler below, so one
 * instance holds the cobra list that all handlers share.
 */
public class main extends JavaPlugin implements Listener{
	
	/**
	 * Colored tag placed before every kit confirmation message; the colors are already in the
	 * string, so callers only append text.
	 */
	String prefix = ChatColor.GOLD + "[" + ChatColor.AQUA + "Mcombat" + ChatColor.GOLD + "] ";
	/**
	 * Players who last picked the cobra kit; each kit command removes the sender before anything
	 * else, so repeated cobra commands never leave duplicate entries.
	 */
	List<Player> cobra = new ArrayList<Player>();
	
	/**
	 * Registering this instance is what makes the EventHandler methods receive events at all;
	 * without this call none of the listeners below ever run.
	 */
	public void onEnable(){
		this.getServer().getPluginManager().registerEvents(this, this);
	}

	@EventHandler
	public void cobra(EntityDamageByEntityEvent e) {
		    // only player-versus-player hits are handled
		    if (!(e.getEntity() instanceof Player) || !(e.getDamager() instanceof Player))
		    	return;
		    // The instanceof check above has already returned for any non-player, so these casts
		    // cannot fail.
		    Player p = (Player)e.getEntity();
		    Player damager = (Player)e.getDamager();
		      // ENTITY_ATTACK limits the effect to direct melee hits; e.g. a cobra player's hit
		      // applies POISON for 150 ticks (7.5 seconds at 20 ticks per second) at amplifier 1,
		      // which is level II.
		      if (cobra.contains(damager) && e.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK)
		    	  p.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 150, 1));
		    }
	
/**
 * Each kit is its own independent if, and the command names differ, so at most one branch runs; a
 * missing permission or unknown name gives nothing. Every kit branch follows the same order: leave
 * the cobra list, drop leftover slowness, clear the inventory, add items, then set all four armor
 * slots.
 */
public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
        // kits can only be given to players
        if (!(sender instanceof Player))
            return false;
        // Shared by all kit branches below; the inventory reference lets each branch clear and
        // refill the same player's slots.
        Player p = (Player)sender;
        PlayerInventory pi = p.getInventory();
        // The sword and the soup stack are built for every command even though only the hero
        // branch uses the sword; the single soup stack object is handed to addItem again and
        // again, one soup per call.
        ItemStack hero = new ItemStack(Material.DIAMOND_SWORD);
        ItemStack soup = new ItemStack(Material.MUSHROOM_SOUP);
        

        if (cmd.getName().equalsIgnoreCase("hero") && p.hasPermission("kit.hero")){
        	// Removing a player who is not in the list does nothing, so this is safe to call
        	// unconditionally and ends any earlier cobra poison ability.
        	cobra.remove(p);
        	// Clears the long slowness that the tank kit applies, so switching away from tank
        	// restores normal speed.
        	p.removePotionEffect(PotionEffectType.SLOW);
            // Clearing first keeps items from the previous kit from mixing with the new one.
            pi.clear();
            p.sendMessage(prefix + "You have chosen the " + ChatColor.RED + "Hero " + ChatColor.GOLD + "kit!");
            hero.addEnchantment(Enchantment.DAMAGE_ALL, 1);
            pi.addItem(new ItemStack[] { hero });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            // Armor is set directly into the four slots, replacing whatever was worn before.
            pi.setHelmet(new ItemStack(Material.DIAMOND_HELMET));
            pi.setChestplate(new ItemStack(Material.IRON_CHESTPLATE));
            pi.setLeggings(new ItemStack(Material.IRON_LEGGINGS));
            pi.setBoots(new ItemStack(Material.IRON_BOOTS));
        }
        
// Archer kit: an iron sword, an Infinity bow with one arrow, soups and mixed armor.
if (cmd.getName().equalsIgnoreCase("archer") && p.hasPermission("kit.archer")) {
            cobra.remove(p);
            p.removePotionEffect(PotionEffectType.SLOW);
        	pi.clear();
        	ItemStack archer = new ItemStack(Material.BOW);
        	// Infinity stops arrows from being used up, but the bow still needs at least one arrow
        	// in the inventory to fire, which is why a single arrow is added below.
        	archer.addEnchantment(Enchantment.ARROW_INFINITE, 1); 
        	p.sendMessage(prefix + "You have chosen the " + ChatColor.RED + "Archer " + ChatColor.GOLD + "kit!");
        	pi.addItem(new ItemStack[] { new ItemStack(Material.IRON_SWORD) });
            pi.addItem(new ItemStack[] { archer });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            // The one arrow that the Infinity bow relies on; without it the bow could not shoot.
            pi.addItem(new ItemStack[] { new ItemStack(Material.ARROW) });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.setHelmet(new ItemStack(Material.IRON_HELMET));
            pi.setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
            pi.setLeggings(new ItemStack(Material.CHAINMAIL_LEGGINGS));
            pi.setBoots(new ItemStack(Material.IRON_BOOTS));
            }

if (cmd.getName().equalsIgnoreCase("pyro") && p.hasPermission("kit.pyro")) {
            cobra.remove(p);
            p.removePotionEffect(PotionEffectType.SLOW);
        	p.sendMessage(prefix + "You have chosen the " + ChatColor.RED + "Pyro " + ChatColor.GOLD + "kit!");
        	pi.clear();
        	ItemStack pyro = new ItemStack(Material.IRON_SWORD);
        	pyro.addEnchantment(Enchantment.FIRE_ASPECT, 1);
        	pyro.addEnchantment(Enchantment.DAMAGE_ALL, 1);
        	pi.addItem(new ItemStack[] { pyro });
        	pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.setHelmet(new ItemStack(Material.CHAINMAIL_HELMET));
            pi.setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
            pi.setLeggings(new ItemStack(Material.CHAINMAIL_LEGGINGS));
            pi.setBoots(new ItemStack(Material.CHAINMAIL_BOOTS));
            }

// Tank kit: full diamond armor and a plain diamond sword, paid for with slowness.
if (cmd.getName().equalsIgnoreCase("tank") && p.hasPermission("kit.tank")) {
            cobra.remove(p);
            p.sendMessage(prefix + "You have chosen the " + ChatColor.RED + "Tank " + ChatColor.GOLD + "kit!");
        	pi.clear();
        	ItemStack tank = new ItemStack(Material.DIAMOND_SWORD);
        	// Slowness for 100000 ticks (about 83 minutes at 20 ticks per second) at amplifier 2,
        	// which is level III; the other kits remove it with removePotionEffect.
        	p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 100000, 2));
        	pi.addItem(new ItemStack[] { tank });
        	pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.addItem(new ItemStack[] { soup });
            pi.setHelmet(new ItemStack(Material.DIAMOND_HELMET));
            pi.setChestplate(new ItemStack(Material.DIAMOND_CHESTPLATE));
            pi.setLeggings(new ItemStack(Material.DIAMOND_LEGGINGS));
            pi.setBoots(new ItemStack(Material.DIAMOND_BOOTS));
           }

// Cobra kit: iron gear plus membership in the cobra list, which gives melee hits poison in the
// damage handler.
if (cmd.getName().equalsIgnoreCase("cobra") && p.hasPermission("kit.cobra")) {
            cobra.remove(p);
            p.removePotionEffect(PotionEffectType.SLOW);
        	pi.clear();
        	p.sendMessage(prefix + "You have chosen the " + ChatColor.RED + "Cobra " + ChatColor.GOLD + "kit!");
        	// The remove above runs first, so this add leaves exactly one entry for the player
        	// however often the command is used.
        	cobra.add(p);
        	pi.addItem(new ItemStack[] { new ItemStack(Material.IRON_SWORD) });
            // 35 soups plus the sword asks for 36 items, the number of main inventory slots.
            for (int i = 0; i < 35; i++)
            	pi.addItem(new ItemStack[] { soup });
            pi.setHelmet(new ItemStack(Material.IRON_HELMET));
            pi.setChestplate(new ItemStack(Material.IRON_CHESTPLATE));
            pi.setLeggings(new ItemStack(Material.IRON_LEGGINGS));
            pi.setBoots(new ItemStack(Material.IRON_BOOTS));
            }
        
// Reached after any kit branch as well as when no command matched or the permission check failed.
return false;
}  


/**
 * Dying ends the cobra ability, so a player must choose the kit again to poison others after
 * respawning.
 */
@EventHandler
public void Death(PlayerDeathEvent e) {

		Player p = e.getEntity();
		if (cobra.contains(p)) {
		cobra.remove(p);
		}
		}

/**
 * Soup heals instantly: right-clicking with soup in hand restores 6 health, capped at 20, and
 * swaps the soup for an empty bowl.
 */
@EventHandler
public void onInteractEvent(PlayerInteractEvent event){
 Player player = event.getPlayer();
 if((event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) && player.getItemInHand().getType() == Material.MUSHROOM_SOUP){
 // Cancelling stops the normal right-click action, so only the healing below applies.
 event.setCancelled(true);
 // Covers heals that would pass the cap: at 16 health, 16 + 6 = 22 is at least 20, so health
 // becomes exactly 20. At full 20 health neither branch runs and the soup is kept.
 if(player.getHealth() + 6 >= 20 && player.getHealth() != 20){
 player.setHealth(20);
 // Replaces the whole held stack with a single bowl, which uses up the soup.
 player.getInventory().setItemInHand(new ItemStack(Material.BOWL,1));
 }
 // Checked after the capped branch; if that branch just set health to 20, then 26 < 20 is false,
 // so a soup never heals twice. E.g. at 10 health only this branch runs, and health becomes 16.
 if(player.getHealth() + 6 < 20){
 player.setHealth(player.getHealth() + 6);
 player.getInventory().setItemInHand(new ItemStack(Material.BOWL,1));
 }
 }
}
	
/**
 * Broadcasts a different message to all online players for a first join than for a returning one.
 */
@EventHandler
public void onJoin(PlayerJoinEvent e){
    
    Player p = e.getPlayer();

    // hasPlayedBefore is false only on a player's first join, which selects the first-time
    // message.
    if(p.hasPlayedBefore()){
    Bukkit.broadcastMessage(ChatColor.GRAY + "[" + ChatColor.GREEN + "+" + ChatColor.GRAY + "]" + ChatColor.AQUA + " " + p.getName() + " Has joined.");
    }else{
    Bukkit.broadcastMessage(ChatColor.GRAY + "[" + ChatColor.GREEN + "+" + ChatColor.GRAY + "]" + ChatColor.AQUA + " " + p.getName() + " Has joined for the first time!");
    }
}

/**
 * Broadcasts a leave message to all online players when someone disconnects.
 */
@EventHandler
public void onLeave(PlayerQuitEvent e){
    
    Player p = e.getPlayer();

    Bukkit.broadcastMessage(ChatColor.GRAY + "[" + ChatColor.RED + "-" + ChatColor.GRAY + "]" + ChatColor.AQUA + " " + p.getName() + " Has left.");

    
}
}
