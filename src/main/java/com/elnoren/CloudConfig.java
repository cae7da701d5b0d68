/*
 * Declares one string constant that implementing or referencing classes share.
 */
package com.elnoren;

public interface CloudConfig {
	final static String CONFIG_NAME = "ss_Config";
}
