package eu.nortetor.db.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * One entry of a server dictionary, in the device language: each dictionary has its own table
 * of these. The id is the server's, so repeated downloads overwrite the labels.
 */
public abstract class DictionaryItem {

	@DatabaseField(canBeNull = false, id = true)
	int id;

	@DatabaseField
	String label;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
