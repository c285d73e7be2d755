/*
 * Keeps user data in the cache while a player is online. On join it loads and caches the user,
 * then calls refreshPoints, whose first two returned values are shown as the day's points claim.
 * On quit it takes the user out of the cache and saves it if one was cached.
 */
package com.belvoro.ItemBank.listener;

import com.belvoro.ItemBank.Main;
import com.belvoro.ItemBank.model.User;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
	//玩家登录
	@EventHandler
	public void onJoin(PlayerJoinEvent evt) {
		User u=Main.getData().loadUser(evt.getPlayer().getName());//读取数据
		Main.getData().cacheUser(u);//加入缓存
		double[] add=u.refreshPoints(evt.getPlayer());
		//领取积分大于零则发送消息
		if(add[0]>0) {
			evt.getPlayer().sendMessage(new String[] {
					"§c§m§l     §6§m§l     §e§m§l     "
					+ "§a§m§l     §b§m§l     §e§l物资银行§b§m§l     §a§m§l     §e§m§l     "
					+ "§6§m§l     §c§m§l     ",
					"",
					"§7成功领取今日物资银行§c"+add[0]+" + "+add[1]+"§7积分",
					"",
					"§c§m§l     §6§m§l     §e§m§l      §a§m§l     §b§m§l      §e§m§l      §b§m§l      "
					+ "§a§m§l     §e§m§l     §6§m§l     §c§m§l     "
			});
		}
	}
	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		User u=Main.getData().removeUser(event.getPlayer().getName());
		if(u!=null) {
			Main.getData().saveUser(u);
		}
	}
}
