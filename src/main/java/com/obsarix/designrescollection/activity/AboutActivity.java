/*
 * Shows an "about us" page whose address comes from the server. onCreate first sets up the back
 * title and configures the WebView, then requests the page URL with the current user's id, token
 * and the app's version name. The returned URL is loaded into that WebView. A progress dialog
 * covers the request: it is dismissed on success, and on error it is dismissed and a failure toast
 * is shown.
 */
package com.obsarix.designrescollection.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.utils.AppUtils;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.AboutUsRsp;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;

/**
 * 关于我们页面，加载服务端返回的地址
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends CommonActivity {

    @ViewInject(R.id.webView)
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before aboutUs so the WebView settings are in place before loadUrl is
        // called in the response.
        initView();
        aboutUs();

    }

    private void aboutUs() {
        showProgressDialog();
        final String versionName = AppUtils.getAppVersionName(AboutActivity.this);
        // Expects a logged-in user to be stored, because the result of getCurrentUser is used
        // without a null check.
        String userId = UserInfoKeeper.getCurrentUser().getUser_id();
        String userToken = UserInfoKeeper.getToken();

        Observable<AboutUsRsp> observable = HttpRequest.getApiService().aboutUs(userId, userToken, versionName);
        ObservableDecorator.decorate(observable).subscribe(new SimpleSubscriber<AboutUsRsp>(this) {
            @Override
            public void onNext(AboutUsRsp response) {
                super.onNext(response);
                // The server's URL is loaded as given, with JavaScript enabled by initContent.
                webView.loadUrl(response.getUrl());
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissProgressDialog();
                showToast("加载失败");
            }
        });

    }

    private void initView() {
        initBackTitle("关于我们");
        initContent();
    }

    private void initContent() {
        // The view is looked up again after injection, and the null check means a layout without
        // this id simply skips the settings.
        webView = (WebView) findViewById(R.id.webView);
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            // An initial scale of 1 percent combined with overview mode and a wide viewport makes
            // the page open zoomed out to fit the screen width.
            webView.setInitialScale(1);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportZoom(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setBuiltInZoomControls(true);

        }
    }
}
