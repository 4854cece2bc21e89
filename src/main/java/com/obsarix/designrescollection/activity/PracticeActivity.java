/*
 * Shows practice questions one at a time, loads them from the server, and lets the user pick
 * options, submit answers, open the analysis panel, edit notes and toggle a favourite. onCreate
 * reads the night-mode and text-scale preferences. initIntent then reads the extras and creates
 * the answer maps, and initData loads the first question by class. After that, buttons, swipes and
 * the post-submit dialog change `position`, and refreshView fetches that order number. Each
 * response becomes a page: getSingleView handles types A1, A, A2 and X, and getMutiView handles
 * the rest, which have sub-questions. The page replaces the one in `container`. Option clicks
 * record letters in `answers`, keyed by page and sub-question, and getUserAnswer turns them into
 * the JSON that sendanswer posts. The shared `isLoading` flag keeps most requests from
 * overlapping.
 */
package com.obsarix.designrescollection.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.GestureDetector;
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
import com.obsarix.designrescollection.entity.Response.PracticeJXRsp;
import com.obsarix.designrescollection.entity.Response.PracticeRsp;
import com.obsarix.designrescollection.entity.SubQueInfo;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.GsonUtils;
import com.obsarix.designrescollection.utils.MoblieUtils;
import com.obsarix.designrescollection.utils.SharePerenceUitl;
import com.obsarix.designrescollection.utils.TextScaleUtils;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import rx.Observable;

@ContentView(R.layout.activity_practice)
public class PracticeActivity extends CoreBaseActivity {

    /**
     * The question currently on screen. Each successful fetch replaces it, and the toolbar
     * actions, submit, answer dialog and analysis panel all read from it. It is null until the
     * first fetch succeeds, which is why onClick checks it before the answer, note and favourite
     * actions.
     */
    private PracticeRsp mBase;
    /**
     * Passed only to the first request (getQuestionbyclass), together with class_id. Later page
     * loads use orderReqType instead.
     */
    private String practiceType;
    /**
     * Sent with every load by order number. It also decides whether pages get a submit button:
     * only the PRACTICE value adds one.
     */
    private String orderReqType;
    private String class_id;
    private String branch_id;
    /**
     * Set from the question's is_collection on every load and flipped only after setcollection
     * succeeds. onClick uses it to choose between collecting and uncollecting.
     */
    private boolean isFavor;

    /**
     * Order number of the question shown or being requested, counted from 1. The navigation code
     * keeps it between 1 and num_total, and refreshView caps it at 5 for level "1" users. It is
     * also the page number used as the first part of the keys in answers, optionMap and
     * optionMaps.
     */
    private int position;
    /**
     * Taken from all_num only by the first load. Loads by order number do not change it.
     */
    private int num_total;
    private String section_id;

    /**
     * These static fields hold the values applied in onCreate. The receiver compares fresh
     * preference values against them, so the activity is recreated only when a value really
     * changed.
     */
    private static float localSize = 1.0f;
    private static boolean isNight = false;
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_UPDATE_TEXTSIZE".equals(action)) {
                // A broadcast carrying the same scale as before does nothing. A new value is
                // stored first and then recreate runs onCreate again, which rereads the
                // preferences and reloads the question through getQuestionbyclass.
                float _localSize = SharePerenceUitl.getFloatValueByKey(context,
                        "text_scale_sp",
                        "text_scale_key");

