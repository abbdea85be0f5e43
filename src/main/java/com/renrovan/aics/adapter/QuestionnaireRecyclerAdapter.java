/*
 * Runs a paged questionnaire in a RecyclerView. setData cuts the item list into pages at paginator
 * items, and each page shows its questions plus a final button row. Answers live in each
 * question's currentValue list: radio, checkbox and file picks write it directly, and typed input
 * is copied in by saveCurrentPageData. showPage resets the input map and the timer for the new
 * page, while goOn either advances or submits through IQuestionnaireRecyclerButtonClickListener.
 * File picking takes two steps: filePick remembers the question, and the activity later passes the
 * chosen Uris to handleFileSelected.
 */
package com.renrovan.aics.adapter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovan.aics.bean.questionnaire.QuestionnaireBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireCommonBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireCommonBean.QuestionType;
import com.renrovan.aics.ui.activity.QuestionnaireActivity;
import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The questionnaire form, one page at a time: the page's questions (radio, checkbox, input,
 * file_upload) and a button row that opens the next page or, on the last page, submits. A page
 * ends at its paginator, whose max_time (seconds) limits the time on the page: when it runs out
 * the form moves on as if the button were pressed. Answers are kept as
 * {"page":n,"answers":{"questionId":["value",...]}}, the form in which they are cached and sent.
 */
public class QuestionnaireRecyclerAdapter extends RecyclerView.Adapter<QuestionnaireRecyclerAdapter.ViewHolder> {
    /**
     * The row at position equal to the page's question count is the button row; every row before
     * it is a question.
     */
    private static final int TYPE_QUESTION = 0;
    private static final int TYPE_BUTTON = 1;

    private final QuestionnaireActivity activity;
    /**
     * Shown while a timed page counts down and hidden by releaseCountDownTimer.
     */
    private final TextView maxTimeTxt;
    private final int storageRequestCode;
    private final ActivityResultLauncher<String> filePickLauncher;
    /**
     * All non-paginator items in order across pages; used for question numbers and for the answer
     * JSON.
     */
    private final List<QuestionnaireCommonBean> questions = new ArrayList<>();
    /**
     * Parallel to pages: paginators.get(i) is the paginator that closed page i, or null for a
     * trailing page without one.
     */
    private final List<List<QuestionnaireCommonBean>> pages = new ArrayList<>();
    private final List<QuestionnaireCommonBean> paginators = new ArrayList<>();
    /**
     * The EditText of each input question bound on the current page; showPage empties it and
     * onBindViewHolder fills it.
     */
    private final Map<QuestionnaireCommonBean, EditText> editTexts = new LinkedHashMap<>();
    private boolean displayQuestionNumber;
    private boolean displayQuestionTag;
    private int currentPage;
    private CountDownTimer countDownTimer;
    /**
     * The question and adapter position of the pending file pick, kept until the activity delivers
     * the chosen files.
     */
    private QuestionnaireCommonBean currentFileUploadBean;
    private int currentFileUploadPosition = -1;
    /**
     * Used without a null check by the button and the timer, so it must be set before either can
     * fire.
     */
    private IQuestionnaireRecyclerButtonClickListener buttonClickListener;

    /** The questions come later through setData (the activity's bean is still null here). */
    public QuestionnaireRecyclerAdapter(QuestionnaireActivity activity, QuestionnaireBean bean, TextView maxTimeTxt, int storageRequestCode,
                                        ActivityResultLauncher<String> filePickLauncher, String questionnaireId) {
        this.activity = activity;
        this.maxTimeTxt = maxTimeTxt;
        this.storageRequestCode = storageRequestCode;
        this.filePickLauncher = filePickLauncher;
    }

    public void setButtonClickListener(IQuestionnaireRecyclerButtonClickListener listener) {
        buttonClickListener = listener;
    }

    /** Splits the items into pages at each paginator and shows the first page. */
    public void setData(List<QuestionnaireCommonBean> items, boolean displayQuestionNumber, boolean displayQuestionTag) {
        this.displayQuestionNumber = displayQuestionNumber;
        this.displayQuestionTag = displayQuestionTag;
        questions.clear();
        pages.clear();
        paginators.clear();
        List<QuestionnaireCommonBean> page = new ArrayList<>();
        for (QuestionnaireCommonBean item : items) {
            // Every setData wipes the answers, so cached ones have to be restored afterwards
            // through fillingDataAndJump2LastAnsweredPage.
            item.currentValue.clear();
            // A paginator closes the current page even when it is empty: items [p1, q1, p2] give
            // pages [] and [q1], closed by p1 and p2, and no trailing page.
            if (QuestionType.paginator.equals(item.type)) {
                pages.add(page);
                paginators.add(item);
                page = new ArrayList<>();
            } else {
                questions.add(item);
                page.add(item);
            }
        }
        // Questions after the last paginator form a final page with a null paginator, e.g. [q1,
        // p1, q2] gives [q1] and [q2]; an empty item list still gets one empty page, so page 0
        // always exists.
        if (!page.isEmpty() || pages.isEmpty()) {
            pages.add(page);
            paginators.add(null);
        }
        showPage(0);
    }

