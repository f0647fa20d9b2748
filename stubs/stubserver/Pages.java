// Stand-in for the backend's web pages (LovepeasantsH5/webroot/<page>.html?id=..&token=..), which can't be had:
// plain HTML showing the stored record of the id, read from the same Store as the API, with the buttons of those
// pages calling the app through its "yxan" bridge (WebActivity.GoodsJsInterface, YpDetailsActivity.JsInteration)
// and the functions the app calls on a page (collectResult, callIng).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import static stubserver.Store.str;

final class Pages {
    private Pages() {
    }

    /** The page for the record of the id (uid: the caller, for the collected/liked state), or null. */
    static Store.Upload page(Store db, String page, String id, String uid) {
        String body, script = "";
        JsonObject rec;
        switch (page) {
            case "newsDetail.html":
                rec = db.find("cms", "id", id);
                if (rec == null) return null;
                body = "<h2>" + esc(str(rec, "title")) + "</h2><p>" + esc(str(rec, "createtime")) + "</p>" + str(rec, "content");
                break;
            case "goodsDetail.html":  // mall goods: collect, contact, cart, buy, reviews
                rec = db.find("mallgoods", "id", id);
                if (rec == null) return null;
                body = item(str(rec, "name"), str(rec, "headpic"), "¥" + str(rec, "currentprice"), str(rec, "chainstoreinfo"),
                        "", str(rec, "prodparams") + " " + str(rec, "details"))
                        + "<p>数量 <input id=\"count\" type=\"number\" min=\"1\" value=\"1\"></p>"
                        + "<button onclick=\"yxan.OnAddShopCart(" + SPEC + ")\">加入购物车</button>"
                        + "<button onclick=\"yxan.OnPurchase(" + SPEC + ")\">立即购买</button>"
                        + "<button onclick=\"yxan.OnAllEvaluate()\">全部评价(" + db.count("comment", id) + ")</button>"
                        + GOODS_BUTTONS;
                script = "var g = " + json(rec) + ";" + collect(db, id, uid);
                break;
            case "goodsDetail2.html":  // a farm store's goods
                rec = db.find("goods", "id", id);
                if (rec == null) return null;
                JsonObject store = db.find("store", "id", str(rec, "storeid"));
                body = item(str(rec, "goodsname"), str(rec, "goodspic"), "¥" + str(rec, "currentprice"), str(rec, "location"),
                        str(store, "storename") + " " + str(store, "realname") + " " + str(store, "phonenumber"),
                        str(rec, "goodsrule") + " " + str(rec, "details")) + GOODS_BUTTONS;
                script = collect(db, id, uid);
                break;
            case "goodsDetail3.html":  // a supply-and-demand listing
                rec = db.find("bast", "id", id);
                if (rec == null) return null;
                body = item(str(rec, "demandtype") + " " + str(rec, "productname"), str(rec, "pic"), str(rec, "price"),
                        str(rec, "address") + " " + str(rec, "detailaddress"), str(rec, "contact") + " " + str(rec, "phonenumber"),
                        str(rec, "productdesc")) + GOODS_BUTTONS;
                script = collect(db, id, uid);
                break;
            case "allPinglun.html":  // the reviews (comments) of goods or of a course
                StringBuilder list = new StringBuilder("<h3>全部评价</h3>");
                for (JsonObject c : db.where("comment", "host", id))
                    list.append("<p><b>").append(esc(str(db.publicUser(str(c, "createuser")), "username"))).append("</b> ")
                            .append(esc(str(c, "createtime"))).append("<br>").append(esc(str(c, "content"))).append("</p>");
                body = list.toString();
                break;
            case "yinpinDetail.html":  // an audio course (or one of its sections): like, collect, share, comment
                rec = db.find("avcourse", "id", id);
                for (JsonObject c : db.live("avcourse"))
                    if (rec == null && c.has("children"))
                        for (JsonElement ch : c.getAsJsonArray("children"))
                            if (id.equals(str(ch.getAsJsonObject(), "id"))) rec = ch.getAsJsonObject();
                if (rec == null) return null;
                body = item(str(rec, "title"), str(rec, "img"), "", "", "", str(rec, "content"))
                        + "<audio id=\"audio\" controls src=\"" + esc(str(rec, "playurl")) + "\"></audio><p>"
                        + "<button onclick=\"like()\">点赞(" + db.count("like", id) + ")</button>"
                        + "<button onclick=\"fav()\">收藏(" + db.count("fav", id) + ")</button>"
                        + "<button onclick=\"yxan.Share()\">分享</button>"
                        + "<button onclick=\"yxan.OnAllEvaluate()\">全部评论(" + db.count("comment", id) + ")</button></p>"
                        + "<p><input id=\"comment\" placeholder=\"写评论\"><button onclick=\"evaluate()\">评论</button></p>";
                script = "var likeflag = '" + mine(db, "like", id, uid) + "', favflag = '" + mine(db, "fav", id, uid) + "';"
                        + "function like() { if (likeflag != '0') { yxan.CancelLike(likeflag); likeflag = '0'; } else { yxan.Like(); likeflag = '1'; } }"
                        + "function fav() { if (favflag != '0') { yxan.CancelFav(favflag); favflag = '0'; } else { yxan.Fav(); favflag = '1'; } }"
                        + "function evaluate() { var t = document.getElementById('comment').value; if (t) { yxan.Evaluate(t); } }"
                        + "function callIng() { document.getElementById('audio').pause(); }";
                break;
            default:
                return null;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<script>" + script + "</script></head><body>" + body + "</body></html>";
        return new Store.Upload(page, "", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The arguments of OnAddShopCart / OnPurchase as the goods page's listener reads them, the count last. */
    private static final String SPEC = "g.prodcategory || '', g.prodparams || '', g.brand || '', g.organicstatus || '', "
            + "g.nutritiontype || '', g.merchandiseno || '', document.getElementById('count').value";
    private static final String GOODS_BUTTONS = "<p><button id=\"collect\" onclick=\"yxan.OnCollectGoods(!collected)\"></button>"
            + "<button onclick=\"yxan.OnContactHim()\">联系商家</button></p>"
            + "<script>collectResult(collected);</script>";

    /** The collected state and collectResult, which the app calls after a collect or uncollect. */
    private static String collect(Store db, String id, String uid) {
        return "var collected = " + !"0".equals(mine(db, "fav", id, uid)) + ";"
                + "function collectResult(isCollect) { collected = isCollect;"
                + " document.getElementById('collect').innerHTML = isCollect ? '取消收藏' : '收藏'; }";
    }

    /** The id of the caller's like/fav record of the host, or "0". */
    private static String mine(Store db, String table, String host, String uid) {
        JsonObject r = uid == null ? null : db.mine(table, host, uid);
        return r == null ? "0" : str(r, "id");
    }

    private static String item(String name, String pics, String price, String place, String contact, String text) {
        StringBuilder s = new StringBuilder("<h2>" + esc(name) + "</h2>");
        for (String p : pics.split(","))
            if (!p.trim().isEmpty())
                s.append("<img style=\"max-width:100%\" src=\"").append(esc(p.startsWith("http") ? p : "/app/files/" + p.trim())).append("\">");
        return s + "<p>" + esc(price) + "</p><p>" + esc(place) + "</p><p>" + esc(contact) + "</p><p>" + esc(text) + "</p>";
    }

    private static String json(JsonObject o) {
        return new Gson().toJson(o);  // HTML-safe: <, >, & and = come escaped
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
