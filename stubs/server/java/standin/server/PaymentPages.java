// Stand-in for the app's backend: the payment pages of the stand-in server (card, PayPal and Cibus form, 3-D Secure, KashCash, pay-for-me link).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Pages under /pay/KEY that the app opens in a web view. No payment service is behind them: the
 * card, PayPal or Cibus page (and the 3-D Secure page) settles its payment when it is loaded, by the
 * test's switch (Billing), and redirects to /pay/KEY/success/?json={the order} or
 * /pay/KEY/failure/?json={"content": …}, the URLs PaymentWebViewFragment and CibusMealCardFragment watch for.
 * /pay/KEY/kashcash is KashCash's hidden page: it asks /pay/KEY/state until the payment is paid
 * or over and posts {status, transactionId} as the KashCash page would. /pay/KEY/external is the
 * page a pay-for-me link opens.
 */
public final class PaymentPages {
    public static final String PREFIX = "/pay/";

    private PaymentPages() {
    }

    static String pageUrl(String origin, Billing.Payment p) {
        return origin + PREFIX + p.key;
    }

    static String kashCashUrl(String origin, Billing.Payment p) {
        return origin + PREFIX + p.key + "/kashcash";
    }

    static String externalUrl(String origin, Billing.Payment p) {
        return origin + PREFIX + p.key + "/external";
    }

    /** The success URL with the order after json=: encoded for a redirect, as is in doPayment's url (DoPaymentResponse reads it undecoded). */
    static String successUrl(String origin, Billing.Payment p, Map<String, Object> order, boolean encoded) {
        String json = Json.GSON.toJson(order);
        return origin + PREFIX + p.key + "/success/?json=" + (encoded ? URLEncoder.encode(json, StandardCharsets.UTF_8) : json);
    }

    static String failureUrl(String origin, Billing.Payment p, String content) {
        return origin + PREFIX + p.key + "/failure/?json=" + URLEncoder.encode(Json.GSON.toJson(Json.map("content", content)), StandardCharsets.UTF_8);
    }

    /**
     * A waiting payment (Bit, KashCash, pay-for-me) as the billing side sees it now: expired past
     * its time, cancelled when its order was paid or cancelled otherwise, else paid or declined as
     * the test's switch says (pay-for-me: the payer's answer), else (no switch) still waiting.
     */
    static void settle(State st, Billing.Payment p) {
        if (!Billing.Payment.PENDING.equals(p.status)) {
            return;
        }
        Order o = st.orders.get(p.orderId);
        if (o == null || o.paid || o.cancelledAt > 0) {
            p.status = Billing.Payment.CANCELLED;
        } else if (p.expiresAt > 0 && st.now() >= p.expiresAt) {
            p.status = Billing.Payment.EXPIRED;
        } else {
            Boolean answer = st.billing().answer(p.method);
            if (answer != null) {
                p.status = answer ? Billing.Payment.PAID : Billing.Payment.DECLINED;
            }
        }
    }

    static void serve(HttpExchange ex, State state, String path, String query) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String origin = "http://" + (host == null ? ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort() : host);
        String[] parts = path.substring(PREFIX.length()).split("/");
        String page = parts.length > 1 ? parts[1] : "";
        synchronized (state) {
            Billing.Payment p = state.billing().payment(parts[0]);
            StandInServer.log("GET payment page " + path + (p == null ? " (unknown)" : " " + p.method + " " + p.status));
            if (p == null) {
                html(ex, 404, state.texts.t("1", "server_error_payment_not_found"));
                return;
            }
            switch (page) {
                case "":
                    redirect(ex, charge(state, origin, p));
                    return;
                case "success":
                    html(ex, 200, state.texts.t(p.lang, "server_page_paid"));
                    return;
                case "failure":
                    html(ex, 200, state.texts.t(p.lang, "server_error_payment_declined"));
                    return;
                case "state":
                    settle(state, p);
                    int status = Billing.Payment.PAID.equals(p.status) ? 1 : Billing.Payment.PENDING.equals(p.status) ? 0 : 2;
                    send(ex, 200, "application/json; charset=utf-8", Json.GSON.toJson(Json.map("status", status, "transactionId", p.key)));
                    return;
                case "kashcash":
                    html(ex, 200, "<p>" + state.texts.t(p.lang, "server_page_waiting") + "</p><script>"
                            + "function ask(){fetch('" + PREFIX + p.key + "/state').then(function(r){return r.json();}).then(function(s){"
                            + "if(s.status===0){setTimeout(ask,2000);}else{window.postMessage({status:s.status,transactionId:s.transactionId},'*');}"
                            + "});}ask();</script>");
                    return;
                case "external":
                    Order o = state.orders.get(p.orderId);
                    html(ex, 200, state.texts.t(p.lang, "server_page_external", Json.money(o == null ? 0 : o.total)));
                    return;
                default:
                    html(ex, 404, "");
            }
        }
    }

    /**
     * The card, PayPal or Cibus page: paid by the test's switch completes the order (keeping a new card or
     * PayPal account among the user's means) and goes to the success URL; else the payment is
     * declined and goes to the failure URL. Loading it again goes to the same end.
     */
    private static String charge(State st, String origin, Billing.Payment p) {
        Order o = st.orders.get(p.orderId);
        if (Billing.Payment.PENDING.equals(p.status)) {
            if (o == null || o.paid || o.cancelledAt > 0) {
                p.status = Billing.Payment.CANCELLED;
            } else {
                p.status = st.billing().isPaid(p.method) ? Billing.Payment.PAID : Billing.Payment.DECLINED;
            }
            if (Billing.Payment.PAID.equals(p.status)) {
                CheckoutApi.complete(st, o, p.method, p.coins);
                if (p.saveMeans) {
                    keepMeans(st, st.users.get(o.userId), p.method);
                }
            }
        }
        if (Billing.Payment.PAID.equals(p.status)) {
            return successUrl(origin, p, CheckoutApi.orderAnswer(st, o), true);
        }
        return failureUrl(origin, p, st.texts.t(p.lang, "server_error_payment_declined"));
    }

    /** The card or PayPal account the page took, as the payment service hands back its token. */
    private static void keepMeans(State st, User u, String method) {
        com.google.gson.JsonObject gateway = Json.obj(CheckoutApi.data(), "gateway");
        boolean card = Billing.CARD.equals(method);
        long expires = java.time.ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(st.now()), st.stores.zone())
                .plusYears(Json.integer(gateway, "years_valid", 3)).toInstant().toEpochMilli();
        MealCardsApi.addSavedMeans(st, u, method, Json.str(gateway, card ? "card_title" : "paypal_title", ""),
                card ? Json.str(gateway, "card_mask", "") : u.email, card ? expires : 0);
    }

    private static void redirect(HttpExchange ex, String url) throws IOException {
        ex.getResponseHeaders().set("Location", url);
        ex.sendResponseHeaders(302, -1);
    }

    private static void html(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        StandInServer.send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
