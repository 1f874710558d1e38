// Stand-in for ShareSDK (stubs/sharesdk): only the platform name that ShareSDK.getPlatform takes.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
