/*
 * Renders message rows with content, author and publish time. Type 0, system messages, hides the
 * reply buttons. Type 1, notices, shows agree and disagree buttons that report to the CallBack
 * with code 1 or 2 and the message id. The callback must be set before binding for the buttons to
 * get listeners.
 */
package com.allanor.nettrmp.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.base.BaseHolder;
import com.allanor.nettrmp.android.base.LBaseAdapter;
import com.allanor.nettrmp.android.model.MessageItem;

import java.util.List;

public class MessageListAdapter extends LBaseAdapter<MessageItem> {
    public MessageListAdapter(Context _context, List<MessageItem> _List, int _res) {
        super(_context, _List, _res);
    }

    /**
     * May be null. Notice rows then show the buttons, but this bind attaches no listeners to them.
     */
    public CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public BaseHolder<MessageItem> getBaseHolder() {
        return new MessageHolder();
    }

    class MessageHolder implements BaseHolder<MessageItem> {

        public TextView news_type_tv;
        public TextView news_author;
        public TextView publishtime;
        public TextView tv_content;

        public LinearLayout ll_message;

        public Button agree, unagree;

        @Override
        public void initView(View view) {
            news_type_tv = (TextView) view.findViewById(R.id.news_type_tv);
            news_author = (TextView) view.findViewById(R.id.news_author);
            publishtime = (TextView) view.findViewById(R.id.publishtime);

            tv_content = (TextView) view.findViewById(R.id.tv_content);

            ll_message = (LinearLayout) view.findViewById(R.id.ll_message);

            agree = (Button) view.findViewById(R.id.agree);
            unagree = (Button) view.findViewById(R.id.unagree);
        }

        @Override
        public void bindComponentEvent(final int position) {

        }

        @Override
        public void initData(final MessageItem t) {
            tv_content.setText(t.getContent());
            // Only types 0 and 1 set the type label and the button row.
            if (t.getType() == 0) {
                news_type_tv.setText("系统消息：");
                ll_message.setVisibility(View.GONE);
            } else if (t.getType() == 1) {
                news_type_tv.setText("通知：");
                ll_message.setVisibility(View.VISIBLE);
                // Checked at bind time, so a callback set later takes effect only once the rows
                // are rebound.
                if (callBack != null) {
                    agree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Code 1 means agree and code 2 means disagree, as the interface's own
                            // comment states.
                            callBack.click(1, t.getMessageid());
                        }
                    });
                    unagree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callBack.click(2, t.getMessageid());
                        }
                    });
                }
            }
            news_author.setText(t.getAuthor());
            publishtime.setText(t.getPublishtime());
        }
    }

    public interface CallBack {
        /**
         * @param type 1同意,2不同意
         */
        public void click(int type, String messageid);
    }

}
