/*
 * Counts how many times each player bought one shop item, per day, and stores the counts in a YAML
 * file named after the item's id in the plugin's BuyData folder. addTime records purchases under
 * the day key from Day.getToday. getBuyTimes sums one player's counts, over all days or over a
 * window of the item's Limit_Days. getGlobalTimes sums all players by the item's global limit
 * type. Load has to run before Save, because Save rewrites the whole file from memory.
 */
package com.belvoro.ItemBank.model;

import com.belvoro.ItemBank.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;

public class BuyData {

    /**
     * The owning item; its id names the file, and its limit settings control both counters.
     */
    ShopItem SI;
    private String LastCheck = null;
    /**
     * Day keys for the current window, kept until the date in LastCheck changes.
     */
    private List<String> Checks = new ArrayList();
    /**
     * Maps a yyyyMMdd day key to player name to the purchases made that day.
     */
    Map<String, Map<String, Integer>> BuyMap = new HashMap();
    
    public BuyData(ShopItem si) {
        SI = si;
    }

    /**
     * Null gives 0 and All sums every day. Week and Month keep only keys whose week of year or
     * month matches today's and whose year also matches, so the same week number from an earlier
     * year is left out.
     */
    public int getGlobalTimes() {
        if (SI.getGLimit_Type() == GlobalType.Null)
            return 0;
        if (SI.getGLimit_Type() == GlobalType.All)
            return BuyMap.values().stream().mapToInt(m -> m.values().stream().reduce(0, Integer::sum)).sum();

        int year = Day.getYear(Day.getToday());
        if (SI.getGLimit_Type() == GlobalType.Week) {
            int week = Day.getWeek(Day.getToday());
            return BuyMap.entrySet().stream().filter(t -> {
                String key = t.getKey();
                int w = Day.getWeek(key);
                if (w == week)
                    return Day.getYear(key) == year;
                return false;
            }).mapToInt(t -> t.getValue().values().stream().reduce(0, Integer::sum)).sum();
        }

        if (SI.getGLimit_Type() == GlobalType.Month) {
            int month = Day.getMonth(Day.getToday());
            return BuyMap.entrySet().stream().filter(t -> {
                String key = t.getKey();
                int m = Day.getMonth(key);
                if (m == month)
                    return Day.getYear(key) == year;
                return false;
            }).mapToInt(t -> t.getValue().values().stream().reduce(0, Integer::sum)).sum();
        }

        return 0;
    }

    /**
     * A Limit_Days of -1 sums the player's counts from every stored day.
     */
    public int getBuyTimes(User u) {
        if (SI.getLimit_Days() == -1) {
            int buy = 0;
            for (Map<String, Integer> v : BuyMap.values())
                if (v.containsKey(u.getName()))
                    buy += v.get(u.getName());
            return buy;
        }
        // Rebuilds the window once per day; since getDayBefore(0) is today, a Limit_Days of 3
        // holds today, yesterday and the day before.
        if (LastCheck == null || !LastCheck.equals(Day.getToday())) {
            LastCheck = Day.getToday();
            Checks.clear();
            for (int i = 0; i < SI.getLimit_Days(); i++)
                Checks.add(Day.getDayBefore(i));
        }

        int buy = 0;
        for (String c : Checks) {
            if (BuyMap.containsKey(c)) {
                Map<String, Integer> get = BuyMap.get(c);
                if (get.containsKey(u.getName())) {
                    buy += get.get(u.getName());
                }
            }
        }
        return buy;
    }

    /**
     * Adds i to the player's count under today's key and creates the day map or entry the first
     * time.
     */
    public void addTime(User u, int i) {
        String d = Day.getToday();
        if (!BuyMap.containsKey(d)) {
            BuyMap.put(d, new HashMap());
        }
        Map<String, Integer> get = BuyMap.get(d);
        if (get.containsKey(u.getName())) {
            get.put(u.getName(), get.get(u.getName()) + i);
        } else {
            get.put(u.getName(), i);
        }
    }

    /**
     * Creates the folder if it is missing and leaves BuyMap unchanged when there is no file; each
     * top-level key is a day, and each list line is name|count.
     */
    public void Load() {
        File folder = new File(Main.getMain().getDataFolder(), File.separator + "BuyData" + File.separator);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File f = new File(folder, SI.getId() + ".yml");
        if (!f.exists()) {
            return;
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
        for (String key : config.getKeys(false)) {
            Map<String, Integer> map = new HashMap();
            for (String s : config.getStringList(key)) {
                // The pipe is escaped because split takes a regular expression.
                String[] v = s.split("\\|");
                map.put(v[0], Integer.parseInt(v[1]));
            }
            BuyMap.put(key, map);
        }
    }

    /**
     * Deletes and recreates the file, then writes each day as a list of name|count strings; IO
     * failures are only logged.
     */
    public void Save() {
        File folder = new File(Main.getMain().getDataFolder(), File.separator + "BuyData" + File.separator);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File f = new File(folder, SI.getId() + ".yml");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException ex) {
                Logger.getLogger(BuyData.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            f.delete();
            try {
                f.createNewFile();
            } catch (IOException ex) {
                Logger.getLogger(BuyData.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
        Iterator<Map.Entry<String, Map<String, Integer>>> it1 = BuyMap.entrySet().iterator();
        while (it1.hasNext()) {
            Map.Entry<String, Map<String, Integer>> E1 = it1.next();
            String key = E1.getKey();
            Map<String, Integer> value = E1.getValue();
            List<String> save = new ArrayList();
            Iterator<Map.Entry<String, Integer>> it2 = value.entrySet().iterator();
            while (it2.hasNext()) {
                Map.Entry<String, Integer> e = it2.next();
                save.add(e.getKey() + "|" + e.getValue());
            }
            config.set(key, save);
        }
        try {
            config.save(f);
        } catch (IOException ex) {
            Logger.getLogger(BuyData.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
