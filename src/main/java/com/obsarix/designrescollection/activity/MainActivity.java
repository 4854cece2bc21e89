/*
 * Drives the home screen of a question-practice app. On creation it binds the title bar, the
 * statistics panel and the practice entries, attaches a sliding side menu and asks the server
 * whether a newer app version exists. Every onResume first draws the statistics from the branch
 * info cached in UserInfoKeeper. It then requests fresh branch info, which replaces the cache and
 * triggers a redraw, and requests the subject list, whose entries are stored as view tags. One
 * shared click listener routes taps by view id; the practice and exam entries act only once the
 * subject request has set their tag.
 */
package com.obsarix.designrescollection.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.slide.SlidingMenu;
import com.obsarix.bdcodehelper.utils.AppUtils;
import com.obsarix.bdcodehelper.utils.DialogUtils;
import com.obsarix.bdcodehelper.view.ColorfulRingProgressView;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.BaseActivity;
import com.obsarix.designrescollection.constants.CommonConstants;
import com.obsarix.designrescollection.entity.AppInfo;
import com.obsarix.designrescollection.entity.Response.BranchInfoRsp;
import com.obsarix.designrescollection.entity.Response.SubjectListRsp;
import com.obsarix.designrescollection.fragment.SlideFragment;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UpdateUtils;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import java.text.DecimalFormat;
import java.util.List;

import rx.Observable;

public class MainActivity extends BaseActivity {

	private RelativeLayout titleView;
	private SlidingMenu mSlidingMenu = null; // 侧滑容纳容器

	private ImageView loginHead;
	private TextView txtTitle;
	private ImageView ivSearch;

	/**
	 * Statistics panel: the ring and txtPercent show answer accuracy, and the text views show
	 * counts taken from the cached branch info.
	 */
	private ColorfulRingProgressView mProgressView;
	private TextView txtPercent;
	private TextView txt_finished_subject;
	private TextView txt_finished_right;
	private LinearLayout layout_error;
	private LinearLayout layout_note;

	private LinearLayout layout_favorite;
	private TextView txt_error;
	private TextView txt_note;
	private TextView txt_favorite;
	private TextView txt_time;

