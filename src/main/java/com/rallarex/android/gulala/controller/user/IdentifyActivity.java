/*
 * Collects a user's real name, ID card number and two ID photos (front and back) and submits them
 * through UserBo.identify. On start, determine loads any earlier verification and fills the fields
 * and images from the server. Tapping an image opens a picture dialog for that side. Results come
 * back through onActivityResult: camera shots are cropped first, and then setImage shows the local
 * file and stores its path as the image view's tag. identify reads those tags, so only pictures
 * chosen on this screen are uploaded.
 */
package com.rallarex.android.gulala.controller.user;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.rallarex.android.BaseActivity;
import com.rallarex.android.gulala.R;
import com.rallarex.android.gulala.bo.ResultCallBack;
import com.rallarex.android.gulala.bo.UserBo;
import com.rallarex.android.gulala.util.Constant;
import com.rallarex.android.gulala.util.Validate;
import com.rallarex.android.gulala.view.dialog.SelectPictureDialog;
import com.rallarex.android.gulala.view.dialog.WaitDialog;
import com.rallarex.android.http.Result;
import com.rallarex.android.utils.ImgUtils;
import com.rallarex.android.utils.JsonUtils;
import com.rallarex.android.utils.PrintUtils;

import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class IdentifyActivity extends BaseActivity {

	@ViewInject(id = R.id.name)
	private EditText nameEt;
	@ViewInject(id = R.id.card)
	private EditText cardEt;
	@ViewInject(id = R.id.positive)
	private ImageView positiveIv;
	@ViewInject(id = R.id.onback)
	private ImageView onbackIv;
	@ViewInject(id = R.id.confirm)
	private View confirmTv;

	private WaitDialog waitDialog;
	/**
	 * Public and static, so code outside this class can read or set them. determine overwrites
	 * both with the server's picture values, and crop and setImage read them as the current file
	 * location for each side.
	 */
	public static String pictureLeftPath;
	public static String pictureRightPath;
	/**
	 * Request codes for the crop screen. Both lead back to setImage in onActivityResult.
	 */
	public static final int EDIT_LEFT_PICTURE = 100;
	public static final int EDIT_RIGHT_PICTURE = 101;
	/**
	 * Records which image was tapped. cropLeftImg and setImage use it to pick the side, whatever
	 * the request code.
	 */
	private boolean isLeft;
	private SelectPictureDialog selectPicDialog;
	/**
	 * Becomes true only after determine succeeds, meaning an earlier verification exists. It
	 * switches identify to re-verification checks.
	 */
	private boolean isDetermined = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify);
		waitDialog = new WaitDialog(mActivity);
		selectPicDialog = new SelectPictureDialog(mActivity);

		positiveIv.setOnClickListener(clickListener);
		onbackIv.setOnClickListener(clickListener);
		confirmTv.setOnClickListener(clickListener);

		determine();
	}

	private void determine() {
		UserBo.determine(new ResultCallBack() {

			@Override
			public void onResultSuccess(Result result) {
				if (result.isSuccess()) {
					Map<String, String> mapStr = JsonUtils.getMapStr(result
							.getData());
					pictureLeftPath = mapStr.get("accountFrontpic");
					pictureRightPath = mapStr.get("accountResrpic");

					nameEt.setText(mapStr.get("nickName"));
					cardEt.setText(mapStr.get("identityCard"));

					// These images are shown from the server values without setting a tag, so
					// identify still sees no picture for either side until a new one is chosen.
					ImgUtils.getUtils().displayImage(pictureLeftPath,
							positiveIv);
					ImgUtils.getUtils().displayImage(pictureRightPath,
							onbackIv);
					isDetermined = true;
				}
			}

		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.positive:
				isLeft = true;
				selectPicDialog.setIsLeft(isLeft);
				selectPicDialog.show();
				break;
			case R.id.onback:
				isLeft = false;
				selectPicDialog.setIsLeft(isLeft);
				selectPicDialog.show();
				break;
			case R.id.confirm:
				identify();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A camera result has no picture data to read; the photo at the stored path is cropped
			// in place. Because cropLeftImg picks its output by isLeft, both camera cases rely on
			// isLeft matching the tapped side.
			case Constant.ACTION_CAREMA_LEFT:
				// 从相册取图片后裁剪，裁剪完回到本方法case EDIT_LEFT_PICTURE
				cropLeftImg(Uri.parse(pictureLeftPath));
				break;
			// Gallery results with data go straight to setImage, which reads pictureLeftPath or
			// pictureRightPath rather than the returned data.
			case Constant.ACTION_PICTURE_LEFT:
				if (data != null) {
					setImage();
				}
				break;
			case Constant.ACTION_CAREMA_RIGHT:
				// 从相册取图片后裁剪，裁剪完回到本方法case EDIT_RIGHT_PICTURE
				cropLeftImg(Uri.parse(pictureRightPath));
				break;
			case Constant.ACTION_PICTURE_RIGHT:
				if (data != null) {
					setImage();
				}
				break;
			case EDIT_LEFT_PICTURE:
				setImage();
				break;
			case EDIT_RIGHT_PICTURE:
				setImage();
				break;
			default:
				break;
			}
		}
	}

	private void identify() {
		String name = nameEt.getText().toString().trim();
		String card = cardEt.getText().toString().trim();
		// The tags hold local file paths set by setImage and are null until a picture is chosen
		// here.
		String positive = (String) positiveIv.getTag();
		String onback = (String) onbackIv.getTag();

		// Name and card checks must both return false. With an earlier verification, both photo
		// tags must pass isDataEmpty with re-upload messages; otherwise both must pass
		// isPictureEmpty. Any check returning true stops the submission.
		if (!Validate.isNickname(name) && !Validate.isIDNumber(card)
				&& (isDetermined ? !Validate.isDataEmpty(positive, "重新认证需要重新上传正面照片")
						&& !Validate.isDataEmpty(onback, "重新认证需要重新上传反面照片") : !Validate.isPictureEmpty(positive)
						&& !Validate.isPictureEmpty(onback))) {
			waitDialog.show();
			UserBo.identify(name, card, positive, onback,
					new ResultCallBack() {

						@Override
						public void onResultSuccess(Result result) {
							waitDialog.dismiss();
							if (result.isSuccess()) {
								PrintUtils.ToastMakeText("认证成功");
								finish();
							} else {
								PrintUtils.ToastMakeText(result);
							}
						}
					});
		}
	}

	private void cropLeftImg(Uri imgUri) {
		// Sends a crop request to the system camera app. The cropped image is written back to the
		// same path it was read from.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imgUri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 130);
		intent.putExtra("aspectY", 75);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 130);
		intent.putExtra("outputY", 75);
		// The crop output goes to the file for the side chosen by isLeft, and the matching request
		// code routes the result to setImage.
		if (isLeft) {
			intent.putExtra("output", Uri.parse(pictureLeftPath));
			startActivityForResult(intent, EDIT_LEFT_PICTURE);
		} else {
			intent.putExtra("output", Uri.parse(pictureRightPath));
			startActivityForResult(intent, EDIT_RIGHT_PICTURE);
		}
	}

	private void setImage() {
		if (isLeft) {
			String path = pictureLeftPath.replace("file://", "");
			// 把图片显示在ImageView控件上
			positiveIv.setImageBitmap(BitmapFactory.decodeFile(path));
			positiveIv.setTag(path);
		} else {
			String path = pictureRightPath.replace("file://", "");
			onbackIv.setImageBitmap(BitmapFactory.decodeFile(path));
			onbackIv.setTag(path);
		}
	}
  
}
