/*
 * Mutable bean holding a server's host, encodetype, password and obfsport, exposed through plain
 * getters and setters that store values without checking them; obfsport reads as zero until it is
 * set.
 */
package com.xy.lib.info;

public class SsServerInfo {

	private String host;
	private String encodetype;
	private String password;
	private int obfsport;


	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getEncodetype() {
		return encodetype;
	}

	public void setEncodetype(String encodetype) {
		this.encodetype = encodetype;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getObfsport() {
		return obfsport;
	}

	public void setObfsport(int obfsport) {
		this.obfsport = obfsport;
	}
}
