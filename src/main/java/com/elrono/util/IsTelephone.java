/*
 * The pattern accepts exactly eleven digits, the first 1 and the second 3 to 9; because matches
 * checks the whole string, "12912345678" fails.
 */
package com.elrono.util;

public class IsTelephone {
	/**
	 * 11位大陆手机号：1开头，第二位3到9
	 */
	public static boolean isMobile(String tel) {
		return tel.matches("1[3-9]\\d{9}");
	}
}
