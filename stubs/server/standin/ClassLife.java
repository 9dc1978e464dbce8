/*
 * The stand-in's class life: the class banners, the activity themes with the practices parents
 * post, their comments and the parents' collections, the class phone book, and the class TV
 * station's posts with their likes.
 */
package standin;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ClassLife {

	final StandInServer server;
	final JSONObject data;
	final List<JSONObject> practices = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();
	final List<JSONObject> comments = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();
	final List<JSONObject> posts = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();
	/** Collected practices as "parentId:studentId:practiceId". */
	final Set<String> collected = java.util.concurrent.ConcurrentHashMap.newKeySet();
	/** The students who like a post, by post id. */
	final Map<Integer, Set<Integer>> thumbs = new java.util.concurrent.ConcurrentHashMap<Integer, Set<Integer>>();

	ClassLife(StandInServer server) throws JSONException {
		this.server = server;
		data = server.seed.getJSONObject("classLife");
		practices.addAll(Moral.list(data.getJSONArray("practices")));
		comments.addAll(Moral.list(data.getJSONArray("comments")));
		posts.addAll(Moral.list(data.getJSONArray("posts")));
		for (JSONObject post : posts) {
			thumbs.put(post.getInt("id"), java.util.concurrent.ConcurrentHashMap.newKeySet());
		}
	}

	static int id(JSONObject req, int i) {
		return req.optJSONArray("pathIds").optInt(i);
	}

	static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	JSONObject student(int id) {
		return server.accounts.students.get(id);
	}

	/** A parent's name by the child: the child's name and the relation ("王小明爸爸"). */
	String parentName(int parentId, int studentId) throws JSONException {
		JSONObject parent = server.accounts.parentById(parentId);
		for (JSONObject f : parent == null ? new java.util.ArrayList<JSONObject>() : Moral.list(parent.getJSONArray("follows"))) {
			if (studentId == 0 || f.getInt("studentId") == studentId) {
				return student(f.getInt("studentId")).getString("name") + f.getString("relation");
			}
		}
		return "家长";
	}

	String name(String type, int id, int childId) throws JSONException {
		return "PARENT".equals(type) ? parentName(id, childId) : data.getJSONObject("staff").optString(String.valueOf(id), "老师");
	}

	/** Adds the stored picture and answers its address. */
	JSONObject upload(JSONObject req) throws JSONException {
		String name = "upload" + server.accounts.images.size();
		server.accounts.images.put(name, java.util.Base64.getMimeDecoder().decode(req.getString("imgStr")));
		return new JSONObject().put("code", 0).put("msg", "上传成功").put("data", server.url() + "/img/" + name);
	}

	JSONArray themes(java.util.function.Predicate<JSONObject> filter) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject t : Moral.list(data.getJSONArray("themes"))) {
			if (filter.test(t)) {
				out.put(new JSONObject(t, new String[] { "id", "name", "description", "startDate", "endDate", "termId" })
						.put("themeRelatePicPath", server.accounts.imageUrl(t.getString("pic"))));
			}
		}
		return out;
	}

	/** A theme's practices (PRACTICE), as the parent of the student sees them. */
	JSONArray practices(int themeId, int parentId, int studentId, boolean onlyCollected) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject p : practices) {
			boolean mine = collected.contains(parentId + ":" + studentId + ":" + p.getInt("id"));
			if (p.getInt("themeId") != themeId || onlyCollected && !mine) {
				continue;
			}
			JSONArray names = new JSONArray(), images = new JSONArray(), said = new JSONArray();
			for (int i = 0; i < p.getJSONArray("studentIds").length(); i++) {
				names.put(student(p.getJSONArray("studentIds").getInt(i)).getString("name"));
			}
			for (int i = 0; i < p.getJSONArray("imgList").length(); i++) {
				String img = p.getJSONArray("imgList").getString(i);
				images.put(img.startsWith("http") ? img : server.accounts.imageUrl(img));
			}
			for (JSONObject c : comments) {
				if (c.getInt("practiceId") == p.getInt("id")) {
					said.put(c);
				}
			}
			int child = p.getJSONArray("studentIds").optInt(0);
			out.put(new JSONObject(p, new String[] { "id", "operatorId", "description", "type", "studentIds" })
					.put("avartar", server.accounts.imageUrl("parent" + p.getInt("operatorId")))
					.put("operatorName", name(p.getString("type"), p.getInt("operatorId"), child)).put("collected", mine)
					.put("studentNames", names).put("imgList", images).put("comments", said));
		}
		return out;
	}

	/** A TV post's BASE fields. */
	JSONObject base(JSONObject post) throws JSONException {
		JSONObject theme = null;
		for (JSONObject t : Moral.list(data.getJSONArray("tvThemes"))) {
			theme = t.getInt("id") == post.getInt("themeId") ? t : theme;
		}
		String media = post.getString("media");
		return new JSONObject(post, new String[] { "id", "classId", "schoolId", "themeId", "description", "mediaType", "recommendFlag",
				"uploaderId", "uploaderName", "uploadTime" }).put("themeName", theme == null ? "" : theme.getString("name"))
				.put("mediaUrl", media.startsWith("http") ? media : server.accounts.imageUrl(media)).put("updateTime", post.getString("uploadTime"));
	}

	JSONObject item(JSONObject post, int studentId) throws JSONException {
		JSONArray names = new JSONArray(), ids = new JSONArray();
		for (int i = 0; i < post.getJSONArray("participators").length(); i++) {
			int id = post.getJSONArray("participators").getInt(i);
			names.put(student(id).getString("name"));
			ids.put(String.valueOf(id));
		}
		Set<Integer> likes = thumbs.get(post.getInt("id"));
		return new JSONObject().put("base", base(post)).put("participateInfo", new JSONObject().put("participatorNames", names)
				.put("participatorIds", ids)).put("thumbUpInfo", new JSONObject().put("thumbed", likes.contains(studentId))
						.put("thumbUpNum", likes.size()));
	}

	/** Whether the student takes part in the post. */
	static boolean with(JSONObject post, int studentId) {
		JSONArray ids = post.optJSONArray("participators");
		for (int i = 0; i < ids.length(); i++) {
			if (ids.optInt(i) == studentId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Option 0 every post of the school, 1 the recommended ones, 2 the most liked first, 3 the
	 * class's, 4 those the child takes part in, 5 those the child's parents posted.
	 */
	JSONArray tvList(JSONObject req) throws JSONException {
		int studentId = req.optInt("studentId"), option = req.optInt("optionValue");
		List<JSONObject> found = new java.util.ArrayList<JSONObject>();
		for (JSONObject post : posts) {
			boolean parentPost = "PARENT".equals(post.optString("uploaderType"));
			if (post.getInt("schoolId") == req.optInt("schoolId") && (option != 1 || post.getInt("recommendFlag") == 1)
					&& (option != 3 || post.getInt("classId") == req.optInt("classId")) && (option != 4 || with(post, studentId))
					&& (option != 5 || parentPost && with(post, studentId))
					&& (post.getString("description") + base(post).getString("themeName")).contains(req.optString("postName"))) {
				found.add(0, post);
			}
		}
		if (option == 2) {
			found.sort((a, b) -> thumbs.get(b.optInt("id")).size() - thumbs.get(a.optInt("id")).size());
		}
		JSONArray out = new JSONArray();
		int from = (Math.max(1, req.optInt("pageNo", 1)) - 1) * 10;
		for (int i = from; i < Math.min(found.size(), from + 10); i++) {
			out.put(item(found.get(i), studentId));
		}
		return out;
	}

	void register() {
		server.on("getClassImage", req -> {
			JSONObject st = student(req.optInt("studentId"));
			JSONArray banners = data.getJSONObject("banners").optJSONArray(String.valueOf(st.getInt("classId")));
			JSONArray out = new JSONArray();
			for (int i = 0; banners != null && i < banners.length(); i += 5) {
				JSONObject row = new JSONObject().put("termId", Integer.parseInt(server.moral.term("0"))).put("classId", st.getInt("classId"));
				for (int k = 0; k < 5; k++) {
					row.put("img" + (k + 1), i + k < banners.length() ? server.accounts.imageUrl(banners.getString(i + k)) : "");
				}
				out.put(row);
			}
			return StandInServer.ok(out);
		});
		server.on("moral/cs-activity/theme/parent-end", req -> {
			int schoolId = student(id(req, 0)).getInt("schoolId");
			return StandInServer.ok(null).put("themes", themes(t -> t.optInt("schoolId") == schoolId));
		});
		server.on("moral/cs-activity/collect/list", req -> StandInServer.ok(null).put("themes",
				themes(t -> practices.stream().anyMatch(p -> p.optInt("themeId") == t.optInt("id")
						&& collected.contains(id(req, 0) + ":" + id(req, 1) + ":" + p.optInt("id"))))));
		server.on("moral/cs-activity/theme/detail", req -> {
			int parentId = req.optInt("oId");
			JSONObject parent = server.accounts.parentById(parentId);
			int child = parent == null || parent.getJSONArray("follows").length() == 0 ? 0
					: parent.getJSONArray("follows").getJSONObject(0).getInt("studentId");
			return StandInServer.ok(null).put("detail", practices(id(req, 0), parentId, child, false));
		});
		server.on("moral/cs-activity/collect/detail", req -> StandInServer.ok(null).put("detail",
				practices(id(req, 0), id(req, 1), id(req, 2), true)));
		server.on("moral/cs-activity/collect/update", req -> {
			String key = req.optInt("parentId") + ":" + req.optInt("studentId") + ":" + req.optInt("practiceId");
			if (req.optInt("type") == 1) {
				collected.add(key);
			} else {
				collected.remove(key);
			}
			return new JSONObject().put("code", 0).put("msg", req.optInt("type") == 1 ? "收藏成功" : "已取消收藏");
		});
		server.on("moral/cs-activity/comment/update", req -> {
			boolean reply = req.has("replyorId");
			comments.add(new JSONObject().put("id", comments.size() + 1).put("practiceId", req.getInt("practiceId"))
					.put("commentContent", req.getString("commentContent")).put("commentorId", req.getInt("commentorId"))
					.put("commentorType", req.getString("commentorType"))
					.put("commentorName", name(req.getString("commentorType"), req.getInt("commentorId"), req.optInt("commentorChildId")))
					.put("commentorChildId", req.has("commentorChildId") ? req.get("commentorChildId") : JSONObject.NULL)
					.put("replyorId", reply ? req.get("replyorId") : JSONObject.NULL)
					.put("replyorType", reply ? req.get("replyorType") : JSONObject.NULL)
					.put("replyorChildId", req.has("replyorChildId") ? req.get("replyorChildId") : JSONObject.NULL)
					.put("replyorName", reply ? name(req.optString("replyorType"), req.getInt("replyorId"), req.optInt("replyorChildId")) : "")
					.put("createDate", now()));
			return new JSONObject().put("code", 0).put("msg", "评论成功");
		});
		server.on("moral/cs-activity/practice/uploadByApp", this::upload);
		server.on("moral/cs-activity/practice/update", req -> {
			practices.add(new JSONObject().put("id", practices.size() + 1).put("themeId", Integer.parseInt(req.getString("themeId")))
					.put("operatorId", req.getInt("operatorId")).put("type", req.getString("type"))
					.put("description", req.getString("description")).put("imgList", req.getJSONArray("imgList"))
					.put("studentIds", req.getJSONArray("studentIds")));
			return new JSONObject().put("code", 0).put("msg", "发布成功");
		});
		server.on("phoneList", req -> {
			int classId = student(req.optInt("studentId")).getInt("classId");
			JSONArray list = new JSONArray();
			for (JSONObject parent : server.accounts.parents.values()) {
				for (JSONObject st : server.accounts.followed(parent)) {
					String name = parentName(parent.getInt("id"), st.getInt("id"));
					if (st.getInt("classId") == classId && name.contains(req.optString("name"))) {
						list.put(new JSONObject().put("name", name).put("phone", parent.getString("phone"))
								.put("headimgurl", server.accounts.imageUrl("parent" + parent.getInt("id")))
								.put("easemobUserName", parent.getString("phone")));
					}
				}
			}
			return StandInServer.ok(new JSONObject().put("curUserName", parentName(req.optInt("parentId"), req.optInt("studentId")))
					.put("phonesList", list));
		});
		server.on("moral-terminal/moralTvApp/themeList", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject t : Moral.list(data.getJSONArray("tvThemes"))) {
				out.put(new JSONObject(t, new String[] { "id", "name" }));
			}
			return StandInServer.ok(out);
		});
		server.on("moral-terminal/moralTvApp/uploadByApp", this::upload);
		server.on("moral-terminal/moralTvApp/addDyTvPostInfo", req -> {
			int id = posts.size() + 1;
			JSONArray participators = new JSONArray();
			for (String s : req.getString("participators").split(",")) {
				participators.put(Integer.parseInt(s.trim()));
			}
			posts.add(new JSONObject().put("id", id).put("schoolId", req.getInt("schoolId")).put("classId", req.getInt("classId"))
					.put("themeId", req.getInt("themeId")).put("description", req.getString("description"))
					.put("mediaType", req.getInt("mediaValue") == 1 ? "PIC" : "VIDEO").put("media", req.getString("mediaUrl"))
					.put("mediaValue", req.getInt("mediaValue")).put("recommendFlag", 0).put("uploaderId", req.getInt("uploaderId"))
					.put("uploaderType", "PARENT").put("uploaderName", parentName(req.getInt("uploaderId"), participators.getInt(0)))
					.put("uploadTime", now()).put("participators", participators));
			thumbs.put(id, java.util.concurrent.ConcurrentHashMap.newKeySet());
			return new JSONObject().put("code", 0).put("msg", "发布成功");
		});
		server.on("moral-terminal/moralTvApp/parentIndex", req -> {
			JSONArray week = tvList(new JSONObject(req.toString()).put("optionValue", 1).put("pageNo", 1));
			if (week.length() == 0) {
				return StandInServer.fail("本周暂无推荐作品");
			}
			JSONObject top = week.getJSONObject(0);
			JSONObject post = null;
			for (JSONObject p : posts) {
				post = p.getInt("id") == top.getJSONObject("base").getInt("id") ? p : post;
			}
			JSONObject data = new JSONObject(top.getJSONObject("base").toString()).put("mediaValue", post.optInt("mediaValue", 1))
					.put("participatorNames", top.getJSONObject("participateInfo").getJSONArray("participatorNames"))
					.put("participatorIds", top.getJSONObject("participateInfo").getJSONArray("participatorIds"));
			return StandInServer.ok(data).put("thumb", top.getJSONObject("thumbUpInfo")).put("weekRecommendFlags", week)
					.put("weekClassName", classNameOf(post.getInt("classId")));
		});
		server.on("moral-terminal/moralTvApp/data/list", req -> StandInServer.ok(null).put("list", tvList(req)));
		server.on("moral-terminal/moralTvApp/data/addDyTvThumbUpDetail", req -> {
			thumbs.get(req.getInt("postId")).add(req.getInt("studentId"));
			return new JSONObject().put("code", 0).put("msg", "点赞成功");
		});
		server.on("moral-terminal/moralTvApp/data/delDyTvThumbUpDetail", req -> {
			thumbs.get(id(req, 0)).remove(id(req, 1));
			return new JSONObject().put("code", 0).put("msg", "已取消点赞");
		});
	}

	String classNameOf(int classId) {
		for (JSONObject st : server.accounts.students.values()) {
			if (st.optInt("classId") == classId) {
				return st.optString("className");
			}
		}
		return "";
	}
}
