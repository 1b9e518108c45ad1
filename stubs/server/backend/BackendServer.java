// Replacement back end: an in-memory stand-in for the app's server, answering the paths of ApiHelper on 127.0.0.1.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Users, SMS codes, tokens, bikes, reservations, rides, orders, wallet, deposit, coupons, month
 * cards, credit, messages and reports, all kept in memory. Money is kept in fen; times sent to the
 * app are epoch seconds. Bikes are kept in WGS-84, the system nearbyBike speaks; the map side
 * (location uploads, reservation target) is GCJ-02.
 */
public class BackendServer {

    static final String OK = "10000", EXPIRED = "10001", FAIL = "10002", NO_PATH = "10004",
            SEND_FAILED = "10010", ORDERED = "10047", LACK_MONEY = "10048", USED = "10087";
    static final int PAGE_SIZE = 10, BIKES = 20, NEARBY_METERS = 1000, RESERVE_SECONDS = 900,
            RESERVES_PER_DAY = 3, CODE_SECONDS = 300, GIFT_RANGE = 500, COUPON_MINUTES = 30, COUPON_DAYS = 30;
    static final long DEPOSIT = 9900;
    static final double SAVE_GRAMS_PER_KM = 275;
    /** Month cards on sale: id, days, price in fen. */
    static final long[][] CARDS = {{1, 30, 2000}, {2, 90, 5000}, {3, 180, 9000}};
    /** Recharge offers: amount and gift in fen. */
    static final long[][] RECHARGES = {{1000, 0}, {2000, 0}, {5000, 500}, {10000, 1500}};
    /** The paths that need a signed-in user. */
    static final Set<String> USER_PATHS = Set.of("/home/login/logout", "/home/login/checkid", "/home/user/getuserinfo",
            "/home/user/getuserstatus", "/home/user/checkfreeuser", "/home/user/updateuserimg", "/home/user/updaterepairimg",
            "/home/user/updatenickname", "/home/user/updatemobile", "/home/lock/nearbybike", "/home/user/getbicycleprice",
            "/home/reservebike/reservebike", "/home/reservebike/getreserveinfo", "/home/reservebike/cancelreserve",
            "/home/lock/openlock", "/home/lock/checklock", "/home/lock/checkopenauth", "/home/lock/getbicycleinfo",
            "/home/lock/addlog", "/home/lock/uplogbyopen", "/home/lock/uplogbyclose", "/home/lock/ridinginfo",
            "/home/lock/geolocation", "/home/lock/feesettlement", "/home/user/getstroke", "/home/user/strokeinfo",
            "/home/user/getlaststroke", "/home/lock/getgift", "/home/user/getmycouponcode", "/home/user/couponlist",
            "/home/user/exchangecoupon", "/home/user/mypoints", "/home/user/pointslog", "/home/news/getnewslist",
            "/home/order/addorder", "/home/order/checkorder", "/home/user/refund", "/home/user/cancelrefund",
            "/home/user/refunddetails", "/home/user/rechargedetails", "/home/user/getpayment", "/home/user/getusercard",
            "/home/user/mycard", "/home/user/getfaultrepaircate", "/home/user/faultrepair");
    static final String[] FAULTS = {"车锁故障", "刹车失灵", "链条掉落", "车座损坏", "轮胎漏气", "二维码损坏", "其他"};

    final HttpServer http;
    final ExecutorService executor;
    final Random random = new SecureRandom();
    final String payKey = hex(bytes(16));
    final Map<String, String[]> smsCodes = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Bike> bikes = new LinkedHashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<JSONObject> reports = new ArrayList<>();
    int nextId = 1;

    static class User {
        String id, phone, token, nickname = "", imageUrl = "", realName, idCard, invitation, invitedBy;
        long balance, allRecharge, allGive, allUse, deposit, registered = now();
        boolean refunding;
        int credit = 100, sendnum;
        Ride current;
        final List<Ride> rides = new ArrayList<>();
        final List<long[]> cards = new ArrayList<>(), coupons = new ArrayList<>();
        final List<LocalDate> reserveDays = new ArrayList<>();
        final List<JSONObject> creditLog = new ArrayList<>(), payLog = new ArrayList<>(),
                depositLog = new ArrayList<>(), expenseLog = new ArrayList<>(), messages = new ArrayList<>();
    }

    static class Bike {
        String no, destination = "0";
        double lat, lng;
        long price, gift;
        int baseMinutes, power;
        byte[] pass, key;
        String mac;
        User rider, reservedBy;
        long reservedUntil;
    }

    static class Ride {
        String id, bikeNo, tick, destination;
        long start, end, price, fee, gift;
        int baseMinutes;
        boolean opened, ended, settled, giftTaken;
        final List<double[]> points = new ArrayList<>();
    }

