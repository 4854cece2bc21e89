/*
 * Runs a timed exam: once the server confirms the paper is initialised, it loads one question at a
 * time and builds a scrollable page of tappable options, either a single question or a group of
 * sub-questions. Taps are recorded in the shared answers map, and the page's submit button turns
 * them into JSON and posts them. A countdown built from the exam_time extra survives stop, restart
 * and recreation. When the countdown ends or the user hands in, overtest reports the minutes used
 * and opens the result screen. Buttons, swipes and the answer dialog all change position and call
 * refreshView.
 */
package com.obsarix.designrescollection.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsarix.bdcodehelper.base.CoreBaseActivity;
import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.utils.DialogUtils;
import com.obsarix.bdcodehelper.utils.ToastUtils;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.constants.CommonConstants;
import com.obsarix.designrescollection.entity.QuestionItem;
import com.obsarix.designrescollection.entity.Request.AnswerAX;
import com.obsarix.designrescollection.entity.Request.AnswerBC;
import com.obsarix.designrescollection.entity.Request.SubAnswer;
import com.obsarix.designrescollection.entity.Response.PracResultRsp;
import com.obsarix.designrescollection.entity.Response.PracticeRsp;
import com.obsarix.designrescollection.entity.SubQueInfo;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.GsonUtils;
import com.obsarix.designrescollection.utils.MoblieUtils;
import com.obsarix.designrescollection.utils.SharePerenceUitl;
import com.obsarix.designrescollection.utils.TextScaleUtils;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import rx.Observable;

/**
 * Desc 考试界面
 */
@ContentView(R.layout.activity_exam)
public class ExamActivity extends CoreBaseActivity {
    /**
     * Tag values kept on an option's number TextView for "X" questions to mark it ticked or not; a
     * view with no tag counts as unticked.
     */
    private static final int CHECKED_FLAG = 1;
    private static final int UNCHECKED_FLAG = 0;
    /**
     * Tick period in milliseconds, so the clock text and time_used are refreshed once a second.
     */
    private static final long COUNT_DOWN_INTERVAL = 1000;

    // 上一题、下一题
    @ViewInject(R.id.txt_pre)
    private TextView txt_pre;
    @ViewInject(R.id.txt_next)
    private TextView txt_next;

    /**
     * Holds only the page currently shown, because addView clears it before adding the new page.
     */
    @ViewInject(R.id.pager)
    private LinearLayout container;

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    /**
     * Shows the time left as HH:mm:ss, written by startCountDown and each tick.
     */
    @ViewInject(R.id.tv_clock)
    private TextView tv_clock;
    /**
     * Hand-in button routed through onClick. The per-question buttons inflated from exam_submit
     * share this id, but getSubmitView gives them their own listener.
     */
    @ViewInject(R.id.tv_submit)
    private TextView tv_submit;

    // 此次考试限时的时间段
    private static long TOTCAL_TIME = 1 * 60 * 60 * 1000;
    /**
     * Option letters indexed by row, so row 0 is "A". They are both the text shown and the
     * characters stored in answers.
     */
    private static String[] OPTIONS = {"A", "B", "C", "D", "E", "F", "G", "H"};
    /**
     * Answers picked on this screen. The key is "number_index": the question's order number, then
     * the sub-question index, or -1 for a single question. The value is the chosen letters, e.g.
     * "5_-1" -> "BD" after ticking B and D on question 5. Option listeners fill it and
     * getUserAnswer reads it.
     */
    private HashMap<String, String> answers;
    /**
     * Order number -> option views of a single-question page, so a click can repaint the sibling
     * options.
     */
    private HashMap<Integer, ArrayList<View>> optionMap;
    /**
     * Order number -> sub-question index -> option views of a group page, used the same way as
     * optionMap.
     */
    private HashMap<Integer, HashMap<Integer, ArrayList<View>>> optionMaps;
    // 监听倒计时的对象
    private CountDownTimer timer;
    // 现在的position
    private int position;
    // 试卷的总题数
    private int num_total;
    // 考试已用时长
    private String time_used;
    // 考试限定时间
    private String exam_time;

    /**
     * Sent with every server request to select the paper; read from the intent in initIntent.
     */
    private String class_id;

    /**
     * Shows "current/total", e.g. "3/100".
     */
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    /**
     * This icon and iv_font both open the mode-switch confirmation in showPopView.
     */
    @ViewInject(R.id.iv_bright)
    private ImageView iv_bright;
    @ViewInject(R.id.iv_font)
    private ImageView iv_font;

    /**
     * Fed every touch by dispatchTouchEvent; MyGestureListener turns horizontal flings into
     * previous/next navigation.
     */
    private GestureDetector gesture_detector;

    /**
     * Static, so the values outlive recreate(). The receiver compares fresh preferences against
     * them and only recreates the screen on a real change.
     */
    private static float localSize = 1;
    private static boolean isNight = false;

    /**
     * Set in initView; every page, option and header is inflated through it.
     */
    private LayoutInflater lf;
    /**
     * Root layout of the page being built. getSingleView and getMutiView reassign it, and the
     * helpers they call add to it.
     */
    private LinearLayout curView;
    /**
     * Every page ever added by addView, searched by order number in getViewFromLocal through the
     * PracticeRsp tag.
     */
    private ArrayList<View> views;
    /**
     * Latest question response. getUserAnswer, getAnswer and showAnswerDialog read it, so it must
     * describe the page currently shown.
     */
    private PracticeRsp mBase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set only when the activity is being rebuilt. The restored time lets the first question
        // load continue the countdown instead of restarting it.
        if (savedInstanceState != null) {
            time_remain = savedInstanceState.getLong("time_remain");
        }

