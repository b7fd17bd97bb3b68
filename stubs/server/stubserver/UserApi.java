/*
 * Part of the stand-in forum server (see ForumServer): accounts, sessions and people, and the
 * forum's config (module list and forum key).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserApi {

    /** How many of a user's latest topics the user info carries. */
    private static final int INFO_TOPICS = 5;

    public static void register(final ForumServer server) {
        final Store store = server.store;

        // login: name (login name or email), password -> the user, token
        server.route("user/login", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                String name = r.str("name").trim();
                Map<String, Object> user = null;
                for (Map<String, Object> u : store.table("users")) {
                    if (name.equalsIgnoreCase(Store.text(u, "name")) || name.equalsIgnoreCase(Store.text(u, "email"))) {
                        user = u;
                        break;
                    }
                }
                if (user == null) throw new ForumServer.ApiError("mc_forum_user_not_exist");
                if (!Store.text(user, "password").equals(r.str("password"))) {
                    throw new ForumServer.ApiError("mc_forum_user_pwd_error");
                }
                return signIn(store, user);
            }
        });

        server.route("user/logout", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                store.closeSession(r.params.get("accessToken"));
                return ForumServer.ok();
            }
        });

        server.route("user/registerpermission", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                checkRegisterAllowed(store);
                return ForumServer.ok();
            }
        });

        // register: name, password, email -> the new user, signed in
        server.route("user/register", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                checkRegisterAllowed(store);
                String name = r.str("name").trim();
                String email = r.str("email").trim();
                if (name.isEmpty() || r.str("password").isEmpty()) {
                    throw new ForumServer.ApiError("mc_forum_error_required_is_not_null");
                }
                checkNameFree(store, name, null);
                if (!email.isEmpty()) {
                    for (Map<String, Object> u : store.table("users")) {
                        if (email.equalsIgnoreCase(Store.text(u, "email"))) {
                            throw new ForumServer.ApiError("mc_forum_email_exist");
                        }
                    }
                }
                Map<String, Object> user = newUser(name, email, 0, "");
                user.put("password", r.str("password"));
                store.insert("users", user);
                return signIn(store, user);
            }
        });

        // info: userId (0 = the viewer) -> the user with counts and latest topics (the viewer's
        // own info: the latest favourites)
        server.route("user/info", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> viewer = r.user();
                long id = r.lng("userId", 0);
                if (id <= 0 && viewer != null) id = Store.num(viewer, "id");
                Map<String, Object> user = store.find("users", "id", id);
                if (user == null) throw new ForumServer.ApiError("mc_forum_user_not_exist");
                Map<String, Object> m = ForumServer.ok();
                m.putAll(userRow(store, user, viewer));
                m.put("topic_num", store.where("topics", "user_id", id).size());
                m.put("reply_posts_num", store.where("posts", "user_id", id).size());
                m.put("user_friends_num", store.where("follows", "user_id", id).size());
                m.put("follow_num", store.where("follows", "target_id", id).size());
                m.put("favor_num", store.where("favorites", "user_id", id).size());
                m.put("photo_num", store.where("photos", "user_id", id).size());
                List<Map<String, Object>> topics = store.where("topics", "user_id", id);
                if (viewer != null && Store.num(viewer, "id") == id) {
                    topics = new ArrayList<Map<String, Object>>();
                    for (Map<String, Object> f : store.where("favorites", "user_id", id)) {
                        Map<String, Object> topic = store.find("topics", "id", f.get("topic_id"));
                        if (topic != null) topics.add(topic);
                    }
                }
                topics = byFieldDesc(topics, "create_date");
                List<Object> topicList = new ArrayList<Object>();
                for (int i = 0; i < topics.size() && i < INFO_TOPICS; i++) {
                    topicList.add(BoardTopicApi.topicRow(store, topics.get(i), viewer));
                }
                m.put("topic_list", topicList);
                return m;
            }
        });

        // follow / unfollow: userId = the user to (un)follow
        server.route("user/follow", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> viewer = r.requireUser();
                Map<String, Object> target = targetUser(store, r);
                if (Store.same(viewer.get("id"), target.get("id"))) {
                    throw new ForumServer.ApiError("mc_forum_error_no_myselft");
                }
                if (findFollow(store, viewer, target) == null) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("user_id", viewer.get("id"));
                    row.put("target_id", target.get("id"));
                    store.table("follows").add(row);
                }
                return ForumServer.ok();
            }
        });

        server.route("user/unfollow", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> viewer = r.requireUser();
                Map<String, Object> target = targetUser(store, r);
                Map<String, Object> row = findFollow(store, viewer, target);
                if (row != null) store.table("follows").remove(row);
                return ForumServer.ok();
            }
        });

        // fans / follows of userId (0 = the viewer), paged
        server.route("user/fans", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> viewer = r.user();
                List<Object> rows = new ArrayList<Object>();
                for (Map<String, Object> f : store.where("follows", "target_id", listOwner(r, viewer))) {
                    Map<String, Object> u = store.find("users", "id", f.get("user_id"));
                    if (u != null) rows.add(userRow(store, u, viewer));
                }
                return ForumServer.page(rows, r.integer("page", 1), r.integer("pageSize", 20));
            }
        });

        server.route("user/follows", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> viewer = r.user();
                return ForumServer.page(following(store, listOwner(r, viewer), viewer),
                        r.integer("page", 1), r.integer("pageSize", 20));
            }
        });

        // recommended users: the ones the viewer does not follow yet, most credits first
        server.route("user/recommend", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> viewer = r.user();
                List<Map<String, Object>> users = byFieldDesc(store.table("users"), "credits");
                List<Object> rows = new ArrayList<Object>();
                for (Map<String, Object> u : users) {
                    if (viewer != null && (Store.same(u.get("id"), viewer.get("id")) || findFollow(store, viewer, u) != null)) {
                        continue;
                    }
                    rows.add(userRow(store, u, viewer));
                }
                return ForumServer.page(rows, r.integer("page", 1), r.integer("pageSize", 20));
            }
        });

        // the people the viewer can @: everyone the viewer follows
        server.route("user/mentionfriends", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> viewer = r.requireUser();
                Map<String, Object> m = ForumServer.ok();
                m.put("list", following(store, Store.num(viewer, "id"), viewer));
                return m;
            }
        });

        // profile update: nickname, gender, signature, icon (each only when sent)
        server.route("user/update", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> viewer = r.requireUser();
                if (r.params.containsKey("nickname")) {
                    String nickname = r.str("nickname").trim();
                    if (nickname.isEmpty()) throw new ForumServer.ApiError("mc_forum_error_required_is_not_null");
                    checkNameFree(store, nickname, viewer);
                    viewer.put("nickname", nickname);
                }
                if (r.params.containsKey("gender")) viewer.put("gender", r.lng("gender", 0));
                if (r.params.containsKey("signature")) viewer.put("signature", r.str("signature"));
                if (r.params.containsKey("icon")) viewer.put("icon", r.str("icon"));
                Map<String, Object> m = ForumServer.ok();
                m.putAll(userRow(store, viewer, viewer));
                return m;
            }
        });

        // report: type (user, topic, post...), id, reason
        server.route("user/report", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> viewer = r.requireUser();
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("user_id", viewer.get("id"));
                row.put("type", r.str("type"));
                row.put("target_id", r.lng("id", 0));
                row.put("reason", r.str("reason"));
                row.put("create_date", System.currentTimeMillis());
                store.insert("reports", row);
                return ForumServer.ok();
            }
        });

        // icon upload: one file -> pic_path (its address); the signed-in user's icon becomes it
        server.route("user/uploadicon", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                if (r.files.isEmpty()) throw new ForumServer.ApiError("mc_forum_error_gain_picture_fail");
                String field = r.files.keySet().iterator().next();
                String url = ForumServer.baseUrl() + store.putFile(r.files.get(field), r.fileNames.get(field));
                Map<String, Object> viewer = r.user();
                if (viewer != null) viewer.put("icon", url);
                Map<String, Object> m = ForumServer.ok();
                m.put("pic_path", url);
                return m;
            }
        });

        // open platform: openId, platformId, oauthToken -> the bound user signed in, or register 1
        server.route("user/openplatform", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                return openPlatformReply(store, r.str("openId"), r.lng("platformId", 0), r.str("oauthToken"));
            }
        });

        // web registration of an open-platform user: nickname, email, gender, icon, openId,
        // platformId, oauthToken -> the new user bound to that account, signed in
        server.route("user/saveplatforminfo", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                String nickname = r.str("nickname").trim();
                if (nickname.isEmpty() || r.str("openId").isEmpty()) {
                    throw new ForumServer.ApiError("mc_forum_error_required_is_not_null");
                }
                checkNameFree(store, nickname, null);
                Map<String, Object> user = newUser(nickname, r.str("email").trim(), r.lng("gender", 0), r.str("icon"));
                user.put("password", "");
                user.put("open_id", r.str("openId"));
                user.put("platform_id", r.lng("platformId", 0));
                store.insert("users", user);
                return signIn(store, user);
            }
        });

        // the device's fix: longitude, latitude -> addr_str (the place of the nearest other user
        // within 50 km, "" when none); the signed-in user's position and place become these
        server.route("user/location", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> viewer = r.user();
                double lng = r.dbl("longitude", 0);
                double lat = r.dbl("latitude", 0);
                String addr = "";
                double best = 50000;
                for (Map<String, Object> u : store.table("users")) {
                    if (u == viewer || !(u.get("lat") instanceof Number) || Store.text(u, "location").isEmpty()) continue;
                    double d = distance(lat, lng, u);
                    if (d < best) {
                        best = d;
                        addr = Store.text(u, "location");
                    }
                }
                if (viewer != null && (lat != 0 || lng != 0)) viewer.put("location", addr);
                moveViewer(viewer, lat, lng);
                Map<String, Object> m = ForumServer.ok();
                m.put("addr_str", addr);
                return m;
            }
        });

        // nearby users: longitude, latitude, radius (metres, 0 = any), page, pageSize; nearest first
        server.route("user/surround", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                final Map<String, Object> viewer = r.user();
                final double lng = r.dbl("longitude", 0);
                final double lat = r.dbl("latitude", 0);
                long radius = r.lng("radius", 0);
                moveViewer(viewer, lat, lng);
                List<Map<String, Object>> near = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> u : store.table("users")) {
                    if (!(u.get("lat") instanceof Number) || !(u.get("lng") instanceof Number)) continue;
                    if (viewer != null && Store.same(u.get("id"), viewer.get("id"))) continue;
                    if (radius > 0 && distance(lat, lng, u) > radius) continue;
                    near.add(u);
                }
                Collections.sort(near, new Comparator<Map<String, Object>>() {
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return Double.compare(distance(lat, lng, a), distance(lat, lng, b));
                    }
                });
                List<Object> rows = new ArrayList<Object>();
                for (Map<String, Object> u : near) {
                    Map<String, Object> row = userRow(store, u, viewer);
                    row.put("distance", Math.round(distance(lat, lng, u)));
                    row.put("location", Store.text(u, "location"));
                    rows.add(row);
                }
                return ForumServer.page(rows, r.integer("page", 1), r.integer("pageSize", 20));
            }
        });

        // the forum config: forum key, id, type and version, ad channel, WeChat key, has_portal and the module list
        server.route("forum/config", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> m = ForumServer.ok();
                m.put("forum_key", store.settings.get("forum_key"));
                m.put("forum_id", store.settings.get("forum_id"));
                m.put("forum_type", store.settings.get("forum_type"));
                m.put("version", store.settings.get("version"));
                m.put("channel_id", store.settings.get("channel_id"));
                m.put("weixin_app_key", store.settings.get("weixin_app_key"));
                boolean hasPortal = false;
                List<Object> modules = new ArrayList<Object>();
                for (Map<String, Object> mod : store.table("modules")) {
                    if (Store.num(mod, "type") == 1) hasPortal = true;
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("type", Store.num(mod, "type"));
                    row.put("name", Store.text(mod, "name"));
                    row.put("icon", Store.text(mod, "icon"));
                    row.put("list_style", Store.num(mod, "list_style"));
                    row.put("detail_style", Store.num(mod, "detail_style"));
                    row.put("board_style", Store.num(mod, "board_style"));
                    modules.add(row);
                }
                m.put("has_portal", hasPortal ? 1 : 0);
                m.put("list", modules);
                return m;
            }
        });
    }

    /**
     * A user as the lists and details show them, as seen by viewer (may be null): user_id,
     * nickname, icon (absolute address, "" when none), gender (1 male, 2 female, 0 secret), level,
     * role_num, credits, score, signature, is_follow and is_black (1 = the viewer follows / has
     * blocked this user).
     */
    public static Map<String, Object> userRow(Store store, Map<String, Object> user, Map<String, Object> viewer) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("user_id", Store.num(user, "id"));
        String nickname = Store.text(user, "nickname");
        row.put("nickname", nickname.isEmpty() ? Store.text(user, "name") : nickname);
        row.put("icon", iconUrl(Store.text(user, "icon")));
        row.put("gender", Store.num(user, "gender"));
        row.put("level", Store.num(user, "level"));
        row.put("role_num", Store.num(user, "role_num"));
        row.put("credits", Store.num(user, "credits"));
        row.put("score", Store.num(user, "credits"));
        row.put("signature", Store.text(user, "signature"));
        int follow = 0;
        int black = 0;
        if (viewer != null) {
            follow = findFollow(store, viewer, user) != null ? 1 : 0;
            for (Map<String, Object> b : store.where("blocks", "user_id", viewer.get("id"))) {
                if (Store.same(b.get("target_id"), user.get("id"))) black = 1;
            }
        }
        row.put("is_follow", follow);
        row.put("is_black", black);
        return row;
    }

    /**
     * The answer of an open-platform sign-in: the user bound to that platform account, signed in
     * (register 0, token), or register 1 with the platform account's open_id, platform_id and
     * auto_token for the web registration. The sign-in pages hand the same answer to success.php.
     */
    public static Map<String, Object> openPlatformReply(Store store, String openId, long platformId, String oauthToken) {
        if (openId == null || openId.isEmpty()) throw new ForumServer.ApiError("mc_forum_error_required_is_not_null");
        for (Map<String, Object> u : store.table("users")) {
            if (openId.equals(Store.text(u, "open_id")) && Store.num(u, "platform_id") == platformId) {
                Map<String, Object> m = signIn(store, u);
                m.put("register", 0);
                m.put("open_id", openId);
                m.put("platform_id", platformId);
                return m;
            }
        }
        Map<String, Object> m = ForumServer.ok();
        m.put("register", 1);
        m.put("open_id", openId);
        m.put("platform_id", platformId);
        m.put("auto_token", oauthToken == null ? "" : oauthToken);
        m.put("nickname", "");
        m.put("email", "");
        m.put("icon", "");
        m.put("gender", 0);
        return m;
    }

    private static Map<String, Object> signIn(Store store, Map<String, Object> user) {
        user.put("last_time", System.currentTimeMillis());
        Map<String, Object> m = ForumServer.ok();
        m.putAll(userRow(store, user, user));
        m.put("email", Store.text(user, "email"));
        m.put("token", store.openSession(Store.num(user, "id")));
        return m;
    }

    private static Map<String, Object> newUser(String name, String email, long gender, String icon) {
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("name", name);
        user.put("nickname", name);
        user.put("email", email);
        user.put("gender", gender);
        user.put("icon", icon == null ? "" : icon);
        user.put("signature", "");
        user.put("credits", 0L);
        user.put("level", 1L);
        user.put("role_num", 0L);
        user.put("location", "");
        user.put("last_time", System.currentTimeMillis());
        return user;
    }

    private static void checkRegisterAllowed(Store store) {
        Object allowed = store.settings.get("register_allowed");
        if (!(allowed instanceof Number) || ((Number) allowed).longValue() != 1) {
            throw new ForumServer.ApiError("mc_forum_error_not_allow_register");
        }
    }

    /** Refuses a name that another user (not self) already has as login name or nickname. */
    private static void checkNameFree(Store store, String name, Map<String, Object> self) {
        for (Map<String, Object> u : store.table("users")) {
            if (u == self) continue;
            if (name.equalsIgnoreCase(Store.text(u, "name")) || name.equalsIgnoreCase(Store.text(u, "nickname"))) {
                throw new ForumServer.ApiError("mc_forum_user_exist");
            }
        }
    }

    private static Map<String, Object> targetUser(Store store, ForumServer.Request r) {
        Map<String, Object> target = store.find("users", "id", r.lng("userId", 0));
        if (target == null) throw new ForumServer.ApiError("mc_forum_user_not_exist");
        return target;
    }

    private static long listOwner(ForumServer.Request r, Map<String, Object> viewer) {
        long id = r.lng("userId", 0);
        if (id <= 0) {
            if (viewer == null) throw new ForumServer.ApiError("mc_forum_login_invalid");
            id = Store.num(viewer, "id");
        }
        return id;
    }

    private static Map<String, Object> findFollow(Store store, Map<String, Object> follower, Map<String, Object> target) {
        for (Map<String, Object> f : store.where("follows", "user_id", follower.get("id"))) {
            if (Store.same(f.get("target_id"), target.get("id"))) return f;
        }
        return null;
    }

    private static List<Object> following(Store store, long userId, Map<String, Object> viewer) {
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> f : store.where("follows", "user_id", userId)) {
            Map<String, Object> u = store.find("users", "id", f.get("target_id"));
            if (u != null) rows.add(userRow(store, u, viewer));
        }
        return rows;
    }

    private static List<Map<String, Object>> byFieldDesc(List<Map<String, Object>> rows, final String field) {
        List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(rows);
        Collections.sort(sorted, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(Store.num(b, field), Store.num(a, field));
            }
        });
        return sorted;
    }

    private static String iconUrl(String icon) {
        if (icon.isEmpty() || icon.startsWith("http://") || icon.startsWith("https://")) return icon;
        return ForumServer.baseUrl() + icon;
    }

    private static void moveViewer(Map<String, Object> viewer, double lat, double lng) {
        if (viewer != null && (lat != 0 || lng != 0)) {
            viewer.put("lat", lat);
            viewer.put("lng", lng);
        }
    }

    /** Metres between a point and a user's lat/lng (great-circle). */
    private static double distance(double lat, double lng, Map<String, Object> user) {
        double lat2 = ((Number) user.get("lat")).doubleValue();
        double lng2 = ((Number) user.get("lng")).doubleValue();
        double dLat = Math.toRadians(lat2 - lat);
        double dLng = Math.toRadians(lng2 - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
