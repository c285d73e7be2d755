/*
 * Builds the paged 54-slot chest menus for the item bank and the points shop, and loads their
 * catalogues from the plugin config and from side YAML files. loadConfig fills the bank and shop
 * maps, refills the static limit, VIP and price tables, and then derives the page counts. The send
 * methods read those maps and place each entry at its id minus the page offset. They add
 * navigation and feature buttons in the bottom row and record the page shown for each player. Lore
 * is built per player from user data, purchase records and VIP multipliers, so loadConfig must run
 * before any menu is sent; the constructor does this.
 */
package com.belvoro.ItemBank;

import com.belvoro.ItemBank.model.BankItem;
import com.belvoro.ItemBank.model.BuyData;
import com.belvoro.ItemBank.model.GlobalType;
import com.belvoro.ItemBank.model.ItemType;
import com.belvoro.ItemBank.model.LotteryItem;
import com.belvoro.ItemBank.model.ShopItem;
import com.belvoro.ItemBank.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * One instance holds both catalogues, but Limits, GLimits, OneList and VIP are static, so every
 * instance shares them and each loadConfig refills them.
 */
public final class GUIHandler {

    /**
     * Template lines for bank entries, already colour-formatted, in which formatBankItem replaces
     * [amount], [price] and [stack].
     */
    private List<String> defaultItemLore = new ArrayList<>();
    private List<String> depositLore = new ArrayList<>();
    /**
     * Last page opened by each player; the bank and shop menus share this one map, so the entry
     * reflects whichever menu was opened last.
     */
    private HashMap<Player, Integer> playerPageMap = new HashMap<>();
    /**
     * Keyed by configured id, which also fixes the item's page and slot: page = id / 45 + 1, slot
     * = id % 45.
     */
    private LinkedHashMap<Integer, BankItem> bankItemMap = new LinkedHashMap<>();
    /**
     * Holds plain shop items and lottery items together, keyed by id; a lottery id equal to a shop
     * id replaces that shop entry.
     */
    public LinkedHashMap<Integer, ShopItem> shopItemMap = new LinkedHashMap<>();
    public int bankMaxPage ;
    public int shopMaxPage ;
    public String bankTitle ;
    public String shopTitle ;
    private ItemStack nextPage ;
    private ItemStack previousPage ;
    private ItemStack depositItem ;
    private ItemStack bankItem ;

    /**
     * loadConfig runs first so depositLore is filled before it is set on the deposit button.
     */
    public GUIHandler() {
        loadConfig();
        nextPage = new ItemStack(Material.SLIME_BALL);
        ItemMeta meta = nextPage.getItemMeta();
        meta.setDisplayName(Main.msg("&a下一页"));
        nextPage.setItemMeta(meta);
        previousPage = new ItemStack(Material.SLIME_BALL);
        meta = previousPage.getItemMeta();
        meta.setDisplayName(Main.msg("&c上一页"));
        previousPage.setItemMeta(meta);
        depositItem = new ItemStack(Material.CHEST);
        meta = depositItem.getItemMeta();
        meta.setDisplayName(Main.msg("&c存入物品"));
        meta.setLore(depositLore);
        depositItem.setItemMeta(meta);
        bankItem = new ItemStack(Material.CHEST);
        meta = bankItem.getItemMeta();
        meta.setDisplayName(Main.msg("&b物资银行"));
        bankItem.setItemMeta(meta);
    }

    public ShopItem getShopItem(int id) {
        return shopItemMap.get(id);
    }

    public BankItem getBankItem(int id) {
        return bankItemMap.get(id);
    }

