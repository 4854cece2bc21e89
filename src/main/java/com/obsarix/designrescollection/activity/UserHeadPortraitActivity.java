/*
 * Lets the user replace their avatar. On API 23 and above it first requests storage and camera
 * permissions, and a tap opens ImageUtils' picker. onActivityResult chains camera or gallery
 * result, then crop, then the crop result into uploadUserAvatarImage. fileUpload decodes the
 * cropped image with Glide at the ImageView's size, Base64-encodes the bytes and posts them with
 * the user id and token as text parts. On success the subscriber writes the new logo URL into the
 * cached user and redraws it; the avatar shown is also reloaded from UserInfoKeeper on every
 * onResume.
 */
package com.obsarix.designrescollection.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obsarix.bdcodehelper.net.ObservableDecorator;
import com.obsarix.bdcodehelper.utils.ImageUtils;
import com.obsarix.designrescollection.R;
import com.obsarix.designrescollection.base.CommonActivity;
import com.obsarix.designrescollection.entity.Response.FileUploadRsp;
import com.obsarix.designrescollection.entity.UserInfo;
import com.obsarix.designrescollection.net.GlideHelper;
import com.obsarix.designrescollection.net.HttpRequest;
import com.obsarix.designrescollection.net.SimpleSubscriber;
import com.obsarix.designrescollection.utils.UserInfoKeeper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observable;
import rx.Subscriber;

/**
 * 修改头像
 */
@ContentView(R.layout.activity_user_head_portrait)
public class UserHeadPortraitActivity extends CommonActivity {

	/**
	 * Tapping it opens the camera/gallery picker dialog.
	 */
	@ViewInject(R.id.ll_avatar)
	private Button ll_avatar;
	@ViewInject(R.id.iv_head_portrait)
	private ImageView iv_head_portrait;

	/**
	 * Loaded in onResume. A successful upload changes its logo URL and writes it back to
	 * UserInfoKeeper.
	 */
	private UserInfo currentUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runtime permissions exist only from API 23; below that, the install-time grants apply
		// and nothing is asked.
		if (Build.VERSION.SDK_INT >= 23) {
			int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int hasReadPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
			List<String> permissions = new ArrayList<String>();

			if (hasWritePermission != PackageManager.PERMISSION_GRANTED)
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasReadPermission != PackageManager.PERMISSION_GRANTED)
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			if (hasCameraPermission != PackageManager.PERMISSION_GRANTED)
				permissions.add(Manifest.permission.CAMERA);

