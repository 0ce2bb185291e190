package com.renvaria.core;

/**
 * Server addresses shared by the core and the tasks.
 */
public interface CoreIConfig {

	/**
	 * The JSON API: every LBK_Task entry is posted here as json={"data":[entry]}.
	 */
	public static final String API_URL = "http://api.example:20002/service/index.php/Api/index";

}
