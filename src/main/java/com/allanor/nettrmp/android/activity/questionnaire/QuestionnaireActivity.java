/*
 * Lists the user's questionnaires and assessments from Survey/GetList in a pull-to-refresh list
 * and sends a tapped row to its introduction screen. initData posts the stored token. A status 0
 * reply refills the backing list in place, then either creates the adapter over that same list or
 * notifies the existing one. Pulling down, coming back through onRestart, and request 40 with
 * result 1 all call initData again. Type 2 rows open IntroduceEvaluationActivity unless the user
 * has already joined, and type 1 rows open IntroduceQuestionActivity.
 */
package com.allanor.nettrmp.android.activity.questionnaire;

import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.adapter.QuestionnaireAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.CommonList;
import com.allanor.nettrmp.android.model.QuestionnaireItem;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/***
 * 问卷与测评
 */

public class QuestionnaireActivity extends BaseActivity {
    @ViewInject(R.id.questionnaire_lv)
    PullToRefreshListView questionnaire_lv;

    private ListView mlistView;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the current rows.
     */
    private List<QuestionnaireItem> questionnaireItemList = new ArrayList<>();
    private QuestionnaireAdapter questionnaireAdapter;
    private OnNetResponseListener myNetResponseListener;
    private CommonList<QuestionnaireItem> mlist;
    private List<QuestionnaireItem> moreItemList;


    @Override
    public void onClick(View v) {

    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_questionnaire);
    }

    @Override
    public void initView() {

        dealTitle("问卷与测评", true, "");
        // Only pulling from the top is enabled. Each load fetches the whole list, since the
        // request sends no page parameters.
        questionnaire_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mlistView = questionnaire_lv.getRefreshableView();
    }

    @Override
    public void initData() {
        // Built once and reused by every refresh source.
        if (myNetResponseListener == null) {
            myNetResponseListener = new OnNetResponseListener() {
                @Override
                public void onSucceed(int what, Object object) {
                    if (object != null) {
                        Log.e("devlog", object.toString());
                        ResponseData<CommonList<QuestionnaireItem>> rd = GsonUtil.instance().fromJson((String) object, new TypeToken<ResponseData<CommonList<QuestionnaireItem>>>() {
                        }.getType());

                        if (rd.getStatus() == 0) {

                            mlist = rd.getData();
                            if (mlist != null) {
                                moreItemList = mlist.getList();
                                // An empty or missing list leaves the previous rows in place
                                // instead of clearing the view.
                                if (moreItemList != null && moreItemList.size() > 0) {
                                    questionnaireItemList.clear();
                                    questionnaireItemList.addAll(moreItemList);
                                }
                                // The first reply with data creates the adapter. Later replies
                                // only notify it, because the rows were already changed in the
                                // shared list.
                                if (questionnaireAdapter == null) {
                                    questionnaireAdapter = new QuestionnaireAdapter(context, questionnaireItemList, R.layout.item_question);
                                    mlistView.setAdapter(questionnaireAdapter);
                                } else {
                                    questionnaireAdapter.notifyDataSetChanged();
                                }

                            }


                        } else if (rd.getStatus() == 2) {
                            showToast("用户尚未登录！", false);
                            startPage(LoginActivity.class, true, 1);
                        } else if (rd.getStatus() == 1) {
                            showToast(rd.getMsg(), false);
                        }

                    }

                    // Ends the refresh spinner whether or not the reply was usable. onFail does
                    // the same, so a pull does not stay stuck spinning.
                    questionnaire_lv.onRefreshComplete();

                }

                @Override
                public void onFail(int what) {
                    questionnaire_lv.onRefreshComplete();
                }
            };
        }
        params.put("tokenid", UserSetting.instant(context).getTokenID());
        requestNet("Survey/GetList", params, myNetResponseListener);

    }

    @Override
    public void bindOnClick() {

        questionnaire_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Puts the current date and time, in abbreviated form, on the pull header before
                // reloading.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                initData();

            }
        });
        //滑到底部时提示已加载完成
        questionnaire_lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showToast("已经加载完成", false);

            }
        });

        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Positions run one ahead of the backing list, so position 1 reads item 0.
                QuestionnaireItem questionnaireItem = questionnaireItemList.get(position - 1);
                int type = questionnaireItem.getType();
                //type 1为问卷调查,2位问卷测评
                if (type == 2) {
                    // A joined assessment is not opened again; only a toast is shown.
                    if (questionnaireItem.getJoin() == 1) {
                        showToast("您已参加该测评", false);

                    }else {
                        Intent intent = new Intent(QuestionnaireActivity.this, IntroduceEvaluationActivity.class);
                        intent.putExtra("surveyid", questionnaireItem.getSurveyid());
                        QuestionnaireActivity.this.startActivity(intent);

                    }


                } else if (type == 1) {
                    // Questionnaires open whatever their join state. The introduction screen then
                    // chooses between starting the survey and viewing results.
                    Intent intent = new Intent(QuestionnaireActivity.this, IntroduceQuestionActivity.class);
                    intent.putExtra("surveyid", questionnaireItem.getSurveyid());
                    QuestionnaireActivity.this.startActivity(intent);
                }


            }
        });
    }

    @Override
    public void rightAction() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 40 with result 1 reloads before the superclass handler runs.
        switch (requestCode) {
            case 40:

                switch (resultCode) {
                    case 1:
                        initData();
                        break;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads each time the screen comes back from the background or from a child page, so
        // join changes made on the introduction screens show in the list.
        initData();
    }
}
