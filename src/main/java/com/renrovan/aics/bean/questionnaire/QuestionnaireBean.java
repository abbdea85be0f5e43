package com.renrovan.aics.bean.questionnaire;

import com.renrovan.aics.bean.BaseBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A questionnaire as the server sends it: its items in page order (each page ended by its
 * paginator), whether it can be answered and why not ("1" expired, "2" already submitted).
 */
public class QuestionnaireBean extends BaseBean {
    public String title;
    public String questionnaireVersion;
    public String languageCode;
    public boolean canAnswer;
    public String cannotAnswerReason;
    public boolean displayQuestionNumber;
    public boolean displayQuestionTag;
    public List<QuestionnaireCommonBean> questions = new ArrayList<>();

    /** Null when an item is not a JSON object. The description and the title flag are not shown. */
    public static QuestionnaireBean parseJSON(JSONArray items, String title, String describe, String version, String languageCode,
                                              boolean canCommit, String reason, boolean displayQuestionTitle,
                                              boolean displayQuestionNumber, boolean displayQuestionTag) {
        QuestionnaireBean bean = new QuestionnaireBean();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                return null;
            }
            bean.questions.add(QuestionnaireCommonBean.parseJSON(item));
        }
        bean.title = title;
        bean.questionnaireVersion = version;
        bean.languageCode = languageCode;
        bean.canAnswer = canCommit;
        bean.cannotAnswerReason = reason;
        bean.displayQuestionNumber = displayQuestionNumber;
        bean.displayQuestionTag = displayQuestionTag;
        return bean;
    }
}