    public int getFreeSlot(Player p) {
        // Counts null or AIR entries among the inventory contents.
        int empty = (int) Stream.of(p.getInventory().getContents()).filter((item) -> (item == null || item.getType().equals(Material.AIR))).count();
        // The empty armour slots plus one are subtracted from the empty-slot count; e.g. 12 empty
        // contents and 2 empty armour slots give 12 - 3 = 9.
        int armor = (int) Stream.of(p.getInventory().getArmorContents()).filter((item) -> (item == null || item.getType().equals(Material.AIR))).count() + 1;
        empty -= armor;
        // Clamped so the result is never negative.
        return empty < 1 ? 0 : empty;
    }

    /**
     * page is unboxed in the comparisons below, so it must not be null.
     */
    public void sendBankGUI(Player p, Integer page) {
        User u = Main.getData().getUser(p.getName());
        if (u == null) {
            p.sendMessage(Main.PREFIX + Main.msg("&c无法载入玩家数据,请联系管理员处理."));
            return;
        }
        Inventory inv = Bukkit.createInventory(p, 54, bankTitle);
        // Capped at the maximum first, then floored at 1; refreshMaxPage keeps bankMaxPage at
        // least 1, so the result is always a valid page.
        if(page> bankMaxPage) page=bankMaxPage;
        if(page<1) page=1;
        // Page 2 covers ids 45..89, and id 50 lands in slot 5; slots 45..53 stay free for buttons.
        int min = (page-1)*45;
        int max = page*45 - 1;
        // Computed once so every bank entry caps its displayed stack count by the same free-slot
        // figure.
        int maxStack = getFreeSlot(p);
        bankItemMap.forEach((id,info)->{
            if(id>=min&&id<=max){
                ItemStack item = formatBankItem(u,info,maxStack);
                inv.setItem(id-min, item);
            }
        });
        if(page>1){
            inv.setItem(45, previousPage);
        }
        if(page<bankMaxPage){
            inv.setItem(53,nextPage);
        }
        inv.setItem(48, depositItem);
        ItemStack shopItem = new ItemStack(Material.ENDER_CHEST);
        ItemMeta shopMeta = shopItem.getItemMeta();
        shopMeta.setDisplayName(Main.msg("&c积分商店"));
        List<String> shopLore = new ArrayList<>();
        shopLore.add(Main.msg("&7积分兑换奖励物品"));
        // Starts at 0, so only positive multipliers count, and a player holding several VIP
        // permissions gets the largest one, not a sum.
        double extra=0;
        for(Entry<String,Double> e :VIP.entrySet()){
            if(p.hasPermission(e.getKey())){
                if(e.getValue()>extra) extra = e.getValue();
            }
        }
        shopLore.add(Main.msg("&e当前积分:"+u.getPoints()));
        
        // Shown as base + bonus; e.g. base 10 with multiplier 0.5 shows "10 + 5".
        double dailyAdd = u.getOwnItemPoint()*Main.getPointDailyRate();
        shopLore.add(Main.msg("&e每日递增积分:"+Main.formatDouble(dailyAdd)+" + "+Main.formatDouble(dailyAdd*extra)));
        shopMeta.setLore(shopLore);
        shopItem.setItemMeta(shopMeta);
        inv.setItem(50, shopItem);
        
        ItemStack topItem = new ItemStack(Material.BOOK_AND_QUILL);
        ItemMeta topMeta = topItem.getItemMeta();
        topMeta.setDisplayName(Main.msg("&c积分排行榜"));
        List<String> topLore = new ArrayList<>();
        int rank=1;
        // Ranks are numbered from 1 in the order getTopUser returns them.
        for(Entry<String,Double> e :Main.getData().getTopUser()){
            topLore.add(Main.msg("&a&lNO."+rank+" &7"+ e.getKey()+" &7--- &7"+ Main.formatDouble(e.getValue())));
            rank++;
        }
        topLore.add(Main.msg("  "));
        // The viewer's own rank, from getUserIndex, is appended after a blank spacer line.
        topLore.add(Main.msg("&a&lNO."+Main.getData().getUserIndex(u)+" &7"+ u.getName() + " &7--- &7"+ Main.formatDouble(u.getPoints())));
        topMeta.setLore(topLore);
        topItem.setItemMeta(topMeta);
        inv.setItem(49, topItem);
        
        // Stores the clamped page, not the requested one.
        playerPageMap.put(p, page);
        p.openInventory(inv);
    }
    