                if (PracticeActivity.localSize != _localSize) {
                    PracticeActivity.localSize = _localSize;
                    PracticeActivity.this.recreate();
                }
            } else if ("ACTION_UPDATE_NIGHTMODE".equals(action)) {
                // Same pattern as the text size branch, for the night-mode flag.
                boolean isLoc = SharePerenceUitl.getBoolValueByKey(context,
                        "night_sp",
                        "night_key");

                if (PracticeActivity.isNight != isLoc) {
                    PracticeActivity.isNight = isLoc;
                    PracticeActivity.this.recreate();
                }
            }

        }
    };

    /**
     * The preference values are stored in the static fields before the views are set up, so later
     * broadcasts compare against what this instance actually applied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 判断模式 获取样式
        isNight = SharePerenceUitl.getBoolValueByKey(PracticeActivity.this,
                "night_sp",
                "night_key");
        // 判断字体大小
        localSize = SharePerenceUitl.getFloatValueByKey(PracticeActivity.this,
                "text_scale_sp",
                "text_scale_key");

        TextScaleUtils.scaleTextSize(PracticeActivity.this, localSize);
        // Local night mode applies only to this activity's delegate, and onDestroy switches it
        // back off.
        getDelegate()
                .setLocalNightMode(
                        isNight ? AppCompatDelegate.MODE_NIGHT_YES
                                : AppCompatDelegate.MODE_NIGHT_NO);
        x.view().inject(this);
        // The layout has its own title row (tv_title, iv_back), so the action bar is hidden.
        getSupportActionBar().hide();


        // Order matters here. initIntent creates the maps and reads the ids that initData sends,
        // and initView creates the inflater and gesture_detector. dispatchTouchEvent and the page
        // builders use both of those.
        initIntent();
        initView();
        initData();
        initReceiver();
    }

    /**
     * Audio from the analysis panel is stopped and its player released whenever the activity
     * leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopMedia();
    }

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_answer)
    private TextView tv_answer;
    @ViewInject(R.id.tv_note)
    private TextView tv_note;
    @ViewInject(R.id.tv_favor)
    private TextView tv_favor;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_wrong)
    private TextView tv_wrong;
    /**
     * Holds only the current page, because addView removes everything before adding the new one.
     */
    @ViewInject(R.id.pager)
    private LinearLayout container;

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @ViewInject(R.id.iv_font)
    private ImageView iv_font;
    @ViewInject(R.id.iv_bright)
    private ImageView iv_bright;

    @ViewInject(R.id.txt_pre)
    private TextView txt_pre;

    @ViewInject(R.id.txt_next)
    private TextView txt_next;


    /**
     * Letters chosen so far, keyed "number_index". index is -1 for a single question and the
     * sub-question position otherwise. For example, "12_-1" to "AC" is question 12 with A and C
     * picked, and "12_1" to "B" is its second sub-question. Entries for other pages stay in the
     * map, and getUserAnswer keeps only those whose number equals position.
     */
    private HashMap<String, String> answers;
    /**
     * Page number to the option rows of a single-question page. The option click handler looks the
     * rows up here to recolour the clicked option's siblings.
     */
    private HashMap<Integer, ArrayList<View>> optionMap;
    /**
     * Page number to sub-question index to that sub-question's option rows. This is the
     * multi-question counterpart of optionMap.
     */
    private HashMap<Integer, HashMap<Integer, ArrayList<View>>> optionMaps;

    /**
     * Root layout of the most recently built page. Because the page that was built last is also
     * the one shown, getquestionanalyze appends the analysis panel to it.
     */
    private LinearLayout curView;
    private LayoutInflater lf;

    /**
     * Maps an option row to its letter. Its seven entries match the largest getItemSize result and
     * setItem's cases 0 to 6.
     */
    private static String[] OPTIONS = {"A", "B", "C", "D", "E", "F", "G"};

    /**
     * Starts true so no action runs before the first load answers. Each request sets it before
     * starting and clears it in onNext or onError, and the toolbar, navigation and submit code
     * skip their work while it is set.
     */
    private boolean isLoading = true;

    /**
     * Every page ever built is appended here, and getViewFromLocal searches it by order number.
     */
    private ArrayList<View> views;
    /**
     * answerView is the page that holds the analysis panel, and jxView is that panel. answerView
     * is null whenever no panel is shown, which is what the tv_answer toggle tests.
     */
    private LinearLayout answerView;
    private View jxView;

    /**
     * Stored as the tag of an option's letter view, only for multi-select (X) questions. A view
     * with no tag counts as unchecked.
     */
    private static final int UNCHECKED_FLAG = 0;
    private static final int CHECKED_FLAG = 1;

    private DiaLogActivity pop;

    /**
     * The detector set up here receives MyGestureListener callbacks. Only onFling acts on them,
     * and the touches reach it through dispatchTouchEvent.
     */
    private void initView() {
        lf = LayoutInflater.from(this);
        views = new ArrayList<View>();
        gesture_detector = new GestureDetector(PracticeActivity.this,
                new MyGestureListener());

    }

    /**
     * Loads the first question by branch, practice type and class. Later pages are loaded by order
     * number.
     */
    private void initData() {
        getQuestionbyclass(branch_id, practiceType, class_id);
    }

    /**
     * Registered once in onCreate and unregistered in onDestroy. Both actions are handled by
     * updateReceiver.
     */
    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_TEXTSIZE");
        intentFilter.addAction("ACTION_UPDATE_NIGHTMODE");
        registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * A grey divider `height` dp tall with a 16 dp top margin. getMutiView uses 8 dp under the
     * header and 1 dp between sub-questions.
     */
    private View getLineView(int height) {
        View view = new View(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                MoblieUtils.dp2px(this, height));
        lp.topMargin = MoblieUtils.dp2px(this, 16f);
        view.setLayoutParams(lp);
        view.setBackgroundColor(getResources().getColor(R.color.gray));
        return view;
    }

    /**
     * Inflating with attachToRoot true makes inflate return pView itself, so the cast and the
     * findViewById search run on the parent page. Callers use only the side effect of the header
     * being added.
     */
    private LinearLayout getHeadView(ViewGroup pView, String title) {
        LinearLayout view = (LinearLayout) lf.inflate(R.layout.exam_head, pView,
                true);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        return view;
    }

    /**
     * Header for grouped questions whose options are shared at the parent level. Each option is
     * listed as a plain "A." row without a click handler. As in getHeadView, the returned view is
     * the parent.
     */
    private LinearLayout getHead2View(ViewGroup pView, QuestionItem item) {
        LinearLayout view = (LinearLayout) lf.inflate(R.layout.exam_head2,
                pView, true);
        LinearLayout head_view = (LinearLayout) view
                .findViewById(R.id.head_view);
        int size = getItemSize(item);
        for (int i = 0; i < size; i++) {
            View v = getHeadChildView(i, item);
            head_view.addView(v);
        }
        return view;
    }

    /**
     * Display-only option row for the shared header. The letter gets a trailing dot, and text and
     * image come from setItem.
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
     * 获取单个布局
     */
    private View getSingleView(int number, PracticeRsp base) {
        ArrayList<View> mOptionViews = new ArrayList<>();
        View rootView = lf.inflate(R.layout.scroll_view, null);
        curView = (LinearLayout) rootView.findViewById(R.id.root_view);
        curView.addView(getCommonView(number, -1, mOptionViews, base, base));
        // A stored user answer means the question was already submitted, so the submit button is
        // shown disabled.
        boolean hasUserAnswer = !TextUtils.isEmpty(base.getQuestion_info().getUser_answer());
        if (CommonConstants.OrderReqType.PRACTICE.equals(orderReqType)) {
            curView.addView(getSubmitView(hasUserAnswer));
        }
        // Reloading the same number replaces the old list, so clicks always recolour the rows of
        // the newest page.
        optionMap.put(number, mOptionViews);
        rootView.setTag(base);
        return rootView;
    }

    /**
     * 获取多个布局
     */
    private View getMutiView(int number, PracticeRsp base) {
        // add head view
        HashMap<Integer, ArrayList<View>> viewMap = new HashMap<>();
        View rootView = lf.inflate(R.layout.scroll_view, null);
        curView = (LinearLayout) rootView.findViewById(R.id.root_view);
        QuestionItem item = base.getQuestion_info().getQuestions();
        // Without shared options the header shows only the group title. Otherwise it lists the
        // shared options A to G.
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
            // One unanswered sub-question is enough to leave the submit button enabled. An empty
            // sublist leaves isDone true, so the button starts disabled.
            if (TextUtils.isEmpty(subs.get(i).getUser_answer())) {
                isDone = false;
            }
        }
        if (CommonConstants.OrderReqType.PRACTICE.equals(orderReqType)) {
            curView.addView(getSubmitView(isDone));
        }
        optionMaps.put(number, viewMap);
        rootView.setTag(base);
        return rootView;
    }

    /**
     * Fills one option row from the option with the same letter as `row` (0 is A, up to 6 for G).
     * Rows outside 0 to 6 get empty text and no image.
     */
    private void setItem(QuestionItem item, int row, TextView view,
                         ImageView iv_title) {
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
            default:
                break;
        }

        view.setText(itemName);

        // 加载图片
        if (!TextUtils.isEmpty(itemUrl)) {
            iv_title.setVisibility(View.VISIBLE);
            x.image().bind(iv_title, itemUrl);
        }
    }

    /**
     * Counts the options to draw, from 4 up to 7. The checks run in order and each can overwrite
     * the previous one. Example: with E and F filled and G empty, the first check fails because F
     * has text, and the second gives 6. A non-empty G always ends at 7, whatever E and F hold.
     */
    private int getItemSize(QuestionItem item) {
        int size = 4;
        if (item.getE() != null && !TextUtils.isEmpty(item.getE().getInfo())
                && (item.getF() == null || TextUtils.isEmpty(item.getF()
                .getInfo()))) {
            size = 5;
        }
        if (item.getF() != null && !TextUtils.isEmpty(item.getF().getInfo())
                && (item.getG() == null || TextUtils.isEmpty(item.getG()
                .getInfo()))) {
            size = 6;
        }
        if (item.getG() != null && !TextUtils.isEmpty(item.getG().getInfo())) {
            size = 7;
        }
        return size;
    }

    /**
     * Builds one clickable option row. For a submitted question, chosen letters get a red circle
     * with a tick if the letter is in the correct answer or a cross if not. Letters that were not
     * chosen but are correct get only a tick, and all other rows stay grey.
     */
    private View getChildView(int number, int index, int row,
                              QuestionItem item, PracticeRsp rsp, String user_answer, String _answer) {
        View view = lf.inflate(R.layout.item_option, null);
        TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        ImageView iv_title = (ImageView) view.findViewById(R.id.iv_title);
        tv_number.setText(OPTIONS[row]);
        setItem(item, row, tv_name, iv_title);

        // The tag encodes page, sub-question and row. For example, "7_-1_2" is option C of single
        // page 7, and "7_1_0" is option A of the second sub-question on page 7. The click handler
        // parses it back.
        String flag = number + "_" + index + "_" + row;
        view.setTag(flag);

        // 答案展示
        if (!TextUtils.isEmpty(user_answer)) {
            // Answers are strings of letters such as "AC", so contains tests membership of this
            // row's letter.
            if (user_answer.contains(OPTIONS[row])) {
                tv_number.setBackgroundResource(R.drawable.circle_red_bg);
                view.findViewById(R.id.iv_r).setVisibility(View.VISIBLE);
                //判断对错
                if (_answer.contains(OPTIONS[row])) {
                    ((ImageView) view.findViewById(R.id.iv_r)).setImageResource(R.mipmap.ic_dui);
                } else {
                    ((ImageView) view.findViewById(R.id.iv_r)).setImageResource(R.mipmap.ic_cuo);
                }
            } else {
                //判断对错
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


        // The handler reads everything from the clicked view's tag instead of the enclosing
        // parameters, apart from `rsp` for the question type.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String flag = (String) v.getTag();
                int CNumber = Integer.valueOf(flag.split("_")[0]);
                int cIndex = Integer.valueOf(flag.split("_")[1]);
                int cRow = Integer.valueOf(flag.split("_")[2]);
                // Dropping the row part gives the answers key, for example "7_1_0" becomes "7_1".
                String item_number = flag.substring(0, flag.lastIndexOf("_"));
                boolean isMuti = cIndex != -1;

                // 判断是否可多选
                boolean isCheck = "X".equals(rsp.getQuestion_type());
                ArrayList<View> mViews;
                if (isMuti) {
                    // A sub-question index other than -1 means a grouped page, whose rows sit one
                    // level deeper in optionMaps.
                    mViews = optionMaps.get(CNumber).get(cIndex);
                } else {
                    mViews = optionMap.get(CNumber);
                }
                int size = mViews.size();
                if (isCheck) {
                    for (int i = 0; i < size; i++) {
                        final View view = mViews.get(i);
                        TextView tv_number = (TextView) view
                                .findViewById(R.id.tv_number);
                        if (i == cRow) {
                            // Unchecking removes just this letter: "CA" with C clicked again
                            // becomes "A". When the string becomes empty the key is dropped, so
                            // getUserAnswer treats the question as unanswered.
                            if (tv_number.getTag() != null
                                    && (Integer) tv_number.getTag() != UNCHECKED_FLAG) {
                                String txt = tv_number.getText().toString();
                                String answer = answers.get(item_number);
                                if (!TextUtils.isEmpty(answer)) {
                                    answers.put(item_number,
                                            answer.replace(txt, ""));
                                }
                                if (TextUtils.isEmpty(answers.get(item_number))) {
                                    answers.remove(item_number);
                                }
                                tv_number.setTag(UNCHECKED_FLAG);
                                tv_number
                                        .setBackgroundResource(R.drawable.circle_gray_bg);
                            } else {
                                String answer = answers.get(item_number);
                                if (TextUtils.isEmpty(answer)) {
                                    answer = "";
                                }
                                // Letters are appended in click order, so clicking C then A stores
                                // "CA". A letter already stored (the page was rebuilt unchecked)
                                // is not stored twice.
                                StringBuilder sb = new StringBuilder(answer.replace(tv_number.getText().toString(), ""));
                                sb.append(tv_number.getText().toString());
                                if (!TextUtils.isEmpty(sb.toString())) {
                                    answers.put(item_number, sb.toString());
                                }
                                tv_number.setTag(CHECKED_FLAG);
                                tv_number
                                        .setBackgroundResource(R.drawable.circle_red_bg);
                            }
                            view.invalidate();
                            break;
                        }
                    }
                } else {
                    // Single select: the clicked row turns red and every other row turns grey. Its
                    // letter overwrites the stored answer, so there is always exactly one letter.
                    for (int i = 0; i < size; i++) {
                        final View view = mViews.get(i);
                        TextView tv_number = (TextView) view
                                .findViewById(R.id.tv_number);
                        if (i == cRow) {
                            tv_number.setBackgroundResource(R.drawable.circle_red_bg);
                            answers.put(item_number, tv_number.getText().toString());
                        } else {
                            tv_number
                                    .setBackgroundResource(R.drawable.circle_gray_bg);
                        }
                        view.invalidate();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Submit button for the page. It starts disabled when isDone is true. Clicks pass the button
     * itself to sendanswer, which disables it after a successful submit.
     */
    private LinearLayout getSubmitView(boolean isDone) {
        LinearLayout view = (LinearLayout) lf.inflate(R.layout.exam_submit,
                null, false);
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
     * `base` is what the block shows: either the whole response (single question) or one
     * SubQueInfo (sub-question). Title, picture, options, user answer and correct answer are read
     * from it. `rsp` is always the page's response and supplies the question type for the icon.
     */
    private View getCommonView(int number, int index,
                               ArrayList<View> optionViews, BaseEntity base, PracticeRsp rsp) {
        View view = lf.inflate(R.layout.exam_options, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        ImageView iv_title = (ImageView) view.findViewById(R.id.iv_title);
        String title;
        if (base instanceof PracticeRsp) {
            title = ((PracticeRsp) base).getQuestion_info().getTitle();
        } else {
            title = ((SubQueInfo) base).getSub_title();
        }

        String title_url;
        if (base instanceof PracticeRsp) {
            title_url = ((PracticeRsp) base).getQuestion_info()
                    .getTitle_url();
        } else {
            title_url = ((SubQueInfo) base).getTitle_url();
        }
        QuestionItem item;
        if (base instanceof PracticeRsp) {
            item = ((PracticeRsp) base).getQuestion_info().getQuestions();
        } else {
            item = ((SubQueInfo) base).getSub_questions();
        }

        tv_title.setText(title);
        if (!TextUtils.isEmpty(title_url)) {
            iv_title.setVisibility(View.VISIBLE);
            x.image().bind(iv_title, title_url);
        }
        // The type code picks the small icon drawn left of the title.
        Drawable leftBd = null;
        String type = rsp.getQuestion_type();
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
        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to its
        // minimum size first.
        leftBd.setBounds(0, 0, leftBd.getMinimumWidth(),
                leftBd.getMinimumHeight());
        tv_title.setCompoundDrawables(leftBd, null, null, null);

        // Each row gets the same user answer and correct answer, so it can mark itself as chosen,
        // correct or both. Each row is also stored in optionViews for the click handler.
        int size = getItemSize(item);
        LinearLayout ll_options = (LinearLayout) view
                .findViewById(R.id.ll_options);
        for (int i = 0; i < size; i++) {
            String user_answer;
            if (base instanceof PracticeRsp) {
                user_answer = ((PracticeRsp) base).getQuestion_info()
                        .getUser_answer();

            } else {
                user_answer = ((SubQueInfo) base).getUser_answer();
            }

            View v = getChildView(number, index, i, item, rsp, user_answer, base instanceof PracticeRsp ? ((PracticeRsp) base).getQuestion_info()
                    .getAnswer() : ((SubQueInfo) base).getSub_answer());
            ll_options.addView(v);
            optionViews.add(v);
        }
        return view;
    }

    /**
     * Builds the analysis panel: explanation text, the user's note, answer statistics and a media
     * link labelled audio or video from voice_type. Audio plays in place through mediaPlayer, and
     * video opens VideoPlayerActivity with the URL. The correction and note links open their
     * screens for the current question.
     */
    private LinearLayout getJXView(final PracticeJXRsp base) {
        LinearLayout view = (LinearLayout) lf.inflate(R.layout.exam_jiexi, null);
        TextView tv_jiexi = (TextView) view.findViewById(R.id.tv_jiexi); // 点击展开解析
        TextView tv_jx = (TextView) view.findViewById(R.id.tv_jx); // 显示解析
        TextView tv_tj = (TextView) view.findViewById(R.id.tv_tj); // 统计信息
        TextView tv_jc = (TextView) view.findViewById(R.id.tv_jc); // 点击纠错
        TextView tv_bj = (TextView) view.findViewById(R.id.tv_bj); // 笔记
        TextView tv_modify = (TextView) view.findViewById(R.id.tv_modify); // 修改笔记
        tv_jx.setText(base.getAnalyze());
        tv_bj.setText(base.getMark());
        // The statistics string receives mark_num, error_num and right_num, in that order.
        tv_tj.setText(getString(R.string.practice_answer_num,
                base.getMark_num(), base.getError_num(), base.getRight_num()));

        tv_jiexi.setText(getString(
                R.string.prac_anys_media,
                CommonConstants.MediaType.AUDIO.equals(base.getVoice_type()) ? "音频"
                        : "视频"));
        tv_jiexi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 播放视频or音频
                String mediaURL = base.getVoice_url();
                if (TextUtils.isEmpty(mediaURL)) {
                    ToastUtils.showToast(PracticeActivity.this, "无相关解析");
                } else {
                    if (CommonConstants.MediaType.AUDIO.equals(base.getVoice_type())) {
                        // A new player is created only when none exists, so tapping again while
                        // audio loads or plays does nothing until stopMedia clears it. It loads
                        // off the main thread and starts when ready; a failed load drops it.
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    stopMedia();
                                    ToastUtils.showToast(PracticeActivity.this, "音频播放失败");
                                    return true;
                                }
                            });
                            try {
                                mediaPlayer.setDataSource(mediaURL);
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                stopMedia();
                                ToastUtils.showToast(PracticeActivity.this, "音频播放失败");
                            }
                        }
                    } else {
                        Intent intent = new Intent(PracticeActivity.this,
                                VideoPlayerActivity.class);
                        intent.putExtra("mediaURL", mediaURL);
                        startActivity(intent);
                    }
                }
            }
        });
        tv_jc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PracticeActivity.this,
                        JCActivity.class);
                // The question id and title come from mBase, the question on screen, rather than
                // from the analysis response.
                intent.putExtra("question_id", mBase.getQuestion_info()
                        .getQuestion_id());
                intent.putExtra("question_title", mBase.getQuestion_info()
                        .getTitle());
                startActivity(intent);
            }
        });
        tv_modify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PracticeActivity.this,
                        ModifyNoteActivity.class);
                // Opened for result 100, so onActivityResult can reload the analysis and show the
                // edited note. isNew is true when the question has no note yet.
                intent.putExtra("isNew", TextUtils.isEmpty(base.getMark()));
                intent.putExtra("question_id", mBase.getQuestion_info()
                        .getQuestion_id());
                intent.putExtra("info", base.getMark());
                startActivityForResult(intent, 100);
            }
        });
        return view;
    }

    /**
     * Null whenever no audio is loaded. It is created on the first audio tap and cleared by
     * stopMedia.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Called from onPause, from refreshView before a page change, when the analysis panel closes,
     * and on player errors. After it runs, the next tap builds a fresh player.
     */
    private void stopMedia() {
        if (mediaPlayer != null) {
            // reset, unlike stop, holds in every state, also while the audio still loads
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The maps are created here instead of at declaration, so they exist before initData's
     * response builds the first page.
     */
    private void initIntent() {
        practiceType = getIntent().getStringExtra("practiceType");
        orderReqType = getIntent().getStringExtra("orderReqType");
        class_id = getIntent().getStringExtra("class_id");
        branch_id = getIntent().getStringExtra("branch_id");
        section_id = getIntent().getStringExtra("section_id");
        optionMap = new HashMap<>();
        optionMaps = new HashMap<>();
        answers = new HashMap<>();
    }

    @Event({R.id.tv_answer, R.id.tv_favor, R.id.tv_note, R.id.iv_back, R.id.txt_pre, R.id.txt_next, R.id.iv_font, R.id.iv_bright})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_answer:
                // 查看全部
                if (mBase != null) {
                    // The analysis needs an answer first. Single questions check their own user
                    // answer, and grouped ones check only the first sub-question's answer.
                    if ("A1".equals(mBase.getQuestion_type())
                            || "A".equals(mBase.getQuestion_type())
                            || "A2".equals(mBase.getQuestion_type())
                            || "X".equals(mBase.getQuestion_type())) {
                        if (TextUtils.isEmpty(mBase.getQuestion_info()
                                .getUser_answer())) {
                            ToastUtils.showToast(this, "先答题才能查看");
                            break;
                        }
                    } else {
                        if (TextUtils.isEmpty(mBase
                                .getQuestion_info().getSublist().get(0)
                                .getUser_answer())) {
                            ToastUtils.showToast(this, "先答题才能查看");
                            break;
                        }
                    }

                    // Toggle: with no panel shown the analysis is requested, unless a request is
                    // already running. With a panel shown it is removed and any audio is stopped.
                    if (answerView == null) {
                        if (!isLoading) {
                            getquestionanalyze(mBase.getQuestion_info()
                                    .getQuestion_id());
                            isLoading = true;
                        }
                    } else {
                        answerView.removeView(jxView);
                        answerView = null;
                        stopMedia();
                    }
                }
                break;
            case R.id.tv_note:
                // 查看笔记
                if (mBase != null && !isLoading) {
                    getremarkinfo(mBase.getQuestion_info().getQuestion_id());
                    isLoading = true;
                }
                break;
            case R.id.tv_favor:
                // 收藏
                if (mBase != null && !isLoading) {
                    // Sends the opposite of the current state. isFavor changes only when the
                    // server confirms.
                    setcollection(isFavor ? CommonConstants.CollectionType.UNCOLLECT
                            : CommonConstants.CollectionType.COLLECT, mBase.getQuestion_info()
                            .getQuestion_id());
                    isLoading = true;
                }
                break;
            case R.id.txt_pre:
                // 上一题
                if (!isLoading) {
                    // Example: at position 1, the decrement gives 0, which is restored to 1 with a
                    // toast, and no request is made.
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
                    // 下一题
                    position++;
                    // Stepping past the last question restores position to num_total without a
                    // request.
                    if (position > num_total) {
                        position = num_total;
                        ToastUtils.showToast(this, "已是最后一道题");
                    } else {
                        refreshView();
                    }
                }

                break;
            case R.id.iv_back:
                finish();
                break;
            // The brightness and font buttons open the same DiaLogActivity. Changes made there
            // come back through updateReceiver's broadcasts.
            case R.id.iv_bright:
                showPopView();
                break;
            case R.id.iv_font:
                showPopView();
                break;
        }
    }

    private void showPopView() {
        Intent intent = new Intent(PracticeActivity.this,
                DiaLogActivity.class);
        startActivity(intent);
    }

    /**
     * 获取上一页or下一页
     */
    private GestureDetector gesture_detector;

    /**
     * 手势左右滑动
     */
    class MyGestureListener implements View.OnTouchListener,
            GestureDetector.OnGestureListener {



        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gesture_detector.onTouchEvent(event);
            return false;
        }

        @Override
        public boolean onDown(MotionEvent event) {

            return false;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            if (!isLoading) {
                // A swipe counts when the finger travels more than 400 px horizontally and the
                // horizontal speed exceeds 400 px per second. Right to left goes to the next
                // question and left to right to the previous one, with the same bounds as the
                // buttons but no toast.
                if (event1.getX() - event2.getX() > 400
                        && Math.abs(velocityX) > 400) {
                    // 下一页
                    position++;
                    if (position > num_total) {
                        position = num_total;
                    } else {
                        refreshView();
                    }
                } else if (event2.getX() - event1.getX() > 400
                        && Math.abs(velocityX) > 400) {
                    // 上一页
                    position--;
                    if (position > 0) {
                        refreshView();
                    } else {
                        position = 1;
                    }
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

    }

    /**
     * Pairs with onCreate: the delegate's night mode and the text scale are set back, and the
     * receiver registered in initReceiver is removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 界面销毁的时候，恢复成原条件
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        TextScaleUtils.scaleTextSize(PracticeActivity.this, 1.0f);

        // 解除广播接受
        unregisterReceiver(updateReceiver);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to the gesture detector before the views see it, so a fling is
        // noticed even when a scroll view or option row handles the touch. The return value is
        // always false, whatever the children did.
        gesture_detector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return false;
    }

    /**
     * Returns the first built page whose tagged response has order number `index`, or null if none
     * matches. Every view in `views` comes from getSingleView or getMutiView, so the tag cast
     * holds.
     */
    private View getViewFromLocal(int index) {
        View curView = null;
        int size = views.size();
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
     * Level "1" users may only see the first five questions. Moving to 6 puts position back to 5
     * and shows the purchase dialog without a request. Otherwise audio stops and the question at
     * position is fetched.
     */
    private void refreshView() {
        String subjectLevel = UserInfoKeeper.getCurrentUser().getUser_level();
        if ("1".equals(subjectLevel) && position > 5) {
            position = 5;
            showPurchaseDialog();
            return;
        }
        stopMedia();
        isLoading = true;
        getQuestionbyorder(orderReqType, position + "");
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        return gesture_detector.onTouchEvent(me);
    }

    /**
     * The page is recorded in `views` and then becomes the container's only child.
     */
    private void addView(View view) {
        views.add(view);
        container.removeAllViews();
        container.addView(view);
    }

    /**
     * The panel belongs to the page being replaced, so the references are dropped before a new
     * page appears.
     */
    private void clearJxView() {
        if (answerView != null) {
            answerView.removeView(jxView);
            jxView = null;
            answerView = null;
        }
    }

    /**
     * Sets the title to the requested position, overwriting the text onNext set from order_num.
     */
    private void showPage(int nextIndex, View newView) {
        clearJxView();
        addView(newView);
        tv_title.setText(nextIndex + "/" + num_total);
    }

    private void setIconFavor(boolean isFavor) {
        Drawable drawable;
        if (isFavor) {
            drawable = getResources().getDrawable(R.mipmap.ic_favored);
        } else {
            drawable = getResources().getDrawable(R.mipmap.ic_favor);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tv_favor.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * First load. A result of -1 moves position to 5 and shows the purchase dialog. A result of 1
     * sets num_total, the counters, mBase and position from the server's order number, and builds
     * the first page. Any other result only dismisses the progress dialog, leaving mBase null.
     */
    private void getQuestionbyclass(String branch_id,
                                    String practiceType, String class_id) {

        showProgressDialog();
        Observable<PracticeRsp> getquestionRspObs = HttpRequest
                .getApiService().getquestionbyclass(
                        UserInfoKeeper.getCurrentUser().getUser_id(),
                        UserInfoKeeper.getToken(), branch_id, practiceType,
                        class_id);
        ObservableDecorator.decorate(getquestionRspObs).subscribe(
                new SimpleSubscriber<PracticeRsp>(PracticeActivity.this) {
                    @Override
                    public void onNext(PracticeRsp base) {
                        super.onNext(base);
                        dismissProgressDialog();

                        isLoading = false;

                        if (base != null) {
                            if (base.getResult() == -1) {
                                position = 5;
                                showPurchaseDialog();
                            } else if (base.getResult() == 1) {

                                num_total = base.getAll_num();
                                tv_title.setText(base.getOrder_num() + "/"
                                        + num_total);
                                tv_right.setText(base.getRight_num() + "");
                                tv_wrong.setText(base.getError_num() + "");
                                mBase = base;
                                // Position follows the server's order number, so the session may
                                // open on a question other than 1.
                                position = base.getOrder_num();
                                if ("A1".equals(base.getQuestion_type())
                                        || "A".equals(base.getQuestion_type())
                                        || "A2".equals(base.getQuestion_type())
                                        || "X".equals(base.getQuestion_type())) {
                                    addView(getSingleView(position, base));
                                } else {
                                    addView(getMutiView(position, base));
                                }
                                isFavor = CommonConstants.CollectionType.COLLECT
                                        .equals(mBase.getQuestion_info().getIs_collection());
                                tv_favor.setText(isFavor ? "已收藏" : "收藏");
                                setIconFavor(isFavor);
                            }


                        }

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
     * Loads the question at `order`. Unlike the first load, it accepts any result other than 0 and
     * -1, and it keeps num_total. The page goes through showPage, which also drops any analysis
     * panel.
     */
    private void getQuestionbyorder(String type, String order) {

        showProgressDialog();
        Observable<PracticeRsp> getquestionRspObs = HttpRequest
                .getApiService().getquestionbyorder(
                        UserInfoKeeper.getCurrentUser().getUser_id(),
                        UserInfoKeeper.getToken(), branch_id, type, order,
                        class_id);
        ObservableDecorator.decorate(getquestionRspObs).subscribe(
                new SimpleSubscriber<PracticeRsp>(PracticeActivity.this) {
                    @Override
                    public void onNext(PracticeRsp base) {
                        super.onNext(base);
                        dismissProgressDialog();

                        isLoading = false;
                        if (base != null) {
                            if (base.getResult() == -1) {
                                // The server refusing the question sets position to 5, so the next
                                // navigation starts from the last free question.
                                position = 5;
                                showPurchaseDialog();
                            } else if (base.getResult() != 0) {

                                tv_title.setText(base.getOrder_num() + "/"
                                        + num_total);
                                tv_right.setText(base.getRight_num() + "");
                                tv_wrong.setText(base.getError_num() + "");
                                mBase = base;

                                isFavor = CommonConstants.CollectionType.COLLECT
                                        .equals(mBase.getQuestion_info().getIs_collection());
                                showPage(position,
                                        "A1".equals(base.getQuestion_type())
                                                || "A".equals(base
                                                .getQuestion_type())
                                                || "A2".equals(base
                                                .getQuestion_type())
                                                || "X".equals(base
                                                .getQuestion_type()) ? getSingleView(
                                                position, base) : getMutiView(
                                                position, base));
                                tv_favor.setText(isFavor ? "已收藏" : "收藏");
                                setIconFavor(isFavor);
                            }

                        }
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
     * Collects or uncollects the question. isFavor, the label and the icon change only on a
     * non-zero result. Otherwise the server's error message is shown, and a network error shows a
     * generic failure toast.
     */
    private void setcollection(String type, String question_id) {

        Observable<BaseEntity> setcollectionRspObs = HttpRequest
                .getApiService().setcollection(
                        UserInfoKeeper.getCurrentUser().getUser_id(),
                        UserInfoKeeper.getToken(), type, question_id);
        ObservableDecorator.decorate(setcollectionRspObs).subscribe(
                new SimpleSubscriber<BaseEntity>(PracticeActivity.this) {
                    @Override
                    public void onNext(BaseEntity base) {
                        super.onNext(base);

                        isLoading = false;
                        if (base.getResult() != 0) {
                            if (CommonConstants.CollectionType.COLLECT.equals(type)) {
                                isFavor = true;
                                ToastUtils.showToast(PracticeActivity.this,
                                        "收藏成功");
                                tv_favor.setText("已收藏");
                            } else {
                                isFavor = false;
                                ToastUtils.showToast(PracticeActivity.this,
                                        "取消收藏成功");
                                tv_favor.setText("收藏");
                            }
                            setIconFavor(isFavor);
                        } else {
                            ToastUtils.showToast(PracticeActivity.this,
                                    base.getErr_msg());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        isLoading = false;
                        ToastUtils.showToast(PracticeActivity.this, "操作失败");
                    }
                });
    }

    /**
     * Fetches the current note and opens the note editor with it. Unlike tv_modify, it does not
     * wait for a result, so the analysis panel is not refreshed afterwards.
     */
    private void getremarkinfo(final String question_id) {

        Observable<BaseEntity> getremarkinfoRspObs = HttpRequest.getApiService()
                .getremarkinfo(
                        UserInfoKeeper.getCurrentUser().getUser_id(),
                        UserInfoKeeper.getToken(), question_id);
        ObservableDecorator.decorate(getremarkinfoRspObs).subscribe(
                new SimpleSubscriber<BaseEntity>(PracticeActivity.this) {
                    @Override
                    public void onNext(BaseEntity base) {
                        super.onNext(base);

                        isLoading = false;
                        if (base.getResult() != 0) {
                            Intent intent = new Intent(PracticeActivity.this,
                                    ModifyNoteActivity.class);
                            intent.putExtra("isNew",
                                    TextUtils.isEmpty(base.getInfo()));
                            intent.putExtra("question_id", question_id);
                            intent.putExtra("info", base.getInfo());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        isLoading = false;
                        ToastUtils.showToast(PracticeActivity.this, "操作失败");
                    }
                });
    }

    /**
     * On success any existing panel is detached first, so the page never holds two. The new panel
     * is appended to curView, the page on screen.
     */
    private void getquestionanalyze(String question_id) {

        Observable<PracticeJXRsp> getquestionanalyzeRspObs = HttpRequest
                .getApiService().getquestionanalyze(
                        UserInfoKeeper.getCurrentUser().getUser_id(),
                        UserInfoKeeper.getToken(), question_id);
        ObservableDecorator.decorate(getquestionanalyzeRspObs).subscribe(
                new SimpleSubscriber<PracticeJXRsp>(PracticeActivity.this) {
                    @Override
                    public void onNext(PracticeJXRsp base) {
                        super.onNext(base);

                        isLoading = false;
                        if (base.getResult() != 0) {
                            if (answerView != null) {
                                answerView.removeView(jxView);
                                answerView = null;
                            }
                            answerView = curView;
                            jxView = getJXView(base);
                            curView.addView(jxView);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        isLoading = false;
                        ToastUtils.showToast(PracticeActivity.this, "操作失败");
                    }
                });
    }

    /**
     * Builds the JSON to submit for the question at `position`, or returns null after a toast.
     * Keys with index -1 give the single answer. Other keys are counted and become SubAnswer
     * entries, with is_correct 1 for an exact match with the sub-answer and 2 otherwise. Example:
     * position 3 with two sub-questions and answers {"3_0":"B","3_1":"A","2_-1":"C"} gives
     * childCount 2, so both are sent, and "2_-1" is ignored.
     */
    private String getUserAnswer() {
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
                        SubQueInfo subInfo = mBase.getQuestion_info()
                                .getSublist().get(cIndex);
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

        String answerInfo = null;
        if ("A1".equals(mBase.getQuestion_type())
                || "A".equals(mBase.getQuestion_type())
                || "A2".equals(mBase.getQuestion_type())
                || "X".equals(mBase.getQuestion_type())) {
            if (TextUtils.isEmpty(flag)) {
                ToastUtils.showToast(this, "您还未答题");
            } else {

                String valueAn = answers.get(flag);

                if ("X".equals(mBase.getQuestion_type())) {
                    // A multi-select answer needs at least two letters. Otherwise null is returned
                    // after the toast.
                    if (valueAn.length() < 2) {
                        ToastUtils.showToast(this, "此题是多选题");
                        return null;
                    }
                }

                // the letters in option order, whatever order they were tapped in
                char[] letters = valueAn.toCharArray();
                Arrays.sort(letters);
                valueAn = new String(letters);

                AnswerAX answerAX = new AnswerAX();
                answerAX.setQuestion_type(mBase.getQuestion_type());
                answerAX.setQuestion_id(mBase.getQuestion_info()
                        .getQuestion_id());
                answerAX.setAnswer(valueAn);

                String _answer = mBase.getQuestion_info().getAnswer();
                // Containment plus equal length means the two strings are equal. Example: "AC"
                // against "AC" gives 1, and "AC" against "ACD" gives 2.
                if (_answer.contains(valueAn)
                        && _answer.length() == valueAn.length()) {
                    answerAX.setIs_correct(1);
                } else {
                    answerAX.setIs_correct(2);
                }
                answerInfo = GsonUtils.toJson(answerAX, 2);
            }
        } else {
            // Every sub-question needs an entry, because cleared answers are removed from the map.
            // With 3 sub-questions and only 2 keys for this page, the toast shows and null is
            // returned.
            if (childCount != mBase.getQuestion_info().getSublist().size()) {
                ToastUtils.showToast(this, "您还未答题");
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
     * Posts the answer only when getUserAnswer produced JSON and no request is running. On success
     * the button is disabled, the dialog with the correct answer opens, and the same question is
     * reloaded. On a zero result only the dialog with the server's message opens.
     */
    private void sendanswer(final View view) {
        String answerInfo = getUserAnswer();
        if (!TextUtils.isEmpty(answerInfo)) {
            System.out.print("req ans #" + answerInfo);

            if (!isLoading) {
                isLoading = true;
                Observable<BaseEntity> sendanswerRspObs = HttpRequest
                        .getApiService().sendanswer(
                                UserInfoKeeper.getCurrentUser().getUser_id(),
                                UserInfoKeeper.getToken(),

                                UserInfoKeeper.getBranchInfo().getBranch_id(),
                                section_id, answerInfo);
                ObservableDecorator.decorate(sendanswerRspObs).subscribe(
                        new SimpleSubscriber<BaseEntity>(PracticeActivity.this) {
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
                                    // On the last question the toast appears, since the dialog's
                                    // next button has nowhere further to go.
                                    if (position == num_total) {
                                        ToastUtils.showToast(PracticeActivity.this, "已是最后一道题");
                                    }

                                    // isLoading is set again right after being cleared, because
                                    // the reload of the same order number starts at once. The page
                                    // is then rebuilt from the returned question data.
                                    isLoading = true;
                                    getQuestionbyorder(orderReqType, position
                                            + "");
                                } else {
                                    showAnswerDialog(base.getErr_msg());
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                isLoading = false;
                                ToastUtils.showToast(PracticeActivity.this, "操作失败");
                            }
                        });
            }
        }
    }

    /**
     * Text of the correct answer for the dialog. Grouped questions join their sub-answers with
     * commas, for example "A,C,B".
     */
    private String getAnswer() {
        String answer;
        if ("A1".equals(mBase.getQuestion_type())
                || "A".equals(mBase.getQuestion_type())
                || "A2".equals(mBase.getQuestion_type())
                || "X".equals(mBase.getQuestion_type())) {
            answer = mBase.getQuestion_info().getAnswer();
        } else {
            List<SubQueInfo> sqs = mBase.getQuestion_info().getSublist();
            int size = sqs.size();
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (int i = 0; i < size; i++) {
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
     * The message is the given text followed by the correct answer. Both buttons read their dialog
     * from the clicked view's tag and close it. "Next" then advances exactly like txt_next, but
     * without the toast at the end.
     */
    private void showAnswerDialog(String msg) {
        String message = msg + "正确答案是：" + getAnswer();
        DialogUtils.showYesNoDialog(PracticeActivity.this, message, "下一题",
                "留在本题", new View.OnClickListener() {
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
                }, false);
    }

    /**
     * Offers the purchase screen to users limited to the first five questions. Both buttons close
     * the dialog first.
     */
    private void showPurchaseDialog() {
        DialogUtils.showYesNoDialog(PracticeActivity.this,
                "您未购买本章节练习题，只能查看前五道试题，若想继续查看，请购买本章节练习", "立刻购买", "稍候再说",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.dismiss();
                        Intent intent = new Intent(PracticeActivity.this,
                                PayCourseInfoActivity.class);
                        startActivity(intent);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.dismiss();
                    }
                }, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by the note link in the analysis panel. When that screen
        // returns 200 and no request is running, the analysis is fetched again so the panel shows
        // the updated note.
        if (requestCode == 100 && resultCode == 200) {
            if (!isLoading) {
                getquestionanalyze(mBase.getQuestion_info().getQuestion_id());
                isLoading = true;
            }
        }
    }
}
