/*
 * Offers one method per customer-service endpoint. Each method puts its own parameters into an
 * HttpParam. get or post then prefixes the path with the configured base URL, common appends
 * game_id and udid, and connect adds the Authorization header and runs the request through
 * HttpConnect, returning its response or throwing. ConstantUtil.InitParams must be filled before
 * any call, because the URL and the common parameters are read from it at call time.
 * getAicsAddress alone goes to a different host.
 */
package com.renrovan.aics.http;

import android.content.Context;

import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.Utils;

/**
 * Builds each customer-service request under ConstantUtil.InitParams.aicsUrl: the caller's
 * arguments in the caller's order, the game's id and udid, and the Authorization header.
 */
public class HttpRequest {

    /**
     * Sends only game_id and udid, added by common.
     */
    public HttpResponse getHomeData() throws Exception {
        return get("/faq/homepage", new HttpParam());
    }

    public HttpResponse getFAQListData(String faqCategoryId) throws Exception {
        return get("/faq/list", new HttpParam().put("faq_category_id", faqCategoryId));
    }

    public HttpResponse getFAQDetailData(String faqId) throws Exception {
        return get("/faq/detail", new HttpParam().put("faq_id", faqId));
    }

    public HttpResponse getFormData(String formShowId) throws Exception {
        return get("/form", new HttpParam().put("form_show_id", formShowId));
    }

    public HttpResponse getUnreadMessageCount() throws Exception {
        return get("/message/unread_count", new HttpParam());
    }

    public HttpResponse faqDetailTap(String faqId, String eventType) throws Exception {
        return post("/faq/detail/tap", new HttpParam().put("faq_id", faqId).put("event_type", eventType));
    }

    /** The server list at host (ConstantUtil.InitParams.host), which names the customer-service address. */
    public HttpResponse getAicsAddress(String host) throws Exception {
        // Bypasses get, so the path goes under the given host instead of aicsUrl, while common
        // still adds game_id and udid.
        return connect(host + "/servers", "GET", common(new HttpParam()));
    }

    public HttpResponse netDiagnoseUpload(String content) throws Exception {
        return post("/net_diagnose", new HttpParam().put("content", content));
    }

    public HttpResponse getRedemptionCodePageData(String entry) throws Exception {
        return get("/redemption/config", new HttpParam().put("entry", entry));
    }

    public HttpResponse commitRedemptionCode(Context context, String entry, String eventId, String tappedButtonId, String redemptionCode) throws Exception {
        // bundle_id is read from the context's package name at call time; the other values are
        // sent as given.
        return post("/redemption/commit", new HttpParam().put("bundle_id", Utils.getPackageName(context)).put("entry", entry)
                .put("event_id", eventId).put("tapped_button_id", tappedButtonId).put("redemption_code", redemptionCode));
    }

    public HttpResponse getQuestionnaireData(String questionnaireId, String distributeId) throws Exception {
        return get("/questionnaire", new HttpParam().put("questionnaire_id", questionnaireId).put("distribute_id", distributeId));
    }

    public HttpResponse submitQuestionnaireData(Context context, String distributeId, String questionnaireId, String version, String languageCode,
                                                String serverId, String playerId, String regionId, String answers) throws Exception {
        // The answers arrive already serialised as one string and travel as a single parameter.
        return post("/questionnaire/submit", new HttpParam().put("bundle_id", Utils.getPackageName(context))
                .put("distribute_id", distributeId).put("questionnaire_id", questionnaireId).put("version", version)
                .put("language_code", languageCode).put("server_id", serverId).put("player_id", playerId)
                .put("region_id", regionId).put("answers", answers));
    }

    public HttpResponse reportQuestionnaireOpenData(Context context, String questionnaireId, String distributeId, String serverId,
                                                    boolean openSuccess, String reason, boolean hasShowAnswerMask, boolean hasShowTimerMask,
                                                    String version, String title, String languageCode) throws Exception {
        // The booleans become "true" or "false" through String.valueOf.
        return post("/questionnaire/open_report", new HttpParam().put("bundle_id", Utils.getPackageName(context))
                .put("questionnaire_id", questionnaireId).put("distribute_id", distributeId).put("server_id", serverId)
                .put("open_success", String.valueOf(openSuccess)).put("reason", reason)
                .put("has_show_answer_mask", String.valueOf(hasShowAnswerMask)).put("has_show_timer_mask", String.valueOf(hasShowTimerMask))
                .put("version", version).put("title", title).put("language_code", languageCode));
    }

    public HttpResponse report(String type, String event, String value, String entry, String pageShowId, String childType,
                               String childShowId, String object, String tags, long duration) throws Exception {
        // duration is sent as decimal text, so 1500 becomes "1500".
        return post("/report", new HttpParam().put("type", type).put("event", event).put("value", value).put("entry", entry)
                .put("page_show_id", pageShowId).put("child_type", childType).put("child_show_id", childShowId)
                .put("object", object).put("tags", tags).put("duration", String.valueOf(duration)));
    }

    /**
     * aicsUrl is read on every call, so a later change to it affects the requests that follow.
     */
    private HttpResponse get(String path, HttpParam param) throws Exception {
        return connect(ConstantUtil.InitParams.aicsUrl + path, "GET", common(param));
    }

    private HttpResponse post(String path, HttpParam param) throws Exception {
        return connect(ConstantUtil.InitParams.aicsUrl + path, "POST", common(param));
    }

    /**
     * Modifies and returns the same HttpParam rather than a copy, adding the two identity
     * parameters after the caller's ones so they come last in the query.
     */
    private HttpParam common(HttpParam param) {
        return param.put("game_id", ConstantUtil.InitParams.gameId).put("udid", ConstantUtil.InitParams.udid);
    }

    private HttpResponse connect(String url, String method, HttpParam param) throws Exception {
        // A fresh header set is built for each request, with the value Utils.headerValue gives at
        // that moment.
        HttpHeaders headers = new HttpHeaders.Builder().header("Authorization", Utils.headerValue()).build();
        // Exceptions from the connection are not caught here and reach the caller of the public
        // method.
        return new HttpConnect.Builder().url(url).method(method).parameter(param).headers(headers).build().doConnect();
    }
}
