/*
 * Course detail from goods_con, with string fields, two booleans and the image list kept as JSON
 * text in imgs. imglist decodes that text through ForumMode.parseImgs, which skips null and empty
 * entries and yields an empty list for malformed text.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

import java.util.List;

/**
 * 课程详情(goods_con)，也整个放进Bundle传给报名页。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class CourseDetailMode extends ZwyMode {

	/**
	 * Keeps the serialized form stable for the Bundle hand-off, as long as the field layout does
	 * not change.
	 */
	private static final long serialVersionUID = 2132119618617863593L;

	private String id;
	private String name;
	private String content;
	private String addr;
	private String price;
	private String vip_price;
	private String out_time;
	private String praise;
	private String message_num;
	private String messagepj_num;
	private String shop_id;
	private String shop_name;
	private String contacts_tel;
	private String logo;
	private boolean is_pra;
	private boolean is_share;
	/**
	 * Raw JSON array text of image paths; read only through imglist.
	 */
	private String imgs;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getAddr() {
		return addr;
	}

	public String getPrice() {
		return price;
	}

	public String getVip_price() {
		return vip_price;
	}

	public String getOut_time() {
		return out_time;
	}

	public String getPraise() {
		return praise;
	}

	public String getMessage_num() {
		return message_num;
	}

	public String getMessagepj_num() {
		return messagepj_num;
	}

	public String getShop_id() {
		return shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getContacts_tel() {
		return contacts_tel;
	}

	public String getLogo() {
		return logo;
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
