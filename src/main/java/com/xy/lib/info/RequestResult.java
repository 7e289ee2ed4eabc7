/*
 * Plain mutable holder for a request's what code, status, data text and message.
 */
package com.xy.lib.info;

public class RequestResult {

	public int what;
	public int status;
	public String data;
	public String message;
}
