/*
 * Stand-in for the app's backend server: the in-memory state behind Backend and one method per request
 * type, each computed from what was posted before. Times are unix seconds.
 */
package backend;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {
	// circle type ids and names, as the app's type buttons have them
	static final Map<String, String> TYPES = Map.of("13", "户外", "138", "骑行", "24", "公益", "140", "摄影",
			"146", "亲子", "29", "运动", "21", "自驾", "148", "其它");

	static class Item {
		int id;
	}

	static class User extends Item {
		String username, password, name = "", sex = "", sinaid = "", token = "", phone = "", city = "",
				avatar = "", avatarMd5 = "", regstatus = "0";
		int year, month, day;
		long regdate;
	}

	static class Circle extends Item {
		int author;
		String name, description, type, city, pic = "", md5 = "";
		long created;
	}

	static class Member {
		int circle, user;
		String message;
	}

	static class Event extends Item {
		int circle, author;
		String subject, description, address, lon, lat, city, pic = "", md5 = "";
		long start, end;
	}

	static class Attend {
		int event, user;
		String type, friends;
	}

	static class Comment extends Item {
		int event, user, rpuid, parent;
		String message;
		long time;
	}

	static class Photo extends Item {
		int event, user;
		String path, md5;
		long time;
	}

	static class Notice extends Item {
		int to, actor, event, pid, circle;
		String type, message1, message2, commentmsg;
		long time;
		boolean read;
	}

	final List<User> users = new ArrayList<>();
	final List<Circle> circles = new ArrayList<>();
	final List<Member> members = new ArrayList<>();
	final List<Event> events = new ArrayList<>();
	final List<Attend> attends = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Photo> photos = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	final List<String[]> feedback = new ArrayList<>();
	final List<String[]> chat = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();
	// validatecode -> mobile that sent "BK<code>"
	final Map<String, String> codes = new HashMap<>();
	double version;
	String versionUrl = "", versionMessage = "";
	private Map<String, String> districts;

	synchronized void setVersion(double version, String url, String message) {
		this.version = version;
		versionUrl = url;
		versionMessage = message;
	}

	synchronized byte[] file(String path) {
		return files.get(path);
	}

	synchronized JSONObject sms(String from, String text) throws JSONException {
		if (text != null && text.startsWith("BK")) {
			codes.put(text.substring(2).trim(), from);
		}
		return reply(200, "ok");
	}

	synchronized JSONObject binding(String code, String userid) throws JSONException {
		User u = user(num(userid));
		String mobile = codes.get(code);
		if (u == null) {
			return reply(601, "用户不存在");
		}
		if (mobile == null) {
			return reply(202, "尚未收到短信");
		}
		for (User o : users) {
			if (o != u && mobile.equals(o.phone)) {
				return reply(208, "该手机号已绑定其他帐号");
			}
		}
		u.phone = mobile;
		return reply(200, "绑定成功", "mobile", mobile);
	}

	synchronized JSONObject api(JSONObject e, Backend.Part file) throws Exception {
		int uid = num(e.optString("userid"));
		switch (num(e.getString("type"))) {
		case 1: return createCircle(e, uid, file);
		case 2: return commendCircles(e);
		case 3: return circleDetails(e, uid);
		case 4: return circleMembers(e);
		case 5: return circleEvents(e, uid);
		case 6: return joinOrLeave(e, uid);
		case 7: return circleList(e);
		case 8: return createEvent(e, uid, file);
		case 9: return eventList(e);
		case 10: return eventDetails(e, uid);
		case 11: return attendees(e, "1", "attendcount");
		case 12: return attendees(e, "0", "noattendcount");
		case 13: return commentList(e);
		case 14: return publishComment(e, uid);
		case 15: return photoList(e);
		case 16: return uploadPhoto(e, uid, file);
		case 17: return attendEvent(e, uid);
		case 18: return userInfo(uid);
		case 19: return reply(200, "成功", "count", "" + notices.stream().filter(n -> n.to == uid && !n.read).count());
		case 20: return userEvents(e, uid);
		case 21: return userCircles(e, uid);
		case 22: return noticeList(e, uid);
		case 23: return updateUser(e, uid, file);
		case 26: return login(e);
		case 27: return register(e);
		case 28: return recoverPassword(e);
		case 29: return reply(200, "成功", "isUpgrade", 0, "version", version, "url", versionUrl, "message", versionMessage);
		case 30: return feedback(e, uid);
		case 31: return bindSina(e, uid);
		case 32: return editEvent(e, uid, file);
		case 33: return editCircle(e, uid, file);
		case 34: return sendMessage(e);
		default: return reply(404, "未知的请求类型");
		}
	}

	// ---- users

	private JSONObject register(JSONObject e) throws JSONException {
		String email = e.getString("email");
		boolean weibo = email.endsWith("@xweibo.com");
		User u = login(email);
		for (User bound : users) {
			// an account that bound this Weibo (type 31) signs in with it
			if (u == null && weibo && !bound.sinaid.isEmpty() && email.equals(bound.sinaid + "@xweibo.com")) {
				u = bound;
			}
		}
		if (u != null && !weibo) {
			return reply(600, "该邮箱已被注册");
		}
		if (u == null) {
			u = new User();
			u.id = users.size() + 1;
			u.username = email;
			u.regdate = now();
			users.add(u);
		}
		// a Weibo sign-in keeps the newest token, and a bound account its own password too
		if (!weibo || u.username.equals(email)) {
			u.password = e.getString("password");
		}
		if (weibo) {
			u.sinaid = email.substring(0, email.indexOf('@'));
			u.token = e.getString("password");
		}
		return profile(u).put("regstatus", u.regstatus);
	}

	private JSONObject login(JSONObject e) throws JSONException {
		User u = login(e.getString("username"));
		String password = e.getString("password");
		if (u == null) {
			return reply(601, "用户不存在");
		}
		if (!password.equals(u.password) && !password.equals(u.token)) {
			return reply(403, "密码错误");
		}
		return profile(u).put("circleids", circleIds(u.id));
	}

	private JSONObject recoverPassword(JSONObject e) throws JSONException {
		String name = e.getString("username");
		boolean email = "1".equals(e.optString("nametype"));
		for (User u : users) {
			if (email ? name.equals(u.username) : name.equals(u.phone)) {
				return reply(200, email ? "密码已发送到你的邮箱" : "密码已通过短信发送到你的手机");
			}
		}
		return reply(601, "用户不存在");
	}

	private JSONObject userInfo(int uid) throws JSONException {
		User u = user(uid);
		return u == null ? reply(601, "用户不存在") : profile(u);
	}

	private JSONObject updateUser(JSONObject e, int uid, Backend.Part file) throws Exception {
		User u = user(uid);
		if (u == null) {
			return reply(601, "用户不存在");
		}
		u.name = e.getString("name");
		u.year = e.getInt("year");
		u.month = e.getInt("month");
		u.day = e.getInt("day");
		u.sex = e.getString("sex");
		u.city = e.getString("cityid");
		if (file != null) {
			// laid out by user id, as the app builds a chat sender's avatar URL from the id alone (Util.getAvatarPath)
			String id = String.format("%09d", u.id);
			String[] saved = keep(id.substring(0, 3) + "/" + id.substring(3, 5) + "/" + id.substring(5, 7) + "/" + id.substring(7) + "_avatar_middle.jpg", file);
			u.avatar = saved[0];
			u.avatarMd5 = saved[1];
		}
		u.regstatus = "1";
		return profile(u);
	}

	private JSONObject bindSina(JSONObject e, int uid) throws JSONException {
		User u = user(uid);
		if (u == null) {
			return reply(601, "用户不存在");
		}
		u.sinaid = e.getString("sinaid");
		u.token = e.getString("token");
		return reply(200, "绑定成功", "sinaid", u.sinaid);
	}

	private JSONObject feedback(JSONObject e, int uid) throws JSONException {
		feedback.add(new String[] { "" + uid, e.getString("message"), e.optString("email") });
		return reply(200, "感谢你的反馈");
	}

	// ---- circles

	private JSONObject createCircle(JSONObject e, int uid, Backend.Part file) throws Exception {
		if (user(uid) == null) {
			return reply(601, "请先登录");
		}
		Circle c = new Circle();
		c.id = circles.size() + 1;
		c.author = uid;
		c.created = now();
		fillCircle(c, e, file);
		circles.add(c);
		Member m = new Member();
		m.circle = c.id;
		m.user = uid;
		m.message = "";
		members.add(m);
		return reply(200, "创建成功", "circleid", "" + c.id, "circleids", circleIds(uid));
	}

	private JSONObject editCircle(JSONObject e, int uid, Backend.Part file) throws Exception {
		Circle c = circle(num(e.getString("circleid")));
		if (c == null) {
			return reply(602, "圈子不存在");
		}
		if (c.author != uid) {
			return reply(403, "只有圈主可以编辑圈子");
		}
		fillCircle(c, e, file);
		return reply(200, "修改成功", "circleid", "" + c.id);
	}

	private void fillCircle(Circle c, JSONObject e, Backend.Part file) throws Exception {
		c.name = e.getString("circlename");
		c.description = e.getString("circledescription");
		c.type = e.getString("circletype");
		c.city = e.getString("cityid");
		if (file != null) {
			String[] saved = save("circle", file);
			c.pic = saved[0];
			c.md5 = saved[1];
		}
	}

	private JSONObject commendCircles(JSONObject e) throws JSONException {
		JSONArray model = new JSONArray();
		inCity(e, e.getString("typeid")).stream().sorted(Comparator.comparingInt(c -> -memberCount(c.id))).limit(10)
				.forEach(c -> model.put(obj("circleid", "" + c.id, "circlename", c.name, "circlepath", c.pic, "circlemd5", c.md5)));
		return reply(200, "成功", "Model", model);
	}

	private JSONObject circleDetails(JSONObject e, int uid) throws JSONException {
		Circle c = circle(num(e.getString("circleid")));
		if (c == null) {
			return reply(602, "圈子不存在");
		}
		User author = user(c.author);
		return reply(200, "成功", "circleid", "" + c.id, "circlename", c.name, "circlepath", c.pic, "circlemd5", c.md5,
				"creatortime", "" + c.created, "circledescription", c.description, "circlestatus", member(c.id, uid) != null ? "1" : "0",
				"membercount", "" + memberCount(c.id), "circleurl", "http://m.app.example/circle/" + c.id,
				"authorid", "" + c.author, "author", author.name, "circlecity", c.city, "circletype", c.type);
	}

	private JSONObject circleMembers(JSONObject e) throws JSONException {
		int circle = num(e.getString("circleid"));
		List<Member> all = members.stream().filter(m -> m.circle == circle).collect(Collectors.toList());
		JSONObject r = reply(200, "成功");
		JSONArray model = new JSONArray();
		for (Member m : page(all, num(e.optString("startid")), e, r)) {
			User u = user(m.user);
			model.put(obj("userid", "" + u.id, "avatarpath", u.avatar, "avatarmd5", u.avatarMd5, "message", m.message, "usernick", u.name));
		}
		return r.put("Model", model);
	}

	private JSONObject joinOrLeave(JSONObject e, int uid) throws JSONException {
		Circle c = circle(num(e.getString("circleid")));
		if (user(uid) == null) {
			return reply(601, "请先登录");
		}
		if (c == null) {
			return reply(602, "圈子不存在");
		}
		Member m = member(c.id, uid);
		// the app joins with an intro and leaves with ""
		String status = e.optString("description").isEmpty() ? "0" : "1";
		if (status.equals("0") && m != null) {
			if (c.author == uid) {
				return reply(403, "圈主不能退出自己的圈子");
			}
			members.remove(m);
		} else if (status.equals("1") && m == null) {
			m = new Member();
			m.circle = c.id;
			m.user = uid;
			m.message = e.optString("description");
			members.add(m);
			notice(c.author, uid, "3", 0, 0, c.id, "加入了你的圈子", c.name, "");
		}
		return reply(200, status.equals("1") ? "加入成功" : "已退出圈子", "status", status, "circleids", circleIds(uid));
	}

	private JSONObject circleList(JSONObject e) throws JSONException {
		String listtype = e.getString("listtype");
		JSONObject r = reply(200, "成功");
		JSONArray model = new JSONArray();
		if (listtype.equals("4")) {
			// a header row per type that has circles, then its busiest circles
			for (String type : e.getString("typeid").split("\\|")) {
				List<Circle> list = inCity(e, type);
				if (list.isEmpty()) {
					continue;
				}
				model.put(obj("circleid", "", "circlename", "", "circlepath", "", "circlemd5", "", "neareventtime", "",
						"creatortime", "", "membercount", "", "circletypeid", type, "circletypename", TYPES.getOrDefault(type, ""),
						"typecirclecount", "" + list.size()));
				list.stream().sorted(Comparator.comparingInt(c -> -memberCount(c.id))).limit(3).forEach(c -> model.put(circleRow(c)));
			}
			return r.put("isMore", 0).put("Model", model);
		}
		List<Circle> list = inCity(e, e.getString("typeid"));
		if (listtype.equals("1")) {
			list.sort(Comparator.comparingLong(c -> -nearEvent(c.id)));
		} else if (listtype.equals("2")) {
			list.sort(Comparator.comparingInt(c -> -memberCount(c.id)));
		} else {
			// newest first; circles of the same second by id
			list.sort(Comparator.comparingLong((Circle c) -> -c.created).thenComparingInt(c -> -c.id));
		}
		for (Circle c : page(list, num(e.optString("startid")), e, r)) {
			model.put(circleRow(c));
		}
		return r.put("Model", model);
	}

	private JSONObject circleRow(Circle c) {
		long near = nearEvent(c.id);
		return obj("circleid", "" + c.id, "circlename", c.name, "circlepath", c.pic, "circlemd5", c.md5,
				"neareventtime", near == 0 ? "" : "" + near, "creatortime", "" + c.created, "membercount", "" + memberCount(c.id),
				"circletypeid", c.type, "circletypename", TYPES.getOrDefault(c.type, ""),
				"typecirclecount", "" + circles.stream().filter(o -> o.type.equals(c.type) && o.city.equals(c.city)).count());
	}

	private JSONObject userCircles(JSONObject e, int uid) throws JSONException {
		List<String> types = Arrays.asList(e.getString("typeid").split("\\|"));
		List<Circle> list = circles.stream().filter(c -> member(c.id, uid) != null && types.contains(c.type))
				.sorted(Comparator.comparingInt(c -> -c.id)).collect(Collectors.toList());
		JSONObject r = reply(200, "成功");
		JSONArray model = new JSONArray();
		for (Circle c : page(list, after(list, e), e, r)) {
			model.put(obj("circleid", "" + c.id, "circlename", c.name, "circlepath", c.pic, "circlemd5", c.md5,
					"createtime", "" + c.created, "membercount", "" + memberCount(c.id)));
		}
		return model.length() == 0 ? reply(205, "没有圈子") : r.put("Model", model);
	}

	private JSONObject sendMessage(JSONObject e) throws JSONException {
		String circle = e.getString("circleId"), user = e.getString("userId");
		if (member(num(circle), num(user)) == null) {
			return reply(403, "你不是该圈子的成员");
		}
		chat.add(new String[] { circle, user, e.optString("messageType"), e.optString("replyUserId"), e.getString("message"), "" + now() });
		return reply(200, "发送成功", "messageid", e.getString("messageid"));
	}

	// ---- events

	private JSONObject createEvent(JSONObject e, int uid, Backend.Part file) throws Exception {
		Circle c = circle(num(e.getString("circleid")));
		if (c == null) {
			return reply(602, "圈子不存在");
		}
		if (member(c.id, uid) == null) {
			return reply(403, "只有圈子成员才能发起活动");
		}
		Event ev = new Event();
		ev.id = events.size() + 1;
		ev.circle = c.id;
		ev.author = uid;
		fillEvent(ev, e, file);
		events.add(ev);
		attend(ev, uid, "1", "0");
		return reply(200, "发布成功", "eventid", "" + ev.id);
	}

	private JSONObject editEvent(JSONObject e, int uid, Backend.Part file) throws Exception {
		Event ev = event(num(e.getString("eventid")));
		if (ev == null) {
			return reply(602, "活动不存在");
		}
		if (ev.author != uid) {
			return reply(403, "只有发起人可以编辑活动");
		}
		fillEvent(ev, e, file);
		return reply(200, "修改成功", "eventid", "" + ev.id);
	}

	private void fillEvent(Event ev, JSONObject e, Backend.Part file) throws Exception {
		ev.subject = e.getString("subject");
		ev.description = e.getString("description");
		ev.address = e.getString("address");
		ev.lon = e.getString("longitude");
		ev.lat = e.getString("latitude");
		ev.city = e.getString("cityid");
		ev.start = Long.parseLong(e.getString("starttime"));
		ev.end = Long.parseLong(e.getString("endtime"));
		if (file != null) {
			String[] saved = save("event", file);
			ev.pic = saved[0];
			ev.md5 = saved[1];
		}
	}

	private JSONObject circleEvents(JSONObject e, int uid) throws JSONException {
		int circle = num(e.getString("circleid"));
		List<Event> list = events.stream().filter(ev -> ev.circle == circle).sorted(Comparator.comparingInt(ev -> -ev.id))
				.collect(Collectors.toList());
		JSONObject r = reply(200, "成功");
		JSONArray model = new JSONArray();
		for (Event ev : page(list, after(list, e), e, r)) {
			Attend a = attendOf(ev.id, uid);
			model.put(obj("eventid", "" + ev.id, "subject", ev.subject, "starttime", ev.start, "endtime", ev.end, "address", ev.address,
					"longitude", ev.lon, "latitude", ev.lat, "eventpath", ev.pic, "eventmd5", ev.md5,
					"attendstatus", a == null ? "" : a.type, "attendcount", "" + attendCount(ev.id, "1")));
		}
		return r.put("Model", model);
	}

	private JSONObject eventList(JSONObject e) throws JSONException {
		List<String> types = Arrays.asList(e.getString("typeid").split("\\|"));
		String city = e.optString("cityid");
		double lon = dbl(e.optString("longitude")), lat = dbl(e.optString("latitude"));
		List<Event> list = events.stream().filter(ev -> (city.isEmpty() || city.equals(ev.city)) && types.contains(circle(ev.circle).type))
				.collect(Collectors.toList());
		// metres from the user, -1 where either position is unknown
		Map<Event, Long> distance = new HashMap<>();
		for (Event ev : list) {
			double elon = dbl(ev.lon), elat = dbl(ev.lat);
			distance.put(ev, Double.isNaN(lon + lat + elon + elat) ? -1 : metres(lat, lon, elat, elon));
		}
		if (e.getString("listtype").equals("1")) {
			list.sort(Comparator.comparingLong(ev -> distance.get(ev) < 0 ? Long.MAX_VALUE : distance.get(ev)));
		} else {
			list.sort(Comparator.comparingLong(ev -> -ev.start));
		}
		JSONObject r = reply(200, "成功");
		JSONArray model = new JSONArray();
		for (Event ev : page(list, num(e.optString("startid")), e, r)) {
			long d = distance.get(ev);
			model.put(obj("circlename", circle(ev.circle).name, "eventid", "" + ev.id, "subject", ev.subject, "starttime", ev.start,
					"endtime", ev.end, "distance", d < 0 ? "" : "" + d, "address", ev.address, "eventpath", ev.pic, "eventmd5", ev.md5,
					"addendcount", "" + attendCount(ev.id, "1")));
		}
		return r.put("Model", model);
	}

	private JSONObject eventDetails(JSONObject e, int uid) throws JSONException {
		Event ev = event(num(e.getString("eventid")));
		if (ev == null) {
			return reply(602, "活动不存在");
		}
		Circle c = circle(ev.circle);
		Attend a = attendOf(ev.id, uid);
		String status = a != null ? (a.type.equals("1") ? "3" : "4") : member(c.id, uid) != null ? "2" : "1";
		String url = "http://m.app.example/event/" + ev.id;
		return reply(200, "成功", "circleid", "" + c.id, "circlename", c.name, "eventid", "" + ev.id, "subject", ev.subject,
				"starttime", ev.start, "endtime", ev.end, "address", ev.address, "status", status, "description", ev.description,
				"eventurl", url, "authorid", "" + ev.author, "eventpath", ev.pic, "eventmd5", ev.md5, "latitude", ev.lat,
				"longitude", ev.lon, "message", a == null ? "0" : a.friends, "mobiurl", url, "authornick", user(ev.author).name,
				"eventcity", ev.city);
	}

	private JSONObject attendees(JSONObject e, String type, String countKey) throws JSONException {
		Event ev = event(num(e.getString("eventid")));
		if (ev == null) {
			return reply(602, "活动不存在", countKey, "0");
		}
		JSONArray model = new JSONArray();
		for (Attend a : attends) {
			if (a.event == ev.id && a.type.equals(type)) {
				User u = user(a.user);
				model.put(obj("userid", "" + u.id, "name", u.name, "avatarpath", u.avatar, "avatarmd5", u.avatarMd5, "message", a.friends));
			}
		}
		return reply(200, "成功", countKey, "" + model.length(), "Model", model);
	}

	private JSONObject attendEvent(JSONObject e, int uid) throws JSONException {
		Event ev = event(num(e.getString("eventid")));
		if (user(uid) == null) {
			return reply(601, "请先登录");
		}
		if (ev == null) {
			return reply(602, "活动不存在");
		}
		String type = e.getString("eventtype");
		attend(ev, uid, type, type.equals("1") ? e.optString("friendscount", "0") : "0");
		notice(ev.author, uid, "1", ev.id, 0, ev.circle, type.equals("1") ? "参加了你的活动" : "不参加你的活动", ev.subject, "");
		return reply(200, type.equals("1") ? "报名成功" : "已选择不参加");
	}

	private void attend(Event ev, int uid, String type, String friends) {
		Attend a = attendOf(ev.id, uid);
		if (a == null) {
			a = new Attend();
			a.event = ev.id;
			a.user = uid;
			attends.add(a);
		}
		a.type = type;
		a.friends = friends;
	}

	private JSONObject userEvents(JSONObject e, int uid) throws JSONException {
		List<String> types = Arrays.asList(e.getString("typeid").split("\\|"));
		int imgcount = num(e.optString("imgcount"));
		List<Event> list = events.stream().filter(ev -> attendOf(ev.id, uid) != null && types.contains(circle(ev.circle).type))
				.sorted(Comparator.comparingInt(ev -> -ev.id)).collect(Collectors.toList());
		JSONObject r = reply(200, "成功");
		JSONArray model = new JSONArray();
		for (Event ev : page(list, after(list, e), e, r)) {
			JSONArray images = new JSONArray();
			photos.stream().filter(p -> p.event == ev.id).sorted(Comparator.comparingInt(p -> -p.id)).limit(imgcount)
					.forEach(p -> images.put(obj("imgpath", p.path, "imgmd5", p.md5)));
			model.put(obj("eventid", "" + ev.id, "subject", ev.subject, "starttime", ev.start, "endtime", ev.end, "address", ev.address,
					"attendcount", "" + attendCount(ev.id, "1"), "circlename", circle(ev.circle).name, "circleid", "" + ev.circle,
					"status", attendOf(ev.id, uid).type.equals("1") ? "2" : "3", "eventpath", images));
		}
		return model.length() == 0 ? reply(205, "没有活动") : r.put("Model", model);
	}

	// ---- comments and photos

	private JSONObject commentList(JSONObject e) throws JSONException {
		int event = num(e.getString("eventid"));
		List<Comment> list = comments.stream().filter(c -> c.event == event).sorted(Comparator.comparingInt(c -> -c.id))
				.collect(Collectors.toList());
		JSONObject r = reply(200, "成功");
		JSONArray model = new JSONArray();
		for (Comment c : page(list, after(list, e), e, r)) {
			User u = user(c.user);
			User rp = user(c.rpuid);
			Attend a = attendOf(event, c.user);
			model.put(obj("avatarpath", u.avatar, "avatarmd5", u.avatarMd5, "message", c.message,
					"status", a == null ? 0 : a.type.equals("1") ? 2 : 1, "name", u.name, "time", c.time, "userid", "" + u.id,
					"commentid", "" + c.id, "rpuid", rp == null ? "" : "" + rp.id, "rpname", rp == null ? "" : rp.name));
		}
		return r.put("commentcount", "" + list.size()).put("Model", model);
	}

	private JSONObject publishComment(JSONObject e, int uid) throws JSONException {
		Event ev = event(num(e.getString("eventid")));
		if (user(uid) == null) {
			return reply(601, "请先登录");
		}
		if (ev == null) {
			return reply(602, "活动不存在");
		}
		Comment c = new Comment();
		c.id = comments.size() + 1;
		c.event = ev.id;
		c.user = uid;
		c.message = e.getString("message");
		c.rpuid = user(num(e.optString("commentuid"))) == null ? 0 : num(e.optString("commentuid"));
		c.parent = num(e.optString("pid"));
		if (c.rpuid == 0 && c.parent > 0 && c.parent <= comments.size()) {
			// a reply from a comment notice names only the comment
			c.rpuid = comments.get(c.parent - 1).user;
		}
		c.time = now();
		comments.add(c);
		notice(ev.author, uid, "2", ev.id, c.id, ev.circle, "评论了你的活动", ev.subject, c.message);
		if (c.rpuid != ev.author) {
			notice(c.rpuid, uid, "2", ev.id, c.id, ev.circle, "回复了你的评论", ev.subject, c.message);
		}
		return reply(200, "评论成功", "commentcount", "" + comments.stream().filter(o -> o.event == ev.id).count());
	}

	private JSONObject photoList(JSONObject e) throws JSONException {
		int event = num(e.getString("eventid"));
		List<Photo> list = photos.stream().filter(p -> p.event == event).sorted(Comparator.comparingInt(p -> -p.id))
				.collect(Collectors.toList());
		JSONObject r = reply(200, "成功");
		JSONArray model = new JSONArray();
		for (Photo p : page(list, after(list, e), e, r)) {
			User u = user(p.user);
			model.put(obj("smallpath", p.path, "smallmd5", p.md5, "bigpath", p.path, "bigmd5", p.md5, "pid", "" + p.id,
					"userid", "" + u.id, "avatarpath", u.avatar, "avatarmd5", u.avatarMd5, "name", u.name, "time", p.time));
		}
		return r.put("photocount", "" + list.size()).put("Model", model);
	}

	private JSONObject uploadPhoto(JSONObject e, int uid, Backend.Part file) throws Exception {
		Event ev = event(num(e.getString("eventid")));
		if (user(uid) == null) {
			return reply(601, "请先登录");
		}
		if (ev == null) {
			return reply(602, "活动不存在");
		}
		if (file == null) {
			return reply(500, "没有收到图片");
		}
		Photo p = new Photo();
		p.id = photos.size() + 1;
		p.event = ev.id;
		p.user = uid;
		String[] saved = save("photo", file);
		p.path = saved[0];
		p.md5 = saved[1];
		p.time = now();
		photos.add(p);
		return reply(200, "上传成功");
	}

	// ---- notices

	private void notice(int to, int actor, String type, int event, int pid, int circle, String message1, String message2, String commentmsg) {
		if (to == 0 || to == actor) {
			return;
		}
		Notice n = new Notice();
		n.id = notices.size() + 1;
		n.to = to;
		n.actor = actor;
		n.type = type;
		n.event = event;
		n.pid = pid;
		n.circle = circle;
		n.message1 = message1;
		n.message2 = message2;
		n.commentmsg = commentmsg;
		n.time = now();
		notices.add(n);
	}

	private JSONObject noticeList(JSONObject e, int uid) throws JSONException {
		List<Notice> list = notices.stream().filter(n -> n.to == uid).sorted(Comparator.comparingInt(n -> -n.id))
				.collect(Collectors.toList());
		JSONObject r = reply(200, "成功");
		JSONArray model = new JSONArray();
		for (Notice n : page(list, num(e.optString("startid")), e, r)) {
			User u = user(n.actor);
			model.put(obj("avatarpath", u.avatar, "avatarmd5", u.avatarMd5, "userid", "" + u.id, "eventid", "" + n.event,
					"pid", "" + n.pid, "name", u.name, "time", n.time, "message1", n.message1, "message2", n.message2,
					"commentmsg", n.commentmsg, "type", n.type, "isRead", n.read ? 1 : 0, "circleid", "" + n.circle));
			n.read = true;
		}
		return r.put("Model", model);
	}

	// ---- helpers

	private JSONObject profile(User u) throws JSONException {
		String age = "";
		try {
			age = "" + Period.between(LocalDate.of(u.year, u.month, u.day), LocalDate.now()).getYears();
		} catch (RuntimeException noBirthday) {
		}
		return reply(200, "成功", "userid", "" + u.id, "username", u.username, "avatarpath", u.avatar, "avatarmd5", u.avatarMd5,
				"sex", u.sex, "name", u.name, "age", age, "year", u.year == 0 ? "" : "" + u.year, "month", u.month == 0 ? "" : "" + u.month,
				"day", u.day == 0 ? "" : "" + u.day, "sinaid", u.sinaid, "phonenumber", u.phone, "cityname", cityName(u.city),
				"regdate", u.regdate);
	}

	private JSONArray circleIds(int uid) {
		JSONArray a = new JSONArray();
		for (Member m : members) {
			if (m.user == uid) {
				a.put(obj("fid", "" + m.circle, "name", circle(m.circle).name));
			}
		}
		return a;
	}

	/** Circles of the request's city (all if none) whose type is in the pipe list. */
	private List<Circle> inCity(JSONObject e, String typeids) {
		String city = e.optString("cityid");
		List<String> types = Arrays.asList(typeids.split("\\|"));
		return circles.stream().filter(c -> (city.isEmpty() || city.equals(c.city)) && types.contains(c.type))
				.collect(Collectors.toList());
	}

	/** Start of the circle's next event, else of its latest one, 0 if it has none. */
	private long nearEvent(int circle) {
		long now = now(), next = Long.MAX_VALUE, last = 0;
		for (Event ev : events) {
			if (ev.circle == circle) {
				if (ev.start >= now) {
					next = Math.min(next, ev.start);
				} else {
					last = Math.max(last, ev.start);
				}
			}
		}
		return next != Long.MAX_VALUE ? next : last;
	}

	private User user(int id) {
		return id > 0 && id <= users.size() ? users.get(id - 1) : null;
	}

	private User login(String name) {
		for (User u : users) {
			if (u.username.equals(name) || (!u.phone.isEmpty() && u.phone.equals(name))) {
				return u;
			}
		}
		return null;
	}

	private Circle circle(int id) {
		return id > 0 && id <= circles.size() ? circles.get(id - 1) : null;
	}

	private Event event(int id) {
		return id > 0 && id <= events.size() ? events.get(id - 1) : null;
	}

	private Member member(int circle, int uid) {
		for (Member m : members) {
			if (m.circle == circle && m.user == uid) {
				return m;
			}
		}
		return null;
	}

	private int memberCount(int circle) {
		return (int) members.stream().filter(m -> m.circle == circle).count();
	}

	private Attend attendOf(int event, int uid) {
		for (Attend a : attends) {
			if (a.event == event && a.user == uid) {
				return a;
			}
		}
		return null;
	}

	private int attendCount(int event, String type) {
		return (int) attends.stream().filter(a -> a.event == event && a.type.equals(type)).count();
	}

	/** Offset of the first row after the cursor "startid" in rows sorted by id descending. */
	private static int after(List<? extends Item> rows, JSONObject e) {
		int startid = num(e.optString("startid"));
		int i = 0;
		while (startid > 0 && i < rows.size() && rows.get(i).id >= startid) {
			i++;
		}
		return i;
	}

	/** The "count" rows from offset; puts isMore into r. */
	private static <T> List<T> page(List<T> rows, int from, JSONObject e, JSONObject r) throws JSONException {
		int count = num(e.optString("count"));
		int end = Math.min(rows.size(), from + (count > 0 ? count : 20));
		r.put("isMore", end < rows.size() ? 1 : 0);
		return from >= end ? List.of() : rows.subList(from, end);
	}

	/** Stores an upload under dir/<n>.<ext>; returns its path and the md5 of its bytes. */
	private String[] save(String dir, Backend.Part file) throws Exception {
		String name = file.filename() == null ? "" : file.filename();
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
		return keep(dir + "/" + (files.size() + 1) + ext, file);
	}

	/** Keeps the file's bytes at the path; returns the path and their md5. */
	private String[] keep(String path, Backend.Part file) throws Exception {
		files.put(path, file.bytes());
		byte[] md5 = MessageDigest.getInstance("MD5").digest(file.bytes());
		return new String[] { path, String.format("%032x", new BigInteger(1, md5)) };
	}

	/** District name of an id: the app's bundled district table when present, else its hard-coded cities. */
	private String cityName(String id) {
		if (districts == null) {
			districts = new HashMap<>(Map.of("1", "北京", "2", "天津", "9", "上海", "289", "广州", "291", "深圳", "385", "成都"));
			try {
				String xml = Files.readString(Path.of("src/main/res/raw/renvaria.xml"), StandardCharsets.UTF_8);
				Matcher row = Pattern.compile("<pre_common_district>(.*?)</pre_common_district>", Pattern.DOTALL).matcher(xml);
				while (row.find()) {
					Matcher i = Pattern.compile("<id>\\s*(\\d+)\\s*</id>").matcher(row.group(1));
					Matcher n = Pattern.compile("<name>\\s*([^<]*?)\\s*</name>").matcher(row.group(1));
					if (i.find() && n.find()) {
						districts.put(i.group(1), n.group(1));
					}
				}
			} catch (IOException noTable) {
			}
		}
		return districts.getOrDefault(id, "");
	}

	private static long metres(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	private static JSONObject reply(int c, String msg, Object... kv) throws JSONException {
		return obj(kv).put("c", c).put("msg", msg);
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
