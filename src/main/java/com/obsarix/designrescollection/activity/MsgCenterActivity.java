/*
 * Shows the current user's messages in a one-column RecyclerView, fetched from the server page by
 * page, with pull-to-refresh and load-more. initData sets up the refresh listener and a
 * LoadMoreAdapter around a MessageCenterAdapter that shares the datas list. onResume runs after
 * onCreate and reloads page 1, so the adapter already exists when the first response arrives.
 * loadData sends the request and, on success, records curPage and passes the response to
 * setResponse, which appends rows, sets the load-more status and shows or hides the no-data text.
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
import com.obsarix.designrescollection.adapter.MessageCenterAdapter;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.constants.CommonConstants;
import com.obsarix.designrescollection.entity.Message;
import com.obsarix.designrescollection.entity.Response.MsgRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_msg_center)
public class MsgCenterActivity extends CommonActivity {

	
	@ViewInject(R.id.rv)
	private RecyclerView rv;

	@ViewInject(R.id.srl)
	private SwipeRefreshLayout srl;


	@ViewInject(R.id.txt_nodata)
	private TextView txt_nodata;

	private LoadMoreAdapter adapter;
	/**
	 * Last page that loaded successfully; load-more asks for curPage+1. It only advances in
	 * onNext, so a failed load-more retries the same page: with curPage 3 a load-more requests 4,
	 * and if that fails the next attempt asks for 4 again.
	 */
	private int curPage=1;
	/**
	 * Shared with MessageCenterAdapter, which renders it; loadData clears it for page 1,
	 * setResponse appends to it and then notifies the adapter.
	 */
	private ArrayList<Message> datas=new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();
	}

	private void initView() {
		initBackTitle("消息");

	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData(1);
	}

	private void initData() {
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(1);
			}
		});
		rv.addItemDecoration(new GridSpacingDecorator(DisplayUtils.dp2px(this, 1)));
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
		rv.setLayoutManager(gridLayoutManager);
		adapter = new LoadMoreAdapter(rv, new MessageCenterAdapter(this,datas), new LoadMoreAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadData(curPage+1);
			}
		});
		rv.setAdapter(adapter);

	}



	/**
	 * 加载数据
	 */
	private void loadData(final int page) {
		String userId = UserInfoKeeper.getCurrentUser().getUser_id();
		String userToken = UserInfoKeeper.getToken();
		showProgressDialog();
		// Page number and page size are sent as strings built by concatenation, so page 2 is sent
		// as "2".
		Observable<MsgRsp> observable = HttpRequest.getApiService().getMsgList(userId, page+"", CommonConstants.COUNT_OF_PAGE+"",userToken);
		ObservableDecorator.decorate(observable).subscribe(new SimpleSubscriber<MsgRsp>(this) {
			@Override
			public void onNext(MsgRsp response) {
				super.onNext(response);
				dismissProgressDialog();
				// A result of 0 counts as failure and goes into onError with the server's message,
				// so the rows and curPage stay unchanged.
				if(response.getResult()==0) {
					onError(new Throwable(response.getErr_msg()));
				}else{
					curPage=page;
					srl.setRefreshing(false);
					// Page 1 (first load, resume or pull-to-refresh) replaces the list, while
					// later pages are appended to it.
					if(page==1){
						datas.clear();
					}

					setResponse(response);
				}

			}

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
				srl.setRefreshing(false);
				dismissProgressDialog();
				// the rows already shown stay
				if(datas.size()==0){
					txt_nodata.setVisibility(View.VISIBLE);
				}else {
					txt_nodata.setVisibility(View.GONE);
				}
			}
		});
	}

	private void setResponse(MsgRsp response) {
		datas.addAll(response.getNotice_list());
		// Status is 1 when the page just received is full (20 items, the page size asked for), so
		// more may follow, and 2 otherwise. For example, a page of 20 gives 1 and one of 13 gives 2.
		adapter.setStatus(response.getNotice_list().size()==CommonConstants.COUNT_OF_PAGE?1:2);
		adapter.notifyDataSetChanged();
		if(datas.size()==0){
			txt_nodata.setVisibility(View.VISIBLE);
		}else {
			txt_nodata.setVisibility(View.GONE);
		}
	}


}
