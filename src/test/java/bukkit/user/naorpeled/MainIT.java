/*
 * Integration tests that load the built plugin jar into a real Bukkit plugin manager over a
 * Mockito-mocked Server. They drive the plugin by dispatching commands through the shared command
 * map and firing events through the manager. The server, command map and manager are static and
 * built once, so a single plugin instance persists across every test, and load must run before any
 * of them. Each check builds fresh player mocks with their own inventory mocks, and the helpers
 * then verify the calls the plugin made on those mocks.
 */
package bukkit.user.naorpeled;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import net.minecraft.server.v1_8_R3.DispenserRegistry;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;

/** Loads target/Mcombat.jar through Bukkit's own plugin manager, over a mocked server. */
public class MainIT {

	/**
	 * Unstubbed calls on this mock return Mockito defaults such as null, false and 0, which is why
	 * a player's hasPlayedBefore starts out false.
	 */
	static Server server = mock(Server.class);
	static SimpleCommandMap commands = new SimpleCommandMap(server);
	/**
	 * The manager shares commands, so commands the plugin registers while enabled end up in the
	 * map the tests dispatch against.
	 */
	static SimplePluginManager manager = new SimplePluginManager(server, commands);

	@BeforeClass
	public static void load() throws Exception {
		// the Minecraft registries that ItemStack.addEnchantment needs
		DispenserRegistry.c();
		// Reading a static field forces this class to load and initialise before any enchantment
		// is added.
		net.minecraft.server.v1_8_R3.Enchantment.DAMAGE_ALL.getClass();
		// Stubbed before Bukkit.setServer so static Bukkit calls made while loading the plugin
		// reach these objects.
		when(server.getItemFactory()).thenReturn(CraftItemFactory.instance());
		when(server.getLogger()).thenReturn(Logger.getLogger("Minecraft"));
		when(server.getPluginManager()).thenReturn(manager);
		Bukkit.setServer(server);
		// loadPlugin picks a loader by file-name pattern, so the Java loader must be registered
		// first for the .jar to be recognised.
		manager.registerInterface(JavaPluginLoader.class);
		// The path is relative to the working directory, so the jar must already be built there.
		manager.enablePlugin(manager.loadPlugin(new File("target/Mcombat.jar")));
	}

	/**
	 * Answers true only for the listed permissions and false for any other; each player gets its
	 * own inventory mock, so one player's calls never show up in another's checks.
	 */
	static Player player(String... permissions) {
		// CraftBukkit's own class: the API's Player holds getHealth() twice, returning int and double, which Mockito mixes up
		Player p = mock(CraftPlayer.class);
		PlayerInventory pi = mock(PlayerInventory.class);
		when(p.getInventory()).thenReturn(pi);
		for (String permission : permissions)
			when(p.hasPermission(permission)).thenReturn(true);
		return p;
	}

	static ItemStack item(Material type, Enchantment... enchantments) {
		ItemStack item = new ItemStack(type);
		for (Enchantment enchantment : enchantments)
			item.addEnchantment(enchantment, 1);
		return item;
	}

	/** Runs /name for a player holding kit.name and checks the kit; returns the player. */
	static Player kit(String name, int soups, Material[] armour, ItemStack... items) {
		// The name is lowercased for both the permission and the command label but keeps its case
		// in the message: "Hero" gives kit.hero, /hero and "the Hero kit!".
		Player p = player("kit." + name.toLowerCase());
		PlayerInventory pi = p.getInventory();
		commands.dispatch(p, name.toLowerCase());
		verify(p).sendMessage(ChatColor.GOLD + "[" + ChatColor.AQUA + "Mcombat" + ChatColor.GOLD + "] You have chosen the "
				+ ChatColor.RED + name + " " + ChatColor.GOLD + "kit!");
		// Only clear followed by the kit items is checked in order; soups and armour may come at
		// any point.
		InOrder order = inOrder(pi);
		order.verify(pi).clear();
		for (ItemStack item : items)
			order.verify(pi).addItem(item);
		// An exact count, so Hero must add 39 equal soup stacks, no more and no fewer.
		verify(pi, times(soups)).addItem(new ItemStack(Material.MUSHROOM_SOUP));
		verify(pi).setHelmet(new ItemStack(armour[0]));
		verify(pi).setChestplate(new ItemStack(armour[1]));
		verify(pi).setLeggings(new ItemStack(armour[2]));
		verify(pi).setBoots(new ItemStack(armour[3]));
		// every kit but the tank ends the tank's slowness
		verify(p, times(name.equals("Tank") ? 0 : 1)).removePotionEffect(PotionEffectType.SLOW);
		return p;
	}

