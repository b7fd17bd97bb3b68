/*
 * Part of the stand-in forum server (see ForumServer): plainly, the hosts the app talks to that
 * are not the forum. The ad host (position table, ad data, exposure counts, ad pages), the
 * pay-state check (unpaid unless a test sets settings "paid"), the update check (settings
 * "latest_version"), the share host (sites, bind pages, sharing), the plaza host (app tiles, their
 * links and pages, search over the topics) and the third-party sign-in pages, which send the
 * browser on to the forum's success.php (or fail.php).
 */
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HostApi {

    public static void register(final ForumServer server) {
        final Store store = server.store;

        // ---- ad host

        // the position table: polist of {po, dt} (dt: 1 multi, 2 text, 3 big picture)
        server.route("ad/positions", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                List<Object> polist = new ArrayList<Object>();
                for (Map<String, Object> row : store.table("ad_positions")) {
                    Map<String, Object> po = new LinkedHashMap<String, Object>();
                    po.put("po", Store.num(row, "position"));
                    po.put("dt", Store.num(row, "dt"));
                    polist.add(po);
                }
                Map<String, Object> m = ForumServer.ok();
                m.put("polist", polist);
                return m;
            }
        });

        // the ads: list of {aid, dt, tx, pu, url, du, tel, gt}; cycle = seconds they stay good
        server.route("ad/datas", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> ad : store.table("ads")) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("aid", Store.num(ad, "id"));
                    row.put("dt", Store.num(ad, "dt"));
                    row.put("tx", Store.text(ad, "tx"));
                    row.put("pu", absolute(Store.text(ad, "pu")));
                    row.put("url", absolute(Store.text(ad, "url")));
                    row.put("du", absolute(Store.text(ad, "du")));
                    row.put("tel", Store.text(ad, "tel"));
                    row.put("gt", Store.num(ad, "gt"));
                    list.add(row);
                }
                Map<String, Object> m = ForumServer.ok();
                m.put("list", list);
                m.put("cycle", Store.num(store.settings, "ad_cycle"));
                return m;
            }
        });

        // one showing of the ads aid (comma separated): each one's exposures count goes up
        server.route("ad/exposure", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                for (String aid : r.str("aid").split(",")) {
                    if (aid.trim().isEmpty()) continue;
                    Map<String, Object> ad = store.find("ads", "id", Long.parseLong(aid.trim()));
                    if (ad != null) ad.put("exposures", Store.num(ad, "exposures") + 1);
                }
                return ForumServer.ok();
            }
        });

        // ad/page/<id>: the page an ad opens
        server.route("ad/page", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> ad = store.find("ads", "id", lastNumber(r.path));
                if (ad == null) return notFound();
                return page(Store.text(ad, "tx"), "<p>" + html(Store.text(ad, "tx")) + "</p>");
            }
        });

        // ---- pay-state check: paid 1 only when a test has set settings "paid" to true

        server.route("pay/state", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> m = ForumServer.ok();
                m.put("paid", Boolean.TRUE.equals(store.settings.get("paid")) ? 1 : 0);
                return m;
            }
        });

        // ---- update check: version (the app's) -> has_update, version, url

        server.route("update/check", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                String latest = Store.text(store.settings, "latest_version");
                Map<String, Object> m = ForumServer.ok();
                m.put("has_update", compareVersions(latest, r.str("version")) > 0 ? 1 : 0);
                m.put("version", latest);
                m.put("url", Store.text(store.settings, "update_url"));
                return m;
            }
        });

        // ---- share host (the user is the forum user userId)

        // the sites: list of {id, name, photoPath, bindUrl, bind}
        server.route("share/sites", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                long userId = r.lng("userId", 0);
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> site : store.table("share_sites")) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("id", Store.num(site, "id"));
                    row.put("name", Store.text(site, "name"));
                    row.put("photoPath", absolute(Store.text(site, "icon")));
                    row.put("bindUrl", ForumServer.baseUrl() + "share/bind/" + Store.num(site, "id")
                            + "?userId=" + userId + "&appKey=" + encode(r.str("appKey")));
                    row.put("bind", isBound(site, userId) ? 1 : 0);
                    list.add(row);
                }
                Map<String, Object> m = ForumServer.ok();
                m.put("list", list);
                return m;
            }
        });

        // the forum site (domainUrl, lan, cty) that uses appKey, added or updated
        server.route("share/site", new ForumServer.Handler() {
            @SuppressWarnings("unchecked")
            public Object handle(ForumServer.Request r) {
                Map<String, Object> sites = (Map<String, Object>) store.settings.get("share_app_sites");
                if (sites == null) {
                    sites = new LinkedHashMap<String, Object>();
                    store.settings.put("share_app_sites", sites);
                }
                Map<String, Object> site = new LinkedHashMap<String, Object>();
                site.put("domain_url", r.str("domainUrl"));
                site.put("lan", r.str("lan"));
                site.put("cty", r.str("cty"));
                site.put("update_time", System.currentTimeMillis());
                sites.put(r.str("appKey"), site);
                return ForumServer.ok();
            }
        });

        // share/bind/<id>?userId=..: the bind page; with confirm=1 the site becomes bound
        server.route("share/bind", new ForumServer.Handler() {
            @SuppressWarnings("unchecked")
            public Object handle(ForumServer.Request r) {
                Map<String, Object> site = store.find("share_sites", "id", lastNumber(r.path));
                if (site == null) return notFound();
                String name = html(Store.text(site, "name"));
                long userId = r.lng("userId", 0);
                if (userId <= 0) {
                    return page("Bind " + Store.text(site, "name"), "<p>Sign in to the forum first.</p>");
                }
                if ("1".equals(r.str("confirm"))) {
                    if (!isBound(site, userId)) ((List<Object>) site.get("bound_users")).add(userId);
                    return page("Bound", "<p>" + name + " is bound.</p>");
                }
                return page("Bind " + Store.text(site, "name"), "<p>Let the forum share to " + name
                        + ".</p><p><a id=\"bind\" href=\"" + Store.num(site, "id") + "?userId=" + userId
                        + "&amp;appKey=" + html(encode(r.str("appKey"))) + "&amp;confirm=1\">Bind</a></p>");
            }
        });

        // share: selectSiteIds (comma separated, each bound by userId), content, picPath,
        // shareUrl, shareType -> kept in each site's shares
        server.route("share/share", new ForumServer.Handler() {
            @SuppressWarnings("unchecked")
            public Object handle(ForumServer.Request r) {
                long userId = r.lng("userId", 0);
                List<Map<String, Object>> sites = new ArrayList<Map<String, Object>>();
                for (String id : r.str("selectSiteIds").split(",")) {
                    if (id.trim().isEmpty()) continue;
                    Map<String, Object> site = store.find("share_sites", "id", Long.parseLong(id.trim()));
                    if (site == null || !isBound(site, userId)) {
                        throw new ForumServer.ApiError("mc_share_site_not_bound");
                    }
                    sites.add(site);
                }
                if (sites.isEmpty()) throw new ForumServer.ApiError("mc_share_select_at_least_one");
                for (Map<String, Object> site : sites) {
                    Map<String, Object> share = new LinkedHashMap<String, Object>();
                    share.put("user_id", userId);
                    share.put("content", r.str("content"));
                    share.put("pic_path", r.str("picPath"));
                    share.put("share_url", r.str("shareUrl"));
                    share.put("share_type", r.str("shareType"));
                    share.put("create_date", System.currentTimeMillis());
                    ((List<Object>) site.get("shares")).add(share);
                }
                return ForumServer.ok();
            }
        });

        // ---- plaza host

        // the tiles: sdList of {mid, mn, act}
        server.route("plaza/apps", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> app : store.table("plaza_apps")) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("mid", Store.num(app, "id"));
                    row.put("mn", Store.text(app, "name"));
                    row.put("act", Store.num(app, "action"));
                    list.add(row);
                }
                Map<String, Object> m = ForumServer.ok();
                m.put("sdList", list);
                return m;
            }
        });

        // link?mid=..: sends the browser on to the tile's page
        server.route("plaza/link", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> app = store.find("plaza_apps", "id", r.lng("mid", 0));
                if (app == null) return notFound();
                return redirect(absolute(Store.text(app, "url")));
            }
        });

        // plaza/page/<id>: a tile's page
        server.route("plaza/page", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                Map<String, Object> app = store.find("plaza_apps", "id", lastNumber(r.path));
                if (app == null) return notFound();
                return page(Store.text(app, "name"), "<p>" + html(Store.text(app, "name")) + "</p>");
            }
        });

        // search: keyword (in a topic's title or text), isPicture (1: topics with a picture
        // only), page, pageSize -> topics, latest reply first
        server.route("plaza/search", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                String keyword = r.str("keyword").trim().toLowerCase();
                Map<String, Object> viewer = r.user();
                final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> topic : store.table("topics")) {
                    if (topic.containsKey("status") && Store.num(topic, "status") == 0) continue;
                    String text = (Store.text(topic, "title") + " " + blocksText(topic.get("content"))).toLowerCase();
                    if (keyword.isEmpty() || !text.contains(keyword)) continue;
                    Map<String, Object> t = BoardTopicApi.topicRow(store, topic, viewer);
                    String pic = Store.text(t, "pic_path");
                    if (r.integer("isPicture", 0) == 1 && pic.isEmpty()) continue;
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("topic_id", t.get("topic_id"));
                    row.put("board_id", t.get("board_id"));
                    row.put("forum_id", Store.num(store.settings, "forum_id"));
                    row.put("user_id", t.get("user_id"));
                    row.put("baike_type", r.integer("baikeType", 0));
                    row.put("title", t.get("title"));
                    row.put("user_nick_name", t.get("user_nick_name"));
                    row.put("summary", t.get("content"));
                    row.put("pic_path", pic.isEmpty() ? "" : absolute(Store.text(t, "base_url") + pic));
                    row.put("last_reply_date", t.get("last_reply_date"));
                    rows.add(row);
                }
                Collections.sort(rows, new Comparator<Map<String, Object>>() {
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return Long.compare(Store.num(b, "last_reply_date"), Store.num(a, "last_reply_date"));
                    }
                });
                return ForumServer.page(rows, r.integer("page", 1), r.integer("pageSize", 20));
            }
        });

        // ---- third-party sign-in pages (platform/sina/login.php, platform/qq/login.php): the
        // platform's own sign-in (an account name); then on to the forum's success.php with
        // the sign-in answer as the query, or to fail.php

        server.route("platform", new ForumServer.Handler() {
            public Object handle(ForumServer.Request r) {
                if (r.path.endsWith("success.php")) {
                    return page("Signed in", "<p>Signed in.</p>");
                }
                if (r.path.endsWith("fail.php")) {
                    return page("Sign-in failed", "<p>The sign-in failed.</p>");
                }
                String platform = platformName(r.path);
                if (platform == null) return notFound();
                long platformId = r.lng("platformId", 0);
                if (r.params.containsKey("cancel")) {
                    return redirect(ForumServer.baseUrl() + "platform/fail.php");
                }
                if (!r.params.containsKey("account")) {
                    String self = r.path.substring(r.path.lastIndexOf('/') + 1);
                    return page("Sign in with " + platform, "<form action=\"" + self + "\" method=\"get\">"
                            + "<input type=\"hidden\" name=\"platformId\" value=\"" + platformId + "\">"
                            + "<p>" + html(platform) + " account: <input name=\"account\"></p>"
                            + "<p><input type=\"submit\" value=\"Authorize\"> "
                            + "<input type=\"submit\" name=\"cancel\" value=\"Cancel\"></p></form>");
                }
                // Any non-empty account name signs in here and no password is asked for or
                // checked, unlike a real Sina or QQ sign-in page, which requires the account's
                // credentials. The open id is built from the platform and account name in lower
                // case, so the same name on the same platform always gets the same open id.
                String account = r.str("account").trim();
                if (account.isEmpty()) {
                    return redirect(ForumServer.baseUrl() + "platform/fail.php");
                }
                String openId = platform.toLowerCase() + "-" + account.toLowerCase();
                Map<String, Object> answer = UserApi.openPlatformReply(store, openId, platformId,
                        UUID.randomUUID().toString().replace("-", ""));
                if (Store.num(answer, "register") == 1) answer.put("nickname", account);
                return redirect(ForumServer.baseUrl() + "platform/success.php?" + encode(Json.write(answer)));
            }
        });
    }

    // ---- helpers

    private static boolean isBound(Map<String, Object> site, long userId) {
        Object users = site.get("bound_users");
        if (!(users instanceof List)) return false;
        for (Object u : (List<?>) users) {
            if (Store.same(u, userId)) return true;
        }
        return false;
    }

    /** "Sina" or "QQ" for platform/sina/... and platform/qq/..., else null. */
    private static String platformName(String path) {
        if (path.startsWith("platform/sina/")) return "Sina";
        if (path.startsWith("platform/qq/")) return "QQ";
        return null;
    }

    /** Compares dotted versions number by number ("1.10" is after "1.9"); a missing part is 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? number(pa[i]) : 0;
            long y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) return Long.compare(x, y);
        }
        return 0;
    }

    private static long number(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The text blocks (type 0) of stored content, joined. */
    private static String blocksText(Object blocks) {
        StringBuilder b = new StringBuilder();
        if (blocks instanceof List) {
            for (Object o : (List<?>) blocks) {
                if (o instanceof Map && Store.num(cast(o), "type") == 0) {
                    b.append(' ').append(Store.text(cast(o), "text"));
                }
            }
        }
        return b.toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    private static long lastNumber(String path) {
        return number(path.substring(path.lastIndexOf('/') + 1));
    }

    private static String absolute(String url) {
        return url.isEmpty() || url.startsWith("http") ? url : ForumServer.baseUrl() + url;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title)
                + "</title></head><body>" + body + "</body></html>";
    }

    private static ForumServer.Reply redirect(String location) {
        return new ForumServer.Reply(302, "text/html; charset=utf-8",
                ("<a href=\"" + html(location) + "\">continue</a>").getBytes(StandardCharsets.UTF_8), location);
    }

    private static ForumServer.Reply notFound() {
        return new ForumServer.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
    }
}
