// Stand-in for the Pgyer SDK (stubs/pgyer): the description of an update (never offered here).
package com.pgyersdk.javabean;

public class AppBean {

	private String downloadURL;

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
}
