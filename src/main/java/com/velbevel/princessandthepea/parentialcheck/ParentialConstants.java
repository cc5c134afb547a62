package com.velbevel.princessandthepea.parentialcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * All the Application Specific Constants that are be used Application wide are
 * maintained in a central location of this class
 */
public class ParentialConstants {

	public enum ParentalCheckAction {
		APP_INFO,THITY_PLUS_DOWNLOAD_FIRST_PAGE, 	THIRTY_PLUS_DOWNLOAD_LAST_PAGE;
	}
	
	
	
	
	/**
	 * False by default, which keeps Logger info, warn and fatal silent until setDebugable(true).
	 * logStackTrace logs regardless.
	 */
	private static boolean isDebugable = false;

	/**
	 * Function to Check the Active network Connectivity on the device
	 * 
	 * @param context
	 * @return true if the active network is connected
	 */
	public static boolean checkConnectivity(Context context) {
		// Returns false on any exception, including a null context, after logging the stack trace.
		boolean dataAvailableFlag = false;
		try {

			ConnectivityManager connService = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = connService.getActiveNetworkInfo();
			if (network != null) {
				NetworkInfo.State status = network.getState();
				// These lines appear only when the debug flag is on.
				Logger.info("" + network);
				Logger.info(status.toString());
				if (network.isConnected()) {
					dataAvailableFlag = true;
				} else {
					dataAvailableFlag = false;
				}
			} else {
				dataAvailableFlag = false;
				Logger.info("NO NETWORK AVAILABLE");
			}

		} catch (Exception e) {
			Logger.logStackTrace(e);
		}
		return dataAvailableFlag;
	}


	/**
	 * Function to read the state of the Debug parameter
	 * 
	 * @return true Application is running in debug mode
	 */
	public static boolean isDebugable() {
		return isDebugable;
	}
	
	/**
	 * Function to change the debug state of the Application.
	 * By passing the true(boolean value) to the setter method,
	 * you can change COnstant value to achieve the desired debug state.
	 * State of debug can be changed on Runtime of the Application.
	 * @param isDebugable 
	 */
	public static void setDebugable(boolean isDebugable) {
		ParentialConstants.isDebugable = isDebugable;
	}

}
