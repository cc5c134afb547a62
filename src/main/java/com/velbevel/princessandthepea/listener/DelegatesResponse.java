/*
 * Callback that receives a response as a JSON string through setData.
 */
package com.velbevel.princessandthepea.listener;

public interface DelegatesResponse {
	public void setData(String jsonObject);
}
