/*
 * Checked exception carrying an optional message or a wrapped cause, nothing more.
 */
package com.sky.and.net;

@SuppressWarnings("serial")
public class WebServiceCallException extends Exception {
	public WebServiceCallException() {
		super();
	}

	public WebServiceCallException(String msg) {
		super(msg);
	}

	public WebServiceCallException(Throwable e) {
		super(e);
	}
}
