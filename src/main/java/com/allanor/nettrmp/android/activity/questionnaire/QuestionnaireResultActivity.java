/*
 * Shows the question list with results for one questionnaire, picked by the "surveyid" extra, in a
 * plain list. initView stores the id, and initData posts it with the stored token to
 * Survey/GetSurveyContent. A status 0 reply with a non-empty question list gets a new adapter each
 * time, status 2 sends the user to login, and status 1 shows the server's message. Request 40 with
 * result 1 repeats the fetch.
 */
package com.allanor.nettrmp.android.activity.questionnaire;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.adapter.QuestionnaireResultAdapter;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.SurveyCommonList;
import com.allanor.nettrmp.android.model.SurveyQuestionItem;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * @Description: 问卷结果
 */

public class QuestionnaireResultActivity extends BaseActivity {

    @ViewInject(R.id.questionnaire_lv)
    ListView questionnaire_lv;

    /**
     * Replaced by each reply that has data. A null or empty list keeps the previous adapter and
     * rows.
     */
    private List<SurveyQuestionItem> questionList;
    private QuestionnaireResultAdapter questionnaireAdapter;
    private OnNetResponseListener myNetResponseListener;
    private SurveyCommonList<SurveyQuestionItem> mlist;
    private String surveyid;


    @Override
    public void onClick(View v) {

    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_questionnaire_result);
    }

    @Override
    public void initView() {

        dealTitle("问卷结果", true, "");
        surveyid = getIntent().getStringExtra("surveyid");

    }

    @Override
    public void initData() {

        // Built once; every reload reuses this listener.
        if (myNetResponseListener == null) {
            myNetResponseListener = new OnNetResponseListener() {
                @Override
                public void onSucceed(int what, Object object) {
                    if (object != null) {
                        Log.e("devlog", object.toString());
                        ResponseData<SurveyCommonList<SurveyQuestionItem>> rd = GsonUtil.instance().fromJson((String) object, new TypeToken<ResponseData<SurveyCommonList<SurveyQuestionItem>>>() {
                        }.getType());

                        if (rd.getStatus() == 0) {

                            mlist = rd.getData();
                            if (mlist != null) {
                                questionList = mlist.getQuestionlist();
                                if (questionList != null && questionList.size() > 0) {
                                    // Makes a new adapter for each reply instead of notifying the
                                    // old one, because the reply brings a new list object.
                                    questionnaireAdapter = new QuestionnaireResultAdapter(context, questionList, R.layout.item_questionnaire_result);
                                    questionnaire_lv.setAdapter(questionnaireAdapter);
                                }

                            }


                        } else if (rd.getStatus() == 2) {
                            showToast("用户尚未登录！", false);
                            startPage(LoginActivity.class, true, 1);
                        } else if (rd.getStatus() == 1) {
                            showToast(rd.getMsg(), false);
                        }

                    }

                }

                @Override
                public void onFail(int what) {

                }
            };
        }
        // surveyid comes from initView, since initData does not read the extra again.
        params.put("tokenid", UserSetting.instant(context).getTokenID());
        params.put("surveyid", surveyid);
        requestNet("Survey/GetSurveyContent", params, myNetResponseListener);
    }

    @Override
    public void bindOnClick() {

    }

    @Override
    public void rightAction() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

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
}
