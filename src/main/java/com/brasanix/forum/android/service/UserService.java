/*
 * Contract for accounts and people. loginUser and register start the session that isLogin and
 * getLoginUserId report, and logout ends it; getCurrUser and getAllUsers read the users kept on
 * the device. The open-platform sign-in takes three steps: parseOpenplatformUserInfo reads the
 * page's answer, parseOpenplatformUserInfoModel finds the bound forum user or flags register, and
 * only then does saveWebRegisteUser create the account. getSurroudUser fetches and stores a page
 * that getLocalSurroudUser hands back later.
 */
package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.UploadPictureModel;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

/**
 * The accounts: login and logout, the users saved on this device, profiles, following, the icon,
 * the open-platform sign-in and the users nearby. A failure travels as the error code of the
 * returned model (of a list's first row), or as the returned String, which is null on success.
 */
public interface UserService {

	/** Signs in with a login name (or email) and password; the user, or the refusal's code. */
	public UserInfoModel loginUser(String name, String password);

	/** Forgets the session, so isLogin is false until the next login. */
	public void logout();

	/** null when the forum takes new accounts, else the error code. */
	public String getRegisterPermission();

	/** Creates the account (the nickname is its login name) and signs it in; the user, or the refusal's code. */
	public UserInfoModel register(String email, String nickname, String password);

	/** The user who signed in last on this device (email and password kept), or null. */
	public UserInfoModel getCurrUser();

	/** Every user who signed in on this device, the latest first. */
	public List<UserInfoModel> getAllUsers();

	/**
	 * Id of the user the current session belongs to; check isLogin first, since after logout there
	 * is no session.
	 */
	public long getLoginUserId();

	/**
	 * True between a successful loginUser or register and the next logout.
	 */
	public boolean isLogin();

	/** The user's profile, counts and latest topics. */
	public UserInfoModel getUserInfo(long userId);

	/** null on success, else the error code. */
	public String followUser(long userId, long followUserId);

	/** null on success, else the error code. */
	public String unfollowUser(long userId, long followUserId);

	/** friendType 1: the user's fans, 2: the users the user follows, 3: users recommended to the signed-in user. */
	public List<UserInfoModel> getUserFriendList(long userId, int friendType, int page, int pageSize);

	/** Saves the signed-in user's profile; icon (an uploaded picture's address) only when not null. null on success, else the error code. */
	public String updateUser(String nickname, int gender, String signature, String icon);

	/** Reports the user to the forum's managers; null on success, else the error code. */
	public String reportUser(long userId, String reason);

	/** Uploads the picture at path as the user's icon; picPath is its address. */
	public UploadPictureModel uploadIcon(String path, long userId);

	/** The user of the open-platform sign-in page's answer, or null when it holds none. */
	public UserInfoModel parseOpenplatformUserInfo(String jsonStr);

	/** The forum user bound to the open-platform account, or register true for a new one. */
	public UserInfoModel parseOpenplatformUserInfoModel(String openId, long platformId, String oauthToken);

	/** Creates the account of an open-platform user and signs it in. */
	public UserInfoModel saveWebRegisteUser(String nickname, UserInfoModel userInfoModel, long platformId);

	/** Users near the point, nearest first; radius in metres, 0 for any distance. */
	public List<UserInfoModel> getSurroudUser(long userId, double longitude, double latitude, int radius,
			int page, int pageSize);

	/** The page getSurroudUser fetched last for the user, or null when none was. */
	public List<UserInfoModel> getLocalSurroudUser(long userId, int page, int pageSize);
}