	/**
	 * Practice and exam entries whose labels and tags are filled by getSubject.
	 */
	private LinearLayout layout_chapter;
	private LinearLayout layout_history;
	private LinearLayout layout_compre;
	private LinearLayout layout_simulation;
	private RelativeLayout layout_simulation_exam;
	private RelativeLayout layout_guide;
	private TextView txt_chapter;
	private TextView txt_history;
	private TextView txt_compre;
	private TextView txt_simulation;
	private TextView txt_simulation_exam;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Views are looked up once here; onResume runs after onCreate and relies on these fields
		// already being set.
		initView();
		checkAppVersion();
	}

	/**
	 * 检查版本更新
	 */
	private void checkAppVersion() {
		// The installed version code is sent as a string and kept for the comparison below. The
		// dialog is offered only when it is strictly lower than the server's latest, e.g.
		// installed 12 against latest 13 shows it, while 13 against 13 does not.
		final int currentCode = AppUtils.getAppVersionCode(this);

		Observable<AppInfo> getSubRspObs = HttpRequest.getApiService().getAppUpdateInfo(currentCode+"");
		ObservableDecorator.decorate(getSubRspObs).subscribe(new SimpleSubscriber<AppInfo>(this) {
			@Override
			public void onNext(AppInfo appInfo) {
				super.onNext(appInfo);

				// A result of 0 marks a failed request; the server's message is passed into this
				// subscriber's own onError, the same path a transport failure takes.
				if(appInfo.getResult() == 0) {
					onError(new Throwable(appInfo.getErr_msg()));
				} else {
					if(currentCode < appInfo.getLastVersion()) {
						// 当前版本可更新
						UpdateUtils.showUpdateConfirmDialog(MainActivity.this, appInfo);
					}
				}
			}

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
			}
		});
	}

	private void initView() {
		// 打开双击退出的开关
		setCouldDoubleBackExit(true);
		
		// 标题栏
		titleView = (RelativeLayout) findViewById(R.id.rl_titlebar);

		// These lookups are scoped to the title bar's subtree rather than the whole content view.
		loginHead = (ImageView) titleView.findViewById(R.id.titlebar_iv_left);
		txtTitle = (TextView) titleView.findViewById(R.id.titlebar_tv);
		ivSearch = (ImageView) titleView.findViewById(R.id.titlebar_iv_right);

		// 个人中心
		mProgressView = (ColorfulRingProgressView) findViewById(R.id.crpv);
		txtPercent = (TextView) findViewById(R.id.tvPercent);
		txt_finished_subject = (TextView) findViewById(R.id.txt_finished_subject);
		txt_finished_right = (TextView) findViewById(R.id.txt_finished_right);
		layout_error = (LinearLayout) findViewById(R.id.layout_error);
		layout_note = (LinearLayout) findViewById(R.id.layout_note);

		layout_favorite = (LinearLayout) findViewById(R.id.layout_favorite);
		txt_error = (TextView) findViewById(R.id.txt_error);
		txt_note = (TextView) findViewById(R.id.txt_note);
		txt_favorite = (TextView) findViewById(R.id.txt_favorite);
		txt_time = (TextView) findViewById(R.id.txt_time);

		//能力提升
		layout_chapter = (LinearLayout) findViewById(R.id.layout_chapter);
		layout_history = (LinearLayout) findViewById(R.id.layout_history);
		layout_compre = (LinearLayout) findViewById(R.id.layout_compre);
		layout_simulation = (LinearLayout) findViewById(R.id.layout_simulation);

		//模拟考试
		layout_simulation_exam = (RelativeLayout) findViewById(R.id.layout_simulation_exam);
		layout_guide = (RelativeLayout) findViewById(R.id.layout_guide);

		txt_chapter = (TextView) findViewById(R.id.txt_chapter);
		txt_history = (TextView) findViewById(R.id.txt_history);
		txt_compre = (TextView) findViewById(R.id.txt_compre);
		txt_simulation = (TextView) findViewById(R.id.txt_simulation);
		txt_simulation_exam = (TextView) findViewById(R.id.txt_simulation_exam);

		// Every clickable view shares mOnClickListener, which dispatches on view id, so a view
		// wired here needs a matching case there.
		mProgressView.setOnClickListener(mOnClickListener);
		loginHead.setOnClickListener(mOnClickListener);
		ivSearch.setOnClickListener(mOnClickListener);
		layout_error.setOnClickListener(mOnClickListener);
		layout_note.setOnClickListener(mOnClickListener);
		layout_favorite.setOnClickListener(mOnClickListener);

		layout_chapter.setOnClickListener(mOnClickListener);
		layout_history.setOnClickListener(mOnClickListener);
		layout_compre.setOnClickListener(mOnClickListener);
		layout_simulation.setOnClickListener(mOnClickListener);
		layout_simulation_exam.setOnClickListener(mOnClickListener);
		layout_guide.setOnClickListener(mOnClickListener);
		initSlideMenu();
	}

	/**
	 * Renders the panel purely from UserInfoKeeper.getBranchInfo(). It runs from onResume with the
	 * cached info and again after refreshData stores the server's copy.
	 */
	private void initData() {

		loginHead.setImageResource(R.mipmap.activity_main_head);
		loginHead.setVisibility(View.VISIBLE);
		ivSearch.setImageResource(R.mipmap.activity_main_search);
		ivSearch.setVisibility(View.VISIBLE);

		String answer_num = UserInfoKeeper.getBranchInfo().getAnswer_num();
		String right_num = UserInfoKeeper.getBranchInfo().getRight_num();
		// Missing counts become "0", so the parsing and the formatted strings below always have a
		// value.
		if(TextUtils.isEmpty(answer_num)){ answer_num = "0";}
		if(TextUtils.isEmpty(right_num)){ right_num = "0";}

		double right = 0.0;
		int wrong = 0;
		DecimalFormat df = new DecimalFormat("######0.00");
		// Accuracy is right divided by answered, and wrong is their difference. For example, 40
		// answered with 30 right gives 0.75, shown as 75.00% with 10 wrong. With zero answered the
		// division is skipped and 0% is shown.
		if(Integer.valueOf(answer_num)>0){
			right = Double.valueOf(right_num)/Double.valueOf(answer_num);
			wrong = Integer.valueOf(answer_num) - Integer.valueOf(right_num);
			txtPercent.setText("正确率\n\t"+ df.format(100*right) +"%");
			// The percentage goes through a string to a float, e.g. 100*0.75 becomes 75.0f.
			mProgressView.setPercent(Float.valueOf(""+100*right));
		}else{
			txtPercent.setText("正确率\n\t0%");
			mProgressView.setPercent(Float.valueOf("0"));
		}
		txt_finished_subject.setText(getString(R.string.activity_main_finished, answer_num));
		txt_finished_right.setText(getString(R.string.activity_main_right, right_num));
		txt_time.setText(getString(R.string.activity_main_time, UserInfoKeeper.getBranchInfo().getBranch_time()));
		txt_error.setText(getString(R.string.activity_main_error, wrong+""));
		txt_favorite.setText(getString(R.string.activity_main_favorite, UserInfoKeeper.getBranchInfo().getCollection_num()));
		txt_note.setText(getString(R.string.activity_main_note, UserInfoKeeper.getBranchInfo().getMark_num()));


		// Animates the ring's "percent" property from 0 up to the value just set, over one second
		// at constant speed; ObjectAnimator reaches setPercent through that property name.
		ObjectAnimator anim = ObjectAnimator.ofFloat(mProgressView, "percent", 0.0f, mProgressView.getPercent());
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(1000);
		anim.start();
	}

	/**
	 * 能力提升模块
	 */
	private void getSubject(){
		// Fetches the subject classes for the current user and branch using the stored id and
		// token.
		Observable<SubjectListRsp> getSubRspObs = HttpRequest.getApiService().getsubjectclass(
				UserInfoKeeper.getCurrentUser().getUser_id(),
				UserInfoKeeper.getToken(),
				"0",
				UserInfoKeeper.getBranchInfo().getBranch_id());
		ObservableDecorator.decorate(getSubRspObs).subscribe(new SimpleSubscriber<SubjectListRsp>(this) {
			@Override
			public void onNext(SubjectListRsp subjectListRsp) {
				super.onNext(subjectListRsp);

				if(subjectListRsp.getResult() == 0) {
					onError(new Throwable(subjectListRsp.getErr_msg()));
				} else {
					// Each non-null subject with a name fills one slot. Non-exam entries (is_exam
					// "N") go to the chapter, past-paper, comprehensive or simulation slot whose
					// keyword the name contains, tested in that order so the first match wins.
					// Names matching none are ignored. Any other is_exam value fills the mock exam
					// slot. A later subject for the same slot overwrites an earlier one.
					List<SubjectListRsp.Subject> subs = subjectListRsp.getClass_list();
					for(SubjectListRsp.Subject sub : subs){
						if(sub != null){
							String name = sub.getClass_name();
							if(!TextUtils.isEmpty(name)){
								if("N".equals(sub.getIs_exam())){
									if(name.contains("章节")) {
										txt_chapter.setText(name);
										// The subject is kept as the tag so the click listener can
										// read its name, id and exam time.
										layout_chapter.setTag(sub);
									}else if(name.contains("历年")) {
										txt_history.setText(name);
										layout_history.setTag(sub);
									}else if(name.contains("综合")) {
										txt_compre.setText(name);
										layout_compre.setTag(sub);
									}else if(name.contains("模拟")){
										txt_simulation.setText(name);
										layout_simulation.setTag(sub);
									}
								}else{
									txt_simulation_exam.setText(name);
									layout_simulation_exam.setTag(sub);
								}
							}
						}
					}
				}
			}

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
			}
		});

	}
	/**
	 * 初始化侧滑
	 */
	public void initSlideMenu() {
		// The behind view and menu layouts are set before the fragment is placed into menu_frame.
		setBehindContentView(R.layout.frag_main_slidemenu);

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(0);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置菜单宽度
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(0);// 设置手势模式

		// The transaction commit is asynchronous, so the fragment attaches after this method
		// returns.
		SlideFragment slideFragment = new SlideFragment();
		mSlidingMenu.setMenu(R.layout.sliding_menu);
		getSupportFragmentManager().beginTransaction().
				replace(R.id.menu_frame, slideFragment).commit();
	}

	/**
	 * Both buttons cast the clicked view's tag to Dialog and dismiss it; only the confirm button
	 * then opens PayCourseInfoActivity.
	 */
	private void showPurchaseDialog() {
		DialogUtils.showYesNoDialog(this,
				"普通用户无法使用题目检索功能，\n请购买相关试题再使用本功能",
				"立刻购买", "稍候再说",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
						Intent intent = new Intent(MainActivity.this, PayCourseInfoActivity.class);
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

	/**
	 * Only user level "1" is blocked, showing the purchase dialog and returning false. Any other
	 * level, including null, returns true so the caller proceeds.
	 */
	private boolean checkUser() {
		// VIP用户跳转到试题选择界面
		// 普通用户提示付费
		String subjectLevel = UserInfoKeeper.getCurrentUser().getUser_level();
		boolean isNormalUser = "1".equals(subjectLevel);

		if(isNormalUser) {
			// 自动弹出付费功能
			showPurchaseDialog();
			return false;
		}

		return true;
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_iv_left:// 点击左上角用户图标
				toggle();
				break;
			case R.id.titlebar_iv_right:// 点击右上角搜索图标
				if(checkUser()) {
					intent2Activity(SearchActivity.class);
				}
				break;

			// Tapping the ring replays the same 0-to-current animation that initData starts.
			case R.id.crpv:
				ObjectAnimator anim = ObjectAnimator.ofFloat(v, "percent", 0.0f, ((ColorfulRingProgressView) v).getPercent());
				anim.setInterpolator(new LinearInterpolator());
				anim.setDuration(1000);
				anim.start();
				break;
			// Wrong answers and favorites share MyFavorListActivity and are told apart by the
			// userClassType extra.
			case R.id.layout_error:
				Intent intent = new Intent(MainActivity.this, MyFavorListActivity.class);
				intent.putExtra("userClassType", CommonConstants.UserClassType.WRONG);
				startActivity(intent);
				break;

			case R.id.layout_note:
				intent2Activity(MyNoteListActivity.class);
				break;

			case R.id.layout_favorite:
				Intent intent2 = new Intent(MainActivity.this, MyFavorListActivity.class);
				intent2.putExtra("userClassType", CommonConstants.UserClassType.FAVOR);
				startActivity(intent2);
				break;

			case R.id.layout_chapter://章节练习
			case R.id.layout_history://历年真题
			case R.id.layout_compre://综合试题
			case R.id.layout_simulation://模拟题
				// A null tag means getSubject has not yet filled this slot, so the tap does
				// nothing.
				if(v.getTag()!=null){
					Intent intent1 = new Intent(MainActivity.this, PracListOneActivity.class);
					intent1.putExtra("subName", ((SubjectListRsp.Subject)v.getTag()).getClass_name());
					intent1.putExtra("subId", ((SubjectListRsp.Subject)v.getTag()).getClass_id());
					startActivity(intent1);
				}
				break;
			case R.id.layout_simulation_exam:
				if(v.getTag()!=null){
					Intent intent1 = new Intent(MainActivity.this, MockExamActivity.class);
					intent1.putExtra("subName", ((SubjectListRsp.Subject)v.getTag()).getClass_name());
					intent1.putExtra("subId", ((SubjectListRsp.Subject)v.getTag()).getClass_id());
					// The exam entry also forwards exam_time, which MockExamActivity checks before
					// starting an exam.
					intent1.putExtra("exam_time", ((SubjectListRsp.Subject)v.getTag()).getExam_time());
					startActivity(intent1);
				}
				break;
			case R.id.layout_guide:
				intent2Activity(ExamGuideListActivity.class);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Cached data is shown at once; refreshData then reloads it and calls initData again on
		// success, so the panel can be drawn twice per resume.
		initData();
		String projectName = UserInfoKeeper.getBranchInfo().getBranch_name();
		txtTitle.setText(projectName);
		refreshData();
		// Runs on every resume, so slot labels and tags are refreshed whenever the screen returns.
		getSubject();
	}

	private void refreshData() {
		String userId = UserInfoKeeper.getCurrentUser().getUser_id();
		String userToken = UserInfoKeeper.getToken();
		String branch_id = UserInfoKeeper.getBranchInfo().getBranch_id();

		// The dialog is dismissed in both onNext and onError, so every outcome closes it.
		showProgressDialog();
		Observable<BranchInfoRsp> getSubRspObs = HttpRequest.getApiService().getBranchInfo(userId, userToken, branch_id);
		ObservableDecorator.decorate(getSubRspObs).subscribe(new SimpleSubscriber<BranchInfoRsp>(this) {
			@Override
			public void onNext(BranchInfoRsp branchInfo) {
				super.onNext(branchInfo);
				dismissProgressDialog();

				if(branchInfo.getResult() == 0) {
					onError(new Throwable(branchInfo.getErr_msg()));
				} else {
					// The server's branch info replaces the cache before initData reads it.
					UserInfoKeeper.setBranchInfo(branchInfo.getBranch_info());
					initData();
				}
			}

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
				dismissProgressDialog();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
