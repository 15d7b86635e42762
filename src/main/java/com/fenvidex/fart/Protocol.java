/*
 * Holds the string tokens of a message exchange: CONNECT and CONNECTED for the handshake, DONE,
 * FLAG_ONE, and eleven fart commands, each built by appending a suffix to FART_PREFIX.
 */
package com.fenvidex.fart;

public class Protocol {

	public static String FLAG_ONE = "1";

	public static String CONNECT = "CONNECT";

	public static String CONNECTED = "CONNECTED";

	public static String DONE = "DONE";

	/**
	 * Every FART_ constant starts with this; for example, FART_3 is FART_ followed by 3.
	 */
	public static String FART_PREFIX = "FART_";

	public static String FART_0 = FART_PREFIX + "0";

	public static String FART_1 = FART_PREFIX + "1";

	public static String FART_2 = FART_PREFIX + "2";

	public static String FART_3 = FART_PREFIX + "3";

	public static String FART_4 = FART_PREFIX + "4";

	public static String FART_5 = FART_PREFIX + "5";

	public static String FART_6 = FART_PREFIX + "6";

	public static String FART_7 = FART_PREFIX + "7";

	public static String FART_8 = FART_PREFIX + "8";

	public static String FART_POUND = FART_PREFIX + "POUND";

	public static String FART_STAR = FART_PREFIX + "STAR";

}