    @Override
    public int getItemCount() {
        // One extra row for the button; the count is 0 only before setData.
        return pages.isEmpty() ? 0 : pages.get(currentPage).size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == pages.get(currentPage).size() ? TYPE_BUTTON : TYPE_QUESTION;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout itemView = new LinearLayout(activity);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setPadding(24, 16, 24, 16);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LinearLayout itemView = (LinearLayout) holder.itemView;
        itemView.removeAllViews();
        if (getItemViewType(position) == TYPE_BUTTON) {
            Button button = new Button(activity);
            boolean last = currentPage == pages.size() - 1;
            button.setText(activity.getString(last ? "tgs_aics_questionnaire_submit" : "tgs_aics_questionnaire_next_page"));
            button.setOnClickListener(v -> onButtonClick());
            itemView.addView(button);
            return;
        }
        // Question rows index the current page directly, since the button row comes last.
        QuestionnaireCommonBean question = pages.get(currentPage).get(position);
        TextView title = new TextView(activity);
        // The number is the question's place across all pages: after three questions on page 1,
        // the first question of page 2 shows "4. ".
        title.setText((displayQuestionNumber ? (questions.indexOf(question) + 1) + ". " : "")
                + (displayQuestionTag && !TextUtils.isEmpty(question.tag) ? "[" + question.tag + "] " : "")
                + question.title + (question.required ? " *" : ""));
        itemView.addView(title);
        switch (question.type) {
            case QuestionType.radio:
            case QuestionType.checkbox:
                boolean single = QuestionType.radio.equals(question.type);
                for (Map.Entry<String, String> option : question.options.entrySet()) {
                    android.widget.CompoundButton box = single ? new RadioButton(activity) : new CheckBox(activity);
                    box.setText(option.getValue());
                    box.setChecked(question.currentValue.contains(option.getKey()));
                    // Checkboxes toggle their key. A radio clears the answer first and adds the
                    // key only if it was not chosen, so clicking the chosen radio leaves nothing
                    // selected.
                    box.setOnClickListener(v -> {
                        boolean chosen = question.currentValue.contains(option.getKey());
                        if (single) {
                            question.currentValue.clear();
                        }
                        if (chosen && !single) {
                            question.currentValue.remove(option.getKey());
                        } else if (!chosen) {
                            question.currentValue.add(option.getKey());
                        }
                        // The whole question row is rebound so every box shows currentValue again,
                        // because these radio buttons share no RadioGroup.
                        notifyItemChanged(position);
                    });
                    itemView.addView(box);
                }
                break;
            case QuestionType.input:
                EditText editText = new EditText(activity);
                // Only the first stored value is shown in the field.
                editText.setText(question.currentValue.isEmpty() ? "" : question.currentValue.get(0));
                // Registered so saveCurrentPageData can read the typed text back; a rebind
                // replaces the question's entry.
                editTexts.put(question, editText);
                itemView.addView(editText);
                break;
            case QuestionType.file_upload:
                Button pick = new Button(activity);
                pick.setText(activity.getString("tgs_aics_questionnaire_choose_file"));
                pick.setOnClickListener(v -> filePick(question, position));
                itemView.addView(pick);
                TextView files = new TextView(activity);
                // One picked Uri per line.
                files.setText(TextUtils.join("\n", question.currentValue));
                itemView.addView(files);
                break;
            default:
                break;
        }
    }

    public int getCurrentPageNo() {
        return currentPage;
    }

