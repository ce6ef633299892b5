/*
 * Gathers string key constants in one class so callers share one spelling of each setting name;
 * every field is public, static and non-final.
 */
package com.renlerel.calllock;

public class SettingKeys {
	public static String lockType="lock_type";
	public static String pin="pin";
	public static String pattern="pattern";
	public static String lockEnabled="lock_enabled";
	public static String callerName="callername";
	public static String block="block";
	public static String disconnect="disconnect";
	public static String earphone="earphone";
	public static String callType="call_type";
	public static String stealth="stealth";
	public static String fingerprint="fingerprint";
	public static String schedule="schedule";
}
