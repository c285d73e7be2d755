/*
 * Global purchase-limit periods, parsed from one letter in any case; any other text gives Null.
 */
package com.belvoro.ItemBank.model;

public enum GlobalType {
    Week,Month,All,Null;
    
    public static GlobalType toGlobalType(String s){
        switch(s.toLowerCase()){
            case "w":return Week;
            case "m":return Month;
            case "a":return All;
        }
        return Null;
    }
}
