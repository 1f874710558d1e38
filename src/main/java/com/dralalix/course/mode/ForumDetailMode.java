/*
 * Thread detail from forum_con, with string fields and the image list kept as JSON text in imgs.
 * imglist parses that text through the shared ForumMode.parseImgs helper.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

import java.util.List;

/**
 * 帖子详情(forum_con)。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class ForumDetailMode extends ZwyMode {

	private static final long serialVersionUID = 2191575365069103949L;

	private String title;
	private String content;
	private String avatar;
	private String user_nicename;
	private String time;
	private String addr;
	private String praise;
	private String message_num;
	private boolean is_pra;
	private boolean is_share;
	private String imgs;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUser_nicename() {
		return user_nicename;
	}

	public String getTime() {
		return time;
	}

	public String getAddr() {
		return addr;
	}

	public String getPraise() {
		return praise;
	}

	public String getMessage_num() {
		return message_num;
	}

	public boolean isIs_pra() {
		return is_pra;
	}

	public boolean isIs_share() {
		return is_share;
	}

	/**
	 * imgs里的图片相对路径，每次一个新的ArrayList
	 */
	public List<String> imglist() {
		return ForumMode.parseImgs(imgs);
	}

}
