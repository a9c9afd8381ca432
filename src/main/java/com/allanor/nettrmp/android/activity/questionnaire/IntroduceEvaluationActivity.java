/*
 * Shows the details of one assessment, picked by the "surveyid" extra, and lets the user start it.
 * initData posts the stored token and that id to Survey/getTestDetail. A status 0 reply with data
 * fills the five text views and relabels the button, status 2 sends the user to login, and status
 * 1 shows the server's message. A button click opens EvaluationActivity for a result, and a
 * returned result code of 20 locks the button into a finished state whose clicks only show a
 * toast.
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
import com.allanor.nettrmp.android.model.AssessmentDetail;
import com.allanor.nettrmp.android.net.OnNetResponseListener;
import com.allanor.nettrmp.android.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import org.xutils.view.annotation.ViewInject;

/**
 * @Description: 问卷测评 - 测评简介
 */

public class IntroduceEvaluationActivity extends BaseActivity {

    @ViewInject(R.id.introduce_start_btn)
    Button introduce_start_btn;
    @ViewInject(R.id.project_tv)
    TextView project_tv;
    @ViewInject(R.id.Period_tv)
    TextView Period_tv;
    @ViewInject(R.id.danwei_tv)
    TextView danwei_tv;
    @ViewInject(R.id.address_tv)
    TextView address_tv;
    @ViewInject(R.id.date_tv)
    TextView date_tv;

    private OnNetResponseListener onResponseListener;
    private String surveyid;
    /**
     * Holds the last detail object from a status 0 reply. It stays null until such a reply arrives
     * and is replaced by each later reply that carries data.
     */
    private AssessmentDetail assessmentDetail;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.introduce_start_btn:

                startEvaluation();


                break;
        }
    }

    /**
     * Passes the same id on under the "surveyid" key. On return only the result code 20 is
     * checked; request code 10 is not looked at.
     */
    private void startEvaluation() {
        Intent intent = new Intent(context, EvaluationActivity.class);
        intent.putExtra("surveyid", surveyid);
        this.startActivityForResult(intent, 10);
    }


    @Override
    public void setLayout() {
        setContentView(R.layout.activity_introduce_evaluation);
    }

    @Override
    public void initView() {

        dealTitle("测评介绍", true, "");
        surveyid = getIntent().getStringExtra("surveyid");
    }

    @Override
    public void initData() {

        // Read again here, so the request carries the id even when initData is called from
        // onActivityResult.
        surveyid = getIntent().getStringExtra("surveyid");
        // A new listener is built on every call, while the sibling screens create theirs once and
        // reuse it.
        onResponseListener = new OnNetResponseListener() {

            @Override
            public void onSucceed(int what, Object object) {
                //有数据
                if (object != null) {
                    Log.e("devlog", object.toString());
                    ResponseData<AssessmentDetail> rd = GsonUtil.instance().fromJson((String) object, new TypeToken<ResponseData<AssessmentDetail>>() {
                    }.getType());
                    // An empty reply parses to null and leaves the views as they are.
                    if (rd == null) {
                        return;
                    }

                    // Status 0 fills the views only when data is present. A status other than 0, 1
                    // or 2 changes nothing.
                    if (rd.getStatus() == 0) {


                        assessmentDetail = rd.getData();
                        if (assessmentDetail != null) {
                            project_tv.setText(assessmentDetail.getSurveyname());
                            // Wraps the issue number in the period label, so an issue of 3 shows
                            // as 第3期.
                            Period_tv.setText("第" + assessmentDetail.getIssue() + "期");
                            danwei_tv.setText(assessmentDetail.getCompanyname());
                            address_tv.setText(assessmentDetail.getPlace());
                            // Joins the start and end times with a double dash, so 9:00 and 10:00
                            // display as 9:00——10:00.
                            date_tv.setText(assessmentDetail.getFromtime() + "——" + assessmentDetail.getTotime());

                            introduce_start_btn.setText("开始测评");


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
        // The id goes out under the key testid, while the other screens send it as surveyid.
        params.put("tokenid", UserSetting.instant(context).getTokenID());
        params.put("testid", surveyid);
        requestNet("Survey/getTestDetail", params, onResponseListener);
    }

    @Override
    public void bindOnClick() {
        introduce_start_btn.setOnClickListener(this);
    }

    @Override
    public void rightAction() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This is checked apart from the request code, so any child returning 20 marks the test
        // done. The new listener replaces the one set in bindOnClick, so startEvaluation can no
        // longer be reached from the button.
        if (resultCode == 20) {
            introduce_start_btn.setText("已完成测试");
            introduce_start_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showToast("您已参加过测试", false);
                }
            });
        }


        // Request 40 with result 1 sends the detail request again through initData, which also
        // builds a fresh listener.
        switch (requestCode) {
            case 40:

                switch (resultCode) {
                    case 1:
                        initData();
                        break;
                }
                break;
        }


    }
}
