package com.elrono.util;

public class UrlString {
	/**
	 * WEBSITE and ServerIp currently hold the same base address; changing one does not change the
	 * other.
	 */
	public static final String WEBSITE="http://dd.shop.example";
	public static final String ServerIp ="http://dd.shop.example";
}
