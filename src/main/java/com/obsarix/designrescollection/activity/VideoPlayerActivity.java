/*
 * Plays the video whose address arrives in the "mediaURL" intent extra, full screen and in
 * landscape. The window features are requested before x.view().inject(this) sets the content view
 * from @ContentView, as Android requires them to come before the content is set.
 */
package com.obsarix.designrescollection.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.obsarix.designrescollection.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_video)
public class VideoPlayerActivity extends Activity {

    @ViewInject(R.id.videoView)
    private VideoView videoView;

    private String mediaURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        x.view().inject(this);
        mediaURL = getIntent().getStringExtra("mediaURL");
        videoView.setVideoPath(mediaURL);
        videoView.start();
    }

    @Override
    protected void onResume() {
        // Only asks for landscape when it is not already requested, so an orientation request is
        // not repeated on every resume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 使播放器始终保持横屏状态
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

}