			// Only permissions not yet granted are requested; if all three are held, no prompt
			// appears. The answer comes back to onRequestPermissionsResult with request code 1.
			if (!permissions.isEmpty())
				requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
		}

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		currentUser = UserInfoKeeper.getCurrentUser();
		showUserAvatar();
	}

	private void showUserAvatar() {
		if (currentUser != null) {
			GlideHelper.showAvatar(this, currentUser.getLogo_url(),
					iv_head_portrait);
		}
	}


	private void initView() {
		initBackTitle("修改头像");
	}

	private void uploadUserAvatarImage(Uri uri) {
		showProgressDialog();
		// The user id comes from UserInfoKeeper directly, not from the currentUser field.
		String userId = UserInfoKeeper.getCurrentUser().getUser_id();
		// Glide's toBytes() compresses as JPEG by default, which matches this fixed type.
		String pic_type = "jpg";
		String user_token = UserInfoKeeper.getToken();
		// The image view's current width and height become Glide's target size, so the uploaded
		// bitmap is scaled to about the displayed size.
		fileUpload(UserHeadPortraitActivity.this, uri,
				iv_head_portrait.getWidth(), iv_head_portrait.getHeight(),
				new SimpleSubscriber<FileUploadRsp>(this) {
					@Override
					public void onNext(FileUploadRsp fileUpload) {
						super.onNext(fileUpload);
						dismissProgressDialog();
						// A result of 0 means the server rejected the upload. It is routed into
						// this subscriber's own onError so the failure path (dismiss and toast)
						// stays in one place.
						if (fileUpload.getResult() == 0) {
							onError(new Throwable(fileUpload.getErr_msg()));
						} else {
							showToast("上传头像成功");
							// Logs the returned URL at error level under the tag OkHttp.
							Log.e("OkHttp",fileUpload.getLogo_url());
							// 设置用户User实体类
							currentUser.setLogo_url(fileUpload.getLogo_url());
							// 用户资料存储类
							UserInfoKeeper.setCurrentUser(currentUser);

							// 更新界面显示
							GlideHelper.showAvatar(
									UserHeadPortraitActivity.this,
									currentUser.getLogo_url(), iv_head_portrait);
						}
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						dismissProgressDialog();
						showToast("上传头像失败");
					}
				}, userId, pic_type, user_token);
	}

	@Event(type = View.OnClickListener.class, value = { R.id.ll_avatar, })
	private void clickMethod(View v) {
		switch (v.getId()) {
		case R.id.ll_avatar:
			// 上传图片
			ImageUtils.showImagePickDialog(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so backing out of camera, gallery or crop does
		// nothing.
		if (resultCode == Activity.RESULT_OK) {
			Uri imageUri;

			// requestCode分别为拍照、选择图片、图片裁剪获得的状态代码
			switch (requestCode) {
			case ImageUtils.GET_IMAGE_BY_CAMERA:

				// The camera writes to the Uri ImageUtils prepared before launching it, so the
				// result intent is not read here.
				imageUri = ImageUtils.imageUriFromCamera;
				if (imageUri != null)
					ImageUtils.cropImage(this, imageUri);
				break;

			case ImageUtils.GET_IMAGE_FROM_PHONE:
				// The gallery returns the picked image's Uri in the result intent, which may be
				// missing.
				imageUri = null;
				if (data != null)
					imageUri = data.getData();
				if (imageUri != null)
					ImageUtils.cropImage(this, imageUri);
				break;

			case ImageUtils.CROP_IMAGE:
				// Cropping writes to ImageUtils.cropImageUri, which is uploaded as is.
				uploadUserAvatarImage(ImageUtils.cropImageUri);
				break;
			}
		}

	}

	/**
	 * 上传用户头像图片
	 *
	 * @param userId
	 *            用户id
	 * @param uri
	 *            图片uri路径
	 * @param pic_type
	 *            后缀
	 */
	public void fileUpload(Context context, Uri uri, int reqW, int reqH,
                           Subscriber<FileUploadRsp> call, final String userId, final String pic_type,
                           final String user_token) {
		// 请求服务
		final HttpRequest.AppService service = HttpRequest.getApiService();

		// Glide loads and decodes asynchronously. The network request is only created inside
		// onResourceReady, after decoding has finished.
		Glide.with(context).load(uri).asBitmap().toBytes()
				.into(new SimpleTarget<byte[]>(reqW, reqH) {
					@Override
					public void onResourceReady(byte[] resource,
                                                GlideAnimation<? super byte[]> glideAnimation) {
						// 创建请求参数Map
						Map<String, RequestBody> params = new HashMap<>();
						// Each field goes as a text/plain part built by toRequestBody.
						params.put("user_id", toRequestBody(userId));
						params.put("pic_type", toRequestBody(pic_type));
						params.put("user_token", toRequestBody(user_token));
						// Base64.DEFAULT wraps the output with line breaks, so the avatar field is
						// multi-line Base64 text, not raw bytes.
						params.put("avatar", toRequestBody(Base64.encodeToString(resource, Base64.DEFAULT)));
						// 请求服务
						Observable<FileUploadRsp> observable = service.fileUpload(params);
						// 执行网络请求前预处理
						ObservableDecorator.decorate(observable).subscribe(call);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
						// Decode failures go to the same subscriber, so the progress dialog is
						// still dismissed and the failure toast shown.
						call.onError(new Throwable("图片解析失败"));
					}
				});
	}

	RequestBody toRequestBody(String value) {
		return RequestBody.create(
				MediaType.parse("text/plain"), value);
	}

	/**
	 * Request code used both when asking for permissions in onCreate and when matching the answer.
	 */
	public static final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 0x1;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results for request code 1 are consumed here and never reach super; any other code is
		// passed on.
		switch (requestCode) {
			case REQUEST_CODE_SOME_FEATURES_PERMISSIONS:
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					}
				}
				return;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
