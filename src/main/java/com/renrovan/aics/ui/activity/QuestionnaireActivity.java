/*
 * Shows a questionnaire and lets the player answer and submit it. initView checks the ids from the
 * launching intent, sets up the list and its adapter callbacks, then calls getQuestionnaireData,
 * first resolving the server address if none is configured. A loaded bean either fills the adapter
 * or shows an error layout for why answering is not allowed. If a cached partial answer exists,
 * showContinueAnswerDialog lets the player restart or resume. The version and language code saved
 * at load are sent with the answers on submit. A successful submit clears the cache and sets
 * isSubmittedAnsweredQuestion, which stops the back handler from caching progress again.
 */
package com.renrovan.aics.ui.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovan.aics.adapter.QuestionnaireRecyclerAdapter;
import com.renrovan.aics.bean.questionnaire.QuestionnaireBean;
import com.renrovan.aics.http.HttpApi;
import com.renrovan.aics.ui.dialog.LoadingDialog;
import com.renrovan.aics.ui.dialog.TipsDialog;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.Utils;
import com.ypx.imagepicker.utils.CommonUtil;

public class QuestionnaireActivity extends BaseActivity {
    // 传递的问卷id
    public static final String QUESTIONNAIRE_ID = "tgs_aics_questionnaire_id";
    // 传递到服务端的分发批次id
    public static final String DISTRIBUTE_ID = "tgs_aics_distribute_id";
    // 作答时游戏的角色id
    public static final String PLAYER_ID = "tgs_aics_player_id";
    // 作答时前端选择的大区id
    public static final String REGION_ID = "tgs_aics_region_id";
    // 作答时选择的服务器（带编码）
    public static final String SERVER_ID = "tgs_aics_server_id";

    // 提交超时的预留返回字符串
    public static final String SUBMIT_EXPIRATION = "time is out";
    // 玩家已提交过相同问卷的预留返回字符串
    public static final String SUBMIT_HAS_SUBMITTED = "player has commit questionnaire";

    // 选择上传文件时存储权限的请求码
    private static final int QUESTIONNAIRE_SELECT_FILE_REQUEST_STORAGE = 10004;

    // 对应的问卷id
    private String questionnaireId;
    // 对应的问卷分发id
    private String distributeId;
    // 对应的问卷版本号
    private String questionnaireVersion;
    // 对应的问卷语言编码
    private String languageCode;
    // 对应的问卷作答玩家角色id
    private String playerId;
    // 对应的问卷玩家选择的区服id （带编码）
    private String serverId;
    // 对应的问卷玩家选择的大区id
    private String regionId;

    // 对应的问卷数据
    private QuestionnaireBean questionnaireBean;
    // 发生错误的布局
    private LinearLayout configErrorLayout;
    /**
     * The message view gets text resolved from a string resource key, while the code view gets an
     * already resolved string. Both views and configErrorLayout are only looked up when both ids
     * are present, so showError must not run before that branch.
     */
    private TextView txtConfigErrorMsg, txtConfigErrorCode;
    // 提交成功的布局
    private LinearLayout submitSuccessLayout;
    // 题目列表rv
    public RecyclerView questionnaireRecyclerView;
    /**
     * Stays null when either id is missing, which is why the back handler and the permission
     * callback check it before use.
     */
    private QuestionnaireRecyclerAdapter questionnaireRecyclerAdapter;

    // 是否提交过已回答的问题，鉴别是否需要被缓存
    private boolean isSubmittedAnsweredQuestion = false;

    @Override
    protected String getViewName() {
        return "tgs_aics_activity_questionnaire";
    }

