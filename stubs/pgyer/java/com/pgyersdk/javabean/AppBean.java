// Stand-in for the Pgyer SDK (stubs/pgyer): the description of an update (never offered here).
package com.pgyersdk.javabean;

public class AppBean {

	/** There is never an update, so there is nothing to download. */
	public String getDownloadURL() {
		return null;
	}
}
