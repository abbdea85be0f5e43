package com.renrovan.aics.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.UrlParseUtil;

import java.util.Map;

/**
 * A customer-service screen: its layout, views and strings are found by name. Every layout
 * includes the title bar, the loading view and the load-error view; loading shows until the
 * screen's data has come.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected static boolean isGetNavigationBarHeight;
    protected static int navigationBarHeight;

    private TextView titleTxt;
    private View loadingLayout;
    private View loadErrorLayout;
    private TextView loadErrorTxt;
    private View reloadBtn;

    protected abstract String getViewName();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getResources().getIdentifier(getViewName(), "layout", getPackageName()));
        titleTxt = findViewById("tgs_aics_title_txt");
        loadingLayout = findViewById("tgs_aics_loading_layout");
        loadErrorLayout = findViewById("tgs_aics_load_error_layout");
        loadErrorTxt = findViewById("tgs_aics_load_error_txt");
        reloadBtn = findViewById("tgs_aics_reload_btn");
        reloadBtn.setOnClickListener(this::reloadData);
        setAppNameTitle();
        showLoading();
        initView();
    }

    public <T extends View> T findViewById(String idName) {
        return findViewById(getResources().getIdentifier(idName, "id", getPackageName()));
    }

    /** The string resource of that name, or "" when there is none. */
    public String getString(String name) {
        int id = getResources().getIdentifier(name, "string", getPackageName());
        return id == 0 ? "" : getString(id);
    }

    /** Puts the placeholder background behind the screen's root (every caller passes show = true). */
    protected void loadBackgroundImage(ViewGroup root, boolean show) {
        root.setBackgroundResource(getResources().getIdentifier("tgs_aics_background", "drawable", getPackageName()));
    }

    /**
     * Opens what an item URL names: aics://faq/list?id= a FAQ category, aics://questionnaire
     * ?questionnaire_id=&distribute_id= a questionnaire, anything else the system's viewer. The
     * only caller passes no title and finishSelf false.
     */
    protected void handleUrlAction(String url, String title, boolean finishSelf) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String route = UrlParseUtil.getUrlHostAndPath(url);
        Intent intent;
        if (route.equals("aics://faq/list")) {
            intent = new Intent(this, FAQListActivity.class).putExtra("url", url);
        } else if (route.equals("aics://questionnaire")) {
            Map<String, String> params = UrlParseUtil.getUrlParams(url);
            intent = new Intent(this, QuestionnaireActivity.class)
                    .putExtra(QuestionnaireActivity.QUESTIONNAIRE_ID, params.get("questionnaire_id"))
                    .putExtra(QuestionnaireActivity.DISTRIBUTE_ID, params.get("distribute_id"));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        startActivityForResult(intent, 0);
    }

    /** The "id" query parameter of a screen URL, or "". */
    protected String getUrlParamId(String url) {
        String id = UrlParseUtil.getUrlParams(url).get("id");
        return id == null ? "" : id;
    }

    protected void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /** Shows why nothing is shown: a failed load (with the retry button) or no content. */
    protected void showLoadErrorLayout(boolean canReload) {
        hideLoading();
        loadErrorTxt.setText(getString(canReload ? "tgs_aics_load_failed" : "tgs_aics_no_content"));
        reloadBtn.setVisibility(canReload ? View.VISIBLE : View.GONE);
        loadErrorLayout.setVisibility(View.VISIBLE);
    }

    /** The game's name from the server, else the app's label. */
    protected void setAppNameTitle() {
        setTitle(TextUtils.isEmpty(ConstantUtil.gameNameFromServer) ? getApplicationInfo().loadLabel(getPackageManager()).toString() : ConstantUtil.gameNameFromServer);
    }

    public void setTitle(String title) {
        titleTxt.setText(title);
    }

    /** The retry button: hides the error view; the screen loads again. */
    public void reloadData(View view) {
        loadErrorLayout.setVisibility(View.GONE);
    }
}
