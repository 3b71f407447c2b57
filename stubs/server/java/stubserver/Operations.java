// Stand-in for the app's server, which cannot be had here: the operations of /mobile/index.php and
// /chat/index.php (c/a), computed from the in-memory tables of BackendServer. Callers hold the server's lock.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

final class Operations {
    private static final String IMG = "http://img.example/";
    private static final Map<String, String> STATES = Map.of("0", "已取消", "10", "待付款", "20", "待发货",
            "30", "待收货", "40", "待评价", "50", "已完成");
    /** Operations answering "请先登录" for an empty or unknown member_id. */
    private static final List<String> NEED_MEMBER = List.of("work/work_statistic", "work/history", "work/history_list",
            "work/donate_books", "order/add_order",
            "order/order_list", "order/add_order_review", "member/edit_member", "member/feedback_add",
            "member/get_address_list", "member/address_add", "member/is_default", "member/my_footprint_add",
            "member/get_my_footprint", "member/get_msg_list", "member/get_msg_info", "member/msg_agree_or_reject",
            "member/add_member_attention", "member/add_member_friends", "member/add_dynamic", "index/add_child_review",
            "index/add_child_review_reply", "index/add_child_review_like", "index/add_attention", "index/cancel_attention");
    private final BackendServer srv;
    private final Random random = new Random();
    private Map<String, String> p;
    private JSONObject me;

    Operations(BackendServer srv) {
        this.srv = srv;
    }

    /** After a (re)load: step figures, region names of addresses, price and address snapshots of orders. */
    void prepare() {
        for (JSONObject r : rows("steps", r -> !r.containsKey("kilometre_num"))) {
            double km = Math.round(r.getIntValue("walknum") * 0.05) / 100.0;
            r.put("kilometre_num", String.format(Locale.ROOT, "%.2f", km));
            r.put("kcal_num", String.valueOf(Math.round(km * 75)));
            r.put("minute", String.valueOf(Math.round(r.getIntValue("walknum") * 0.0125)));
        }
        rows("address", r -> true).forEach(this::region);
        for (JSONObject o : rows("order", r -> true)) {
            o.putIfAbsent("goods_price", find("goods", "goods_id", o.getString("goods_id")).getString("goods_price"));
            JSONObject a = find("address", "address_id", o.getString("address_id"));
            if (a != null) {
                o.putIfAbsent("address", pick(a, "receipt_name", "tel_phpone", "province", "city", "area", "address_info"));
            }
        }
    }

    /** Answers {"code":"ok","data":...} or {"code":"fail","error":...,"data":[]} (list screens read data unchecked). */
    JSONObject mobile(String op, Map<String, String> params) {
        p = params;
        me = find("member", "member_id", s("member_id"));
        try {
            check(me != null || !NEED_MEMBER.contains(op), "请先登录");
            return obj("code", "ok", "data", run(op));
        } catch (Fail f) {
            return obj("code", "fail", "error", f.getMessage(), "data", new JSONArray());
        }
    }

