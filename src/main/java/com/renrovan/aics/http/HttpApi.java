/*
 * Wraps a set of remote calls in background tasks and turns each JSON reply into a result bean for
 * a caller-supplied listener. Each public method builds a lambda that calls the matching request
 * on the shared HttpRequest, or NetUtils.post for log upload, and hands that lambda to a shared
 * thread pool, so every method returns before the network work starts. Replies are checked by one
 * shared rule that looks for a non-empty error_msg, and nested payload fields are parsed into the
 * bean. Failures reach the listener as a bean with success false rather than as an exception. A
 * few methods only report events, log the reply and take no listener.
 */
package com.renrovan.aics.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renrovan.aics.bean.BaseBean;
import com.renrovan.aics.bean.BaseDataBean;
import com.renrovan.aics.bean.FAQDetailBean;
import com.renrovan.aics.bean.FAQListBean;
import com.renrovan.aics.bean.FormListBean;
import com.renrovan.aics.bean.HelpCenterBean;
import com.renrovan.aics.bean.HomeData;
import com.renrovan.aics.bean.ImportantAttentionBean;
import com.renrovan.aics.bean.RedemptionCodePageBean;
import com.renrovan.aics.bean.SelfServiceBean;
import com.renrovan.aics.bean.UnreadMessageCountBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireCommonBean;
import com.renrovan.aics.listener.IBaseBeanListener;
import com.renrovan.aics.listener.IHttpRspDataListener;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ErrorUtils;
import com.ypx.imagepicker.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton, because the constructor is private and getInstance is the only way to
 * get an instance; all calls share one HttpRequest.
 */
public class HttpApi {
    private static final String TAG = "aics.HttpApi";
    /**
     * Created once in the constructor and reused from every pool task, so any calls made on it may
     * run at the same time from different threads.
     */
    private HttpRequest httpRequest;

    /**
     * Volatile so that a thread reading a non-null value in the unsynchronized first check also
     * sees the fully built object.
     */
    private static volatile HttpApi instance = null;

