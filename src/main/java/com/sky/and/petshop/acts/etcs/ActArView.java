package com.sky.and.petshop.acts.etcs;

/**
 * Holds what VerticalTextView reads: true while the AR screen shows its UI in portrait.
 */
public class ActArView {
	/**
	 * Static, so there is one value for all AR screens at once.
	 */
	public static boolean ui_portrait = false;
}
