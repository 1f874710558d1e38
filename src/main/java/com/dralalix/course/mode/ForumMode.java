/*
 * A forum list row whose imgs JSON text is parsed into piclist once and then cached. parseImgs is
 * the package-level helper that the detail classes also call, so its rules on skipping entries
 * apply to all of them.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛帖子列表的一项(forum、forum act=mylist)。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class ForumMode extends ZwyMode {

	private static final long serialVersionUID = 1615659596466767352L;

	private String id;
	private String title;
	private String content;
	private String avatar;
	private String user_nicename;
	private String type;
	private String is_jh;
	private String times;
	private String addr;
	private String time;
	private String num;
	private String mes_num;
	private String praise;
	private boolean is_pra;
	private String imgs;
	/**
	 * init()从imgs解析出的图片路径
	 */
	private ArrayList<String> piclist;

	public String getId() {
		return id;
	}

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

	public String getType() {
		return type;
	}

	public String getIs_jh() {
		return is_jh;
	}

	public String getTimes() {
		return times;
	}

	public String getAddr() {
		return addr;
	}

	public String getTime() {
		return time;
	}

	public String getNum() {
		return num;
	}

	public String getMes_num() {
		return mes_num;
	}

	public String getPraise() {
		return praise;
	}

	public boolean isIs_pra() {
		return is_pra;
	}

	/**
	 * 解析imgs，准备imglist()
	 */
	public void init() {
		piclist = parseImgs(imgs);
	}

	/**
	 * 图片相对路径，总是一个可修改的ArrayList
	 */
	public List<String> imglist() {
		// An empty result is still a non-null list, so parsing happens only once even when there
		// are no images.
		if (piclist == null) {
			init();
		}
		return piclist;
	}

	/**
	 * 把imgs的json数组文本解析成新的路径列表；没有或解析不了时为空列表
	 */
	static ArrayList<String> parseImgs(String imgs) {
		ArrayList<String> list = new ArrayList<String>();
		if (imgs == null || imgs.equals("")) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(imgs);
			for (int i = 0; i < array.length(); i++) {
				// Nulls and empty strings are skipped, and other values go through optString.
				// Example: ["a.jpg",null,"","b.jpg"] gives [a.jpg, b.jpg].
				if (!array.isNull(i) && !array.optString(i).equals("")) {
					list.add(array.optString(i));
				}
			}
		} catch (JSONException e) {
			// 不是数组时没有图片
		}
		return list;
	}

}
