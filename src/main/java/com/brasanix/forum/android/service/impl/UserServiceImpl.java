/*
 * Carries out the user actions against the server: signing in, registering, open-platform binding,
 * profiles, follows, friend and nearby lists, reports and icon uploads. Each call starts from
 * RequestHelper.params, posts, and reads the reply with parseUser or parseUserList after fill has
 * set the error code. A successful sign-in goes through signIn, which stores the token and user id
 * that later params calls send. Login and register also store the user through saveUser, whose
 * list holds the latest user first and backs getCurrUser and getAllUsers. Successful nearby
 * replies are cached per user and page so getLocalSurroudUser can show them offline.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserServiceImpl implements UserService {

	/** reply cache name of the users saved on this device, the latest first */
	private static final String SAVED_USERS = "savedUsers";

	/** reply cache name prefix of the nearby users, per user and page */
	private static final String SURROUND_USER = "surroundUser_";

	/**
	 * Used for every request and resource lookup; held for the service's whole life.
	 */
	private Context context;

	/**
	 * Shared store of the session (token, user id) and of the reply caches.
	 */
	private SharedPreferencesDB db;

	public UserServiceImpl(Context context) {
		this.context = context;
		this.db = SharedPreferencesDB.getInstance(context);
	}

	@Override
	public UserInfoModel loginUser(String name, String password) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("name", name);
		params.put("password", password);
		JSONObject reply = RequestHelper.post(context, "user/login", params);
		// The user fields sit at the top of the reply, not in a nested object; fill must run
		// before the check because it sets the error code.
		UserInfoModel user = RequestHelper.fill(reply, parseUser(reply));
		if (user.getErrorCode() == null) {
			// The login name is kept as the email, so getAllUsers gives back exactly what was
			// typed for a later sign-in.
			user.setEmail(name);
			user.setPwd(password);
			signIn(reply);
			saveUser(user);
		}
		return user;
	}

	@Override
	public void logout() {
		// The map is built before the token is cleared, so the logout request still carries the
		// old accessToken.
		final Map<String, String> params = RequestHelper.params(context);
		// Cleared locally first, so isLogin is false at once, whatever the server answers.
		db.setAccessToken("");
		db.setUserId(0);
		// The caller may be on the main thread: the server is told apart.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestHelper.post(context, "user/logout", params);
			}
		}).start();
	}

	@Override
	public String getRegisterPermission() {
		// Null means the server allowed registration; otherwise this is the error code.
		return RequestHelper.getErrorCode(RequestHelper.post(context, "user/registerpermission",
				RequestHelper.params(context)));
	}

	@Override
	public UserInfoModel register(String email, String nickname, String password) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("name", nickname);
		params.put("email", email);
		params.put("password", password);
		JSONObject reply = RequestHelper.post(context, "user/register", params);
		UserInfoModel user = RequestHelper.fill(reply, parseUser(reply));
		if (user.getErrorCode() == null) {
			user.setEmail(email);
			user.setPwd(password);
			signIn(reply);
			saveUser(user);
		}
		return user;
	}

	@Override
	public UserInfoModel getCurrUser() {
		List<UserInfoModel> users = getAllUsers();
		// The first saved entry is the user saved most recently by login or register; null when
		// none is saved.
		return users.isEmpty() ? null : users.get(0);
	}

	@Override
	public List<UserInfoModel> getAllUsers() {
		List<UserInfoModel> users = new ArrayList<UserInfoModel>();
		JSONArray rows = savedUsers();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			// Fields not stored by saveUser keep parseUser's defaults, such as distance -1.
			UserInfoModel user = parseUser(row);
			user.setEmail(row.optString("email"));
			user.setPwd(row.optString("pwd"));
			users.add(user);
		}
		return users;
	}

	@Override
	public long getLoginUserId() {
		return db.getUserId();
	}

	@Override
	public boolean isLogin() {
		// Both a positive id and a non-empty token are needed; logout clears both.
		return db.getUserId() > 0 && db.getAccessToken().length() > 0;
	}

	@Override
	public UserInfoModel getUserInfo(long userId) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("userId", String.valueOf(userId));
		JSONObject reply = RequestHelper.post(context, "user/info", params);
		UserInfoModel user = RequestHelper.fill(reply, parseUser(reply));
		user.setTopicNum(reply.optInt("topic_num"));
		user.setReplyPostsNum(reply.optInt("reply_posts_num"));
		user.setUserFriendsNum(reply.optInt("user_friends_num"));
		user.setFollowNum(reply.optInt("follow_num"));
		user.setPhotoNum(reply.optInt("photo_num"));
		List<TopicModel> topics = new ArrayList<TopicModel>();
		// A failed reply has no topic_list, so the model still gets an empty list.
		JSONArray rows = reply.optJSONArray("topic_list");
		if (rows != null) {
			for (int i = 0; i < rows.length(); i++) {
				topics.add(parseTopic(rows.optJSONObject(i)));
			}
		}
		user.setTopicList(topics);
		return user;
	}

	@Override
	public String followUser(long userId, long followUserId) {
		return follow("user/follow", followUserId);
	}

	@Override
	public String unfollowUser(long userId, long followUserId) {
		return follow("user/unfollow", followUserId);
	}

	@Override
	public List<UserInfoModel> getUserFriendList(long userId, int friendType, int page, int pageSize) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("userId", String.valueOf(userId));
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		// 1 selects fans, 2 follows, and any other value, 0 for example, the recommended users.
		String path = friendType == 1 ? "user/fans" : friendType == 2 ? "user/follows" : "user/recommend";
		return parseUserList(RequestHelper.post(context, path, params));
	}

	@Override
	public String updateUser(String nickname, int gender, String signature, String icon) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("nickname", nickname);
		params.put("gender", String.valueOf(gender));
		params.put("signature", signature);
		// The icon key is sent only when an icon is given.
		if (icon != null) {
			params.put("icon", icon);
		}
		return RequestHelper.getErrorCode(RequestHelper.post(context, "user/update", params));
	}

	@Override
	public String reportUser(long userId, String reason) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("type", "user");
		params.put("id", String.valueOf(userId));
		params.put("reason", reason);
		return RequestHelper.getErrorCode(RequestHelper.post(context, "user/report", params));
	}

	@Override
	public UploadPictureModel uploadIcon(String path, long userId) {
		JSONObject reply = RequestHelper.postFile(context, "user/uploadicon",
				RequestHelper.params(context), "file", new File(path));
		// A failed upload leaves pic_path empty and puts the error in the model.
		UploadPictureModel model = RequestHelper.fill(reply, new UploadPictureModel());
		model.setPicPath(reply.optString("pic_path"));
		return model;
	}

	@Override
	public UserInfoModel parseOpenplatformUserInfo(String jsonStr) {
		JSONObject reply;
		try {
			// Any parse failure, or a reply that is not ok, gives null, whereas
			// parseOpenplatformUserInfoModel gives a model with an error.
			reply = new JSONObject(jsonStr);
		} catch (Exception e) {
			return null;
		}
		if (!RequestHelper.isOk(reply)) {
			return null;
		}
		return openPlatformUser(reply);
	}

	@Override
	public UserInfoModel parseOpenplatformUserInfoModel(String openId, long platformId, String oauthToken) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("openId", openId);
		params.put("platformId", String.valueOf(platformId));
		params.put("oauthToken", oauthToken);
		return openPlatformUser(RequestHelper.post(context, "user/openplatform", params));
	}

	@Override
	public UserInfoModel saveWebRegisteUser(String nickname, UserInfoModel userInfoModel, long platformId) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("nickname", nickname);
		params.put("email", userInfoModel.getEmail());
		params.put("gender", String.valueOf(userInfoModel.getGender()));
		params.put("icon", userInfoModel.getIcon());
		params.put("openId", userInfoModel.getOpenId());
		params.put("platformId", String.valueOf(platformId));
		params.put("oauthToken", userInfoModel.getAutoToken());
		JSONObject reply = RequestHelper.post(context, "user/saveplatforminfo", params);
		UserInfoModel user = RequestHelper.fill(reply, parseUser(reply));
		// Signs the session in but does not add the user to the saved users list.
		if (user.getErrorCode() == null) {
			signIn(reply);
		}
		return user;
	}

	@Override
	public List<UserInfoModel> getSurroudUser(long userId, double longitude, double latitude, int radius,
			int page, int pageSize) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		params.put("radius", String.valueOf(radius));
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		JSONObject reply = RequestHelper.post(context, "user/surround", params);
		if (RequestHelper.isOk(reply)) {
			// Only successful replies are cached, under a key such as surroundUser_7_2 for user 7,
			// page 2, so the offline copy is always a good page.
			db.setReplyCache(SURROUND_USER + userId + "_" + page, reply.toString());
		}
		return parseUserList(reply);
	}

	@Override
	public List<UserInfoModel> getLocalSurroudUser(long userId, int page, int pageSize) {
		String json = db.getReplyCache(SURROUND_USER + userId + "_" + page);
		// Null, not an empty list, tells the caller nothing is cached for that page.
		if (json.length() == 0) {
			return null;
		}
		return parseUserList(RequestHelper.toJson(json));
	}

	private String follow(String path, long followUserId) {
		Map<String, String> params = RequestHelper.params(context);
		// The server's userId here is the user to follow or unfollow.
		params.put("userId", String.valueOf(followUserId));
		return RequestHelper.getErrorCode(RequestHelper.post(context, path, params));
	}

	/** The open-platform answer: the bound user signed in, or register true for a new one. */
	private UserInfoModel openPlatformUser(JSONObject reply) {
		UserInfoModel user = RequestHelper.fill(reply, parseUser(reply));
		user.setEmail(reply.optString("email"));
		// Cleared because the open-platform icon is used as given.
		user.setBaseUrl("");
		user.setOpenId(reply.optString("open_id"));
		user.setAutoToken(reply.optString("auto_token"));
		user.setPlatformId(reply.optLong("platform_id"));
		user.setRegister(reply.optInt("register") == 1);
		// Signs in only when the account is already bound and a token came; a new user (register
		// true) leaves the session alone.
		if (user.getErrorCode() == null && reply.optString("token").length() > 0) {
			signIn(reply);
		}
		return user;
	}

	/** Keeps the session of a reply that signed a user in. */
	private void signIn(JSONObject reply) {
		// The stored token is what params sends as accessToken on every later request.
		db.setAccessToken(reply.optString("token"));
		db.setUserId(reply.optLong("user_id"));
	}

	/** Puts the user first in the saved users, in place of an earlier entry of the same id. */
	private void saveUser(UserInfoModel user) {
		JSONArray old = savedUsers();
		JSONArray rows = new JSONArray();
		try {
			JSONObject row = new JSONObject();
			row.put("user_id", user.getUserId());
			row.put("nickname", user.getNickname());
			row.put("icon", user.getIcon());
			row.put("email", user.getEmail());
			row.put("pwd", user.getPwd());
			rows.put(row);
		} catch (JSONException e) {
			// cannot happen with these keys
		}
		// The new row goes first and the old rows with other ids follow in their order: saving id
		// 9 over [5, 9] gives [9, 5].
		for (int i = 0; i < old.length(); i++) {
			JSONObject row = old.optJSONObject(i);
			if (row.optLong("user_id") != user.getUserId()) {
				rows.put(row);
			}
		}
		db.setReplyCache(SAVED_USERS, rows.toString());
	}

	private JSONArray savedUsers() {
		String json = db.getReplyCache(SAVED_USERS);
		// An empty or unreadable store reads as an empty list, so callers never meet null.
		if (json.length() > 0) {
			try {
				return new JSONArray(json);
			} catch (JSONException e) {
				// an unreadable list counts as none
			}
		}
		return new JSONArray();
	}

	/** A user row of the server (user_id, nickname, icon, gender, ...). */
	static UserInfoModel parseUser(JSONObject row) {
		UserInfoModel user = new UserInfoModel();
		user.setUserId(row.optLong("user_id"));
		user.setNickname(row.optString("nickname"));
		user.setIcon(row.optString("icon"));
		user.setGender(row.optInt("gender"));
		user.setLevel(row.optInt("level"));
		user.setRoleNum(row.optInt("role_num"));
		user.setCredits(row.optInt("credits"));
		user.setScore(row.optInt("score"));
		user.setSignature(row.optString("signature"));
		user.setStatus(row.optInt("status"));
		user.setIsFollow(row.optInt("is_follow"));
		user.setBlackStatus(row.optInt("is_black"));
		user.setLocation(row.optString("location"));
		// -1 marks a user without a distance.
		user.setDistance(row.optInt("distance", -1));
		return user;
	}

	/** The users of a list reply; the first carries the paging fields, or the error alone. */
	static List<UserInfoModel> parseUserList(JSONObject reply) {
		List<UserInfoModel> users = new ArrayList<UserInfoModel>();
		// A failed reply gives one model with the error; a successful empty page gives an empty
		// list.
		if (!RequestHelper.isOk(reply)) {
			users.add(RequestHelper.fill(reply, new UserInfoModel()));
			return users;
		}
		JSONArray rows = reply.optJSONArray("list");
		if (rows != null) {
			for (int i = 0; i < rows.length(); i++) {
				users.add(parseUser(rows.optJSONObject(i)));
			}
		}
		if (!users.isEmpty()) {
			// Only the first user gets rs, has_next and total_num.
			RequestHelper.fill(reply, users.get(0));
		}
		return users;
	}

	/** A topic row of the user's latest topics; the picture address comes whole in picPath. */
	private static TopicModel parseTopic(JSONObject row) {
		TopicModel topic = new TopicModel();
		topic.setTopicId(row.optLong("topic_id"));
		topic.setBoardId(row.optLong("board_id"));
		topic.setBoardName(row.optString("board_name"));
		topic.setTitle(row.optString("title"));
		topic.setContent(row.optString("content"));
		topic.setUserId(row.optLong("user_id"));
		topic.setUserNickName(row.optString("user_nick_name"));
		topic.setType(row.optInt("type"));
		topic.setEssence(row.optInt("essence"));
		topic.setReplieCount(row.optInt("replies"));
		topic.setHitCount(row.optInt("hits"));
		topic.setCreateDate(row.optLong("create_date"));
		topic.setLastReplyDate(row.optLong("last_reply_date"));
		// Last update time is taken from last_reply_date.
		topic.setLastUpdateTime(row.optLong("last_reply_date"));
		String pic = row.optString("pic_path");
		topic.setBaseUrl("");
		// base_url is joined onto pic_path and baseUrl is cleared: base_url "b/" and pic_path
		// "p.jpg" give picPath "b/p.jpg"; an empty path stays empty.
		topic.setPicPath(pic.length() == 0 ? pic : row.optString("base_url") + pic);
		return topic;
	}
}
