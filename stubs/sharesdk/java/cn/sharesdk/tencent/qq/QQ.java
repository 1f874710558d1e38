// Stand-in for ShareSDK (stubs/sharesdk): only the platform name that ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
