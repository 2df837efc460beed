/*
 * A bottom sheet that offers three choices: take a photo, pick and crop a gallery image, or
 * cancel. isLeft decides which of IdentifyActivity's two static path fields gets a fresh file URI.
 * It also decides which request code is used, so the result handler can tell the two image slots
 * apart. Each photo choice stores the path before starting the activity for a result, then closes
 * the dialog.
 */
package com.rallarex.android.gulala.view.dialog;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.controller.user.IdentifyActivity;
import com.rallarex.android.gulala.util.Constant;
import com.rallarex.android.utils.SUtils;
import com.rallarex.android.view.dialog.BaseDialog;

import java.util.Date;

public class SelectPictureDialog extends BaseDialog {

	private TextView caremaTv, pictureTv, cancelTv;
	private BaseActivity mActivity;
	/**
	 * Set through setIsLeft before the user chooses; while false, the right-side path and request
	 * codes are used.
	 */
	private boolean isLeft;

	public SelectPictureDialog(BaseActivity mActivity) {
		super(mActivity);
		this.mActivity = mActivity;
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.view_select_head, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setGravity(Gravity.BOTTOM);
		caremaTv = (TextView) findViewById(R.id.carema);
		pictureTv = (TextView) findViewById(R.id.picture);
		cancelTv = (TextView) findViewById(R.id.cancel);

		caremaTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera app writes the photo to the EXTRA_OUTPUT URI. The path is saved to
				// IdentifyActivity first, so the result handler can find the file.
				Intent camera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				if (isLeft) {
					IdentifyActivity.pictureLeftPath = getPath();
					camera.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.parse(IdentifyActivity.pictureLeftPath));
					mActivity.startActivityForResult(camera, Constant.ACTION_CAREMA_LEFT);
				} else {
					IdentifyActivity.pictureRightPath = getPath();
					camera.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.parse(IdentifyActivity.pictureRightPath));
					mActivity.startActivityForResult(camera, Constant.ACTION_CAREMA_RIGHT);
				}

				dismiss();
			}
		});

		pictureTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setDataAndType keeps the external (gallery) images as the data and adds the type.
				Intent picture = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				picture.putExtra("crop", "true");
				// aspectX aspectY 是宽高的比例
				picture.putExtra("aspectX", 130);
				picture.putExtra("aspectY", 75);
				// outputX outputY 是裁剪图片宽高
				picture.putExtra("outputX", 130);
				picture.putExtra("outputY", 75);

				// The same left/right split as the camera branch, but with the PICTURE request
				// codes, so the result handler can tell a gallery pick from a capture.
				if (isLeft) {
					IdentifyActivity.pictureLeftPath = getPath();
					picture.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.parse(IdentifyActivity.pictureLeftPath));
					mActivity.startActivityForResult(picture, Constant.ACTION_PICTURE_LEFT);
				} else {
					IdentifyActivity.pictureRightPath = getPath();
					picture.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.parse(IdentifyActivity.pictureRightPath));
					mActivity.startActivityForResult(picture, Constant.ACTION_PICTURE_RIGHT);
				}

				dismiss();
			}
		});

		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}
	
	public void setIsLeft(boolean left){
		isLeft = left;
	}
	
	private String getPath() {
		String name = "IMG_"
				+ SUtils.dateFormat("yyyyMMddHHmmss",
						new Date());
		String tempFile = "file://"
				+ SUtils.path("photo/")
				+ name + ".png";
		return tempFile;
	}
	
}