    /**
     * Lays out the same shop page as sendShopGUI but only returns it, without checking the user,
     * recording the page or opening it.
     */
    public Inventory getShopItems(Player p,int page) {
        User u = Main.getData().getUser(p.getName());
        Inventory inv = Bukkit.createInventory(p, 54, shopTitle);
        if(page> shopMaxPage) page=shopMaxPage;
        if(page<1) page=1;
        int min = (page-1)*45;
        int max = page*45 - 1;
        shopItemMap.forEach((id,info)->{
            if(id>=min&&id<=max){
                ItemStack item = formatShopItem(u,info);
                inv.setItem(id-min, item);
            }
        });
        if(page>1){
            inv.setItem(45, previousPage);
        }
        if(page<shopMaxPage){
            inv.setItem(53,nextPage);
        }
        // Slot 49 holds the bank chest button in shop menus, where the bank menu puts its ranking
        // book.
        inv.setItem(49, bankItem);
        return inv;
    }
    
    public void sendShopGUI(Player p, int page) {
        User u = Main.getData().getUser(p.getName());
        if (u == null) {
            p.sendMessage(Main.PREFIX + Main.msg("&c无法载入玩家数据,请联系管理员处理."));
            return;
        }
        Inventory inv = Bukkit.createInventory(p, 54, shopTitle);
        if(page> shopMaxPage) page=shopMaxPage;
        if(page<1) page=1;
        int min = (page-1)*45;
        int max = page*45 - 1;
        shopItemMap.forEach((id,info)->{
            if(id>=min&&id<=max){
                ItemStack item = formatShopItem(u,info);
                inv.setItem(id-min, item);
            }
        });
        if(page>1){
            inv.setItem(45, previousPage);
        }
        if(page<shopMaxPage){
            inv.setItem(53,nextPage);
        }
        inv.setItem(49, bankItem);
        playerPageMap.put(p, page);
        p.openInventory(inv);
    }

    /**
     * Returns the live map, so changes made by callers affect the pages recorded here.
     */
    public HashMap<Player, Integer> getPageMap() {
        return playerPageMap;
    }
    
    /**
     * Page count is ceil((highest id + 1) / 45); highest id 44 gives 1 page and 45 gives 2. With
     * no entries, or only negative ids, temp becomes 1, so the count is 1.
     */
    private void refreshMaxPage(){
        int temp =0;
        for(int slot:bankItemMap.keySet()){
            if(slot>temp) temp =slot; 
        }
        temp++; 
        bankMaxPage = (int) Math.ceil(temp / 45.0);
        temp=0;
        for(int slot:shopItemMap.keySet()){
            if(slot>temp) temp =slot; 
        }
        temp++; 
        shopMaxPage = (int) Math.ceil(temp / 45.0);
    }

