/*
 * Shows a questionnaire's title and introduction, and sets what its one button does from the reply
 * of Survey/GetSurveyDetail. initView stores the "surveyid" extra, which initData then posts
 * together with the stored token. The listener is created once and reused on later calls. If the
 * user has not joined, the button opens SurveyQuestionActivity for a result. If the user has
 * joined and results are readable, it opens QuestionnaireResultActivity, and if the user has
 * joined but results are not yet readable, the button is hidden. Coming back from the survey page,
 * or request 40 with result 1, fetches the detail again so the button follows the new join state.
 */
package com.allanor.nettrmp.android.activity.questionnaire;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.LoginActivity;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.ResponseData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.QuestionnaireDetail;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import org.xutils.view.annotation.ViewInject;

/**
 * @Description: 问卷测评 - 问卷介绍
 */

public class IntroduceQuestionActivity extends BaseActivity {

    @ViewInject(R.id.introduce_title_tv)
    TextView introduce_title_tv;
    @ViewInject(R.id.introduce_desc_tv)
    TextView introduce_desc_tv;
    @ViewInject(R.id.result_btn)
    Button result_btn;

    /**
     * Set only in initView. initData does not read the extra again, so it sends whatever initView
     * stored.
     */
    private String surveyid;
    private OnNetResponseListener introduceQuestionListener;
    private QuestionnaireDetail questionnaireDetail;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_introduce_question);
    }

    @Override
    public void initView() {

        dealTitle("问卷介绍", true, "");
        surveyid = getIntent().getStringExtra("surveyid");
    }

    @Override
    public void initData() {
        // Built on the first call; later calls, such as those from onActivityResult, reuse the
        // same listener.
        if (introduceQuestionListener == null) {
            introduceQuestionListener = new OnNetResponseListener() {
                @Override
                public void onSucceed(int what, Object object) {
                    if (object != null) {
                        Log.e("devlog", object.toString());
                        ResponseData<QuestionnaireDetail> rd = GsonUtil.instance().fromJson((String) object, new TypeToken<ResponseData<QuestionnaireDetail>>() {
                        }.getType());

                        if (rd != null) {
                            // Status 0 means data, 2 means not logged in and 1 means a server
                            // message; any other status, or status 0 without data, changes nothing.
                            if (rd.getStatus() == 0 && rd.getData() != null) {

                                questionnaireDetail = rd.getData();
                                introduce_title_tv.setText(questionnaireDetail.getSurveyname());
                                introduce_desc_tv.setText(questionnaireDetail.getIntroduction());
                                // join 0 means not joined and 1 means joined. Any other value
                                // leaves the button as the layout or an earlier reply left it.
                                if (questionnaireDetail.getJoin() == 0) {
                                    //未参与


                                    result_btn.setVisibility(View.VISIBLE);
                                    result_btn.setText("开始问卷调查");
                                    // Each matching reply sets a new click listener, so the latest
                                    // reply decides what the button does.
                                    result_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            Intent intent = new Intent(IntroduceQuestionActivity.this, SurveyQuestionActivity.class);
                                            intent.putExtra("surveyid", surveyid);
                                            // Request code 10 makes onActivityResult reload the
                                            // detail whatever the result code is, so after the
                                            // survey is submitted the button can switch to the
                                            // result view.
                                            IntroduceQuestionActivity.this.startActivityForResult(intent, 10);

                                        }
                                    });

                                } else if (questionnaireDetail.getJoin() == 1) {
                                    //已参与
                                    if (questionnaireDetail.getCanread() == 1) {

                                        result_btn.setVisibility(View.VISIBLE);
                                        result_btn.setText("查看问卷结果");

                                        result_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                Intent intent = new Intent(IntroduceQuestionActivity.this, QuestionnaireResultActivity.class);
                                                intent.putExtra("surveyid", surveyid);
                                                // Uses plain startActivity, so no result is awaited
                                                // and this screen does not reload when the user
                                                // comes back.
                                                IntroduceQuestionActivity.this.startActivity(intent);

                                            }
                                        });

                                    } else if (questionnaireDetail.getCanread() == 2) {
                                        //未结束
                                        result_btn.setVisibility(View.GONE);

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
                }

                @Override
                public void onFail(int what) {

                }
            };
        }

        params.put("tokenid", UserSetting.instant(context).getTokenID());
        params.put("surveyid", surveyid);
        requestNet("Survey/GetSurveyDetail", params, introduceQuestionListener);
    }

    @Override
    public void bindOnClick() {

    }

    @Override
    public void rightAction() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 fetches again for any result code, a cancel included. Request 40 fetches
        // again only on result 1.
        if (requestCode == 10) {

            initData();
        } else if (requestCode == 40) {

            switch (resultCode) {
                case 1:
                    initData();
                    break;
            }
        }


    }
}
