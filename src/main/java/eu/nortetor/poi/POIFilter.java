/*
 * Pairs a POI column name with either an int or a string value; the int constructor leaves the
 * string null and the string constructor sets the int to 0, so a null string marks an int filter.
 */
package eu.nortetor.poi;

public class POIFilter {
	private String columnName = "";
	private int value = 0;
	private String valueString = null;
	
	public POIFilter( String columnName_, int value_ ){
		columnName = columnName_;
		value = value_;
		valueString = null;
	}
	
	public POIFilter( String columnName_, String valueString_ ){
		columnName = columnName_;
		value = 0;
		valueString = valueString_;
	}
	
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	
	public String getStringValue(){
		return valueString;
	}
	
	public void setValue( String valueString_ ){
		this.valueString = valueString_;
	}
}