        isNight = SharePerenceUitl.getBoolValueByKey(this, "night_sp", "night_key");
        localSize = SharePerenceUitl.getFloatValueByKey(this, "text_scale_sp", "text_scale_key");

        TextScaleUtils.scaleTextSize(this, localSize);
        getDelegate().setLocalNightMode(isNight ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);

        // Until this runs, every @ViewInject field is null and @Event clicks are not bound.
        x.view().inject(this);

        getSupportActionBar().hide();

        // initView must run before any response arrives, because the page builders use lf and
        // views.
        initIntent();
        initView();
        initexam();
        initReceiver();
    }

    /**
     * Reads the extras and creates the maps. TOTCAL_TIME becomes minutes times 60000, e.g. "90" ->
     * 5,400,000 ms. A missing or non-numeric exam_time makes Long.valueOf throw here.
     */
    private void initIntent() {
        class_id = getIntent().getStringExtra("class_id");
        exam_time = getIntent().getStringExtra("exam_time");
        optionMap = new HashMap<>();
        optionMaps = new HashMap<>();
        answers = new HashMap<>();

        TOTCAL_TIME = Long.valueOf(exam_time) * 60 * 1000;
    }


    /**
     * Creates the inflater, the page list and the gesture detector that later methods depend on.
     */
    private void initView() {
        lf = LayoutInflater.from(this);
        views = new ArrayList<>();
        gesture_detector = new GestureDetector(this, new MyGestureListener());
    }

    /**
     * Loads the first question of the paper in simulation mode; only called after initexam
     * succeeds.
     */
    private void initData() {
        getQuestionbyclass(CommonConstants.PracticeType.SIMULATION, class_id);
    }

    /**
     * Asks the server to set up the paper and loads the first question only when the result is
     * non-zero. On a zero result a toast is shown and isLoading stays true, so the navigation
     * buttons and swipes do nothing.
     */
    private void initexam() {
        Observable<BaseEntity> initexamRspObs = HttpRequest.getApiService()
                .initexam(UserInfoKeeper.getCurrentUser().getUser_id(),
                        UserInfoKeeper.getToken(), class_id);

        ObservableDecorator.decorate(initexamRspObs).subscribe(new SimpleSubscriber<BaseEntity>(this) {
            @Override
            public void onNext(BaseEntity base) {
                super.onNext(base);
                // Result 0 means the server refused to set up the paper.
                if (0 == base.getResult()) {
                    ToastUtils.showToast(ExamActivity.this, "初始化试卷出错");
                } else {
                    initData();
                }

            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });
    }

    /**
     * Reacts to text-size and night-mode changes broadcast while this screen is open. It reads the
     * stored preference and recreates only when the value differs from the static copy, so
     * repeated broadcasts with the same value do nothing.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_UPDATE_TEXTSIZE".equals(action)) {
                float _localSize = SharePerenceUitl.getFloatValueByKey(context, "text_scale_sp", "text_scale_key");
                if (localSize != _localSize) {
                    localSize = _localSize;

                    // recreate() saves time_remain through onSaveInstanceState, and onCreate
                    // reapplies the new scale.
                    recreate();
                }
            } else if ("ACTION_UPDATE_NIGHTMODE".equals(action)) {
                boolean isLoc = SharePerenceUitl.getBoolValueByKey(context, "night_sp", "night_key");
                if (isNight != isLoc) {
                    isNight = isLoc;

                    recreate();
                }
            }
        }
    };

    /**
     * Registered here and unregistered in onDestroy; both actions go to updateReceiver.
     */
    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_TEXTSIZE");
        intentFilter.addAction("ACTION_UPDATE_NIGHTMODE");
        registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * Grey divider of the given height in dp with a 16 dp top margin. Pages use height 8 under the
     * header and 1 between sub-questions.
     */
    private View getLineView(int height) {
        View view = new View(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, MoblieUtils.dp2px(this, height));
        lp.topMargin = MoblieUtils.dp2px(this, 16);
        view.setLayoutParams(lp);
        view.setBackgroundColor(getResources().getColor(R.color.gray));

        return view;
    }

    /**
     * With attachToRoot true, inflate adds exam_head to pView and returns pView itself. The cast
     * and lookup therefore work on the parent, finding the first tv_title inside it.
     */
    private LinearLayout getHeadView(ViewGroup pView, String title) {
        LinearLayout view = (LinearLayout) lf.inflate(R.layout.exam_head, pView, true);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        return view;
    }

    /**
     * Header for group questions whose options are shared by all sub-questions. It lists one row
     * per option, counted by getItemSize. As in getHeadView, the returned layout is pView.
     */
    private LinearLayout getHead2View(ViewGroup pView, QuestionItem item) {
        LinearLayout view = (LinearLayout) lf.inflate(R.layout.exam_head2, pView, true);
        LinearLayout head_view = (LinearLayout) view.findViewById(R.id.head_view);
        int size = getItemSize(item);
        for (int i = 0; i < size; i++) {
            View v = getHeadChildView(i, item);
            head_view.addView(v);
        }
        return view;
    }

    /**
     * One display-only header row such as "A." with the option's text and picture; it has no click
     * listener.
     */
    private View getHeadChildView(int row, QuestionItem item) {
        View view = lf.inflate(R.layout.item_option2, null);
        TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        ImageView iv_title = (ImageView) view.findViewById(R.id.iv_title);

        tv_number.setText(OPTIONS[row] + ".");
        setItem(item, row, tv_name, iv_title);

        return view;
    }

    /**
     * Builds a single-question page: the question with its options, then the submit button. Index
     * -1 marks the option keys as a single question. The option views are registered under number
     * so clicks can find their siblings, and the response becomes the page tag for
     * getViewFromLocal.
     */
    private View getSingleView(int number, PracticeRsp base) {
        ArrayList<View> mOptionViews = new ArrayList<>();
        View rootView = lf.inflate(R.layout.scroll_view, null);

        curView = (LinearLayout) rootView.findViewById(R.id.root_view);
        curView.addView(getCommonView(number, -1, mOptionViews, base, base));

        // An answer already stored on the server disables this page's submit button.
        boolean hasUserAnswer = !TextUtils.isEmpty(base.getQuestion_info().getUser_answer());

        curView.addView(getSubmitView(hasUserAnswer));

        optionMap.put(number, mOptionViews);
        rootView.setTag(base);

        return rootView;
    }


    /**
     * Builds a group page: a header, then each sub-question under a thin divider, then one submit
     * button. Each sub-question's list index becomes the index part of its option keys. Submit is
     * disabled only when every sub-question has a stored answer, e.g. three subs with one empty
     * keep it enabled.
     */
    private View getMutiView(int number, PracticeRsp base) {
        HashMap<Integer, ArrayList<View>> viewMap = new HashMap<>();
        View rootView = lf.inflate(R.layout.scroll_view, null);

        curView = (LinearLayout) rootView.findViewById(R.id.root_view);

        QuestionItem item = base.getQuestion_info().getQuestions();
        // Without a shared option list the header is just the title; with one, the options are
        // listed once above the sub-questions.
        if (item == null) {
            getHeadView(curView, base.getQuestion_info().getTitle());
        } else {
            getHead2View(curView, base.getQuestion_info().getQuestions());
        }

        curView.addView(getLineView(8));

        List<SubQueInfo> subs = base.getQuestion_info().getSublist();
        // done once every sub-question has its answer
        boolean isDone = true;
        for (int i = 0; i < subs.size(); i++) {
            ArrayList<View> views = new ArrayList<>();
            View v = getCommonView(number, i, views, subs.get(i), base);

            curView.addView(getLineView(1));
            curView.addView(v);

            viewMap.put(i, views);

            if (TextUtils.isEmpty(subs.get(i).getUser_answer())) {
                isDone = false;
            }

        }
        curView.addView(getSubmitView(isDone));
        optionMaps.put(number, viewMap);
        rootView.setTag(base);
        return rootView;
    }


    /**
     * Fills an option's text and picture for row 0..6, i.e. A to G. Any other row leaves the text
     * empty and binds no picture. The image view is shown only when a URL exists; otherwise it
     * keeps the visibility the layout gave it.
     */
    private void setItem(QuestionItem item, int row, TextView view, ImageView iv_title) {
        String itemName = "";
        String itemUrl = "";
        switch (row) {
            case 0:
                itemName = item.getA().getInfo();
                itemUrl = item.getA().getPic_url();
                break;
            case 1:
                itemName = item.getB().getInfo();
                itemUrl = item.getB().getPic_url();
                break;
            case 2:
                itemName = item.getC().getInfo();
                itemUrl = item.getC().getPic_url();
                break;
            case 3:
                itemName = item.getD().getInfo();
                itemUrl = item.getD().getPic_url();
                break;
            case 4:
                itemName = item.getE().getInfo();
                itemUrl = item.getE().getPic_url();
                break;
            case 5:
                itemName = item.getF().getInfo();
                itemUrl = item.getF().getPic_url();
                break;
            case 6:
                itemName = item.getG().getInfo();
                itemUrl = item.getG().getPic_url();
                break;
        }
        view.setText(itemName);
        if (!TextUtils.isEmpty(itemUrl)) {
            iv_title.setVisibility(View.VISIBLE);
            x.image().bind(iv_title, itemUrl);
        }
    }

    /**
     * Counts options as 4 plus the filled ones among E, F, G, where filled means non-null with
     * non-empty info. E and F filled with G empty: the first check is skipped, the second gives 6,
     * the third is skipped, result 6. G filled always gives 7.
     */
    private int getItemSize(QuestionItem item) {
        int size = 4;
        if (item.getE() != null && !TextUtils.isEmpty(item.getE().getInfo())) {
            if (item.getF() == null || TextUtils.isEmpty(item.getF().getInfo())) {
                size = 5;
            }
        }

        if (item.getF() != null && !TextUtils.isEmpty(item.getF().getInfo())) {
            if (item.getG() == null || TextUtils.isEmpty(item.getG().getInfo())) {
                size = 6;
            }
        }

        if (item.getG() != null && !TextUtils.isEmpty(item.getG().getInfo())) {
            size = 7;
        }

        return size;
    }

    /**
     * Builds one tappable option row. Its tag "number_index_row", e.g. "12_-1_2" for option C of
     * single question 12, is all the click listener needs to find its page, sub-question and row.
     */
    private View getChildView(final int number, final int index, final int row, QuestionItem item, final PracticeRsp rsp, String user_answer, String _answer) {
        View view = lf.inflate(R.layout.item_option, null);
        TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        ImageView iv_title = (ImageView) view.findViewById(R.id.iv_title);

        tv_number.setText(OPTIONS[row]);
        setItem(item, row, tv_name, iv_title);

        String flag = number + "_" + index + "_" + row;
        view.setTag(flag);


        // A stored answer paints the result. With user answer "AC" and correct answer "AB": A is
        // red with a tick, C red with a cross, B grey with a tick, D grey with no mark. Unanswered
        // questions show every row grey and unmarked.
        if (!TextUtils.isEmpty(user_answer)) {
            if (user_answer.contains(OPTIONS[row])) {
                tv_number.setBackgroundResource(R.drawable.circle_red_bg);
                view.findViewById(R.id.iv_r).setVisibility(View.VISIBLE);
                if (_answer.contains(OPTIONS[row])) {
                    ((ImageView) view.findViewById(R.id.iv_r)).setImageResource(R.mipmap.ic_dui);
                } else {
                    ((ImageView) view.findViewById(R.id.iv_r)).setImageResource(R.mipmap.ic_cuo);
                }
            } else {
                tv_number.setBackgroundResource(R.drawable.circle_gray_bg);
                if (_answer.contains(OPTIONS[row])) {
                    view.findViewById(R.id.iv_r).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.iv_r)).setImageResource(R.mipmap.ic_dui);
                } else {
                    view.findViewById(R.id.iv_r).setVisibility(View.GONE);
                }
            }
        } else {
            tv_number.setBackgroundResource(R.drawable.circle_gray_bg);
            view.findViewById(R.id.iv_r).setVisibility(View.GONE);
        }

        // Updates answers and the colours of this question's options. It does not change the
        // tick/cross marks drawn from a stored answer.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String flag = (String) v.getTag();

                int CNumber = Integer.valueOf(flag.split("_")[0]);
                int cIndex = Integer.valueOf(flag.split("_")[1]);
                int cRow = Integer.valueOf(flag.split("_")[2]);

                // Drops the row part, e.g. "12_-1_2" -> "12_-1", so every option of one question
                // or sub-question shares one answers key.
                String item_number = flag.substring(0, flag.lastIndexOf("_"));

                boolean isMuti = false;
                // Index -1 means a single-question page, found in optionMap; any other index is a
                // sub-question found in optionMaps.
                if (cIndex != -1) {
                    isMuti = true;
                }
                // Only type "X" lets several options be ticked; every other type replaces the
                // choice.
                boolean isCheck = "X".equals(rsp.getQuestion_type());

                ArrayList<View> mViews = null;
                if (isMuti) {
                    mViews = optionMaps.get(CNumber).get(cIndex);
                } else {
                    mViews = optionMap.get(CNumber);
                }

                int size = mViews.size();
                // Toggles only the tapped row. Its ticked state lives in the tv_number tag, and
                // the letter is added to or cut from the stored string.
                if (isCheck) {
                    for (int i = 0; i < size; i++) {
                        View view = mViews.get(i);
                        TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
                        if (i == cRow) {

                            // Unticking removes the letter, e.g. "AC" minus A -> "C". An emptied
                            // value removes the key so getUserAnswer treats the question as
                            // unanswered.
                            if (tv_number.getTag() != null && (int) tv_number.getTag() != UNCHECKED_FLAG) {
                                String txt = tv_number.getText().toString();
                                String answer = answers.get(item_number);
                                if (!TextUtils.isEmpty(answer)) {
                                    answers.put(item_number, answer.replace(txt, ""));
                                }
                                if (TextUtils.isEmpty(answers.get(item_number))) {
                                    answers.remove(item_number);
                                }
                                tv_number.setTag(UNCHECKED_FLAG);
                                tv_number.setBackgroundResource(R.drawable.circle_gray_bg);
                            } else {
                                String answer = answers.get(item_number);
                                if (TextUtils.isEmpty(answer)) {
                                    answer = "";
                                }
                                // a letter already stored (the page was rebuilt unchecked) is not stored twice
                                StringBuilder sb = new StringBuilder(answer.replace(tv_number.getText().toString(), ""));
                                sb.append(tv_number.getText().toString());
                                if (!TextUtils.isEmpty(sb.toString())) {
                                    answers.put(item_number, sb.toString());
                                }
                                tv_number.setTag(CHECKED_FLAG);
                                tv_number.setBackgroundResource(R.drawable.circle_red_bg);
                            }

                            // The tapped row is handled, so the loop stops; the other rows keep
                            // their state.
                            view.invalidate();
                            return;
                        }
                    }
                } else {
                    // Single choice: the tapped row turns red and its letter replaces the stored
                    // answer, and every other row is reset to grey.
                    for (int i = 0; i < size; i++) {
                        View view = mViews.get(i);
                        TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
                        if (i == cRow) {
                            tv_number.setBackgroundResource(R.drawable.circle_red_bg);
                            answers.put(item_number, tv_number.getText().toString());
                        } else {
                            tv_number.setBackgroundResource(R.drawable.circle_gray_bg);
                        }

                        view.invalidate();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Per-question submit button. An already-answered page gets it grey and disabled. The click
     * passes the button itself to sendanswer, so a successful reply can disable it.
     */
    private LinearLayout getSubmitView(boolean isDone) {
        LinearLayout view = (LinearLayout) lf.inflate(R.layout.exam_submit, null, false);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_submit);

        if (isDone) {
            tv_title.setBackgroundResource(R.drawable.edit_round_grey_bg);
            tv_title.setTextColor(getResources().getColor(R.color.txt_gray));
            tv_title.setEnabled(false);
        }

        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendanswer(v);
            }
        });
        return view;
    }

    /**
     * Builds the question block and its option rows. base is the PracticeRsp for a single question
     * or a SubQueInfo for a sub-question, and each value is read from whichever it is. rsp always
     * supplies the question type. Every option view goes both into the layout and into
     * optionViews, which the caller registers for click handling.
     */
    private View getCommonView(final int number, final int index, ArrayList<View> optionViews, BaseEntity base, PracticeRsp rsp) {
        View view = lf.inflate(R.layout.exam_options, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        ImageView iv_title = (ImageView) view.findViewById(R.id.iv_title);

        String title = base instanceof PracticeRsp ? ((PracticeRsp) base).getQuestion_info().getTitle()
                : ((SubQueInfo) base).getSub_title();
        String title_url = base instanceof PracticeRsp ? ((PracticeRsp) base).getQuestion_info().getTitle_url()
                : ((SubQueInfo) base).getTitle_url();
        QuestionItem item = base instanceof PracticeRsp ? ((PracticeRsp) base).getQuestion_info().getQuestions()
                : ((SubQueInfo) base).getSub_questions();

        tv_title.setText(title);
        if (!TextUtils.isEmpty(title_url)) {
            iv_title.setVisibility(View.VISIBLE);
            x.image().bind(iv_title, title_url);
        }


        // Picks the small type badge shown left of the title from the question type string.
        String type = rsp.getQuestion_type();
        Drawable leftBd = null;
        if ("A1".equals(type)) {
            leftBd = getResources().getDrawable(R.mipmap.ic_a1);
        } else if ("A2".equals(type)) {
            leftBd = getResources().getDrawable(R.mipmap.ic_a2);
        } else if ("A3/A4".equals(type)) {
            leftBd = getResources().getDrawable(R.mipmap.ic_a34);
        } else if ("B1".equals(type)) {
            leftBd = getResources().getDrawable(R.mipmap.ic_b1);
        } else if ("X".equals(type)) {
            leftBd = getResources().getDrawable(R.mipmap.ic_x);
        } else if ("A".equals(type)) {
            leftBd = getResources().getDrawable(R.mipmap.ic_a);
        } else if ("B".equals(type)) {
            leftBd = getResources().getDrawable(R.mipmap.ic_b);
        } else if ("C".equals(type)) {
            leftBd = getResources().getDrawable(R.mipmap.ic_c);
        }

        // setCompoundDrawables draws using the drawable's bounds, so they must be set first or the
        // badge has no size.
        leftBd.setBounds(0, 0, leftBd.getMinimumWidth(), leftBd.getMinimumHeight());
        tv_title.setCompoundDrawables(leftBd, null, null, null);


        int size = getItemSize(item);
        LinearLayout ll_options = (LinearLayout) view.findViewById(R.id.ll_options);
        // Each row gets the stored user answer and the correct answer so getChildView can paint
        // marks.
        for (int i = 0; i < size; i++) {
            String user_answer = base instanceof PracticeRsp ?
                    ((PracticeRsp) base).getQuestion_info().getUser_answer() : ((SubQueInfo) base).getUser_answer();
            View v = getChildView(number, index, i, item, rsp, user_answer,
                    base instanceof PracticeRsp ? ((PracticeRsp) base).getQuestion_info().getAnswer() : ((SubQueInfo) base).getSub_answer());
            ll_options.addView(v);
            optionViews.add(v);
        }
        return view;
    }

    /**
     * Bound by xUtils to the toolbar controls. isLoading blocks navigation while a question
     * request is in flight.
     */
    @Event(value = {R.id.tv_submit, R.id.txt_pre, R.id.txt_next, R.id.iv_back, R.id.iv_bright, R.id.iv_font})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_pre:
                if (!isLoading) {
                    // Decrement first, then undo at the edge: on question 1, position becomes 0
                    // and is reset to 1 with a toast instead of loading.
                    position--;
                    if (position > 0) {

                        refreshView();
                    } else {
                        position = 1;
                        ToastUtils.showToast(this, "已是第一道题");
                    }
                }
                break;
            case R.id.txt_next:
                if (!isLoading) {
                    // Capped at num_total; going past the last question restores it and shows a
                    // toast.
                    position++;
                    if (position > num_total) {
                        position = num_total;
                        ToastUtils.showToast(this, "已是最后一道题");
                    } else {

                        refreshView();
                    }


                }
                break;
            case R.id.tv_submit:
                // time_used holds whole minutes, so "0" means under a minute has passed since the
                // countdown began.
                if ("0".equals(time_used)) {
                    ToastUtils.showToast(this, "至少一分钟后才能交卷");
                    return;
                }
                // Each listener reads the Dialog from the clicked view's tag to dismiss it. Only
                // the second button hands in through overtest.
                DialogUtils.showYesNoDialog(this,"是否确认交卷？","继续答题", "交卷"
                        ,new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.dismiss();

                                overtest();

                            }
                        },false);
                break;
            case R.id.iv_back:
                onBack();
                break;
            case R.id.iv_bright:
                showPopView();
                break;
            case R.id.iv_font:
                showPopView();
                break;
        }
    }


    /**
     * After confirmation, opens DiaLogActivity to change the mode. If the stored preference then
     * changes, its broadcast makes updateReceiver recreate this screen.
     */
    private void showPopView() {

        DialogUtils.showYesNoDialog(this,"是否需要切换模式，切换后需重新答题？","取消", "确定"
                ,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.dismiss();
                        startActivity(new Intent(ExamActivity.this, DiaLogActivity.class));
                    }
                },false);

    }

    // 考试剩余时间
    private long time_remain;
    /**
     * Formats a millisecond count as HH:mm:ss. In GMT it prints the duration without a timezone
     * offset, e.g. 3,599,000 -> "00:59:59".
     */
    private SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");

    /**
     * Starts a fresh timer of the given length. Each tick stores time_left for stop/restart and
     * recreation, and stores time_used as whole minutes since TOTCAL_TIME. With 3,600,000 total
     * and 3,480,000 left, that is 120,000 / 60,000 = "2".
     */
    private void startCountDown(final long time) {
        sf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));//TimeZone

        tv_clock.setText(sf.format(time));
        timer = new CountDownTimer(time, COUNT_DOWN_INTERVAL) {
            public void onTick(long millisUntilFinished) {
                time_remain = millisUntilFinished;
                time_used = String.valueOf((TOTCAL_TIME - millisUntilFinished) / (60 * 1000));

                tv_clock.setText(sf.format(millisUntilFinished));
            }

            // The dialog is not cancellable and its only button hands in the exam.
            public void onFinish() {
                time_remain = 0;
                DialogUtils.showSingleDialog(ExamActivity.this, "时间已到，不能继续答题。", "查看成绩", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        overtest();
                    }
                },false);
            }
        };
        timer.start();
    }

    /**
     * Stops the timer while the screen is hidden; time_remain keeps the last ticked value.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // the countdown stopped in onStop goes on from the time left
        if (time_remain > 0) {
            startCountDown(time_remain);
        }
    }

    /**
     * Lets onCreate restore the time left after recreation, e.g. after a mode change.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("time_remain", time_remain);
    }

    /**
     * Puts night mode and text scale back to defaults for later screens, and unregisters the
     * receiver registered in initReceiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        TextScaleUtils.scaleTextSize(this, 1);
        unregisterReceiver(updateReceiver);
    }

    /**
     * Every touch reaches the gesture detector before normal dispatch, so flings over scrolling
     * content still navigate. It always returns false, whatever the children did.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gesture_detector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return false;
    }

    /**
     * Linear search of built pages by the order number in their PracticeRsp tag; returns null when
     * no page matches.
     */
    private View getViewFromLocal(int index) {
        int size = views.size();
        View curView = null;
        for (int i = 0; i < size; i++) {
            View view = views.get(i);
            if (index == ((PracticeRsp) view.getTag()).getOrder_num()) {
                curView = view;
                break;
            }
        }
        return curView;
    }

    /**
     * Sets isLoading before the request so further taps and swipes wait for the response, then
     * asks for the question numbered position.
     */
    private void refreshView() {
        isLoading = true;
        getQuestionbyorder(CommonConstants.OrderReqType.SIMULATION, position + "");

    }

    /**
     * The back key is consumed and opens the exit confirmation. Other keys return false without
     * calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            handled = true;
        }
        return handled;
    }


    @Override
    public boolean onTouchEvent(MotionEvent me) {
        return gesture_detector.onTouchEvent(me);
    }

    /**
     * Keeps every built page in views while the container shows only the newest one.
     */
    private void addView(View view) {
        views.add(view);

        container.removeAllViews();
        container.addView(view);
    }

    private void showPage(int nextIndex, View newView) {
        addView(newView);
        tv_title.setText(nextIndex + "/" + num_total);
    }


    /**
     * Exiting sends overtest and finishes at once without waiting for its reply.
     */
    public void onBack() {
        DialogUtils.showYesNoDialog(this,"是否要退出本次考试？","继续答题", "退出"
                ,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.dismiss();
                        overtest();
                        finish();
                    }
                },false);
    }

    /**
     * Starts true so navigation is blocked until the first question arrives.
     */
    private boolean isLoading = true;

    /**
     * Loads the first question. It sets num_total and position from the reply, and builds a single
     * page for types A1, A, A2 and X and a group page for the rest. A null reply or result 0
     * leaves the screen empty and the countdown unstarted.
     */
    private void getQuestionbyclass(String type, String class_id) {
        showProgressDialog();

        Observable<PracticeRsp> getquestionRspObs = HttpRequest.getApiService().
                getquestionbyclass(UserInfoKeeper.getCurrentUser().getUser_id(),
                        UserInfoKeeper.getToken(),
                        "0", type, class_id);

        ObservableDecorator.decorate(getquestionRspObs).subscribe(new SimpleSubscriber<PracticeRsp>(this) {
            @Override
            public void onNext(PracticeRsp base) {
                super.onNext(base);
                dismissProgressDialog();
                isLoading = false;

                if (base == null || base.getResult() == 0) {
                    return;
                }

                num_total = base.getAll_num();
                tv_title.setText(base.getOrder_num() + "/" + num_total);

                mBase = base;
                position = base.getOrder_num();
                if ("A1".equals(base.getQuestion_type()) || "A".equals(base.getQuestion_type()) || "A2".equals(mBase.getQuestion_type())
                        || "X".equals(base.getQuestion_type())) {
                    addView(getSingleView(position, base));
                } else {
                    addView(getMutiView(position, base));
                }

                // a screen made anew (rotation, font, night mode) goes on with the time it had left
                startCountDown(time_remain > 0 ? time_remain : TOTCAL_TIME);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                isLoading = false;
                dismissProgressDialog();
            }
        });
    }

    /**
     * Loads the question with the given order number. num_total is kept from the first load, and
     * the new page replaces the old one through showPage.
     */
    private void getQuestionbyorder(String type, String order) {
        showProgressDialog();

        Observable<PracticeRsp> getquestionRspObs = HttpRequest.getApiService().
                getquestionbyorder(UserInfoKeeper.getCurrentUser().getUser_id(),
                        UserInfoKeeper.getToken(),
                        "0", type, order, class_id);

        ObservableDecorator.decorate(getquestionRspObs).subscribe(new SimpleSubscriber<PracticeRsp>(this) {
            @Override
            public void onNext(PracticeRsp base) {
                super.onNext(base);
                dismissProgressDialog();
                isLoading = false;

                if (base == null || base.getResult() == 0) {
                    return;
                }

                tv_title.setText(base.getOrder_num() + "/" + num_total);


                mBase = base;

                showPage(position,
                        "A1".equals(base.getQuestion_type()) || "A".equals(base.getQuestion_type()) || "A2".equals(mBase.getQuestion_type())
                                || "X".equals(base.getQuestion_type())
                                ? getSingleView(position, base) : getMutiView(position, base));
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                isLoading = false;
                dismissProgressDialog();
            }
        });
    }

    /**
     * Builds the JSON answer for the question at position from answers. It returns null after a
     * toast when the question is unanswered, or when an "X" answer has fewer than two letters.
     * Keys of other questions are skipped. Sub-question keys are counted, and each becomes a
     * SubAnswer marked 1 when it equals the correct answer and 2 otherwise.
     */
    private String getUserAnswer() {
        String answerInfo;
        String flag = "";
        int childCount = 0;
        List<SubAnswer> subanswers = new ArrayList<>();
        for (String key : answers.keySet()) {
            int CNumber = Integer.valueOf(key.split("_")[0]);
            int cIndex = Integer.valueOf(key.split("_")[1]);

            if (cIndex == -1) {
                if (CNumber == position) {
                    flag = key;
                }
            } else {
                if (CNumber == position) {
                    childCount++;
                    if (!TextUtils.isEmpty(answers.get(key))) {
                        SubAnswer sub = new SubAnswer();
                        sub.setSub_answer(answers.get(key));

                        // The index part of the key is the sub-question's position in the sublist,
                        // set in getMutiView.
                        SubQueInfo subInfo = mBase.getQuestion_info().getSublist().get(cIndex);
                        sub.setSub_id(subInfo.getSub_id());
                        String _answer = subInfo.getSub_answer();
                        if (_answer.equals(answers.get(key))) {
                            sub.setIs_correct(1);
                        } else {
                            sub.setIs_correct(2);
                        }
                        subanswers.add(sub);
                    }

                }
            }
        }

        if ("A1".equals(mBase.getQuestion_type()) || "A".equals(mBase.getQuestion_type()) || "A2".equals(mBase.getQuestion_type())
                || "X".equals(mBase.getQuestion_type())) {
            if (TextUtils.isEmpty(flag)) {
                ToastUtils.showToast(this, "您还未答题");
                answerInfo = null;
            } else {

                String valueAn = answers.get(flag);
                // the letters in option order, whatever order they were tapped in
                char[] letters = valueAn.toCharArray();
                // Sorts the letters into option order, whatever order they were tapped in, e.g.
                // "DB" -> "BD".
                Arrays.sort(letters);
                valueAn = new String(letters);
                if ("X".equals(mBase.getQuestion_type()) && valueAn.length() < 2) {
                    ToastUtils.showToast(this, "此题是多选题");
                    answerInfo = null;
                } else {
                    AnswerAX answerAX = new AnswerAX();
                    answerAX.setQuestion_type(mBase.getQuestion_type());
                    answerAX.setQuestion_id(mBase.getQuestion_info().getQuestion_id());
                    answerAX.setAnswer(valueAn);

                    String _answer = mBase.getQuestion_info().getAnswer();
                    // Both a containment test and a length test are needed: correct answer "ABD"
                    // with chosen "BD" passes contains, but 2 != 3 marks it wrong (2).
                    if (_answer.contains(valueAn) && _answer.length() == valueAn.length()) {
                        answerAX.setIs_correct(1);
                    } else {
                        answerAX.setIs_correct(2);
                    }
                    answerInfo = GsonUtils.toJson(answerAX, 2);
                }
            }

        } else {
            // Every sub-question must have a key. Unticking the last letter removes a key, so
            // childCount equals the number of answered sub-questions.
            if (childCount != mBase.getQuestion_info().getSublist().size()) {
                ToastUtils.showToast(this, "您还未答题");
                answerInfo = null;
            } else {
                AnswerBC answerBC = new AnswerBC();
                answerBC.setQuestion_type(mBase.getQuestion_type());
                answerBC.setSubanswers(subanswers);
                answerInfo = GsonUtils.toJson(answerBC, 2);
            }
        }

        return answerInfo;
    }

    /**
     * Posts the answer only when getUserAnswer built one. On a non-zero result it disables the
     * clicked button and shows the correct answer; otherwise it shows the server's message.
     */
    private void sendanswer(final View view) {
        String answerInfo = getUserAnswer();

        if (!TextUtils.isEmpty(answerInfo)) {
            System.out.print("req ans #" + answerInfo);
            Observable<BaseEntity> sendanswerRspObs = HttpRequest.getApiService().
                    sendanswer(UserInfoKeeper.getCurrentUser().getUser_id(),
                            UserInfoKeeper.getToken(),
                            UserInfoKeeper.getBranchInfo().getBranch_id(),
                            class_id, answerInfo);

            ObservableDecorator.decorate(sendanswerRspObs).subscribe(new SimpleSubscriber<BaseEntity>(this) {
                @Override
                public void onNext(BaseEntity base) {
                    super.onNext(base);
                    isLoading = false;

                    if (base.getResult() != 0) {
                        TextView tv_title = (TextView) view;
                        tv_title.setBackgroundResource(R.drawable.edit_round_grey_bg);
                        tv_title.setTextColor(getResources().getColor(R.color.txt_gray));
                        tv_title.setEnabled(false);
                        showAnswerDialog("提交成功！");

                        // Only a toast on the last question; the answer dialog still offers to go
                        // next.
                        if (position == num_total) {
                            ToastUtils.showToast(ExamActivity.this, "已是最后一道题");
                        }
                    } else {
                        showAnswerDialog(base.getErr_msg());
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    isLoading = false;
                    ToastUtils.showToast(ExamActivity.this, "操作失败");
                }
            });
        }
    }

    /**
     * Hands in the exam with the minutes used. On a non-zero result it opens ResultOfExamActivity
     * with the score and counts, then finishes. Result 0 returns with no message.
     */
    private void overtest() {
        Observable<PracResultRsp> getquestionRspObs = HttpRequest.getApiService().
                overtest(UserInfoKeeper.getCurrentUser().getUser_id(),
                        UserInfoKeeper.getToken(), class_id, time_used);

        ObservableDecorator.decorate(getquestionRspObs).subscribe(new SimpleSubscriber<PracResultRsp>(this) {
            @Override
            public void onNext(PracResultRsp base) {
                super.onNext(base);
                isLoading = false;

                if (base == null) {
                    ToastUtils.showToast(ExamActivity.this, "交卷失败");
                } else {
                    if (base.getResult() == 0) {
                        return;
                    }
                    ToastUtils.showToast(ExamActivity.this, "交卷成功");
                    Intent intent = new Intent(ExamActivity.this, ResultOfExamActivity.class);
                    intent.putExtra("class_id", class_id);
                    intent.putExtra("time_used", time_used);
                    intent.putExtra("exam_time", exam_time);
                    intent.putExtra("score", base.getScore());
                    intent.putExtra("question_num", base.getAll_num());
                    intent.putExtra("answer_num", base.getAnswered_num());
                    intent.putExtra("err_num", base.getError_num());
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                isLoading = false;
            }
        });
    }

    /**
     * Correct answer text for the dialog. A single question gives its answer, and a group joins
     * the sub-answers with commas, e.g. "A,C,B".
     */
    private String getAnswer() {
        String answer;
        if ("A1".equals(mBase.getQuestion_type()) || "A".equals(mBase.getQuestion_type()) || "A2".equals(mBase.getQuestion_type())
                || "X".equals(mBase.getQuestion_type())) {
            answer = mBase.getQuestion_info().getAnswer();
        } else {
            List<SubQueInfo> sqs = mBase.getQuestion_info().getSublist();
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (int i = 0; i < sqs.size(); i++) {
                if (!isFirst) {
                    sb.append(",");
                }
                sb.append(sqs.get(i).getSub_answer());
                isFirst = false;
            }
            answer = sb.toString();
        }
        return answer;
    }

    /**
     * Shows the message followed by the correct answer. The first button moves on unless position
     * is already num_total; the second only closes the dialog.
     */
    private void showAnswerDialog(String msg) {
        String message = msg + "正确答案是：" + getAnswer();
        DialogUtils.showYesNoDialog(this,message,"下一题", "留在本题"
                ,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.dismiss();
                        position++;
                        if (position > num_total) {
                            position = num_total;

                        } else {
                            refreshView();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.dismiss();
                    }
                },false);
    }

    /**
     * Only onFling acts. A fling counts when the finger travels more than 400 px horizontally at
     * over 400 px/s. Right-to-left goes to the next question and left-to-right to the previous,
     * with the same bounds as the toolbar buttons.
     */
    class MyGestureListener implements View.OnTouchListener,
            GestureDetector.OnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // 左滑下一题，右滑上一题
            if (!isLoading) {
                if ((e1.getX() - e2.getX() > 400) && Math.abs(velocityX) > 400) {
                    position++;
                    if (position > num_total) {
                        position = num_total;
                    } else {
                        refreshView();
                    }
                } else if ((e2.getX() - e1.getX()) > 400 && Math.abs(velocityX) > 400) {
                    position--;
                    if (position > 0) {
                        refreshView();
                    } else {
                        position = 1;
                    }
                }
            }

            // Returning false leaves the event to normal handling.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        /**
         * Forwards to the detector and returns false so the view still handles the touch itself.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gesture_detector.onTouchEvent(event);
            return false;
        }
    }
}
