/*
 * Handles clicks in two chest GUIs, a points shop and an item bank, each recognised by its
 * inventory title. Both handlers cancel the click so no items move, then dispatch on the slot: 45
 * and 53 turn the page, 49 or 50 switch screens, and 0–44 are item cells. An item cell's index
 * plus the player's page from the GUI page map gives a global item id. Shop clicks check points
 * and per-user and global limits, then record the count, deduct points and run the item command;
 * bank clicks withdraw stored items for points. storeItem moves an inventory stack into the user's
 * bank.
 */
package com.belvoro.ItemBank.listener;

import com.belvoro.ItemBank.Main;
import com.belvoro.ItemBank.model.GlobalType;
import com.belvoro.ItemBank.model.ItemType;
import com.belvoro.ItemBank.model.LotteryItem;
import com.belvoro.ItemBank.model.ShopItem;
import com.belvoro.ItemBank.model.User;

import java.util.ListIterator;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InvListener implements Listener {
	@EventHandler
	public void onShopClick(InventoryClickEvent event) {
		//非点击商店GUI则返回
		if(!event.getInventory().getTitle().equalsIgnoreCase(Main.getGUI().shopTitle)) {
			return;
		}
		// Cancelling before the clicked-inventory check also blocks clicks in the player's own
		// inventory while the shop is open.
		event.setCancelled(true);//强制取消
		//非点击GUI则返回
		if(event.getClickedInventory()==null||!event.getClickedInventory().getTitle().equalsIgnoreCase(Main.getGUI().shopTitle)) {
			return;
		}
		Player p=(Player)event.getWhoClicked();
		User u=Main.getData().getUser(p.getName());
		//点击在空气上则返回
		if(event.getCurrentItem()==null||event.getCurrentItem().getType()==Material.AIR) {
			return;
		}
		//前往物资银行
		if(event.getSlot()==49) {
			p.closeInventory();
			Main.getGUI().sendBankGUI(p, 1);
			return;
		}
		//返回上一页
		if(event.getSlot()==45) {
			p.closeInventory();
			Main.getGUI().sendShopGUI(p,Main.getGUI().getPageMap().get(p)-1);
			return;
		}
		//点击下一页
		if(event.getSlot()==53) {
			p.closeInventory();
			Main.getGUI().sendShopGUI(p,Main.getGUI().getPageMap().get(p)+1);
			return;
		}
		//点击选中物品
		if(event.getSlot()<0||event.getSlot()>=45) {
			return;
		}
		//1tick刷新GUI
		Bukkit.getScheduler().runTaskLater(Main.getMain(),()->{
			InventoryView invv=p.getOpenInventory();
			Inventory inv=invv.getTopInventory();
			if(Main.getGUI().shopTitle.equalsIgnoreCase(inv.getTitle())) {
				Inventory invc=Main.getGUI().getShopItems(p, Main.getGUI().getPageMap().get(p));
				inv.setContents(invc.getContents());
				p.updateInventory();
			}
		}, 1);
		// Each page holds 45 items, so slot 3 on page 2 gives id 3 + 45 = 48.
		int id=event.getSlot()+(Main.getGUI().getPageMap().get(p)-1)*45;
		ShopItem shopItem=Main.getGUI().getShopItem(id);
		int amount=1;//购买数量
		//右键批量购买
		if(event.getClick()==ClickType.RIGHT&&!shopItem.isOne()) {
			amount=64;
		}
		//是物品还是抽奖物品
		if(shopItem instanceof LotteryItem) {
			LotteryItem li=(LotteryItem)shopItem;
			// A lottery is always a single draw, even on right click.
			amount=1;
			double cost=shopItem.getPrice()*amount;//计算兑换成本
			//判断积分是够满足
			if(u.getPoints()<cost) {
				p.sendMessage(Main.PREFIX+Main.msg("&c积分不足,无法抽奖."));
				return;
			}
			//判断是否达到抽奖上限
			if(shopItem.getLimit_Times()!=-1) {
				int times=shopItem.getSD().getBuyTimes(u);//获取已兑换次数
				if(times>=shopItem.getLimit_Times()) {
					p.sendMessage(Main.PREFIX+Main.msg("&c已到达抽奖上限"+(shopItem.getLimit_Days()==-1?" ":" 请过几天再试试")));
					return;
				}
			}
			//判断是否达到全体抽奖上限
			if(shopItem.getGLimit_Type()!=GlobalType.Null) {
				int times=shopItem.getSD().getGlobalTimes();//获取已兑换次数
				if(times>=shopItem.getGLimit_Times()) {
					p.sendMessage(Main.PREFIX+Main.msg("&c已到达抽奖上限"+(shopItem.getLimit_Days()==-1?" ":" 请等刷新日后再次尝试")));
					return;
				}
			}
			//增加已购买次数
			shopItem.getSD().addTime(u, amount);
			//扣除积分
			u.setPoints(u.getPoints()-cost);
			//抽奖并发送提示
			li.Buy(p);
			p.sendMessage(Main.PREFIX+Main.msg("&a已抽奖 "+shopItem.getDisplayName()));
			return;
		}
		double cost=shopItem.getPrice()*amount;//计算兑换成本
		//判断积分是够满足
		if(u.getPoints()<cost) {
			p.sendMessage(Main.PREFIX+Main.msg("&c积分不足,无法兑换此物品."));
			return;
		}
		//判断是否达到兑换上限
		if(shopItem.getLimit_Times()!=-1) {
			int times=shopItem.getSD().getBuyTimes(u);//获取已兑换次数
			if(times>=shopItem.getLimit_Times()) {
				p.sendMessage(Main.PREFIX+Main.msg("&c已到达兑换上限 请过几天再试试"));
				return;
			}else if(times+amount>shopItem.getLimit_Times()) {
				amount=shopItem.getLimit_Times()-times;
				p.sendMessage(Main.PREFIX+Main.msg("&c由于已经达到上限 所以你只能购买"+amount+"个"));
				cost=shopItem.getPrice()*amount;
			}
		}
		//判断是否达到全体兑换上限
		if(shopItem.getGLimit_Type()!=GlobalType.Null) {
			int times=shopItem.getSD().getGlobalTimes();//获取已兑换次数
			if(times>=shopItem.getGLimit_Times()) {
				p.sendMessage(Main.PREFIX+Main.msg("&c已到达兑换上限"+(shopItem.getLimit_Days()==-1?" ":" 请等刷新日后再次尝试")));
				return;
			}else if(times+amount>shopItem.getGLimit_Times()) {
				amount=shopItem.getGLimit_Times()-times;
				p.sendMessage(Main.PREFIX+Main.msg("&c由于已经达到上限 所以你只能购买"+amount+"个"));
				cost=shopItem.getPrice()*amount;
			}
		}
		//增加已购买次数
		shopItem.getSD().addTime(u, amount);
		//扣除积分
		u.setPoints(u.getPoints()-cost);
		//执行命令
		for(int i=1;i<=amount;i++) {
			Main.runCommand(p, shopItem.getCmd());
		}
		//发送兑换物品提示消息
		p.sendMessage(Main.PREFIX+Main.msg("&a已兑换"+shopItem.getDisplayName()+"&bx"+amount));
		return;
	}
	@EventHandler
	public void onBankClick(InventoryClickEvent event) {
		if(!event.getInventory().getTitle().equalsIgnoreCase(Main.getGUI().bankTitle)) {
			return;
		}
		event.setCancelled(true);//强制取消
		//非点击GUI则返回
		if(event.getClickedInventory()==null||!event.getClickedInventory().getTitle().equalsIgnoreCase(Main.getGUI().bankTitle)) {
			return;
		}
		if(event.getCurrentItem()==null||event.getCurrentItem().getType()==Material.AIR) {
			return;
		}
		
		Player p=(Player)event.getWhoClicked();
		User u=Main.getData().getUser(p.getName());
		int page=Main.getGUI().getPageMap().get(p);
		//点击全部存入
		if(event.getSlot()==48) {
			//副手存入
			{
				ItemStack temp=p.getInventory().getItemInOffHand();
				if(temp!=null) {
					ItemType type=Main.getItemTypeByItemStack(temp);
					Double price=Main.getItemPrice(temp);
					//无法存入,直接跳出
					if(price>0) {
						p.getInventory().setItemInOffHand(null);
						u.addItem(type, temp.getAmount());
						p.sendMessage(Main.PREFIX+Main.msg("&a已存入&b"+type.getType().name()+"x"+temp.getAmount()+"&a获得积分&e"+Main.formatDouble(price*temp.getAmount())));
					}
				}
			}
			for(ListIterator<ItemStack> it=p.getInventory().iterator();it.hasNext();) {
				storeItem(p, u, it.next());
			}
			p.closeInventory();
			Main.getGUI().sendBankGUI(p, page);
			return;
		}
		//返回商店
		if(event.getSlot()==50) {
			p.closeInventory();
			Main.getGUI().sendShopGUI(p, 1);
			return;
		}
		//返回上一页
		if(event.getSlot()==45) {
			p.closeInventory();
			Main.getGUI().sendBankGUI(p, page-1);
			return;
		}
		//点击下一页
		if(event.getSlot()==53) {
			p.closeInventory();
			Main.getGUI().sendBankGUI(p, page+1);
			return;
		}
		//点击选中物品
		if(event.getSlot()<0||event.getSlot()>=45) {
			return;
		}
		//获取物品类型及存量
		ItemType type=Main.getItemTypeByItemStack(event.getCurrentItem());
		int has=u.getItemAmount(type);
		//未存入,直接返回
		if(has<=0) {
			p.sendMessage(Main.PREFIX+Main.msg("&c你尚未存入过此类物品,无法取出."));
			return;
		}
		int get=0;//用于取出物品数量
		int needSlot=0;//取出物品所需槽位数
		int freeSlot=Main.getGUI().getFreeSlot(p);//背包空余格子
		int bankItemID=(page-1)*45+event.getSlot();
		int size=type.getType().getMaxStackSize();//每组数量
		//获取所需数量和槽位数量
		if(event.getClick()==ClickType.LEFT) {
			// Left click takes at most one stack: 100 stored with stack size 64 gives 64.
			get=has>=size?size:has;
			needSlot=1;
		}else if(event.getClick()==ClickType.RIGHT) {
			// Right click needs ceil(has / size) slots, capped at free slots. For 150 stored with
			// size 64 that is 3 slots; with 2 free it becomes 2 slots and 128 items.
			needSlot=has/size;
			needSlot=has%size>0?needSlot+1:needSlot;
			needSlot=needSlot>freeSlot?freeSlot:needSlot;
			get=needSlot*size>has?has:needSlot*size;
		}else {
			return;
		}
		//需求格子大于空余格子,或者无空余格子
		if(freeSlot<=0||needSlot>freeSlot) {
			p.sendMessage(Main.PREFIX+Main.msg("&c背包中空余格子不足,无法取出."));
			return;
		}
		//计算取出消耗
		Double cost=Main.getItemPrice(type)*get*(1+Main.getOutCostRate);
		//判断积分是否足够支出
		if(u.getPoints()<cost) {
			p.sendMessage(Main.PREFIX+Main.msg("&c剩余积分不足,无法取出."));
			return;
		}
		//执行取出
		u.getOwnItem().put(type, has-get);//变更玩家的储备量并支付费用
		u.setPoints(u.getPoints()-cost);
		ItemStack giveItem=new ItemStack(type.getType());
		giveItem.setDurability(type.getData());
		giveItem.setAmount(get);
		p.getInventory().addItem(giveItem);//给予玩家物品
		Main.getData().saveUser(u);//保存数据
		p.sendMessage(Main.PREFIX+Main.msg("&a已取出&b"+type.getType().name()+"x"+get+"&a消耗积分&e"+Main.formatDouble(cost)));//发送提示消息
		//更新储量显示
		event.getClickedInventory().setItem(event.getSlot(),
				Main.getGUI().formatBankItem(u,Main.getGUI().getBankItem(bankItemID), Main.getGUI().getFreeSlot(p)));
	}
	/**
	 * Returns false without changes if the item has no positive price, or if removeItem could not
	 * take the whole stack. Otherwise it credits the stack's amount to the user and reports price
	 * times amount as points.
	 */
	public boolean storeItem(Player p,User u,ItemStack item) {
		double price=Main.getItemPrice(item);
		//判断此物品是否可存入
		if(price<=0) {
			return false;
		}
		//尝试扣除
		if(!p.getInventory().removeItem(item).isEmpty()) {
			return false;
		}
		ItemType type=Main.getItemTypeByItemStack(item);
		u.addItem(type, item.getAmount());
		//发送提示
		p.sendMessage(Main.PREFIX+Main.msg("&a已存入&b"+type.getType().name()+"x"+item.getAmount()+"&a获得积分&e"+Main.formatDouble(price*item.getAmount())));
		return true;
	}
}
