/*
 * Settings screen for the question bank. Two toggles store the "clear record" and "auto jump"
 * flags in UserSetting: initView loads the saved values, and each change is written back at once.
 * Two text rows open a yes/no dialog. Choosing yes deletes either the wrong-question entries or
 * every TKDetail record on background threads, away from the UI thread.
 */
package com.allanor.nettrmp.android.activity.more;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseActivity;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.db.DBDaoQuestionItem;
import com.allanor.nettrmp.android.db.DBDaoTKDetail;
import com.allanor.nettrmp.android.model.TKDetail;
import com.allanor.nettrmp.android.widget.MyAlertDialog;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class MoreTKActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.clear_error)
    private TextView clear_error;

    @ViewInject(R.id.clear_tk)
    private TextView clear_tk;

    @ViewInject(R.id.clear_record)
    private ToggleButton clear_record;

    @ViewInject(R.id.auto_jump)
    private ToggleButton auto_jump;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_error:
                showAlert(1);
                break;
            case R.id.clear_tk:
                showAlert(2);
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.clear_record:
                // Each toggle change is saved right away, with no separate save step.
                UserSetting.instant(context).setClearRecord(isChecked);
                break;
            case R.id.auto_jump:
                UserSetting.instant(context).setAutoJump(isChecked);
                break;

        }
    }

    /**
     * content selects both the prompt and the action. A value of 1 clears wrong questions, and any
     * other value clears the whole bank. For example, showAlert(2) shows the bank prompt and takes
     * the TKDetail deletion path.
     */
    private void showAlert(final int content) {
        final MyAlertDialog mad = new MyAlertDialog(context);
        if (content == 1)
            mad.setMessage("确认清除所有错题?");
        else
            mad.setMessage("确认清除题库?");

        // The yes handler starts the worker and closes the dialog straight away, without waiting
        // for the deletion to finish. No completion message is shown.
        mad.setPositiveButton("是", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            // Wrong questions are removed with one DAO call. The bank path starts
                            // a second thread that loads all TKDetail rows and deletes each one
                            // through its own deleteFromDB.
                            if (content == 1) {
                                DBDaoQuestionItem.instant(context).deleteWrongTm();
                            } else {
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        ArrayList<TKDetail> all = DBDaoTKDetail
                                                .instant(context).getALL();
                                        for (TKDetail tk : all) {
                                            tk.deleteFromDB(context);
                                        }
                                    }
                                }).start();

                            }

                        } catch (Exception e) {
                            // This catch only covers code on the outer thread. Exceptions thrown
                            // inside the nested bank-deletion thread are not routed here.
                            Log.e("hxl", String.valueOf(e.getMessage()));
                        }


                    }
                }).start();
                mad.dismiss();
            }
        });
        // Choosing no only closes the dialog and changes nothing.
        mad.setNegativeButton("否", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mad.dismiss();
            }
        });

    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_more_tk);

    }

    @Override
    public void initView() {
        dealTitle(getResources().getString(R.string.str_more_tk), true, "");
        boolean clearRecord = UserSetting.instant(context).getClearRecord();
        clear_record.setChecked(clearRecord);
        boolean autoJump = UserSetting.instant(context).getAutoJump();
        auto_jump.setChecked(autoJump);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindOnClick() {
        // The text rows use the click listener and the toggles use the checked-change listener, so
        // onClick only sees the two clear ids.
        clear_error.setOnClickListener(this);
        clear_tk.setOnClickListener(this);
        clear_record.setOnCheckedChangeListener(this);
        auto_jump.setOnCheckedChangeListener(this);

    }

    @Override
    public void rightAction() {

    }

}
