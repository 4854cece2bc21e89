/*
 * Shows the user's purchase list in a one-column RecyclerView, reusing the message-centre layout
 * and its rv, srl and txt_nodata views. Unlike the message list it has no paging: loadData always
 * fetches the whole list, and pull-to-refresh and load-more both just call it again. onCreate
 * calls initData before the first loadData, so the adapter exists when the response arrives.
 * onResume adds nothing, so returning to the screen does not reload the list.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsarix.bdcodehelper.adapter.LoadMoreAdapter;
import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.utils.DisplayUtils;
import com.obsarix.bdcodehelper.view.GridSpacingDecorator;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.adapter.OrderListAdapter;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.OrderListRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_msg_center)
public class MyOrderListActivity extends CommonActivity {


    @ViewInject(R.id.rv)
    private RecyclerView rv;

    @ViewInject(R.id.srl)
    private SwipeRefreshLayout srl;


    @ViewInject(R.id.txt_nodata)
    private TextView txt_nodata;

    private LoadMoreAdapter adapter;
    private int curPage = 1;
    /**
     * Shared with OrderListAdapter; it is emptied at the start of each load and refilled with a
     * single response's orders, so it never accumulates across requests.
     */
    private ArrayList<OrderListRsp.OrderList> datas = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
        loadData();
    }

    private void initView() {
        initBackTitle("购买列表");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        rv.addItemDecoration(new GridSpacingDecorator(DisplayUtils.dp2px(this, 1)));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        rv.setLayoutManager(gridLayoutManager);
        adapter = new LoadMoreAdapter(rv, new OrderListAdapter(this, datas), new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        rv.setAdapter(adapter);

    }


    /**
     * 加载数据
     */
    private void loadData() {
        String userId = UserInfoKeeper.getCurrentUser().getUser_id();
        String userToken = UserInfoKeeper.getToken();
        showProgressDialog();
        // Emptied before the request goes out; the rows are redrawn only when setResponse calls
        // notifyDataSetChanged.
        datas.clear();
        Observable<OrderListRsp> observable = HttpRequest.getApiService().getOrderlist(userId, userToken);
        ObservableDecorator.decorate(observable).subscribe(new SimpleSubscriber<OrderListRsp>(this) {
            @Override
            public void onNext(OrderListRsp response) {
                super.onNext(response);
                dismissProgressDialog();
                // A result of 0 goes into onError with the server message, which also stops the
                // refresh spinner and closes the dialog.
                if (response.getResult() == 0) {
                    onError(new Throwable(response.getErr_msg()));
                } else {
                    srl.setRefreshing(false);
                    setResponse(response);
                }

            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                srl.setRefreshing(false);
                dismissProgressDialog();
                // Because the list is emptied here, the size check below takes its first branch,
                // so the no-data text is shown after any error.
                datas.clear();
                if (datas.size() == 0) {
                    txt_nodata.setVisibility(View.VISIBLE);
                } else {
                    txt_nodata.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setResponse(OrderListRsp response) {
        datas.clear();
        datas.addAll(response.getOrder_list());
        // Status is 1 when exactly 20 orders arrived and 2 otherwise, so 20 orders give 1 and 7
        // give 2. Here the count covers the whole list, and 20 is written as a literal rather than
        // taken from the page-size constant.
        adapter.setStatus(datas.size() == 20 ? 1 : 2);
        adapter.notifyDataSetChanged();
        if (datas.size() == 0) {
            txt_nodata.setVisibility(View.VISIBLE);
        } else {
            txt_nodata.setVisibility(View.GONE);
        }
    }


}
