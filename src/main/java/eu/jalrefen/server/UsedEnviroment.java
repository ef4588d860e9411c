/*
 * Picks the build's environment once, when the class is initialised, from the environment reported
 * by the utility library.
 */
package eu.jalrefen.server;

import eu.sytanor.utils.Environment;

public class UsedEnviroment {

	public static Enviroment useEnviroment;
	public static final String protocolPrefix = RuntimeEnviroments.DEFAULT_PROTOCOL;
	public static Developer defaultDeveloper;
	public enum Developer {
		mpastuszka, abadowski, ma, pm, dwiacek, gwierzchanowski
	};
	public enum Enviroment {dev, rc, prod, scrum1, scrum4, scrum8, abPL15};

	static {
		// DEV maps to scrum8 and also sets a default developer. A value matching no case leaves
		// both fields null.
		switch (Environment.getEnvironment("prod"))
		{
			case PROD:
				useEnviroment = Enviroment.prod;
				break;
			case RC:
				useEnviroment = Enviroment.rc;
				break;
			case DEV:
				useEnviroment = Enviroment.scrum8;
				defaultDeveloper = Developer.abadowski;
				break;
		}
	}
}
