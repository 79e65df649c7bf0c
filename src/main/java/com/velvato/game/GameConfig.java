/*
 * One constant: the Unity object name that opens every message, as in "driver SetBattery 57-100".
 */
package com.velvato.game;

public class GameConfig {

	/** The Unity object that receives every message from the Android side. */
	public static final String UnityDriver = "driver";
}
