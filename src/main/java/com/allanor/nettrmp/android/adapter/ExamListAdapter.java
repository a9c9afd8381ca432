/*
 * Renders exam rows showing the name, company, duration in minutes and validity window. The status
 * given to the constructor is fixed for the adapter. When it is 1, each row shows a start button
 * that opens ExamDetailActivity with the exam id under the "examid" extra.
 */
package com.allanor.nettrmp.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.exam.ExamDetailActivity;
import com.allanor.nettrmp.android.base.BaseHolder;
import com.allanor.nettrmp.android.base.LBaseAdapter;
import com.allanor.nettrmp.android.model.ExamDetail;

import java.util.List;

public class ExamListAdapter extends LBaseAdapter<ExamDetail> {
    /**
     * Only the value 1 is acted on: it enables the start button on rows.
     */
    public int status;

    public ExamListAdapter(Context _context, List<ExamDetail> _List, int _res,int _status) {
        super(_context, _List, _res);
        this.status=_status;
    }

    @Override
    public BaseHolder<ExamDetail> getBaseHolder() {
        return new ExamHolder();
    }

    class ExamHolder implements BaseHolder<ExamDetail> {

        public ImageView mytask_state_iv;
        public TextView tv_examcompany;
        public TextView tv_youxiaotime;
        public TextView tv_youxiaoqi;
        public TextView exam_title_tv;
        public Button btn_startexam;



        @Override
        public void initView(View view) {

            exam_title_tv = (TextView) view.findViewById(R.id.exam_title_tv);
            tv_examcompany = (TextView) view.findViewById(R.id.tv_examcompany);
            tv_youxiaotime=(TextView) view.findViewById(R.id.tv_youxiaotime);
            tv_youxiaoqi=(TextView) view.findViewById(R.id.tv_youxiaoqi);
            mytask_state_iv = (ImageView) view.findViewById(R.id.mytask_state_iv);
            btn_startexam=(Button)view.findViewById(R.id.btn_startexam);
        }

        @Override
        public void bindComponentEvent(final int position) {
        }

        @Override
        public void initData(final ExamDetail t) {
            // The state icon is hidden on every exam row.
            mytask_state_iv.setVisibility(View.GONE);
            exam_title_tv.setText(t.getExamname());
            tv_examcompany.setText(t.getCompanyname());
            // Divides the exam time by 60 before adding the minutes label; for example, 5400 shows
            // as 90.
            tv_youxiaotime.setText(t.getExamtime()/60+"分钟" );
            // Needs both times to be non-null, otherwise it shows the placeholder text. Each time
            // loses its last three characters, so "12:30:00" shows as "12:30".
            if(t.getBegintime()!=null&&t.getEndtime()!=null){
                tv_youxiaoqi.setText(t.getBegintime().substring(0,t.getBegintime().length()-3)+"—"+t.getEndtime().substring(0,Math.max(0,t.getEndtime().length()-3)));
            }else{
                tv_youxiaoqi.setText("无");
            }
            // Only status 1 shows and wires the start button; the listener reads the exam id when
            // tapped.
            if(status==1){
                btn_startexam.setVisibility(View.VISIBLE);
                btn_startexam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String examid=t.getExamid();
                        Intent intent = new Intent(_context, ExamDetailActivity.class);
                        intent.putExtra("examid", examid);
                        _context.startActivity(intent);
                    }
                });
            }
        }
    }
}
