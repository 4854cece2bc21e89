/*
 * Lists question titles matching a keyword, loading the server's results twenty at a time, and
 * opens a question's detail when a row is tapped. question_list collects every loaded page and
 * feeds both the adapter's titles and the row taps. position is the page value sent with each
 * request. The "more" link appends the next page. A new keyboard search resets the list, adapter,
 * position and the link before querying again.
 */
package com.obsarix.designrescollection.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.entity.Response.QuestionListRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import rx.Observable;

@ContentView(R.layout.activity_search_result)
public class SearchResultActivity extends Activity {

    /**
     * Sent with every request and compared against each response's size to decide whether another
     * page may exist.
     */
    private static final int PAGE_SIZE = 20;
    @ViewInject(R.id.tv_cancle)
    private TextView tv_cancle;

    @ViewInject(R.id.rl_titlebar)
    private View rootTitleView;

    @ViewInject(R.id.txt_more)
    private TextView txt_more;

    @ViewInject(R.id.et_search)
    private EditText et_search;

    @ViewInject(R.id.list_results)
    private ListView list_results;

    private ArrayAdapter mAdapter;

    private String keyword;
    /**
     * Starts at 0 and is sent as the position parameter; each "more" click adds one, and a new
     * keyboard search resets it.
     */
    private int position;

    /**
     * Grows across pages and is cleared only by a new keyboard search.
     */
    private List<QuestionListRsp.Question> question_list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        mAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1);
        list_results.setAdapter(mAdapter);

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        keyword = getIntent().getStringExtra("keyword");
        et_search.setText(keyword);
        // The "more" link stays hidden until a response shows a full page.
        txt_more.setVisibility(View.GONE);
        searchquestion(position, keyword);
    }

    private void searchquestion(int position, String keyword) {
        String userId = UserInfoKeeper.getCurrentUser().getUser_id();
        String token = UserInfoKeeper.getToken();
        Observable<QuestionListRsp> searchquestionRspObs = HttpRequest.getApiService()
                .searchquestion(userId, token, keyword, String.valueOf(position), String.valueOf(PAGE_SIZE));
        ObservableDecorator.decorate(searchquestionRspObs).subscribe(new SimpleSubscriber<QuestionListRsp>(this) {
            @Override
            public void onNext(QuestionListRsp base) {
                super.onNext(base);
                if (base.getResult() == 0) {
                    onError(new Throwable(base.getErr_msg()));
                } else {
                    // New results are appended, then the adapter is rebuilt from the whole list,
                    // so adapter rows line up with question_list indexes.
                    question_list.addAll(base.getQuestion_list());
                    mAdapter.clear();

                    for (QuestionListRsp.Question question : question_list) {
                        mAdapter.add(question.getQuestion_title());
                    }
                    // 不足一页时隐藏"更多"
                    if (base.getQuestion_list().size() < PAGE_SIZE) {
                        // Example: a response of 20 items shows "more" and 7 items hides it. A
                        // final page of exactly 20 leaves it visible, and only the next, shorter
                        // response hides it.
                        txt_more.setVisibility(View.GONE);
                    } else {
                        txt_more.setVisibility(View.VISIBLE);
                    }


                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    @Event(value = R.id.txt_more, type = View.OnClickListener.class)
    private void onClick(View v) {
        // Advances to the next page before requesting it; searchquestion appends that page to the
        // results already shown.
        position++;
        searchquestion(position, keyword);

    }

    @Event(value = R.id.et_search, type = TextView.OnEditorActionListener.class)
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keyword = et_search.getText().toString();
            // Old results are cleared first because searchquestion appends. Without this, the new
            // matches would follow the previous keyword's.
            question_list.clear();
            mAdapter.clear();
            txt_more.setVisibility(View.GONE);
            position = 0;
            searchquestion(position, keyword);
            return true;
        }
        return false;
    }

    @Event(value = R.id.list_results, type = AdapterView.OnItemClickListener.class)
    private void onItemClick2(AdapterView<?> adapterView, View view, int i, long id) {
        // Row i maps into question_list because the adapter is rebuilt from that list in the same
        // order.
        QuestionListRsp.Question item = question_list.get(i);
        Intent intent = new Intent(SearchResultActivity.this, DetailActivity.class);
        intent.putExtra("question_id", item.getQuestion_id());
        startActivity(intent);
    }

}