    /**
     * maxStack caps how many full stacks are reported, for example the viewer's free slots.
     */
    public ItemStack formatBankItem(User u, BankItem info,int maxStack) {
        ItemStack item = new ItemStack(info.getType());
        item.setDurability(info.getData());
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(info.getDisplayName());
        List<String> lore = new ArrayList<>();
        ItemType itemtype = info.getItemType();
        Integer total = u.getItemAmount(itemtype);
        int size = info.getType().getMaxStackSize();
        // Counts whole stacks only: 130 items of a 64-stack type give 2, which becomes 1 if
        // maxStack is 1.
        Integer stack = total / size > maxStack ? maxStack: total / size;
        Double price = info.getPrice();
        defaultItemLore.forEach((line) -> {
            // Each template line gets the placeholders replaced and is then colour-formatted
            // again.
            String add = Main.msg(line.replace("[amount]", total.toString()).replace("[price]", price.toString()).replace("[stack]", stack.toString()));
            lore.add(add);
        });
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    public ItemStack formatShopItem(User u, ShopItem info) {
        ItemStack item = new ItemStack(info.getType());
        item.setDurability(info.getData());
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(info.getDisplayName());
        // Copies the configured lore so the limit lines added below do not build up on the
        // ShopItem itself.
        List l = new ArrayList(info.getLore());
        BuyData bd=info.getSD();

        if (info instanceof LotteryItem) {
            // The GlobalType.Null and null cases add no global line; the null check keeps the
            // switch from running on null.
            if (info.getGLimit_Type() == GlobalType.Null || null == info.getGLimit_Type()) {
            } else {
                // Remaining global count = global limit minus global purchases so far; GlobalType
                // values other than these three add nothing.
                switch (info.getGLimit_Type()) {
                    case All:
                        l.add(String.format("§6本物品剩余%d个[全服]", info.getGLimit_Times() - info.getSD().getGlobalTimes()));
                        break;
                    case Month:
                        l.add(String.format("§6本物品剩余%d个/月[全服]", info.getGLimit_Times() - info.getSD().getGlobalTimes()));
                        break;
                    case Week:
                        l.add(String.format("§6本物品剩余%d个/周[全服]", info.getGLimit_Times() - info.getSD().getGlobalTimes()));
                        break;
                }
            }
            // Personal limit lines need Limit_Times other than -1; with days set as well, e.g.
            // limit 5, bought 2, 7 days, it shows 3 left per 7 days.
            if (info.getLimit_Days() != -1 && info.getLimit_Times() != -1) {
                l.add(String.format("§6本抽奖剩余%d个/%d天[个人]", info.getLimit_Times() - bd.getBuyTimes(u), info.getLimit_Days()));
            } else if (info.getLimit_Days() == -1 && info.getLimit_Times() != -1) {
                l.add(String.format("§6本抽奖剩余%d个[个人]", info.getLimit_Times() - bd.getBuyTimes(u)));
            } else {
                l.add(String.format("§6本物品可以无限抽"));
            }
        } else {
            if (info.getGLimit_Type() == GlobalType.Null || null == info.getGLimit_Type()) {
            } else {
                switch (info.getGLimit_Type()) {
                    case All:
                        l.add(String.format("§6本物品剩余%d个[全服]", info.getGLimit_Times() - info.getSD().getGlobalTimes()));
                        break;
                    case Month:
                        l.add(String.format("§6本物品剩余%d个/月[全服]", info.getGLimit_Times() - info.getSD().getGlobalTimes()));
                        break;
                    case Week:
                        l.add(String.format("§6本物品剩余%d个/周[全服]", info.getGLimit_Times() - info.getSD().getGlobalTimes()));
                        break;
                }
            }

            if (info.getLimit_Days() != -1 && info.getLimit_Times() != -1) {
                l.add(String.format("§6本物品剩余%d个/%d天[个人]", info.getLimit_Times() - bd.getBuyTimes(u), info.getLimit_Days()));
            } else if (info.getLimit_Days() == -1 && info.getLimit_Times() != -1) {
                l.add(String.format("§6本物品剩余%d个[个人]", info.getLimit_Times() - bd.getBuyTimes(u)));
            } else {
                l.add(String.format("§6本物品可以无限兑换"));
            }

        }

        meta.setLore(l);
        item.setItemMeta(meta);
        return item;
    }

    public void loadConfig() {
        defaultItemLore.clear();
        depositLore.clear();
        // Runs before the clear below, since afterwards the old shop items would no longer be
        // reachable.
        shopItemMap.values().forEach(si -> si.getSD().Save()); //重建商品前保存兑换记录
        shopItemMap.clear();
        bankItemMap.clear();
        // The shared price map is rebuilt from bankInfo only, keyed by type plus data value.
        Main.getPriceMap().clear();
        FileConfiguration cfg = Main.getMain().getConfig();
        cfg.getStringList("guiInfo.defaultItemLore").forEach((line) -> {
            defaultItemLore.add(Main.msg(line));
        });
        cfg.getStringList("guiInfo.depositLore").forEach((line) -> {
            depositLore.add(Main.msg(line));
        });
        bankTitle = Main.msg(cfg.getString("guiInfo.bankTitle"));
        shopTitle = Main.msg(cfg.getString("guiInfo.shopTitle"));
        // bankInfo and shopInfo must exist as sections; keys that are not integers, unknown types
        // or non-integer data values are skipped silently.
        cfg.getConfigurationSection("bankInfo").getKeys(false).forEach((line) -> {
            if (!Main.isInt(line)) {
                return;
            }
            String path = "bankInfo." + line + ".";
            int id = Integer.valueOf(line);
            Material type = Main.getTypeByName(cfg.getString(path + "type"));
            if (!Main.isInt(cfg.getString(path + "data")) || type == null) {
                return;
            }
            // The int is narrowed to short, so values outside the short range wrap, e.g. 70000
            // becomes 4464.
            short data = (short) cfg.getInt(path + "data");
            double price = cfg.getDouble(path + "price");
            String display = Main.msg(cfg.getString(path + "display"));
            BankItem bankItem = new BankItem(id, type, data, price, display);
            bankItemMap.put(id, bankItem);
            ItemType itemtype = new ItemType(type, data);
            Main.getPriceMap().put(itemtype, price);
        });

        // The four static tables are refilled before any shop or lottery item is built in this
        // call.
        LimitLoad(); //加载限购数据

        OneLoad();
        
        VipLoad(); //加载VIP加成

        GLimitLoad(); //加载全服限

        // Shop entries follow the same skip rules as bank entries; their lore and command lines
        // are colour-formatted.
        cfg.getConfigurationSection("shopInfo").getKeys(false).forEach((line) -> {
            if (!Main.isInt(line)) {
                return;
            }
            String path = "shopInfo." + line + ".";
            int id = Integer.valueOf(line);
            Material type = Main.getTypeByName(cfg.getString(path + "type"));
            if (!Main.isInt(cfg.getString(path + "data")) || type == null) {
                return;
            }
            short data = (short) cfg.getInt(path + "data");
            double price = cfg.getDouble(path + "price");
            String display = Main.msg(cfg.getString(path + "display"));
            List<String> lore = new ArrayList<>();
            List<String> cmd = new ArrayList<>();
            cfg.getStringList(path + "lore").forEach((loreLine) -> {
                lore.add(Main.msg(loreLine));
            });
            cfg.getStringList(path + "command").forEach((cmdLine) -> {
                cmd.add(Main.msg(cmdLine));
            });
            ShopItem shopItem = new ShopItem(id, type, data, price, display, lore, cmd);
            shopItemMap.put(id, shopItem);
        });
        
        // Lottery items are added after the shop items, and page counts are computed only once
        // both maps are complete.
        LoadLottery();
        refreshMaxPage();
    }

    /**
     * The default Lottery.yml is copied from the plugin jar only when the file is absent. Each
     * top-level section becomes one LotteryItem, keyed by its own getId rather than by the section
     * name.
     */
    private void LoadLottery() {
        File floder = Main.getMain().getDataFolder();
        File f = new File(floder,"Lottery.yml");
        if (!f.exists()) {
            try {
                OutputFile(Main.getMain(), "Lottery.yml", null);
            } catch (IOException ex) {
                Logger.getLogger(GUIHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
        for (String key : config.getKeys(false)) {
            LotteryItem li = new LotteryItem(config.getConfigurationSection(key));
            shopItemMap.put(li.getId(), li);
        }
    }

    /**
     * Entries map an id to two integers, parsed from lines such as "3|7|2", which gives 3 -> {7,
     * 2}.
     */
    public static Map<Integer,int[]> Limits = new HashMap();

    private void LimitLoad() {
        Limits.clear();
        File f = new File(Main.getMain().getDataFolder(), "Limit.yml");
        if (!f.exists()) {
            try {
                OutputFile(Main.getMain(), "Limit.yml", null);
            } catch (IOException ex) {
                Logger.getLogger(GUIHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
        // A line with fewer than three fields, or with a non-numeric field, throws and stops the
        // rest of loadConfig.
        for (String V : config.getStringList("Limit")) {
            String[] s = V.split("\\|");
            Limits.put(Integer.parseInt(s[0]), new int[]{Integer.parseInt(s[1]), Integer.parseInt(s[2])});
        }
    }
    
    /**
     * Entries map an id to a GlobalType and a count, parsed from "id|type|count" lines.
     */
    public static Map<Integer,Entry<GlobalType,Integer>> GLimits = new HashMap();
    
    /**
     * Reads the same Limit.yml without copying a default; it relies on LimitLoad, run earlier in
     * loadConfig, to have created the file.
     */
    private void GLimitLoad(){
        GLimits.clear();
        File f = new File(Main.getMain().getDataFolder(), "Limit.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
        for(String s :config.getStringList("Global")){
            String[] v = s.split("\\|");
            GLimits.put(Integer.parseInt(v[0]),new AbstractMap.SimpleEntry(GlobalType.toGlobalType(v[1]), Integer.parseInt(v[2])));
        }
    }

    public static List<Integer> OneList = new ArrayList();

    /**
     * Refills OneList from the integer list "One" in One.yml, copying the default file first if it
     * is absent.
     */
    private void OneLoad() {
        OneList.clear();
        File f = new File(Main.getMain().getDataFolder(), "One.yml");
        if (!f.exists()) {
            try {
                OutputFile(Main.getMain(), "One.yml", null);
            } catch (IOException ex) {
                Logger.getLogger(GUIHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
        for (int i : config.getIntegerList("One")) {
            OneList.add(i);
        }
    }

    /**
     * Maps a permission node to a point multiplier; sendBankGUI uses the largest one the player
     * holds.
     */
    public static Map<String,Double> VIP = new HashMap(); 
        
    private void VipLoad(){
        VIP.clear();
        File f = new File(Main.getMain().getDataFolder(), "vip.yml");
        if (!f.exists()) {
            try {
                OutputFile(Main.getMain(), "vip.yml", null);
            } catch (IOException ex) {
                Logger.getLogger(GUIHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
        // Lines have the form "permission|multiplier", e.g. "vip.gold|0.5"; a line without a "|"
        // or without a numeric multiplier throws.
        for (String s : config.getStringList("VIP")) {
           String[] v= s.split("\\|");
           VIP.put(v[0], Double.parseDouble(v[1]));
        }
    }
    
    /**
     * Copies the bundled resource named res into fold, or into the data folder when fold is null,
     * creating the folders as needed. It returns silently when the jar lacks the resource, and it
     * overwrites any existing file, which is why the loaders call it only when the file is
     * missing.
     */
    public static void OutputFile(Plugin p, String res, File fold) throws IOException {
        InputStream is = p.getResource(res);
        if (is == null) {
            return;
        }
        if (fold == null) {
            fold = p.getDataFolder();
            if (!fold.exists()) {
                fold.mkdirs();
            }
        }
        if (!fold.exists()) {
            fold.mkdirs();
        }
        File f = new File(fold, res);
        if (!f.exists()) {
            f.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(f);
        // Copies one byte at a time until read returns -1 at end of stream.
        while (true) {
            int i = is.read();
            if (i != -1) {
                fos.write(i);
            } else {
                break;
            }
        }
        fos.close();
        is.close();
    }
    
}
