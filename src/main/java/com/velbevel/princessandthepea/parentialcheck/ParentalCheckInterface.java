package com.velbevel.princessandthepea.parentialcheck;

/**
 * Interface between ParentalCheckDialog and Activity from where it is being called.
 */
public interface ParentalCheckInterface {

	/**
	 * Called with true on a match or when already verified, and false on a mismatch. It is not
	 * called when the dialog is closed by touch or Back.
	 */
	public void parentalCheckStatus(boolean isCorrect);

}
