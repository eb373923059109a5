package by.obvovik.CameraAPI;

/**
 * Settings of parameter item class.
 */
public class ParameterItem {
	/**
	 * Type of item
	 * <p>
	 * 1 - "list"<br>
	 * 2 - "seekbar"<br>
	 * 3 - "manual video quality"<br>
	 * 4 - "text"
	 */
	int paramType;

	/**
	 * Key
	 */
	String paramKey;

	/**
	 * Value
	 */
	String paramValue;

	/**
	 * Values
	 */
	String[] paramValues;

	/**
	 * Current index
	 */
	int paramCurrent;

	/**
	 * Minimum index value
	 */
	int paramMin;

	/**
	 * Maximum index value
	 */
	int paramMax;

	/**
	 * Step index value
	 */
	int paramStep;

	/**
	 * The constructors differ only in argument order: (key, values, value) makes a list item, and
	 * (key, value, values) makes a manual video quality item.
	 */
	public ParameterItem(String key, String[] values, String value) {
		paramKey = key;
		paramValues = values;
		paramValue = value;
		paramType = 1;
	}

	public ParameterItem(String key, String current, String min, String max,
			String step) {
		paramKey = key;
		// The numbers must parse as ints, otherwise NumberFormatException reaches the caller.
		paramCurrent = Integer.parseInt(current);
		paramMin = Integer.parseInt(min);
		paramMax = Integer.parseInt(max);
		// The step may be fractional text. It is truncated with a floor of 1: "0.5" gives 1 and
		// "2.7" gives 2.
		paramStep = Math.max((int) Float.parseFloat(step), 1);
		paramType = 2;
	}

	public ParameterItem(String key, String value, String[] values) {
		paramKey = key;
		paramValue = value;
		paramValues = values;
		paramType = 3;
	}

	public ParameterItem(String key, String value) {
		paramKey = key;
		paramValue = value;
		paramType = 4;
	}
}
