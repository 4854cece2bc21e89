/*
 * Confirms one purchase passed in through the COURSE_NAME and COURSE_SUM extras and pays for it
 * with Alipay or WeChat. Each route first asks the server for an order, keeps its order number in
 * mOrderNum, and hands the returned payment data to that route's SDK. When the SDK reports
 * success, a notify endpoint is called with that order number; the server's updated user is then
 * stored in UserInfoKeeper and the screen finishes. Alipay results come back through PaymentTask
 * and mHandler. WeChat results come back through iwxCallback, which is registered with WXExam just
 * before the order request and cleared in onDestroy.
 */
package com.obsarix.designrescollection.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.utils.AppUtils;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.BaseEntity;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.PayResult;
import com.obsarix.designrescollection.entity.Response.UserInfoRsp;
import com.obsarix.designrescollection.entity.Response.WXPayRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zbsyxks.exam.wxapi.IWXCallback;
import com.zbsyxks.exam.wxapi.WXExam;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

@ContentView(R.layout.activity_pay_type)
public class PayTypeActivity extends CommonActivity {

	@ViewInject(R.id.rl_catalog)
	private RelativeLayout rl_catalog;
	@ViewInject(R.id.txt_subject_name)
	private TextView txt_subject_name;
	@ViewInject(R.id.txt_member_level)
	private TextView txt_member_level;
	@ViewInject(R.id.txt_indate)
	private TextView txt_indate;
	@ViewInject(R.id.txt_pay_fee)
	private TextView txt_pay_fee;
	@ViewInject(R.id.txt_course_name)
	private TextView txt_course_name;

	@ViewInject(R.id.layout_wx)
	private RelativeLayout layout_wx;
	@ViewInject(R.id.layout_zfb)
	private RelativeLayout layout_zfb;
	@ViewInject(R.id.layout_course)
	private RelativeLayout layout_course;

	// 课程名
	private String courseName;
	// 课程价格
	private String courseSum;
	// 订单号
	private String mOrderNum;
	/**
	 * The Message what code PaymentTask uses when it posts an Alipay result to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Intent extra keys shared with PayCourseInfoActivity and SelectSubjectActivity. COURSE_NAME
	 * holds a class id, and "500" marks the whole-subject purchase.
	 */
	public static String COURSE_NAME = "coursename";
	public static String COURSE_SUM = "coursesum";
	private static final int SDK_AUTH_FLAG = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		initBackTitle("账号等级");

	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the WeChat result holder keeps no callback of a closed screen
		WXExam.getInstance().setIwxCallback(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent has to come before initData, which reads the extras through getIntent; without
		// it a relaunch would still show the old course and price.
		setIntent(intent);
		initData();
	}

	private void initData() {
		String subjectLevel = UserInfoKeeper.getCurrentUser().getUser_level();
		// 科目
		String subjectName = UserInfoKeeper.getBranchInfo().getBranch_name();
		txt_subject_name.setText("科目：" + subjectName);
		// COURSE_NAME must be present, because this method and both order requests call equals on
		// it; an intent without it throws here.
		courseName = getIntent().getStringExtra(COURSE_NAME);
		courseSum = getIntent().getStringExtra(COURSE_SUM);
		txt_pay_fee.setText("需支付￥" + courseSum);
		// 课程名
		txt_course_name.setText(courseName.equals("500") ? "全科购买" : "分科购买");

		// Uses the same level-to-label mapping as the course list screen.
		if ("2".equals(subjectLevel)) {
			// 用户等级
			txt_member_level.setText("部分付费用户");
		} else if ("3".equals(subjectLevel)) {
			txt_member_level.setText("全付费用户");
		} else {
			txt_member_level.setText("普通用户");
		}
		txt_indate.setVisibility(View.GONE);

	}