    @Override
    protected void initView() {
        // Progress is cached on back press unless the answers were already submitted. Any
        // exception is swallowed so that finish() below always runs.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                try {
                    if (questionnaireRecyclerAdapter != null) {
                        questionnaireRecyclerAdapter.releaseCountDownTimer();
                        if (!isSubmittedAnsweredQuestion) {
                            questionnaireRecyclerAdapter.clearAllEditTextFocus();
                            // Nothing is cached only when the player is on page 0 and every value
                            // on it is null. For example, page 0 with nothing filled is skipped,
                            // while page 0 with one answer, or any later page, is saved.
                            if (!(questionnaireRecyclerAdapter.getCurrentPageNo() == 0 && questionnaireRecyclerAdapter.isCurrentPageAllNullCurrentValue())) {
                                // The current page is saved before the answered JSON is read. The
                                // cache key is the questionnaire id plus the distribute id, the
                                // same key getQuestionnaireData reads back.
                                questionnaireRecyclerAdapter.publicSaveCurrentPageData();
                                Utils.saveQuestionnaireAnsweredQuestionData(QuestionnaireActivity.this, questionnaireRecyclerAdapter.getAnsweredQuestionJsonData(), questionnaireId, distributeId);
                            }
                        }
                    }
                } catch (Exception ignore) {

                }
                finish();
            }
        });
        // The navigation bar counts as shown exactly when the device is not using gesture
        // navigation.
        ConstantUtil.isShowNavigationBar = !Utils.isGestureNavigation(this);
        LinearLayout rootLayout = findViewById("tgs_aics_questionnaire_root_layout");
        // On API 35+ with a target of 35+, the bottom padding comes from window insets, and the
        // listener is only installed while no height has been read yet. Otherwise the cached
        // height is used, or the layout's own bottom padding if none was read. In landscape or
        // reverse landscape on the first path, no safe area is applied here.
        if (getApplicationInfo().targetSdkVersion >= 35 && Build.VERSION.SDK_INT >= 35 && !isGetNavigationBarHeight) {
            if (!(ConstantUtil.isLandscape || ConstantUtil.isReverseLandscape)) {
                // The listener stays on the decor view. Every insets pass overwrites
                // navigationBarHeight and applies the safe area again; the flag only keeps later
                // setups from installing another listener.
                getWindow().getDecorView().setOnApplyWindowInsetsListener((view, windowInsets) -> {
                    // 获取底部导航栏的高度（只在第一次获取高度）
                    navigationBarHeight = windowInsets.getInsets(WindowInsets.Type.navigationBars()).bottom;
                    isGetNavigationBarHeight = true;
                    CommonUtil.setSafeArea(rootLayout, ConstantUtil.isLandscape, navigationBarHeight);
                    // The insets are returned unconsumed, so child views still receive them.
                    return windowInsets;
                });
            }
        } else {
            CommonUtil.setSafeArea(rootLayout, ConstantUtil.isLandscape, isGetNavigationBarHeight ? navigationBarHeight : rootLayout.getPaddingBottom());
        }

        // These two ids are kept as given and may be null. The three values below are normalised
        // to "" so they are never null when sent to reports or submit.
        questionnaireId = getIntent().getStringExtra(QUESTIONNAIRE_ID);
        distributeId = getIntent().getStringExtra(DISTRIBUTE_ID);
        // 获取传递过来的角色id、区服（带编码）、大区
        serverId = TextUtils.isEmpty(getIntent().getStringExtra(SERVER_ID)) ? "" : getIntent().getStringExtra(SERVER_ID);
        playerId = TextUtils.isEmpty(getIntent().getStringExtra(PLAYER_ID)) ? "" : getIntent().getStringExtra(PLAYER_ID);
        regionId = TextUtils.isEmpty(getIntent().getStringExtra(REGION_ID)) ? "" : getIntent().getStringExtra(REGION_ID);
        // Both ids are required. Without them, a failed open is reported with the reason and the
        // load error is shown. No views are wired and nothing is fetched.
        if (TextUtils.isEmpty(questionnaireId) || TextUtils.isEmpty(distributeId)) {
            HttpApi.getInstance().reportQuestionnaireOpenData(this, questionnaireId, distributeId, serverId, false, "questionnaire id or distribute id is empty", false, false, "", "", "");
            showLoadErrorLayout(false);
        } else {
            configErrorLayout = findViewById("tgs_aics_questionnaire_config_error_layout");
            txtConfigErrorMsg = findViewById("tgs_aics_questionnaire_config_error_msg");
            txtConfigErrorCode = findViewById("tgs_aics_questionnaire_config_error_code");
            submitSuccessLayout = findViewById("tgs_aics_questionnaire_submit_success_layout");
            TextView maxTimeTxt = findViewById("tgs_aics_paginator_max_time_txt");
            questionnaireRecyclerView = findViewById("tgs_aics_questionnaire_root_recycler_view");
            // With no item animator, item changes redraw without animation.
            questionnaireRecyclerView.setItemAnimator(null);
            questionnaireRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // This launcher must be registered during setup, before the activity is started,
            // rather than on click. GetMultipleContents gives an empty list when the picker is
            // cancelled, so only a non-empty selection reaches the adapter.
            ActivityResultLauncher<String> filePickLauncher = registerForActivityResult(new ActivityResultContracts.GetMultipleContents(), uris -> {
                if (!uris.isEmpty()) {
                    questionnaireRecyclerAdapter.handleFileSelected(uris);
                }
            });
            // questionnaireBean is still null here. The questions arrive later through setData
            // once the fetch succeeds.
            questionnaireRecyclerAdapter = new QuestionnaireRecyclerAdapter(this, questionnaireBean, maxTimeTxt, QUESTIONNAIRE_SELECT_FILE_REQUEST_STORAGE, filePickLauncher, questionnaireId);
            questionnaireRecyclerAdapter.setButtonClickListener(new QuestionnaireRecyclerAdapter.IQuestionnaireRecyclerButtonClickListener() {
                @Override
                public void onNextPageClick() {
                    if (questionnaireRecyclerView != null) {
                        // The delayed post runs on the main looper after this first scroll, so the
                        // list ends at position 0 about 10 ms later.
                        questionnaireRecyclerView.scrollToPosition(questionnaireRecyclerAdapter.getItemCount() - 1);
                        // 先滚到底部，再延时滚回顶部
                        new Handler().postDelayed(() -> questionnaireRecyclerView.scrollToPosition(0), 10);
                    }
                }

                @Override
                public void onSmoothToPosition(int position) {
                    if (questionnaireRecyclerView != null) {
                        questionnaireRecyclerView.smoothScrollToPosition(position);
                    }
                }

                @Override
                public void onSubmitClick(String answeredJsonData) {
                    // The loading dialog stays up until the submit callback, which dismisses it on
                    // the UI thread.
                    LoadingDialog dialog = new LoadingDialog(QuestionnaireActivity.this);
                    dialog.show();
                    HttpApi.getInstance().submitQuestionnaireData(QuestionnaireActivity.this, distributeId, questionnaireId, questionnaireVersion, languageCode, serverId, playerId, regionId, answeredJsonData, data -> runOnUiThread(() -> {
                        dialog.dismiss();
                        // The global submit listener gets true for any non-null reply, failed ones
                        // included. A null reply only shows a toast and does not notify it.
                        if (data != null) {
                            if (ConstantUtil.questionnaireSubmitListener != null) {
                                ConstantUtil.questionnaireSubmitListener.onResult(true);
                            }
                            // On success the cache is cleared by saving "", and the flag stops the
                            // back handler from writing it again.
                            if (data.isSuccess()) {
                                submitSuccessLayout.setVisibility(View.VISIBLE);
                                isSubmittedAnsweredQuestion = true;
                                Utils.saveQuestionnaireAnsweredQuestionData(QuestionnaireActivity.this, "", questionnaireId, distributeId);
                            } else {
                                String msg = data.getMsg();
                                // The reply message must exactly match one of the reserved
                                // strings. These two cases reuse the same error keys as the load
                                // path's reasons "1" and "2". Any other message is shown as a
                                // toast.
                                if (msg.equals(SUBMIT_EXPIRATION)) {
                                    // 提交已超时，无法再次作答
                                    showError("tgs_aics_questionnaire_config_error_expired", getString("tgs_aics_questionnaire_come_earlier_next_time"));
                                } else if (msg.equals(SUBMIT_HAS_SUBMITTED)) {
                                    // 角色已提交相同问卷作答，无法再次作答
                                    showError("tgs_aics_questionnaire_config_error_has_submit", getString("tgs_aics_questionnaire_each_role_only_one_reward"));
                                } else {
                                    // 提交失败
                                    Utils.showToast(QuestionnaireActivity.this, msg);
                                }
                            }
                        } else {
                            Utils.showToast(QuestionnaireActivity.this, "Questionnaire submit fail, please try again later.");
                        }
                    }));
                }
            });
            questionnaireRecyclerView.setAdapter(questionnaireRecyclerAdapter);

            // When no base URL is configured, the address is resolved first and the load then runs
            // on the UI thread. The resolved value itself is not used here.
            if (TextUtils.isEmpty(ConstantUtil.InitParams.aicsUrl)) {
                com.renrovan.aics.utils.CommonUtil.getAicsServerAddress(baseUrl -> runOnUiThread(this::getQuestionnaireData));
            } else {
                getQuestionnaireData();
            }
        }
    }

    /**
     * Loads the configuration and hides the loading view whatever the result. A null response
     * reports and shows error code 1000, and an unsuccessful one shows the server's error code. A
     * successful response that is not a QuestionnaireBean changes nothing.
     */
    private void getQuestionnaireData() {
        HttpApi.getInstance().getQuestionnaireData(questionnaireId, distributeId, response -> runOnUiThread(() -> {
            hideLoading();
            if (response != null) {
                if (response.isSuccess()) {
                    if (response instanceof QuestionnaireBean) {
                        questionnaireBean = (QuestionnaireBean) response;
                        // The mask flags are only for the open report. For example, canAnswer
                        // false with reason "2" gives an answer mask of true and a timer mask of
                        // false, and canAnswer true gives false for both.
                        boolean hasShowTimerMask = "1".equals(questionnaireBean.cannotAnswerReason) && !questionnaireBean.canAnswer;
                        boolean hasShowAnswerMask = "2".equals(questionnaireBean.cannotAnswerReason) && !questionnaireBean.canAnswer;
                        //打点
                        HttpApi.getInstance().reportQuestionnaireOpenData(this, questionnaireId, distributeId, serverId, true, "", hasShowAnswerMask, hasShowTimerMask, questionnaireBean.questionnaireVersion, questionnaireBean.title, questionnaireBean.languageCode);
                        // 判断是否可以作答
                        if (questionnaireBean.canAnswer) {
                            // 刷新问卷版本、问卷语言编码
                            questionnaireVersion = questionnaireBean.questionnaireVersion;
                            // Version and language are stored only when answering is allowed, and
                            // submit sends them with the answers.
                            languageCode = questionnaireBean.languageCode;
                            // 判断数据是否有缓存过数据进行恢复作答
                            String answeredData = Utils.getQuestionnaireAnsweredQuestionData(QuestionnaireActivity.this, questionnaireId, distributeId);
                            // An empty cache renders the questions at once. A non-empty cache asks
                            // the player first, and the adapter gets no data until a button is
                            // chosen.
                            if (TextUtils.isEmpty(answeredData)) {
                                // 直接渲染视图、开始作答
                                questionnaireRecyclerAdapter.setData(questionnaireBean.questions, questionnaireBean.displayQuestionNumber, questionnaireBean.displayQuestionTag);
                            } else {
                                // 弹出提示框提示用户是否需要重新作答还是在已有的作答进度继续作答
                                showContinueAnswerDialog(answeredData);
                            }
                        } else {
                            // 根据CannotAnswerReason显示问卷不允许作答问题
                            String errorKey = "tgs_aics_questionnaire_config_default_error";
                            // Any reason other than "1" or "2" keeps the default message with an
                            // empty code line. For example, reason "3" shows the default error
                            // with nothing under it.
                            String errorValue = "";
                            if (questionnaireBean.cannotAnswerReason.equals("1")) {
                                errorKey = "tgs_aics_questionnaire_config_error_expired";
                                errorValue = getString("tgs_aics_questionnaire_come_earlier_next_time");
                            } else if (questionnaireBean.cannotAnswerReason.equals("2")) {
                                errorKey = "tgs_aics_questionnaire_config_error_has_submit";
                                errorValue = getString("tgs_aics_questionnaire_each_role_only_one_reward");
                            }
                            showError(errorKey, errorValue);
                        }
                    }
                } else {
                    // 上报打点
                    HttpApi.getInstance().reportQuestionnaireOpenData(this, questionnaireId, distributeId, serverId, false, "error code: " + response.getErrorCode() + ", error msg: " + response.getMsg(), false, false, "", "", "");
                    // 加载失败
                    showError("tgs_aics_questionnaire_config_default_error", String.format(getString("tgs_aics_questionnaire_error_code"), response.getErrorCode()));
                }
            } else {
                // 上报打点
                HttpApi.getInstance().reportQuestionnaireOpenData(this, questionnaireId, distributeId, serverId, false, "questionnaire config response is null", false, false, "", "", "");
                // 加载失败
                showError("tgs_aics_questionnaire_config_default_error", String.format(getString("tgs_aics_questionnaire_error_code"), 1000));
            }
        }));
    }

    /**
     * The fetch callback can land after the activity has closed, hence the check. An exception
     * here is swallowed, and then neither the dialog nor the question list appears.
     */
    private void showContinueAnswerDialog(String answeredData) {
        try {
            if (!isFinishing() && !isDestroyed()) {
                TipsDialog dialog = new TipsDialog(QuestionnaireActivity.this);
                dialog.setTitle("");
                dialog.setContent(getString("tgs_aics_questionnaire_continue_answer_questions_tip"));
                // Restart clears the cache first, so a later back press starts from the fresh
                // answers.
                dialog.setLeftButton(getString("tgs_aics_questionnaire_restart_answer"), v -> {
                    dialog.dismiss();
                    // 清除已作答数据，重新作答
                    Utils.saveQuestionnaireAnsweredQuestionData(QuestionnaireActivity.this, "", questionnaireId, distributeId);
                    questionnaireRecyclerAdapter.setData(questionnaireBean.questions, questionnaireBean.displayQuestionNumber, questionnaireBean.displayQuestionTag);
                });
                dialog.setRightButton(getString("tgs_aics_questionnaire_continue_answer"), v -> {
                    dialog.dismiss();
                    // 进行渲染填充写入缓存回升的作答数据并且调整到最后一次作答分页
                    questionnaireRecyclerAdapter.setData(questionnaireBean.questions, questionnaireBean.displayQuestionNumber, questionnaireBean.displayQuestionTag);
                    questionnaireRecyclerAdapter.fillingDataAndJump2LastAnsweredPage(answeredData);
                });
                dialog.show();
            }
        }catch (Exception e){

        }
    }

    /**
     * Only the key goes through getString. The value is shown exactly as given, possibly empty.
     */
    private void showError(String key, String value) {
        txtConfigErrorMsg.setText(getString(key));
        txtConfigErrorCode.setText(value);
        configErrorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request is handled here. On grant, the adapter's remembered file bean
        // and position resume the file pick; a refusal or an empty result shows the permission
        // tips dialog. The super call always runs, whatever the request code.
        if (requestCode == QUESTIONNAIRE_SELECT_FILE_REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (questionnaireRecyclerAdapter != null) {
                    questionnaireRecyclerAdapter.filePick(questionnaireRecyclerAdapter.getCurrentFileUploadBean(), questionnaireRecyclerAdapter.getCurrentFileUploadPosition());
                }
            } else {
                Utils.showPermissionTipsDialog(QuestionnaireActivity.this);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
