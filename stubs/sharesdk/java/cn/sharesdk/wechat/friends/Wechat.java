// Stand-in for ShareSDK (stubs/sharesdk): only the platform name that ShareSDK.getPlatform takes.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
