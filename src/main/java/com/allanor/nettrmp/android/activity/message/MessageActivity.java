/*
 * Shows the signed-in user's message list in a pull-to-refresh list and lets each row send an
 * agree or reject answer back to the server. initData posts the token to Message/GetList, and the
 * shared listener parses the reply, refills ciList, and either creates the adapter once or
 * notifies it on later loads; pulling down runs initData again. The adapter's callback posts one
 * answer to Message/SubmitAgreeList and reloads the list when the server reports result 0. When
 * either call says the user is not logged in, the login page is opened, and onActivityResult then
 * reloads the list or replays the last answer, depending on the result code that comes back.
 */
package com.allanor.nettrmp.android.activity.message;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.adapter.MessageListAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.CommonList;
import com.allanor.nettrmp.android.model.MessageItem;
import com.allanor.nettrmp.android.model.ResponseResult;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class MessageActivity extends BaseActivity {
    @ViewInject(R.id.common_lv)
    PullToRefreshListView common_lv;
    private ListView mlistView;
    private MessageListAdapter mAdapter;
    private OnNetResponseListener mlistener;
    private CommonList<MessageItem> mlist;
    /**
     * Backing list given to the adapter; every load clears and refills it in place rather than
     * replacing it, so the adapter keeps drawing from the same object.
     */
    private List<MessageItem> ciList = new ArrayList<MessageItem>();

    @Override
    public void setLayout() {
        setContentView(R.layout.common_lv);
    }

    @Override
    public void initView() {
        dealTitle("消息", true, "");
        mlistView = common_lv.getRefreshableView();
    }

    @Override
    public void initData() {
        // The listener is built only on the first call and reused by every later refresh, so
        // repeated pulls do not create new callbacks.
        if (mlistener == null) {
            mlistener = new OnNetResponseListener() {
                @Override
                public void onSucceed(int flag, Object result) {
                    ResponseData<CommonList<MessageItem>> rd;
                    if (null != result) {
                        rd = GsonUtil.instance().fromJson((String) result,
                                new TypeToken<ResponseData<CommonList<MessageItem>>>() {
                                }.getType());

                        if (null != rd) {
                            // Status 0 is success, 2 means the session is missing, and 1 carries a
                            // server message to show; any other status is ignored silently.
                            if (rd.getStatus() == 0) {
                                mlist = rd.getData();
                                if (mlist != null) {
                                    ciList.clear();
                                    ciList.addAll(mlist.getList());
                                    // The adapter is created on the first successful load only;
                                    // later loads just notify it, since ciList already holds the
                                    // new rows.
                                    if (mAdapter == null) {
                                        mAdapter = new MessageListAdapter(context, ciList, R.layout.message_item);
                                        mAdapter.setCallBack(callBack);
                                        mlistView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (rd.getStatus() == 2) {
                                showToast("用户尚未登录！", false);
                                // The 1 passed here pairs with case 1 in onActivityResult, which
                                // reloads the list once login returns.
                                startPage(LoginActivity.class, true, 1);
                            } else if (rd.getStatus() == 1) {
                                showToast(rd.getMsg(), false);
                            }
                        }
                    }
                    // Runs on every success path, including a null or unparsable reply, so the
                    // pull-to-refresh spinner always stops; onFail does the same.
                    common_lv.onRefreshComplete();
                }

                @Override
                public void onFail(int flag) {
                    common_lv.onRefreshComplete();
                }
            };
        }
        // params is inherited from BaseActivity; the token is written on each call, so a refresh
        // after logging in sends the current token.
        params.put("tokenid", UserSetting.instant(context).getTokenID());
        requestNet("Message/GetList", params, mlistener);
    }

    @Override
    public void bindOnClick() {
        // 设置下拉刷新监听
        common_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //以下两行代码是更新最后更新的时间
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // The label is the current date and time in abbreviated form, shown as the
                // last-update text before the reload starts.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                initData();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void rightAction() {

    }

    /**
     * Type and message id of the last answer, kept so the request can be replayed after a login
     * round trip.
     */
    private int mytype;
    private String mymessageid;
    private MessageListAdapter.CallBack callBack = new MessageListAdapter.CallBack() {
        @Override
        public void click(int type, String messageid) {
            mytype = type;
            mymessageid = messageid;
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("tokenid", UserSetting.instant(context).getTokenID());
            hm.put("messageid", messageid);
            // The type is sent as its decimal string, so a type of 1 goes out as "1"; content is
            // always sent empty.
            hm.put("isagree", type + "");
            hm.put("content", "");
            requestNet("Message/SubmitAgreeList", hm, new OnNetResponseListener() {

                @Override
                public void onSucceed(int flag, Object result) {

                    ResponseData<ResponseResult> rd;
                    rd = GsonUtil.instance().fromJson((String) result, new TypeToken<ResponseData<ResponseResult>>() {
                    }.getType());

                    if (null != rd) {
                        if (rd.getStatus() == 0) {
                            showToast(rd.getMsg(), false);
                            ResponseResult rr = rd.getData();
                            // Only a result of 0 triggers a reload; any other result just leaves
                            // the server message shown by the toast above.
                            if (rr.getResult() == 0) {
                                initData();
                            }
                        } else if (rd.getStatus() == 2) {
                            showToast("用户尚未登录！", false);
                            // Passes 2 so that onActivityResult replays this same answer with the
                            // saved type and id after login.
                            startPage(LoginActivity.class, true, 2);
                        } else if (rd.getStatus() == 1) {
                            showToast(rd.getMsg(), false);
                        }
                    }
                }

                @Override
                public void onFail(int flag) {
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode标示请求的标示 resultCode表示有数据
        if (requestCode == 40) {
            switch (resultCode) {
                case 1:// 如果是登录页面的返回。刷新显示信息
                    initData();
                    break;
                case 2:
                    callBack.click(mytype, mymessageid);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