	@Event(value = { R.id.layout_course, R.id.layout_zfb, R.id.layout_wx }, type = View.OnClickListener.class)
	private void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.layout_zfb:
			getZFBPayInfo();
			break;
		case R.id.layout_wx:
			// 微信支付
			if (!AppUtils.isWeixinAvilible(PayTypeActivity.this)) {
				showToast("请安装微信客户端");
				return;
			}
			// Registered before the order request because the WeChat outcome arrives through
			// WXExam, not through this call. The install check above returns early without
			// registering.
			WXExam.getInstance().setIwxCallback(iwxCallback);
			getWXPayInfo();
			break;
		case R.id.layout_course:
			// Passes both course extras on unchanged, so the next screen works with the same class
			// id and amount.
			Intent intent = new Intent(this, SelectSubjectActivity.class);
			intent.putExtra(COURSE_NAME, courseName);
			intent.putExtra(COURSE_SUM, courseSum);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 支付宝支付
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// Only SDK_PAY_FLAG is handled. msg.obj is the raw payV2 result map posted by
			// PaymentTask.onPostExecute, and only status "9000" leads to the server notify, which
			// uses the order number saved when the order was created.
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 支付成功，通知服务端支付成功
					alipayNotityServer();
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					showToast("支付失败");
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 获取支付宝支付信息并调起支付宝支付
	 */
	private void getZFBPayInfo() {
		showProgressDialog();
		String userId = UserInfoKeeper.getCurrentUser().getUser_id();
		String userToken = UserInfoKeeper.getToken();
		String branch_id = UserInfoKeeper.getBranchInfo().getBranch_id();
		// A whole-subject purchase (class id "500") is sent as section "0" with pay type "1". Any
		// other id is sent as the section itself with pay type "2"; for example, "37" gives
		// section "37" and pay type "2".
		String section_id = courseName.equals("500") ? "0" : courseName;
		String payType = courseName.equals("500") ? "1" : "2";
		Observable<BaseEntity> loginRspObs = HttpRequest.getApiService()
				.getAliPayInfo(userId, userToken, branch_id, section_id,
						payType);
		ObservableDecorator.decorate(loginRspObs).subscribe(
				new SimpleSubscriber<BaseEntity>(this) {
					@Override
					public void onNext(BaseEntity response) {
						super.onNext(response);
						dismissProgressDialog();
						// A result of 0 is forwarded to this subscriber's onError, which shows the
						// server message, or the generic failure text when that message is empty.
						if (response.getResult() == 0) {
							// 失败的处理
							onError(new Throwable(response.getErr_msg()));
						} else {
							// 保存支付宝的订单号
							mOrderNum = response.getOrderNo();
							// mOrderNum is set before the task starts because alipayNotityServer
							// reads it once the pay result arrives.
							PaymentTask mAlipay = new PaymentTask();
							mAlipay.execute(response.getPay_str());
						}
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						dismissProgressDialog();
						if (!TextUtils.isEmpty(throwable.getMessage())) {
							showToast(throwable.getMessage());
						} else {
							showToast("支付失败");
						}
					}
				});
	}

	/**
	 * payV2 returns its result map only when the payment flow ends, so it runs in doInBackground,
	 * off the UI thread. onPostExecute then hands the map to mHandler on the UI thread.
	 */
	class PaymentTask extends AsyncTask<String, Void, Map<String, String>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Map<String, String> doInBackground(String... params) {
			String paymentRequest = params[0];
			PayTask alipay = new PayTask(PayTypeActivity.this);
			Map<String, String> result = alipay.payV2(paymentRequest, true);
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, String> data) {
			dismissProgressDialog();
			// Wrapping the map in a Message routes it through handleMessage, the one place the
			// Alipay status is checked.
			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}

	// 微信支付请求
	public IWXCallback iwxCallback = new IWXCallback() {

		@Override
		public void getWXinfo(String result) {
		}

		// WeChat reports its outcome as a string. "0" is taken as paid and triggers wxNotityServer
		// with mOrderNum; any other value shows the failure toast.
		@Override
		public void getWXPayinfo(String result) {
			dismissProgressDialog();
			if ("0".equals(result)) {
				// 支付成功，获得用户信息
				wxNotityServer();

			} else {
				showToast("支付失败");
			}
		}
	};

	/**
	 * wx支付,调起微信支付
	 */
	private void wxPayInfo(String partnerid, String prepayid, String noncestr,
			String timestamp, String sign) {
		// Builds a PayReq from the server's order parameters and sends it to the WeChat app. The
		// outcome arrives later in getWXPayinfo, so the progress dialog opened here stays up until
		// that callback dismisses it.
		showProgressDialog();
		IWXAPI mWxApi = WXAPIFactory.createWXAPI(this,
				"YOUR_WX_APP_ID", true);
		mWxApi.registerApp("YOUR_WX_APP_ID");
		if (mWxApi != null) {

			PayReq req = new PayReq();
			req.appId = "YOUR_WX_APP_ID";
			try {
				req.partnerId = partnerid;
				req.prepayId = prepayid;
				req.nonceStr = noncestr;
				req.timeStamp = timestamp;
				// The package value is the fixed string "Sign=WXPay"; every other field comes
				// straight from the server's WXPayInfo.
				req.packageValue = "Sign=WXPay";
				req.sign = sign;
			} catch (Exception e) {
				e.printStackTrace();
			}
			mWxApi.sendReq(req);
			Log.d("OkHttp", "发起微信支付申请");
		}
	}

