/*
 * Renders one quiz question as a view and writes the user's answer straight into the shared
 * Question object. Construction only inflates the layout and wires the final submit button, so
 * setData must be called next to fill the title, the attachment button and an answer area chosen
 * by the question type. Choice types go through OptionsAdapter over the list view, while fill-in
 * types build EditText children inside options_ll. In test mode answers are stored silently. In
 * practice mode the answer is checked (isRight becomes 1 for right, 2 otherwise), the inputs are
 * locked and the correct answer is revealed, and a right answer or a test submission is reported
 * through QuestionLayoutCallBack.
 */
package com.allanor.nettrmp.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.nettrmp.android.R;
import com.allanor.nettrmp.android.activity.common.ResourcesPlayImageActivity;
import com.allanor.nettrmp.android.activity.common.ResourcesPlayVideoActivity;
import com.allanor.nettrmp.android.base.BaseHolder;
import com.allanor.nettrmp.android.base.LBaseAdapter;
import com.allanor.nettrmp.android.common.HashMapData;
import com.allanor.nettrmp.android.common.UserSetting;
import com.allanor.nettrmp.android.model.Question;
import com.allanor.nettrmp.android.model.QuestionOption;
import com.allanor.nettrmp.android.util.FileOperate;
import com.allanor.nettrmp.android.util.TextUtil;

import java.util.List;

public class QuestionLayout extends LinearLayout {

    private Context _context;
    /**
     * One-based question number: the constructor adds 1 to the zero-based position, so position 0
     * shows as "1." in the title and is the value nextPage receives.
     */
    private int mPosition;
    private TextView question_title;
    private ClickableLinearLayout options_ll;
    private Button sure_bt;
    private Button bt_submit;
    private MyListView options_lv;
    /**
     * Rebuilt on every choice setup; its rows read their selection state from qi, so each change
     * to the stored answer is followed by notifyDataSetChanged.
     */
    private OptionsAdapter oAdapter;
    /**
     * Container for the multi-blank fields; fileblankWath walks its children by index, so it must
     * hold only MyEditText views, in blank order.
     */
    private LinearLayout editLL;
    private EditText wenda_tv;
    /**
     * Shared model that this view mutates: myanswer holds the user's answer, and isRight stays 0
     * until checked, then becomes 1 for right or 2 otherwise.
     */
    private Question qi;
    /**
     * When true, answers are recorded without being checked or revealed; when false (practice),
     * answers are checked and the correct one is shown.
     */
    private boolean IsTest;

    private Button viewattafile;
    private TextView trueanswer_tv;

    private QuestionLayoutCallBack mQuestionLayoutCallBack;
    /**
     * Label-keyed icon lookups that OptionHolder uses for plain and selected option labels.
     */
    private HashMapData hmd = new HashMapData();

    public QuestionLayout(Context context, int position, Question qi,
                          boolean IsTest) {
        super(context);
        this._context = context;
        mPosition = position + 1;
        this.qi = qi;
        this.IsTest = IsTest;
        initView();
    }

    /**
     * Must be set before the user can submit or give a right practice answer, because those
     * listeners call the callback without a null check.
     */
    public void setCallback(QuestionLayoutCallBack questionLayoutCallBack) {
        this.mQuestionLayoutCallBack = questionLayoutCallBack;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_question, this);
        question_title = (TextView) view.findViewById(R.id.question_title);
        options_ll = (ClickableLinearLayout) view
                .findViewById(R.id.options_ll);
        options_lv = (MyListView) view.findViewById(R.id.options_lv);
        sure_bt = (Button) view.findViewById(R.id.sure_bt);
        bt_submit = (Button) view.findViewById(R.id.bt_submit);
        viewattafile = (Button) view.findViewById(R.id.viewattafile);
        trueanswer_tv = (TextView) view.findViewById(R.id.trueanswer_tv);

