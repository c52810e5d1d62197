/*
 * Shows messages in a paged list of ten per page, with pull to refresh and load more. onCreate
 * binds the views and calls setupPtr only when a user id is stored. setupPtr wires the listeners,
 * requests page 1 and shows a loading dialog. Each reqData call posts currentPage and pageSize,
 * then either builds a new adapter from the returned list or appends that list to messages.
 * pageIndex is shared between the listeners and the response: refresh resets it to 1, load more
 * increments it, a success replaces it with the server's page, and a failed load more decrements
 * it.
 */
package cn.ixbetec.fire.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.adapters.MessageAdapter;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.dialogs.LoadingDialog;
import cn.ixbetec.fire.models.MessageObj;
import cn.ixbetec.fire.models.MessageResponse;
import cn.ixbetec.fire.utils.NetConstant;
import cn.ixbetec.fire.views.refreshload.PullRefreshLoadRecyclerView;
import cn.ixbetec.fire.views.refreshload.headfoot.LoadMoreView;
import cn.ixbetec.fire.views.refreshload.headfoot.RefreshView;

import com.android.volley.VolleyError;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseAppCompatActivity {

    @Bind(R.id.ptr_layout)
    PullRefreshLoadRecyclerView recyclerView;

    protected RefreshView refreshView;
    protected LoadMoreView loadMoreView;
    private int pageIndex = 1;
    private final int pageSize = 10;
    private List<MessageObj> messages;
    private MessageAdapter adapter;
    private LoadingDialog loadingDialog;
    private int totalPage;

    public static void open(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a stored user id only a toast is shown; setupPtr does not run, so messages,
        // adapter and loadingDialog stay null and nothing is requested.
        if (TextUtils.isEmpty(SharedUtil.getInstance().getUserId())) {
            Toast.makeText(this, "还未登陆", Toast.LENGTH_SHORT).show();
        } else {
            setupPtr();
        }

    }


    private void setupPtr() {
        messages = new ArrayList<>();
        refreshView = recyclerView.getRefreshView();
        loadMoreView = recyclerView.getLoadMoreView();
        recyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerView.LoadRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerView view, RefreshView refreshView) {
                pageIndex = 1;
                // Setting adapter to null makes the response build a new list and adapter instead
                // of appending to the old rows.
                adapter = null;
                reqData(true);
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerView view, LoadMoreView loadMoreView) {
                pageIndex++;
                reqData(false);
            }
        });
        reqData(true);

        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.setLoadingMsg("好的东西都需要等待！");
        loadingDialog.show(getSupportFragmentManager(), TAG);
    }


    public void reqData(final boolean isfresh) {

        Map<String, String> params = new HashMap<>();
        params.put("currentPage", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        Svr.builder(this, MessageResponse.class).url(NetConstant.MESSAGE).requestParams(params).finishListener(new VolleyRequest.FinishListener<MessageResponse>() {
            @Override
            public void onFinishResponse(boolean isSuccess, MessageResponse response, VolleyError error) {
                // A successful request whose message list is null takes the failure branch.
                if (isSuccess && response.getMessages() != null) {
                    loadingDialog.dismiss();
                    if (isfresh) {
                        recyclerView.finishRefresh();
                    } else {
                        // Example: currentPage 3 with totalPage 3 gives 3 >= 3 and calls
                        // finishNoMore, while page 2 of 3 calls finishLoadMore.
                        if (response.getCurrentPage() >= response.getTotalPage()) {
                            recyclerView.finishNoMore();
                        } else {
                            recyclerView.finishLoadMore();
                        }
                    }
                    // The server's page number replaces the local count, so the next load more
                    // asks for the page after the one actually returned.
                    pageIndex = response.getCurrentPage();
                    if (adapter == null) {
                        // The old list is emptied, and then messages becomes the response's own
                        // list. The new adapter holds that list, and later pages are appended to
                        // it.
                        messages.clear();
                        messages = response.getMessages();
                        adapter = new MessageAdapter(MessageActivity.this, messages);
                        recyclerView.setAdapter(adapter);
                    } else {
                        for (MessageObj messageObj : response.getMessages()) {
                            messages.add(messageObj);
                        }
                        // Appended rows are shown only after this notify call, because the adapter
                        // holds the same messages list.
                        adapter.notifyDataSetChanged();
                    }
                    totalPage = response.getTotalPage();
                } else {
                    Toast.makeText(MessageActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    // Ends the refresh or load-more indicator; a failed load-more gives its page
                    // number back, so the next one asks for the same page.
                    recyclerView.finishFailState();
                    if (!isfresh) {
                        pageIndex--;
                    }
                }
            }
        }).post2Queue();
    }
}
