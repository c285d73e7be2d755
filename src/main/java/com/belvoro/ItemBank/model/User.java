/*
 * Holds one player's owned item counts and point balance. addItem adds each item's price times the
 * amount to the points. refreshPoints pays a daily rate on the total value of owned items for each
 * whole day since lastUpdate, plus a VIP bonus.
 */
package com.belvoro.ItemBank.model;

import com.belvoro.ItemBank.GUIHandler;
import com.belvoro.ItemBank.Main;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.entity.Player;

public class User {

    private String name;
    private HashMap<ItemType, Integer> ownItem = new HashMap<>();

    private Double points;
    private LocalDate lastUpdate;

    public String getName() {
        return name;
    }

    public LocalDate getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Returns 0,0 and changes nothing when lastUpdate is today; otherwise it uses the largest VIP
     * rate among the permissions the player holds. With a daily rate of 0.01, 2 days and an owned
     * value of 500, add is 10; a bonus rate of 0.5 makes e 5, so points rise by 15 and lastUpdate
     * moves to today.
     */
    public double[] refreshPoints(Player p) {
        LocalDate now = LocalDate.now();
        int day = (int) ChronoUnit.DAYS.between(lastUpdate, now);
        if (day == 0) {
            return new double[]{0, 0};
        }
        double extra = 0;
        for (Map.Entry<String, Double> e : GUIHandler.VIP.entrySet()) {
            if (p.hasPermission(e.getKey())) {
                if (e.getValue() > extra) {
                    extra = e.getValue();
                }
            }
        }
        double add = Main.getPointDailyRate() * day * getOwnItemPoint();
        double e = add * extra;
        setPoints(points + add + e);
        setLastUpdate(now);
        // Rounds the stored balance half up to two decimals; the returned add is rounded the same
        // way, but e is not.
        points = new BigDecimal(points).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return new double[]{new BigDecimal(add).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(), e};
    }

    public double getPoints() {
        points = new BigDecimal(points).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return points;
    }

    public int getItemAmount(ItemType type) {
        return ownItem.containsKey(type) ? ownItem.get(type) : 0;
    }

    /**
     * Sums Main.getItemPrice times the count for each owned type; an empty map gives 0.
     */
    public Double getOwnItemPoint() {
        if (ownItem.isEmpty()) {
            return 0D;
        }
        Double total = 0D;
        Iterator<Map.Entry<ItemType, Integer>> it = ownItem.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ItemType, Integer> e = it.next();
            Double price = Main.getItemPrice(e.getKey()) * e.getValue();
            total += price;
        }
        return total;
    }

    public void addItem(ItemType type, int amount) {
        int total = ownItem.containsKey(type) ? ownItem.get(type) : 0;
        total += amount;
        ownItem.put(type, total);
        double price = Main.getItemPrice(type);
        points += price * amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnItem(HashMap<ItemType, Integer> ownItem) {
        this.ownItem = ownItem;
    }

    public void setPoints(Double points) {
        this.points = points;
    }

    public void setLastUpdate(LocalDate lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public HashMap<ItemType, Integer> getOwnItem() {
        return ownItem;
    }

}
