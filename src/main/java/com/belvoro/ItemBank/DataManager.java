/*
 * Keeps player point records in one YAML file per player under the plugin's data folder, plus an
 * in-memory leaderboard. loadUser and saveUser read and write those files. cacheUser and
 * removeUser track loaded users in userMap, while pointMap keeps a score for every user seen,
 * including removed ones. sortUser rebuilds userSort from pointMap in descending order. getTopUser
 * and getUserIndex only read that order, so rankings do not change until sortUser runs again.
 */
package com.belvoro.ItemBank;

import com.belvoro.ItemBank.model.ItemType;
import com.belvoro.ItemBank.model.User;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

@SuppressWarnings("deprecation")
public class DataManager {
	
	/**
	 * Name to points for every user read from disk or cached, kept after the user leaves userMap.
	 */
	private ConcurrentHashMap<String, Double> pointMap;
	
	private HashMap<String, User> userMap;
	
	/**
	 * Copy of pointMap entries, in ranked order only after sortUser has run.
	 */
	private List<Map.Entry<String, Double>> userSort;
	
	public DataManager() {
		
		File file = new File(Main.getMain().getDataFolder() + File.separator + "data");
		
		if(!file.exists())
			file.mkdirs();
		
		pointMap = new ConcurrentHashMap<>();
		userMap = new HashMap<>();
		userSort = new ArrayList<>();
		
		// Scheduled as a task, so the full disk scan and the first sort run on a later server tick
		// rather than inside the constructor.
		Main.getMain().getServer().getScheduler().runTask(Main.getMain(), () -> {
			cacheAllUser();
			sortUser();
		});
	}
	
	public void sortUser() {
		
		userSort.clear();
		
		// Pushes the current points of each user from Main.getData().getUsers() into pointMap
		// before the entries are copied and ranked.
		Main.getData().getUsers().forEach((u) -> {
			
			cacheUser(u);
		});
		
		userSort.addAll(pointMap.entrySet());
		
		// Highest points first, so 5.0 ranks before 2.5; equal scores compare as 0 and keep their
		// relative order because Collections.sort is stable.
		Collections.sort(userSort, new Comparator<Entry<String, Double>>() {

			@Override
			public int compare(Entry<String, Double> o1, Entry<String, Double> o2) {
				
				if (o1.getValue().equals(o2.getValue())) {
					return 0;
				} else if (o1.getValue() < o2.getValue()) {
					return 1;
				}
				
				return -1;
			}
		});
	}
	
	public void cacheAllUser() {
		
		userSort.clear();
		
		File dir = new File(Main.getMain().getDataFolder() + File.separator + "data");
		
		File[] files = dir.listFiles();
		
		List<File> fileList = new ArrayList<>();
		
		if (files != null) {
			
			for (int i = 0; i < files.length; i++) {
				
				String fileName = files[i].getName();
				
				if (fileName.endsWith("yml")) {
					fileList.add(files[i]);
				}
			}
		}
		
		fileList.forEach((file) -> {
			
			YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
			
			String name = file.getName().replace(".yml", "");
			
			double points = cfg.getDouble(name + ".points");
			
			// Scores below 0.1, including a missing key read as 0, never enter the leaderboard
			// from disk.
			if (points < 0.1) {
				return;
			}
			
			pointMap.put(name, points);
		});
		
		// Left unsorted here; the constructor's task calls sortUser right after.
		userSort.addAll(pointMap.entrySet());
	}
	
	/**
	 * Returns at most the first ten entries of userSort, so it reflects the last sort.
	 */
	public List<Map.Entry<String, Double>> getTopUser() {
		
		List<Map.Entry<String, Double>> top = new ArrayList<>();
		
		int i = 1;
		
		for (Map.Entry<String, Double> e : userSort) {
			
			if (i > 10)
				break;
			
			top.add(e);
			
			++i;
		}
		
		return top;
	}
	
	
	/**
	 * Returns a 1-based rank. A name not in userSort gets its size plus one, so with 3 entries the
	 * result is 4.
	 */
	public int getUserIndex(User u) {
		
		int i = 1;
		
		for (Map.Entry<String, Double> e : userSort) {
			
			if (e.getKey().equals(u.getName())) {
				break;
			}
			
			++i;
		}
		
		return i;
	}
	
	public User getUser(String name) {
		
		return userMap.get(name);
	}
	
	public Collection<User> getUsers() {
		
		return userMap.values();
	}
	
	public User removeUser(String name) {
		
		User u = userMap.remove(name);
		
		if (u != null) {
			// The final score stays in pointMap so the removed user still ranks.
			pointMap.put(u.getName(), u.getPoints());
		}

		return u;
	}
	
	public void cacheUser(User u) {
		
		userMap.put(u.getName(), u);
		
		pointMap.put(u.getName(), u.getPoints());
	}
	
	public User loadUser(String name) {
		
		File file = new File(Main.getMain().getDataFolder() + "/data/" + name + ".yml");
		
		User u = new User();
		
		u.setName(name);
		
		// A player with no file gets 0 points and today's date, and nothing is written until
		// saveUser.
		if(!file.exists()) {
			u.setLastUpdate(LocalDate.now());
			u.setPoints(0D);
			return u;
		}
		
		String path = name + ".";
		
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		
		u.setPoints(cfg.getDouble(path + "points"));
		
		// A missing lastUpdate falls back to today; a present value must be in ISO date form for
		// LocalDate.parse.
		LocalDate last = (cfg.getString(path + "lastUpdate") == null) ? LocalDate.now() : LocalDate.parse(cfg.getString(path + "lastUpdate"));
		
		u.setLastUpdate(last);
		
		if(cfg.isSet(path + "ownItem")) {
			
			cfg.getConfigurationSection(path + "ownItem").getKeys(false).forEach((typeName) -> {
				
				int amount = cfg.getInt(path + "ownItem." + typeName);
				
				ItemType itemType = Main.getItemTypeByName(typeName);
				
				// Item type names that Main.getItemTypeByName does not recognise are dropped.
				if(itemType == null) return;
				
				u.getOwnItem().put(itemType, amount);
			});
		}
		
		return u;
	}
	
	public void saveUser(Player p) {
		
		// Only users held in userMap are saved.
		if(!userMap.containsKey(p.getName())) return;
		
		saveUser(userMap.get(p.getName()));
	}
	
	public void saveUser(User u) {
		
		File file = new File(Main.getMain().getDataFolder() + "/data/" + u.getName() + ".yml");
		
		// Loads the existing file first, so keys not set below keep their stored values.
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		
		String path = u.getName() + ".";
		
		cfg.set(path + "points", u.getPoints());
		cfg.set(path + "lastUpdate", u.getLastUpdate().toString());
		
		u.getOwnItem().forEach((type, amount) -> {
			
			cfg.set(path + "ownItem." + type.getKey(), amount);
		});
		
		try {
			cfg.save(file);
		} catch (IOException e) {
			// A failed save is only logged, and the in-memory user is left unchanged.
			Main.getMain().getLogger().info(e.getMessage());
		}
		
	}
}
