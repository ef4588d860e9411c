/*
 * Builds one EnvType per Enviroment value inside a lazily created singleton, then returns the one
 * matching the selected environment. The constructor parses fixed host strings through
 * createEnviroment and stores the results in a map. getEnviroment looks up currentEnviroment, and
 * for dev it rewrites the PHP host for a developer. The selection starts as
 * UsedEnviroment.useEnviroment, read once at construction, and setEnviroment can change it.
 */
package eu.jalrefen.server;

import java.util.HashMap;

import eu.jalrefen.server.UsedEnviroment.Developer;
import eu.jalrefen.server.UsedEnviroment.Enviroment;

public class RuntimeEnviroments {

	public final static int DEFAULT_PORT = 443;
	public final static String DEFAULT_PROTOCOL = "https://";
	public final static String client_id = "YOUR_CLIENT_ID";
	/**
	 * Volatile, so the double-checked locking in getInstance publishes a fully constructed object
	 * to other threads.
	 */
	private static volatile RuntimeEnviroments instance;

	private Enviroment currentEnviroment = UsedEnviroment.useEnviroment;

	HashMap<Enviroment, EnvType> envTypes = new HashMap<Enviroment, EnvType>();

	private RuntimeEnviroments() {
		// The arguments run cpp, cppNews, php, pictures, map, socket, so the photo host comes
		// before the map host.
		envTypes.put(Enviroment.prod, createEnviroment(
				"cpp-prod.example:8074",
				"203.0.113.10:8081",
				"php-prod.example:"+String.valueOf(RuntimeEnviroments.DEFAULT_PORT),
				"static-prod.example:80/photo",
				"map-cdn.example:80",
				"http://messenger-prod.example:80", Enviroment.prod));
		envTypes.put(Enviroment.rc, createEnviroment("cpp-rc.example:12001",
				"203.0.113.11:21386",
				"php-rc.example:"+String.valueOf(RuntimeEnviroments.DEFAULT_PORT), 
				"static-rc.example:80/photo",
				"map-cdn.example:80",
				"http://messenger-rc.example:34080", Enviroment.rc));
		envTypes.put(Enviroment.dev, createEnviroment("cpp-dev.example:12001",
				"203.0.113.12:21386",
				"php.scrum8.dev.example:"+String.valueOf(RuntimeEnviroments.DEFAULT_PORT), 
				"static-dev.example:80/photo",
				"map-cdn.example:80",
				"http://192.168.8.46:34080", Enviroment.dev));
		// Each scrum entry gets its own EnvType object but passes Enviroment.dev, so its
		// getEnvType reports dev.
		envTypes.put(Enviroment.scrum1, createEnviroment("cpp-dev.example:12001",
				"203.0.113.12:21386",
				"php.scrum1.dev.example:"+String.valueOf(RuntimeEnviroments.DEFAULT_PORT), 
				"static-dev.example:80/photo",
				"map-cdn.example:80",
				"http://192.168.8.46:34080", Enviroment.dev));
		envTypes.put(Enviroment.scrum4, createEnviroment("cpp-dev.example:12001",
				"203.0.113.12:21386",
				"php.scrum4.dev.example:"+String.valueOf(RuntimeEnviroments.DEFAULT_PORT), 
				"static-dev.example:80/photo",
				"map-cdn.example:80",
				"http://192.168.8.46:34080", Enviroment.dev));
		envTypes.put(Enviroment.scrum8, createEnviroment("cpp-dev.example:12001",
				"203.0.113.12:21386",
				"php.scrum8.dev.example:"+String.valueOf(RuntimeEnviroments.DEFAULT_PORT), 
				"static-dev.example:80/photo",
				"map-cdn.example:80",
				"http://192.168.8.46:34080", Enviroment.dev));		
	}

	public static RuntimeEnviroments getInstance() {
		if (instance == null) {
			synchronized (RuntimeEnviroments.class) {
				if (instance == null) {
					instance = new RuntimeEnviroments();
				}
			}
		}
		return instance;
	}

	/**
	 * The setters run in a different order from the parameters, but each one writes its own field,
	 * so the order does not matter.
	 */
	private EnvType createEnviroment(String cpp, String cppNews, String php,
			String pictures, String map, String socket, Enviroment env) {
		EnvType envtype = new EnvType(env);
		envtype.setCppDomain(cpp);
		envtype.setCppNewsDomain(cppNews);
		envtype.setPhpDomain(php);
		envtype.setMapDomain(map);
		envtype.setPictureDomain(pictures);
		envtype.setSocketURL(socket);
		return envtype;
	}

	public void setEnviroment(Enviroment useEnviroment) {
		this.currentEnviroment = useEnviroment;
	}

	/**
	 * A value with no map entry, such as abPL15, or a null selection yields null.
	 */
	public EnvType getEnviroment() {
		return currentEnviroment == Enviroment.dev ? getEnviroment(UsedEnviroment.defaultDeveloper)
			: envTypes.get(currentEnviroment);
	}
		
	/**
	 * Requires a non-null developer. The rewrite is done in place on the cached dev entry, so
	 * every later caller sees it. A host of the form php.<segment>.dev.<rest> becomes
	 * php.<name>.dev.<rest>, and a host that does not match is left unchanged.
	 */
	public EnvType getEnviroment(Developer developer) {
		EnvType env = envTypes.get(Enviroment.dev);
		// Swaps the current developer segment of the dev PHP host for the developer's name
		env.getPhpDomain().domain = env.getPhpDomain().domain.replaceFirst("php\\.[^.]+\\.dev\\.",
				"php." + developer.name() + ".dev.");
		return env;
	}

}
