// Stand-in for ShareSDK (stubs/sharesdk): only the platform name that ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
