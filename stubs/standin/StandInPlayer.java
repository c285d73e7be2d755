// Stand-in server for ItemBank (not Bukkit and not in the plugin jar): an online player.
package standin;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final Set<String> permissions;
    /** 36 slots, 4 armour (36-39) and the off hand (40). */
    private final StandInInventory inventory = new StandInInventory(41, "container.inventory", 36);
    private final Inventory crafting = new StandInInventory(5, "container.crafting", 5);
    private Inventory open;

    StandInPlayer(StandInServer server, String name, List<String> permissions) {
        this.server = server;
        this.name = name;
        this.permissions = new HashSet<>(permissions);
    }

    @Override
    public String getName() {
        return name;
    }

    /** True only for the permissions given at join. */
    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.out.println("[" + name + "] " + StandInServer.strip(message));
    }

    @Override
    public void sendMessage(String[] messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        open = top;
        updateInventory();
        return getOpenInventory();
    }

    @Override
    public void closeInventory() {
        open = null;
    }

    /** With nothing open, the view's top is the player's crafting grid. */
    @Override
    public InventoryView getOpenInventory() {
        Inventory top = open != null ? open : crafting;
        return new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return top;
            }

            @Override
            public HumanEntity getPlayer() {
                return StandInPlayer.this;
            }
        };
    }

    /** The client is sent the open inventory again: printed. */
    @Override
    public void updateInventory() {
        if (open != null) {
            server.print(name + " sees " + StandInServer.strip(open.getTitle()), open);
        }
    }
}
