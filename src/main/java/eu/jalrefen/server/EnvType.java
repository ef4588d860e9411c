/*
 * Holds the connection targets of one runtime environment. Each domain setter parses a
 * "host[:port][/path]" string into a ServerDomain, and the socket setter parses a full URL.
 * Getters return the stored ServerDomain objects themselves, and their fields are public and
 * mutable, so a caller that edits them changes this EnvType. A domain stays null until its setter
 * has run.
 */
package eu.jalrefen.server;

import java.net.MalformedURLException;
import java.net.URL;

import eu.jalrefen.server.UsedEnviroment.Enviroment;

public class EnvType {

	private ServerDomain cpp = null;
	private ServerDomain cppNews = null;
	private ServerDomain php = null;
	private ServerDomain map = null;
	private ServerDomain picture = null;
	public URL socket = null;
	private Enviroment envType;

	EnvType(Enviroment env) {
		this.envType = env;

	}

	public ServerDomain getCppDomain() {
		return this.cpp;
	}

	public ServerDomain getCppNewsDomain() {
		return this.cppNews;
	}

	public ServerDomain getPhpDomain() {
		return this.php;
	}

	public ServerDomain getMapDomain() {
		return this.map;
	}

	public ServerDomain getPictureDomain() {
		return this.picture;
	}

	public void setCppDomain(String domain) {
		cpp = setDomain(domain);
	}
	
	public void setCppNewsDomain(String domain) {
		cppNews = setDomain(domain);
	}

	public void setPhpDomain(String domain) {
		php = setDomain(domain);
	}

	public void setMapDomain(String domain) {
		map = setDomain(domain);
	}

	/**
	 * A malformed URL only prints its stack trace and leaves socket at its previous value, which
	 * is null if the setter never succeeded.
	 */
	public void setSocketURL(String url) {
		try {
			this.socket = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void setPictureDomain(String domain) {
		picture = setDomain(domain);
	}

	public Enviroment getEnvType() {
		return envType;
	}

	/**
	 * Yields the protocol prefix followed by the PHP domain's toString form, which includes its
	 * port and path.
	 */
	public String getPhpUrlString() {
		return RuntimeEnviroments.DEFAULT_PROTOCOL + getPhpDomain();
	}

	/**
	 * Splits off the path first, then the port. "name:8080/photo" gives path "/photo", domain
	 * "name" and port 8080, while "name" alone gives path "" and port 443. A non-numeric port
	 * throws NumberFormatException, and a null input throws NullPointerException.
	 */
	private ServerDomain setDomain(String domain) {
		ServerDomain serverDomain = new ServerDomain();
		if (domain.contains("/")) {
			serverDomain.path = domain.substring(domain.indexOf("/"),
					domain.length());
			domain = domain.substring(0, domain.indexOf("/"));
		} else {
			serverDomain.path = "";
		}
		if (domain.contains(":")) {
			String[] arDomain = domain.split(":", 2);
			serverDomain.domain = arDomain[0];
			serverDomain.port = Integer.parseInt(arDomain[1]);
		} else {
			serverDomain.domain = domain;
			serverDomain.port = RuntimeEnviroments.DEFAULT_PORT;
		}
		return serverDomain;
	}

	/**
	 * An inner class, so each instance belongs to the EnvType whose setDomain created it.
	 */
	public class ServerDomain {
		public String domain;
		public int port;
		public String path;

		@Override
		public String toString() {
			return String.format("%s:%d%s", domain, port, path);
		}

		public String getUrlString() {
			return String.format("%s%s", RuntimeEnviroments.DEFAULT_PROTOCOL,
					toString());
		}
	}
}
