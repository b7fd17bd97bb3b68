/*
 * Part of the stand-in forum server (see ForumServer): the heart beat (new @ and reply notices,
 * senders of unread private messages), private messages, chat partners, blocks, and the
 * platform show tags with the start time from which the app fetches private messages.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageApi {

    /** The longest private message accepted, in characters (the chat screen's limit too). */
    static final int MAX_MESSAGE_LENGTH = 200;

    public static void register(final ForumServer server) {
        final Store store = server.store;

        // The heart beat: unread @ and reply notices (count, newest time) and, per sender, the
        // unread private messages (count, newest time).
        server.route("message/heart", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> me = r.requireUser();
                long myId = Store.num(me, "id");
                Map<String, Object> m = ForumServer.ok();
                m.put("at_me", noticeInfo(store, myId, "at"));
                m.put("reply", noticeInfo(store, myId, "reply"));
                Map<Long, Map<String, Object>> senders = new LinkedHashMap<Long, Map<String, Object>>();
                for (Map<String, Object> msg : store.where("messages", "to_id", myId)) {
                    if (Store.num(msg, "read") != 0) continue;
                    long from = Store.num(msg, "from_id");
                    Map<String, Object> info = senders.get(from);
                    if (info == null) {
                        info = new LinkedHashMap<String, Object>();
                        info.put("from_uid", from);
                        info.put("time", 0L);
                        info.put("count", 0L);
                        senders.put(from, info);
                    }
                    info.put("time", Math.max(Store.num(info, "time"), Store.num(msg, "create_date")));
                    info.put("count", Store.num(info, "count") + 1);
                }
                m.put("pm_infos", new ArrayList<Object>(senders.values()));
                return m;
            }
        });

        // The messages the listed senders sent to the signed-in user after start_time (up to
        // stop_time unless 0), oldest first; they count as read from then on.
        server.route("message/pm", new ForumServer.Handler() {
            @SuppressWarnings("unchecked")
            public Object handle(ForumServer.Request r) {
                Map<String, Object> me = r.requireUser();
                long myId = Store.num(me, "id");
                Object asked = Json.parse(r.str("pmInfos").isEmpty() ? "[]" : r.str("pmInfos"));
                List<Object> pmList = new ArrayList<Object>();
                for (Object o : (List<Object>) asked) {
                    Map<String, Object> info = (Map<String, Object>) o;
                    long from = Store.num(info, "from_uid");
                    long start = Store.num(info, "start_time");
                    long stop = Store.num(info, "stop_time");
                    List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                    for (Map<String, Object> msg : conversation(store, myId, from)) {
                        long time = Store.num(msg, "create_date");
                        if (Store.num(msg, "from_id") == from && time > start && (stop == 0 || time <= stop)) {
                            found.add(msg);
                        }
                    }
                    List<Object> msgList = new ArrayList<Object>();
                    for (Map<String, Object> msg : found) {
                        msg.put("read", 1L);
                        msgList.add(messageRow(msg, myId));
                    }
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("from_uid", from);
                    row.put("msg_list", msgList);
                    pmList.add(row);
                }
                Map<String, Object> m = ForumServer.ok();
                m.put("uid", myId);
                m.put("pm_list", pmList);
                return m;
            }
        });

        // Sends a private message: refused when empty, too long, or when the recipient has
        // blocked the sender.
        server.route("message/send", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> me = r.requireUser();
                long myId = Store.num(me, "id");
                long toId = r.lng("toUserId", 0);
                String content = r.str("content");
                if (content.trim().isEmpty()) {
                    throw new ForumServer.ApiError("mc_forum_error_required_is_not_null");
                }
                if (content.length() > MAX_MESSAGE_LENGTH) {
                    throw new ForumServer.ApiError("mc_forum_msg_chat_room_len_error");
                }
                if (isBlocked(store, toId, myId)) {
                    throw new ForumServer.ApiError("mc_forum_error_black_user_send_msg");
                }
                Map<String, Object> msg = new LinkedHashMap<String, Object>();
                msg.put("from_id", myId);
                msg.put("to_id", toId);
                msg.put("content", content);
                msg.put("create_date", System.currentTimeMillis());
                msg.put("read", 0L);
                store.insert("messages", msg);
                Map<String, Object> m = ForumServer.ok();
                m.put("msg_id", msg.get("id"));
                m.put("time", msg.get("create_date"));
                return m;
            }
        });

        // The signed-in user's chat partners, newest conversation first: each user (is_black:
        // whether the signed-in user blocks him) with the unread count and the newest message time.
        server.route("message/users", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                final Map<String, Object> me = r.requireUser();
                long myId = Store.num(me, "id");
                final Map<Long, Long> lastTime = new LinkedHashMap<Long, Long>();
                Map<Long, Long> unread = new LinkedHashMap<Long, Long>();
                for (Map<String, Object> msg : store.table("messages")) {
                    long from = Store.num(msg, "from_id");
                    long to = Store.num(msg, "to_id");
                    long other;
                    if (from == myId) {
                        other = to;
                    } else if (to == myId) {
                        other = from;
                    } else {
                        continue;
                    }
                    Long last = lastTime.get(other);
                    lastTime.put(other, Math.max(last == null ? 0 : last, Store.num(msg, "create_date")));
                    Long count = unread.get(other);
                    unread.put(other, (count == null ? 0 : count)
                            + (to == myId && Store.num(msg, "read") == 0 ? 1 : 0));
                }
                List<Long> partners = new ArrayList<Long>(lastTime.keySet());
                Collections.sort(partners, new Comparator<Long>() {
                    public int compare(Long a, Long b) {
                        return Long.compare(lastTime.get(b), lastTime.get(a));
                    }
                });
                List<Object> rows = new ArrayList<Object>();
                for (Long other : partners) {
                    Map<String, Object> user = store.find("users", "id", other);
                    if (user == null) continue;
                    Map<String, Object> row = new LinkedHashMap<String, Object>(UserApi.userRow(store, user, me));
                    row.put("unread_count", unread.get(other));
                    row.put("last_time", lastTime.get(other));
                    rows.add(row);
                }
                return ForumServer.page(rows, r.integer("page", 1), r.integer("pageSize", 20));
            }
        });

        // Blocks (status 1) or unblocks (status 0) a user for the signed-in user.
        server.route("message/block", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> me = r.requireUser();
                long myId = Store.num(me, "id");
                long target = r.lng("userId", 0);
                List<Map<String, Object>> blocks = store.table("blocks");
                for (int i = blocks.size() - 1; i >= 0; i--) {
                    Map<String, Object> b = blocks.get(i);
                    if (Store.num(b, "user_id") == myId && Store.num(b, "target_id") == target) {
                        blocks.remove(i);
                    }
                }
                if (r.integer("status", 0) == 1) {
                    Map<String, Object> b = new LinkedHashMap<String, Object>();
                    b.put("user_id", myId);
                    b.put("target_id", target);
                    b.put("create_date", System.currentTimeMillis());
                    blocks.add(b);
                }
                return ForumServer.ok();
            }
        });

        // The platform show tags of the settings, and the time from which the app first fetches
        // private messages.
        server.route("platform/tag", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> m = ForumServer.ok();
                m.put("plug_check", setting(store, "plug_check"));
                m.put("qq_show", setting(store, "qq_show"));
                m.put("weibo_show", setting(store, "weibo_show"));
                m.put("start_time", setting(store, "server_start_time"));
                return m;
            }
        });
    }

    /** The unread notices of one type for the user: their count and the newest time. */
    static Map<String, Object> noticeInfo(Store store, long userId, String type) {
        long count = 0;
        long time = 0;
        for (Map<String, Object> n : store.where("notices", "user_id", userId)) {
            if (type.equals(Store.text(n, "type")) && Store.num(n, "read") == 0) {
                count++;
                time = Math.max(time, Store.num(n, "create_date"));
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("count", count);
        m.put("time", time);
        return m;
    }

    /** The messages between two users, oldest first. */
    static List<Map<String, Object>> conversation(Store store, long a, long b) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> msg : store.table("messages")) {
            long from = Store.num(msg, "from_id");
            long to = Store.num(msg, "to_id");
            if ((from == a && to == b) || (from == b && to == a)) out.add(msg);
        }
        Collections.sort(out, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                return Long.compare(Store.num(x, "create_date"), Store.num(y, "create_date"));
            }
        });
        return out;
    }

    /** A message as the viewer sees it: sender 1 when he wrote it, 2 when he received it. */
    static Map<String, Object> messageRow(Map<String, Object> msg, long viewerId) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("msg_id", msg.get("id"));
        row.put("content", Store.text(msg, "content"));
        row.put("sender", Store.num(msg, "from_id") == viewerId ? 1 : 2);
        row.put("time", Store.num(msg, "create_date"));
        return row;
    }

    /** Whether the user blocks the target. */
    static boolean isBlocked(Store store, long userId, long targetId) {
        for (Map<String, Object> b : store.where("blocks", "user_id", userId)) {
            if (Store.num(b, "target_id") == targetId) return true;
        }
        return false;
    }

    /** A numeric (or true/false) setting as a number, 0 when it is not set. */
    static long setting(Store store, String name) {
        Object v = store.settings.get(name);
        if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }
}
