// Stand-in server for ItemBank (not Bukkit and not in the plugin jar): a chest or a player's inventory.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.ListIterator;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

class StandInInventory implements PlayerInventory {
    private final ItemStack[] slots;
    private final String title;
    /** The first slots, that addItem and removeItem use: a player's 36, all of a chest. */
    private final int storage;

    StandInInventory(int size, String title, int storage) {
        this.slots = new ItemStack[size];
        this.title = title;
        this.storage = storage;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    @Override
    public ItemStack[] getContents() {
        return slots.clone();
    }

    @Override
    public void setContents(ItemStack[] items) {
        // Extra items are dropped here, where Bukkit throws IllegalArgumentException when given
        // more items than the inventory holds; a shorter array leaves the remaining slots empty in
        // both.
        for (int i = 0; i < slots.length; i++) {
            slots[i] = i < items.length ? items[i] : null;
        }
    }

    @Override
    public ListIterator<ItemStack> iterator() {
        return Arrays.asList(slots).listIterator();
    }

    @Override
    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(slots, 36, 40);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return slots[40];
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        slots[40] = item;
    }

    /** Tops up similar stacks, then fills empty slots, as many a slot as the material stacks to. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int amount = items[n].getAmount();
            int max = items[n].getType().getMaxStackSize();
            for (int i = 0; i < storage && amount > 0; i++) {
                if (items[n].isSimilar(slots[i]) && slots[i].getAmount() < max) {
                    int add = Math.min(amount, max - slots[i].getAmount());
                    slots[i].setAmount(slots[i].getAmount() + add);
                    amount -= add;
                }
            }
            for (int i = 0; i < storage && amount > 0; i++) {
                if (slots[i] == null || slots[i].getType() == Material.AIR) {
                    slots[i] = copy(items[n], Math.min(amount, max));
                    amount -= slots[i].getAmount();
                }
            }
            if (amount > 0) {
                left.put(n, copy(items[n], amount));
            }
        }
        return left;
    }

    /** Takes similar stacks from the first slots on; the stacks passed keep their amounts. */
    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int amount = items[n].getAmount();
            for (int i = 0; i < storage && amount > 0; i++) {
                if (items[n].isSimilar(slots[i])) {
                    int take = Math.min(amount, slots[i].getAmount());
                    amount -= take;
                    slots[i] = take == slots[i].getAmount() ? null : copy(slots[i], slots[i].getAmount() - take);
                }
            }
            // Bukkit instead sets the passed stack's amount to what was not found and maps that
            // same stack.
            if (amount > 0) {
                left.put(n, copy(items[n], amount));
            }
        }
        return left;
    }

    private static ItemStack copy(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }
}
