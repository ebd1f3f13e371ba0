/*
 * Holds the client settings as one Properties object. It comes from the classpath file
 * config.properties when the class loads, and after init it has every saved override laid over it.
 * The getters read that object, and the two setters change it and also save to the override
 * preferences once init has opened them. Saved values take effect only after init runs.
 */
package com.weltetia.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * 客户端配置。<br>
 * 默认值来自类路径上的 config.properties，开发者在设置界面改过的值保存在
 * SharedPreferences 中，覆盖默认值。
 */
public class Configuration {

	private static final String CONFIG_FILE = "config.properties";

	private static final String OVERRIDE_PREFERENCE = "configuration";

	/**
	 * Loaded from the file alone when the class initialises; init replaces it.
	 */
	private static Properties properties = loadFile();

	private static SharedPreferences overrides;

	/**
	 * 重新读取配置文件，再用保存过的值覆盖
	 */
	public static synchronized void init(Context context) {
		Properties result = loadFile();
		overrides = context.getSharedPreferences(OVERRIDE_PREFERENCE, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : overrides.getAll().entrySet()) {
			// Overrides of any type are turned into strings, so a boolean true saved there reads
			// back as "true".
			result.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
		}
		properties = result;
	}

	/**
	 * Gives an empty set when the file is missing; a read error is printed and whatever was read
	 * before it is kept.
	 */
	private static Properties loadFile() {
		Properties result = new Properties();
		InputStream in = Configuration.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
		if (in != null) {
			try {
				result.load(in);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public static Boolean getBooleanProperty(String key) {
		String value = getProperty(key);
		if (value == null) {
			return null;
		}
		// Any text other than "true" in any letter case, such as "yes" or "1", gives false.
		return Boolean.valueOf(value.trim());
	}

	public static Boolean getBooleanProperty(String key, Boolean defaultValue) {
		Boolean value = getBooleanProperty(key);
		return value == null ? defaultValue : value;
	}

	public static Integer getIntegerProperty(String key) {
		String value = getProperty(key);
		if (value == null) {
			return null;
		}
		// Text that is not a whole number throws NumberFormatException.
		return Integer.valueOf(value.trim());
	}

	/**
	 * 修改服务器地址，并保存下来
	 */
	public static synchronized void setHostProperty(String key, String value) {
		properties.setProperty(key, value);
		// Before init there is nowhere to save, so the change lasts only until the next init.
		if (overrides != null) {
			overrides.edit().putString(key, value).commit();
		}
	}

	/**
	 * 修改测试模式，并保存下来
	 */
	public static synchronized void setTestModeProperty(Boolean testMode) {
		properties.setProperty("testMode", String.valueOf(testMode));
		if (overrides != null) {
			overrides.edit().putString("testMode", String.valueOf(testMode)).commit();
		}
	}

}
