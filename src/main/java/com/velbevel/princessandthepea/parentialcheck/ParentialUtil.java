/*
 * Stores, in a static field for the life of the process, whether the parental check has been
 * passed.
 */
package com.velbevel.princessandthepea.parentialcheck;

public class ParentialUtil {

	private static boolean mIsParentalCheckVerified = false;

	public static boolean isParentalCheckVerified() {
		return mIsParentalCheckVerified;
	}

	public static void setParentalCheckVerified(boolean isVerified) {
		ParentialUtil.mIsParentalCheckVerified = isVerified;
	}
}
