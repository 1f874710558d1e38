// Replacement backend for this app, written for the tests and the start command (stubs/server):
// answers index.php?g=app&m=index&a=<action> on 127.0.0.1 from state kept in memory (started from
// /seed.json), serves pictures by path (uploads, else a plain placeholder PNG), and answers video
// paths (.mp4) with a plain placeholder clip (/placeholder.mp4, one colour, one second).
package coursestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class CourseServer {
	/** Page size of every paged list (goods, gy, forum, message) when p is sent. */
	static final int PAGE = 5;
	static final String ANON_NAME = "匿名用户";
	static final String ANON_AVATAR = "/data/avatar/anonymous.png";
	static final String DEFAULT_AVATAR = "/data/avatar/default.png";
	private static final Set<String> ACTS = new HashSet<String>(Arrays.asList("shop", "forum", "gy", "videos", "shoppj"));

	private final HttpServer http;
	private final ExecutorService pool;
	private final String seed;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private JSONObject db;

	/** An answer with status "0" and this info. */
	private static final class Fail extends RuntimeException {
		Fail(String info) {
			super(info);
		}
	}

	private CourseServer(HttpServer http, ExecutorService pool, String seed) {
		this.http = http;
		this.pool = pool;
		this.seed = seed;
	}

	public static CourseServer start(int port) throws IOException {
		InputStream in = CourseServer.class.getResourceAsStream("/seed.json");
		if (in == null)
			throw new IOException("/seed.json is not on the class path");
		String seed = new String(Params.readAll(in), StandardCharsets.UTF_8);
		in.close();
		final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "coursestub");
				t.setDaemon(true);
				return t;
			}
		});
		final CourseServer server = new CourseServer(http, pool, seed);
		server.reset();
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				server.serve(ex);
			}
		});
		// The dispatcher thread takes its daemon flag from the thread that starts it.
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				http.start();
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return server;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Puts the state back to the seed. */
	public synchronized void reset() {
		db = json(seed);
		files.clear();
	}

	/** The live table, e.g. "users", "cart", "orders", "posts", "comments", "messages". */
	public synchronized JSONArray table(String name) {
		return t(name);
	}

	public static void main(String[] args) throws Exception {
		CourseServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.baseUrl());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/index.php")) {
				Params q = Params.read(ex);
				JSONObject answer;
				synchronized (this) {
					answer = api(q);
				}
				send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				Params.readAll(ex.getRequestBody());
				byte[] upload;
				synchronized (this) {
					upload = files.get(path);
				}
				String lower = path.toLowerCase();
				if (upload != null) {
					send(ex, 200, imageType(lower), upload);
				} else if (lower.matches(".*\\.(png|jpe?g|gif|bmp|webp)")) {
					send(ex, 200, "image/png", png(path.hashCode()));
				} else if (lower.endsWith(".mp4")) {
					InputStream clip = CourseServer.class.getResourceAsStream("/placeholder.mp4");
					send(ex, 200, "video/mp4", Params.readAll(clip));
					clip.close();
				} else {
					send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String imageType(String path) {
		if (path.endsWith(".jpg") || path.endsWith(".jpeg"))
			return "image/jpeg";
		if (path.endsWith(".gif"))
			return "image/gif";
		return "image/png";
	}

	/** A 64x64 PNG of one colour taken from the given hash. */
	static byte[] png(int hash) throws IOException {
		int r = 96 + ((hash >> 16) & 0x7f), g = 96 + ((hash >> 8) & 0x7f), b = 96 + (hash & 0x7f);
		int w = 64, h = 64;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;// filter: none
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) r;
				raw[i++] = (byte) g;
				raw[i++] = (byte) b;
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw);
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(ihdr);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 });// 8 bits, RGB
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}

	// ---------------------------------------------------------------- actions

	private JSONObject api(Params q) {
		String a = q.get("a");
		try {
			return action(a, q);
		} catch (Fail f) {
			return obj("status", "0", "info", f.getMessage(), "data", "");
		}
	}

	private static JSONObject ok(Object data, String info) {
		return obj("status", "1", "info", info, "data", data);
	}

	private JSONObject action(String a, final Params q) {
		final String uid = q.get("uid");
		String id = q.get("id");
		JSONObject u;
		switch (a) {
		case "index": {
			JSONArray hot = new JSONArray();
			for (JSONObject h : rows("hot", null)) {
				JSONObject g = first("goods", "id", s(h, "goods_id"));
				if (g != null)
					hot.put(obj("id", s(g, "id"), "name", s(g, "name"), "brief", s(g, "brief"), "images", img(g)));
			}
			return ok(obj("banner", t("banners"), "class", t("classes"),
					"video", obj("slide_pic", settings("index_video")), "hot", hot), "");
		}
		case "get_city": {
			String city = q.get("city");
			JSONArray out = new JSONArray();
			if (city.isEmpty() || city.equals("0")) {
				for (JSONObject c : rows("cities", eq("pid", "0")))
					out.put(obj("id", s(c, "id"), "name", s(c, "name")));
				return ok(out, "");
			}
			need("cities", "id", city, "没有该城市");
			out.put(obj("id", city, "name", "全部"));
			for (JSONObject c : rows("cities", eq("pid", city)))
				out.put(obj("id", s(c, "id"), "name", s(c, "name")));
			return ok(out, "");
		}
		case "get_class": {
			String pid = q.get("pid");
			if (pid.isEmpty() || pid.equals("0"))
				return ok(t("classes"), "");
			JSONArray out = new JSONArray();
			for (JSONObject k : rows("kinds", eq("pid", pid)))
				out.put(obj("id", s(k, "id"), "title", s(k, "title")));
			return ok(out, "");
		}
		case "goods":
			return ok(page(goodsList(q), q), "");
		case "goods_con":
			return ok(goodsDetail(need("goods", "id", id, "课程不存在"), uid), "");
		case "goods_pra":
			u = login(q, "uid");
			need("goods", "id", id, "课程不存在");
			return toggle("goods", id, uid);
		case "cart": {
			login(q, "uid");
			JSONArray out = new JSONArray();
			for (JSONObject c : rows("cart", eq("uid", uid))) {
				JSONObject g = first("goods", "id", s(c, "goods_id"));
				if (g != null)
					out.put(obj("id", s(g, "id"), "images", img(g), "name", s(g, "name"), "num", s(c, "num"),
							"price", s(g, "price"), "vip_price", s(g, "vip_price"), "out_time", s(g, "out_time")));
			}
			return ok(out, "");
		}
		case "cart_add": {
			login(q, "uid");
			need("goods", "id", id, "课程不存在");
			int num = q.get("num").isEmpty() ? 1 : count(q.get("num"));
			JSONObject c = first(rows("cart", eq("uid", uid)), "goods_id", id);
			if (c == null)
				t("cart").put(obj("uid", uid, "goods_id", id, "num", String.valueOf(num)));
			else
				put(c, "num", String.valueOf(num + (int) lng(s(c, "num"))));
			return ok("", "已加入购物车");
		}
		case "cart_edit": {
			login(q, "uid");
			int num = count(q.get("num"));
			JSONObject c = first(rows("cart", eq("uid", uid)), "goods_id", id);
			if (c == null)
				throw new Fail("购物车中没有该课程");
			put(c, "num", String.valueOf(num));
			return ok("", "");
		}
		case "cart_del": {
			login(q, "uid");
			final Set<String> ids = new HashSet<String>();
			for (String s : id.split(","))
				ids.add(s.trim());
			int n = removeWhere("cart", new Predicate<JSONObject>() {
				@Override
				public boolean test(JSONObject c) {
					return uid.equals(s(c, "uid")) && ids.contains(s(c, "goods_id"));
				}
			});
			if (n == 0)
				throw new Fail("购物车中没有该课程");
			return ok("", "删除成功");
		}
		case "submit_order":
			return submitOrder(login(q, "uid"), q);
		case "my_activity": {
			login(q, "uid");
			String status = q.get("order_status").isEmpty() ? "0" : q.get("order_status");
			List<JSONObject> list = rows("orders", eq("uid", uid).and(eq("order_status", status)));
			sort(list, "order_time", true, "rec_id", true);
			JSONArray out = new JSONArray();
			for (JSONObject o : list) {
				JSONObject g = first("goods", "id", s(o, "goods_id"));
				boolean ended = ended(g);
				String isMes = status.equals("0") ? (ended ? "2" : "0") : s(o, "is_mes");
				out.put(obj("rec_id", s(o, "rec_id"), "goods_id", s(o, "goods_id"), "images", img(g), "name", s(g, "name"),
						"pay_num", s(o, "pay_num"), "num", s(o, "num"), "is_mes", isMes, "is_go", ended ? "1" : "0",
						"out_time", s(g, "out_time"), "order_time", s(o, "order_time"), "order_red", s(o, "red_id")));
			}
			return ok(out, "");
		}
		case "my_activity_forum": {
			login(q, "uid");
			JSONArray out = new JSONArray();
			for (JSONObject p : posts(eq("user_id", uid).and(eq("type", "1")))) {
				if (first(rows("forum_hidden", eq("uid", uid)), "id", s(p, "id")) != null)
					continue;
				out.put(obj("id", s(p, "id"), "images", img(p), "title", s(p, "title"), "is_go", ended(p) ? "1" : "0",
						"time", s(p, "time"), "addr", s(p, "addr")));
			}
			return ok(out, "");
		}
		case "order_del": {
			login(q, "uid");
			final String rec = q.get("rec_id");
			int n = removeWhere("orders", new Predicate<JSONObject>() {
				@Override
				public boolean test(JSONObject o) {
					return uid.equals(s(o, "uid")) && rec.equals(s(o, "rec_id"));
				}
			});
			if (n == 0)
				throw new Fail("订单不存在");
			return ok("", "删除成功");
		}
		case "my_forum_del":
			login(q, "uid");
			need("posts", "id", id, "帖子不存在");
			if (first(rows("forum_hidden", eq("uid", uid)), "id", id) == null)
				t("forum_hidden").put(obj("uid", uid, "id", id));
			return ok("", "删除成功");
		case "tv": {
			JSONArray out = new JSONArray();
			for (JSONObject r : rows("tv", null)) {
				JSONObject g = first("goods", "id", s(r, "id"));
				out.put(obj("id", s(r, "id"), "images", img(g), "name", s(g, "name"), "out_time", s(g, "out_time"),
						"view", s(r, "view")));
			}
			return ok(out, "");
		}
		case "videos_con": {
			JSONObject r = need("tv", "id", id, "直播不存在");
			JSONObject g = first("goods", "id", id);
			String host = q.host.isEmpty() ? baseUrl().substring(7) : q.host;
			JSONArray list = new JSONArray();
			for (JSONObject v : rows("videos", eq("tv_id", id))) {
				String vid = s(v, "video_id");
				JSONObject vu = user(s(v, "user_id"));
				list.put(obj("video_id", vid, "video_src", "http://" + host + s(v, "video_src"), "video_img", s(v, "video_img"),
						"user_id", s(v, "user_id"), "avatar", s(vu, "avatar"), "user_nicename", s(vu, "user_nicename"),
						"mes_sum", String.valueOf(tops("videos", vid).size()), "is_pra", liked("video", vid, uid),
						"praise", String.valueOf(likes("video", vid))));
			}
			return ok(obj("id", id, "images", img(g), "name", s(g, "name"), "out_time", s(g, "out_time"), "view", s(r, "view"),
					"times", s(g, "times"), "v_lists", list), "");
		}
		case "video_praise":
			login(q, "uid");
			need("videos", "video_id", id, "视频不存在");
			return toggle("video", id, uid);
		case "gy": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject g : rows("gy", null))
				list.add(gyRow(g, uid));
			return ok(page(list, q), "");
		}
		case "gy_con": {
			JSONObject g = need("gy", "id", id, "项目不存在");
			JSONObject o = put(gyRow(g, uid), "content", s(g, "content"), "is_share", shared("gy", id, uid));
			JSONArray two = new JSONArray();
			for (JSONObject c : tops("gy", id)) {
				if (two.length() == 2)
					break;
				JSONObject cu = user(s(c, "user_id"));
				two.put(obj("id", s(c, "id"), "user_id", s(c, "user_id"), "avatar", s(cu, "avatar"), "user_nicename",
						s(cu, "user_nicename"), "content", s(c, "content"), "time", s(c, "time"),
						"total", support(s(c, "user_id"), id)));
			}
			return ok(put(o, "message_two", two), "");
		}
		case "gy_praise":
			login(q, "uid");
			need("gy", "id", id, "项目不存在");
			return toggle("gy", id, uid);
		case "submitGyOrder": {
			login(q, "uid");
			need("gy", "id", q.get("gy_id"), "项目不存在");
			BigDecimal price = money(q.get("price"));
			if (price.signum() <= 0)
				throw new Fail("请输入支持金额");
			String oid = nextId("gy_orders", "id");
			t("gy_orders").put(obj("id", oid, "uid", uid, "gy_id", q.get("gy_id"), "price", text(price), "status", "0",
					"time", now()));
			return ok(obj("id", oid), "");
		}
		case "forum": {
			List<JSONObject> list;
			if (q.get("act").equals("mylist")) {
				login(q, "uid");
				list = posts(eq("user_id", uid));
			} else {
				final String search = q.get("search").trim();
				list = posts(new Predicate<JSONObject>() {
					@Override
					public boolean test(JSONObject p) {
						return s(p, "title").contains(search) || s(p, "content").contains(search);
					}
				});
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : list)
				rows.add(postRow(p, uid));
			return ok(q.get("act").equals("mylist") ? new JSONArray(rows) : page(rows, q), "");
		}
		case "forum_con": {
			JSONObject p = need("posts", "id", id, "帖子不存在");
			JSONObject o = postRow(p, uid);
			return ok(put(o, "message_num", s(o, "mes_num"), "is_share", shared("forum", id, uid)), "");
		}
		case "forum_pra":
			login(q, "uid");
			need("posts", "id", id, "帖子不存在");
			return toggle("forum", id, uid);
		case "forum_add": {
			login(q, "uid");
			if (q.get("title").trim().isEmpty())
				throw new Fail("请输入标题");
			if (q.get("content").trim().isEmpty())
				throw new Fail("请输入内容");
			String pid = nextId("posts", "id");
			t("posts").put(obj("id", pid, "user_id", uid, "type", "0", "title", q.get("title"), "content", q.get("content"),
					"imgs", new JSONArray(), "times", "", "addr", "", "is_jh", "0", "num", "0", "out_time", "0", "time", now()));
			return ok(obj("id", pid), "发布成功");
		}
		case "del_my_forum": {
			login(q, "uid");
			JSONObject p = need("posts", "id", id, "帖子不存在");
			if (!uid.equals(s(p, "user_id")))
				throw new Fail("只能删除自己的帖子");
			removeWhere("posts", eq("id", id));
			return ok("", "删除成功");
		}
		case "message": {
			String act = act(q.get("act"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : tops(act, q.get("parent_id")))
				list.add(commentRow(c, uid));
			return ok(page(list, q), "");
		}
		case "message_post":
			return messagePost(login(q, "uid"), q);
		case "message_pra": {
			login(q, "uid");
			String mes = q.get("mes_id");
			need("comments", "id", mes, "评论不存在");
			return toggle("comment", mes, uid);
		}
		case "getOneMes": {
			JSONObject c = top(need("comments", "id", id, "评论不存在"));
			for (JSONObject m : rows("messages", eq("uid", uid).and(eq("mes_id", s(c, "id")))))
				put(m, "is_read", "1");
			return ok(commentRow(c, uid), "");
		}
		case "my_news": {
			login(q, "uid");
			List<JSONObject> list = rows("messages", eq("uid", uid));
			sort(list, "time", true, "id", true);
			JSONArray out = new JSONArray();
			for (JSONObject m : list) {
				JSONObject from = user(s(m, "from_uid"));
				out.put(obj("id", s(m, "mes_id"), "type", s(m, "type"), "from_uid", s(m, "from_uid"), "avatar", s(from, "avatar"),
						"user_nicename", s(from, "user_nicename"), "content", s(m, "content"), "time", s(m, "time"),
						"is_read", s(m, "is_read")));
				put(m, "is_read", "1");
			}
			return ok(out, "");
		}
		case "my_news_num":
			login(q, "uid");
			return ok(String.valueOf(rows("messages", eq("uid", uid).and(eq("is_read", "0"))).size()), "");
		case "system_mes": {
			List<JSONObject> list = rows("system_messages", null);
			sort(list, "time", true, "id", true);
			return ok(new JSONArray(list), "");
		}
		case "my_message": {
			u = login(q, "uid");
			List<JSONObject> list = rows("comments", eq("act", "shoppj").and(eq("user_id", uid)));
			sort(list, "time", true, "id", true);
			JSONArray out = new JSONArray();
			for (JSONObject c : list) {
				JSONObject g = first("goods", "id", s(c, "parent_id"));
				out.put(obj("id", s(c, "id"), "goods_id", s(c, "parent_id"), "images", img(g), "name", s(g, "name"),
						"times", s(g, "times"), "avatar", s(u, "avatar"), "user_nicename", s(u, "user_nicename"),
						"content", s(c, "content"), "mark", s(c, "mark"), "is_hide", s(c, "is_hide"), "time", s(c, "time")));
			}
			return ok(out, "");
		}
		case "get_red":
			login(q, "uid");
			return ok(new JSONArray(rows("reds", eq("uid", uid).and(eq("red_status", "0")))), "");
		case "sign": {
			login(q, "uid");
			String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (!rows("signs", eq("uid", uid).and(eq("day", day))).isEmpty())
				throw new Fail("今天已经签到过了");
			t("signs").put(obj("uid", uid, "day", day, "time", now()));
			return ok(String.valueOf(rows("signs", eq("uid", uid)).size()), "签到成功");
		}
		case "sign_day":
			login(q, "uid");
			return ok(String.valueOf(rows("signs", eq("uid", uid)).size()), "");
		case "share": {
			login(q, "uid");
			String act = q.get("act");
			if (act.isEmpty() || id.isEmpty())
				throw new Fail("参数错误");
			if (!shared(act, id, uid))
				t("shares").put(obj("uid", uid, "act", act, "id", id, "time", now()));
			return ok("", "分享成功");
		}
		case "login": {
			u = first("users", "mobile", q.get("mobile"));
			if (u == null || s(u, "user_pass").isEmpty() || !s(u, "user_pass").equals(q.get("password")))
				throw new Fail("账号或密码错误");
			return ok(userData(u), "登录成功");
		}
		case "register":
			return register(q);
		case "mes": {
			String mobile = q.get("mobile").trim();
			if (mobile.isEmpty())
				throw new Fail("请输入手机号");
			if (q.get("act").equals("forget_pwd") && first("users", "mobile", mobile) == null)
				throw new Fail("该手机号未注册");
			// The code is sent, not answered: kept here in place of the last one for that number and act,
			// it is checked when a request brings it.
			removeWhere("codes", eq("mobile", mobile).and(eq("act", q.get("act"))));
			String code = String.format("%06d", random.nextInt(1000000));
			t("codes").put(obj("mobile", mobile, "code", code, "act", q.get("act"), "time", now()));
			return ok("", "验证码已发送");
		}
		case "forget_pwd":
			u = first("users", "mobile", q.get("mobile"));
			if (u == null)
				throw new Fail("该手机号未注册");
			if (q.get("password").isEmpty())
				throw new Fail("请输入新密码");
			removeWhere("codes", code(s(u, "mobile"), "forget_pwd", q.get("code")));
			put(u, "user_pass", q.get("password"));
			return ok("", "密码修改成功");
		case "repwd":
			u = login(q, "u_id");
			if (q.get("new_password").isEmpty())
				throw new Fail("请输入新密码");
			if (!q.get("new_password").equals(q.get("re_new_password")))
				throw new Fail("两次输入的密码不一致");
			if (!s(u, "user_pass").isEmpty() && !s(u, "user_pass").equals(q.get("password")))
				throw new Fail("原密码错误");
			put(u, "user_pass", q.get("new_password"));
			return ok("", "密码修改成功");
		case "get_user":
			u = login(q, "uid");
			return ok(obj("id", s(u, "id"), "avatar", s(u, "avatar"), "user_login", s(u, "user_login"), "user_nicename",
					s(u, "user_nicename"), "sex", s(u, "sex"), "mobile", s(u, "mobile"), "city", s(u, "city"),
					"vip", s(u, "vip"), "invite_code", s(u, "invite_code")), "");
		case "user_post":
			u = login(q, "uid");
			if (q.has("mobile")) {
				JSONObject other = first("users", "mobile", q.get("mobile"));
				if (q.get("mobile").trim().isEmpty() || (other != null && other != u))
					throw new Fail(other != null ? "该手机号已被使用" : "请输入手机号");
				// the code sent to the current number (act forget_pwd), then the one sent to the new number
				Predicate<JSONObject> old = code(s(u, "mobile"), "forget_pwd", q.get("old_code"));
				removeWhere("codes", old.or(code(q.get("mobile").trim(), "", q.get("code"))));
			}
			for (String k : new String[] { "user_login", "user_nicename", "avatar", "sex", "city", "mobile" })
				if (q.has(k))
					put(u, k, q.get(k));
			return ok("", "修改成功");
		case "up_img": {
			byte[] img = q.files.get("img");
			if (img == null || img.length == 0)
				throw new Fail("请选择图片");
			String name = q.fileNames.get("img").toLowerCase();
			String ext = name.endsWith(".jpg") || name.endsWith(".jpeg") || (img.length > 1 && img[0] == (byte) 0xFF && img[1] == (byte) 0xD8)
					? "jpg" : name.endsWith(".gif") ? "gif" : "png";
			String n = nextId("uploads", "id");
			String path = "/data/upload/" + n + "." + ext;
			t("uploads").put(obj("id", n, "path", path, "name", q.fileNames.get("img"), "size", String.valueOf(img.length)));
			files.put(path, img);
			return ok(path, "");
		}
		case "opinion":
			login(q, "uid");
			if (q.get("content").trim().isEmpty())
				throw new Fail("请输入反馈内容");
			t("opinions").put(obj("id", nextId("opinions", "id"), "uid", uid, "content", q.get("content"), "time", now()));
			return ok("", "提交成功");
		case "master":
			login(q, "uid");
			if (q.get("user_name").trim().isEmpty() || q.get("tel").trim().isEmpty())
				throw new Fail("请填写姓名和电话");
			t("masters").put(obj("id", nextId("masters", "id"), "uid", uid, "user_name", q.get("user_name"), "tel", q.get("tel"),
					"wechar", q.get("wechar"), "time", now()));
			return ok("", "申请已提交");
		case "article": {
			JSONObject art = need("articles", "id", id, "文章不存在");
			return ok(obj("id", id, "post_title", s(art, "post_title"), "post_content", s(art, "post_content")), "");
		}
		default:
			throw new Fail("未知的接口: " + a);
		}
	}

	private List<JSONObject> goodsList(Params q) {
		List<JSONObject> list = rows("goods", null);
		final String cid = q.get("cid");
		if (!cid.isEmpty() && !cid.equals("0")) {
			final Set<String> kinds = new HashSet<String>();
			if (first("classes", "id", cid) != null) {
				for (JSONObject k : rows("kinds", eq("pid", cid)))
					kinds.add(s(k, "id"));
			} else {
				kinds.add(cid);
			}
			list.removeIf(new Predicate<JSONObject>() {
				@Override
				public boolean test(JSONObject g) {
					return !kinds.contains(s(g, "cid"));
				}
			});
		}
		for (String k : new String[] { "city", "area", "shop_id" }) {
			String v = q.get(k);
			if (!v.isEmpty() && !v.equals("0"))
				list.removeIf(eq(k, v).negate());
		}
		final String search = q.get("search").trim().toLowerCase();
		if (!search.isEmpty())
			list.removeIf(new Predicate<JSONObject>() {
				@Override
				public boolean test(JSONObject g) {
					return !s(g, "name").toLowerCase().contains(search) && !s(g, "brief").toLowerCase().contains(search);
				}
			});
		double lat = dbl(q.get("lat")), lng = dbl(q.get("lng"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : list) {
			JSONObject shop = first("shops", "id", s(g, "shop_id"));
			out.add(obj("id", s(g, "id"), "name", s(g, "name"), "brief", s(g, "brief"), "images", img(g),
					"price", s(g, "price"), "vip_price", s(g, "vip_price"), "out_time", s(g, "out_time"), "cid", s(g, "cid"),
					"city", s(g, "city"), "area", s(g, "area"), "shop_id", s(g, "shop_id"),
					"distance", km(lat, lng, dbl(s(shop, "lat")), dbl(s(shop, "lng")))));
		}
		String sort = q.get("sort");
		String key = sort.equals("distance") || sort.equals("out_time") ? sort : sort.startsWith("price") ? "price" : "id";
		sort(out, key, sort.equals("price2"), "id", false);
		return out;
	}

	private JSONObject goodsDetail(JSONObject g, String uid) {
		String id = s(g, "id");
		JSONObject shop = first("shops", "id", s(g, "shop_id"));
		JSONArray reviews = new JSONArray();
		for (JSONObject c : tops("shoppj", id)) {
			if (reviews.length() == 2)
				break;
			reviews.put(commentRow(c, uid));
		}
		return put(copy(g), "images", img(g), "shop_name", s(shop, "name"), "contacts_tel", s(shop, "tel"), "logo",
				s(shop, "logo"), "lat", s(shop, "lat"), "lng", s(shop, "lng"), "praise", String.valueOf(likes("goods", id)),
				"is_pra", liked("goods", id, uid), "is_share", shared("goods", id, uid),
				"message_num", String.valueOf(tops("shop", id).size()),
				"messagepj_num", String.valueOf(tops("shoppj", id).size()), "message", reviews);
	}

	private JSONObject submitOrder(JSONObject u, Params q) {
		String uid = s(u, "id");
		Pattern key = Pattern.compile("order\\[(\\d+)\\]");
		List<JSONObject> goods = new ArrayList<JSONObject>();
		List<Integer> nums = new ArrayList<Integer>();
		for (Map.Entry<String, String> e : q.map.entrySet()) {
			Matcher m = key.matcher(e.getKey());
			if (!m.matches())
				continue;
			JSONObject g = need("goods", "id", m.group(1), "课程不存在");
			if (ended(g))
				throw new Fail("课程已结束,无法购买");
			goods.add(g);
			nums.add(count(e.getValue()));
		}
		if (goods.isEmpty())
			throw new Fail("请选择课程");
		JSONObject red = null;
		String redId = q.get("red[0]");
		if (!redId.isEmpty()) {
			red = first(rows("reds", eq("uid", uid).and(eq("red_status", "0"))), "red_id", redId);
			if (red == null)
				throw new Fail("红包不可用");
		}
		BigDecimal left = red == null ? BigDecimal.ZERO : money(s(red, "red_price"));
		boolean vip = s(u, "vip").equals("1");
		String orderId = null;
		for (int i = 0; i < goods.size(); i++) {
			JSONObject g = goods.get(i);
			BigDecimal unit = money(s(g, vip ? "vip_price" : "price"));
			BigDecimal pay = unit.multiply(new BigDecimal(nums.get(i)));
			BigDecimal cut = left.min(pay);
			pay = pay.subtract(cut);
			left = left.subtract(cut);
			String rec = nextId("orders", "rec_id");
			if (orderId == null)
				orderId = rec;
			t("orders").put(obj("rec_id", rec, "order_id", orderId, "uid", uid, "goods_id", s(g, "id"), "num",
					String.valueOf(nums.get(i)), "price", text(unit), "pay_num", text(pay), "order_status", "0", "is_mes", "0",
					"red_id", redId, "order_time", now()));
			final String gid = s(g, "id");
			removeWhere("cart", eq("uid", uid).and(eq("goods_id", gid)));
		}
		if (red != null)
			put(red, "red_status", "1");
		return ok(obj("string", orderId), "");
	}

	private JSONObject messagePost(JSONObject u, Params q) {
		String uid = s(u, "id");
		String act = act(q.get("act"));
		String parent = q.get("parent_id");
		String content = q.get("content").trim();
		String pid = q.get("pid").isEmpty() || act.equals("shoppj") ? "0" : q.get("pid");
		String toUid = "0";
		if (!pid.equals("0")) {
			JSONObject top = top(need("comments", "id", pid, "评论不存在"));
			pid = s(top, "id");
			act = s(top, "act");
			parent = s(top, "parent_id");
			toUid = user(q.get("user_pid")) != null ? q.get("user_pid") : s(top, "user_id");
		}
		if (act.equals("forum"))
			need("posts", "id", parent, "帖子不存在");
		else if (act.equals("gy"))
			need("gy", "id", parent, "项目不存在");
		else if (act.equals("videos"))
			need("videos", "video_id", parent, "视频不存在");
		else
			need("goods", "id", parent, "课程不存在");
		if (content.isEmpty())
			throw new Fail(act.equals("shoppj") ? "请输入评价内容" : "请输入评论内容");
		String cid = nextId("comments", "id");
		JSONObject c = obj("id", cid, "act", act, "parent_id", parent, "pid", pid, "user_id", uid, "to_uid", toUid,
				"content", content, "time", now());
		if (act.equals("shoppj")) {
			String rec = q.get("rec_id");
			if (!rec.isEmpty()) {
				JSONObject o = first(rows("orders", eq("uid", uid).and(eq("goods_id", parent)).and(eq("order_status", "1"))),
						"rec_id", rec);
				if (o == null)
					throw new Fail("订单不存在");
				if (s(o, "is_mes").equals("1"))
					throw new Fail("该订单已评价");
				put(o, "is_mes", "1");
			}
			long mark = q.get("mark").isEmpty() ? 5 : Math.max(0, Math.min(5, lng(q.get("mark"))));
			put(c, "mark", String.valueOf(mark), "is_hide", q.get("is_hide").equals("1") ? "1" : "0", "rec_id", rec);
		}
		t("comments").put(c);
		if (!toUid.equals("0") && !toUid.equals(uid))
			t("messages").put(obj("id", nextId("messages", "id"), "uid", toUid, "from_uid", uid, "mes_id", pid, "type", act,
					"content", content, "time", now(), "is_read", "0"));
		return ok(obj("id", cid), act.equals("shoppj") ? "评价成功" : "评论成功");
	}

	private JSONObject register(Params q) {
		String mobile = q.get("mobile").trim();
		if (mobile.isEmpty())
			throw new Fail("请输入手机号");
		if (first("users", "mobile", mobile) != null)
			throw new Fail("该手机号已注册");
		String invite = q.get("be_invite").trim();
		if (!invite.isEmpty() && first("users", "invite_code", invite) == null)
			throw new Fail("邀请码不存在");
		removeWhere("codes", code(mobile, "", q.get("code")));
		String id = nextId("users", "id");
		JSONObject u = obj("id", id, "mobile", mobile, "user_pass", q.get("user_pass"), "user_login", mobile,
				"user_nicename", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)), "avatar", DEFAULT_AVATAR,
				"vip", "0", "sex", "0", "city", "", "invite_code", "YQ" + (100000 + lng(id)), "be_invite", invite);
		t("users").put(u);
		t("reds").put(obj("red_id", nextId("reds", "red_id"), "uid", id, "red_price", settings("new_user_red"),
				"red_status", "0", "red_time", now(), "type", "1"));
		return ok(userData(u), "注册成功");
	}

	private static JSONObject userData(JSONObject u) {
		return obj("id", s(u, "id"), "avatar", s(u, "avatar"), "vip", s(u, "vip"), "user_nicename", s(u, "user_nicename"),
				"invite_code", s(u, "invite_code"), "user_login", s(u, "user_login"), "mobile", s(u, "mobile"),
				"sex", s(u, "sex"), "city", s(u, "city"), "is_set_pass", s(u, "user_pass").isEmpty());
	}

	private JSONObject gyRow(JSONObject g, String uid) {
		String id = s(g, "id");
		return obj("id", id, "name", s(g, "name"), "brief", s(g, "brief"), "images", s(g, "images"),
				"praise", String.valueOf(likes("gy", id)), "message", String.valueOf(tops("gy", id).size()),
				"is_pra", liked("gy", id, uid));
	}

	/** Posts matching f, newest first. */
	private List<JSONObject> posts(Predicate<JSONObject> f) {
		List<JSONObject> list = rows("posts", f);
		sort(list, "time", true, "id", true);
		return list;
	}

	private JSONObject postRow(JSONObject p, String uid) {
		String id = s(p, "id");
		JSONObject pu = user(s(p, "user_id"));
		return put(copy(p), "images", img(p), "avatar", s(pu, "avatar"), "user_nicename", s(pu, "user_nicename"),
				"praise", String.valueOf(likes("forum", id)), "mes_num", String.valueOf(tops("forum", id).size()),
				"is_pra", liked("forum", id, uid));
	}

	// ---------------------------------------------------------------- comments

	private static String act(String act) {
		if (!ACTS.contains(act))
			throw new Fail("参数错误");
		return act;
	}

	/** Top-level comments (or reviews) of one object, newest first. */
	private List<JSONObject> tops(String act, String parent) {
		List<JSONObject> list = rows("comments", eq("act", act).and(eq("parent_id", parent)).and(eq("pid", "0")));
		sort(list, "time", true, "id", true);
		return list;
	}

	private JSONObject top(JSONObject c) {
		JSONObject t = s(c, "pid").equals("0") ? null : first("comments", "id", s(c, "pid"));
		return t != null ? t : c;
	}

	private JSONObject commentRow(JSONObject c, String uid) {
		String id = s(c, "id");
		JSONObject cu = user(s(c, "user_id"));
		boolean hide = s(c, "is_hide").equals("1");
		List<JSONObject> replies = rows("comments", eq("pid", id));
		sort(replies, "time", false, "id", false);
		JSONArray reply = new JSONArray();
		for (JSONObject r : replies) {
			JSONObject ru = user(s(r, "user_id")), to = user(s(r, "to_uid"));
			reply.put(obj("id", s(r, "id"), "pid", id, "user_id", s(r, "user_id"), "user_nicename", s(ru, "user_nicename"),
					"to_uid", s(r, "to_uid"), "to_uname", s(to, "user_nicename"), "content", s(r, "content"), "time", s(r, "time")));
		}
		return obj("id", id, "pid", "0", "act", s(c, "act"), "parent_id", s(c, "parent_id"), "user_id", s(c, "user_id"),
				"avatar", hide ? ANON_AVATAR : s(cu, "avatar"), "user_nicename", hide ? ANON_NAME : s(cu, "user_nicename"),
				"content", s(c, "content"), "time", s(c, "time"), "mark", s(c, "mark"), "is_hide", hide ? "1" : "0",
				"sum", String.valueOf(replies.size()), "praise", String.valueOf(likes("comment", id)),
				"is_pra", liked("comment", id, uid),
				"total", s(c, "act").equals("gy") ? support(s(c, "user_id"), s(c, "parent_id")) : "0", "reply", reply);
	}

	/** What uid has paid in support of one gy project, as text ("0" when nothing). */
	private String support(String uid, String gy) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject o : rows("gy_orders", eq("uid", uid).and(eq("gy_id", gy)).and(eq("status", "1"))))
			sum = sum.add(money(s(o, "price")));
		return text(sum);
	}

	// ---------------------------------------------------------------- likes, shares, users

	private int likes(String type, String id) {
		return rows("likes", eq("type", type).and(eq("item_id", id))).size();
	}

	private boolean liked(String type, String id, String uid) {
		return !uid.isEmpty() && !rows("likes", eq("type", type).and(eq("item_id", id)).and(eq("uid", uid))).isEmpty();
	}

	private JSONObject toggle(String type, String id, String uid) {
		Predicate<JSONObject> mine = eq("type", type).and(eq("item_id", id)).and(eq("uid", uid));
		boolean now = removeWhere("likes", mine) == 0;
		if (now)
			t("likes").put(obj("type", type, "item_id", id, "uid", uid));
		return ok(obj("is_pra", now, "praise", String.valueOf(likes(type, id))), "");
	}

	private boolean shared(String act, String id, String uid) {
		return !uid.isEmpty() && !rows("shares", eq("uid", uid).and(eq("act", act)).and(eq("id", id))).isEmpty();
	}

	private JSONObject user(String id) {
		return id.isEmpty() ? null : first("users", "id", id);
	}

	private JSONObject login(Params q, String key) {
		JSONObject u = user(q.get(key));
		if (u == null)
			throw new Fail("请先登录");
		return u;
	}

	/** The code mes last sent to that number for that act, or a refusal; the caller removes it once used. */
	private Predicate<JSONObject> code(String mobile, String act, String code) {
		Predicate<JSONObject> sent = eq("mobile", mobile).and(eq("act", act));
		if (code.isEmpty() || rows("codes", sent.and(eq("code", code))).isEmpty())
			throw new Fail("验证码错误");
		return sent;
	}

	private String settings(String key) {
		return s(db.optJSONObject("settings"), key);
	}

	// ---------------------------------------------------------------- tables

	private JSONArray t(String name) {
		JSONArray a = db.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			put(db, name, a);
		}
		return a;
	}

	/** Rows of a table that match f (all rows when f is null), the live objects. */
	private List<JSONObject> rows(String table, Predicate<JSONObject> f) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = t(table);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && (f == null || f.test(o)))
				out.add(o);
		}
		return out;
	}

	private JSONObject first(String table, String key, String value) {
		return first(rows(table, null), key, value);
	}

	private static JSONObject first(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list)
			if (s(o, key).equals(value))
				return o;
		return null;
	}

	private JSONObject need(String table, String key, String value, String info) {
		JSONObject o = value.isEmpty() ? null : first(table, key, value);
		if (o == null)
			throw new Fail(info);
		return o;
	}

	private int removeWhere(String table, Predicate<JSONObject> f) {
		JSONArray a = t(table);
		int n = 0;
		for (int i = a.length() - 1; i >= 0; i--) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && f.test(o)) {
				a.remove(i);
				n++;
			}
		}
		return n;
	}

	private String nextId(String table, String key) {
		long max = 0;
		for (JSONObject o : rows(table, null))
			max = Math.max(max, lng(s(o, key)));
		return String.valueOf(max + 1);
	}

	private static Predicate<JSONObject> eq(final String key, final String value) {
		return new Predicate<JSONObject>() {
			@Override
			public boolean test(JSONObject o) {
				return s(o, key).equals(value);
			}
		};
	}

	private static JSONArray page(List<JSONObject> list, Params q) {
		int from = 0, to = list.size();
		if (!q.get("p").isEmpty()) {
			long p = Math.max(1, lng(q.get("p")));
			from = (int) Math.min(list.size(), (p - 1) * PAGE);
			to = Math.min(list.size(), from + PAGE);
		}
		return new JSONArray(list.subList(from, to));
	}

	/** Sorts by a numeric text field, ties by the numeric id field, each ascending or descending. */
	private static void sort(List<JSONObject> list, final String key, final boolean desc, final String idKey,
			final boolean idDesc) {
		list.sort(new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int r = (desc ? -1 : 1) * Double.compare(dbl(s(a, key)), dbl(s(b, key)));
				return r != 0 ? r : (idDesc ? -1 : 1) * Long.compare(lng(s(a, idKey)), lng(s(b, idKey)));
			}
		});
	}

	// ---------------------------------------------------------------- values

	static String s(JSONObject o, String key) {
		return o == null ? "" : o.optString(key);
	}

	/** The first picture of a row: its "images" text, else the first of its "imgs" array, else "". */
	private static String img(JSONObject o) {
		if (o == null)
			return "";
		if (!s(o, "images").isEmpty())
			return s(o, "images");
		JSONArray imgs = o.optJSONArray("imgs");
		return imgs != null && imgs.length() > 0 ? imgs.optString(0) : "";
	}

	private static boolean ended(JSONObject o) {
		return o != null && lng(s(o, "out_time")) * 1000 < System.currentTimeMillis();
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	static long lng(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int count(String s) {
		long n = lng(s);
		if (n < 1 || n > 9999)
			throw new Fail("数量不正确");
		return (int) n;
	}

	private static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String text(BigDecimal d) {
		return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
	}

	/** Great-circle distance in km (haversine), rounded to 1 decimal. */
	static String km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		double d = 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
		return String.valueOf(Math.round(d * 10) / 10.0);
	}

	private static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject copy(JSONObject o) {
		return json(o.toString());
	}

	static JSONObject obj(Object... kv) {
		return put(new JSONObject(), kv);
	}

	static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}
}
