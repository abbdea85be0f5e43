/*
 * Shows a list of FAQ entries fetched for the id taken from the "url" intent extra, and opens an
 * entry's URL when it is tapped. initView registers the back handler, installs the shared message
 * listener, sets up the list and adapter, then calls initData. The network callback moves to the
 * UI thread to fill the adapter, set the title, or show the error layout. While this screen holds
 * the listener, incoming chat messages are stashed in a shared list, and withdrawn ones are
 * removed from it.
 */
package com.renrovan.aics.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;

import com.renrovan.aics.adapter.FAQListAdapter;
import com.renrovan.aics.bean.FAQListBean;
import com.renrovan.aics.bean.Message;
import com.renrovan.aics.http.HttpApi;
import com.renrovan.aics.utils.ConstantUtil;

public class FAQListActivity extends BaseActivity {

    /**
     * Nothing is put into this intent here, so the caller receives RESULT_OK with no extras.
     */
    private final Intent callbackData = new Intent(); // 返回数据
    private FAQListAdapter adapter;
    /**
     * Set only by a successful response; row clicks index into its list by position.
     */
    private FAQListBean dataSources;

    @Override
    protected String getViewName() {
        return "tgs_aics_activity_faqlist";
    }

    @Override
    protected void initView() {
        // Back always reports RESULT_OK before finishing, whether or not loading succeeded.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResult(Activity.RESULT_OK, callbackData);
                finish();
            }
        });

        initGetMessageListener();

        ViewGroup rootLayout = findViewById("tgs_aics_faq_list_root_layout");
        loadBackgroundImage(rootLayout, true);

        ListView listView = findViewById("tgs_aics_faqListView");
        adapter = new FAQListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Rows exist only after adapter.setData received this same list, so dataSources is
            // already set when a row is clicked.
            FAQListBean.Item item = dataSources.getData().get(i);
            if (item != null) {
                handleUrlAction(item.getUrl(), "", false);
            }
        });

        initData();
    }

    private void initGetMessageListener() {
        // Assigning the static field replaces any listener installed by another screen.
        ConstantUtil.getMessageListener = message -> {
            //如果是撤回消息
            if (message.getMessageType() == Message.MessageType.CHAT_WITHDRAW) {
                Message deleteMessage = null;
                // Find the match first and remove it after the loop, because removing inside a
                // for-each over the list can throw ConcurrentModificationException.
                for (Message item : ConstantUtil.tmpStashMessageList) {
                    if (item.getMessageId().equals(message.getMessageId())) {
                        deleteMessage = item;
                        break;
                    }
                }
                if (deleteMessage != null) {
                    ConstantUtil.tmpStashMessageList.remove(deleteMessage);
                }
            } else if (message.getMessageType() == Message.MessageType.CHAT) {
                // Message types other than CHAT and CHAT_WITHDRAW are ignored.
                ConstantUtil.tmpStashMessageList.add(message);
            }
        };
    }

    private void initData() {
        Intent intent = getIntent();
        String requestUrl = intent.getStringExtra("url");
        String faqId = getUrlParamId(requestUrl);
        // All view changes are posted with runOnUiThread because the result arrives through a
        // callback.
        HttpApi.getInstance().getFAQListData(faqId, baseBean -> runOnUiThread(() -> {
            hideLoading();
            if (baseBean == null || !baseBean.isSuccess()) {
                setAppNameTitle();
                showLoadErrorLayout(true);
                return;
            }
            if (baseBean instanceof FAQListBean) {
                dataSources = (FAQListBean) baseBean;

                // An empty list is treated like a load error, but the title below is still set.
                if (dataSources.getData() != null && dataSources.getData().size() > 0) {
                    adapter.setData(dataSources.getData());
                } else {
                    showLoadErrorLayout(false);
                }

                if (!TextUtils.isEmpty(dataSources.getTitle())) {
                    setTitle(dataSources.getTitle());
                } else {
                    setAppNameTitle();
                }
            }
        }));
    }

    @Override
    public void reloadData(View view) {
        super.reloadData(view);
        // initData's callback calls hideLoading, so the spinner is shown again before retrying.
        showLoading();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reinstalls the shared listener on return, since another screen may have replaced it
        // meanwhile.
        initGetMessageListener();
    }
}
