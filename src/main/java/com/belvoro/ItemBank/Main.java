/*
 * Bukkit plugin entry point that builds the plugin's shared static state and helpers. On enable it
 * reads the config, creates the data manager and GUI handler, registers the two listeners and the
 * ibank command with the Commands subcommands, and may schedule a repeating leaderboard sort. On
 * disable it saves each shop item's data and then each online player's user data. Its static
 * helpers convert colour codes, resolve materials and item types, look up prices, round values and
 * run delayed command lists for a player.
 */
package com.belvoro.ItemBank;

import com.belvoro.ItemBank.commands.Commands;
import com.belvoro.ItemBank.commands.MainCommand;
import com.belvoro.ItemBank.listener.InvListener;
import com.belvoro.ItemBank.listener.PlayerListener;
import com.belvoro.ItemBank.model.Day;
import com.belvoro.ItemBank.model.ItemType;
import com.belvoro.ItemBank.model.ShopItem;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin{
	
	private static Main Plugin;
	private static DataManager Data;
	private static GUIHandler Gui;
	
	private static Map<ItemType,Double> PriceMap;
	
	/**
	 * 点数每日增长百分比
	 */
	public static double pointDailyRate;
	/**
	 * 取物成本百分比
	 */
	public static double getOutCostRate;
	
	public static String PREFIX;
	private int topRefresh;
	
	@Override
	public void onEnable() {
		// Set first so getMain() returns this instance for everything created and scheduled later
		// in enable.
		Plugin = this;
		PriceMap = new HashMap<>();
		
		// Runs before the manager, GUI and timer are set up, so pointDailyRate, getOutCostRate,
		// PREFIX and topRefresh already hold config values.
		loadConfig();
		
		Data = new DataManager();
		Gui = new GUIHandler();
		
		getServer().getPluginManager().registerEvents(new PlayerListener(),this);
		getServer().getPluginManager().registerEvents(new InvListener(),this);
		
		getCommand("ibank").setExecutor(new MainCommand("ibank",this).register(new Commands()));
		
		
		// topRefresh is in seconds and is multiplied by 20 ticks per second, e.g. 300 gives a
		// 6000-tick delay and period; zero or a negative value schedules nothing.
		if(topRefresh > 0){
			getServer().getScheduler().runTaskTimer(getMain(), () -> {
				//在线: 才执行排行榜排序
				if(!getServer().getOnlinePlayers().isEmpty()){
					Data.sortUser();
				}
			}, topRefresh * 20L, topRefresh * 20L);
		}
		
		getLogger().info("插件已加载.");
		
		Day.init();
	}
	
	@Override
	public void onDisable() {
		for(ShopItem si:getGUI().shopItemMap.values()){
			si.getSD().Save();
		}
		getServer().getOnlinePlayers().forEach(p -> {
			Data.saveUser(p);
		});
	}
	
	public static Main getMain(){
		return Plugin;
	}
	
	/**
	 * Turns '&' colour codes into the '§' section sign Minecraft uses; a null string becomes "".
	 */
	public static String msg(String msg){
		return msg == null ? "" : msg.replace('&', '§');
	}
	
	public static boolean isInt(String m){
		return m.matches("^[0-9]*$"); 
	}
	
	public static GUIHandler getGUI(){
		return Gui;
	}
	
	public static DataManager getData(){
		return Data;
	}
	
	/**
	 * Parses "NAME" or "NAME,data": "STONE,1" gives STONE with data 1, while "STONE" or "STONE,x"
	 * gives data 0; the parsed number is narrowed to short, and an unknown material returns null.
	 */
	public static ItemType getItemTypeByName(String key){
		short data = 0;
		String typeName = key.contains(",") ? key.split(",")[0] : key;
		if(key.contains(",") && isInt(key.split(",")[1])){
			data = (short) Integer.parseInt(key.split(",")[1]);
		}
		Material type = Main.getTypeByName(typeName);
		if(type == null)return null;
		return new ItemType(type,data);
	}
	
	public static ItemType getItemTypeByItemStack(ItemStack item){
		// A null stack maps to AIR with data 0, so callers always get a non-null key.
		if(item == null){
			return new ItemType(Material.AIR,(short) 0);
		}
		short data = item.getDurability();
		Material type = item.getType();
		return new ItemType(type,data);
	}
	
	public static Material getTypeByName(String name){
		// Linear case-insensitive scan over every Material constant; returns null when none
		// matches.
		for(Material type:Material.values()){
			if(type.name().equalsIgnoreCase(name)){
				return type;
			}
		}
		return null;
	}
	
	public static Double getPointDailyRate(){
		return pointDailyRate;
	}
	
	public static Double getItemPrice(ItemType type){
		// Types with no entry in the price map are priced at 0.0.
		return PriceMap.containsKey(type) ?  PriceMap.get(type) : Double.valueOf(0.0);
	}
	
	public static Double getItemPrice(ItemStack item){
		if(item == null || item.getType() == Material.AIR)return 0d;
		// Items with a custom display name or lore are treated as special and are worth nothing,
		// just like null or AIR.
		if(item.hasItemMeta() && (item.getItemMeta().hasDisplayName() || item.getItemMeta().hasLore())){
			return 0d;//特殊物品价格为0
		}
		ItemType type = getItemTypeByItemStack(item);
		return getItemPrice(type);
	}
	
	public static Map<ItemType,Double> getPriceMap(){
		return PriceMap;
	}
	
	public static double formatDouble(double value){
		// Rounds half-up to two decimals, e.g. 0.125 becomes 0.13 and 3.14159 becomes 3.14.
		return new BigDecimal(value).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * 执行指令列表 具有延时
	 * @param cmdList 指令列表
	 */
	public static void runCommand(Player p,List<String> cmdList){
		ConsoleCommandSender console = Plugin.getServer().getConsoleSender();
		// The delay grows by 20 ticks per list entry, so the first entry runs after 1 second and
		// the second after 2; an empty "msg" entry hits continue before i++ and so uses no delay
		// slot.
		int i = 1;
		for(String cmd:cmdList){
			// Entries starting with "msg" send the text after the first space to the player,
			// coloured; all others run as the console with [player] replaced by the player's name.
			if(cmd.startsWith("msg")){
				String[] cmds = cmd.split(" ", 2);
				if(cmds.length < 2)continue;
				Main.getMain().getServer().getScheduler().runTaskLater(Main.getMain(), () -> {
					p.sendMessage(msg(cmds[1]));
				}, 20 * i);
			}else{
				Main.getMain().getServer().getScheduler().runTaskLater(Main.getMain(), () -> {
					Plugin.getServer().dispatchCommand(console, cmd.replace("[player]", p.getName()));
				}, 20 * i);
			}
			i ++;
		}
	}
	
	private void loadConfig(){
		// saveDefaultConfig writes the bundled config only when no file exists; reloadConfig then
		// re-reads it from disk.
		saveDefaultConfig();
		reloadConfig();
		FileConfiguration cfg = getConfig();
		
		//点数系统
		pointDailyRate = cfg.getDouble("pointDailyRate");
		getOutCostRate = cfg.getDouble("getOutCostRate");
		
		PREFIX = msg(cfg.getString("msgPrefix"));
		
		topRefresh = cfg.getInt("topRefresh");
	}

}
