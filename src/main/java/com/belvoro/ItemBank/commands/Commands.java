/*
 * Holds the ibank subcommand handlers that MainCommand finds by their SubCommand annotation and
 * invokes with the sender and the full argument array, where args[0] is the subcommand name. bank
 * and shop open page 1 of their GUIs, reload re-reads the config and the GUI setup, and add
 * changes a stored user's points.
 */
package com.belvoro.ItemBank.commands;

import com.belvoro.ItemBank.Main;
import com.belvoro.ItemBank.model.User;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class Commands{
	
	@SubCommand(cmd="bank",desc="打开物资银行界面",permission="ItemBank.use")
	public void openBank(Player p,String[] args){
		Main.getGUI().sendBankGUI(p, 1);
	}
	
	@SubCommand(cmd="shop",desc="打开积分兑换界面",permission="ItemBank.use")
	public void openShop(Player p,String[] args){
		Main.getGUI().sendShopGUI(p, 1);
	}
	
	@SubCommand(cmd="reload",desc="重载",permission="ItemBank.reload")
	public void reload(Player p,String[] args){
		Main.getMain().reloadConfig();
		Main.getGUI().loadConfig();
		p.sendMessage("§6重载完成");
	}
	
	/**
	 * min=max=3 requires exactly "add <player> <amount>"; a negative amount lowers the points.
	 */
	@SubCommand(cmd="add",desc="增加减少积分",permission="ItemBank.admin",min=3,max=3)
	public void point(Player p,String[] args){
		OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
		if(target == null){
			p.sendMessage("§c找不到玩家");
			return;
		}
		// A non-numeric amount throws NumberFormatException here, which MainCommand receives
		// wrapped in InvocationTargetException and only prints.
		double point = Double.parseDouble(args[2]);
		User u = Main.getData().getUser(target.getName());
		// A null user is reported the same way as a missing player.
		if(u == null){
			p.sendMessage("§c找不到玩家");
			return;
		}
		u.setPoints(u.getPoints() + point);
		p.sendMessage("§6处理完成");
	}

}
