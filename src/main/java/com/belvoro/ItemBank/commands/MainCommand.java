/*
 * Dispatches "/<mainCmd> <sub> ..." to methods marked with SubCommand. Registration scans an
 * object's declared methods and stores each method, its annotation, a coloured help line and its
 * call target, in four maps keyed by the cmd string. onCommand shows help when there are no
 * arguments or the argument is "help", rejects non-players, then looks up the lowercased first
 * argument, checks the permission and the argument count, and invokes the method reflectively with
 * (Player, String[]). Help lines sit in a TreeMap, so help is listed sorted by subcommand name.
 */
package com.belvoro.ItemBank.commands;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MainCommand implements CommandExecutor{

	/**
	 * All four maps share the cmd key, so a later registration of the same cmd replaces the
	 * earlier one in each map.
	 */
	private Map<String, Method> commands = new HashMap<String, Method>();
	private Map<String, SubCommand> subCommands = new HashMap<String, SubCommand>();
	private TreeMap<String, String> cmdDesc = new TreeMap<String, String>();
	/**
	 * Call target for invoke: the registered instance, or the Class object when no instance was
	 * given.
	 */
	private Map<String, Object> cmdCls = new HashMap<>();
	private String mainCmd;
	private JavaPlugin plugin;

	public MainCommand(String cmd, JavaPlugin plugin) {
		this.mainCmd = cmd;
		this.plugin = plugin;
		Bukkit.getServer().getPluginCommand(cmd).setExecutor(this);
	}
	
	/**
	 * Returns this so registration can be chained, as Main does when setting the executor.
	 */
	public MainCommand register(Object instance){
		registerMethods(instance.getClass(), null, instance);
		return this;
	}

	/**
	 * 注册子命令
	 *
	 * @param instance
	 */
	public List<SubCommand> registerAndReturn(Object instance) {
		return registerMethods(instance.getClass(), null, instance);
	}

	/**
	 * With a parent method, only that method is registered; otherwise every annotated method
	 * declared directly on cls is registered, but not inherited ones.
	 */
	private List<SubCommand> registerMethods(Class<?> cls, Method parent, Object instance) {
		plugin.getCommand(mainCmd).setExecutor(this);
		List<SubCommand> registered = new ArrayList<SubCommand>();
		if (parent != null) {
			if (parent.isAnnotationPresent(SubCommand.class)) {
				SubCommand cmd = parent.getAnnotation(SubCommand.class);

				String helpMsg = msg("&6/" + mainCmd + " &b" + cmd.cmd() + " " + cmd.usage() + " &a" + cmd.desc());

				registered.add(cmd);

				commands.put(cmd.cmd(), parent);
				cmdDesc.put(cmd.cmd(), helpMsg);
				subCommands.put(cmd.cmd(), cmd);
				if(instance != null){
					cmdCls.put(cmd.cmd(), instance);
				}else{
					cmdCls.put(cmd.cmd(), cls);
				}
			}
			return registered;
		}
		for (Method method : cls.getDeclaredMethods()) {
			if (method.isAnnotationPresent(SubCommand.class)) {
				SubCommand cmd = method.getAnnotation(SubCommand.class);

				String helpMsg = msg("&6/" + mainCmd + " &b" + cmd.cmd() + " " + cmd.usage() + " &6- &a" + cmd.desc());

				registered.add(cmd);
				commands.put(cmd.cmd(), method);
				cmdDesc.put(cmd.cmd(), helpMsg);
				subCommands.put(cmd.cmd(), cmd);
				if(instance != null){
					cmdCls.put(cmd.cmd(), instance);
				}else{
					cmdCls.put(cmd.cmd(), cls);
				}
			}
		}
		return registered;
	}

	public void sendHelpMsg(CommandSender sender) {
		sender.sendMessage(msg("&e---------------  &a帮助  &e---------------"));
		cmdDesc.values().forEach(desc -> {
			sender.sendMessage(desc);
		});
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Help is handled before the player check, so the console can still read it.
		if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
			sendHelpMsg(sender);
			return true;
		}
		if (!(sender instanceof Player)) {
			sender.sendMessage("此指令无法在控制台执行");
			return true;
		}
		Player p = (Player) sender;
		if (!commands.containsKey(args[0].toLowerCase())) {
			p.sendMessage(msg("&c[警告] &a子命令&c" + args[0] + "&a不存在."));
			p.sendMessage(msg("&b[提示] &a你可以输入&6/" + mainCmd + " help &a查看帮助."));
			return true;
		}

		SubCommand subCmd = subCommands.get(args[0].toLowerCase());

		// An empty permission string means anyone may run the subcommand.
		if (!(subCmd.permission().isEmpty()) && !p.hasPermission(subCmd.permission())) {
			p.sendMessage(msg("&c&c[警告] 你没有权限执行此命令!"));
			return true;
		}

		// The count includes the subcommand name, so the default min=max=1 means no extra
		// arguments.
		if ((args.length < subCmd.min()) || (args.length > subCmd.max())) {
			p.sendMessage(msg("&c[警告] &a输入的参数数量错误(最小&e" + subCmd.min() + "&a最大&e" + subCmd.max() + "&a)"));
			p.sendMessage(msg("&b[提示] " + cmdDesc.get(args[0].toLowerCase())));
			return true;
		}

		Method method = commands.get(args[0].toLowerCase());
		try {
			// Exceptions thrown inside a handler arrive as InvocationTargetException and are only
			// printed; true is still returned so Bukkit shows no usage text.
			method.invoke(cmdCls.get(args[0].toLowerCase()), p, args);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Same '&'-to-'§' conversion as Main.msg, with null giving "".
	 */
	private String msg(String msg){
		return msg == null ? "" : msg.replace('&', '§');
	}

}
