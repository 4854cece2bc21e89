/*
 * Shows one exam question, fetched by its id, with its options marked against the user's recorded
 * answer, and on request an analysis panel with notes, statistics and audio or video playback.
 * onCreate applies the stored night mode and text scale, reads the id, and calls
 * getquestionanalyze, whose response is turned by getSingleView or getMutiView into a page that
 * addView puts in the container. Tapping the answer button fetches the question again with the
 * analysis flag set, which rebuilds the page and appends the panel to curView, with answerView
 * recording where the panel sits. A broadcast receiver recreates the screen when the stored
 * settings change, and a single MediaPlayer field is released in onPause and when the panel is
 * hidden.
 */
package com.obsarix.designrescollection.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.utils.ToastUtils;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.constants.CommonConstants;
import com.obsarix.designrescollection.entity.QuestionItem;
import com.obsarix.designrescollection.entity.Response.PracticeJXRsp;
import com.obsarix.designrescollection.entity.SubQueInfo;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.MoblieUtils;
import com.obsarix.designrescollection.utils.SharePerenceUitl;
import com.obsarix.designrescollection.utils.TextScaleUtils;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import rx.Observable;

/**
 * 试题详情
 */
@ContentView(R.layout.activity_detail)
public class DetailActivity extends AppCompatActivity {

    private static final int UNCHECKED_FLAG = 0;
    private static final int CHECKED_FLAG = 1;
    /**
     * Option letters indexed by row; getItemSize returns at most 7, so rows 0 to 6 stay inside
     * this array.
     */
    private static String[] OPTIONS = {"A","B","C","D","E","F","G"};
    @ViewInject(R.id.pager)
    private LinearLayout container;
    private LayoutInflater lf;
    /**
     * Every page passed to addView is appended here, though only the newest is shown in the
     * container.
     */
    private ArrayList<View> views;

    // 显示答案
    private LinearLayout answerView;
    /**
     * Root layout of the page built last; getquestionanalyze appends the analysis panel to it.
     */
    private LinearLayout curView;
    /**
     * The analysis panel currently shown; answerView holds the layout it was added to, and a
     * non-null answerView is what makes the answer button hide the panel instead of loading it.
     */
    private View jxView;

    /**
     * Last response whose result was nonzero; null until the first load succeeds, and the click
     * handlers do nothing with it null.
     */
    private PracticeJXRsp mBase;
    /**
     * Becomes true or false only after the server confirms a collect or uncollect in
     * setcollection; it starts false.
     */
    private boolean isFavor;

    // 位置
    private int position;
    private int num_total;
    /**
     * Read from the launching intent in initIntent and used for the first fetch.
     */
    private String question_id;

    /**
     * Option views of single-question pages, keyed by page number.
     */
    private HashMap<Integer, ArrayList<View>> optionMap;
    /**
     * Option views of multi-question pages, keyed by page number and then by sub-question index.
     */
    private HashMap<Integer, HashMap<Integer, ArrayList<View>>> optionMaps;

    // 部分点击事件防抖
    private boolean isLoading = true;

