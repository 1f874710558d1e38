// Stand-in for ShareSDK (stubs/sharesdk): only the platform name that ShareSDK.getPlatform takes.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