    static class Order {
        String no, userId, type, way, cardId;
        long amount, payTime;
        boolean paid;
    }

    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    BackendServer(int port) throws IOException {
        // All accounts, rides, orders and uploads live only in this object's maps, so nothing
        // outlives the process.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/index.php", this::handle);
        placeBikes(Double.parseDouble(System.getProperty("xiaoyi.lat", "22.543096")),
                Double.parseDouble(System.getProperty("xiaoyi.lng", "114.057865")));
    }

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/index.php?s=";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public synchronized String lastSmsCode(String phone) {
        String[] code = smsCodes.get(phone);
        return code == null ? null : code[0];
    }

    /** The fault and parking reports received, oldest first. */
    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The Bluetooth lock on a bike, with the address, password and key that getBicycleInfo hands out. */
    public synchronized lock.BikeLock lock(String bikeNo) {
        Bike b = bike(bikeNo);
        return new lock.BikeLock(b.mac, b.pass, b.key);
    }

    /** What a lock closed by hand reports over its own network link: the ride on its bike ends. */
    public synchronized boolean lockClosed(String bikeNo) {
        Bike b = bikes.get(bikeNo);
        if (b == null || b.rider == null || b.rider.current == null) return false;
        upLogByClose(b.rider, Map.of("p2_LogId", b.rider.current.id, "p4_Lat", "0", "p5_Lng", "0"));
        return true;
    }

    /** What the payment provider's notification does: marks the order paid and applies it. */
    public synchronized boolean paymentNotified(String orderNo) {
        // No payment provider calls back here: an order is paid only when paymentNotified is
        // called directly.
        Order order = orders.get(orderNo);
        if (order == null || order.paid) {
            return false;
        }
        User u = users.get(order.userId);
        order.paid = true;
        order.payTime = now();
        String way = order.way;
        switch (order.type) {
            case "1":
                long gift = 0;
                for (long[] r : RECHARGES) {
                    if (r[0] == order.amount) gift = r[1];
                }
                u.balance += order.amount + gift;
                u.allRecharge += order.amount;
                u.payLog.add(0, o("type", "1", "payment", way, "payTime", "" + order.payTime, "amount", yuan(order.amount)));
                if (gift > 0) {
                    u.allGive += gift;
                    u.payLog.add(0, o("type", "9", "payment", "2", "payTime", "" + order.payTime, "amount", yuan(gift)));
                }
                message(u, "充值成功", "您已成功充值" + yuan(order.amount) + "元" + (gift > 0 ? "，赠送" + yuan(gift) + "元" : "") + "。");
                break;
            case "3":
                u.deposit = order.amount;
                u.depositLog.add(0, o("type", "3", "payment", way, "payTime", "" + order.payTime, "amount", yuan(order.amount)));
                message(u, "押金缴纳成功", "您已缴纳押金" + yuan(order.amount) + "元。");
                break;
            default:
                long[] card = card(order.cardId);
                long start = Math.max(order.payTime, cardEnd(u));
                u.cards.add(new long[]{start, start + card[1] * 86400, card[1]});
                message(u, "月卡购买成功", "您已购买" + card[1] + "天月卡，有效期内骑行免费。");
                break;
        }
        return true;
    }

    // ---- request handling

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        String path = p.containsKey("s") ? p.remove("s").trim().toLowerCase() : "";
        if (path.endsWith(".html")) {
            path = path.substring(0, path.length() - 5);
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if (path.startsWith("/uploads/") && files.containsKey(path.substring(9))) {
                body = files.get(path.substring(9));
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (path.equals("/home/news/detail")) {
                JSONObject m = null;
                for (User u : users.values()) {
                    for (JSONObject msg : u.messages) {
                        if (msg.getString("detail").endsWith("&id=" + p.get("id"))) m = msg;
                    }
                }
                body = (m == null ? "<html><body></body></html>" : "<html><head><meta charset=\"utf-8\"></head><body><h3>"
                        + m.getString("msgTitle") + "</h3><p>" + m.getString("msgIntro") + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                JSONObject answer;
                try {
                    answer = answer(path, p);
                } catch (Fail f) {
                    answer = o("code", f.code, "codeMsg", f.getMessage());
                }
                body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void parse(String query, Map<String, String> p) {
        if (query == null) return;
        for (String kv : query.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    JSONObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "/home/login/sendcode": return sendCode(p);
            case "/home/login/login": return login(p);
            case "/home/login/advimg": return advImg();
            case "/home/user/getrelist": return getReList();
            case "/home/user/getcardlist": return getCardList();
            default: break;
        }
        if (!USER_PATHS.contains(path)) throw new Fail(NO_PATH, "接口不存在");
        User u = auth(p);
        long now = now();
        switch (path) {
            case "/home/login/logout":
                u.token = null;
                return ok(null);
            case "/home/login/checkid": return checkId(u, p);
            case "/home/user/getuserinfo":
                return ok(o("r1_User", o("nickname", u.nickname, "imageUrl", u.imageUrl, "phone", u.phone,
                                "idCard", u.idCard == null ? "" : u.idCard.substring(0, 3) + "***********" + u.idCard.substring(14)),
                        "r2_Money", yuan(u.balance), "r3_Save", String.format("%.0f", totalKm(u) * SAVE_GRAMS_PER_KM),
                        "r4_Credit", u.credit, "r5_Riding", String.format("%.2f", totalKm(u))));
            case "/home/user/getuserstatus":
                return ok(o("r1_Status", status(u), "r2_RefundType", u.refunding ? "2" : u.idCard == null ? "1" : "0",
                        "r3_Balance", yuan(u.balance), "r4_AllRecharge", yuan(u.allRecharge), "r5_AllGive", yuan(u.allGive),
                        "r6_AllUse", yuan(u.allUse), "r7_foregift", yuan(u.deposit)));
            case "/home/user/checkfreeuser":
                if (!u.phone.equals(p.get("p2_Mobile"))) throw fail("手机号与账号不符");
                return o("code", OK, "codeMsg", "成功", "noNeedDeposit", u.idCard != null);
            case "/home/user/updateuserimg":
                u.imageUrl = saveImage(p.get("p2_UploadFile"));
                return ok(o("r1_ImageUrl", u.imageUrl));
            case "/home/user/updaterepairimg":
                return ok(o("r1_ImageUrl", saveImage(p.get("p2_UploadFile"))));
            case "/home/user/updatenickname":
                if (empty(p.get("p2_Nickname"))) throw fail("昵称不能为空");
                u.nickname = p.get("p2_Nickname").trim();
                return ok(null);
            case "/home/user/updatemobile": return updateMobile(u, p);
            case "/home/lock/nearbybike": return nearbyBike(u, p);
            case "/home/user/getbicycleprice": {
                Bike b = bike(p.get("p2_BikeNo"));
                return ok(o("price", yuan(b.price), "basetime", "" + b.baseMinutes));
            }
            case "/home/reservebike/reservebike": return reserveBike(u, p);
            case "/home/reservebike/getreserveinfo": {
                Bike b = reservation(u);
                if (b == null) throw fail("当前没有预约");
                double[] gcj = toGcj(b.lat, b.lng);
                return ok(o("r2_Latitude", "" + gcj[0], "r3_Longitude", "" + gcj[1], "r4_Timestamp", b.reservedUntil));
            }
            case "/home/reservebike/cancelreserve": {
                Bike b = reservation(u);
                if (b == null) throw fail("当前没有预约");
                b.reservedBy = null;
                return ok(null);
            }
            case "/home/lock/openlock": {
                Ride r = begin(u, canRide(u, lockNumber(p.get("p2_Url"))));
                r.opened = true;
                return ok(null);
            }
            case "/home/lock/checklock": {
                Ride r = u.current;
                return ok(o("r1_Status", r != null && r.opened && r.bikeNo.equals(p.get("p2_Denumber")) ? 1 : 0));
            }
            case "/home/lock/checkopenauth":
                canRide(u, lockNumber(p.get("p2_Url")));
                return ok(null);
            case "/home/lock/getbicycleinfo": {
                Bike b = bike(p.get("p2_BikeNo"));
                return ok(o("macaddress", b.mac, "pass", b.pass, "key", b.key));
            }
            case "/home/lock/addlog":
                return ok(o("data", begin(u, canRide(u, p.get("p2_BikeNo"))).id));
            case "/home/lock/uplogbyopen": {
                Ride r = u.current;
                if (r == null || !r.id.equals(p.get("p2_LogId"))) throw fail("订单不存在");
                if (!r.opened) {
                    r.opened = true;
                    r.start = now;
                }
                return ok(null);
            }
            case "/home/lock/uplogbyclose": return upLogByClose(u, p);
            case "/home/lock/ridinginfo": {
                Ride r = u.current != null && u.current.opened ? u.current : u.rides.isEmpty() ? null : u.rides.get(0);
                if (r == null) return ok(o("r5_Status", 0, "r6_BikeNo", "", "r7_LogId", ""));
                long end = r.ended ? r.end : now;
                double km = km(r.points);
                return ok(o("r1_Distance", String.format("%.2f", km), "r2_RideTime", "" + minutes(end - r.start),
                        "r3_RideCost", yuan(r.settled ? r.fee : hasCard(u, r.start) ? 0 : cost(r, end - r.start)),
                        "r4_Save", String.format("%.0f", km * SAVE_GRAMS_PER_KM), "r5_Status", r.ended ? 0 : 1,
                        "r6_BikeNo", r.bikeNo, "r7_LogId", r.id));
            }
            case "/home/lock/geolocation": {
                Bike b = bike(p.get("p2_BikeNo"));
                Ride r = u.current;
                double lat = number(p.get("p4_Lat")), lng = number(p.get("p3_Lng"));
                if (r != null && r.opened && r.bikeNo.equals(b.no) && (lat != 0 || lng != 0)) {
                    r.points.add(new double[]{lat, lng});
                    double[] wgs = toWgs(lat, lng);
                    b.lat = wgs[0];
                    b.lng = wgs[1];
                }
                return ok(null);
            }
            case "/home/lock/feesettlement": return feeSettlement(u);
            case "/home/user/getstroke": {
                List<JSONObject> list = new ArrayList<>();
                for (Ride r : u.rides) {
                    list.add(o("routeId", r.id, "bikeNo", r.bikeNo, "startTime", "" + r.start, "endTime", "" + r.end,
                            "r2_BaseTime", r.baseMinutes * 60, "r3_Perpice", new BigDecimal(yuan(r.price))));
                }
                return ok(page(list, p.get("p2_PageIndex"), "r1_RoutesList"));
            }
            case "/home/user/strokeinfo": {
                for (Ride r : u.rides) {
                    if (!r.id.equals(p.get("p2_RouteId"))) continue;
                    List<JSONObject> points = new ArrayList<>();
                    for (double[] pt : r.points) points.add(o("latitude", pt[0], "longitude", pt[1]));
                    double km = km(r.points);
                    return ok(o("r1_Phone", u.phone, "r2_biekNo", r.bikeNo, "r3_RideTime", "" + minutes(r.end - r.start),
                            "r4_Expense", yuan(r.fee), "r5_Distance", String.format("%.2f", km),
                            "r6_Save", String.format("%.0f", km * SAVE_GRAMS_PER_KM), "r7_Locations", points));
                }
                throw fail("行程不存在");
            }
            case "/home/user/getlaststroke": {
                Ride r = u.rides.isEmpty() ? null : u.rides.get(0);
                return ok(r == null ? null : o("r1_BikeNo", r.bikeNo, "r2_StartTime", r.start, "r3_EndTime", r.end));
            }
            case "/home/lock/getgift": {
                Ride r = u.rides.isEmpty() ? null : u.rides.get(0);
                if (r == null || r.gift <= 0 || !r.settled || r.giftTaken) throw fail("没有可领取的红包");
                r.giftTaken = true;
                u.balance += r.gift;
                u.allGive += r.gift;
                u.payLog.add(0, o("type", "6", "payment", "2", "payTime", "" + now, "amount", yuan(r.gift)));
                return ok(null);
            }
            case "/home/user/getmycouponcode":
                return ok(o("r1_Invitation", u.invitation, "sendnum", "" + u.sendnum));
            case "/home/user/couponlist": {
                List<JSONObject> list = new ArrayList<>();
                for (long[] c : u.coupons) {
                    if (c[1] >= now) list.add(o("freeTime", "" + c[0], "endTime", "" + c[1]));
                }
                return ok(page(list, p.get("p2_PageIndex"), "r1_CouponList"));
            }
            case "/home/user/exchangecoupon": return exchangeCoupon(u, p);
            case "/home/user/mypoints": {
                JSONObject last = u.creditLog.isEmpty() ? null : u.creditLog.get(0);
                return ok(o("r1_TotalCredit", "" + u.credit,
                        "r2_EvaluateTime", day(last == null ? u.registered : last.getLongValue("time")),
                        "r3_CreditChange", last == null ? "0" : ("1".equals(last.getString("type")) ? "+" : "-") + last.getString("scorc")));
            }
            case "/home/user/pointslog": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : u.creditLog) {
                    if (!"1".equals(p.get("p2_Type")) || "2".equals(c.getString("type"))) list.add(c);
                }
                return ok(page(list, p.get("p3_PageIndex"), "r1_CreditList"));
            }
            case "/home/news/getnewslist": return ok(o("r1_MsgList", u.messages));
            case "/home/order/addorder": return addOrder(u, p);
            case "/home/order/checkorder": {
                Order order = orders.get(p.get("p2_OrderNo"));
                if (order == null || !order.userId.equals(u.id)) throw fail("订单不存在");
                if (!order.paid) throw fail("订单未支付");
                return ok(o("p2_Amount", yuan(order.amount), "p3_PayType", order.type,
                        "p4_PayTime", "" + order.payTime));
            }
            case "/home/user/refund":
                if (u.refunding) throw fail("押金退款处理中");
                if (u.deposit <= 0) throw fail("没有可退的押金");
                if (u.current != null && u.current.opened) throw fail("骑行中不能退押金");
                u.refunding = true;
                u.depositLog.add(0, o("type", "4", "payment", u.depositLog.isEmpty() ? "2" : u.depositLog.get(0).getString("payment"),
                        "payTime", "" + now, "amount", yuan(u.deposit)));
                message(u, "退押金申请已提交", "押金" + yuan(u.deposit) + "元将在1-7个工作日内退还。");
                return ok(null);
            case "/home/user/cancelrefund":
                if (!u.refunding) throw fail("没有进行中的退款");
                u.refunding = false;
                u.depositLog.removeIf(d -> "4".equals(d.getString("type")));
                return ok(null);
            case "/home/user/refunddetails": {
                JSONObject data = page(u.depositLog, p.get("p2_PageIndex"), "r1_DetailList");
                data.remove("page");
                return ok(data);
            }
            case "/home/user/rechargedetails": return ok(page(u.payLog, p.get("p2_PageIndex"), "r1_DetailList"));
            case "/home/user/getpayment": return ok(page(u.expenseLog, p.get("p2_PageIndex"), "r1_DetailList"));
            case "/home/user/getusercard": {
                long end = cardEnd(u), start = end;
                for (long[] c : u.cards) {
                    if (c[1] > now) start = Math.min(start, c[0]);
                }
                return ok(end > now ? o("status", 1, "info", o("cardstart", "" + start, "cardend", "" + end))
                        : o("status", 0, "info", o("cardstart", "", "cardend", "")));
            }
            case "/home/user/mycard": {
                List<JSONObject> list = new ArrayList<>();
                for (int i = u.cards.size() - 1; i >= 0; i--) {
                    long[] c = u.cards.get(i);
                    list.add(o("day", "" + c[2], "timeDay", "" + days(c[1] - Math.max(now, c[0]))));
                }
                JSONObject data = page(list, p.get("p2_PageIndex"), "r1_RoutesList");
                data.put("r2_Haveday", "" + days(cardEnd(u) - now));
                return ok(data);
            }
            case "/home/user/getfaultrepaircate": {
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < FAULTS.length; i++) list.add(o("faultId", "" + (i + 1), "faultName", FAULTS[i]));
                return ok(o("r1_FaultList", list));
            }
            case "/home/user/faultrepair": return faultRepair(u, p);
            default:
                throw new IllegalStateException(path);
        }
    }

    // ---- login and account

    JSONObject sendCode(Map<String, String> p) {
        String phone = p.get("p1_Phone"), time = p.get("p2_Time");
        if (phone == null || !phone.matches("1\\d{10}") || time == null || time.length() < 3
                || !md5(phone + time.charAt(time.length() - 1) + time.charAt(time.length() - 3)).equalsIgnoreCase(p.get("p3_Random"))) {
            throw new Fail(SEND_FAILED, "发送失败");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new String[]{code, "" + (now() + CODE_SECONDS)});
        // No text message is sent. The code is only printed to standard output and kept for
        // lastSmsCode.
        System.out.println("SMS code for " + phone + ": " + code);
        return o("code", OK, "codeMsg", "验证码已发送");
    }

    void useCode(String phone, String code) {
        String[] sent = smsCodes.get(phone);
        if (sent == null || !sent[0].equals(code) || Long.parseLong(sent[1]) < now()) throw fail("验证码错误或已过期");
        smsCodes.remove(phone);
    }

    JSONObject login(Map<String, String> p) {
        String phone = p.get("p1_Phone");
        useCode(phone, p.get("p2_VerificationCode"));
        User u = null;
        for (User each : users.values()) {
            if (each.phone.equals(phone)) u = each;
        }
        if (u == null) {
            u = new User();
            u.id = "" + nextId++;
            u.phone = phone;
            do {
                u.invitation = hex(bytes(3)).toUpperCase();
            } while (byInvitation(u.invitation) != null);
            users.put(u.id, u);
            message(u, "欢迎使用", "完成实名认证后即可扫码骑行。");
        }
        u.token = hex(bytes(16));
        return ok(o("r1_UserId", u.id, "r2_AccessToken", u.token, "r3_Certification", status(u), "r4_Foregift", yuan(u.deposit)));
    }

    /** The user named by p1_UserId, if the hmac over the other parameters and the user's token is right. */
    User auth(Map<String, String> p) {
        User u = users.get(p.get("p1_UserId"));
        if (u == null || u.token == null) throw new Fail(EXPIRED, "登录已过期，请重新登录");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("hmac") || e.getValue().isEmpty()) continue;
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!md5(text + "&token=" + u.token).toUpperCase().equals(p.get("hmac"))) {
            throw new Fail(EXPIRED, "登录已过期，请重新登录");
        }
        return u;
    }

    static String status(User u) {
        return u.refunding ? "1" : u.idCard != null ? "3" : u.deposit > 0 ? "2" : "1";
    }

    JSONObject checkId(User u, Map<String, String> p) {
        String name = p.get("p2_RealName"), card = p.get("p3_IdCard");
        if (u.idCard != null) throw fail("您已完成实名认证");
        if (empty(name)) throw fail("请输入真实姓名");
        if (!idCardValid(card)) throw fail("身份证号码不正确");
        for (User other : users.values()) {
            if (card.equalsIgnoreCase(other.idCard)) throw fail("该身份证已被其他账号认证");
        }
        u.realName = name.trim();
        u.idCard = card.toUpperCase();
        return ok(o("r1_Certification", status(u)));
    }

    /** 18 characters, a real date of birth, and the GB 11643 check character. */
    static boolean idCardValid(String card) {
        if (card == null || !card.matches("\\d{17}[\\dXx]")) return false;
        try {
            LocalDate.of(Integer.parseInt(card.substring(6, 10)), Integer.parseInt(card.substring(10, 12)),
                    Integer.parseInt(card.substring(12, 14)));
        } catch (RuntimeException e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (card.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(card.charAt(17));
    }

    JSONObject updateMobile(User u, Map<String, String> p) {
        String phone = p.get("p2_Mobile");
        if (phone == null || !phone.matches("1\\d{10}")) throw fail("手机号不正确");
        if (u.idCard == null) throw fail("请先完成实名认证");
        if (!u.idCard.equalsIgnoreCase(p.get("p3_IDCard"))) throw fail("身份证号与账号不符");
        for (User other : users.values()) {
            if (other.phone.equals(phone)) throw fail("该手机号已被注册");
        }
        useCode(phone, p.get("p4_Code"));
        u.phone = phone;
        return ok(null);
    }

    String saveImage(String base64) {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(base64 == null ? "" : base64.replaceFirst("^data:[^,]*,", ""));
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        if (data.length == 0) throw fail("图片上传失败");
        // Uploaded pictures are kept in memory and served by this same server under /Uploads/.
        String name = (nextId++) + ".jpg";
        files.put(name, data);
        return baseUrl() + "/Uploads/" + name;
    }

    // ---- bikes, reservations and rides

    void placeBikes(double lat, double lng) {
        double[] center = toWgs(lat, lng);
        // The fixed seed places the same twenty bikes, with the same addresses, passwords and lock
        // keys, on every start.
        Random r = new Random(7);
        for (int i = 1; i <= BIKES; i++) {
            Bike b = new Bike();
            b.no = String.format("10000000%02d", i);
            double dist = 60 + r.nextDouble() * 740, angle = r.nextDouble() * 2 * Math.PI;
            b.lat = center[0] + dist * Math.cos(angle) / 111320;
            b.lng = center[1] + dist * Math.sin(angle) / (111320 * Math.cos(Math.toRadians(center[0])));
            b.price = i % 4 == 0 ? 50 : 100;
            b.baseMinutes = i % 4 == 0 ? 15 : 30;
            b.power = 10 + r.nextInt(91);
            if (i % 5 == 0) {
                b.gift = 100 + r.nextInt(3) * 100;
                b.destination = i % 10 == 0 ? "1,3" : "" + (1 + r.nextInt(5));
            }
            byte[] mac = new byte[6];
            r.nextBytes(mac);
            b.mac = String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac[0] & 0xFC, mac[1], mac[2], mac[3], mac[4], mac[5]);
            b.pass = new byte[6];
            r.nextBytes(b.pass);
            b.key = new byte[16];
            r.nextBytes(b.key);
            bikes.put(b.no, b);
        }
    }

    Bike bike(String no) {
        Bike b = no == null ? null : bikes.get(no.trim());
        if (b == null) throw fail("车辆不存在");
        return b;
    }

    /** The lock number is the last ten characters of what was scanned or typed. */
    static String lockNumber(String url) {
        if (url == null || url.length() < 10) throw fail("二维码不正确");
        return url.substring(url.length() - 10);
    }

    Bike reservation(User u) {
        for (Bike b : bikes.values()) {
            if (b.reservedBy == u && b.reservedUntil > now()) return b;
        }
        return null;
    }

    static boolean reservedByOther(Bike b, User u) {
        return b.reservedBy != null && b.reservedBy != u && b.reservedUntil > now();
    }

    JSONObject nearbyBike(User u, Map<String, String> p) {
        double lat = number(p.get("p2_Latitude")), lng = number(p.get("p3_Longitude"));
        List<JSONObject> list = new ArrayList<>();
        for (Bike b : bikes.values()) {
            if (b.rider != null || reservedByOther(b, u) || meters(lat, lng, b.lat, b.lng) > NEARBY_METERS) continue;
            list.add(o("bikeNo", b.no, "latitude", b.lat, "longitude", b.lng, "hasGift", b.gift > 0 ? "1" : "0",
                    "destination", b.gift > 0 ? b.destination : "0", "power", "" + b.power));
        }
        return ok(o("r1_BikeList", list));
    }

    JSONObject reserveBike(User u, Map<String, String> p) {
        checkUsable(u);
        if (u.current != null && u.current.opened) throw new Fail(ORDERED, "您正在骑行中");
        if (reservation(u) != null) throw new Fail(ORDERED, "您已有预约的单车");
        LocalDate today = LocalDate.now();
        u.reserveDays.removeIf(d -> !d.equals(today));
        if (u.reserveDays.size() >= RESERVES_PER_DAY) throw fail("每天最多预约" + RESERVES_PER_DAY + "次");
        Bike b = bike(p.get("p2_BikeNo"));
        if (b.rider != null) throw new Fail(USED, "该车正在使用中");
        if (reservedByOther(b, u)) throw new Fail(ORDERED, "该车已被预约");
        u.reserveDays.add(today);
        b.reservedBy = u;
        b.reservedUntil = now() + RESERVE_SECONDS;
        return ok(o("r1_Timestamp", b.reservedUntil));
    }

    static void checkUsable(User u) {
        if (u.refunding) throw fail("退押金中不能用车");
        if (u.idCard == null) throw fail("请先完成实名认证");
    }

    /** The bike, if this user may unlock it now. An ended ride not yet settled is settled first. */
    Bike canRide(User u, String no) {
        checkUsable(u);
        if (u.current != null && u.current.opened) throw new Fail(ORDERED, "您有正在进行的骑行");
        for (Ride r : u.rides) {
            if (!r.settled) settle(u, r);
        }
        Bike b = bike(no);
        if (b.rider != null && b.rider != u) throw new Fail(USED, "该车正在使用中");
        if (reservedByOther(b, u)) throw new Fail(ORDERED, "该车已被他人预约");
        if (u.balance <= 0 && !hasCard(u, now())) throw new Fail(LACK_MONEY, "余额不足，请先充值");
        return b;
    }

    /** A new ride on the bike, not yet opened; it drops the user's reservation and any unopened order. */
    Ride begin(User u, Bike b) {
        if (u.current != null) bikes.get(u.current.bikeNo).rider = null;
        Bike reserved = reservation(u);
        if (reserved != null) reserved.reservedBy = null;
        Ride r = new Ride();
        r.id = "" + nextId++;
        r.bikeNo = b.no;
        r.price = b.price;
        r.baseMinutes = b.baseMinutes;
        r.start = now();
        r.points.add(toGcj(b.lat, b.lng));
        b.rider = u;
        u.current = r;
        return r;
    }

    JSONObject upLogByClose(User u, Map<String, String> p) {
        String logId = p.get("p2_LogId");
        for (Ride r : u.rides) {
            if (r.id.equals(logId)) return ok(null);
        }
        Ride r = u.current;
        if (r == null || !r.id.equals(logId)) throw fail("订单不存在");
        Bike b = bikes.get(r.bikeNo);
        b.rider = null;
        u.current = null;
        if (!r.opened) return ok(null);
        double lat = number(p.get("p4_Lat")), lng = number(p.get("p5_Lng"));
        if (lat != 0 || lng != 0) {
            r.points.add(new double[]{lat, lng});
            double[] wgs = toWgs(lat, lng);
            b.lat = wgs[0];
            b.lng = wgs[1];
        }
        r.ended = true;
        r.end = Math.max(now(), r.start + 1);
        r.gift = b.gift;
        r.destination = b.destination;
        b.gift = 0;
        b.destination = "0";
        u.rides.add(0, r);
        return ok(null);
    }

    /** Units of base time begun, times the price per unit. */
    static long cost(Ride r, long seconds) {
        long unit = r.baseMinutes * 60L;
        return Math.max(1, (seconds + unit - 1) / unit) * r.price;
    }

    void settle(User u, Ride r) {
        long seconds = r.end - r.start;
        if (hasCard(u, r.start)) {
            r.fee = 0;
        } else {
            long[] coupon = null;
            for (long[] c : u.coupons) {
                if (c[1] >= now() && (coupon == null || c[1] < coupon[1])) coupon = c;
            }
            if (coupon != null) {
                u.coupons.remove(coupon);
                r.tick = "优惠券抵扣" + coupon[0] + "分钟";
                seconds -= coupon[0] * 60;
            }
            r.fee = seconds > 0 ? cost(r, seconds) : 0;
        }
        r.settled = true;
        u.balance -= r.fee;
        u.allUse += r.fee;
        u.expenseLog.add(0, o("logid", r.id, "addtime", "" + r.start, "basenum", r.bikeNo,
                "longtime", "" + (r.end - r.start), "num", yuan(r.fee)));
        credit(u, 1, "完成骑行");
    }

    JSONObject feeSettlement(User u) {
        if (u.current != null && u.current.opened) throw fail("骑行尚未结束，请先关锁");
        if (u.rides.isEmpty()) throw fail("没有骑行记录");
        Ride r = u.rides.get(0);
        if (!r.settled) settle(u, r);
        double[] end = r.points.get(r.points.size() - 1);
        return ok(o("r1_Amount", yuan(r.fee), "r2_RideTime", "" + minutes(r.end - r.start), "r3_RouteId", r.id,
                "r4_Gift", r.gift > 0 && !r.giftTaken ? yuan(r.gift) : "0", "r5_Balance", yuan(u.balance), "tickInfo", r.tick,
                "r6_Position", o("latitude", end[0], "longitude", end[1]), "r7_Destination", r.destination, "r8_Range", "" + GIFT_RANGE));
    }

    // ---- coupons, credit, messages, reports

    User byInvitation(String code) {
        for (User each : users.values()) {
            if (each.invitation.equalsIgnoreCase(code)) return each;
        }
        return null;
    }

    JSONObject exchangeCoupon(User u, Map<String, String> p) {
        String code = p.get("p2_Invitation") == null ? "" : p.get("p2_Invitation").trim();
        User inviter = byInvitation(code);
        if (inviter == null) throw fail("邀请码不存在");
        if (inviter == u) throw fail("不能使用自己的邀请码");
        if (u.invitedBy != null) throw fail("您已兑换过邀请码");
        u.invitedBy = inviter.id;
        inviter.sendnum++;
        for (User each : new User[]{u, inviter}) {
            each.coupons.add(new long[]{COUPON_MINUTES, now() + COUPON_DAYS * 86400L});
            message(each, "获得优惠券", "您获得一张" + COUPON_MINUTES + "分钟免费骑行券，" + COUPON_DAYS + "天内有效。");
        }
        return ok(null);
    }

    void credit(User u, int change, String remark) {
        u.credit += change;
        u.creditLog.add(0, o("remark", remark, "time", "" + now(), "type", change >= 0 ? "1" : "2", "scorc", "" + Math.abs(change)));
    }

    void message(User u, String title, String intro) {
        u.messages.add(0, o("msgTitle", title, "msgIntro", intro, "imgUrl", "",
                "detail", baseUrl() + "/home/News/detail.html&id=" + nextId++));
    }

    JSONObject faultRepair(User u, Map<String, String> p) {
        Bike b = bike(p.get("p2_Basenum"));
        String type = p.get("p6_Type"), repair = p.get("p3_Repair") == null ? "" : p.get("p3_Repair");
        if ("1".equals(type)) {
            if (repair.isEmpty()) throw fail("请选择故障类型");
            for (String id : repair.split(",")) {
                if (!id.matches("\\d+") || Integer.parseInt(id) < 1 || Integer.parseInt(id) > FAULTS.length) throw fail("故障类型不正确");
            }
        } else if ("2".equals(type)) {
            User last = null;
            long end = 0;
            for (User each : users.values()) {
                for (Ride r : each.rides) {
                    if (r.bikeNo.equals(b.no) && r.end > end) {
                        end = r.end;
                        last = each;
                    }
                }
            }
            if (last != null && last != u) credit(last, -5, "违规停车被举报");
        } else {
            throw fail("上报类型不正确");
        }
        reports.add(o("userId", u.id, "bikeNo", b.no, "repair", repair, "imgUrl", p.get("p4_ImgUrl"), "notes", p.get("p5_Notes"),
                "type", type, "lat", p.get("p7_Lat"), "lng", p.get("p8_Lng"), "useType", p.get("p9_UseType"), "time", now()));
        return ok(null);
    }

    // ---- wallet, orders and month cards

    JSONObject getReList() {
        List<JSONObject> list = new ArrayList<>();
        for (long[] r : RECHARGES) list.add(o("renum", r[0] / 100f, "giftnum", r[1] / 100f));
        return ok(list);
    }

    JSONObject getCardList() {
        List<JSONObject> list = new ArrayList<>();
        for (long[] c : CARDS) list.add(o("id", "" + c[0], "day", "" + c[1], "price", yuan(c[2])));
        return ok(list);
    }

    /** One banner for each month card on sale; its link opens the card shop in the app. */
    JSONObject advImg() {
        List<JSONObject> list = new ArrayList<>();
        for (long[] c : CARDS) {
            String name = "card" + c[0] + ".png";
            if (!files.containsKey(name)) files.put(name, banner());
            list.add(o("url", baseUrl() + "/Uploads/" + name, "link_url", "月卡图片"));
        }
        return ok(JSON.toJSONString(list));
    }

    /** A plain banner picture: one solid colour. */
    static byte[] banner() {
        // Each banner is generated on demand as a single solid-colour image, with no artwork.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(720, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0xFF5D4D));
        g.fillRect(0, 0, 720, 240);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static long[] card(String id) {
        for (long[] c : CARDS) {
            if (("" + c[0]).equals(id)) return c;
        }
        return null;
    }

    static long cardEnd(User u) {
        long end = 0;
        for (long[] c : u.cards) end = Math.max(end, c[1]);
        return end;
    }

    static boolean hasCard(User u, long time) {
        for (long[] c : u.cards) {
            if (c[0] <= time && time < c[1]) return true;
        }
        return false;
    }

    JSONObject addOrder(User u, Map<String, String> p) {
        String type = p.get("p3_MoneyType"), way = p.get("p4_MoneyWay");
        long amount;
        try {
            amount = new BigDecimal(p.get("p2_Money").trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (RuntimeException e) {
            throw fail("金额不正确");
        }
        if (!"1".equals(way) && !"3".equals(way)) throw fail("不支持的支付方式");
        if ("1".equals(type)) {
            if (amount <= 0) throw fail("金额不正确");
        } else if ("3".equals(type)) {
            if (u.deposit > 0) throw fail("您已缴纳押金");
            if (amount != DEPOSIT) throw fail("押金金额为" + yuan(DEPOSIT) + "元");
        } else if ("11".equals(type)) {
            long[] card = card(p.get("p7_CardId"));
            if (card == null) throw fail("月卡不存在");
            if (amount != card[2]) throw fail("月卡价格为" + yuan(card[2]) + "元");
        } else {
            throw fail("不支持的订单类型");
        }
        Order order = new Order();
        order.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextId++ % 10000);
        order.userId = u.id;
        order.type = type;
        order.way = way;
        order.amount = amount;
        order.cardId = p.get("p7_CardId");
        orders.put(order.no, order);
        String subject = "1".equals(type) ? "余额充值" : "3".equals(type) ? "押金" : "月卡";
        String info;
        if ("3".equals(way)) {
            // The prepay id is made from the order number here rather than obtained from the
            // payment provider, and the request is signed with this server's own random key.
            JSONObject req = o("appid", "wx-app", "noncestr", hex(bytes(8)), "package", "Sign=WXPay", "partnerid", "xiaoyi",
                    "prepayid", "wx" + order.no, "timestamp", "" + now());
            req.put("sign", sign(req));
            info = req.toJSONString();
        } else {
            // The pay string is signed with this server's MD5 scheme and its own key, not with a
            // key the payment provider issued.
            JSONObject req = o("biz_content", o("out_trade_no", order.no, "subject", subject, "total_amount", yuan(amount)).toJSONString(),
                    "method", "alipay.trade.app.pay", "timestamp", "" + now());
            StringBuilder text = new StringBuilder();
            for (String key : req.keySet()) text.append(key).append('=').append(req.getString(key)).append('&');
            info = text.append("sign=").append(sign(req)).toString();
        }
        return ok(o("r1_OrderInfo", info, "r2_OrderNo", order.no));
    }

    /** The order's signature: upper-case MD5 of its sorted fields and the server's key. */
    String sign(JSONObject fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(fields).entrySet()) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        return md5(text.append("key=").append(payKey).toString()).toUpperCase();
    }

    // ---- helpers

    static Fail fail(String msg) {
        return new Fail(FAIL, msg);
    }

    static JSONObject ok(Object data) {
        return o("code", OK, "codeMsg", "成功", "data", data);
    }

    static JSONObject o(Object... kv) {
        JSONObject object = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) object.put((String) kv[i], kv[i + 1]);
        }
        return object;
    }

    static JSONObject page(List<JSONObject> all, String pageIndex, String listKey) {
        int index = 1;
        try {
            index = Math.max(1, Integer.parseInt(pageIndex.trim()));
        } catch (RuntimeException e) {
        }
        int total = all.size(), from = Math.min(total, (index - 1) * PAGE_SIZE);
        return o(listKey, new ArrayList<>(all.subList(from, Math.min(total, from + PAGE_SIZE))),
                "page", o("pageIndex", index, "pageSize", PAGE_SIZE, "totalCount", total, "totalPage", (total + PAGE_SIZE - 1) / PAGE_SIZE));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long minutes(long seconds) {
        return (Math.max(0, seconds) + 59) / 60;
    }

    static long days(long seconds) {
        return seconds <= 0 ? 0 : (seconds + 86399) / 86400;
    }

    static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            throw fail("参数不正确");
        }
    }

    byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(String text) {
        try {
            return hex(java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static double km(List<double[]> points) {
        double m = 0;
        for (int i = 1; i < points.size(); i++) {
            m += meters(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        }
        return m / 1000;
    }

    static double totalKm(User u) {
        double km = 0;
        for (Ride r : u.rides) km += km(r.points);
        return km;
    }

    static double[] toWgs(double lat, double lng) {
        double[] d = gcjOffset(lat, lng);
        return new double[]{lat - d[0], lng - d[1]};
    }

    static double[] toGcj(double lat, double lng) {
        double[] d = gcjOffset(lat, lng);
        return new double[]{lat + d[0], lng + d[1]};
    }

    /** The GCJ-02 offset at a point (none outside China). */
    static double[] gcjOffset(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) return new double[]{0, 0};
        double x = lng - 105.0, y = lat - 35.0, pi = Math.PI, a = 6378245.0, ee = 0.00669342162296594323;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * pi) + 320.0 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * pi, magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat), sqrtMagic = Math.sqrt(magic);
        return new double[]{(dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi),
                (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi)};
    }
}
