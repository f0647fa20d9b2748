// Stand-in for the app's backend server: the in-memory records of StubServer. Each resource is a
// list of JSON objects (first filled from data.json); the joins add what the app's screens read
// next to a record (author, counts, the caller's like/fav/follow flags, goods of a cart row...).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {
    static final Set<String> PAGING = new HashSet<>(Arrays.asList("page", "limit", "order", "sidx", "sort", "token"));
    /** Filters on these fields match a part of the value (search boxes, area names); others match whole values. */
    static final Set<String> TEXT = new HashSet<>(Arrays.asList("content", "title", "name", "location", "address",
            "productname", "storename", "goodsname", "realname", "goodat", "label"));

    static class Upload {
        final String type;
        final byte[] data;

        Upload(String filename, String partType, byte[] data) {
            String t = URLConnection.guessContentTypeFromName(filename);
            this.type = t != null ? t : partType.isEmpty() || partType.startsWith("multipart/")
                    ? "application/octet-stream" : partType;
            this.data = data;
        }
    }

    final Map<String, List<JsonObject>> tables = new HashMap<>();
    final Map<String, Upload> files = new HashMap<>();
    final JsonObject categories, weather;
    private long nextId = 1000;

    Store(InputStream in) {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        categories = data.getAsJsonObject("category");
        weather = data.getAsJsonObject("weather");
        for (Map.Entry<String, JsonElement> e : data.entrySet())
            if (e.getValue().isJsonArray())
                for (JsonElement r : e.getValue().getAsJsonArray()) table(e.getKey()).add(r.getAsJsonObject());
        // files the starting records name (covers, audio sections), base64 in data.json
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("files").entrySet())
            files.put(e.getKey(), new Upload(e.getKey(), "", Base64.getDecoder().decode(e.getValue().getAsString())));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) tables.put(name, t = new ArrayList<>());
        return t;
    }

    /** Records not removed with status "9", newest first. */
    List<JsonObject> live(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : table(table)) if (!"9".equals(str(r, "status"))) out.add(r);
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(idNum(b), idNum(a));
            }
        });
        return out;
    }

    private static long idNum(JsonObject r) {
        try {
            return Long.parseLong(str(r, "id"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : live(table)) if (!value.isEmpty() && value.equals(str(r, key))) out.add(r);
        return out;
    }

    JsonObject find(String table, String key, String value) {
        List<JsonObject> l = where(table, key, value == null ? "" : value);
        return l.isEmpty() ? null : l.get(0);
    }

    int count(String table, String host) {
        return where(table, "host", host).size();
    }

    JsonObject mine(String table, String host, String uid) {
        for (JsonObject r : where(table, "host", host)) if (str(r, "createuser").equals(uid)) return r;
        return null;
    }

    static boolean owns(JsonObject rec, String uid) {
        return uid.equals(str(rec, "userid")) || uid.equals(str(rec, "createuser"));
    }

    /** Live records matching every non-empty request field that is a field of the resource (others are ignored). */
    List<JsonObject> filter(String table, JsonObject params, String... skip) {
        List<String> skipped = Arrays.asList(skip);
        Set<String> known = new HashSet<>();
        for (JsonObject r : table(table)) known.addAll(r.keySet());
        List<JsonObject> out = new ArrayList<>();
        rows:
        for (JsonObject r : live(table)) {
            for (Map.Entry<String, JsonElement> p : params.entrySet()) {
                String k = p.getKey();
                if (PAGING.contains(k) || skipped.contains(k) || !p.getValue().isJsonPrimitive()) continue;
                String want = p.getValue().getAsString().trim();
                if (want.isEmpty() || !known.contains(k)) continue;
                String have = str(r, k);
                if (TEXT.contains(k) ? !have.contains(want) : !have.equals(want)) continue rows;
            }
            out.add(r);
        }
        return out;
    }

    JsonObject insert(String table, JsonObject fields, String uid) {
        JsonObject rec = new JsonObject();
        merge(rec, fields);
        rec.addProperty("id", newId());
        if (uid != null) {
            rec.addProperty("userid", uid);
            rec.addProperty("createuser", uid);
        }
        if (str(rec, "createtime").isEmpty()) rec.addProperty("createtime", now());
        if (str(rec, "status").isEmpty()) rec.addProperty("status", "1");
        table(table).add(rec);
        return rec;
    }

    static void merge(JsonObject rec, JsonObject fields) {
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            String k = e.getKey();
            if (PAGING.contains(k) || k.equals("id") || k.equals("userid") || k.equals("createuser")) continue;
            rec.add(k, e.getValue().isJsonPrimitive() ? new JsonPrimitive(e.getValue().getAsString()) : e.getValue().deepCopy());
        }
    }

    static JsonObject page(List<JsonObject> rows, JsonObject params) {
        int page = Math.max(1, parse(params, "page", 1)), limit = Math.max(1, parse(params, "limit", 10));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < rows.size() && i < page * limit; i++) list.add(rows.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("currPage", page);
        o.addProperty("pageSize", limit);
        o.addProperty("totalCount", rows.size());
        o.addProperty("totalPage", (rows.size() + limit - 1) / limit);
        o.add("list", list);
        return o;
    }

    private static int parse(JsonObject params, String key, int dflt) {
        try {
            return Integer.parseInt(str(params, key).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    JsonObject publicUser(String id) {
        JsonObject u = find("user", "id", id);
        JsonObject o = u == null ? new JsonObject() : u.deepCopy();
        o.remove("pwd");
        if (u == null) {
            o.addProperty("id", id);
            o.addProperty("username", "");
            o.addProperty("headpic", "");
        }
        return o;
    }

    /** The expert record of a user, or one with empty fields (the app hides the expert card for an empty id). */
    JsonObject expertOf(String userid) {
        JsonObject e = find("expert", "createuser", userid);
        if (e != null) return e.deepCopy();
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "headpic", "realname", "technicaltitle", "goodat", "professionalfield"})
            o.addProperty(k, "");
        return o;
    }

    JsonObject out(String table, JsonObject rec, String uid) {
        JsonObject o = rec.deepCopy();
        String id = str(rec, "id");
        switch (table) {
            case "apparticle":
                o.add("ue", publicUser(str(rec, "userid")));
                o.addProperty("likecnt", count("like", id));
                o.addProperty("likeflag", mine("like", id, uid) == null ? 0 : 1);
                o.addProperty("favcnt", count("fav", id));
                o.addProperty("favflag", mine("fav", id, uid) == null ? 0 : 1);
                o.addProperty("commentcnt", count("comment", id));
                o.addProperty("visitcnt", num(rec, "visitcnt"));
                o.addProperty("focuscnt", count("focus", str(find("expert", "createuser", str(rec, "userid")), "id")));
                break;
            case "avcourse":
                o.add("expert", expertOf(str(rec, "userid")));
                for (String k : new String[]{"title", "content", "img", "playurl"})
                    if (!o.has(k)) o.addProperty(k, "");
                if (!o.has("children")) o.add("children", new JsonArray());
                for (JsonElement c : o.getAsJsonArray("children"))
                    for (String k : new String[]{"id", "title", "content", "img", "createtime", "attachment", "duration", "playurl"})
                        if (!c.getAsJsonObject().has(k)) c.getAsJsonObject().addProperty(k, "");
                break;
            case "comment":
                o.add("userEntity", publicUser(str(rec, "createuser")));
                break;
            case "store":
                o.addProperty("focusflag", mine("focus", id, uid) == null ? "0" : "1");
                break;
            case "mallgoods":
                o.addProperty("commentcnt", count("comment", id));
                break;
            case "fav":
                for (String t : new String[]{"mallgoods", "goods", "bast", "apparticle", "avcourse", "store"}) {
                    JsonObject host = find(t, "id", str(rec, "host"));
                    if (host != null) {
                        o.add("hostDetail", out(t, host, uid));
                        break;
                    }
                }
                break;
            case "focus":
                o.addProperty("hosttype", num(rec, "hosttype"));
                o.addProperty("liketype", 0);
                break;
            case "goldcoin":
                o.addProperty("amount", num(rec, "amount"));
                break;
            case "shoppingtrolley":
                JsonObject goods = find("mallgoods", "id", str(rec, "goodsid"));
                if (goods != null) o.add("goods", out("mallgoods", goods, uid));
                break;
            case "userorder":
                o.addProperty("status", num(rec, "status"));
                o.remove("traces");
                if (!o.has("goods")) o.add("goods", new JsonArray());
                for (JsonElement line : o.getAsJsonArray("goods")) {
                    JsonObject g = find("mallgoods", "id", str(line.getAsJsonObject(), "goodsid"));
                    if (g != null) line.getAsJsonObject().add("goodsinfo", out("mallgoods", g, uid));
                }
                break;
            case "salereturn":
                JsonObject order = find("userorder", "orderno", str(rec, "orderno"));
                o.add("goods", order == null ? new JsonArray() : out("userorder", order, uid).get("goods"));
                break;
            default:
                break;
        }
        return o;
    }

    List<JsonObject> out(String table, List<JsonObject> rows, String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : rows) l.add(out(table, r, uid));
        return l;
    }
}