    /**
     * Typed input is saved first so it counts; the result is true when no question on the page has
     * an answer, and also when there are no pages.
     */
    public boolean isCurrentPageAllNullCurrentValue() {
        saveCurrentPageData();
        for (QuestionnaireCommonBean question : pages.isEmpty() ? new ArrayList<QuestionnaireCommonBean>() : pages.get(currentPage)) {
            if (!question.currentValue.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void publicSaveCurrentPageData() {
        saveCurrentPageData();
    }

    /** Takes the typed text of the shown inputs into their answers. */
    private void saveCurrentPageData() {
        // Covers only inputs bound since the last showPage; text is trimmed, and blank text leaves
        // no answer.
        for (Map.Entry<QuestionnaireCommonBean, EditText> entry : editTexts.entrySet()) {
            String text = entry.getValue().getText().toString().trim();
            entry.getKey().currentValue.clear();
            if (!text.isEmpty()) {
                entry.getKey().currentValue.add(text);
            }
        }
    }

    /**
     * Only answered questions go in, with the current page number: e.g.
     * {"page":1,"answers":{"q3":["a","b"]}}.
     */
    public String getAnsweredQuestionJsonData() {
        JSONObject data = new JSONObject();
        try {
            JSONObject answers = new JSONObject();
            for (QuestionnaireCommonBean question : questions) {
                if (!question.currentValue.isEmpty()) {
                    answers.put(question.id, new JSONArray(question.currentValue));
                }
            }
            data.put("page", currentPage);
            data.put("answers", answers);
        } catch (Exception e) {
            // On an error the object built so far is returned.
            ErrorUtils.printExceptionInfo(e);
        }
        return data.toString();
    }

    /** Puts cached answers back and opens the page the player was on. */
    public void fillingDataAndJump2LastAnsweredPage(String cachedJson) {
        try {
            JSONObject data = new JSONObject(cachedJson);
            JSONObject answers = data.optJSONObject("answers");
            for (QuestionnaireCommonBean question : questions) {
                // A missing answers object or question id clears that question's answer.
                JSONArray values = answers == null ? null : answers.optJSONArray(question.id);
                question.currentValue.clear();
                for (int i = 0; values != null && i < values.length(); i++) {
                    question.currentValue.add(values.optString(i));
                }
            }
            // The page is clamped to the pages that exist: a cached 5 with three pages opens page
            // 2, and a missing or negative value opens page 0.
            showPage(Math.max(0, Math.min(data.optInt("page"), pages.size() - 1)));
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void clearAllEditTextFocus() {
        for (EditText editText : editTexts.values()) {
            editText.clearFocus();
        }
    }

    public void releaseCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The text is hidden even when no timer was running.
        maxTimeTxt.setVisibility(View.GONE);
    }

    /** Asks for the storage permission where picking needs it (below Android 13), else picks at once. */
    public void filePick(QuestionnaireCommonBean bean, int position) {
        currentFileUploadBean = bean;
        currentFileUploadPosition = position;
        // The permission check applies only below API 33; either way the pending question stays in
        // the fields above, which the getters expose to the activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storageRequestCode);
        } else {
            filePickLauncher.launch("*/*");
        }
    }

    public void handleFileSelected(List<Uri> uris) {
        // Ignored when no pick is pending.
        if (currentFileUploadBean == null) {
            return;
        }
        // A new selection replaces earlier files, and an empty selection clears the answer.
        currentFileUploadBean.currentValue.clear();
        for (Uri uri : uris) {
            currentFileUploadBean.currentValue.add(uri.toString());
        }
        notifyItemChanged(currentFileUploadPosition);
    }

    public QuestionnaireCommonBean getCurrentFileUploadBean() {
        return currentFileUploadBean;
    }

    public int getCurrentFileUploadPosition() {
        return currentFileUploadPosition;
    }

    /** Next page or submit, once every required question of the page is answered. */
    private void onButtonClick() {
        saveCurrentPageData();
        List<QuestionnaireCommonBean> page = pages.get(currentPage);
        // Stops at the first required question without an answer; its index on the page is its
        // adapter position, so the list can scroll to it.
        for (int i = 0; i < page.size(); i++) {
            if (page.get(i).required && page.get(i).currentValue.isEmpty()) {
                Utils.showToast(activity, activity.getString("tgs_aics_questionnaire_required_tip"));
                buttonClickListener.onSmoothToPosition(i);
                return;
            }
        }
        goOn();
    }

    private void goOn() {
        // The timer is stopped first so it cannot fire during the submit or the page change.
        releaseCountDownTimer();
        // On the last page the answers are submitted and the page stays as it is.
        if (currentPage == pages.size() - 1) {
            buttonClickListener.onSubmitClick(getAnsweredQuestionJsonData());
        } else {
            showPage(currentPage + 1);
            buttonClickListener.onNextPageClick();
        }
    }

    private void showPage(int page) {
        releaseCountDownTimer();
        currentPage = page;
        // The entries belong to the previous page's views; callers that need typed text kept save
        // it before calling.
        editTexts.clear();
        notifyDataSetChanged();
        QuestionnaireCommonBean paginator = paginators.get(page);
        // Only a paginator with a positive max_time starts a timer; a trailing page with no
        // paginator is never timed.
        if (paginator != null && paginator.maxTime > 0) {
            maxTimeTxt.setVisibility(View.VISIBLE);
            countDownTimer = new CountDownTimer(paginator.maxTime * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounds up to whole seconds: 59,400 ms left shows "01:00", and 1 ms shows
                    // "00:01".
                    long seconds = (millisUntilFinished + 999) / 1000;
                    maxTimeTxt.setText(String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60));
                }

                @Override
                public void onFinish() {
                    // Nulled first so releaseCountDownTimer in goOn does not cancel a timer that
                    // has already finished.
                    countDownTimer = null;
                    saveCurrentPageData();
                    // Goes straight to goOn, so unlike the button the required-question check is
                    // not applied.
                    goOn();
                }
            }.start();
        }
    }

    /**
     * A bare holder; each bind removes the row's views and builds them again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Notified when the form moves to the next page, when a required question needs scrolling to,
     * and with the answer JSON on submit.
     */
    public interface IQuestionnaireRecyclerButtonClickListener {
        void onNextPageClick();

        void onSmoothToPosition(int position);

        void onSubmitClick(String answeredJsonData);
    }
}
