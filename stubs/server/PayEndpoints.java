/*
 * Stand-in for the app's server: the endpoints of one area of the app, over the shared Store.
 * Pay area: orders and card payments, and the phone-bill return offer. Billing answers unpaid:
 * an order is made, but no payment goes through unless a test sets paid.
 */
package server;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PayEndpoints {

    /** An order or a card payment as the app sent it (kind: alipay, weixin, payeco, phonecard, bankcard). */
    public static class Order {
        public String id;
        public String kind;
        public Map<String, String> params;
        public boolean paid;
    }

    private final AppServer server;
    public final List<Order> orders = new ArrayList<Order>();
    /** Only a test sets this: payments then answer paid. */
    public boolean paid;
    /** The phone-bill return offer: 1 on, by channel; absent is off. */
    public final Map<String, Integer> returnStates = new HashMap<String, Integer>();
    public final List<String> returnTexts = new ArrayList<String>(Arrays.asList(
            "138****2046 已获得100元话费返还", "159****7731 已获得100元话费返还", "186****0518 已获得100元话费返还"));
    /** yyyy-MM-dd, 30 days from the server's start. */
    public String stopTime = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));

    PayEndpoints(AppServer server) {
        this.server = server;
        returnStates.put("official", 1);
    }

    private Order add(String kind, AppServer.Request req) {
        Order o = new Order();
        o.id = "P" + (orders.size() + 1);
        o.kind = kind;
        o.params = new HashMap<String, String>(req.params);
        orders.add(o);
        return o;
    }

    private Order order(String id) {
        for (Order o : orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    private String cardPay(String kind, AppServer.Request req) {
        Order o = add(kind, req);
        o.paid = paid;
        return paid ? "0" : "1";
    }

    void register() {
        server.on("/payservice/alipayorder", req -> add("alipay", req).id);
        server.on("/payservice/payecoorder", req -> add("payeco", req).id);
        server.on("/payservice/weixinorder", req -> {
            PayReq pr = new PayReq();
            pr.appId = req.get("appid");
            pr.prepayId = add("weixin", req).id;
            return server.store.gson.toJson(pr);
        });
        // Alipay's result code for an order: 9000 paid, 4000 not paid.
        server.on("/payservice/alipaypay", req -> {
            Order o = order(req.get("orderid"));
            if (o == null || !paid) {
                return "4000";
            }
            o.paid = true;
            return "9000";
        });
        // 0 paid, 1 not paid.
        server.on("/payservice/phonecardpay", req -> cardPay("phonecard", req));
        server.on("/payservice/bankcardpay", req -> cardPay("bankcard", req));

        server.on("/returnbillservice/enterstate", req -> {
            Integer state = returnStates.get(req.get("channel"));
            return String.valueOf(state == null ? 0 : state);
        });
        server.on("/returnbillservice/desclist", req -> server.store.gson.toJson(returnTexts));
        server.on("/returnbillservice/stoptime", req -> stopTime);
    }
}
