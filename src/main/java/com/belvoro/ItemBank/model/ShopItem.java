/*
 * Describes one item for sale: how it is shown, its price, its commands and its purchase limits.
 * The full constructor copies the given values, then looks up the per-player, one-time and global
 * limits by id in GUIHandler's static maps, so those maps must be filled before items are built.
 * Last, it creates and loads the item's BuyData.
 */
package com.belvoro.ItemBank.model;

import com.belvoro.ItemBank.GUIHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;

public class ShopItem {

    protected int id;
    protected Material type;
    protected short data;
    protected double price;
    protected String displayName;
    protected List<String> lore;
    protected List<String> cmd;
    protected BuyData SD;
    /**
     * A value of -1 makes BuyData count a player's purchases over every stored day instead of over
     * a window.
     */
    protected int Limit_Days = -1;
    protected int Limit_Times = -1;
    /**
     * Null makes BuyData.getGlobalTimes return 0.
     */
    protected GlobalType GLimit_Type =  GlobalType.Null;
    protected int GLimit_Times = -1;
    protected boolean One = false;
    
    /**
     * Leaves SD null and ignores the GUIHandler limits, so getSD returns null for items built this
     * way.
     */
    public ShopItem() {
        id = 0;
        type = Material.AIR;
        data = 0;
        price = 0D;
        displayName = "";
        lore = new ArrayList();
        cmd = new ArrayList();
    }

    public ShopItem(int id, Material type, short data, double price, String displayName, List<String> lore, List<String> cmd) {
        this.id = id;
        this.type = type;
        this.data = data;
        this.price = price;
        this.displayName = displayName;
        this.lore = lore;
        this.cmd = cmd;
        if (GUIHandler.Limits.containsKey(id)) {
            int[] get = GUIHandler.Limits.get(id);
            Limit_Days = get[0];
            Limit_Times = get[1];
        }
        if (GUIHandler.OneList.contains(id)) {
            One = true;
        }
        if (GUIHandler.GLimits.containsKey(id)) {
            Map.Entry<GlobalType, Integer> m = GUIHandler.GLimits.get(id);
            GLimit_Type = m.getKey();
            GLimit_Times = m.getValue();
        }
        SD = new BuyData(this);
        SD.Load();
    }

    public GlobalType getGLimit_Type() {
        return GLimit_Type;
    }

    public int getGLimit_Times() {
        return GLimit_Times;
    }

    public BuyData getSD() {
        return SD;
    }

    public int getLimit_Days() {
        return Limit_Days;
    }

    public int getLimit_Times() {
        return Limit_Times;
    }

    public int getId() {
        return id;
    }

    public Material getType() {
        return type;
    }

    public short getData() {
        return data;
    }

    public double getPrice() {
        return price;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<String> getLore() {
        return lore;
    }

    public List<String> getCmd() {
        return cmd;
    }

    public boolean isOne() {
        return One;
    }

}