    /**
     * Static, so the values outlive recreate(); the receiver compares new preference values
     * against them to decide whether a rebuild is needed.
     */
    private static boolean isNight = false;
    private static float localSize = 1;
    @ViewInject(R.id.tv_wrong)
    private TextView tv_wrong;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_font)
    private ImageView iv_font;
    @ViewInject(R.id.tv_favor)
    private TextView tv_favor;
    @ViewInject(R.id.tv_note)
    private TextView tv_note;
    @ViewInject(R.id.tv_answer)
    private TextView tv_answer;
    @ViewInject(R.id.iv_bright)
    private ImageView iv_bright;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Night mode and scale are applied before x.view().inject, which sets the @ContentView
        // layout, so the views are inflated with them.
        isNight = SharePerenceUitl.getBoolValueByKey(this, "night_sp", "night_key");
        localSize = SharePerenceUitl.getFloatValueByKey(this, "text_scale_sp", "text_scale_key");
        TextScaleUtils.scaleTextSize(this, localSize);
        getDelegate().setLocalNightMode(isNight ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);

        x.view().inject(this);
        getSupportActionBar().hide();
        // initIntent must come before initData because it sets question_id and creates the maps
        // that the response handler fills; initView creates the inflater that the page builders
        // use.
        initIntent();
        initView();
        initData();
        initReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping here releases the player when the screen leaves the foreground; the next tap on
        // the media label creates a new one.
        stopMedia();
    }

    private void initView() {
        lf = LayoutInflater.from(this);
        views = new ArrayList<>();
        tv_wrong.setVisibility(View.GONE);
        tv_right.setVisibility(View.GONE);
    }

    private void initData() {
        // First load without the analysis panel; only the question and its marked options are
        // shown.
        getquestionanalyze(question_id, false);
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_TEXTSIZE");
        intentFilter.addAction("ACTION_UPDATE_NIGHTMODE");
        // Registered in onCreate and unregistered in onDestroy, so each instance registers exactly
        // once.
        registerReceiver(updateReceiver, intentFilter);
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_UPDATE_TEXTSIZE".equals(action)) {
                float newLocalSize = SharePerenceUitl.getFloatValueByKey(context, "text_scale_sp",
                        "text_scale_key");

                // Rebuilds only when the stored value differs from the one in use; a broadcast
                // with no real change leaves the screen as it is.
                if (localSize != newLocalSize) {
                    localSize = newLocalSize;
                    recreate();
                }

            } else if ("ACTION_UPDATE_NIGHTMODE".equals(action)) {
                boolean isLoc = SharePerenceUitl.getBoolValueByKey(context, "night_sp",
                        "night_key");

                if (isNight != isLoc) {
                    isNight = isLoc;
                    recreate();
                }
            }
        }
    };

    /**
     * A full-width divider of the given height in dp with a 16dp top margin; getLineView(8) gives
     * the thick bar under a group header and getLineView(1) the thin line before each
     * sub-question.
     */
    private View getLineView(int height) {
        View view = new View(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MoblieUtils.dp2px(this, height));
        lp.topMargin = MoblieUtils.dp2px(this, 16f);
        view.setLayoutParams(lp);
        view.setBackgroundColor(getResources().getColor(R.color.gray));
        return view;
    }

    private LinearLayout getHeadView(ViewGroup pView, String title) {
        // With attachToRoot true, inflate returns pView itself, not the header, so the cast relies
        // on the parent being a LinearLayout and findViewById searches the whole parent; callers
        // ignore the return value.
        LinearLayout view = (LinearLayout) lf.inflate(R.layout.exam_head, pView, true);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        return view;
    }

    /**
     * Header for a group that carries a shared option set: lists each shared option under the
     * group title, using the same count rule as the question options.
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

    private View getHeadChildView(int row, QuestionItem item) {
        View view = lf.inflate(R.layout.item_option2, null);
        TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        ImageView iv_title = (ImageView) view.findViewById(R.id.iv_title);
        // Row 2, for example, shows as "C.".
        tv_number.setText(OPTIONS[row] + ".");
        setItem(item, row, tv_name, iv_title);
        return view;
    }

    /**
     * The response acts both as the entity that supplies title, options and answers and as the
     * source of the question type, and index -1 marks a question with no sub-questions, so option
     * tags read like "0_-1_2". The page is tagged with its response.
     */
    private View getSingleView(int number, PracticeJXRsp base) {
        final ArrayList<View> mOptionViews = new ArrayList<>();
        final View rootView = lf.inflate(R.layout.scroll_view, null);
        curView = (LinearLayout) rootView.findViewById(R.id.root_view);
        curView.addView(getCommonView(number, -1, mOptionViews, base, base));
        if (!TextUtils.isEmpty(base.getQuestion_info().getUser_answer())) {
        }
        optionMap.put(number, mOptionViews);
        rootView.setTag(base);
        return rootView;
    }

    /**
     * Builds a grouped page: group header, an 8dp bar, then for each sub-question a 1dp line and
     * its options block. The sublist must be non-null, since its size is read directly.
     */
    private View getMutiView(int number, PracticeJXRsp base) {
        final HashMap<Integer, ArrayList<View>> viewMap = new HashMap<>();

        final View rootView = lf.inflate(R.layout.scroll_view, null);
        curView = (LinearLayout) rootView.findViewById(R.id.root_view);
        QuestionItem item = base.getQuestion_info().getQuestions();
        if (item == null) {
            getHeadView(curView, base.getQuestion_info().getTitle());
        } else {
            getHead2View(curView, base.getQuestion_info().getQuestions());
        }
        curView.addView(getLineView(8));
        List<SubQueInfo> subs = base.getQuestion_info().getSublist();
        // Each sub-question gets its own list of option views, stored under its index so tags and
        // map keys agree.
        for (int i = 0; i < subs.size(); i++) {
            final ArrayList<View> views = new ArrayList<>();
            View v = getCommonView(number, i, views, subs.get(i), base);
            curView.addView(getLineView(1));
            curView.addView(v);
            viewMap.put(i, views);
            if (!TextUtils.isEmpty(subs.get(i).getUser_answer())) {
            }
        }
        optionMaps.put(number, viewMap);
        rootView.setTag(base);
        return rootView;
    }

    /**
     * Maps row 0 to 6 onto options A to G; the option for the given row must be present on item,
     * as its getter result is dereferenced. A row outside 0 to 6 leaves the name empty.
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
            default:
                break;
        }
        view.setText(itemName);
        // The image view is made visible only when there is a URL; otherwise it keeps its layout
        // visibility.
        if (!TextUtils.isEmpty(itemUrl)) {
            iv_title.setVisibility(View.VISIBLE);
            x.image().bind(iv_title, itemUrl);
        }
    }

    /**
     * 获取选项数目
     */
    private int getItemSize(QuestionItem item) {
        // Starts from four options and raises the count by checking E, F and G in turn, the last
        // match winning: E filled with F empty gives 5, F filled with G empty gives 6, G filled
        // gives 7, and E, F and G all empty stays at 4.
        int size = 4;
        if (item.getE() != null && !TextUtils.isEmpty(item.getE().getInfo())) {
            if (item.getF() == null || TextUtils.isEmpty(item.getF().getInfo())) {
                // 5个选项
                size = 5;
            }
        }
        if (item.getF() != null && !TextUtils.isEmpty(item.getF().getInfo())) {
            if (item.getG() == null || TextUtils.isEmpty(item.getG().getInfo())) {
                // 6个选项
                size = 6;
            }
        }
        if (item.getG() != null && !TextUtils.isEmpty(item.getG().getInfo())) {
            //7个选项
            size = 7;
        }
        return size;
    }

    /**
     * 获得选项
     */
    private View getChildView(int number, int index, int row, QuestionItem item,
                              PracticeJXRsp rsp, String user_answer, String answer) {
        // Builds one option row and marks it from the letter strings of the user's answer and the
        // correct answer, compared with contains, so multi-letter answers work. For a user answer
        // "AC" against "AB": A is red with a tick, B gray with a tick, C red with a cross, D gray
        // with no icon. The correct answer must be non-null whenever the user answer is not empty.
        View view = lf.inflate(R.layout.item_option, null);
        TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        ImageView iv_title = (ImageView) view.findViewById(R.id.iv_title);
        tv_number.setText(OPTIONS[row]);
        setItem(item, row, tv_name, iv_title);
        // Tag of the form page_sub_row; page 0, sub-question 1, row 3 gives "0_1_3".
        String flag = number + "_" + index + "_" + row;
        view.setTag(flag);
        if (!TextUtils.isEmpty(user_answer)) {
            if (user_answer.contains(OPTIONS[row])) {
                // 这一项被选中
                tv_number.setBackgroundResource(R.drawable.circle_red_bg);
                view.findViewById(R.id.iv_r).setVisibility(View.VISIBLE);
                if (answer.contains(OPTIONS[row])) {
                    // 选择为正确答案
                    ((ImageView) view.findViewById(R.id.iv_r)).setImageResource(R.mipmap.ic_dui);
                } else {
                    // 选择为错误答案
                    ((ImageView) view.findViewById(R.id.iv_r)).setImageResource(R.mipmap.ic_cuo);
                }
            } else {
                // 这一项未被选中
                tv_number.setBackgroundResource(R.drawable.circle_gray_bg);
                if (answer.contains(OPTIONS[row])) {
                    // 正确答案是这一项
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
        return view;
    }

    /**
     * 获得一个common的view
     */
    private View getCommonView(int number, int index, ArrayList<View> optionViews, BaseEntity base, PracticeJXRsp rsp) {
        // base is either the whole response, for a single question, or one SubQueInfo of a group;
        // each instanceof check picks the matching title, title image and option set. The type
        // badge comes from rsp, so all sub-questions of a group share the group's badge.
        View view = lf.inflate(R.layout.exam_options, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        ImageView iv_title = (ImageView) view.findViewById(R.id.iv_title);
        String title = "";
        if (base instanceof PracticeJXRsp) {
            title = ((PracticeJXRsp) base).getQuestion_info().getTitle();
        } else {
            title = ((SubQueInfo) base).getSub_title();
        }
        String title_url = "";
        if (base instanceof PracticeJXRsp) {
            title_url = ((PracticeJXRsp) base).getQuestion_info().getTitle_url();
        } else {
            title_url = ((SubQueInfo) base).getTitle_url();
        }
        QuestionItem item = null;
        if (base instanceof PracticeJXRsp) {
            item = ((PracticeJXRsp) base).getQuestion_info().getQuestions();
        } else {
            item = ((SubQueInfo) base).getSub_questions();
        }
        tv_title.setText(title);
        if (!TextUtils.isEmpty(title_url)) {
            iv_title.setVisibility(View.VISIBLE);
            x.image().bind(iv_title, title_url);
        }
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
        // setCompoundDrawables draws with the drawable's current bounds, so they are set first
        // from its minimum size.
        leftBd.setBounds(0, 0, leftBd.getMinimumWidth(), leftBd.getMinimumHeight());
        tv_title.setCompoundDrawables(leftBd, null, null, null);
        // The option count comes from which of E, F and G hold text, as worked out in getItemSize.
        final int size = getItemSize(item);
        LinearLayout ll_options = (LinearLayout) view.findViewById(R.id.ll_options);
        for (int i = 0; i < size; i++) {
            String user_answer = "";
            if (base instanceof PracticeJXRsp) {
                user_answer = ((PracticeJXRsp) base).getQuestion_info().getUser_answer();
            } else {
                user_answer = ((SubQueInfo) base).getUser_answer();
            }

            // The correct answer is taken from the same object as the user answer, so each
            // sub-question is marked against its own sub_answer.
            final View v = getChildView(number, index, i, item, rsp, user_answer,
                    base instanceof PracticeJXRsp ?
                            ((PracticeJXRsp) base).getQuestion_info().getAnswer()
                            : ((SubQueInfo) base).getSub_answer());
            ll_options.addView(v);
            optionViews.add(v);
        }
        return view;
    }

    /**
     * Fills the analysis text, the note, and the mark, error and right counts via a format string,
     * labels the media link as audio or video from the voice type, and wires the media, JC and
     * note buttons.
     */
    private LinearLayout getJXView(final PracticeJXRsp base) {
        LinearLayout view = (LinearLayout) lf.inflate(R.layout.exam_jiexi, null);
        TextView tv_jiexi = (TextView) view.findViewById(R.id.tv_jiexi);
        TextView tv_jx = (TextView) view.findViewById(R.id.tv_jx);
        TextView tv_tj = (TextView) view.findViewById(R.id.tv_tj);
        TextView tv_jc = (TextView) view.findViewById(R.id.tv_jc);
        TextView tv_bj = (TextView) view.findViewById(R.id.tv_bj);
        TextView tv_modify = (TextView) view.findViewById(R.id.tv_modify);

        tv_jx.setText(base.getAnalyze());
        tv_bj.setText(base.getMark());
        tv_tj.setText(getString(R.string.practice_answer_num, base.getMark_num(), base.getError_num(), base.getRight_num()));
        tv_jiexi.setText(getString(R.string.prac_anys_media,
                CommonConstants.MediaType.AUDIO.equals(base.getVoice_type()) ? "音频" : "视频"));
        tv_jiexi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mediaURL = base.getVoice_url();
                if (TextUtils.isEmpty(mediaURL)) {
                    ToastUtils.showToast(DetailActivity.this, "无相关解析");
                } else {
                    if (CommonConstants.MediaType.AUDIO.equals(base.getVoice_type())) {
                        // 音频
                        // It loads off the main thread and starts when ready; a failed load drops
                        // the player, so the next tap tries again.
                        if (mediaPlayer == null) {
                            // A player is created only when none exists, so taps while one is
                            // loading or playing are ignored until stopMedia clears the field.
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // Playback starts here because prepareAsync returns before the
                                    // stream is ready.
                                    mp.start();
                                }
                            });
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    stopMedia();
                                    ToastUtils.showToast(DetailActivity.this, "音频播放失败");
                                    // Returning true marks the error handled, so MediaPlayer does
                                    // not go on to call a completion listener.
                                    return true;
                                }
                            });
                            try {
                                mediaPlayer.setDataSource(mediaURL);
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                stopMedia();
                                ToastUtils.showToast(DetailActivity.this, "音频播放失败");
                            }
                        }
                    } else {
                        // 视频,跳转
                        Intent intent = new Intent(DetailActivity.this, VideoPlayerActivity.class);
                        // Video is not played here; its URL is handed to VideoPlayerActivity.
                        intent.putExtra("mediaURL", mediaURL);
                        startActivity(intent);
                    }
                }
            }
        });
        tv_jc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailActivity.this, JCActivity.class);
                // Id and title are read from mBase, the latest response, not from the panel's own
                // argument.
                intent.putExtra("question_id", mBase.getQuestion_info().getQuestion_id());
                intent.putExtra("question_title", mBase.getQuestion_info().getTitle());
                startActivity(intent);
            }
        });
        tv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailActivity.this, ModifyNoteActivity.class);
                // Opens the editor as a new note when the question has no note text yet, and
                // passes the existing text otherwise.
                intent.putExtra("isNew", TextUtils.isEmpty(base.getInfo()));
                intent.putExtra("question_id", mBase.getQuestion_info().getQuestion_id());
                intent.putExtra("info", base.getInfo());
                // Request code 101 is matched in onActivityResult, which reloads the analysis when
                // the editor reports a change.
                startActivityForResult(intent, 101);
            }
        });
        return view;
    }

    /**
     * Null when nothing is loaded; non-null from the first media tap until stopMedia.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Reset and release happen before nulling the field, so each player is released once and a new
     * one is created on the next tap. Reset, unlike stop, holds in every state, also while loading.
     */
    private void stopMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initIntent() {
        // The maps are created here, before initData starts the request whose handler fills them.
        question_id = getIntent().getStringExtra("question_id");
        optionMap = new HashMap<>();
        optionMaps = new HashMap<>();
    }

    @Event({R.id.tv_answer, R.id.tv_note, R.id.tv_favor, R.id.iv_back, R.id.iv_bright, R.id.iv_font})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_answer:
                // 解析
                if (mBase == null) {
                } else {
                    // For the single-question types A1, A, A2 and X the top-level answer must be
                    // present; for grouped types only the first sub-question's answer is checked,
                    // so the sublist must hold at least one entry.
                    if ("A1".equals(mBase.getQuestion_type()) || "A".equals(mBase.getQuestion_type())
                            || "A2".equals(mBase.getQuestion_type()) || "X".equals(mBase.getQuestion_type())) {
                        if (TextUtils.isEmpty(mBase.getQuestion_info().getUser_answer())) {
                            ToastUtils.showToast(this, "先答题才能查看");
                            return;
                        }
                    } else {
                        if (TextUtils.isEmpty(mBase.getQuestion_info().getSublist().get(0).getUser_answer())) {
                            ToastUtils.showToast(this, "先答题才能查看");
                            return;
                        }
                    }

                    // Acts as a toggle: with no panel it fetches the question again with isShowJx
                    // true, which rebuilds the page with the panel attached; with a panel it
                    // removes it and stops any audio.
                    if (answerView == null) {
                        getquestionanalyze(mBase.getQuestion_info().getQuestion_id(), true);
                    } else {
                        answerView.removeView(jxView);
                        answerView = null;

                        stopMedia();
                    }
                }

                break;

            case R.id.tv_note:
                // 笔记
                if (mBase != null) {
                    Intent intent = new Intent(this, ModifyNoteActivity.class);
                    // Always opens the editor as a new note without the existing text, unlike the
                    // edit button inside the analysis panel.
                    intent.putExtra("isNew", true);
                    intent.putExtra("question_id", mBase.getQuestion_info().getQuestion_id());
                    startActivity(intent);
                }
                break;

            case R.id.tv_favor:
                // 收藏
                if (mBase != null) {
                    // The request type is chosen from the current isFavor, which flips only when
                    // the server confirms, so repeated taps before the reply send the same type.
                    setcollection(isFavor ? CommonConstants.CollectionType.UNCOLLECT : CommonConstants.CollectionType.COLLECT,
                            mBase.getQuestion_info().getQuestion_id());
                }
                break;

            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_bright:
                // Both buttons open the same settings dialog; this screen re-reads the settings
                // only when updateReceiver gets one of its two actions.
                showPopView();
                break;

            case R.id.iv_font:
                showPopView();
                break;
        }
    }

    private DiaLogActivity pop;

    /**
     * 弹出窗口
     */
    private void showPopView() {
        startActivity(new Intent(this, DiaLogActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the mode and scale applied in onCreate; on recreate the new instance's onCreate
        // reads the preferences and applies them again.
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        TextScaleUtils.scaleTextSize(this, 1f);

        unregisterReceiver(updateReceiver);
    }

    /**
     * 添加并显示view
     */
    private void addView(View view) {
        // The container holds one page at a time, so the previous page and any analysis panel on
        // it leave the screen.
        views.add(view);
        container.removeAllViews();
        container.addView(view);
    }

    /**
     * 移除解析布局
     */
    private void clearJxView() {
        // Clears both panel fields so the next answer tap loads the panel again instead of trying
        // to hide it.
        if (answerView != null) {
            answerView.removeView(jxView);
            jxView = null;
            answerView = null;
        }
    }

    /**
     * 显示下一页的内容
     */
    private void showPage(int nextIndex, View newView) {
        // 移除本页已有解析
        clearJxView();

        // clearJxView runs first so answerView does not keep pointing at the page being replaced.
        addView(newView);
    }

    /**
     * 收藏、取消收藏
     */
    private void setcollection(final String type, final String question_id) {
        // The request carries the current user's id and token, the collect or uncollect type and
        // the question id.
        Observable<BaseEntity> setcollectionRspObs = HttpRequest.getApiService()
                .setcollection(UserInfoKeeper.getCurrentUser().getUser_id(), UserInfoKeeper.getToken(),
                        type, question_id);
        ObservableDecorator.decorate(setcollectionRspObs)
                .subscribe(new SimpleSubscriber<BaseEntity>(this) {
                    @Override
                    public void onNext(BaseEntity base) {
                        super.onNext(base);
                        isLoading = false;

                        // A nonzero result counts as success; on zero the server's error message
                        // is shown and isFavor is left unchanged.
                        if (base.getResult() != 0) {
                            if (CommonConstants.CollectionType.COLLECT.equals(type)) {
                                isFavor = true;
                                ToastUtils.showToast(DetailActivity.this, "收藏成功");
                                tv_favor.setText("已收藏");
                            } else {
                                isFavor = false;
                                ToastUtils.showToast(DetailActivity.this, "取消收藏成功");
                                tv_favor.setText("收藏");
                            }
                        } else {
                            ToastUtils.showToast(DetailActivity.this, base.getErr_msg());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        ToastUtils.showToast(DetailActivity.this, "操作失败");
                    }
                });
    }

    /**
     * 获取备注
     */
    private void getremarkinfo(final String question_id) {
        // Fetches the stored note for a question and, when the result is nonzero, opens the editor
        // as a new note prefilled with the returned text.
        Observable<BaseEntity> getremarkinfoRspObs = HttpRequest.getApiService()
                .getremarkinfo(UserInfoKeeper.getCurrentUser().getUser_id(), UserInfoKeeper.getToken(), question_id);
        ObservableDecorator.decorate(getremarkinfoRspObs)
                .subscribe(new SimpleSubscriber<BaseEntity>(this) {
                    @Override
                    public void onNext(BaseEntity base) {
                        super.onNext(base);

                        if (base.getResult() != 0) {
                            Intent intent = new Intent(DetailActivity.this, ModifyNoteActivity.class);
                            intent.putExtra("isNew", true);
                            intent.putExtra("question_id", question_id);
                            intent.putExtra("info", base.getInfo());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        ToastUtils.showToast(DetailActivity.this, "操作失败");
                    }
                });
    }

    /**
     * 获取试题解析
     */
    private void getquestionanalyze(final String question_id, final boolean isShowJx) {
        // Each call rebuilds the whole page from a fresh response; it serves the first load, the
        // answer button and the reload after a note edit.
        Observable<PracticeJXRsp> getquestionanalyzeRspObs = HttpRequest.getApiService()
                .getquestionanalyze(UserInfoKeeper.getCurrentUser().getUser_id(), UserInfoKeeper.getToken(), question_id);
        ObservableDecorator.decorate(getquestionanalyzeRspObs)
                .subscribe(new SimpleSubscriber<PracticeJXRsp>(DetailActivity.this) {
                    @Override
                    public void onNext(PracticeJXRsp base) {
                        super.onNext(base);
                        // Clearing the flag lets onActivityResult start a reload when a note edit
                        // comes back.
                        isLoading = false;

                        if (base != null) {
                            if (base.getResult() != 0) {
                                mBase = base;
                                // Same type split as in onClick: A1, A, A2 and X build a
                                // single-question page, every other type a grouped page.
                                if ("A1".equals(base.getQuestion_type()) || "A".equals(base.getQuestion_type()) ||
                                        "A2".equals(mBase.getQuestion_type()) || "X".equals(base.getQuestion_type())) {
                                    // position keys the option maps for this page.
                                    addView(getSingleView(position, base));
                                } else {
                                    addView(getMutiView(position, base));
                                }

                                // By now addView has replaced the page, so any old panel is
                                // already off screen; only the stale reference is dropped before
                                // the new panel is appended to the fresh page and recorded in
                                // answerView.
                                if (isShowJx) {
                                    if (answerView == null) {
                                    } else {
                                        answerView.removeView(jxView);
                                        answerView = null;
                                    }
                                    answerView = curView;
                                    jxView = getJXView(base);
                                    curView.addView(jxView);
                                }

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Reset on failure too, so a failed load does not block later note
                        // reloads.
                        isLoading = false;
                        ToastUtils.showToast(DetailActivity.this, "操作失败");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 101:
                // Result code 200 from the editor means the note was changed; the question is
                // fetched again with the panel shown so the new note appears.
                if (resultCode == 200) {
                    // 修改了笔记

                    if (isLoading) {
                        // 正在加载,不进行结果响应
                    } else {
                        // 重新获取试题解析
                        getquestionanalyze(mBase.getQuestion_info().getQuestion_id(), true);
                        // Set after the request is started; onNext or onError clears it when the
                        // reply comes.
                        isLoading = true;
                    }
                }
                break;
        }
    }
}
