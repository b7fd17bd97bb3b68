/*
 * Part of the stand-in forum server (see ForumServer): a topic's posts, replies, publishing,
 * polls and uploads, the per-board settings and permissions, the daily sign-in, long pictures
 * and reports of topics and replies.
 */
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostsApi {

    static final int MAX_CONTENT = 7000;
    static final int MAX_TITLE = 80;
    static final int MAX_POLL_ITEMS = 20;
    static final int MAX_IMAGE_BYTES = 5 * 1024 * 1024;
    static final int QUOTE_LENGTH = 100;

    /**
     * What a board allows when its row says nothing else (a board row may carry "settings" with
     * any of these keys): the reply, publish and attachment permissions, and which of the hidden,
     * anonymous and only-the-author choices the publish (topic_) and reply (post_) screens offer.
     */
    static final String[][] BOARD_DEFAULTS = {
            {"allow_reply", "1"}, {"allow_publish", "1"}, {"allow_poll", "1"}, {"allow_attachment", "1"},
            {"topic_hidden", "1"}, {"topic_anonymous", "1"}, {"topic_only_author", "0"},
            {"post_hidden", "0"}, {"post_anonymous", "1"}, {"post_only_author", "1"}};

    public static void register(final ForumServer server) {
        final Store store = server.store;

        // A topic's posts: topicId, page, pageSize, authorId (0 all), order asc|desc. The topic
        // comes first ("topic", on page 1 only, and only when authorId is 0 or its author); the
        // replies are paged in "list" (total_num counts them). Page 1 counts a hit.
        server.route("posts/list", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> viewer = r.user();
                Map<String, Object> topic = topic(store, r.lng("topicId", 0));
                long authorId = r.lng("authorId", 0);
                int page = r.integer("page", 1);
                if (page == 1) topic.put("hits", Store.num(topic, "hits") + 1);
                List<Map<String, Object>> replies = replies(store, topic);
                List<Object> rows = new ArrayList<Object>();
                for (int i = 0; i < replies.size(); i++) {
                    Map<String, Object> post = replies.get(i);
                    if (authorId > 0 && (Store.num(post, "user_id") != authorId || Store.num(post, "anonymous") == 1)) {
                        continue;
                    }
                    rows.add(replyRow(store, topic, post, i + 1, viewer, r.str("accessToken")));
                }
                if ("desc".equals(r.str("order"))) java.util.Collections.reverse(rows);
                Map<String, Object> m = ForumServer.page(rows, page, r.integer("pageSize", 10));
                Map<String, Object> board = store.find("boards", "id", topic.get("board_id"));
                m.put("board_name", board == null ? "" : Store.text(board, "name"));
                boolean byAuthor = authorId == 0
                        || (Store.num(topic, "user_id") == authorId && Store.num(topic, "anonymous") != 1);
                if (page == 1 && byAuthor) {
                    m.put("topic", topicDetail(store, topic, viewer, r.str("accessToken")));
                }
                return m;
            }
        });

        // A reply: boardId, topicId, content (blocks as JSON), toReplyId (-1 the topic, 0 with
        // isQuote true quotes the topic, above 0 quotes that reply), isQuote, longitude, latitude,
        // location, requireLocation, aid, isHidden, isAnonymous, isOnlyAuthor. The topic's author
        // gets a reply notice, every @name in the text an @ notice.
        server.route("posts/reply", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> user = r.requireUser();
                Map<String, Object> topic = topic(store, r.lng("topicId", 0));
                if (Store.num(topic, "status") == 0) throw new ForumServer.ApiError("mc_forum_topic_delte");
                if (Store.num(topic, "status") == 2) throw new ForumServer.ApiError("mc_forum_topic_close_show");
                Map<String, Object> board = store.find("boards", "id", topic.get("board_id"));
                if (!allows(board, "allow_reply")) throw new ForumServer.ApiError("mc_forum_reply_permission");
                List<Object> blocks = blocks(store, r.str("content"));
                checkContent(blocks);
                Map<String, Object> post = new LinkedHashMap<String, Object>();
                post.put("topic_id", topic.get("id"));
                post.put("user_id", user.get("id"));
                post.put("content", blocks);
                post.put("create_date", System.currentTimeMillis());
                long toReplyId = r.lng("toReplyId", -1);
                post.put("quote_id", Math.max(0, toReplyId));
                if (toReplyId > 0) {
                    Map<String, Object> quoted = store.find("posts", "id", toReplyId);
                    if (quoted == null || !Store.same(quoted.get("topic_id"), topic.get("id"))) {
                        throw new ForumServer.ApiError("mc_forum_warn_no_such_data");
                    }
                    quote(store, post, quoted);
                } else if (toReplyId == 0 && "true".equals(r.str("isQuote"))) {
                    quote(store, post, topic);
                }
                place(post, r);
                choices(post, board, "post_", r);
                store.insert("posts", post);
                topic.put("last_reply_date", Store.num(post, "create_date"));
                if (!Store.same(topic.get("user_id"), user.get("id"))) {
                    notice(store, Store.num(topic, "user_id"), user, "reply", topic, Store.num(post, "id"));
                }
                mention(store, blocks, user, topic, Store.num(post, "id"));
                return ForumServer.ok();
            }
        });

        // Edit an own reply: replyId, content, quoteContent (kept as the quote's text).
        server.route("posts/reply_update", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> post = ownPost(store, r, "mc_forum_update_reply_fail");
                List<Object> blocks = blocks(store, r.str("content"));
                checkContent(blocks);
                post.put("content", blocks);
                if (!r.str("quoteContent").isEmpty()) post.put("quote_content", r.str("quoteContent"));
                post.put("update_date", System.currentTimeMillis());
                return ForumServer.ok();
            }
        });

        // Delete an own reply (a manager may delete any): replyId.
        server.route("posts/reply_delete", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> post = ownPost(store, r, "mc_forum_delete_reply_fail");
                store.table("posts").remove(post);
                return ForumServer.ok();
            }
        });

        // Edit an own topic: topicId, title, content, typeId.
        server.route("posts/topic_update", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> topic = ownTopic(store, r, "mc_forum_update_topic_fail");
                String title = r.str("title").trim();
                checkTitle(title);
                List<Object> blocks = blocks(store, r.str("content"));
                checkContent(blocks);
                topic.put("title", title);
                topic.put("content", blocks);
                topic.put("pic", BoardTopicApi.picture(blocks));
                if (r.integer("typeId", 0) > 0) topic.put("type_id", (long) r.integer("typeId", 0));
                topic.put("update_date", System.currentTimeMillis());
                return ForumServer.ok();
            }
        });

        // Delete an own topic (a manager may delete any): topicId. The topic keeps its row with
        // status 0, which the lists skip and the detail shows as deleted.
        server.route("posts/topic_delete", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> topic = ownTopic(store, r, "mc_forum_delete_topic_fail");
                topic.put("status", 0L);
                return ForumServer.ok();
            }
        });

        // A new topic: boardId, title, content (blocks as JSON), typeId, longitude, latitude,
        // location, requireLocation, aid, isHidden, isAnonymous, isOnlyAuthor; a poll adds poll
        // (its choices as a JSON list of texts), pollType (how many may be picked, empty or 0 any
        // number), pollVisible (1: results only after voting) and overtime (days it stays open,
        // empty for no end). Answers topic_id.
        server.route("posts/publish", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> user = r.requireUser();
                Map<String, Object> board = store.find("boards", "id", r.lng("boardId", 0));
                if (board == null) throw new ForumServer.ApiError("mc_forum_warn_board_id_not_null");
                if (!allows(board, "allow_publish")) throw new ForumServer.ApiError("mc_forum_publish_permission");
                boolean isPoll = r.params.containsKey("poll");
                if (isPoll && !allows(board, "allow_poll")) {
                    throw new ForumServer.ApiError("mc_forum_publish_poll_permission");
                }
                String title = r.str("title").trim();
                checkTitle(title);
                List<Object> blocks = blocks(store, r.str("content"));
                if (!isPoll) checkContent(blocks);
                Map<String, Object> poll = isPoll ? newPoll(r) : null;
                long now = System.currentTimeMillis();
                Map<String, Object> topic = new LinkedHashMap<String, Object>();
                topic.put("board_id", board.get("id"));
                topic.put("user_id", user.get("id"));
                topic.put("title", title);
                topic.put("content", blocks);
                String pic = BoardTopicApi.picture(blocks);
                if (!pic.isEmpty()) topic.put("pic", pic);
                topic.put("create_date", now);
                topic.put("last_reply_date", now);
                topic.put("hits", 0L);
                topic.put("essence", 0L);
                topic.put("top", 0L);
                topic.put("status", 1L);
                topic.put("type_id", r.lng("typeId", 0));
                place(topic, r);
                choices(topic, board, "topic_", r);
                store.insert("topics", topic);
                if (poll != null) {
                    poll.put("topic_id", topic.get("id"));
                    store.insert("polls", poll);
                    topic.put("poll_id", poll.get("id"));
                }
                mention(store, blocks, user, topic, 0);
                Map<String, Object> m = ForumServer.ok();
                m.put("topic_id", topic.get("id"));
                return m;
            }
        });

        // A vote: topicId, itemId (the picked choices' ids, comma-separated). Answers the choices
        // with their new counts.
        server.route("posts/vote", new ForumServer.Handler() {
            @SuppressWarnings("unchecked")
            public Object handle(ForumServer.Request r) {
                Map<String, Object> user = r.requireUser();
                Map<String, Object> topic = topic(store, r.lng("topicId", 0));
                Map<String, Object> poll = store.find("polls", "topic_id", topic.get("id"));
                if (poll == null) throw new ForumServer.ApiError("mc_forum_warn_no_such_data");
                if (closed(poll)) throw new ForumServer.ApiError("mc_forum_error_poll_overdue");
                if (voter(poll, user) != null) throw new ForumServer.ApiError("mc_forum_error_poll_voted");
                List<Long> picked = new ArrayList<Long>();
                for (String part : r.str("itemId").split(",")) {
                    if (part.trim().isEmpty()) continue;
                    long id;
                    try {
                        id = Long.parseLong(part.trim());
                    } catch (NumberFormatException e) {
                        throw new ForumServer.ApiError("mc_forum_error_requeset_parameter");
                    }
                    if (pollItem(poll, id) == null) throw new ForumServer.ApiError("mc_forum_error_requeset_parameter");
                    if (!picked.contains(id)) picked.add(id);
                }
                if (picked.isEmpty()) throw new ForumServer.ApiError("mc_forum_no_select_poll");
                long max = Store.num(poll, "max_choices");
                if (max > 0 && picked.size() > max) throw new ForumServer.ApiError("mc_forum_error_select_poll_count");
                for (long id : picked) {
                    Map<String, Object> item = pollItem(poll, id);
                    item.put("votes", Store.num(item, "votes") + 1);
                }
                Map<String, Object> vote = new LinkedHashMap<String, Object>();
                vote.put("user_id", user.get("id"));
                vote.put("items", new ArrayList<Object>(picked));
                vote.put("create_date", System.currentTimeMillis());
                List<Object> voters = BoardTopicApi.list(poll.get("voters"));
                voters.add(vote);
                poll.put("voters", voters);
                Map<String, Object> m = ForumServer.ok();
                m.put("list", pollItems(poll, true));
                return m;
            }
        });

        // May the viewer do this in the board: boardId, type reply|publish|image. Refused with
        // mc_forum_reply_permission, mc_forum_publish_permission or mc_forum_image_permission;
        // publish also answers topic (1 may publish), specil (1 a manager) and classify (1 the
        // board has topic types).
        server.route("posts/permission", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> viewer = r.user();
                Map<String, Object> board = store.find("boards", "id", r.lng("boardId", 0));
                String type = r.str("type");
                String key = "image".equals(type) ? "allow_attachment" : "publish".equals(type) ? "allow_publish" : "allow_reply";
                Map<String, Object> m = ForumServer.ok();
                if ("publish".equals(type)) {
                    m.put("topic", allows(board, key) ? 1 : 0);
                    m.put("specil", manager(viewer) ? 1 : 0);
                    m.put("classify", board != null && !BoardTopicApi.list(board.get("types")).isEmpty() ? 1 : 0);
                    return m;
                }
                if (!allows(board, key)) {
                    throw new ForumServer.ApiError("image".equals(type) ? "mc_forum_image_permission" : "mc_forum_reply_permission");
                }
                return m;
            }
        });

        // An upload: a file and json ({"type": "image"|"audio", "board_id": ...}). Kept in the
        // store; answers pic_path (its address) and aid (its attachment id).
        server.route("posts/upload", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> user = r.requireUser();
                if (r.files.isEmpty()) throw new ForumServer.ApiError("mc_forum_error_gain_picture_fail");
                String field = r.files.keySet().iterator().next();
                byte[] data = r.files.get(field);
                if (data.length == 0) throw new ForumServer.ApiError("mc_forum_error_gain_picture_fail");
                Map<String, Object> json = jsonObject(r.str("json"));
                String type = "audio".equals(Store.text(json, "type")) ? "audio" : "image";
                if ("image".equals(type)) {
                    Map<String, Object> board = store.find("boards", "id", Store.num(json, "board_id"));
                    if (Store.num(json, "board_id") > 0 && !allows(board, "allow_attachment")) {
                        throw new ForumServer.ApiError("mc_forum_image_permission");
                    }
                    if (data.length > MAX_IMAGE_BYTES) throw new ForumServer.ApiError("mc_forum_error_upload_image_exceed_limit");
                }
                String path = store.putFile(data, r.fileNames.get(field));
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("user_id", user.get("id"));
                row.put("type", type);
                row.put("path", path);
                row.put("file_name", Store.text(json, "file_name"));
                row.put("create_date", System.currentTimeMillis());
                store.insert("attachments", row);
                Map<String, Object> m = ForumServer.ok();
                m.put("pic_path", ForumServer.baseUrl() + path);
                m.put("aid", row.get("id"));
                return m;
            }
        });

        // The daily sign-in of the signed-in user: once a day, while the forum's sign_in setting is on.
        server.route("posts/sign", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> user = r.requireUser();
                Object on = store.settings.get("sign_in");
                if (on instanceof Number && ((Number) on).longValue() == 0) {
                    throw new ForumServer.ApiError("mc_forum_error_sign_center_maintainning");
                }
                long today = BoardTopicApi.startOfToday();
                for (Map<String, Object> sign : store.where("signs", "user_id", user.get("id"))) {
                    if (Store.num(sign, "create_date") >= today) {
                        throw new ForumServer.ApiError("mc_forum_you_hava_signed_come_tormorrow");
                    }
                }
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("user_id", user.get("id"));
                row.put("create_date", System.currentTimeMillis());
                store.insert("signs", row);
                return ForumServer.ok();
            }
        });

        // A long picture of a text: title and content (the blocks as contentList gives them, as
        // JSON). The picture is kept in the store; answers pic_path, its address.
        server.route("posts/long_pic", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) throws IOException {
                Object parsed = r.str("content").isEmpty() ? null : Json.parse(r.str("content"));
                if (r.str("title").isEmpty() && !(parsed instanceof List)) {
                    throw new ForumServer.ApiError("mc_forum_error_gain_picture_fail");
                }
                byte[] png = longPicture(store, r.str("title"), BoardTopicApi.list(parsed));
                Map<String, Object> m = ForumServer.ok();
                m.put("pic_path", ForumServer.baseUrl() + store.putFile(png, "long.png"));
                return m;
            }
        });

        // A report of a topic (reportType 1) or reply (2): oid, reason. Once per user and post.
        server.route("posts/report", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> user = r.requireUser();
                String type = r.integer("reportType", 1) == 2 ? "post" : "topic";
                long oid = r.lng("oid", 0);
                if (store.find("post".equals(type) ? "posts" : "topics", "id", oid) == null) {
                    throw new ForumServer.ApiError("mc_forum_warn_no_such_data");
                }
                for (Map<String, Object> report : store.where("reports", "user_id", user.get("id"))) {
                    if (type.equals(report.get("type")) && Store.num(report, "target_id") == oid) {
                        throw new ForumServer.ApiError("mc_forum_already_report_warn");
                    }
                }
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("user_id", user.get("id"));
                row.put("type", type);
                row.put("target_id", oid);
                row.put("reason", r.str("reason"));
                row.put("create_date", System.currentTimeMillis());
                store.insert("reports", row);
                return ForumServer.ok();
            }
        });

        // The per-board settings: boardId (0 every board). list: board_id, allow_post_attachment
        // and the topic / post choices (is_hidden, is_anonymous, is_only_author, 1 = offered).
        server.route("posts/settings", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                long boardId = r.lng("boardId", 0);
                List<Object> rows = new ArrayList<Object>();
                for (Map<String, Object> board : store.table("boards")) {
                    if (boardId > 0 && Store.num(board, "id") != boardId) continue;
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("board_id", Store.num(board, "id"));
                    row.put("allow_post_attachment", allows(board, "allow_attachment") ? 1 : 0);
                    row.put("topic", choiceRow(board, "topic_"));
                    row.put("post", choiceRow(board, "post_"));
                    rows.add(row);
                }
                Map<String, Object> m = ForumServer.ok();
                m.put("list", rows);
                return m;
            }
        });

        // The manage panel's pages (opened in the app's web view): act top|essence|close on
        // topicId, or delete on replyId; only a manager's token (accessToken in the address).
        server.route("posts/manage", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                if (!manager(r.user())) return page("Not allowed", "Only a manager may do this.");
                String act = r.str("act");
                if ("delete".equals(act)) {
                    Map<String, Object> post = store.find("posts", "id", r.lng("replyId", 0));
                    if (post == null) return page("Not found", "The reply is gone.");
                    store.table("posts").remove(post);
                    return page("Done", "The reply was deleted.");
                }
                Map<String, Object> topic = store.find("topics", "id", r.lng("topicId", 0));
                if (topic == null) return page("Not found", "The topic is gone.");
                if ("close".equals(act)) {
                    topic.put("status", Store.num(topic, "status") == 2 ? 1L : 2L);
                } else if ("top".equals(act) || "essence".equals(act)) {
                    topic.put(act, Store.num(topic, act) == 1 ? 0L : 1L);
                } else {
                    return page("Not found", "Unknown action.");
                }
                return page("Done", "The topic was changed.");
            }
        });

        // A topic as a plain web page (the address shared for it).
        server.route("posts/page", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> topic = store.find("topics", "id", r.lng("topicId", 0));
                if (topic == null || Store.num(topic, "status") == 0) return page("Not found", "The topic is gone.");
                return page(Store.text(topic, "title"), BoardTopicApi.text(topic.get("content")));
            }
        });

        // An activity topic's page, opened by its button: topicId, act (the button's type), accessToken.
        server.route("posts/activity", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> topic = store.find("topics", "id", r.lng("topicId", 0));
                if (topic == null || !(topic.get("activity") instanceof Map)) return page("Not found", "The topic has no activity.");
                Map<String, Object> activity = BoardTopicApi.block(topic.get("activity"));
                return page(Store.text(activity, "title"), Store.text(activity, "summary"));
            }
        });
    }

    /**
     * Stored content blocks ({type, text|url, ...}) as the reply's content list. Each row: type (0
     * text, 1 picture, 2 video, 3 voice, 4 link, 5 attachment), infor (the text; a picture's or
     * clip's address), original_info (a picture's full-size address), base_url (what goes before a
     * picture's addresses: the server's address for a stored picture, "" when infor is a full
     * address), aid (a picture's attachment id), down_load_url (a link's or attachment's address),
     * desc (an attachment's description), sound_time (a clip's seconds).
     */
    public static List<Map<String, Object>> contentList(Store store, List<Object> blocks) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Object o : blocks) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> block = BoardTopicApi.block(o);
            long type = Store.num(block, "type");
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("type", type);
            String url = Store.text(block, "url");
            if (type == 0) {
                row.put("infor", Store.text(block, "text"));
            } else if (type == 1) {
                row.put("infor", url);
                row.put("original_info", url);
                row.put("base_url", url.startsWith("http") ? "" : ForumServer.baseUrl());
                row.put("aid", Store.num(block, "aid"));
            } else if (type == 3) {
                row.put("infor", BoardTopicApi.absolute(url));
                row.put("sound_time", Store.num(block, "time"));
            } else if (type == 2) {
                row.put("infor", BoardTopicApi.absolute(url));
            } else {
                row.put("infor", block.containsKey("text") ? Store.text(block, "text") : url);
                row.put("down_load_url", BoardTopicApi.absolute(url));
                row.put("desc", Store.text(block, "desc"));
            }
            rows.add(row);
        }
        return rows;
    }

    // ---- rows

    /** The topic as the detail's first post shows it: the list row plus author, body, poll, activity and manage panel. */
    static Map<String, Object> topicDetail(Store store, Map<String, Object> topic, Map<String, Object> viewer, String token) {
        Map<String, Object> row = BoardTopicApi.topicRow(store, topic, viewer);
        boolean anonymous = Store.num(topic, "anonymous") == 1;
        author(store, row, Store.num(topic, "user_id"), anonymous, viewer);
        row.put("content", "");
        row.put("topic_type", Store.num(topic, "poll_id") > 0 ? "vote" : "normal");
        row.put("to_reply_id", 0);
        row.put("topic_url", ForumServer.baseUrl() + "posts/page?topicId=" + Store.num(topic, "id"));
        List<Object> blocks = BoardTopicApi.list(topic.get("content"));
        if (Store.num(topic, "hidden") == 1 && !repliedOrOwn(store, topic, viewer)) {
            blocks = textBlocks("This content is hidden: reply to the topic to see it.");
        }
        row.put("content_list", contentList(store, blocks));
        Map<String, Object> poll = store.find("polls", "topic_id", topic.get("id"));
        if (poll != null) row.put("poll", pollRow(poll, viewer));
        if (topic.get("activity") instanceof Map) row.put("activity", activityRow(BoardTopicApi.block(topic.get("activity")), viewer));
        List<Object> panel = new ArrayList<Object>();
        if (manager(viewer)) {
            String at = ForumServer.baseUrl() + "posts/manage?topicId=" + Store.num(topic, "id") + "&accessToken=" + token + "&act=";
            panel.add(panelRow(Store.num(topic, "top") == 1 ? "Unpin" : "Pin", at + "top"));
            panel.add(panelRow(Store.num(topic, "essence") == 1 ? "Remove from essence" : "Mark as essence", at + "essence"));
            panel.add(panelRow(Store.num(topic, "status") == 2 ? "Open for replies" : "Close for replies", at + "close"));
        }
        row.put("manage_panel", panel);
        return row;
    }

    /** A reply as the detail shows it; position is its floor. */
    static Map<String, Object> replyRow(Store store, Map<String, Object> topic, Map<String, Object> post, int position,
            Map<String, Object> viewer, String token) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("reply_posts_id", Store.num(post, "id"));
        author(store, row, Store.num(post, "user_id"), Store.num(post, "anonymous") == 1, viewer);
        row.put("reply_user_id", row.remove("user_id"));
        row.put("position", position);
        row.put("status", 1);
        row.put("reply_type", "normal");
        row.put("posts_date", Store.num(post, "create_date"));
        row.put("location", Store.text(post, "location"));
        List<Object> blocks = BoardTopicApi.list(post.get("content"));
        boolean mayRead = Store.num(post, "only_author") != 1 || (viewer != null
                && (Store.same(viewer.get("id"), post.get("user_id")) || Store.same(viewer.get("id"), topic.get("user_id"))));
        if (!mayRead) blocks = textBlocks("Only the topic's author may see this reply.");
        if (Store.num(post, "hidden") == 1 && !repliedOrOwn(store, topic, viewer)) {
            blocks = textBlocks("This content is hidden: reply to the topic to see it.");
        }
        String text = BoardTopicApi.text(blocks);
        row.put("reply_content", text);
        row.put("short_content", BoardTopicApi.summary(blocks));
        row.put("content_list", contentList(store, blocks));
        String quote = Store.text(post, "quote_content");
        row.put("is_quote", quote.isEmpty() ? 0 : 1);
        row.put("quote_user_name", Store.text(post, "quote_user_name"));
        row.put("quote_content", quote);
        List<Object> panel = new ArrayList<Object>();
        if (manager(viewer)) {
            panel.add(panelRow("Delete reply", ForumServer.baseUrl() + "posts/manage?act=delete&replyId="
                    + Store.num(post, "id") + "&accessToken=" + token));
        }
        row.put("manage_panel", panel);
        return row;
    }

    /** Puts the author's fields on a row: user_id, user_nick_name, icon, level, role_num, is_follow, reply_status. */
    static void author(Store store, Map<String, Object> row, long userId, boolean anonymous, Map<String, Object> viewer) {
        Map<String, Object> author = anonymous ? null : store.find("users", "id", userId);
        Map<String, Object> user = author == null ? null : UserApi.userRow(store, author, viewer);
        row.put("user_id", anonymous ? 0L : userId);
        row.put("user_nick_name", anonymous ? "Anonymous" : user == null ? "" : Store.text(user, "nickname"));
        row.put("icon", user == null ? "" : Store.text(user, "icon"));
        row.put("icon_url", "");
        row.put("level", user == null ? 0 : Store.num(user, "level"));
        row.put("role_num", user == null ? 0 : Store.num(user, "role_num"));
        row.put("is_follow", user == null ? 0 : Store.num(user, "is_follow"));
        row.put("reply_status", anonymous ? 0 : user == null ? -1 : 1);
    }

    /**
     * A poll as the topic shows it: poll_type (how many may be picked, 0 any), poll_status (1
     * voted, 2 may vote, 3 closed), poll_id (the viewer's picks), list (the choices).
     */
    static Map<String, Object> pollRow(Map<String, Object> poll, Map<String, Object> viewer) {
        Map<String, Object> vote = voter(poll, viewer);
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("poll_type", Store.num(poll, "max_choices"));
        row.put("poll_status", vote != null ? 1 : closed(poll) ? 3 : 2);
        row.put("poll_id", vote == null ? new ArrayList<Object>() : BoardTopicApi.list(vote.get("items")));
        row.put("list", pollItems(poll, vote != null || Store.num(poll, "visible") != 1 || closed(poll)));
        return row;
    }

    /** The choices: poll_item_id, poll_name, total_num, ratio (0 to 1), percent; the counts only when shown. */
    static List<Object> pollItems(Map<String, Object> poll, boolean withCounts) {
        long total = 0;
        for (Object o : BoardTopicApi.list(poll.get("items"))) total += Store.num(BoardTopicApi.block(o), "votes");
        List<Object> rows = new ArrayList<Object>();
        for (Object o : BoardTopicApi.list(poll.get("items"))) {
            Map<String, Object> item = BoardTopicApi.block(o);
            long votes = withCounts ? Store.num(item, "votes") : 0;
            double ratio = total == 0 || !withCounts ? 0 : votes / (double) total;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("poll_item_id", Store.num(item, "id"));
            row.put("poll_name", Store.text(item, "name"));
            row.put("total_num", votes);
            row.put("ratio", ratio);
            row.put("percent", Math.round(ratio * 100) + "%");
            rows.add(row);
        }
        return rows;
    }

    /** An activity topic's part: image, summary, title (the button), type (login when signed out), action_desc. */
    static Map<String, Object> activityRow(Map<String, Object> activity, Map<String, Object> viewer) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("image", BoardTopicApi.absolute(Store.text(activity, "image")));
        row.put("summary", Store.text(activity, "summary"));
        row.put("title", Store.text(activity, "title"));
        row.put("type", viewer == null ? "login" : Store.text(activity, "type"));
        row.put("action_desc", Store.text(activity, "action_desc"));
        return row;
    }

    static Map<String, Object> panelRow(String title, String action) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("title", title);
        row.put("action", action);
        return row;
    }

    static Map<String, Object> choiceRow(Map<String, Object> board, String prefix) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("is_hidden", allows(board, prefix + "hidden") ? 1 : 0);
        row.put("is_anonymous", allows(board, prefix + "anonymous") ? 1 : 0);
        row.put("is_only_author", allows(board, prefix + "only_author") ? 1 : 0);
        return row;
    }

    // ---- rules and writes

    /** The topic of the id, refused when there is none. */
    static Map<String, Object> topic(Store store, long topicId) {
        Map<String, Object> topic = store.find("topics", "id", topicId);
        if (topic == null) throw new ForumServer.ApiError("mc_forum_warn_no_such_data");
        return topic;
    }

    /** The topic's replies, oldest first. */
    static List<Map<String, Object>> replies(Store store, Map<String, Object> topic) {
        List<Map<String, Object>> replies = store.where("posts", "topic_id", topic.get("id"));
        BoardTopicApi.sortByAsc(replies, "create_date");
        return replies;
    }

    static Map<String, Object> ownPost(Store store, ForumServer.Request r, String refusal) {
        Map<String, Object> user = r.requireUser();
        Map<String, Object> post = store.find("posts", "id", r.lng("replyId", 0));
        if (post == null) throw new ForumServer.ApiError("mc_forum_warn_no_such_data");
        if (!Store.same(post.get("user_id"), user.get("id")) && !manager(user)) throw new ForumServer.ApiError(refusal);
        return post;
    }

    static Map<String, Object> ownTopic(Store store, ForumServer.Request r, String refusal) {
        Map<String, Object> user = r.requireUser();
        Map<String, Object> topic = topic(store, r.lng("topicId", 0));
        if (Store.num(topic, "status") == 0) throw new ForumServer.ApiError("mc_forum_topic_delte");
        if (!Store.same(topic.get("user_id"), user.get("id")) && !manager(user)) throw new ForumServer.ApiError(refusal);
        return topic;
    }

    static boolean manager(Map<String, Object> user) {
        return user != null && Store.num(user, "role_num") > 0;
    }

    /** A board's switch (see BOARD_DEFAULTS); a missing board allows nothing. */
    static boolean allows(Map<String, Object> board, String key) {
        if (board == null) return false;
        Object settings = board.get("settings");
        if (settings instanceof Map && BoardTopicApi.block(settings).containsKey(key)) {
            return Store.num(BoardTopicApi.block(settings), key) == 1;
        }
        for (String[] d : BOARD_DEFAULTS) {
            if (d[0].equals(key)) return "1".equals(d[1]);
        }
        return false;
    }

    static void checkTitle(String title) {
        if (title.isEmpty()) throw new ForumServer.ApiError("mc_forum_publish_min_title_length_error");
        if (title.length() > MAX_TITLE) throw new ForumServer.ApiError("mc_forum_publish_max_title_length_error");
    }

    static void checkContent(List<Object> blocks) {
        if (blocks.isEmpty()) throw new ForumServer.ApiError("mc_forum_publish_min_length_error");
    }

    /**
     * The blocks a publish or reply sends (a JSON list of {type 0, text} / {type 1, url} / {type 3,
     * url, time}) as stored: empty text dropped, addresses of this server kept as upload paths,
     * a picture's aid found from its path; refused when unreadable or too long.
     */
    static List<Object> blocks(Store store, String json) {
        Object parsed;
        try {
            parsed = json.isEmpty() ? new ArrayList<Object>() : Json.parse(json);
        } catch (RuntimeException e) {
            throw new ForumServer.ApiError("mc_forum_error_contet_incorrectness");
        }
        if (!(parsed instanceof List)) throw new ForumServer.ApiError("mc_forum_error_contet_incorrectness");
        List<Object> blocks = new ArrayList<Object>();
        int length = 0;
        for (Object o : BoardTopicApi.list(parsed)) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> in = BoardTopicApi.block(o);
            Map<String, Object> block = new LinkedHashMap<String, Object>();
            long type = Store.num(in, "type");
            block.put("type", type);
            if (type == 0) {
                String text = Store.text(in, "text");
                if (text.trim().isEmpty()) continue;
                length += text.length();
                block.put("text", text);
            } else {
                String url = Store.text(in, "url");
                if (url.isEmpty()) continue;
                if (url.startsWith(ForumServer.baseUrl())) url = url.substring(ForumServer.baseUrl().length());
                block.put("url", url);
                Map<String, Object> attachment = store.find("attachments", "path", url);
                if (type == 1 && attachment != null) block.put("aid", attachment.get("id"));
                if (type == 3) block.put("time", Store.num(in, "time"));
            }
            blocks.add(block);
        }
        if (length > MAX_CONTENT) throw new ForumServer.ApiError("mc_forum_publish_max_length_error");
        return blocks;
    }

    /** Keeps the quoted topic's or reply's author and the start of its text on the new reply. */
    static void quote(Store store, Map<String, Object> post, Map<String, Object> quoted) {
        Map<String, Object> author = store.find("users", "id", quoted.get("user_id"));
        String name = author == null || Store.num(quoted, "anonymous") == 1 ? "Anonymous"
                : Store.text(author, "nickname").isEmpty() ? Store.text(author, "name") : Store.text(author, "nickname");
        String text = BoardTopicApi.text(quoted.get("content"));
        if (text.length() > QUOTE_LENGTH) text = text.substring(0, QUOTE_LENGTH) + "...";
        post.put("quote_user_name", name);
        post.put("quote_content", name + ": " + text);
    }

    /** Where it was posted, when the writer asked to show it. */
    static void place(Map<String, Object> row, ForumServer.Request r) {
        if (r.integer("requireLocation", 0) == 1 && !r.str("location").isEmpty()) {
            row.put("location", r.str("location"));
            row.put("lat", r.dbl("latitude", 0));
            row.put("lng", r.dbl("longitude", 0));
        }
    }

    /** The hidden / anonymous / only-the-author choices the board offers and the writer made. */
    static void choices(Map<String, Object> row, Map<String, Object> board, String prefix, ForumServer.Request r) {
        if (r.integer("isHidden", 0) == 1 && allows(board, prefix + "hidden")) row.put("hidden", 1L);
        if (r.integer("isAnonymous", 0) == 1 && allows(board, prefix + "anonymous")) row.put("anonymous", 1L);
        if (r.integer("isOnlyAuthor", 0) == 1 && allows(board, prefix + "only_author")) row.put("only_author", 1L);
    }

    /** Whether the viewer wrote the topic or replied to it (a hidden topic shows its body then). */
    static boolean repliedOrOwn(Store store, Map<String, Object> topic, Map<String, Object> viewer) {
        if (viewer == null) return false;
        if (Store.same(topic.get("user_id"), viewer.get("id"))) return true;
        for (Map<String, Object> post : store.where("posts", "topic_id", topic.get("id"))) {
            if (Store.same(post.get("user_id"), viewer.get("id"))) return true;
        }
        return false;
    }

    static void notice(Store store, long toUserId, Map<String, Object> from, String type, Map<String, Object> topic, long postId) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("user_id", toUserId);
        row.put("from_user_id", from.get("id"));
        row.put("type", type);
        row.put("topic_id", topic.get("id"));
        row.put("post_id", postId);
        row.put("create_date", System.currentTimeMillis());
        row.put("read", 0L);
        store.insert("notices", row);
    }

    /** An @ notice for every user named "@name " (nickname or account name) in the text, once each. */
    static void mention(Store store, List<Object> blocks, Map<String, Object> from, Map<String, Object> topic, long postId) {
        String text = BoardTopicApi.text(blocks) + " ";
        List<Object> told = new ArrayList<Object>();
        for (Map<String, Object> user : store.table("users")) {
            if (Store.same(user.get("id"), from.get("id")) || told.contains(user.get("id"))) continue;
            String nickname = Store.text(user, "nickname");
            if ((!nickname.isEmpty() && text.contains("@" + nickname + " ")) || text.contains("@" + Store.text(user, "name") + " ")) {
                told.add(user.get("id"));
                notice(store, Store.num(user, "id"), from, "at", topic, postId);
            }
        }
    }

    // ---- polls

    @SuppressWarnings("unchecked")
    static Map<String, Object> newPoll(ForumServer.Request r) {
        Object parsed;
        try {
            parsed = Json.parse(r.str("poll"));
        } catch (RuntimeException e) {
            throw new ForumServer.ApiError("mc_forum_error_contet_incorrectness");
        }
        List<Object> items = new ArrayList<Object>();
        for (Object o : BoardTopicApi.list(parsed)) {
            String name = o == null ? "" : o.toString().trim();
            if (name.isEmpty()) throw new ForumServer.ApiError("mc_forum_poll_item_not_null");
            if (name.length() > 20) throw new ForumServer.ApiError("mc_forum_poll_item_len");
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("id", (long) items.size() + 1);
            item.put("name", name);
            item.put("votes", 0L);
            items.add(item);
        }
        if (items.size() < 2 || items.size() > MAX_POLL_ITEMS) throw new ForumServer.ApiError("mc_forum_error_poll_two");
        long max = number(r.str("pollType"), "mc_forum_select_poll_count");
        if (max > items.size()) throw new ForumServer.ApiError("mc_forum_error_select_poll_count");
        long days = number(r.str("overtime"), "mc_forum_error_poll_time_is_num");
        Map<String, Object> poll = new LinkedHashMap<String, Object>();
        poll.put("deadline", days > 0 ? System.currentTimeMillis() + days * 24L * 3600 * 1000 : 0L);
        poll.put("max_choices", max);
        poll.put("visible", r.lng("pollVisible", 0));
        poll.put("items", items);
        poll.put("voters", new ArrayList<Object>());
        return poll;
    }

    /** A count the form gives as text: empty is 0, anything but digits is refused. */
    static long number(String text, String refusal) {
        if (text.trim().isEmpty()) return 0;
        if (!text.trim().matches("\\d{1,6}")) throw new ForumServer.ApiError(refusal);
        return Long.parseLong(text.trim());
    }

    static boolean closed(Map<String, Object> poll) {
        long deadline = Store.num(poll, "deadline");
        return deadline > 0 && deadline < System.currentTimeMillis();
    }

    static Map<String, Object> voter(Map<String, Object> poll, Map<String, Object> user) {
        if (user == null) return null;
        for (Object o : BoardTopicApi.list(poll.get("voters"))) {
            if (Store.same(BoardTopicApi.block(o).get("user_id"), user.get("id"))) return BoardTopicApi.block(o);
        }
        return null;
    }

    static Map<String, Object> pollItem(Map<String, Object> poll, long id) {
        for (Object o : BoardTopicApi.list(poll.get("items"))) {
            if (Store.num(BoardTopicApi.block(o), "id") == id) return BoardTopicApi.block(o);
        }
        return null;
    }

    // ---- helpers

    static List<Object> textBlocks(String text) {
        List<Object> blocks = new ArrayList<Object>();
        Map<String, Object> block = new LinkedHashMap<String, Object>();
        block.put("type", 0L);
        block.put("text", text);
        blocks.add(block);
        return blocks;
    }

    static Map<String, Object> jsonObject(String json) {
        try {
            Object parsed = json.isEmpty() ? null : Json.parse(json);
            if (parsed instanceof Map) return BoardTopicApi.block(parsed);
        } catch (RuntimeException e) {
            // an unreadable description counts as none
        }
        return new LinkedHashMap<String, Object>();
    }

    static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>"
                + escape(title) + "</h3><p>" + escape(text) + "</p></body></html>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A picture 480 wide of the title, the text blocks wrapped and the stored pictures, one under another. */
    static byte[] longPicture(Store store, String title, List<Object> blocks) throws IOException {
        final int width = 480;
        final int margin = 16;
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D pg = probe.createGraphics();
        Font titleFont = new Font(Font.SANS_SERIF, Font.BOLD, 20);
        Font textFont = new Font(Font.SANS_SERIF, Font.PLAIN, 15);
        List<Object> parts = new ArrayList<Object>();
        if (!title.isEmpty()) parts.addAll(wrap(title, pg.getFontMetrics(titleFont), width - 2 * margin));
        int titleLines = parts.size();
        for (Object o : blocks) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> block = BoardTopicApi.block(o);
            long type = Store.num(block, "type");
            if (type == 1) {
                String url = Store.text(block, "base_url") + Store.text(block, "original_info");
                if (url.startsWith(ForumServer.baseUrl())) url = url.substring(ForumServer.baseUrl().length());
                byte[] data = store.file(url);
                BufferedImage img = data == null ? null : javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
                if (img != null) parts.add(img);
            } else if (type != 3) {
                parts.addAll(wrap(Store.text(block, "infor"), pg.getFontMetrics(textFont), width - 2 * margin));
            }
        }
        pg.dispose();
        int lineHeight = 24;
        int height = margin;
        for (Object part : parts) {
            height += part instanceof BufferedImage ? scaledHeight((BufferedImage) part, width - 2 * margin) + 8 : lineHeight;
        }
        height += margin;
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x333333));
        int y = margin;
        for (int i = 0; i < parts.size(); i++) {
            Object part = parts.get(i);
            if (part instanceof BufferedImage) {
                BufferedImage img = (BufferedImage) part;
                int h = scaledHeight(img, width - 2 * margin);
                g.drawImage(img, margin, y, width - 2 * margin, h, null);
                y += h + 8;
            } else {
                g.setFont(i < titleLines ? titleFont : textFont);
                y += lineHeight;
                g.drawString((String) part, margin, y - 6);
            }
        }
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }

    static int scaledHeight(BufferedImage img, int width) {
        return Math.max(1, img.getHeight() * width / Math.max(1, img.getWidth()));
    }

    /** The text cut into lines that fit the width (at spaces where it can). */
    static List<String> wrap(String text, FontMetrics fm, int width) {
        List<String> lines = new ArrayList<String>();
        for (String paragraph : text.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < paragraph.length(); i++) {
                line.append(paragraph.charAt(i));
                if (fm.stringWidth(line.toString()) > width) {
                    int cut = line.lastIndexOf(" ");
                    if (cut <= 0) cut = line.length() - 1;
                    lines.add(line.substring(0, cut));
                    line.delete(0, cut);
                    while (line.length() > 0 && line.charAt(0) == ' ') line.deleteCharAt(0);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