	@Test
	public void eachKitGoesToAPlayerHoldingItsPermission() {
		// Each kit call makes a fresh player, so the counts and armour hold per kit.
		kit("Hero", 39, new Material[] { Material.DIAMOND_HELMET, Material.IRON_CHESTPLATE, Material.IRON_LEGGINGS, Material.IRON_BOOTS },
				item(Material.DIAMOND_SWORD, Enchantment.DAMAGE_ALL));
		kit("Archer", 34, new Material[] { Material.IRON_HELMET, Material.LEATHER_CHESTPLATE, Material.CHAINMAIL_LEGGINGS, Material.IRON_BOOTS },
				item(Material.IRON_SWORD), item(Material.BOW, Enchantment.ARROW_INFINITE), item(Material.ARROW));
		kit("Pyro", 36, new Material[] { Material.CHAINMAIL_HELMET, Material.LEATHER_CHESTPLATE, Material.CHAINMAIL_LEGGINGS, Material.CHAINMAIL_BOOTS },
				item(Material.IRON_SWORD, Enchantment.FIRE_ASPECT, Enchantment.DAMAGE_ALL));
		Player tank = kit("Tank", 35, new Material[] { Material.DIAMOND_HELMET, Material.DIAMOND_CHESTPLATE, Material.DIAMOND_LEGGINGS, Material.DIAMOND_BOOTS },
				item(Material.DIAMOND_SWORD));
		// The Tank alone also gets slowness with amplifier 2 for 100000 ticks, and it must match
		// exactly.
		verify(tank).addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 100000, 2));
		kit("Cobra", 35, new Material[] { Material.IRON_HELMET, Material.IRON_CHESTPLATE, Material.IRON_LEGGINGS, Material.IRON_BOOTS },
				item(Material.IRON_SWORD));
	}

	@Test
	public void noKitWithoutThePermissionOrForTheConsole() {
		// The player holds only kit.hero, so each of the four other commands must leave it
		// untouched.
		Player p = player("kit.hero");
		for (String command : new String[] { "archer", "pyro", "tank", "cobra" })
			commands.dispatch(p, command);
		// Not even clear may be called on the inventory.
		verifyNoInteractions(p.getInventory());
		verify(p, never()).sendMessage(contains("kit!"));
		verify(p, never()).addPotionEffect(any());
		ConsoleCommandSender console = mock(ConsoleCommandSender.class);
		// The console holds every permission, so only its not being a player can refuse the kit.
		when(console.hasPermission(anyString())).thenReturn(true);
		commands.dispatch(console, "hero");
		verify(console, never()).sendMessage(contains("kit!"));
	}

	/** A hit on a new player; checks the effects it was given. */
	static void hit(Player damager, DamageCause cause, PotionEffect... effects) {
		Player victim = player();
		manager.callEvent(new EntityDamageByEntityEvent(damager, victim, cause, 1.0));
		ArgumentCaptor<PotionEffect> given = ArgumentCaptor.forClass(PotionEffect.class);
		// atLeast(0) lets the check pass with no calls while still capturing them; assertEquals
		// then requires exactly the listed effects in that order, and an empty list when none are
		// given.
		verify(victim, atLeast(0)).addPotionEffect(given.capture());
		assertEquals(Arrays.asList(effects), given.getAllValues());
	}

	@Test
	public void cobraHitsPoisonUntilAnotherKitOrDeath() {
		// Poison for 150 ticks at amplifier 1.
		PotionEffect poison = new PotionEffect(PotionEffectType.POISON, 150, 1);
		Player p = player("kit.cobra", "kit.hero");
		// No poison before the Cobra kit is chosen.
		hit(p, DamageCause.ENTITY_ATTACK);
		commands.dispatch(p, "cobra");
		// Choosing Cobra twice still yields a single poison effect on the next hit.
		commands.dispatch(p, "cobra");
		hit(p, DamageCause.ENTITY_ATTACK, poison);
		// Projectile damage gives no poison, even with Cobra active.
		hit(p, DamageCause.PROJECTILE);
		commands.dispatch(p, "hero");
		// Switching to Hero ends the poison.
		hit(p, DamageCause.ENTITY_ATTACK);
		commands.dispatch(p, "cobra");
		manager.callEvent(new PlayerDeathEvent(p, new ArrayList<ItemStack>(), 0, null));
		// The death event ended the Cobra effect chosen just before it.
		hit(p, DamageCause.ENTITY_ATTACK);
	}

	/** Right-clicks or not with an item in hand at a health; checks whether the event was cancelled. */
	static Player eat(Action action, Material held, double health, boolean cancelled) {
		Player p = player();
		when(p.getItemInHand()).thenReturn(new ItemStack(held));
		// getHealth returns a double here, which is why player() mocks CraftPlayer.
		when(p.getHealth()).thenReturn(health);
		PlayerInteractEvent e = new PlayerInteractEvent(p, action, new ItemStack(held), mock(Block.class), BlockFace.SELF);
		manager.callEvent(e);
		assertEquals(cancelled, e.isCancelled());
		return p;
	}

	@Test
	public void soupHealsSixUpToTwentyAndLeavesABowl() {
		// 10 plus 6 gives 16, and the soup becomes a single bowl.
		Player p = eat(Action.RIGHT_CLICK_AIR, Material.MUSHROOM_SOUP, 10, true);
		verify(p).setHealth(16);
		verify(p.getInventory()).setItemInHand(new ItemStack(Material.BOWL, 1));
		// 17 plus 6 would be 23, so health is capped at 20.
		p = eat(Action.RIGHT_CLICK_BLOCK, Material.MUSHROOM_SOUP, 17, true);
		verify(p).setHealth(20);
		verify(p.getInventory()).setItemInHand(new ItemStack(Material.BOWL, 1));
		// At full health the click is still cancelled but changes nothing, while a left click or a
		// non-soup item is not cancelled at all.
		for (Player unchanged : new Player[] { eat(Action.RIGHT_CLICK_AIR, Material.MUSHROOM_SOUP, 20, true),
				eat(Action.LEFT_CLICK_AIR, Material.MUSHROOM_SOUP, 10, false),
				eat(Action.RIGHT_CLICK_AIR, Material.DIAMOND_SWORD, 10, false) }) {
			verify(unchanged, never()).setHealth(anyDouble());
			verifyNoInteractions(unchanged.getInventory());
		}
	}

	@Test
	public void joinAndLeaveAreBroadcast() {
		Player p = player();
		when(p.getName()).thenReturn("Steve");
		String joined = ChatColor.GRAY + "[" + ChatColor.GREEN + "+" + ChatColor.GRAY + "]" + ChatColor.AQUA + " Steve Has joined";
		manager.callEvent(new PlayerJoinEvent(p, null));
		// hasPlayedBefore is still unstubbed and false, so this join counts as the first.
		verify(server).broadcastMessage(joined + " for the first time!");
		when(p.hasPlayedBefore()).thenReturn(true);
		manager.callEvent(new PlayerJoinEvent(p, null));
		// Each broadcast string differs, so each verify needs exactly one call with that text.
		verify(server).broadcastMessage(joined + ".");
		manager.callEvent(new PlayerQuitEvent(p, null));
		verify(server).broadcastMessage(ChatColor.GRAY + "[" + ChatColor.RED + "-" + ChatColor.GRAY + "]" + ChatColor.AQUA + " Steve Has left.");
	}
}
