package com.elrono.util;

public class UrlString {
	/**
	 * WEBSITE and ServerIp currently name the same host; ServerIp, which login and orders post to,
	 * is reached over https. Changing one does not change the other.
	 */
	public static final String WEBSITE="http://dd.shop.example";
	public static final String ServerIp ="https://dd.shop.example";
}
