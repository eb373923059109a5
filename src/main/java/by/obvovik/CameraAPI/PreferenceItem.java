/*
 * Holds one preference's type, display name, current value and values array as package fields.
 */
package by.obvovik.CameraAPI;

public class PreferenceItem {
	int type;
	String localizedName, value;
	String[] values;
	public PreferenceItem(int mType, String mLocalizedName, String mValue, String[] mValues){
		type = mType;
		localizedName = mLocalizedName;
		value = mValue;
		values = mValues;
	}
}
