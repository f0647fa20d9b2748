// Stand-in for the app's backend server: the endpoints of StubServer. Replies use the envelope
// {"code":200,"msg":...} with the payload key each screen parses (page, data, data.list, ...);
// code 204 (401 under bast/ and useraddress/) means the token header names no logged-in user.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubserver.Store.num;
import static stubserver.Store.str;

class Backend {
    /** Paths answered without a logged-in user; every other path needs the token header. */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("login", "register", "sms/sendcode",
            "resetpwdbysmscode", "uploadfile", "files", "category", "area", "cms/list", "cms/info",
            "apparticle/list", "apparticle/info", "comment/fetch", "expert/listtop", "expert/list", "expert/aboutme",
            "bast/list", "bast/info", "store/list", "goods/list", "goods/info", "mall/goods", "chainstore/list",
            "avcourse/videobanner", "avcourse/list", "avcourse/info", "txgroup/search"));

    private final Store db;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Backend(Store db) {
        this.db = db;
    }

    synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    static JsonObject msg(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject ok() {
        return msg(200, "操作成功");
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r);
        return a;
    }

    synchronized Object handle(StubServer.Req r) {
        switch (r.seg(0)) {
            case "weather":
                return weather(r.seg(1).replace(".json", ""));
            case "kdniao":
                return track(r);
            case "LovepeasantsH5":
                return Pages.page(db, r.seg(2), r.s("id"), tokens.get(r.s("token")));
            case "app":
                break;
            default:
                return null;
        }
        String res = r.seg(1), act = r.seg(2), arg = r.seg(3);
        String key = PUBLIC.contains(res) ? res : res + "/" + act;
        if (res.equals("mall")) key = "mall/goods";
        JsonObject me = db.find("user", "id", tokens.get(r.token));
        String uid = me == null ? null : str(me, "id");
        if (uid == null && !PUBLIC.contains(key) && !(key.equals("store/info") && !arg.isEmpty()))
            return msg(res.equals("bast") || res.equals("useraddress") ? 401 : 204, "用户未登录");
        switch (key) {
            case "login": return login(r);
            case "register": return register(r);
            case "sms/sendcode": return sendCode(r);
            case "resetpwdbysmscode": return resetBySms(r);
            case "resetpwd/": return changePassword(r, me);
            case "bindphone/": return bindPhone(r, me);
            case "use/realname": return updateUser(me, r, "realname", "idcard");
            case "use/updateuserinfo": return updateUser(me, r, "headpic", "username", "sex", "birth");
            case "uploadfile": return upload(r);
            case "im/usersig": return imSig(uid);
            case "files": return db.files.get(act);
            case "category": return ok("data", category(act));
            case "area": return array(areas(act));
            case "usersign/sign": return sign(r, uid);
            case "goldcoin/save": return coins(r, uid);
            case "goldcoin/count": return goldCount(uid);
            case "goldcoin/list": return ok("page", Store.page(db.out("goldcoin", db.where("goldcoin", "userid", uid), uid), r.p));
            case "cms/info": return info("cmsArticle", "cms", arg, uid, false);
            case "apparticle/list": return ok("page", Store.page(db.out("apparticle", db.filter("apparticle", r.p), uid), r.p));
            case "apparticle/listme": return ok("page", Store.page(db.out("apparticle", mineOnly(db.filter("apparticle", r.p), uid), uid), r.p));
            case "apparticle/listmejoin": return ok("page", Store.page(db.out("apparticle", joined(uid), uid), r.p));
            case "apparticle/info": return articleInfo(arg, uid);
            case "apparticle/save": return r.s("content").isEmpty() ? msg(500, "内容不能为空") : save("apparticle", r, uid);
            case "apparticle/delete": return delete("apparticle", r.ids(arg), uid);
            case "like/save": return toggle("like", r, uid, !"1".equals(r.s("liketype")));
            case "fav/save": return toggle("fav", r, uid, !"9".equals(r.s("status")));
            case "fav/delete": return favDelete(r, uid);
            case "fav/list": return favList(r, uid);
            case "focus/save": return toggle("focus", r, uid, !"1".equals(r.s("liketype")));
            case "focus/list": return ok("page", Store.page(db.out("focus", mineOnly(db.filter("focus", r.p), uid), uid), r.p));
            case "share/save": return toggle("share", r, uid, true);
            case "comment/fetch": return ok("data", Store.page(db.out("comment", db.filter("comment", r.p, "createuser"), uid), r.p));
            case "comment/save": return r.s("content").isEmpty() ? msg(500, "评论内容不能为空") : save("comment", r, uid);
            case "expert/listtop": return ok("data", array(top(r.s("service"))));
            case "expert/list": return ok("page", Store.page(teaching(db.filter("expert", r.p), r.s("avcateory")), r.p));
            case "expert/aboutme": return aboutMe(arg);
            case "expert/save": return saveOnce("expert", r, uid);
            case "bast/list": return ok("data", Store.page(db.filter("bast", r.p), r.p));
            case "store/list": return ok("page", Store.page(db.out("store", db.filter("store", r.p), uid), r.p));
            case "store/info": return arg.isEmpty() ? myStore(uid) : ok("data", array(byIds("store", arg, uid)));
            case "store/save": return saveOnce("store", r, uid);
            case "goods/list": return ok("page", Store.page(sorted(db.filter("goods", r.p), r.s("sidx"), r.s("order")), r.p));
            case "goods/info": return ok("goods", array(byIds("goods", arg, uid)));
            case "mall/goods": return mall(r, uid);
            case "chainstore/list": return ok("page", array(chainStores(r.s("areaid"))));
            case "shoppingtrolley/save": return addToCart(r, uid);
            case "shoppingtrolley/list": return ok("data", array(db.out("shoppingtrolley", db.where("shoppingtrolley", "userid", uid), uid)));
            case "shoppingtrolley/delete": return delete("shoppingtrolley", r.ids(arg), uid);
            case "userorder/save": return createOrder(r, uid);
            case "userorder/list": return ok("page", Store.page(db.out("userorder", orders(uid, r.s("status")), uid), r.p));
            case "userorder/info": return orderInfo(arg, uid);
            case "userorder/cancelorder":
            case "userorder/deleteorder":
            case "userorder/confirmaccept": return orderStep(act, arg, uid);
            case "userorder/addsalereturn": return saleReturn(r, uid);
            case "userorder/listsalereturn": return ok("data", array(db.out("salereturn", db.where("salereturn", "userid", uid), uid)));
            case "wxpay/unifiedorder": return prepay(arg, uid);
            case "useraddress/list": return ok("page", Store.page(addresses(uid), r.p));
            case "useraddress/save":
            case "useraddress/update": return saveAddress(r, uid);
            case "useraddress/delete": return delete("useraddress", r.ids(arg), uid);
            case "useraddress/info": return info("useraddress", "useraddress", arg, uid, false);
            case "invoice/list": return ok("data", array(db.out("invoice", db.where("invoice", "userid", uid), uid)));
            case "avcourse/videobanner": return ok("data", array(videoBanner()));
            case "avcourse/list":
                JsonObject byExpert = db.find("expert", "id", r.s("userid"));  // the expert pages send the expert id
                if (byExpert != null) r.p.addProperty("userid", str(byExpert, "createuser"));
                return ok("data", Store.page(db.out("avcourse", db.filter("avcourse", r.p), uid), r.p).get("list"));
            case "avcourse/info": return courseInfo(arg, uid);
            case "avcourse/save": return saveCourse(r, uid);
            case "avcourse/update": return saveCourse(r, uid);
            case "avcourse/delete": return deleteCourse(r.ids(arg), uid);
            case "txgroup/search": return ok("page", Store.page(groups(r.s("keyword")), r.p));
            case "txgroup/notify": return notifyGroup(r, uid);
            default:
                return generic(res, act, arg, r, uid);
        }
    }

    private Object generic(String table, String act, String arg, StubServer.Req r, String uid) {
        switch (act) {
            case "save": return save(table, r, uid);
            case "update": return update(table, r.p, uid);
            case "info": return info("data", table, arg, uid, true);
            case "delete": return delete(table, r.ids(arg), uid);
            case "list": return ok("page", Store.page(db.out(table, db.filter(table, r.p), uid), r.p));
            default: return null;
        }
    }

    private JsonObject save(String table, StubServer.Req r, String uid) {
        db.insert(table, r.p, uid);
        return ok();
    }

    private JsonObject update(String table, JsonObject fields, String uid) {
        JsonObject rec = db.find(table, "id", str(fields, "id"));
        if (rec == null) return msg(500, "记录不存在");
        if (!Store.owns(rec, uid)) return msg(500, "没有权限修改该记录");
        Store.merge(rec, fields);
        rec.addProperty("updatetime", Store.now());
        return ok();
    }

    /** Applications kept once per user (expert, store): a second save replaces the first. The stand-in approves them at once. */
    private JsonObject saveOnce(String table, StubServer.Req r, String uid) {
        JsonObject rec = db.find(table, "createuser", uid);
        if (rec == null) rec = db.insert(table, r.p, uid);
        else Store.merge(rec, r.p);
        rec.addProperty("status", "1");
        rec.addProperty("audit", "1");
        rec.addProperty("audittime", Store.now());
        return ok();
    }

    private JsonObject info(String key, String table, String id, String uid, boolean asList) {
        List<JsonObject> rows = byIds(table, id, uid);
        if (rows.isEmpty()) return msg(500, "记录不存在");
        return ok(key, asList ? array(rows) : rows.get(0));
    }

    private List<JsonObject> byIds(String table, String ids, String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject rec = db.find(table, "id", id.trim());
            if (rec != null) out.add(db.out(table, rec, uid));
        }
        return out;
    }

    private JsonObject delete(String table, List<String> ids, String uid) {
        for (Iterator<JsonObject> it = db.table(table).iterator(); it.hasNext(); ) {
            JsonObject rec = it.next();
            if (ids.contains(str(rec, "id")) && Store.owns(rec, uid)) it.remove();
        }
        return ok();
    }

    private static List<JsonObject> mineOnly(List<JsonObject> rows, String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) if (Store.owns(r, uid)) out.add(r);
        return out;
    }

    private JsonObject login(StubServer.Req r) {
        JsonObject user = db.find("user", "phonenumber", r.s("mobile"));
        if (user == null || !str(user, "pwd").equals(r.s("password"))) return msg(500, "手机号或密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(user, "id"));
        JsonObject o = msg(200, "登录成功");
        o.addProperty("token", token);
        o.add("data", db.publicUser(str(user, "id")));
        JsonObject expert = db.find("expert", "createuser", str(user, "id"));
        if (expert != null) o.add("expert", expert);
        return o;
    }

    private JsonObject imSig(String uid) {
        JsonObject o = msg(200, "操作成功");
        o.addProperty("sig", uid + "." + UUID.randomUUID().toString().replace("-", ""));
        return o;
    }

    private JsonObject sendCode(StubServer.Req r) {
        String phone = r.s("mobile"), type = r.s("codeType");
        if (!phone.matches("1\\d{10}")) return msg(500, "手机号码格式不正确");
        JsonObject user = db.find("user", "phonenumber", phone);
        if (("0".equals(type) || "3".equals(type)) && user != null) return msg(500, "该手机号已被注册");
        if ("1".equals(type) && user == null) return msg(500, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // No text message is sent here: the code is only printed to the server's output and kept
        // in smsCodes, where checkCode and lastSmsCode read it.
        System.out.println("[stubserver] SMS code for " + phone + " (codeType " + type + "): " + code);
        return msg(200, "发送成功");
    }

    private String checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return "验证码错误";
        smsCodes.remove(phone);
        return null;
    }

    private JsonObject register(StubServer.Req r) {
        String phone = r.s("mobile"), pwd = r.s("password");
        if (db.find("user", "phonenumber", phone) != null) return msg(500, "该手机号已注册");
        if (pwd.isEmpty()) return msg(500, "密码不能为空");
        String err = checkCode(phone, r.s("code"));
        if (err != null) return msg(500, err);
        JsonObject fields = new JsonObject();
        fields.addProperty("phonenumber", phone);
        fields.addProperty("pwd", pwd);
        fields.addProperty("username", phone);
        db.insert("user", fields, null);
        return msg(200, "注册成功");
    }

    private JsonObject resetBySms(StubServer.Req r) {
        JsonObject user = db.find("user", "phonenumber", r.s("mobile"));
        if (user == null) return msg(500, "该手机号未注册");
        if (r.s("newPassword").isEmpty()) return msg(500, "新密码不能为空");
        String err = checkCode(r.s("mobile"), r.s("code"));
        if (err != null) return msg(500, err);
        user.addProperty("pwd", r.s("newPassword"));
        return msg(200, "密码修改成功");
    }

    private JsonObject changePassword(StubServer.Req r, JsonObject me) {
        if (!str(me, "pwd").equals(r.s("password"))) return msg(500, "原密码错误");
        if (r.s("newPassword").isEmpty()) return msg(500, "新密码不能为空");
        me.addProperty("pwd", r.s("newPassword"));
        return msg(200, "密码修改成功");
    }

    private JsonObject bindPhone(StubServer.Req r, JsonObject me) {
        String phone = r.s("mobile");
        JsonObject other = db.find("user", "phonenumber", phone);
        if (other != null && other != me) return msg(500, "该手机号已被绑定");
        String err = checkCode(phone, r.s("code"));
        if (err != null) return msg(500, err);
        me.addProperty("phonenumber", phone);
        return msg(200, "绑定成功");
    }

    private JsonObject updateUser(JsonObject me, StubServer.Req r, String... keys) {
        if (keys[0].equals("realname") && (r.s("realname").isEmpty() || r.s("idcard").isEmpty()))
            return msg(500, "姓名和身份证号不能为空");
        for (String k : keys) if (r.p.has(k)) me.addProperty(k, r.s(k));
        return ok();
    }

    private JsonObject upload(StubServer.Req r) {
        if (r.files.isEmpty()) return msg(500, "没有上传文件");
        String uuid = UUID.randomUUID().toString().replace("-", "");
        db.files.put(uuid, r.files.get(0));
        return ok("uuid", new com.google.gson.JsonPrimitive(uuid));
    }

    private List<JsonObject> areas(String pid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : db.table("area")) if (str(a, "pid").equals(pid)) out.add(a);
        return out;
    }

    private JsonArray category(String id) {
        JsonArray out = new JsonArray();
        JsonArray names = db.categories.has(id) ? db.categories.getAsJsonArray(id) : new JsonArray();
        for (int i = 0; i < names.size(); i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", id + String.format("%02d", i + 1));
            c.addProperty("pid", id);
            c.addProperty("name", names.get(i).getAsString());
            c.addProperty("ico", "");
            c.addProperty("status", "1");
            out.add(c);
        }
        return out;
    }

    private boolean signedToday(String uid) {
        for (JsonObject s : db.where("usersign", "userid", uid)) if (str(s, "signdate").equals(Store.today())) return true;
        return false;
    }

    /** GET: 200 not signed yet today, 500 signed; POST: signs for today. */
    private JsonObject sign(StubServer.Req r, String uid) {
        boolean signed = signedToday(uid);
        if (r.method.equals("GET")) return signed ? msg(500, "今日已签到") : msg(200, "今日未签到");
        if (signed) return msg(500, "今日已签到");
        JsonObject fields = new JsonObject();
        fields.addProperty("signdate", Store.today());
        db.insert("usersign", fields, uid);
        return msg(200, "签到成功");
    }

    /** Sign-in coins (typeid 5): 5 coins, once a day, after the day's sign-in. */
    private JsonObject coins(StubServer.Req r, String uid) {
        if (!"5".equals(r.s("typeid"))) return msg(500, "不支持的金币类型");
        if (!signedToday(uid)) return msg(500, "请先签到");
        for (JsonObject c : db.where("goldcoin", "userid", uid))
            if ("5".equals(str(c, "typeid")) && str(c, "createtime").startsWith(Store.today())) return msg(500, "今日签到金币已领取");
        JsonObject fields = new JsonObject();
        fields.addProperty("typeid", "5");
        fields.addProperty("amount", "5");
        db.insert("goldcoin", fields, uid);
        return ok();
    }

    private JsonObject goldCount(String uid) {
        int sum = 0;
        for (JsonObject c : db.where("goldcoin", "userid", uid)) sum += num(c, "amount");
        JsonObject o = ok();
        o.addProperty("count", sum);
        return o;
    }

    private JsonObject articleInfo(String id, String uid) {
        JsonObject rec = db.find("apparticle", "id", id);
        if (rec == null) return msg(500, "记录不存在");
        rec.addProperty("visitcnt", num(rec, "visitcnt") + 1);
        return info("data", "apparticle", id, uid, true);
    }

    private List<JsonObject> joined(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : db.live("apparticle"))
            if (!Store.owns(a, uid) && (db.mine("comment", str(a, "id"), uid) != null || db.mine("like", str(a, "id"), uid) != null))
                out.add(a);
        return out;
    }

    /** like / fav / focus / share records keyed by (caller, host): on adds one, off removes it (by host, or by record id). */
    private JsonObject toggle(String table, StubServer.Req r, String uid, boolean on) {
        String host = r.s("host"), id = r.s("id");
        if (!on) {
            for (Iterator<JsonObject> it = db.table(table).iterator(); it.hasNext(); ) {
                JsonObject x = it.next();
                if (uid.equals(str(x, "createuser")) && (host.isEmpty() ? id.equals(str(x, "id")) : host.equals(str(x, "host"))))
                    it.remove();
            }
            return ok();
        }
        if (host.isEmpty()) return msg(500, "操作对象不能为空");
        if (db.mine(table, host, uid) == null) {
            JsonObject rec = db.insert(table, r.p, uid);
            rec.addProperty("status", table.equals("fav") ? "0" : "1");
            if (table.equals("fav") && str(rec, "favtype").isEmpty()) rec.addProperty("favtype", "0");
        }
        return ok();
    }

    private JsonObject favDelete(StubServer.Req r, String uid) {
        List<String> hosts = r.ids("");
        for (Iterator<JsonObject> it = db.table("fav").iterator(); it.hasNext(); ) {
            JsonObject f = it.next();
            if (uid.equals(str(f, "createuser")) && hosts.contains(str(f, "host"))) it.remove();
        }
        return ok();
    }

    /** The mall's collect wallet sends no favtype: it lists mall goods (favtype 0). */
    private JsonObject favList(StubServer.Req r, String uid) {
        JsonObject params = r.p.deepCopy();
        if (r.s("favtype").isEmpty()) params.addProperty("favtype", "0");
        return ok("page", Store.page(db.out("fav", mineOnly(db.filter("fav", params), uid), uid), params));
    }

    private List<JsonObject> top(String service) {
        List<JsonObject> experts = new ArrayList<>(db.live("expert"));
        final Map<JsonObject, Integer> score = new HashMap<>();
        for (JsonObject e : experts) {
            String id = str(e, "id"), user = str(e, "createuser");
            int s = 0;
            if (service.equals("fans")) s = db.count("focus", id);
            if (service.equals("answer")) s = db.where("apparticle", "eid", id).size() + db.where("comment", "createuser", user).size();
            if (service.equals("like"))
                for (JsonObject a : db.where("apparticle", "userid", user)) s += db.count("like", str(a, "id"));
            score.put(e, s);
        }
        if (service.equals("recommend")) Collections.reverse(experts);
        if (service.equals("fans") || service.equals("answer") || service.equals("like")) {
            Collections.sort(experts, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return score.get(b) - score.get(a);
                }
            });
        }
        return experts.size() > 10 ? experts.subList(0, 10) : experts;
    }

    private JsonObject aboutMe(String ids) {
        List<JsonObject> experts = byIds("expert", ids, null);
        if (experts.isEmpty()) return msg(500, "专家不存在");
        JsonObject first = experts.get(0), o = ok();
        String user = str(first, "createuser");
        o.addProperty("focuscnt", db.count("focus", str(first, "id")));
        o.addProperty("avcoursecnt", db.where("avcourse", "userid", user).size());
        o.addProperty("groupcnt", db.where("txgroup", "userid", user).size());
        o.add("expert", first);
        o.add("experts", array(experts));
        return o;
    }

    private JsonObject myStore(String uid) {
        JsonObject store = db.find("store", "createuser", uid);
        JsonObject o = ok();
        if (store != null) o.add("store", db.out("store", store, uid));
        return o;
    }

    /** sidx is a field name (goods: currentprice) or the mall's 1 = sales (most first), 2 = price; order 1 = descending. */
    private static List<JsonObject> sorted(List<JsonObject> rows, String sidx, String order) {
        final String field = sidx.equals("1") ? "sales" : sidx.equals("2") ? "currentprice" : sidx.equals("0") ? "" : sidx;
        final boolean desc = sidx.equals("1") || "1".equals(order);
        if (field.isEmpty()) return rows;
        List<JsonObject> out = new ArrayList<>(rows);
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Double.compare(number(a, field), number(b, field));
                return desc ? -c : c;
            }
        });
        return out;
    }

    private static double number(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject mall(StubServer.Req r, String uid) {
        String last = r.seg(r.path.size() - 1);
        if (last.equals("ad")) return ok("mallgoods", array(db.out("mallgoods", db.where("mallgoods", "ad", "1"), uid)));
        if (last.equals("hotsale"))
            return ok("data", Store.page(db.out("mallgoods", sorted(db.live("mallgoods"), "1", ""), uid), r.p));
        List<JsonObject> rows = sorted(db.filter("mallgoods", r.p), r.s("sidx"), r.s("order"));
        return ok("page", Store.page(db.out("mallgoods", rows, uid), r.p));
    }

    private List<JsonObject> chainStores(String areaid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : db.live("chainstore")) {
            String a = str(s, "areaid");
            while (!areaid.isEmpty() && !a.isEmpty() && !a.equals(areaid)) a = str(db.find("area", "id", a), "pid");
            if (areaid.isEmpty() || a.equals(areaid)) out.add(s);
        }
        return out;
    }

    private JsonObject addToCart(StubServer.Req r, String uid) {
        if (db.find("mallgoods", "id", r.s("goodsid")) == null) return msg(500, "商品不存在");
        int n = Math.max(1, (int) number(r.p, "goodsnum"));
        for (JsonObject row : db.where("shoppingtrolley", "userid", uid)) {
            if (str(row, "goodsid").equals(r.s("goodsid")) && str(row, "prodparams").equals(r.s("prodparams"))) {
                row.addProperty("goodsnum", String.valueOf(num(row, "goodsnum") + n));
                return ok();
            }
        }
        JsonObject row = db.insert("shoppingtrolley", r.p, uid);
        row.remove("goods");
        row.addProperty("goodsnum", String.valueOf(n));
        return ok();
    }

    private List<JsonObject> orders(String uid, String status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : db.where("userorder", "userid", uid))
            if (status.isEmpty() || status.equals(String.valueOf(step(o)))) out.add(o);
        return out;
    }

    /** 0 await payment, 1 paid, 2 shipped, 3 received; -1 closed. */
    private static int step(JsonObject o) {
        if (num(o, "status") != 1) return -1;
        if ("1".equals(str(o, "receiptstatus"))) return 3;
        if ("1".equals(str(o, "shipstatus"))) return 2;
        return "1".equals(str(o, "paystatus")) ? 1 : 0;
    }

    private JsonObject myOrder(String orderno, String uid) {
        JsonObject o = db.find("userorder", "orderno", orderno);
        return o != null && Store.owns(o, uid) ? o : null;
    }

    private JsonObject orderInfo(String orderno, String uid) {
        JsonObject o = myOrder(orderno, uid);
        return o == null ? msg(500, "订单不存在") : ok("userorder", db.out("userorder", o, uid));
    }

    /** Order creation: goods lines [{goodsid, goodsnum, ...}], addressid, invoiceid, message; priced from the mall goods. */
    private JsonObject createOrder(StubServer.Req r, String uid) {
        JsonArray lines = r.p.has("goods") && r.p.get("goods").isJsonArray() ? r.p.getAsJsonArray("goods") : new JsonArray();
        JsonArray stored = new JsonArray();
        double total = number(r.p, "postage");
        for (JsonElement e : lines) {
            JsonObject g = db.find("mallgoods", "id", str(e.getAsJsonObject(), "goodsid"));
            if (g == null) return msg(500, "商品不存在");
            JsonObject line = e.getAsJsonObject().deepCopy();
            line.remove("goodsinfo");
            line.addProperty("goodsprice", str(g, "currentprice"));
            stored.add(line);
            total += number(g, "currentprice") * Math.max(1, num(line, "goodsnum"));
        }
        if (stored.size() == 0) return msg(500, "订单没有商品");
        JsonObject fields = r.p.deepCopy();
        fields.remove("status");
        fields.add("goods", stored);
        JsonObject o = db.insert("userorder", fields, uid);
        o.addProperty("orderno", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + str(o, "id"));
        o.addProperty("payprice", String.format("%.2f", total));
        for (String k : new String[]{"paystatus", "shipstatus", "receiptstatus", "invoicestatus"}) o.addProperty(k, "0");
        return ok("data", db.out("userorder", o, uid));
    }

    private JsonObject orderStep(String act, String orderno, String uid) {
        JsonObject o = myOrder(orderno, uid);
        if (o == null) return msg(500, "订单不存在");
        int step = step(o);
        if (act.equals("cancelorder")) {
            if (step != 0) return msg(500, "该订单不能取消");
            o.addProperty("status", "0");
        } else if (act.equals("deleteorder")) {
            if (step != -1 && step != 3) return msg(500, "该订单不能删除");
            db.table("userorder").remove(o);
        } else {
            if (step != 2) return msg(500, "该订单尚未发货");
            o.addProperty("receiptstatus", "1");
            o.addProperty("receipttime", Store.now());
        }
        o.addProperty("updatetime", Store.now());
        return ok();
    }

    private JsonObject saleReturn(StubServer.Req r, String uid) {
        if (myOrder(r.s("orderno"), uid) == null) return msg(500, "订单不存在");
        JsonObject rec = db.insert("salereturn", r.p, uid);
        rec.addProperty("status", "0");
        rec.addProperty("audit", "0");
        rec.addProperty("types", "退货退款");
        return ok();
    }

    /** WeChat prepay parameters for an unpaid order (the app then hands them to the WeChat SDK). */
    private JsonObject prepay(String orderno, String uid) {
        JsonObject order = myOrder(orderno, uid), o = ok();
        int step = order == null ? -2 : step(order);
        o.addProperty("result_code", step == 0 ? "SUCCESS" : "FAIL");
        if (step != 0) {
            o.addProperty("err_code_des", step == -2 ? "订单不存在" : step == -1 ? "订单已关闭" : "订单已支付");
            return o;
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        // The appid and mch_id are fixed values and the prepay_id is made up locally. The sign is
        // an uppercase MD5 of four fields with no merchant key, whereas WeChat Pay signs every
        // field of its reply with the merchant's API key appended, so the WeChat SDK would not
        // accept these parameters as a real payment.
        o.addProperty("appid", "YOUR_WECHAT_APP_ID");
        o.addProperty("mch_id", "1900000109");
        o.addProperty("prepay_id", "wx" + new SimpleDateFormat("ddHHmmss").format(new Date()) + nonce.substring(0, 20));
        o.addProperty("nonce_str", nonce);
        o.addProperty("sign", md5("appid=YOUR_WECHAT_APP_ID&mch_id=1900000109&nonce_str=" + nonce + "&out_trade_no=" + orderno));
        return o;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private List<JsonObject> addresses(String uid) {
        List<JsonObject> out = new ArrayList<>(), rest = new ArrayList<>();
        for (JsonObject a : db.where("useraddress", "userid", uid)) ("1".equals(str(a, "defaultflag")) ? out : rest).add(a);
        out.addAll(rest);
        return out;
    }

    private JsonObject saveAddress(StubServer.Req r, String uid) {
        JsonObject rec;
        if (r.s("id").isEmpty()) rec = db.insert("useraddress", r.p, uid);
        else {
            JsonObject result = update("useraddress", r.p, uid);
            if (result.get("code").getAsInt() != 200) return result;
            rec = db.find("useraddress", "id", r.s("id"));
        }
        if ("1".equals(str(rec, "defaultflag")))
            for (JsonObject a : addresses(uid)) if (a != rec) a.addProperty("defaultflag", "0");
        return ok();
    }

    private List<JsonObject> videoBanner() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : db.where("avcourse", "typeid", "V")) {
            if (out.size() == 4) break;
            JsonObject b = new JsonObject();
            b.addProperty("id", str(c, "id"));
            String img = str(c, "img");
            b.addProperty("img", img.isEmpty() || img.startsWith("http") ? img : "files/" + img);
            JsonArray children = new JsonArray();
            if (c.has("children"))
                for (JsonElement ch : c.getAsJsonArray("children")) {
                    JsonObject id = new JsonObject();
                    id.addProperty("id", str(ch.getAsJsonObject(), "id"));
                    children.add(id);
                }
            b.add("children", children);
            out.add(b);
        }
        return out;
    }

    /** A course by id, or a section (video/audio child) by id with its course's expert and category. */
    private JsonObject courseInfo(String id, String uid) {
        JsonObject course = db.find("avcourse", "id", id), shown = null;
        if (course != null) shown = db.out("avcourse", course, uid);
        for (JsonObject c : db.live("avcourse")) {
            if (shown != null) break;
            for (JsonElement ch : c.has("children") ? c.getAsJsonArray("children") : new JsonArray()) {
                if (!id.equals(str(ch.getAsJsonObject(), "id"))) continue;
                shown = db.out("avcourse", c, uid);
                JsonObject parent = shown;
                shown = ch.getAsJsonObject().deepCopy();
                shown.add("expert", parent.get("expert"));
                shown.addProperty("category", str(parent, "category"));
                shown.add("children", new JsonArray());
                for (String k : new String[]{"title", "content", "img", "playurl"}) if (!shown.has(k)) shown.addProperty(k, "");
            }
        }
        if (shown == null) return ok("data", new JsonArray());
        JsonObject like = db.mine("like", id, uid), fav = db.mine("fav", id, uid);
        shown.addProperty("likecnt", db.count("like", id));
        shown.addProperty("favcnt", db.count("fav", id));
        shown.addProperty("sharecnt", db.count("share", id));
        shown.addProperty("likeflag", like == null ? "0" : str(like, "id"));
        shown.addProperty("favflag", fav == null ? "0" : str(fav, "id"));
        shown.addProperty("focusflag", db.mine("focus", str(shown.getAsJsonObject("expert"), "id"), uid) == null ? "0" : "1");
        JsonArray data = new JsonArray();
        data.add(shown);
        return ok("data", data);
    }

    /** avcourse/save and avcourse/update: sections keep their id when sent again with the same attachment. */
    private JsonObject saveCourse(StubServer.Req r, String uid) {
        JsonObject course = r.s("id").isEmpty() ? null : db.find("avcourse", "id", r.s("id"));
        if (!r.s("id").isEmpty() && (course == null || !Store.owns(course, uid))) return msg(500, "课程不存在");
        JsonArray old = course != null && course.has("children") ? course.getAsJsonArray("children") : new JsonArray();
        JsonArray children = new JsonArray();
        if (r.p.has("children") && r.p.get("children").isJsonArray())
            for (JsonElement e : r.p.getAsJsonArray("children")) {
                JsonObject ch = e.getAsJsonObject().deepCopy();
                for (JsonElement o : old)
                    if (str(ch, "id").isEmpty() && !str(ch, "attachment").isEmpty()
                            && str(ch, "attachment").equals(str(o.getAsJsonObject(), "attachment")))
                        ch.addProperty("id", str(o.getAsJsonObject(), "id"));
                if (str(ch, "id").isEmpty()) ch.addProperty("id", db.newId());
                if (str(ch, "createtime").isEmpty()) ch.addProperty("createtime", Store.now());
                children.add(ch);
            }
        if (course == null) course = db.insert("avcourse", r.p, uid);
        else Store.merge(course, r.p);
        course.add("children", children);
        return ok();
    }

    /** expert/list avcateory: only the experts with an audio course of that category. */
    private List<JsonObject> teaching(List<JsonObject> experts, String category) {
        if (category.isEmpty()) return experts;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : experts)
            for (JsonObject c : db.where("avcourse", "userid", str(e, "createuser")))
                if (str(c, "typeid").equals("A") && str(c, "category").equals(category)) {
                    out.add(e);
                    break;
                }
        return out;
    }

    private JsonObject deleteCourse(List<String> ids, String uid) {
        delete("avcourse", ids, uid);
        for (JsonObject c : db.live("avcourse")) {
            if (!Store.owns(c, uid) || !c.has("children")) continue;
            for (Iterator<JsonElement> it = c.getAsJsonArray("children").iterator(); it.hasNext(); )
                if (ids.contains(str(it.next().getAsJsonObject(), "id"))) it.remove();
        }
        return ok();
    }

    private List<JsonObject> groups(String keyword) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : db.live("txgroup"))
            if (keyword.isEmpty() || str(g, "typename").equals(keyword) || str(g, "groupname").contains(keyword)
                    || str(g, "groupdesc").contains(keyword)) out.add(g);
        return out;
    }

    private JsonObject notifyGroup(StubServer.Req r, String uid) {
        if (r.s("groupid").isEmpty()) return msg(500, "群组编号不能为空");
        JsonObject g = db.find("txgroup", "groupid", r.s("groupid"));
        if (g == null) db.insert("txgroup", r.p, uid);
        else Store.merge(g, r.p);
        return ok();
    }

    private JsonObject weather(String cityCode) {
        JsonObject o = new JsonObject();
        if (!db.weather.has(cityCode)) {
            o.addProperty("success", "0");
            o.addProperty("msg", "城市代码不存在");
            return o;
        }
        JsonObject result = db.weather.getAsJsonObject(cityCode).deepCopy();
        result.addProperty("days", Store.today());
        result.addProperty("week", new SimpleDateFormat("EEEE", java.util.Locale.CHINA).format(new Date()));
        o.addProperty("success", "1");
        o.add("result", result);
        return o;
    }

    /** Shipment traces of the order shipped under that waybill: pick-up, the stations stored with it, delivery. */
    private JsonObject track(StubServer.Req r) {
        JsonObject q = r.p;
        if (!r.s("RequestData").isEmpty()) {
            try {
                q = JsonParser.parseString(r.s("RequestData")).getAsJsonObject();
            } catch (RuntimeException ignored) {
                // plain form fields only
            }
        }
        // The shipper code and waybill number are taken as given. The tracking service checks the
        // request's EBusinessID and DataSign and answers Success false on a mismatch, but here
        // neither is checked and Success is always true. A waybill that matches no shipped order
        // just gives no traces, with State "0".
        String shipper = str(q, "ShipperCode"), code = str(q, "LogisticCode");
        JsonObject order = db.find("userorder", "shipno", code);
        if (order != null && !shipper.isEmpty() && !shipper.equals(str(order, "shipcompanycode"))) order = null;
        JsonArray traces = new JsonArray();
        if (order != null && "1".equals(str(order, "shipstatus"))) {
            traces.add(trace(str(order, "shiptime"), "【" + str(order, "shipcompany") + "】已揽收，运单号 " + code));
            if (order.has("traces")) traces.addAll(order.getAsJsonArray("traces"));
            if ("1".equals(str(order, "receiptstatus")))
                traces.add(trace(str(order, "receipttime"), "快件已签收，签收人：本人"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("EBusinessID", r.s("EBusinessID").isEmpty() ? "stubserver" : r.s("EBusinessID"));
        o.addProperty("ShipperCode", shipper);
        o.addProperty("LogisticCode", code);
        o.addProperty("Success", true);
        o.addProperty("State", traces.size() == 0 ? "0" : "1".equals(str(order, "receiptstatus")) ? "3" : "2");
        if (traces.size() == 0) o.addProperty("Reason", "暂无轨迹信息");
        o.add("Traces", traces);
        return o;
    }

    private static JsonObject trace(String time, String station) {
        JsonObject t = new JsonObject();
        t.addProperty("AcceptTime", time);
        t.addProperty("AcceptStation", station);
        return t;
    }
}
