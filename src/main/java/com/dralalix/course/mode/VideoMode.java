/*
 * One video in a live room; its ids, URLs and counts are all strings.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

/**
 * 直播间的一个视频。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class VideoMode extends ZwyMode {

	private static final long serialVersionUID = 156160018289834356L;

	private String video_id;
	/**
	 * Used exactly as the server gives it, with nothing added in front.
	 */
	private String video_src;
	private String video_img;
	private String avatar;
	private String user_nicename;
	private String mes_sum;
	private String praise;
	private boolean is_pra;

	public String getVideo_id() {
		return video_id;
	}

	public String getVideo_src() {
		return video_src;
	}

	public String getVideo_img() {
		return video_img;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUser_nicename() {
		return user_nicename;
	}

	public String getMes_sum() {
		return mes_sum;
	}

	public String getPraise() {
		return praise;
	}

	public boolean isIs_pra() {
		return is_pra;
	}

}
