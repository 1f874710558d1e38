// Stand-in for ShareSDK (stubs/sharesdk): hands out a Platform by name; nothing is shared anywhere.
package cn.sharesdk.framework;

public class ShareSDK {

	public static Platform getPlatform(String name) {
		return new Platform();
	}
}
