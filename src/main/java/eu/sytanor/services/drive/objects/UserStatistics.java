/*
 * Holds five device and app strings that the constructor sets together, each also with its own
 * getter and setter. No no-argument constructor is declared, so every instance is created with
 * explicit values.
 */
package eu.sytanor.services.drive.objects;

public class UserStatistics {
	String androidVersion;
	String applicationVersion;
	String appType;
	String phoneModel;
	String transId;
	
	/**
	 * All five parameters are Strings, so swapping two arguments still compiles. Keep call sites
	 * in the order androidVersion, applicationVersion, appType, phoneModel, transId. Values are
	 * stored as given, with no null or blank checks.
	 */
	public UserStatistics(String androidVersion, String applicationVersion,
			String appType, String phoneModel, String transId) {
		// Only runs Object's constructor, which the compiler would insert anyway.
		super();
		this.androidVersion = androidVersion;
		this.applicationVersion = applicationVersion;
		this.appType = appType;
		this.phoneModel = phoneModel;
		this.transId = transId;
	}
	public String getAndroidVersion() {
		return androidVersion;
	}
	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}
	public String getApplicationVersion() {
		return applicationVersion;
	}
	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}
	public String getAppType() {
		return appType;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public String getPhoneModel() {
		return phoneModel;
	}
	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}
	public String getTransId() {
		return transId;
	}
	public void setTransId(String transId) {
		this.transId = transId;
	}

	
}