	/**
	 * 微信支付流程
	 */
	private void getWXPayInfo() {
		showProgressDialog();
		String userId = UserInfoKeeper.getCurrentUser().getUser_id();
		String userToken = UserInfoKeeper.getToken();
		String branch_id = UserInfoKeeper.getBranchInfo().getBranch_id();
		// Uses the same section and pay-type mapping as getZFBPayInfo.
		String section_id = courseName.equals("500") ? "0" : courseName;
		String payType = courseName.equals("500") ? "1" : "2";
		Observable<WXPayRsp> loginRspObs = HttpRequest.getApiService()
				.getWXPayInfo(userId, userToken, branch_id, section_id,
						payType);
		ObservableDecorator.decorate(loginRspObs).subscribe(
				new SimpleSubscriber<WXPayRsp>(this) {
					@Override
					public void onNext(WXPayRsp response) {
						super.onNext(response);
						dismissProgressDialog();
						if (response.getResult() == 0) {
							// 失败的处理
							onError(new Throwable(response.getErr_msg()));
						} else {
							// Saved before the WeChat request goes out, because wxNotityServer
							// later sends it to confirm this order.
							mOrderNum = response.getOrderNo();
							// 生成订单成功，调起微信支付
							WXPayRsp.WXPayInfo wxPayInfo = response.getPay_params();
							wxPayInfo(wxPayInfo.getPartnerid(),
									wxPayInfo.getPrepayid(),
									wxPayInfo.getNoncestr(),
									wxPayInfo.getTimestamp(),
									wxPayInfo.getSign());
						}
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						dismissProgressDialog();
						if (!TextUtils.isEmpty(throwable.getMessage())) {
							showToast(throwable.getMessage());
						} else {
							showToast("支付失败");
						}
					}
				});
	}

	/**
	 * 支付宝支付完成后向服务器发送消息要改变账户状态
	 */
	private void alipayNotityServer() {
		// Confirms the Alipay order with the server. On success the returned user replaces the
		// stored one, so screens that read UserInfoKeeper show the new level, and this screen
		// closes.
		showProgressDialog();
		String userId = UserInfoKeeper.getCurrentUser().getUser_id();
		String userToken = UserInfoKeeper.getToken();
		String orderNum = mOrderNum;
		Observable<UserInfoRsp> loginRspObs = HttpRequest.getApiService()
				.zfbNotifyServer(userId, userToken, orderNum);
		ObservableDecorator.decorate(loginRspObs).subscribe(
				new SimpleSubscriber<UserInfoRsp>(this) {
					@Override
					public void onNext(UserInfoRsp response) {
						super.onNext(response);
						dismissProgressDialog();
						if (response.getResult() == 0) {
							// 失败的处理
							onError(new Throwable(response.getErr_msg()));
						} else {
							// 存储用户信息
							UserInfoKeeper
									.setCurrentUser(response.getUser_info());
							showToast("支付成功");
							finish();
						}
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						dismissProgressDialog();
						if (!TextUtils.isEmpty(throwable.getMessage())) {
							showToast(throwable.getMessage());
						} else {
							showToast("支付失败");
						}
					}
				});
	}

	/**
	 * 微信支付成功之后向服务器端发送信息
	 */
	private void wxNotityServer() {
		// Same confirmation as alipayNotityServer, sent to the WeChat notify endpoint with the
		// order number from getWXPayInfo.
		showProgressDialog();
		String userId = UserInfoKeeper.getCurrentUser().getUser_id();
		String userToken = UserInfoKeeper.getToken();
		String orderNum = mOrderNum;
		Observable<UserInfoRsp> loginRspObs = HttpRequest.getApiService()
				.wxNotifyServer(userId, userToken, orderNum);
		ObservableDecorator.decorate(loginRspObs).subscribe(
				new SimpleSubscriber<UserInfoRsp>(this) {
					@Override
					public void onNext(UserInfoRsp response) {
						super.onNext(response);
						dismissProgressDialog();
						if (response.getResult() == 0) {
							// 失败的处理
							onError(new Throwable(response.getErr_msg()));
						} else {
							// 存储用户信息
							UserInfoKeeper
									.setCurrentUser(response.getUser_info());
							showToast("支付成功");
							finish();
						}
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						dismissProgressDialog();
						if (!TextUtils.isEmpty(throwable.getMessage())) {
							showToast(throwable.getMessage());
						} else {
							showToast("支付失败");
						}
					}
				});
	}

}
