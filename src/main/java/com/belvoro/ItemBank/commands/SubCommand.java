package com.belvoro.ItemBank.commands;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指令注解
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SubCommand{

	/**
	 * 子命令
	 * 
	 * 例: "reload"
	 * 
	 */
	String cmd();

	/**
	 * 使用说明
	 * 
	 * 例: "<玩家名>"
	 * 
	 */
	String usage() default "";

	/**
	 * 说明(有关此指令的简介)
	 */
	String desc() default "";

	/**
	 * 注册此指令所需的权限
	 */
	String permission() default "";

	/**
	 * 子命令最小值参数数量
	 */
	int min() default 1;

	/**
	 * 子命令最大值参数数量
	 */
	int max() default 1;
}