        // The submit button appears only on the last question of a test; on other questions it
        // keeps the visibility set in the layout.
        if (qi.isIslastone() && IsTest) {
            bt_submit.setVisibility(VISIBLE);
            bt_submit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mQuestionLayoutCallBack.submit();
                }
            });
        }

    }

    /**
     * Reveals the correct answer after a colored label, then removes the confirm button's listener
     * and hides the button so a checked question cannot be checked again. It runs both right after
     * a practice check and when setData meets a question that is already checked.
     */
    public void ShowAnswer() {

        String source = "<font color='#32CCCC'>正确答案：</font>" + qi.getAnswer();
        trueanswer_tv.setText(Html.fromHtml(source));
        trueanswer_tv.setVisibility(VISIBLE);
        sure_bt.setOnClickListener(null);
        sure_bt.setVisibility(GONE);

    }

    public void setData() {
        question_title.setText(Html.fromHtml(TextUtil.getQuestionTitle(
                qi.getType(), mPosition + "." + qi.getTitle())));

        // The attachment button shows only when the question has a file URL.
        if (TextUtils.isEmpty(qi.getFileurl())) {
            viewattafile.setVisibility(GONE);
        } else {
            viewattafile.setVisibility(VISIBLE);

            viewattafile.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Prefer the downloaded copy, fall back to the remote URL
                    String path = UserSetting
                            .instant(_context).getDownloadPath()
                            + qi.GetFileName();
                    // If the joined local path does not exist on disk, the player gets the remote
                    // URL instead; either form goes through Uri.parse.
                    if (!FileOperate.existFile(path)) {
                        path = qi.getFileurl();
                    }

                    // The context passed to the constructor must be an Activity, or this cast
                    // throws when the button is tapped.
                    Activity activity = (Activity) _context;
                    // The file type is matched exactly, including the leading dot and the letter
                    // case, so ".MP4" or ".jpeg" falls through to the unsupported-file toast.
                    if (".mp4".equals(qi.getFiletype())) {
                        Intent intent = new Intent(_context,
                                ResourcesPlayVideoActivity.class);

                        intent.setData(Uri.parse(path));
                        activity.startActivity(intent);

                    } else if (".png".equals(qi.getFiletype())
                            || ".jpg".equals(qi.getFiletype())
                            || ".bmp".equals(qi.getFiletype())) {
                        Intent intent = new Intent(_context,
                                ResourcesPlayImageActivity.class);

                        intent.setData(Uri.parse(path));
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(_context, "暂不支持播放", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
        }

        // Cleared first so that calling setData again does not stack a second set of blank fields;
        // choice types leave it empty and use options_lv instead.
        options_ll.removeAllViews();
        // Types 1 and 3 share the single-pick path, type 2 toggles several picks, type 4 builds
        // one field per answer part and type 5 builds one free-text field; any other value leaves
        // the answer area empty.
        switch (qi.getType()) {
            case 1:
                getSingleOptionView();
                break;
            case 2:
                getOptionView();
                break;
            case 3:
                getSingleOptionView();
                break;
            case 4:
                options_ll.addView(getEditView());
                break;
            case 5:
                options_ll.addView(getSingleEditView());
                break;
            default:
                break;
        }
    }

    /**
     * Single pick: a tap replaces myanswer with that option's label. In test mode the user may
     * keep changing it. In practice mode the first tap is final: the listener is removed, the
     * answer is checked and revealed, and nextPage is called on a right answer. The confirm button
     * is not used on this path.
     */
    private void getSingleOptionView() {
        final List<QuestionOption> optionList = qi.getOptions();
        oAdapter = new OptionsAdapter(_context, optionList,
                R.layout.view_option_item, qi);
        options_lv.setAdapter(oAdapter);

        // Only an unchecked question accepts taps; a checked one opens with its answer already
        // shown and the adapter colouring the right and wrong options.
        if (qi.getIsRight() == 0) {

            options_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    QuestionOption op = optionList.get(position);
                    qi.setMyanswer(op.getLabel());

                    oAdapter.notifyDataSetChanged();

                    if (!IsTest) {

                        boolean IsRight = TextUtil.isRight(qi.getAnswer(),
                                qi.getMyanswer());
                        qi.setIsRight(IsRight ? 1 : 2);
                        options_lv.setOnItemClickListener(null);
                        ShowAnswer();

                        if (qi.getIsRight() == 1) {// 只要回答正确，自动跳转下一页
                            mQuestionLayoutCallBack.nextPage(mPosition);
                        }
                    }
                }
            });

        } else {
            // 显示答案
            ShowAnswer();

        }

        sure_bt.setOnClickListener(null);
        sure_bt.setVisibility(GONE);

    }

    /**
     * Multiple pick: taps toggle labels in myanswer, and in practice mode a confirm button
     * triggers the check.
     */
    private void getOptionView() {
        final List<QuestionOption> optionList = qi.getOptions();
        oAdapter = new OptionsAdapter(_context, optionList,
                R.layout.view_option_item, qi);
        options_lv.setAdapter(oAdapter);

        if (qi.getIsRight() == 0) {
            options_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    QuestionOption op = optionList.get(position);
                    boolean HaveSelect = false;
                    // Membership is a substring test on the answer string, which relies on no
                    // label appearing inside another label.
                    if (!TextUtils.isEmpty(qi.getMyanswer())
                            && qi.getMyanswer().contains(op.getLabel())) {
                        HaveSelect = true;
                    }

                    if (!HaveSelect) {
                        // Adding appends in tap order, so tapping C then A stores "CA"; removing
                        // deletes every occurrence of the label, so removing C from "CA" gives
                        // "A". A null answer counts as empty.
                        String answer = (qi.getMyanswer() == null ? "" : qi.getMyanswer()) + op.getLabel();
                        qi.setMyanswer(answer);
                    } else {
                        String answer = qi.getMyanswer().replace(
                                op.getLabel(), "");
                        qi.setMyanswer(answer);
                    }

                    oAdapter.notifyDataSetChanged();
                }
            });

            if (IsTest) {
                sure_bt.setOnClickListener(null);
                sure_bt.setVisibility(GONE);
            } else {

                // On confirm the result is fixed, taps and the button are disabled, the rows are
                // redrawn with right and wrong marks, and nextPage is called on a right answer.
                sure_bt.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean IsRight = TextUtil.isRight(qi.getAnswer(),
                                qi.getMyanswer());
                        qi.setIsRight(IsRight ? 1 : 2);
                        oAdapter.notifyDataSetChanged();
                        options_lv.setOnItemClickListener(null);
                        sure_bt.setOnClickListener(null);
                        sure_bt.setVisibility(GONE);
                        ShowAnswer();

                        if (qi.getIsRight() == 1) {// 只要回答正确，自动跳转下一页
                            mQuestionLayoutCallBack.nextPage(mPosition);
                        }
                    }
                });

                sure_bt.setVisibility(VISIBLE);
            }
        } else {
            sure_bt.setOnClickListener(null);
            sure_bt.setVisibility(GONE);
            ShowAnswer();

        }

    }

    /**
     * Multi-blank input: one MyEditText for each comma-separated part of the correct answer, so an
     * answer of "cat,dog" gives two fields. A saved answer refills the fields by index.
     */
    private View getEditView() {
        editLL = new LinearLayout(_context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        editLL.setLayoutParams(lp);
        editLL.setOrientation(LinearLayout.VERTICAL);
        editLL.setBackgroundResource(R.color.editbg);

        String[] ans = qi.getAnswer().split(",");
        String[] my = null;
        if (!TextUtils.isEmpty(qi.getMyanswer())) {
            // The -1 limit keeps trailing empty parts, so a saved "cat," yields ["cat", ""] and
            // the second field stays blank; this matches the string fileblankWath writes.
            my = qi.getMyanswer().split(",", -1);
        }

        for (int i = 0; i < ans.length; i++) {
            MyEditText edit = new MyEditText(_context);

            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, 100);
            edit.setLayoutParams(lp1);
            // The text is set before the watcher is attached, so refilling a saved answer does not
            // rewrite myanswer while the view is being built.
            if (my != null) {
                edit.setText(my[i]);
            }
            // The tag records this field's index among the blanks.
            edit.setTag(i);

            edit.addTextChangedListener(fileblankWath);
            editLL.addView(edit);

        }
        editLL.setPadding(20, 20, 20, 20);

        if (qi.getIsRight() == 0) {

            if (IsTest) {
                sure_bt.setOnClickListener(null);
                sure_bt.setVisibility(GONE);
            } else {
                // A practice confirm stores 2 in isRight without comparing anything here, then
                // hides the button and reveals the answer; the per-field results are set by
                // fileblankWath as the user types.
                sure_bt.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        qi.setIsRight(2);
                        sure_bt.setOnClickListener(null);
                        sure_bt.setVisibility(GONE);
                        ShowAnswer();
                    }
                });

                sure_bt.setVisibility(VISIBLE);
            }
        } else {
            sure_bt.setOnClickListener(null);
            sure_bt.setVisibility(GONE);
            ShowAnswer();

        }

        return editLL;
    }

    /**
     * Free-text input: a single field prefilled with the saved answer.
     */
    private View getSingleEditView() {
        wenda_tv = new EditText(_context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        wenda_tv.setLayoutParams(lp);
        wenda_tv.setPadding(20, 20, 20, 20);
        wenda_tv.setTextSize(16);
        wenda_tv.setBackgroundResource(R.color.editbg);
        wenda_tv.setText(qi.getMyanswer());

        if (qi.getIsRight() == 0) {
            if (IsTest) {
                sure_bt.setOnClickListener(null);
                sure_bt.setVisibility(GONE);
                // In test mode every edit is copied into myanswer, so the stored answer always
                // equals the field's current text.
                wenda_tv.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        qi.setMyanswer(s.toString());

                    }
                });
            } else {
                // A practice confirm records isRight as 2 without comparing the text, then hides
                // the button and reveals the answer.
                sure_bt.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        qi.setIsRight(2);
                        sure_bt.setOnClickListener(null);
                        sure_bt.setVisibility(GONE);

                        ShowAnswer();
                    }
                });

                sure_bt.setVisibility(VISIBLE);

            }
        } else {
            sure_bt.setOnClickListener(null);
            sure_bt.setVisibility(GONE);
            ShowAnswer();

        }
        return wenda_tv;
    }

    /**
     * Adapter for the option rows; each row's state is worked out from the question's answer
     * strings rather than stored per row.
     */
    class OptionsAdapter extends LBaseAdapter<QuestionOption> {
        private Question question;

        public OptionsAdapter(Context _context, List<QuestionOption> list,
                              int resId, Question question) {
            super(_context, list, resId);
            this.question = question;
        }

        @Override
        public BaseHolder<QuestionOption> getBaseHolder() {
            return new OptionHolder();
        }

        class OptionHolder implements BaseHolder<QuestionOption> {

            LinearLayout qv_ll;
            ImageView label_iv;
            TextView content_tv;
            ImageView content_iv;

            public void initView(View view) {
                qv_ll = (LinearLayout) view.findViewById(R.id.qv_ll);
                label_iv = (ImageView) view.findViewById(R.id.label_iv);
                content_tv = (TextView) view.findViewById(R.id.content_tv);
                content_iv = (ImageView) view.findViewById(R.id.content_iv);
                qv_ll.setTag(R.id.qv_ll, 0);
            }

            /**
             * Left empty because taps are handled by the list's item listener, which the choice
             * setup methods attach.
             */
            public void bindComponentEvent(int position) {

            }

            /**
             * Chooses the icon and text colour for one option. In a test, or before a practice
             * check, only the selection is shown: a selected label uses the icon keyed by label
             * plus "_right" (for example "A_right") with orange text, and the others use the plain
             * icon with black text. After a practice check, correct options get the doubt icon in
             * orange, wrong selections get the myanswer icon in red, and the rest stay plain.
             */
            private void ReSetState(QuestionOption op) {
                boolean HaveCheck = qi.getIsRight() != 0;
                boolean HaveSelect = false;
                if (!TextUtils.isEmpty(qi.getMyanswer())
                        && qi.getMyanswer().contains(op.getLabel())) {
                    HaveSelect = true;
                }
                boolean IsAnser = false;
                if (!TextUtils.isEmpty(qi.getAnswer())
                        && qi.getAnswer().contains(op.getLabel())) {
                    IsAnser = true;
                }

                if (IsTest || !HaveCheck) {
                    // Only mark the options the user has selected

                    if (HaveSelect) {
                        label_iv.setImageResource(QuestionLayout.this.hmd
                                .getHm_right().get(op.getLabel() + "_right"));
                        content_tv
                                .setTextColor(OptionsAdapter.this._context
                                        .getResources().getColor(
                                                R.color.orange_eb9d1d));
                    } else {
                        label_iv.setImageResource(QuestionLayout.this.hmd.getHm().get(
                                op.getLabel()));
                        content_tv.setTextColor(OptionsAdapter.this._context
                                .getResources().getColor(R.color.black_333333));
                    }

                } else {

                    // Checked practice question: mark correct options and wrong selections
                    if (IsAnser) {
                        // The correct-answer test comes first, so a selected correct option is
                        // shown as correct rather than as a wrong selection.
                        label_iv.setImageResource(R.drawable.doubt);
                        content_tv
                                .setTextColor(OptionsAdapter.this._context
                                        .getResources().getColor(R.color.orange_eb9d1d));
                    } else if (HaveSelect) {
                        label_iv.setImageResource(R.drawable.myanswer);
                        content_tv
                                .setTextColor(OptionsAdapter.this._context
                                        .getResources().getColor(R.color.red_eb4f38));
                    } else {
                        label_iv.setImageResource(QuestionLayout.this.hmd.getHm().get(
                                op.getLabel()));
                        content_tv.setTextColor(OptionsAdapter.this._context
                                .getResources().getColor(R.color.black_333333));
                    }

                }
            }

            /**
             * Applies the state colouring first. For options flagged as images it hides the text
             * and shows a bitmap decoded from the file that GetOptionName names under the download
             * directory; other options show their text.
             */
            public void initData(QuestionOption op) {
                ReSetState(op);

                // 图片处理
                if (op.getIsimage() == 1) {// 是图片
                    content_tv.setVisibility(GONE);
                    String imagepath = UserSetting
                            .instant(OptionsAdapter.this._context)
                            .getDownloadPath()
                            + question.GetOptionName(op.getLabel());

                    // decodeFile returns null when the file cannot be read, which leaves the image
                    // view empty.
                    Bitmap optionBitmap = BitmapFactory.decodeFile(imagepath,
                            null);
                    content_iv.setVisibility(VISIBLE);
                    content_iv.setImageBitmap(optionBitmap);
                } else {
                    content_tv.setText(op.getContent());
                }

            }

        }

    }

    /**
     * Shared by all blank fields: on any change it rebuilds myanswer from every field in order, so
     * an edit in one field never loses the others.
     */
    TextWatcher fileblankWath = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String myans = "";
            String[] ans = qi.getAnswer().split(",");
            for (int i = 0; i < editLL.getChildCount(); i++) {
                MyEditText et = (MyEditText) editLL.getChildAt(i);
                String str = et.getText().toString();
                // Each field is compared exactly with the answer part at the same index, and its
                // result is set to 1 on a match or 2 otherwise.
                if (ans[i].equals(str)) {
                    et.setResult(1);
                } else {
                    et.setResult(2);
                }

                myans += str + ",";
            }

            // Drops the final comma: fields "cat" and "" build "cat,," which becomes "cat,", one
            // part per field.
            if (myans.length() > 0) {
                myans = myans.substring(0, myans.length() - 1);
            }

            qi.setMyanswer(myans);

        }
    };

    /**
     * Implemented by the owner of the question pages: submit comes from the last test question's
     * button, and nextPage comes with the one-based position after a right practice answer.
     */
    public interface QuestionLayoutCallBack {
        public void submit();

        public void nextPage(int position);
    }

}
