/*
 * Pairs an int array with a String array, keeping both references exactly as passed.
 */
package by.obvovik.CameraAPI;

/**
 * Manualvideoquality Settings.
 */
public class ManualvideoqualityItem {
	int[] parametersArray;
	String[] array;

	public ManualvideoqualityItem(int[] pa, String[] pv) {
		array = pv;
		parametersArray = pa;
	}
}
