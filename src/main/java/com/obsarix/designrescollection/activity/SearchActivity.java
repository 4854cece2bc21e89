/*
 * Shows search keywords fetched from the server for the current user. A tapped keyword or the
 * typed text is handed to SearchResultActivity, and this screen then closes. The keyword list is
 * loaded once from onCreate; tapping an entry and pressing the keyboard's search action both go
 * through jump2Result.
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
import com.obsarix.designrescollection.entity.Response.KeyWordListRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import rx.Observable;

@ContentView(R.layout.activity_search)
public class SearchActivity extends Activity {

    @ViewInject(R.id.tv_cancle)
    private TextView tv_cancle;

    @ViewInject(R.id.rl_titlebar)
    private View rootTitleView;

    @ViewInject(R.id.et_search)
    private EditText et_search;

    @ViewInject(R.id.list_historys)
    private ListView list_historys;

    private ArrayAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The class extends plain Activity, so xUtils injection is called here. It must run before
        // initView touches the injected views.
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        // A raw ArrayAdapter of strings shown in the platform's one-line item layout; keywords are
        // added to it as they arrive.
        mAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1);
        list_historys.setAdapter(mAdapter);

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        getsearchlist();
    }

    private void getsearchlist() {
        String userId = UserInfoKeeper.getCurrentUser().getUser_id();
        String token = UserInfoKeeper.getToken();
        Observable<KeyWordListRsp> getsearchlistRspObs = HttpRequest.getApiService().getsearchlist(userId, token);
        ObservableDecorator.decorate(getsearchlistRspObs).subscribe(new SimpleSubscriber<KeyWordListRsp>(this) {
            @Override
            public void onNext(KeyWordListRsp base) {
                super.onNext(base);
                // A zero result is routed into onError with the server's message, so
                // SimpleSubscriber's error handling covers both server failures and network
                // failures.
                if(base.getResult() == 0) {
                    onError(new Throwable(base.getErr_msg()));
                } else {
                    List<KeyWordListRsp.Keyword> keyword_list = base.getKeyword_list();
                    // Keywords are appended rather than replacing entries; since the fetch runs
                    // only from onCreate, the list starts empty.
                    for (KeyWordListRsp.Keyword keyword : keyword_list) {
                        mAdapter.add(keyword.getKeyword());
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

    private void jump2Result(String keyword) {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        startActivity(intent);

        // Finishing here removes the search page, so going back from the results skips it.
        finish();
    }

    @Event(value = R.id.et_search, type = TextView.OnEditorActionListener.class)
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is consumed. Other actions return false so the editor keeps
        // its default handling. The text is passed on as typed, even when empty.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = et_search.getText().toString();
            jump2Result(keyword);
            return true;
        }
        return false;
    }

    @Event(value = R.id.list_historys, type = AdapterView.OnItemClickListener.class)
    private void onItemClick1(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter holds only the keyword strings added in getsearchlist, so the cast matches
        // what was stored.
        String keyword = (String) mAdapter.getItem(i);
        jump2Result(keyword);
    }

}
