/*
 * Pairs a material with a data value to name one kind of item. equals and hashCode use both
 * fields, so the pair can key maps such as a user's owned items.
 */
package com.belvoro.ItemBank.model;

import java.util.Objects;

import org.bukkit.Material;

public class ItemType {

    private Material type;
    private short data;

    public ItemType() {

    }

    public ItemType(Material type, short data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Produces text such as STONE,3 from the material name and the data value.
     */
    public String getKey(){
        return type.name()+","+data;
    }
    
    public Material getType() {
        return type;
    }

    public short getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ItemType{" + "type=" + type + ", data=" + data + '}';
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + Objects.hashCode(this.type);
        // The data value goes in as an int, so objects that are equal under equals, which compares
        // the same two fields, always get the same hash.
        hash = 89 * hash + this.data;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ItemType other = (ItemType) obj;
        if (this.data != other.data) {
            return false;
        }
        if (this.type != other.type) {
            return false;
        }
        return true;
    }

}
