/*
 * Holds one bank entry (an id, a Bukkit material with its data value, a price and a display name)
 * set at construction; the no-argument constructor gives id 0, AIR, data 0, price 0 and an empty
 * name.
 */
package com.belvoro.ItemBank.model;

import org.bukkit.Material;

public class BankItem {

    private int id;
    private Material type;
    private short data;
    private double price;
    private String displayName;

    public BankItem() {
        id = 0;
        type = Material.AIR;
        data = 0;
        price = 0D;
        displayName = "";
    }

    public BankItem(int id, Material type, short data, double price, String display) {
        this.id = id;
        this.type = type;
        this.data = data;
        this.price = price;
        this.displayName = display;
    }

    /**
     * Builds a new ItemType on each call, which equals any other ItemType with the same material
     * and data.
     */
    public ItemType getItemType() {
        return new ItemType(type, data);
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
}