    private HttpApi() {
        httpRequest = new HttpRequest();
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating an instance.
     */
    public static HttpApi getInstance() {
        if (instance == null) {
            synchronized (HttpApi.class) {
                if (instance == null) {
                    instance = new HttpApi();
                }
            }
        }
        return instance;
    }

    /**
     * Reply keys: the server reports a failure through error_msg, and error_code is read only by
     * getQuestionnaireData.
     */
    private static final String ERROR_MSG = "error_msg";
    private static final String ERROR_CODE = "error_code";

    /**
     * A reply counts as failed only when the serialized text contains error_msg anywhere and the
     * top-level error_msg value is non-empty. For example, {"error_msg":""} passes because
     * optString gives an empty string. {"data":{"error_msg":"x"}} also passes: the text contains
     * the key, but optString looks only at the top level and finds nothing there.
     * {"error_msg":"bad"} fails.
     */
    private boolean isResponseResultSuccess(JSONObject resultJson) {
        return !(resultJson.toString().contains(ERROR_MSG) && !TextUtils.isEmpty(resultJson.optString(ERROR_MSG)));
    }

    /**
     * Loads the home page sections and always reports exactly one HomeData to the listener, if one
     * is given: a failed bean on transport error or exception, otherwise the parsed bean.
     */
    public void getHomeData(final IBaseBeanListener iBaseBeanListener) {
        Log.d(TAG, "getHomeData");
        Runnable runnable = () -> {
            try {
                HttpResponse httpResponse = httpRequest.getHomeData();
                // A null response or a non-success transport result ends the task early with the
                // fixed message "http request failed". No body parsing is tried in that case.
                if (null == httpResponse || !httpResponse.isSuccess()) {
                    if (null != iBaseBeanListener) {
                        HomeData data = new HomeData();
                        data.setSuccess(false);
                        data.setMsg("http request failed");
                        iBaseBeanListener.onResult(data);
                    }
                    return;
                }
                HomeData homeData = new HomeData();
                JSONObject retJson = httpResponse.asJsonObject();
                // A server-side error only marks the bean as failed and keeps its message. Parsing
                // still runs afterwards, so a failed bean may still carry whichever sections the
                // reply contained.
                if (!isResponseResultSuccess(retJson)) {
                    homeData.setSuccess(false);
                    homeData.setMsg(retJson.optString(ERROR_MSG));
                } else {
                    homeData.setSuccess(true);
                }

                // faq_homepage is read as a string and parsed a second time, so the field is
                // expected to hold JSON text. If it is absent the value is empty and no section is
                // set. If it holds text that is not valid JSON, the constructor throws and the
                // catch below reports the failure.
                String faq_homepage = retJson.optString("faq_homepage");

                JSONObject jsonObject = null;
                if (!TextUtils.isEmpty(faq_homepage)) {
                    jsonObject = new JSONObject(faq_homepage);
                }

                // Each of the three sections is optional. A missing one leaves the matching bean
                // field unset, and the bean is still delivered.
                if (null != jsonObject) {
                    JSONObject selfServiceJson = jsonObject.optJSONObject("selfService");
                    if (null != selfServiceJson) {
                        homeData.setSelfServiceBean(SelfServiceBean.parseJson(selfServiceJson));
                    }
                    JSONObject faqFocusJson = jsonObject.optJSONObject("faqFocus");
                    if (null != faqFocusJson) {
                        homeData.setImportantAttentionBean(ImportantAttentionBean.parseJson(faqFocusJson));
                    }
                    JSONObject helpCenterJson = jsonObject.optJSONObject("helpCenter");
                    if (null != helpCenterJson) {
                        homeData.setHelpCenterBean(HelpCenterBean.parseJson(helpCenterJson));
                    }
                }
                if (null != iBaseBeanListener) {
                    iBaseBeanListener.onResult(homeData);
                }
            } catch (Throwable e) {
                // Any throwable, including a parse error or an error thrown by a section parser,
                // becomes a failed bean whose message is the throwable's message. That message may
                // be null, and any partly filled bean is dropped.
                ErrorUtils.printExceptionInfo(e);
                if (null != iBaseBeanListener) {
                    HomeData data = new HomeData();
                    data.setSuccess(false);
                    data.setMsg(e.getMessage());
                    iBaseBeanListener.onResult(data);
                }
            }
        };
        // Only schedules the task; the listener is called from inside the runnable, not from this
        // caller's stack.
        ThreadPoolUtils.getInstance().execute(runnable);
    }

    /**
     * Fetches the FAQ entries for one category id and follows the same delivery rules as
     * getHomeData: one FAQListBean per call, failed on transport error, server error or exception.
     */
    public void getFAQListData(String faqCategoryId, final IBaseBeanListener iBaseBeanListener) {
        Log.d(TAG, "getFAQListData");
        Runnable runnable = () -> {
            try {
                HttpResponse httpResponse = httpRequest.getFAQListData(faqCategoryId);
                if (null == httpResponse || !httpResponse.isSuccess()) {
                    if (null != iBaseBeanListener) {
                        FAQListBean data = new FAQListBean();
                        data.setSuccess(false);
                        data.setMsg("http request failed");
                        iBaseBeanListener.onResult(data);
                    }
                    return;
                }
                FAQListBean faqListBean = new FAQListBean();
                JSONObject retJson = httpResponse.asJsonObject();
                if (!isResponseResultSuccess(retJson)) {
                    faqListBean.setSuccess(false);
                    faqListBean.setMsg(retJson.optString(ERROR_MSG));
                } else {
                    faqListBean.setSuccess(true);
                }

                // faq_list is JSON text that is parsed again. It holds a title and an items array.
                String faqList = retJson.optString("faq_list");

                JSONObject jsonObject = null;
                if (!TextUtils.isEmpty(faqList)) {
                    jsonObject = new JSONObject(faqList);
                }

                if (null != jsonObject) {
                    faqListBean.setTitle(jsonObject.optString("title"));
                    JSONArray items = jsonObject.optJSONArray("items");
                    if (null != items) {
                        // The data list is set only when items is a JSON array. If it is missing
                        // or of another type, the bean keeps its default data and only the title
                        // may be set.
                        faqListBean.setData(FAQListBean.parseJson(items));
                    }
                }
                if (null != iBaseBeanListener) {
                    iBaseBeanListener.onResult(faqListBean);
                }
            } catch (Throwable e) {
                ErrorUtils.printExceptionInfo(e);
                if (null != iBaseBeanListener) {
                    FAQListBean data = new FAQListBean();
                    data.setSuccess(false);
                    data.setMsg(e.getMessage());
                    iBaseBeanListener.onResult(data);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(runnable);
    }

    /**
     * Fetches one FAQ entry by id, reading title and content from the nested faq_detail text, and
     * delivers a single FAQDetailBean to the listener.
     */
    public void getFAQDetailData(String faqId, final IBaseBeanListener iBaseBeanListener) {
        Log.d(TAG, "getFAQDetailData");
        Runnable runnable = () -> {
            try {
                HttpResponse httpResponse = httpRequest.getFAQDetailData(faqId);
                if (null == httpResponse || !httpResponse.isSuccess()) {
                    if (null != iBaseBeanListener) {
                        FAQDetailBean data = new FAQDetailBean();
                        data.setSuccess(false);
                        data.setMsg("http request failed");
                        iBaseBeanListener.onResult(data);
                    }
                    return;
                }
                FAQDetailBean faqDetailBean = new FAQDetailBean();
                JSONObject retJson = httpResponse.asJsonObject();
                if (!isResponseResultSuccess(retJson)) {
                    faqDetailBean.setSuccess(false);
                    faqDetailBean.setMsg(retJson.optString(ERROR_MSG));
                } else {
                    faqDetailBean.setSuccess(true);
                }

                // When faq_detail is missing, the bean carries only its success flag and message,
                // with title and content left unset.
                String faqDetail = retJson.optString("faq_detail");

                JSONObject jsonObject = null;
                if (!TextUtils.isEmpty(faqDetail)) {
                    jsonObject = new JSONObject(faqDetail);
                }

                if (null != jsonObject) {
                    faqDetailBean.setContent(jsonObject.optString("content"));
                    faqDetailBean.setTitle(jsonObject.optString("title"));
                }
                if (null != iBaseBeanListener) {
                    iBaseBeanListener.onResult(faqDetailBean);
                }
            } catch (Throwable e) {
                ErrorUtils.printExceptionInfo(e);
                if (null != iBaseBeanListener) {
                    FAQDetailBean data = new FAQDetailBean();
                    data.setSuccess(false);
                    data.setMsg(e.getMessage());
                    iBaseBeanListener.onResult(data);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(runnable);
    }

    /**
     * Loads the form to show for formShowId and fills a FormListBean with its items, title, submit
     * label and the formShowId echoed back by the server.
     */
    public void getFormData(String formShowId, final IBaseBeanListener iBaseBeanListener) {
        Log.d(TAG, "getFormData");
        Runnable runnable = () -> {
            try {
                HttpResponse httpResponse = httpRequest.getFormData(formShowId);
                if (null == httpResponse || !httpResponse.isSuccess()) {
                    if (null != iBaseBeanListener) {
                        FormListBean data = new FormListBean();
                        data.setSuccess(false);
                        data.setMsg("http request failed");
                        iBaseBeanListener.onResult(data);
                    }
                    return;
                }
                FormListBean formListBean = new FormListBean();
                JSONObject retJson = httpResponse.asJsonObject();
                if (!isResponseResultSuccess(retJson)) {
                    formListBean.setSuccess(false);
                    formListBean.setMsg(retJson.optString(ERROR_MSG));
                } else {
                    formListBean.setSuccess(true);
                }

                String form = retJson.optString("form");

                JSONObject jsonObject = null;
                if (!TextUtils.isEmpty(form)) {
                    jsonObject = new JSONObject(form);
                }

                // The scalar fields are set even when items is absent. A missing key gives an
                // empty string from optString, not null.
                if (null != jsonObject) {
                    JSONArray items = jsonObject.optJSONArray("items");
                    if (null != items) {
                        formListBean.setItems(FormListBean.parseJSON(items));
                    }
                    formListBean.setTitle(jsonObject.optString("title"));
                    formListBean.setSubmitText(jsonObject.optString("submitText"));
                    formListBean.setFormShowId(jsonObject.optString("formShowId"));
                }
                if (null != iBaseBeanListener) {
                    iBaseBeanListener.onResult(formListBean);
                }
            } catch (Throwable e) {
                ErrorUtils.printExceptionInfo(e);
                if (null != iBaseBeanListener) {
                    FormListBean data = new FormListBean();
                    data.setSuccess(false);
                    data.setMsg(e.getMessage());
                    iBaseBeanListener.onResult(data);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(runnable);
    }

    /**
     * Reads the unread message counter and delivers it in an UnreadMessageCountBean. The full
     * reply is logged before it is checked.
     */
    public void getUnreadMessageCount(final IBaseBeanListener iBaseBeanListener) {
        Log.d(TAG, "getUnreadMessageCount");
        Runnable runnable = () -> {
            try {
                HttpResponse httpResponse = httpRequest.getUnreadMessageCount();
                if (null == httpResponse || !httpResponse.isSuccess()) {
                    if (null != iBaseBeanListener) {
                        UnreadMessageCountBean data = new UnreadMessageCountBean();
                        data.setSuccess(false);
                        data.setMsg("http request failed");
                        iBaseBeanListener.onResult(data);
                    }
                    return;
                }
                UnreadMessageCountBean unreadMessageCountBean = new UnreadMessageCountBean();
                JSONObject retJson = httpResponse.asJsonObject();
                Log.d(TAG, "getUnreadMessageCount->" + retJson.toString());
                if (!isResponseResultSuccess(retJson)) {
                    unreadMessageCountBean.setSuccess(false);
                    unreadMessageCountBean.setMsg(retJson.optString(ERROR_MSG));
                } else {
                    unreadMessageCountBean.setSuccess(true);
                }

                // The count is set even after a server error. A missing key, or a value that
                // cannot be read as an int, yields 0, and a numeric string such as "3" yields 3.
                unreadMessageCountBean.setUnreadMessageCount(retJson.optInt("unread_message_count", 0));
                if (null != iBaseBeanListener) {
                    iBaseBeanListener.onResult(unreadMessageCountBean);
                }
            } catch (Throwable e) {
                ErrorUtils.printExceptionInfo(e);
                if (null != iBaseBeanListener) {
                    UnreadMessageCountBean data = new UnreadMessageCountBean();
                    data.setSuccess(false);
                    data.setMsg(e.getMessage());
                    iBaseBeanListener.onResult(data);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(runnable);
    }

    /**
     * Reports an FAQ interaction event as fire-and-forget. Nothing is returned to the caller, and
     * the outcome is only logged.
     */
    public void faqDetailTap(String faqDetailId, String eventType) {
        Log.d(TAG, "faqDetailTap...event: " + eventType + ", faqId: " + faqDetailId);
        Runnable runnable = () -> {
            try {
                HttpResponse httpResponse = httpRequest.faqDetailTap(faqDetailId, eventType);
                // Only a successful transport result is logged. Failures are silent, and
                // exceptions go only to ErrorUtils.
                if (null != httpResponse && httpResponse.isSuccess()) {
                    JSONObject retJson = httpResponse.asJsonObject();
                    Log.d(TAG, "FaqDetailTap resp: " + retJson.toString());
                }
            } catch (Throwable e) {
                ErrorUtils.printExceptionInfo(e);
            }
        };
        ThreadPoolUtils.getInstance().execute(runnable);
    }

    /**
     * Looks up server endpoints from host. On success the bean's message carries the built address
     * rather than a text message, and as a side effect the collector address is stored globally.
     */
    public void getAicsServerAddress(String host, final IBaseBeanListener iBaseBeanListener) {
        Log.d(TAG, "getAicsServerAddress");
        Runnable runnable = () -> {
            try {
                HttpResponse httpResponse = httpRequest.getAicsAddress(host);
                if (null == httpResponse || !httpResponse.isSuccess()) {
                    if (null != iBaseBeanListener) {
                        BaseBean data = new BaseBean();
                        data.setSuccess(false);
                        data.setMsg("http request failed");
                        iBaseBeanListener.onResult(data);
                    }
                    return;
                }
                JSONObject retJson = httpResponse.asJsonObject();
                // Stays empty when servers or servers.aics is absent, so a successful bean can
                // still carry an empty address.
                String address = "";
                BaseBean baseBean = new BaseBean();
                if (!isResponseResultSuccess(retJson)) {
                    baseBean.setSuccess(false);
                    baseBean.setMsg(retJson.optString(ERROR_MSG));
                } else {
                    baseBean.setSuccess(true);

                    // The endpoints are read only on the success branch. A server error leaves
                    // both the returned address and the global collector address untouched.
                    JSONObject result = retJson.optJSONObject("servers");
                    if (result != null) {
                        JSONObject aics = result.optJSONObject("aics");
                        if (aics != null) {
                            address = aics.optString("schema", "") + "://"
                                    + aics.optString("host", "") + ":"
                                    + aics.optString("https_port", "") + aics.optString("path", "");
                        }

                        JSONObject collector = result.optJSONObject("collector");
                        if (collector != null) {
                            // Writes a static field shared across the process, and only when a
                            // collector object is present. Otherwise the value from earlier stays
                            // in place, and other threads may read it while this write happens.
                            ConstantUtil.InitParams.collectorUrl = collector.optString("schema", "") + "://"
                                    + collector.optString("host", "") + ":"
                                    + collector.optString("https_port", "") + collector.optString("path", "");
                        }
                    }
                    // Callers must read the address from getMsg on a success result.
                    baseBean.setMsg(address);
                }
                if (null != iBaseBeanListener) {
                    iBaseBeanListener.onResult(baseBean);
                }
            } catch (Throwable e) {
                ErrorUtils.printExceptionInfo(e);
                if (null != iBaseBeanListener) {
                    BaseBean data = new BaseBean();
                    data.setSuccess(false);
                    data.setMsg(e.getMessage());
                    iBaseBeanListener.onResult(data);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(runnable);
    }

    /**
     * Posts reqBody to the given URL through NetUtils instead of HttpRequest, so the request goes
     * to a caller-chosen URL and the reply arrives as a raw string.
     */
    public void uploadLogToServer(String url, String reqBody, final IBaseBeanListener iBaseBeanListener) {
        Log.d(TAG, "uploadLogToServer");
        Runnable runnable = () -> {
            try {
                // A null or empty reply is reported as a failure with its own message. Nothing is
                // parsed in that case.
                String responseString = NetUtils.post(url, reqBody);
                if (null == responseString || responseString.isEmpty()) {
                    if (null != iBaseBeanListener) {
                        BaseBean data = new BaseBean();
                        data.setSuccess(false);
                        data.setMsg("uploadLogToServer failed.result is null or empty");
                        iBaseBeanListener.onResult(data);
                    }
                    return;
                }

                // A reply that is not a JSON object throws here. The catch then turns it into a
                // failed bean carrying the parser's message.
                JSONObject retJson = new JSONObject(responseString);
                BaseBean baseBean = new BaseBean();
                if (!isResponseResultSuccess(retJson)) {
                    baseBean.setSuccess(false);
                    baseBean.setMsg(retJson.optString(ERROR_MSG));
                } else {
                    baseBean.setSuccess(true);
                }

                if (null != iBaseBeanListener) {
                    iBaseBeanListener.onResult(baseBean);
                }
            } catch (Throwable e) {
                ErrorUtils.printExceptionInfo(e);
                if (null != iBaseBeanListener) {
                    BaseBean data = new BaseBean();
                    data.setSuccess(false);
                    data.setMsg(e.getMessage());
                    iBaseBeanListener.onResult(data);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(runnable);
    }

    /**
     * Sends a network diagnosis text as fire-and-forget. The content is written to the debug log
     * before the upload, and the reply is only logged.
     */
    public void netDiagnoseUpload(String content) {
        Log.d(TAG, "netDiagnoseUpload...content: " + content);
        Runnable runnable = () -> {
            try {
                HttpResponse httpResponse = httpRequest.netDiagnoseUpload(content);
                if (null != httpResponse && httpResponse.isSuccess()) {
                    JSONObject retJson = httpResponse.asJsonObject();
                    Log.d(TAG, "netDiagnoseUpload resp: " + retJson.toString());
                }
            } catch (Throwable e) {
                ErrorUtils.printExceptionInfo(e);
            }
        };
        ThreadPoolUtils.getInstance().execute(runnable);
    }

    /**
     * Loads the redemption page layout. Unlike the IBaseBeanListener methods, it reports with a
     * typed listener that receives null on any failure instead of a failed bean.
     */
    public void getRedemptionCodePageData(String entry, IHttpRspDataListener<RedemptionCodePageBean> httpRspDataListener) {
        Log.d(TAG, "getRedemptionCodePageData");
        Runnable runnable = () -> {
            // Stays null unless transport succeeds, the server reports no error and
            // redemption_config is non-empty. The finally block then passes null to the listener.
            RedemptionCodePageBean dataBean = null;
            try {
                HttpResponse httpResponse = httpRequest.getRedemptionCodePageData(entry);
                if (null != httpResponse && httpResponse.isSuccess()) {
                    JSONObject retJson = httpResponse.asJsonObject();
                    if (isResponseResultSuccess(retJson)) {
                        String redemptionStr = retJson.optString("redemption_config");
                        if (!TextUtils.isEmpty(redemptionStr)) {
                            JSONObject redemptionJson = new JSONObject(redemptionStr);
                            // The bean is created only after redemption_config has parsed. Invalid
                            // JSON therefore throws before this point and leaves the result null.
                            dataBean = new RedemptionCodePageBean();

                            // The base status fields come from the top-level reply, not from the
                            // redemption_config object.
                            parseBaseDataBean(dataBean, retJson);

                            JSONObject titleConfigJson = redemptionJson.optJSONObject("titleConfig");
                            if (null != titleConfigJson) {
                                RedemptionCodePageBean.TitleConfig titleConfig = new RedemptionCodePageBean.TitleConfig();

                                titleConfig.backgroundImg = titleConfigJson.optString("backgroundImg");
                                // The reply keys cancelButtonImg and cancelButtonPosition map to
                                // the fields cancelImg and cancelPosition.
                                titleConfig.cancelImg = titleConfigJson.optString("cancelButtonImg");
                                titleConfig.cancelPosition = titleConfigJson.optString("cancelButtonPosition");

                                // Fills the shared text style fields (color, text, weight, size)
                                // from the same JSON object, which TitleConfig inherits as a
                                // TextConfigBean.
                                parseTextConfigBean(titleConfig, titleConfigJson);

                                dataBean.titleConfig = titleConfig;
                            }

                            JSONObject contentConfigJson = redemptionJson.optJSONObject("contentConfig");
                            if (null != contentConfigJson) {
                                RedemptionCodePageBean.ContentConfig contentConfig = new RedemptionCodePageBean.ContentConfig();
                                contentConfig.backgroundImg = contentConfigJson.optString("backgroundImg");

                                // Each part of contentConfig is optional and set only when its
                                // JSON object is present. contentConfig is attached even when
                                // every part is missing, in which case it carries just
                                // backgroundImg.
                                JSONObject contentTitleJson = contentConfigJson.optJSONObject("contentTitle");
                                if (null != contentTitleJson) {
                                    RedemptionCodePageBean.TextConfigBean contentTitle = new RedemptionCodePageBean.TextConfigBean();
                                    parseTextConfigBean(contentTitle, contentTitleJson);
                                    contentConfig.contentTitle = contentTitle;
                                }

                                JSONObject contentInputJson = contentConfigJson.optJSONObject("contentInput");
                                if (null != contentInputJson) {
                                    RedemptionCodePageBean.InputBean contentInput = new RedemptionCodePageBean.InputBean();

                                    contentInput.bgColor = contentInputJson.optString("bgColor");
                                    contentInput.bgRadius = contentInputJson.optString("bgRadius");
                                    contentInput.placeHolderColor = contentInputJson.optString("placeHolderColor");
                                    contentInput.placeHolderText = contentInputJson.optString("placeHolderText");

                                    // The input box reads its own colors, radius and placeholder
                                    // text, and then the shared text style fields from the same
                                    // object.
                                    parseTextConfigBean(contentInput, contentInputJson);
                                    contentConfig.inputBean = contentInput;
                                }

                                JSONObject redeemButtonJson = contentConfigJson.optJSONObject("redeemButton");
                                if (null != redeemButtonJson) {
                                    RedemptionCodePageBean.RedeemButtonBean redeemButton = new RedemptionCodePageBean.RedeemButtonBean();
                                    redeemButton.backgroundImg = redeemButtonJson.optString("backgroundImg");
                                    parseTextConfigBean(redeemButton, redeemButtonJson);
                                    contentConfig.redeemButton = redeemButton;
                                }

                                JSONObject instructionsJson = contentConfigJson.optJSONObject("contentInstructions");
                                if (null != instructionsJson) {
                                    RedemptionCodePageBean.TextConfigBean instructions = new RedemptionCodePageBean.TextConfigBean();
                                    parseTextConfigBean(instructions, instructionsJson);
                                    contentConfig.instructions = instructions;
                                }
                                dataBean.contentConfig = contentConfig;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                ErrorUtils.printExceptionInfo(e);
            } finally {
                // Runs on every path, so the listener is called exactly once per task with either
                // the bean or null.
                if (null != httpRspDataListener) {
                    httpRspDataListener.onResult(dataBean);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(runnable);
    }

    /**
     * Submits a redemption code with its event and button context and returns the reply's status
     * fields in a BaseDataBean. Unlike the other methods, it does not apply the error_msg check.
     */
    public void commitRedemptionCode(Context context, String entry, String eventId, String tappedButtonId, String redemptionCode,
                                     IHttpRspDataListener<BaseDataBean> httpRspDataListener) {

        Runnable runnable = () -> {
            BaseDataBean dataBean = null;
            try {
                HttpResponse httpResponse = httpRequest.commitRedemptionCode(context, entry, eventId, tappedButtonId, redemptionCode);
                // The bean exists only after a successful transport result. If the transport fails
                // or an exception is thrown, the listener receives null in the finally block.
                if (null != httpResponse && httpResponse.isSuccess()) {
                    JSONObject retJson = httpResponse.asJsonObject();
                    dataBean = new BaseDataBean();

                    // Server-side success or failure is shown only through the copied success,
                    // code and error fields, so the caller must inspect them.
                    parseBaseDataBean(dataBean, retJson);
                }
            } catch (Throwable e) {
                ErrorUtils.printExceptionInfo(e);
            } finally {
                if (null != httpRspDataListener) {
                    httpRspDataListener.onResult(dataBean);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(runnable);
    }

    /**
     * Loads a questionnaire, flattens its pages into one ordered question list and builds a
     * QuestionnaireBean. On a server error the listener receives a plain BaseBean instead, so
     * listeners must not assume the result type.
     */
    public void getQuestionnaireData(String questionnaireId, String distributeId, final IBaseBeanListener iBaseBeanListener) {
        Log.d(TAG, "getQuestionnaireData");
        Runnable runnable = () -> {
            try {
                HttpResponse httpResponse = httpRequest.getQuestionnaireData(questionnaireId, distributeId);
                if (null == httpResponse || !httpResponse.isSuccess()) {
                    if (null != iBaseBeanListener) {
                        QuestionnaireBean data = new QuestionnaireBean();
                        data.setSuccess(false);
                        data.setMsg("http request failed");
                        iBaseBeanListener.onResult(data);
                    }
                    return;
                }
                JSONObject retJson = httpResponse.asJsonObject();
                Log.d(TAG, "getQuestionnaireData ret: " + retJson.toString());
                // This is the only path that copies error_code, read as an int that defaults to 0
                // when missing or not numeric.
                if (!isResponseResultSuccess(retJson)) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setSuccess(false);
                    baseBean.setMsg(retJson.optString(ERROR_MSG));
                    baseBean.setErrorCode(retJson.optInt(ERROR_CODE));
                    if (null != iBaseBeanListener) {
                        iBaseBeanListener.onResult(baseBean);
                    }
                    return;
                }

                // info maps page numbers, stored as string keys, to the questions on each page.
                JSONObject infoJsonObj = retJson.optJSONObject("info");
                if (null != infoJsonObj) {
                    List<Integer> pageNameList = new ArrayList<>();
                    Iterator<String> itr = infoJsonObj.keys();
                    while (itr.hasNext()) {
                        // Every key must be a decimal integer. A key such as "a" throws
                        // NumberFormatException, which the catch turns into a failed
                        // QuestionnaireBean.
                        pageNameList.add(Integer.parseInt(itr.next()));
                    }
                    // The sort is numeric rather than by text, so keys "10", "2" and "1" are
                    // processed as pages 1, 2, 10, where text order would put 10 before 2.
                    Collections.sort(pageNameList);

                    JSONArray finalJsonArr = new JSONArray();
                    for (Integer itm : pageNameList) {
                        // Each page's value is read as text and parsed as a JSON array. Invalid
                        // text throws, and the whole call then fails.
                        JSONArray jsonArray = new JSONArray(infoJsonObj.optString(String.valueOf(itm)));
                        // Moves only the first paginator item on a page to the end of that page.
                        // For example, [q1, paginator, q2] becomes [q1, q2, paginator], so the
                        // page break follows the page's questions. Pages with no paginator keep
                        // their order.
                        int removeIndex = -1;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getJSONObject throws when an element is not an object, which ends
                            // the call with a failure.
                            JSONObject itemObj = jsonArray.getJSONObject(i);
                            String questionType = itemObj.optString("type");
                            if (questionType.equals(QuestionnaireCommonBean.QuestionType.paginator)) {
                                removeIndex = i;
                                break;
                            }
                        }
                        if (removeIndex != -1) {
                            JSONObject obj = jsonArray.getJSONObject(removeIndex);
                            jsonArray.remove(removeIndex);
                            jsonArray.put(obj);
                        }
                        // Appends the page's items in their new order, so questions keep their
                        // page order and each page is followed by its paginator.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            finalJsonArr.put(jsonArray.optJSONObject(i));
                        }
                    }

                    if (null != iBaseBeanListener) {
                        // The top-level fields use optString and optBoolean defaults: can_commit
                        // defaults to true, and the three display flags default to false when
                        // absent.
                        QuestionnaireBean data = QuestionnaireBean.parseJSON(finalJsonArr,
                                retJson.optString("title"),
                                retJson.optString("describe"),
                                retJson.optString("version"),
                                retJson.optString("language_code"),
                                retJson.optBoolean("can_commit", true),
                                retJson.optString("reason"),
                                retJson.optBoolean("display_question_title"),
                                retJson.optBoolean("display_question_number"),
                                retJson.optBoolean("display_question_tag"));
                        if (data != null) {
                            data.setSuccess(true);
                            data.setMsg("get questionnaire config success");
                            iBaseBeanListener.onResult(data);
                        } else {
                            QuestionnaireBean data1 = new QuestionnaireBean();
                            data1.setSuccess(false);
                            data1.setMsg("null QuestionnaireBean");
                            iBaseBeanListener.onResult(data1);
                        }
                    }
                } else {
                    // A successful reply without an info object is still reported as a failure.
                    if (null != iBaseBeanListener) {
                        QuestionnaireBean data = new QuestionnaireBean();
                        data.setSuccess(false);
                        data.setMsg("info empty");
                        iBaseBeanListener.onResult(data);
                    }
                }
            } catch (Throwable e) {
                ErrorUtils.printExceptionInfo(e);
                if (null != iBaseBeanListener) {
                    QuestionnaireBean data = new QuestionnaireBean();
                    data.setSuccess(false);
                    data.setMsg(e.getMessage());
                    iBaseBeanListener.onResult(data);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(runnable);
    }

    /**
     * Sends the questionnaire answers together with identifying fields and reports the result
     * through an IBaseBeanListener.
     */
    public void submitQuestionnaireData(Context context, String distributeId, String questionnaireId
            , String version, String languageCode, String serverId
            , String playerId, String regionId, String answers
            , final IBaseBeanListener iBaseBeanListener) {
        Log.d(TAG, "submitQuestionnaireData");
        Runnable runnable = () -> {
            try {
                HttpResponse httpResponse = httpRequest.submitQuestionnaireData(context, distributeId, questionnaireId
                        , version, languageCode, serverId
                        , playerId, regionId, answers);
                // The bean type differs by path: transport failure and exceptions deliver a
                // QuestionnaireBean, while a received reply delivers a plain BaseBean.
                if (null == httpResponse || !httpResponse.isSuccess()) {
                    if (null != iBaseBeanListener) {
                        QuestionnaireBean data = new QuestionnaireBean();
                        data.setSuccess(false);
                        data.setMsg("http request failed");
                        iBaseBeanListener.onResult(data);
                    }
                    return;
                }
                JSONObject retJson = httpResponse.asJsonObject();
                BaseBean baseBean = new BaseBean();
                // Success carries the fixed message "success". Failure carries the server's
                // error_msg.
                if (!isResponseResultSuccess(retJson)) {
                    baseBean.setSuccess(false);
                    baseBean.setMsg(retJson.optString(ERROR_MSG));
                } else {
                    baseBean.setSuccess(true);
                    baseBean.setMsg("success");
                }

                if (null != iBaseBeanListener) {
                    iBaseBeanListener.onResult(baseBean);
                }
            } catch (Throwable e) {
                ErrorUtils.printExceptionInfo(e);
                if (null != iBaseBeanListener) {
                    QuestionnaireBean data = new QuestionnaireBean();
                    data.setSuccess(false);
                    data.setMsg(e.getMessage());
                    iBaseBeanListener.onResult(data);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(runnable);
    }

    /**
     * Reports whether the questionnaire opened, along with its display state, as fire-and-forget.
     * Only a successful reply is logged.
     */
    public void reportQuestionnaireOpenData(Context context, String questionnaireId, String distributeId
            , String serverId, boolean openSuccess, String reason
            , boolean hasShowAnswerMask, boolean hasShowTimerMask, String version
            , String title, String languageCode) {
        Log.d(TAG, "reportQuestionnaireOpenData...isOpenSuccess: " + openSuccess);
        Runnable runnable = () -> {
            try {
                HttpResponse httpResponse = httpRequest.reportQuestionnaireOpenData(context, questionnaireId, distributeId, serverId
                        , openSuccess, reason, hasShowAnswerMask, hasShowTimerMask, version, title, languageCode);
                if (null != httpResponse && httpResponse.isSuccess()) {
                    JSONObject retJson = httpResponse.asJsonObject();
                    Log.d(TAG, "reportQuestionnaireOpenData resp: " + retJson.toString());
                }
            } catch (Throwable e) {
                ErrorUtils.printExceptionInfo(e);
            }
        };
        ThreadPoolUtils.getInstance().execute(runnable);
    }

    /**
     * Sends a generic tracking event. The delivery rules match commitRedemptionCode: the listener
     * gets a filled BaseDataBean after a successful transport result, or null otherwise, always
     * from the finally block.
     */
    public void report(String type, String event, String value, String entry, String pageShowId
            , String childType, String childShowId, String object, String tags
            , long duration, IHttpRspDataListener<BaseDataBean> httpRspDataListener) {
        Runnable runnable = () -> {
            BaseDataBean dataBean = null;
            try {
                HttpResponse httpResponse = httpRequest.report(type, event, value, entry, pageShowId, childType, childShowId, object, tags, duration);
                if (null != httpResponse && httpResponse.isSuccess()) {
                    JSONObject retJson = httpResponse.asJsonObject();
                    dataBean = new BaseDataBean();

                    parseBaseDataBean(dataBean, retJson);
                }
            } catch (Throwable e) {
                ErrorUtils.printExceptionInfo(e);
            } finally {
                if (null != httpRspDataListener) {
                    httpRspDataListener.onResult(dataBean);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(runnable);
    }

    /**
     * Copies five status fields from the top level of a reply. Missing keys give false for success
     * and empty strings for the rest. error_code is kept as a string here, unlike in
     * getQuestionnaireData.
     */
    private void parseBaseDataBean(BaseDataBean dataBean, JSONObject retJson) {
        dataBean.success = retJson.optBoolean("success");
        dataBean.code = retJson.optString("code");
        dataBean.errorMsg = retJson.optString("error_msg");
        dataBean.errorCode = retJson.optString("error_code");
        dataBean.message = retJson.optString("message");
    }

    /**
     * Copies the four text style values as raw strings with no conversion. Missing keys become
     * empty strings, so callers must handle empty values for color and size.
     */
    private void parseTextConfigBean(RedemptionCodePageBean.TextConfigBean textConfig, JSONObject sourceObject) {
        textConfig.color = sourceObject.optString("color");
        textConfig.text = sourceObject.optString("text");
        textConfig.fontWeight = sourceObject.optString("fontWeight");
        textConfig.fontSize = sourceObject.optString("fontSize");
    }
}