    private Object run(String op) {
        return switch (op) {
            case "login/login" -> {
                JSONObject m = find("member", "member_mobile", s("member_mobile"));
                check(m != null && s("member_passwd").equals(m.getString("member_passwd")), "手机号或密码错误");
                yield pick(m, "member_mobile", "member_id", "key");
            }
            case "login/send_sms" -> {
                check(!s("member_mobile").isEmpty(), "请输入手机号");
                JSONObject sms = newSms();
                yield obj("hash", sms.get("hash"), "captcha", sms.get("code"));
            }
            case "login/checkSeccode" -> {
                check(!rows("sms", r -> eq(r.get("hash"), s("hash")) && eq(r.get("code"), s("captcha"))).isEmpty(), "验证码错误");
                yield "验证成功";
            }
            case "login/register" -> {
                check(!s("member_mobile").isEmpty() && !s("member_passwd").isEmpty(), "请输入手机号和密码");
                check(find("member", "member_mobile", s("member_mobile")) == null, "该手机号已注册");
                check(s("member_passwd").equals(s("password_confirm")), "两次输入的密码不一致");
                JSONObject m = obj("member_id", nextId("member", "member_id"), "member_mobile", s("member_mobile"),
                        "member_passwd", s("member_passwd"), "key", UUID.randomUUID().toString().replace("-", ""),
                        "member_avatar", IMG + "avatar/grey.png", "grade", srv.table("grade").getJSONObject(0).get("grade"));
                srv.table("member").add(m);
                yield pick(m, "member_mobile", "member_id", "key");
            }
            case "back_password/send_sms" -> {
                JSONObject m = need(find("member", "member_mobile", s("member_mobile")), "该手机号未注册");
                newSms();
                yield obj("member_id", m.get("member_id"));
            }
            case "back_password/edit_password" -> {
                JSONObject m = need(me, "用户不存在");
                check(!rows("sms", r -> eq(r.get("mobile"), m.getString("member_mobile")) && eq(r.get("code"), s("captcha"))).isEmpty(), "验证码错误");
                m.put("member_passwd", s("member_passwd"));
                yield "密码修改成功";
            }
            case "member/get_member_info" -> pick(need(me, s("member_id").isEmpty() ? "请先登录" : "用户不存在"),
                    "member_id", "member_mobile", "key", "member_name", "member_avatar", "grade");
            case "member/edit_member" -> editMember();
            case "member/member_grade_explain" -> srv.table("grade");
            case "member/about_us" -> obj("article_content", config().get("about"));
            case "member/feedback_add" -> {
                add("feedback", "feedback_id", "member_id", myId(), "content", s("content"));
                yield "反馈成功";
            }
            case "member/get_address_list" -> list(rows("address", r -> mine(r)));
            case "member/address_add" -> {
                JSONObject a = add("address", "address_id", "member_id", myId(),
                        "is_default", rows("address", r -> mine(r)).isEmpty() ? "1" : "0");
                for (String k : new String[]{"receipt_name", "tel_phpone", "postcode", "address_info", "province_id", "city_id", "area_id"}) {
                    a.put(k, s(k));
                }
                region(a);
                yield "添加成功";
            }
            case "member/get_address_info" -> need(find("address", "address_id", s("address_id")), "地址不存在");
            case "member/address_edit" -> {
                JSONObject a = need(find("address", "address_id", s("address_id")), "地址不存在");
                for (String k : new String[]{"receipt_name", "tel_phpone", "postcode", "address_info", "province_id", "city_id", "area_id"}) {
                    if (k.endsWith("_id") ? !s(k).isEmpty() : p.containsKey(k)) {
                        a.put(k, s(k));
                    }
                }
                region(a);
                yield "修改成功";
            }
            case "member/is_default" -> {
                JSONObject a = need(find("address", "address_id", s("address_id")), "地址不存在");
                check(mine(a), "地址不存在");
                rows("address", r -> mine(r)).forEach(r -> r.put("is_default", r == a ? "1" : "0"));
                yield "设置成功";
            }
            case "member/del_address" -> {
                JSONObject a = need(find("address", "address_id", s("address_id")), "地址不存在");
                srv.table("address").remove(a);
                List<JSONObject> rest = rows("address", r -> eq(r.get("member_id"), a.getString("member_id")));
                if ("1".equals(a.getString("is_default")) && !rest.isEmpty()) {
                    rest.get(0).put("is_default", "1");
                }
                yield "删除成功";
            }
            case "books/get_province_list" -> areas("0");
            case "books/get_ifrarea_list" -> s("area_id").isEmpty() || s("area_id").equals("0") ? new JSONArray() : areas(s("area_id"));
            case "member/my_footprint_add" -> {
                need(find("goods", "goods_id", s("goods_id")), "图书不存在");
                if (!rows("footprint", r -> mine(r) && eq(r.get("goods_id"), s("goods_id"))).isEmpty()) {
                    yield "已收藏";
                }
                srv.table("footprint").add(obj("member_id", myId(), "goods_id", s("goods_id"), "add_time", now()));
                yield "收藏成功";
            }
            case "member/get_my_footprint" -> {
                JSONArray out = new JSONArray();
                for (JSONObject r : reversed(rows("footprint", r -> mine(r)))) {
                    JSONObject f = pick(find("goods", "goods_id", r.getString("goods_id")), "goods_id", "goods_name", "goods_price", "goods_image");
                    f.put("goods_num", "1");
                    out.add(f);
                }
                yield out;
            }
            case "member/get_msg_list" -> {
                JSONArray out = new JSONArray();
                for (JSONObject r : reversed(rows("message", r -> mine(r)))) {
                    out.add(pick(r, "msg_id", "msg_class", "content", "state", "add_time").fluentPut("member_avatar", avatarOf(r.getString("from_id"))));
                }
                yield out;
            }
            case "member/get_msg_info" -> {
                JSONObject r = message();
                if ("系统消息".equals(r.getString("msg_class")) && "0".equals(r.getString("state"))) {
                    r.put("state", "1");
                }
                yield pick(r, "msg_id", "msg_class", "content", "state", "add_time", "from_id").fluentPut("avatar", avatarOf(r.getString("from_id")));
            }
            case "member/msg_agree_or_reject" -> {
                JSONObject r = message();
                String state = s("state");
                check(state.equals("1") || state.equals("2"), "操作类型错误");
                boolean request = !"系统消息".equals(r.getString("msg_class"));
                check(!request || "0".equals(r.getString("state")), "该请求已处理");
                r.put("state", state);
                if (request && state.equals("1") && !friends(me.getString("member_id"), r.getString("from_id"))) {
                    srv.table("friend").add(obj("member_id", r.get("from_id"), "friends_id", myId()));
                }
                yield state.equals("1") ? "已同意" : "已拒绝";
            }
            case "member/add_member_attention" -> {
                String other = s("attention_id");
                check(!other.isEmpty(), "请选择要关注的用户");
                check(!other.equals(me.getString("member_id")), "不能关注自己");
                need(find("member", "member_id", other), "用户不存在");
                if (!rows("attention", r -> mine(r) && eq(r.get("attention_id"), other)).isEmpty()) {
                    yield "已关注";
                }
                srv.table("attention").add(obj("member_id", myId(), "attention_id", other));
                yield "关注成功";
            }
            case "member/add_member_friends" -> {
                String other = s("friends_id");
                check(!other.isEmpty(), "请选择要添加的好友");
                check(!other.equals(me.getString("member_id")), "不能添加自己为好友");
                need(find("member", "member_id", other), "用户不存在");
                check(!friends(me.getString("member_id"), other), "你们已经是好友了");
                if (rows("message", r -> eq(r.get("member_id"), other) && mine(r, "from_id")
                        && "好友请求".equals(r.getString("msg_class")) && "0".equals(r.getString("state"))).isEmpty()) {
                    add("message", "msg_id", "member_id", other, "from_id", myId(), "msg_class", "好友请求",
                            "content", name(me) + " 请求添加你为好友", "state", "0");
                }
                yield "好友请求已发送";
            }
            case "member/search_member" -> {
                JSONArray out = new JSONArray();
                for (JSONObject m : rows("member", r -> r.getString("member_name") != null
                        && r.getString("member_name").contains(s("search")) || r.getString("member_mobile").contains(s("search")))) {
                    out.add(pick(m, "member_id", "member_name", "member_avatar"));
                }
                yield out;
            }
            case "member/search_home" -> obj("child_list", childInfos("0"), "finish_list", childInfos("1"));
            case "member/child_finish_more" -> childInfos("1");
            case "member/add_dynamic" -> {
                add("dynamic", "dynami_id", "member_id", myId(), "dynami_content", s("dynami_content"));
                yield "发表成功";
            }
            case "index/banner" -> srv.table("banner");
            case "index/get_daysaying" -> {
                JSONArray all = srv.table("daysaying");
                yield all.getJSONObject(LocalDate.now().getDayOfYear() % all.size());
            }
            case "index/get_children_list" -> {
                JSONArray out = new JSONArray();
                for (JSONObject c : rows("child", r -> true)) {
                    out.add(pick(c, "id", "units_id", "child_name", "child_sex", "child_image", "child_clicknum", "brief",
                            "goods_id", "child_grade", "units_name").fluentPut("child_follownum", String.valueOf(followers(c).size()))
                            .fluentPut("goods_name", find("goods", "goods_id", c.getString("goods_id")).get("goods_name")));
                }
                yield out;
            }
            case "index/get_children_details" -> {
                JSONObject c = child();
                c.put("child_clicknum", c.getIntValue("child_clicknum") + 1);
                yield pick(c, "id", "child_name", "child_image", "goods_id", "units_name", "units_avatar", "add_time", "brief",
                        "child_describe", "hometown", "child_clicknum").fluentPut("child_follownum", String.valueOf(followers(c).size()));
            }
            case "index/get_child_review_list" -> {
                String id = child().getString("id");
                JSONArray out = new JSONArray();
                for (JSONObject r : reversed(rows("review", r -> eq(r.get("child_id"), id)))) {
                    JSONArray replies = new JSONArray();
                    for (JSONObject y : rows("reply", y -> eq(y.get("review_id"), r.getString("review_id")))) {
                        replies.add(withMember(pick(y, "reply_id", "member_id", "parent_id", "reply_content", "add_time")));
                    }
                    out.add(withMember(pick(r, "review_id", "member_id", "review_content", "add_time")).fluentPut("review_like",
                            String.valueOf(rows("like", l -> eq(l.get("review_id"), r.getString("review_id"))).size())).fluentPut("reply", replies));
                }
                yield out;
            }
            case "index/add_child_review" -> {
                child();
                add("review", "review_id", "child_id", s("child_id"), "member_id", myId(), "review_content", s("review_content"));
                yield "评论成功";
            }
            case "index/add_child_review_reply" -> {
                need(find("review", "review_id", s("review_id")), "评论不存在");
                add("reply", "reply_id", "review_id", s("review_id"), "member_id", myId(), "parent_id", s("parent_id"),
                        "reply_content", s("reply_content"));
                yield "回复成功";
            }
            case "index/add_child_review_like" -> {
                need(find("review", "review_id", s("review_id")), "评论不存在");
                check(rows("like", l -> eq(l.get("review_id"), s("review_id")) && mine(l)).isEmpty(), "已点赞");
                srv.table("like").add(obj("review_id", s("review_id"), "member_id", myId()));
                yield "点赞成功";
            }
            case "index/get_attention_list" -> {
                JSONArray info = new JSONArray();
                for (JSONObject f : followers(child())) {
                    info.add(obj("member_id", f.get("member_id"), "member_avatar", avatarOf(f.getString("member_id"))));
                }
                yield obj("total", String.valueOf(info.size()), "member_info", info);
            }
            case "index/add_attention", "index/cancel_attention" -> {
                JSONObject c = child();
                List<JSONObject> mine = rows("follow", f -> eq(f.get("child_id"), c.getString("id")) && mine(f));
                if (op.equals("index/add_attention")) {
                    check(mine.isEmpty(), "已关注");
                    srv.table("follow").add(obj("child_id", c.get("id"), "member_id", myId()));
                    yield "关注成功";
                }
                check(!mine.isEmpty(), "还没有关注");
                srv.table("follow").removeAll(mine);
                yield "取消关注成功";
            }
            case "work/work_statistic" -> {
                String today = LocalDate.now().toString();
                List<JSONObject> old = rows("steps", r -> mine(r) && today.equals(r.getString("addtime")));
                JSONObject r = old.isEmpty() ? add("steps", "id", "member_id", myId(), "addtime", today) : old.get(0);
                r.put("walknum", (int) num(s("walknum")));
                for (String k : new String[]{"kilometre_num", "kcal_num", "minute"}) {
                    r.put(k, s(k));
                }
                r.remove("add_time");
                yield "上传成功";
            }
            case "work/history" -> {
                long all = sum(rows("steps", r -> mine(r)));
                long spent = sum(rows("exchange", r -> mine(r)));
                yield obj("all_worknum", all, "exchange_worknum", spent, "available", all - spent);
            }
            case "work/donate_books" -> {
                JSONObject g = need(find("goods", "goods_id", s("goods_id")), "图书不存在");
                JSONObject c = child();
                long walknum = g.getLongValue("walknum");
                check(sum(rows("steps", r -> mine(r))) - sum(rows("exchange", r -> mine(r))) >= walknum, "步数不足");
                srv.table("exchange").add(obj("member_id", myId(), "goods_id", g.get("goods_id"), "child_id", c.get("id"),
                        "walknum", walknum, "add_time", now()));
                c.put("finish", 1);
                yield "捐书成功";
            }
            case "work/history_list" -> {
                List<JSONObject> all = rows("steps", r -> mine(r));
                all.sort(Comparator.comparing((JSONObject r) -> r.getString("addtime")).reversed());
                int page = Math.max(1, (int) num(s("page")));
                JSONArray out = new JSONArray();
                for (JSONObject r : all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10))) {
                    out.add(pick(r, "addtime", "walknum", "kilometre_num", "kcal_num", "minute"));
                }
                yield out;
            }
            case "work/week_ranking" -> weekRanking();
            case "work/rule" -> config().get("rule");
            case "work/books_rec" -> {
                List<JSONObject> rec = rows("goods", g -> g.getIntValue("rec") == 1);
                rec.sort(Comparator.comparingInt((JSONObject g) -> g.getIntValue("salenum")).reversed());
                yield list(rec.isEmpty() ? rec : List.of(pick(rec.get(0), "goods_id", "goods_name", "goods_jingle", "goods_image")));
            }
            case "work/walk_banner" -> config().get("walk_banner");
            case "books/get_books_list" -> goodsInfos(rows("goods", g -> true));
            case "books/get_books_banner" -> srv.table("books_banner");
            case "books/get_books_details" -> {
                JSONObject g = need(find("goods", "goods_id", s("goods_id")), "图书不存在");
                JSONArray slides = new JSONArray();
                for (Object url : g.getJSONArray("slide")) {
                    slides.add(obj("image", url));
                }
                yield pick(g, "goods_id", "goods_name", "goods_price", "walknum", "goods_image")
                        .fluentPut("mobile_body", g.get("body")).fluentPut("goods_slide", slides);
            }
            case "books/get_goods_rec" -> goodsInfos(rows("goods", g -> g.getIntValue("rec") == 1));
            case "search/index" -> {
                List<JSONObject> found = rows("goods", g -> g.getString("goods_name").contains(s("search")) || g.getString("author").contains(s("search")));
                Comparator<JSONObject> bySales = Comparator.comparingInt(g -> g.getIntValue("salenum"));
                Comparator<JSONObject> byPrice = Comparator.comparingDouble(g -> num(g.getString("goods_price")));
                Comparator<JSONObject> sales = "desc".equals(s("order_salenum")) ? bySales.reversed() : bySales;
                // the app sends both flags; a price tab ("desc") sorts by price first
                found.sort("desc".equals(s("order_price")) ? byPrice.reversed().thenComparing(sales) : sales.thenComparing(byPrice));
                yield goodsInfos(found);
            }
            case "search/get_gc_list" -> srv.table("gc");
            case "search/get_author_area_list" -> srv.table("author_area");
            case "search/get_press_list" -> srv.table("press");
            case "search/books_selection" -> {
                double min = s("min_price").isEmpty() ? 0 : num(s("min_price"));
                double max = s("max_price").isEmpty() ? Double.MAX_VALUE : num(s("max_price"));
                yield goodsInfos(rows("goods", g -> num(g.getString("goods_price")) >= min && num(g.getString("goods_price")) <= max
                        && (s("gc_id").isEmpty() || eq(g.get("gc_id"), s("gc_id")))
                        && (s("press_id").isEmpty() || eq(g.get("press_id"), s("press_id")))
                        && (s("author_area").isEmpty() || eq(g.get("author_area"), s("author_area")))));
            }
            case "order/order_list" -> {
                JSONArray out = new JSONArray();
                for (JSONObject o : reversed(rows("order", o -> mine(o)
                        && (s("order_state").isEmpty() || eq(o.get("order_state"), s("order_state")))))) {
                    JSONObject g = find("goods", "goods_id", o.getString("goods_id"));
                    out.add(pick(o, "order_id", "order_sn", "goods_id", "goods_price", "goods_num", "add_time").fluentPut("goods_name",
                            g.get("goods_name")).fluentPut("goods_image", g.get("goods_image")).fluentPut("order_state", STATES.get(o.getString("order_state"))));
                }
                yield out;
            }
            case "order/add_order" -> {
                JSONObject g = need(find("goods", "goods_id", s("goods_id")), "图书不存在");
                JSONObject a = find("address", "address_id", s("address_id"));
                check(a != null && mine(a), "请选择收货地址");
                JSONObject o = add("order", "order_id", "order_sn", "T" + System.currentTimeMillis(), "member_id", myId(),
                        "goods_id", g.get("goods_id"), "goods_num", 1, "order_state", 10, "address_id", a.get("address_id"),
                        "goods_price", g.get("goods_price"),
                        "address", pick(a, "receipt_name", "tel_phpone", "province", "city", "area", "address_info"));
                yield pick(o, "order_id", "order_sn");
            }
            case "order/order_daitels" -> {
                JSONObject o = order();
                JSONObject address = o.getJSONObject("address") != null ? o.getJSONObject("address")
                        : obj("receipt_name", "", "tel_phpone", "", "province", "", "city", "", "area", "", "address_info", "");
                yield obj("order_id", o.get("order_id"), "order_sn", o.get("order_sn"), "goods_num", o.get("goods_num"),
                        "order_amount", String.format(Locale.ROOT, "%.2f", num(o.getString("goods_price")) * o.getIntValue("goods_num")),
                        "state", STATES.get(o.getString("order_state")), "order_state", o.get("order_state"), "add_time", o.get("add_time"),
                        "goods", pick(find("goods", "goods_id", o.getString("goods_id")), "goods_id", "goods_name", "goods_image")
                                .fluentPut("goods_price", o.get("goods_price")), "address", address);
            }
            case "order/cancel_order" -> move("10", 0, "该订单不能取消", "订单已取消");
            case "order/pay_order" -> move("10", 20, "该订单不能支付", "支付成功");
            case "order/confirm_receipt" -> move("30", 40, "该订单不能确认收货", "确认收货成功");
            case "order/del_order" -> {
                JSONObject o = order();
                check(List.of("0", "40", "50").contains(o.getString("order_state")), "该订单不能删除");
                srv.table("order").remove(o);
                yield "删除成功";
            }
            case "order/add_order_review" -> {
                JSONObject o = order();
                check(mine(o), "订单不存在");
                move("40", 50, "该订单不能评价", null);
                add("order_review", "review_id", "order_id", o.get("order_id"), "goods_id", o.get("goods_id"),
                        "member_id", myId(), "content", s("content"));
                yield "评论成功";
            }
            case "apk_update/apk_update" -> config().get("apk");
            default -> throw new Fail("未知操作 " + op);
        };
    }

    private String editMember() {
        if (p.containsKey("member_avatar")) {
            byte[] jpeg;
            try {
                jpeg = Base64.getMimeDecoder().decode(s("member_avatar"));
            } catch (IllegalArgumentException e) {
                jpeg = new byte[0];
            }
            check(jpeg.length > 0, "头像格式错误");
            String name = "avatar" + myId() + "_" + (srv.uploads.size() + 1) + ".jpg";
            srv.uploads.put(name, jpeg);
            me.put("member_avatar", IMG + "upload/" + name);
            return "上传成功";
        }
        if (p.containsKey("member_nickname")) {
            check(!s("member_nickname").isEmpty(), "昵称不能为空");
            me.put("member_name", s("member_nickname"));
            return "修改成功";
        }
        check(p.containsKey("member_passwd"), "没有要修改的内容");
        me.put("member_passwd", s("member_passwd"));
        return "修改成功";
    }

    private JSONArray weekRanking() {
        String monday = LocalDate.now().with(DayOfWeek.MONDAY).toString();
        Map<String, JSONObject> byMember = new LinkedHashMap<>();
        for (JSONObject r : rows("steps", r -> r.getString("addtime").compareTo(monday) >= 0)) {
            JSONObject row = byMember.computeIfAbsent(r.getString("member_id"), k -> withMember(
                    obj("walknum_id", r.get("id"), "member_id", r.get("member_id"), "walknum", 0L, "day", "")));
            row.put("walknum", row.getLongValue("walknum") + r.getLongValue("walknum"));
            if (r.getString("addtime").compareTo(row.getString("day")) > 0) {
                row.fluentPut("walknum_id", r.get("id")).put("day", r.getString("addtime"));
            }
        }
        List<JSONObject> sorted = new ArrayList<>(byMember.values());
        sorted.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("walknum")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject r : sorted) {
            r.remove("day");
            r.put("kilometre_num", String.format(Locale.ROOT, "%.2f", r.getLongValue("walknum") * 0.0005));
            out.add(r.fluentPut("ranking", String.valueOf(out.size() + 1)));
        }
        return out;
    }

    // ---------------------------------------------------------------- /chat/index.php (HTML)

    String chat(String op, Map<String, String> params) {
        p = params;
        JSONObject me = find("member", "member_id", s("user_id"));
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"/></head><body>");
        if (op.equals("friends/index") && me != null) {
            List<String> ids = new ArrayList<>(List.of(me.getString("member_id")));
            h.append("<h3>我的好友</h3><ul>");
            for (JSONObject f : rows("member", m -> friends(me.getString("member_id"), m.getString("member_id")))) {
                ids.add(f.getString("member_id"));
                h.append("<li><img src=\"").append(f.get("member_avatar")).append("\" width=\"40\"/>").append(esc(name(f))).append("</li>");
            }
            h.append("</ul><h3>书友圈</h3>");
            for (JSONObject d : reversed(rows("dynamic", d -> ids.contains(d.getString("member_id"))))) {
                h.append("<div><b>").append(esc(name(find("member", "member_id", d.getString("member_id")))))
                        .append("</b> ").append(d.get("add_time")).append("<p>").append(esc(d.getString("dynami_content"))).append("</p></div>");
            }
        } else if (op.equals("index/index") && me != null && me.getString("key").equals(s("token"))) {
            h.append("<h3>我的群组</h3><ul>");
            for (JSONObject g : rows("group", g -> g.getJSONArray("members").contains(me.getIntValue("member_id")))) {
                h.append("<li>").append(esc(g.getString("group_name"))).append("（").append(g.getJSONArray("members").size()).append("人）</li>");
            }
            h.append("</ul>");
        } else {
            h.append("<p>").append(me == null ? "请先登录" : op.equals("index/index") ? "登录已失效，请重新登录" : "页面不存在").append("</p>");
        }
        return h.append("</body></html>").toString();
    }

    // ---------------------------------------------------------------- helpers

    private static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message, null, false, false);
        }
    }

    private static void check(boolean ok, String error) {
        if (!ok) {
            throw new Fail(error);
        }
    }

    private static JSONObject need(JSONObject row, String error) {
        check(row != null, error);
        return row;
    }

    private String move(String from, int to, String error, String done) {
        JSONObject o = order();
        check(from.equals(o.getString("order_state")), error);
        o.put("order_state", to);
        return done;
    }

    private JSONObject order() {
        return need(find("order", "order_id", s("order_id")), "订单不存在");
    }

    private JSONObject child() {
        return need(find("child", "id", s("child_id")), "孩子不存在");
    }

    private JSONObject message() {
        JSONObject r = find("message", "msg_id", s("msg_id"));
        check(r != null && mine(r), "消息不存在");
        return r;
    }

    private JSONObject newSms() {
        JSONObject sms = obj("hash", UUID.randomUUID().toString().replace("-", ""), "mobile", s("member_mobile"),
                "code", String.format(Locale.ROOT, "%06d", random.nextInt(1000000)), "add_time", now());
        srv.table("sms").add(sms);
        return sms;
    }

    /** Appends a row with the next id and add_time. */
    private JSONObject add(String table, String idField, Object... kv) {
        JSONObject r = obj(kv).fluentPut(idField, nextId(table, idField)).fluentPut("add_time", now());
        srv.table(table).add(r);
        return r;
    }

    private boolean friends(String a, String b) {
        return !rows("friend", f -> eq(f.get("member_id"), a) && eq(f.get("friends_id"), b)
                || eq(f.get("member_id"), b) && eq(f.get("friends_id"), a)).isEmpty();
    }

    private List<JSONObject> followers(JSONObject child) {
        return rows("follow", f -> eq(f.get("child_id"), child.getString("id")));
    }

    /** Children whose hometown contains the search text, open ("0") or already given a book ("1"). */
    private JSONArray childInfos(String finish) {
        JSONArray out = new JSONArray();
        for (JSONObject c : rows("child", c -> c.getString("hometown").contains(s("search")) && eq(c.get("finish"), finish))) {
            out.add(obj("child_id", c.get("id"), "child_image", c.get("child_image"), "brief", c.get("brief")));
        }
        return out;
    }

    private JSONArray goodsInfos(List<JSONObject> goods) {
        JSONArray out = new JSONArray();
        goods.forEach(g -> out.add(pick(g, "goods_id", "goods_name", "goods_price", "goods_image", "walknum")));
        return out;
    }

    private JSONArray areas(String parent) {
        JSONArray out = new JSONArray();
        rows("area", a -> eq(a.get("parent_id"), parent)).forEach(a -> out.add(pick(a, "area_id", "area_name")));
        return out;
    }

    /** Sets the province/city/area names from the stored ids ("" when an id is empty or unknown). */
    private void region(JSONObject a) {
        for (String k : new String[]{"province", "city", "area"}) {
            JSONObject r = find("area", "area_id", a.getString(k + "_id"));
            a.put(k, r == null ? "" : r.getString("area_name"));
        }
    }

    /** Adds member_name (left out when the member has none) and member_avatar for the row's member_id. */
    private JSONObject withMember(JSONObject o) {
        JSONObject m = find("member", "member_id", o.getString("member_id"));
        return m == null ? o : o.fluentPut("member_name", m.get("member_name")).fluentPut("member_avatar", m.get("member_avatar"));
    }

    private String avatarOf(String memberId) {
        JSONObject m = find("member", "member_id", memberId);
        return m != null ? m.getString("member_avatar") : config().getString("system_avatar");
    }

    private static String name(JSONObject m) {
        return m.getString("member_name") != null ? m.getString("member_name") : "用户" + m.get("member_id");
    }

    private JSONObject config() {
        return srv.db.getJSONObject("config");
    }

    private Object myId() {
        return me.get("member_id");
    }

    private boolean mine(JSONObject row) {
        return mine(row, "member_id");
    }

    private boolean mine(JSONObject row, String field) {
        return eq(row.get(field), me.getString("member_id"));
    }

    private List<JSONObject> rows(String table, Predicate<JSONObject> where) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : srv.table(table)) {
            if (where.test((JSONObject) o)) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    private JSONObject find(String table, String field, String value) {
        List<JSONObject> r = rows(table, o -> eq(o.get(field), value));
        return r.isEmpty() ? null : r.get(0);
    }

    private int nextId(String table, String field) {
        return rows(table, r -> true).stream().mapToInt(r -> r.getIntValue(field)).max().orElse(0) + 1;
    }

    private static long sum(List<JSONObject> rows) {
        return rows.stream().mapToLong(r -> r.getLongValue("walknum")).sum();
    }

    private static List<JSONObject> reversed(List<JSONObject> l) {
        Collections.reverse(l);
        return l;
    }

    private static JSONArray list(List<JSONObject> l) {
        return new JSONArray(new ArrayList<>(l));
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) {
            if (from.get(k) != null) {
                o.put(k, from.get(k));
            }
        }
        return o;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static boolean eq(Object stored, String value) {
        return stored != null && String.valueOf(stored).equals(value);
    }

    private String s(String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
