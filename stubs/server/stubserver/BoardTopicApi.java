/*
 * Part of the stand-in forum server (see ForumServer): boards and topic lists (all, new,
 * essence, pinned, per user, replied, favourites, nearby, search), favourites, @ and reply
 * notices, portal modules and their lists, articles, announcements, albums and photos.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BoardTopicApi {

    /** Topics seen this often count as hot. */
    static final long HOT_HITS = 100;

    /** Longest summary of a topic in the lists, in characters. */
    static final int SUMMARY_LENGTH = 100;

    public static void register(final ForumServer server) {
        final Store store = server.store;

        // The forum's categories, each with its top-level boards.
        server.route("board/list", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> category : store.table("categories")) {
                    List<Object> boards = new ArrayList<Object>();
                    for (Map<String, Object> board : store.where("boards", "category_id", category.get("id"))) {
                        if (Store.num(board, "parent_id") == 0) boards.add(boardRow(store, board));
                    }
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("board_category_id", Store.num(category, "id"));
                    row.put("board_category_name", Store.text(category, "name"));
                    row.put("board_category_type", categoryType(category));
                    row.put("board_list", boards);
                    list.add(row);
                }
                Map<String, Object> m = ForumServer.ok();
                m.put("list", list);
                return m;
            }
        });

        // The child boards of a board, laid out like the board's category.
        server.route("board/children", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> parent = store.find("boards", "id", r.lng("boardId", 0));
                if (parent == null) throw new ForumServer.ApiError("mc_forum_no_board");
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> board : store.where("boards", "parent_id", parent.get("id"))) {
                    list.add(boardRow(store, board));
                }
                Map<String, Object> m = ForumServer.ok();
                m.put("board_category_type", categoryType(store.find("categories", "id", parent.get("category_id"))));
                m.put("list", list);
                return m;
            }
        });

        // Topics of a board (boardId 0: of every board). sortby: all (pinned first, then by last
        // reply), new (by creation), essence, top. A board's list carries its publish menu and
        // topic types; the first page of "all" also its announcements.
        server.route("topic/list", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> viewer = r.user();
                long boardId = r.lng("boardId", 0);
                String sortby = r.str("sortby");
                int page = r.integer("page", 1);
                Map<String, Object> board = null;
                if (boardId != 0) {
                    board = store.find("boards", "id", boardId);
                    if (board == null) throw new ForumServer.ApiError("mc_forum_no_board");
                }
                List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> topic : liveTopics(store)) {
                    if (boardId != 0 && Store.num(topic, "board_id") != boardId) continue;
                    if ("essence".equals(sortby) && Store.num(topic, "essence") != 1) continue;
                    if ("top".equals(sortby) && Store.num(topic, "top") != 1) continue;
                    topics.add(topic);
                }
                if ("new".equals(sortby)) {
                    sortByDesc(topics, "create_date");
                } else {
                    sortByLastReply(store, topics);
                    if ("all".equals(sortby)) {
                        Collections.sort(topics, new Comparator<Map<String, Object>>() {
                            public int compare(Map<String, Object> a, Map<String, Object> b) {
                                return Long.compare(Store.num(b, "top"), Store.num(a, "top"));
                            }
                        });
                    }
                }
                Map<String, Object> m = ForumServer.page(topicRows(store, topics, viewer), page,
                        r.integer("pageSize", 10));
                if (board != null) {
                    // a board row may carry its own menu ("publish_menu"; empty: no posting there)
                    m.put("class_top", board.containsKey("publish_menu") ? board.get("publish_menu") : publishMenu());
                    m.put("class_type", topicTypes(board));
                    m.put("is_only_topic_type", 0);
                    if ("all".equals(sortby) && page == 1) {
                        List<Object> annos = new ArrayList<Object>();
                        for (Map<String, Object> anno : store.table("announcements")) {
                            long annoBoard = Store.num(anno, "board_id");
                            if (annoBoard == 0 || annoBoard == boardId) annos.add(annoRow(store, anno, boardId));
                        }
                        m.put("anno_list", annos);
                    }
                }
                return m;
            }
        });

        // The topics a user started, newest first.
        server.route("topic/user", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                long userId = r.lng("userId", 0);
                List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> topic : liveTopics(store)) {
                    if (Store.num(topic, "user_id") == userId) topics.add(topic);
                }
                sortByDesc(topics, "create_date");
                return ForumServer.page(topicRows(store, topics, r.user()), r.integer("page", 1),
                        r.integer("pageSize", 10));
            }
        });

        // The topics a user replied to, the latest reply first.
        server.route("topic/replied", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                long userId = r.lng("userId", 0);
                final Map<Long, Long> lastReply = new LinkedHashMap<Long, Long>();
                for (Map<String, Object> post : store.where("posts", "user_id", userId)) {
                    long topicId = Store.num(post, "topic_id");
                    Long known = lastReply.get(topicId);
                    lastReply.put(topicId, Math.max(known == null ? 0 : known, Store.num(post, "create_date")));
                }
                List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> topic : liveTopics(store)) {
                    if (lastReply.containsKey(Store.num(topic, "id"))) topics.add(topic);
                }
                Collections.sort(topics, new Comparator<Map<String, Object>>() {
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return Long.compare(lastReply.get(Store.num(b, "id")), lastReply.get(Store.num(a, "id")));
                    }
                });
                return ForumServer.page(topicRows(store, topics, r.user()), r.integer("page", 1),
                        r.integer("pageSize", 10));
            }
        });

        // Topics near a point (longitude, latitude), the nearest first, with their distance in
        // metres; radius in metres, 0 for any distance.
        server.route("topic/surround", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                double lng = r.dbl("longitude", 0);
                double lat = r.dbl("latitude", 0);
                long radius = r.lng("radius", 0);
                Map<String, Object> viewer = r.user();
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> topic : liveTopics(store)) {
                    if (!(topic.get("lat") instanceof Number) || !(topic.get("lng") instanceof Number)) continue;
                    long distance = Math.round(distance(lat, lng, ((Number) topic.get("lat")).doubleValue(),
                            ((Number) topic.get("lng")).doubleValue()));
                    if (radius > 0 && distance > radius) continue;
                    Map<String, Object> row = topicRow(store, topic, viewer);
                    row.put("distance", distance);
                    rows.add(row);
                }
                sortByAsc(rows, "distance");
                return ForumServer.page(rows, r.integer("page", 1), r.integer("pageSize", 10));
            }
        });

        // Topics whose title or text holds the keyword, in one board (boardId) or everywhere.
        server.route("topic/search", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                String keyword = r.str("keyword").trim().toLowerCase(Locale.ROOT);
                if (keyword.isEmpty()) throw new ForumServer.ApiError("mc_forum_no_keywords");
                long boardId = r.lng("boardId", 0);
                List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> topic : liveTopics(store)) {
                    if (boardId != 0 && Store.num(topic, "board_id") != boardId) continue;
                    String text = (Store.text(topic, "title") + "\n" + text(topic.get("content"))).toLowerCase(Locale.ROOT);
                    if (text.contains(keyword)) topics.add(topic);
                }
                sortByLastReply(store, topics);
                return ForumServer.page(topicRows(store, topics, r.user()), r.integer("page", 1),
                        r.integer("pageSize", 10));
            }
        });

        // The signed-in user's favourite topics, the latest added first.
        server.route("favorite/list", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> me = r.requireUser();
                List<Map<String, Object>> favorites = store.where("favorites", "user_id", me.get("id"));
                List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
                for (int i = favorites.size() - 1; i >= 0; i--) {
                    Map<String, Object> topic = store.find("topics", "id", favorites.get(i).get("topic_id"));
                    if (topic != null && isLive(topic)) topics.add(topic);
                }
                return ForumServer.page(topicRows(store, topics, me), r.integer("page", 1),
                        r.integer("pageSize", 10));
            }
        });

        server.route("favorite/add", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> me = r.requireUser();
                Map<String, Object> topic = store.find("topics", "id", r.lng("topicId", 0));
                if (topic == null || !isLive(topic)) throw new ForumServer.ApiError("mc_forum_subject_no_exist");
                if (favorite(store, topic, me) != null) throw new ForumServer.ApiError("mc_forum_repeat_favorit");
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("user_id", me.get("id"));
                row.put("topic_id", topic.get("id"));
                store.table("favorites").add(row);
                return ForumServer.ok();
            }
        });

        server.route("favorite/delete", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> me = r.requireUser();
                Map<String, Object> topic = store.find("topics", "id", r.lng("topicId", 0));
                if (topic != null) store.table("favorites").remove(favorite(store, topic, me));
                return ForumServer.ok();
            }
        });

        // The signed-in user's notices of one type (at, reply), newest first; the page read
        // counts as read.
        server.route("notice/list", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> me = r.requireUser();
                String type = r.str("type");
                List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> notice : store.where("notices", "user_id", me.get("id"))) {
                    if (type.equals(Store.text(notice, "type"))) notices.add(notice);
                }
                sortByDesc(notices, "create_date");
                Map<String, Object> m = ForumServer.page(notices, r.integer("page", 1), r.integer("pageSize", 10));
                List<Object> rows = new ArrayList<Object>();
                for (Object o : (List<?>) m.get("list")) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> notice = (Map<String, Object>) o;
                    notice.put("read", 1L);
                    rows.add(noticeRow(store, notice, me));
                }
                m.put("list", rows);
                return m;
            }
        });

        // The portal's modules.
        server.route("portal/modules", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> module : store.table("portal_modules")) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("module_id", Store.num(module, "id"));
                    row.put("module_name", Store.text(module, "name"));
                    list.add(row);
                }
                Map<String, Object> m = ForumServer.ok();
                m.put("list", list);
                return m;
            }
        });

        // A module's topics and articles, the latest first, with the pictured ones as its
        // recommended pictures.
        server.route("portal/list", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> module = store.find("portal_modules", "id", r.lng("moduleId", 0));
                if (module == null) throw new ForumServer.ApiError("mc_forum_no_data");
                Map<String, Object> viewer = r.user();
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                List<Object> recomm = new ArrayList<Object>();
                for (Object id : list(module.get("topic_ids"))) {
                    Map<String, Object> topic = store.find("topics", "id", id);
                    if (topic == null || !isLive(topic)) continue;
                    Map<String, Object> row = topicRow(store, topic, viewer);
                    row.put("topi_subject", row.get("content"));
                    rows.add(row);
                    if (!Store.text(row, "pic_path").isEmpty()) recomm.add(recommRow(row, "topic", Store.num(topic, "id")));
                }
                for (Object id : list(module.get("article_ids"))) {
                    Map<String, Object> article = store.find("articles", "id", id);
                    if (article == null) continue;
                    Map<String, Object> row = articleRow(store, article);
                    rows.add(row);
                    if (!Store.text(row, "pic_path").isEmpty()) recomm.add(recommRow(row, "news", Store.num(article, "id")));
                }
                // A module's web links (title, pic, url) are recommended pictures only.
                for (Object o : list(module.get("links"))) {
                    Map<String, Object> link = block(o);
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("title", Store.text(link, "title"));
                    row.put("base_url", Store.text(link, "pic").startsWith("http") ? "" : ForumServer.baseUrl());
                    row.put("pic_path", Store.text(link, "pic"));
                    Map<String, Object> linkRow = recommRow(row, "weblink", 0);
                    linkRow.put("pic_to_path", Store.text(link, "url"));
                    recomm.add(linkRow);
                }
                sortByDesc(rows, "last_reply_date");
                Map<String, Object> m = ForumServer.page(rows, r.integer("page", 1), r.integer("pageSize", 10));
                m.put("recomm_list", recomm);
                return m;
            }
        });

        // One page (page, from 1) of an article.
        server.route("article/detail", new ForumServer.Handler() {
            @SuppressWarnings("unchecked")
            public Object handle(ForumServer.Request r) {
                Map<String, Object> article = store.find("articles", "id", r.lng("aid", 0));
                if (article == null) throw new ForumServer.ApiError("mc_forum_no_data");
                List<Object> pages = list(article.get("pages"));
                int page = Math.max(1, Math.min(r.integer("page", 1), pages.size()));
                Map<String, Object> board = store.find("boards", "id", article.get("board_id"));
                Map<String, Object> m = ForumServer.ok();
                m.put("title", Store.text(article, "title"));
                m.put("summary", pages.isEmpty() ? "" : summary(pages.get(0)));
                m.put("board_name", board == null ? "" : Store.text(board, "name"));
                m.put("create_date", Store.num(article, "create_date"));
                m.put("page_count", pages.size());
                m.put("has_img", picture(article.get("pages")).isEmpty() ? 0 : 1);
                m.put("content", pages.isEmpty() ? new ArrayList<Object>()
                        : PostsApi.contentList(store, (List<Object>) pages.get(page - 1)));
                return m;
            }
        });

        // One announcement.
        server.route("announce/detail", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> anno = store.find("announcements", "id", r.lng("announceId", 0));
                if (anno == null) throw new ForumServer.ApiError("mc_forum_no_data");
                Map<String, Object> m = ForumServer.ok();
                m.putAll(annoRow(store, anno, r.lng("boardId", 0)));
                List<Object> blocks = new ArrayList<Object>();
                Map<String, Object> block = new LinkedHashMap<String, Object>();
                block.put("type", 0L);
                block.put("text", Store.text(anno, "content"));
                blocks.add(block);
                m.put("content", PostsApi.contentList(store, blocks));
                return m;
            }
        });

        // type list: a user's albums (newest first, the latest photo as cover); type img: the
        // photos of one album (albumId), newest first.
        server.route("album/list", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                long userId = r.lng("userId", 0);
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                if ("img".equals(r.str("type"))) {
                    Map<String, Object> album = store.find("albums", "id", r.lng("albumId", 0));
                    if (album == null || Store.num(album, "user_id") != userId) {
                        throw new ForumServer.ApiError("mc_forum_no_data");
                    }
                    List<Map<String, Object>> photos = store.where("photos", "album_id", album.get("id"));
                    sortByDesc(photos, "create_date");
                    for (Map<String, Object> photo : photos) {
                        rows.add(pictureRow(Store.num(photo, "id"), Store.text(photo, "title"), Store.text(photo, "url"),
                                Store.num(photo, "create_date"), Store.num(photo, "hits"), Store.num(photo, "replies")));
                    }
                } else {
                    List<Map<String, Object>> albums = store.where("albums", "user_id", userId);
                    sortByDesc(albums, "create_date");
                    for (Map<String, Object> album : albums) {
                        List<Map<String, Object>> photos = store.where("photos", "album_id", album.get("id"));
                        sortByDesc(photos, "create_date");
                        String cover = photos.isEmpty() ? "" : Store.text(photos.get(0), "url");
                        rows.add(pictureRow(Store.num(album, "id"), Store.text(album, "name"), cover,
                                Store.num(album, "create_date"), photos.size(), 0));
                    }
                }
                return ForumServer.page(rows, r.integer("page", 1), r.integer("pageSize", 10));
            }
        });
    }

    // ---- rows

    /** A topic as the topic lists show it (id, board, title, author, dates, counts, picture, ...), as seen by viewer (may be null). */
    public static Map<String, Object> topicRow(Store store, Map<String, Object> topic, Map<String, Object> viewer) {
        Map<String, Object> board = store.find("boards", "id", topic.get("board_id"));
        Map<String, Object> author = store.find("users", "id", topic.get("user_id"));
        Map<String, Object> user = author == null ? null : UserApi.userRow(store, author, viewer);
        String pic = Store.text(topic, "pic");
        if (pic.isEmpty()) pic = picture(topic.get("content"));
        long hits = Store.num(topic, "hits");
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("topic_id", Store.num(topic, "id"));
        row.put("board_id", Store.num(topic, "board_id"));
        row.put("board_name", board == null ? "" : Store.text(board, "name"));
        row.put("title", Store.text(topic, "title"));
        row.put("content", summary(topic.get("content")));
        row.put("user_id", Store.num(topic, "user_id"));
        row.put("user_nick_name", user == null ? "" : Store.text(user, "nickname"));
        row.put("icon", user == null ? "" : Store.text(user, "icon"));
        row.put("type", Store.num(topic, "poll_id") > 0 ? 1 : 0);
        row.put("essence", Store.num(topic, "essence"));
        row.put("top", Store.num(topic, "top"));
        row.put("hot", hits >= HOT_HITS ? 1 : 0);
        row.put("status", Store.num(topic, "status"));
        row.put("is_favor", viewer != null && favorite(store, topic, viewer) != null ? 1 : 0);
        row.put("replies", (long) store.where("posts", "topic_id", topic.get("id")).size());
        row.put("hits", hits);
        row.put("create_date", Store.num(topic, "create_date"));
        row.put("last_reply_date", lastReplyDate(store, topic));
        row.put("location", Store.text(topic, "location"));
        row.put("base_url", pic.startsWith("http") ? "" : ForumServer.baseUrl());
        row.put("pic_path", pic);
        row.put("has_img", pic.isEmpty() ? 0 : 1);
        return row;
    }

    static Map<String, Object> boardRow(Store store, Map<String, Object> board) {
        Object id = board.get("id");
        String icon = Store.text(board, "icon");
        long topics = 0;
        long posts = 0;
        long today = 0;
        long last = 0;
        long dayStart = startOfToday();
        for (Map<String, Object> topic : store.where("topics", "board_id", id)) {
            if (!isLive(topic)) continue;
            topics++;
            List<Long> dates = new ArrayList<Long>();
            dates.add(Store.num(topic, "create_date"));
            for (Map<String, Object> post : store.where("posts", "topic_id", topic.get("id"))) {
                dates.add(Store.num(post, "create_date"));
            }
            for (long date : dates) {
                posts++;
                if (date >= dayStart) today++;
                last = Math.max(last, date);
            }
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("board_id", Store.num(board, "id"));
        row.put("board_name", Store.text(board, "name"));
        row.put("board_img", icon.isEmpty() || icon.startsWith("http") ? icon : ForumServer.baseUrl() + icon);
        row.put("board_child", store.where("boards", "parent_id", id).isEmpty() ? 0 : 1);
        row.put("board_content", 1);
        row.put("topic_total_num", topics);
        row.put("posts_total_num", posts);
        row.put("today_posts_num", today);
        row.put("last_posts_date", last);
        return row;
    }

    /** The entries of a board's publish menu: a plain topic and a poll. */
    static List<Object> publishMenu() {
        List<Object> menu = new ArrayList<Object>();
        String[][] entries = {{"Topic", "normal"}, {"Poll", "vote"}};
        for (String[] entry : entries) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("title", entry[0]);
            row.put("type", entry[1]);
            row.put("action_id", 0);
            menu.add(row);
        }
        return menu;
    }

    static List<Object> topicTypes(Map<String, Object> board) {
        List<Object> types = new ArrayList<Object>();
        for (Object o : list(board.get("types"))) {
            @SuppressWarnings("unchecked")
            Map<String, Object> type = (Map<String, Object>) o;
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("classfication_type_id", Store.num(type, "id"));
            row.put("classfication_type_name", Store.text(type, "name"));
            types.add(row);
        }
        return types;
    }

    static Map<String, Object> annoRow(Store store, Map<String, Object> anno, long boardId) {
        Map<String, Object> author = store.find("users", "id", anno.get("user_id"));
        Map<String, Object> user = author == null ? null : UserApi.userRow(store, author, null);
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("anno_id", Store.num(anno, "id"));
        row.put("board_id", Store.num(anno, "board_id") == 0 ? boardId : Store.num(anno, "board_id"));
        row.put("title", Store.text(anno, "title"));
        row.put("author", user == null ? "" : Store.text(user, "nickname"));
        row.put("icon", user == null ? "" : Store.text(user, "icon"));
        row.put("anno_start_date", Store.num(anno, "create_date"));
        row.put("hits", Store.num(anno, "hits"));
        return row;
    }

    static Map<String, Object> articleRow(Store store, Map<String, Object> article) {
        List<Object> pages = list(article.get("pages"));
        String pic = picture(article.get("pages"));
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("article_id", Store.num(article, "id"));
        row.put("board_id", Store.num(article, "board_id"));
        row.put("user_id", Store.num(article, "user_id"));
        row.put("title", Store.text(article, "title"));
        row.put("topi_subject", pages.isEmpty() ? "" : summary(pages.get(0)));
        row.put("hits", Store.num(article, "hits"));
        row.put("last_reply_date", Store.num(article, "create_date"));
        row.put("base_url", pic.startsWith("http") ? "" : ForumServer.baseUrl());
        row.put("pic_path", pic);
        return row;
    }

    /** A recommended picture of a portal module, opening a topic, an article ("news") or a web link ("weblink"). */
    static Map<String, Object> recommRow(Map<String, Object> item, String sourceType, long sourceId) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("source_type", sourceType);
        row.put("source_id", sourceId);
        row.put("title", item.get("title"));
        row.put("board_id", item.get("board_id"));
        row.put("user_id", item.get("user_id"));
        row.put("type", item.containsKey("type") ? item.get("type") : 0);
        row.put("essence", item.containsKey("essence") ? item.get("essence") : 0);
        row.put("base_url", item.get("base_url"));
        row.put("pic_path", item.get("pic_path"));
        row.put("thumbnail_url", Store.text(item, "base_url") + Store.text(item, "pic_path"));
        return row;
    }

    /** An album or a photo as the picture walls show it. */
    static Map<String, Object> pictureRow(long id, String title, String url, long date, long hits, long replies) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("topic_id", id);
        row.put("title", title);
        row.put("base_url", url.isEmpty() || url.startsWith("http") ? "" : ForumServer.baseUrl());
        row.put("pic_path", url);
        row.put("create_date", date);
        row.put("hits", hits);
        row.put("replies", replies);
        return row;
    }

    /** An @ or reply notice: who wrote what, where, and the topic it is about. */
    static Map<String, Object> noticeRow(Store store, Map<String, Object> notice, Map<String, Object> me) {
        Map<String, Object> topic = store.find("topics", "id", notice.get("topic_id"));
        Map<String, Object> post = Store.num(notice, "post_id") > 0 ? store.find("posts", "id", notice.get("post_id")) : null;
        Map<String, Object> board = topic == null ? null : store.find("boards", "id", topic.get("board_id"));
        Map<String, Object> from = store.find("users", "id", notice.get("from_user_id"));
        Map<String, Object> user = from == null ? null : UserApi.userRow(store, from, me);
        Object said = post != null ? post.get("content") : topic == null ? null : topic.get("content");
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("reply_remind_id", Store.num(notice, "id"));
        row.put("reply_posts_id", post != null ? Store.num(post, "id") : 0);
        row.put("topic_id", Store.num(notice, "topic_id"));
        row.put("board_id", topic == null ? 0 : Store.num(topic, "board_id"));
        row.put("board_name", board == null ? "" : Store.text(board, "name"));
        row.put("user_id", Store.num(notice, "from_user_id"));
        row.put("icon", user == null ? "" : Store.text(user, "icon"));
        row.put("reply_nick_name", user == null ? "" : Store.text(user, "nickname"));
        row.put("reply_date", Store.num(notice, "create_date"));
        row.put("reply_content", summary(said));
        row.put("reply_url", absolute(picture(said)));
        if (post != null && topic != null) {
            row.put("topic_content", summary(topic.get("content")));
            row.put("topic_url", absolute(picture(topic.get("content"))));
        } else {
            row.put("topic_content", topic == null ? "" : Store.text(topic, "title"));
            row.put("topic_url", "");
        }
        return row;
    }

    // ---- helpers

    static List<Object> topicRows(Store store, List<Map<String, Object>> topics, Map<String, Object> viewer) {
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> topic : topics) rows.add(topicRow(store, topic, viewer));
        return rows;
    }

    /** Topics not deleted (status 0). */
    static List<Map<String, Object>> liveTopics(Store store) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> topic : store.table("topics")) {
            if (isLive(topic)) out.add(topic);
        }
        return out;
    }

    static boolean isLive(Map<String, Object> topic) {
        return !topic.containsKey("status") || Store.num(topic, "status") != 0;
    }

    static Map<String, Object> favorite(Store store, Map<String, Object> topic, Map<String, Object> user) {
        for (Map<String, Object> row : store.where("favorites", "user_id", user.get("id"))) {
            if (Store.same(row.get("topic_id"), topic.get("id"))) return row;
        }
        return null;
    }

    /** The time of the topic's newest reply, or its own time when it has none. */
    static long lastReplyDate(Store store, Map<String, Object> topic) {
        long last = Math.max(Store.num(topic, "create_date"), Store.num(topic, "last_reply_date"));
        for (Map<String, Object> post : store.where("posts", "topic_id", topic.get("id"))) {
            last = Math.max(last, Store.num(post, "create_date"));
        }
        return last;
    }

    static int categoryType(Map<String, Object> category) {
        return category == null || Store.num(category, "type") != 2 ? 1 : 2;
    }

    /** The text blocks of stored content, joined. */
    static String text(Object blocks) {
        StringBuilder b = new StringBuilder();
        for (Object o : list(blocks)) {
            if (o instanceof Map && Store.num(block(o), "type") == 0) {
                if (b.length() > 0) b.append(' ');
                b.append(Store.text(block(o), "text"));
            }
        }
        return b.toString();
    }

    static String summary(Object blocks) {
        String text = text(blocks);
        return text.length() > SUMMARY_LENGTH ? text.substring(0, SUMMARY_LENGTH) : text;
    }

    /** The url of the first picture block (also inside a list of pages), or "". */
    static String picture(Object blocks) {
        for (Object o : list(blocks)) {
            if (o instanceof List) {
                String inner = picture(o);
                if (!inner.isEmpty()) return inner;
            } else if (o instanceof Map && Store.num(block(o), "type") == 1) {
                return Store.text(block(o), "url");
            }
        }
        return "";
    }

    static String absolute(String url) {
        return url.isEmpty() || url.startsWith("http") ? url : ForumServer.baseUrl() + url;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> block(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static void sortByDesc(List<Map<String, Object>> rows, final String field) {
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(Store.num(b, field), Store.num(a, field));
            }
        });
    }

    static void sortByAsc(List<Map<String, Object>> rows, final String field) {
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(Store.num(a, field), Store.num(b, field));
            }
        });
    }

    static void sortByLastReply(final Store store, List<Map<String, Object>> topics) {
        Collections.sort(topics, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(lastReplyDate(store, b), lastReplyDate(store, a));
            }
        });
    }
}
