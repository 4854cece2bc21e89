package com.obsarix.bdcodehelper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picks an image from the camera or the gallery and crops it. The results come back to the
 * activity's onActivityResult with the request codes below; the camera shot is written to
 * imageUriFromCamera and the crop to cropImageUri.
 */
public class ImageUtils {

    public static final int GET_IMAGE_BY_CAMERA = 1024;
    public static final int GET_IMAGE_FROM_PHONE = 4096;
    public static final int CROP_IMAGE = 16384;

    public static Uri imageUriFromCamera;
    public static Uri cropImageUri;

    /**
     * Asks whether to take a photo or choose one from the gallery.
     */
    public static void showImagePickDialog(final Activity activity) {
        String[] items = new String[]{"拍照", "从相册选择"};
        new AlertDialog.Builder(activity)
                .setTitle("选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            pickImageFromCamera(activity);
                        } else {
                            pickImageFromAlbum(activity);
                        }
                    }
                })
                .show();
    }

    private static void pickImageFromCamera(Activity activity) {
        imageUriFromCamera = createImageUri(activity);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, GET_IMAGE_BY_CAMERA);
    }

    private static void pickImageFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, GET_IMAGE_FROM_PHONE);
    }

    /**
     * Crops the image at srcUri to a square, written to a new cropImageUri.
     */
    public static void cropImage(Activity activity, Uri srcUri) {
        cropImageUri = createImageUri(activity);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, CROP_IMAGE);
    }

    /**
     * A new, empty JPEG entry in the media store for the camera or the crop to write into.
     */
    private static Uri createImageUri(Activity activity) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
