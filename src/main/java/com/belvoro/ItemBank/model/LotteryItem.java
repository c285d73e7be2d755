/*
 * A shop item that, when bought, runs the commands of one award drawn at random by weight. The
 * constructor reads the fields, lore and Award subsection from a configuration section whose name
 * is the numeric id. It adds each award's weight to TotleWeight. Then, like ShopItem's full
 * constructor, it applies the limits GUIHandler holds for that id and loads the purchase history.
 */
package com.belvoro.ItemBank.model;

import com.belvoro.ItemBank.GUIHandler;
import com.belvoro.ItemBank.Main;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class LotteryItem extends ShopItem {

    private Set<Award> Awards = new LinkedHashSet();
    /**
     * Sum of all award weights and the upper bound for each draw.
     */
    private int TotleWeight = 0;
    private Random ran = new Random();
    
    public LotteryItem(ConfigurationSection config) {
        // The section name has to parse as an int, or Integer.parseInt throws
        // NumberFormatException.
        id = Integer.parseInt(config.getName());
        type = Main.getTypeByName(config.getString("type"));
        data = (short) config.getInt("data");
        price = config.getInt("price");
        displayName = Main.msg(config.getString("display"));
        config.getStringList("lore").stream().map(Main::msg).forEach(lore::add);
        ConfigurationSection cs = config.getConfigurationSection("Award");
        for(String key : cs.getKeys(false)){
            Award a = new Award(cs.getConfigurationSection(key));
            Awards.add(a);
            TotleWeight+=a.getWeight();
        }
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
        // Created only after id is set, because Load finds the file by the item's id.
        SD = new BuyData(this);
        SD.Load();
    }

    /**
     * Draws result in 0 to TotleWeight-1 and walks the awards in insertion order, subtracting each
     * weight until one is greater than what is left. With weights 1 and 3, a result of 0 picks the
     * first award and 1 to 3 pick the second, a chance of one in four and three in four.
     * Random.nextInt needs TotleWeight to be above zero.
     */
    public void Buy(Player p) {
        int result = ran.nextInt(TotleWeight);
        for(Award a : Awards){
            if(result<a.getWeight()){
                Main.runCommand(p, a.getCommand());
                return;
            }
            result-=a.getWeight();
        }
    }
    /**
     * One weighted prize, holding its weight and its command lines, each passed through Main.msg
     * when read.
     */
    public static class Award {
        private int Weight ;
        private List<String> Command = new ArrayList();

        public Award(ConfigurationSection config) {
            Weight = config.getInt("Weight");
            config.getStringList("Command").stream().map(Main::msg).forEach(Command::add);
        }

        public int getWeight() {
            return Weight;
        }

        public List<String> getCommand() {
            return Command;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 83 * hash + this.Weight;
            hash = 83 * hash + Objects.hashCode(this.Command);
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
            final Award other = (Award) obj;
            if (this.Weight != other.Weight) {
                return false;
            }
            if (!Objects.equals(this.Command, other.Command)) {
                return false;
            }
            return true;
        }
        
    }
}
