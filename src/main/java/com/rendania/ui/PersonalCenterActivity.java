/*
 * Runs the signed-in user's profile page. It shows the mobile number and avatar, and links to the
 * payment history, password, feedback and troubleshooting pages. Tapping the avatar opens a bottom
 * popup whose camera and album items launch the image picker. The picked file is decoded, and
 * uploadAvatar fetches a token, uploads the image as PNG bytes to cloud storage and registers the
 * returned key with the server before updating the shared user record and the on-screen image.
 * Logout first asks whether other phones may sign in, then sends that choice with the device id.
 * On success it clears the saved password and the session.
 */
package com.rendania.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.api.OrgCodeHelper;
import com.rendania.api.AccountPrefs;
import com.rendania.view.BitmapSaver;
import com.rendania.view.CircleImageView;
import com.mh.library.util.image.ImageLoader;
import com.mh.library.util.SessionManager;
import com.mh.library.util.DeviceInfo;
import com.mh.library.util.LogUtils;
import com.mh.library.util.AppRestarter;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.request.LogoutRequest;
import com.mh.library.network.request.UploadRequest;
import com.mh.library.view.dialog.LoadingDialog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both its own page items and the popup's items, all routed through
 * onClick by view id.
 */
public class PersonalCenterActivity extends
		BaseActivity implements View.OnClickListener {
	private TextView titleText, backText, phoneText, payHistoryText,troubleshootingText,
			changePasswordText, feedbackText, logOffText;
	private CircleImageView avatarImage;
	/**
	 * Kept so that onClick can anchor the photo popup to the bottom of the page.
	 */
	private View rootView;//根视图
	/**
	 * Set to "1" or "0" by the confirm dialog's buttons just before it is passed to logout.
	 */
	private String allowOtherLogin;
	/**
	 * Inner layout of the popup. It alone gets the slide-in animation when the popup opens, and
	 * that animation is cleared on dismiss.
	 */
	private LinearLayout popupLayout;
	private PopupWindow photoPopup = null;
	/**
	 * Recreated for each upload. Every success and failure path in uploadAvatar dismisses it if it
	 * is present.
	 */
	private Dialog uploadDialog = null;
	private Dialog logoutDialog = null;
	/**
	 * Built on the first logout tap and shown again on later taps instead of being rebuilt.
	 */
	private AlertDialog logoutConfirmDialog;
	/**
	 * Decoded picker image. The asynchronous upload callbacks read this field rather than
	 * receiving the bitmap as an argument.
	 */
	private Bitmap selectedBitmap;
	/**
	 * Storage key from the upload response. It is used both in the server save request and in the
	 * locally stored head URI.
	 */
	private String uploadedKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with no parent so the root view can be kept as the popup anchor.
		rootView=getLayoutInflater().inflate(R.layout.activity_personal_center, null);
		setContentView(rootView);
		initViews();
	}
	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title_center);
		titleText.setText("个人中心");
		titleText.setVisibility(View.VISIBLE);
		backText = (TextView) findViewById(R.id.tv_title_back);
		backText.setVisibility(View.VISIBLE);
		backText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		avatarImage = (CircleImageView) findViewById(R.id.iv_picture);//头像
		avatarImage.setOnClickListener(this);
		phoneText = (TextView) findViewById(R.id.tv_person_phone);//电话
		phoneText.setText(AppContext.userMessage.getMobile());
		payHistoryText = (TextView) findViewById(R.id.tv_pay_history);//支付历史
		payHistoryText.setOnClickListener(this);
		changePasswordText = (TextView) findViewById(R.id.tv_change_password);//修改密码
		changePasswordText.setOnClickListener(this);
		feedbackText = (TextView) findViewById(R.id.tv_feedback);//意见反馈
		feedbackText.setOnClickListener(this);
		logOffText = (TextView) findViewById(R.id.tv_log_off);//注销
		logOffText.setOnClickListener(this);
		LogUtils.debug("用户信息", AppContext.userMessage.toString());
		troubleshootingText = (TextView) findViewById(R.id.tv_troubleshooting);//常见故障
		troubleshootingText.setOnClickListener(this);

		// Shows the app icon until the head URI loads, or in its place if there is none.
		ImageLoader.load(this,AppContext.userMessage.getHeadUri(), R.drawable.app_icon,avatarImage);
		// The logout dialog is only created here. logout() shows it and dereferences it, so it
		// must exist before logout() can run.
		createLogoutDialog();
		initPhotoPopup();
	}

	/**
	 * Dismisses any earlier instance before replacing it. The dialog is only created here;
	 * logout() is what shows it.
	 */
	private void createLogoutDialog() {
		if (logoutDialog != null) {
			logoutDialog.dismiss();
			logoutDialog = null;
		}
		logoutDialog = LoadingDialog.create(this,"注销登录..");
	}

	/**
	 * Same replace-then-create pattern as the logout dialog, except this one is shown at once.
	 */
	private void showUploadDialog() {
		if (uploadDialog != null) {
			uploadDialog.dismiss();
			uploadDialog = null;
		}
		uploadDialog = LoadingDialog.create(this,"上传头像，请稍候");
		uploadDialog.show();
	}
	/**
	 * 初始化选择头像弹窗
	 */
	private void initPhotoPopup() {
		photoPopup = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_person_picture_select, null);
		popupLayout=(LinearLayout)view.findViewById(R.id.ll_popup_select_photo);
		photoPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		photoPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// A non-null background, together with the focusable and outside-touchable flags below,
		// lets a tap outside the popup close it.
		photoPopup.setBackgroundDrawable(new BitmapDrawable());
		photoPopup.setFocusable(true);
		photoPopup.setOutsideTouchable(true);
		photoPopup.setContentView(view);
		View vParent=view.findViewById(R.id.parent_popup_select);
		//点击父控件的灰色区域关闭弹窗
		vParent.setOnClickListener(this);
		//拍照
		View vCapture=view.findViewById(R.id.item_select_photo_graph);
		vCapture.setOnClickListener(this);
		//相册
		View vAlbum=view.findViewById(R.id.item_select_photo_album);
		vAlbum.setOnClickListener(this);
        //关闭弹框
		View vCancel=view.findViewById(R.id.item_select_photo_cancel);
		vCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The animation is started on the inner layout first, then the popup is shown at the
			// bottom of rootView.
			case R.id.iv_picture:
				popupLayout.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.activity_translate_in));
				photoPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.tv_pay_history:
				openPage(PayHistoryActivity.class);
				break;
			case R.id.tv_change_password:
				openPage(ChangePasswordActivity.class);
				break;
			case R.id.tv_feedback:
				openPage(CustomerFeedbackActivity.class);
				break;
			// The first tap builds and shows the dialog; later taps reshow that same instance.
			case R.id.tv_log_off:
				if (logoutConfirmDialog != null) {
					logoutConfirmDialog.show();
					return;
				}
				showLogoutConfirmDialog();
				break;
			case R.id.tv_troubleshooting:
				openPage(FqaActvitiy.class);
				break;
			// The picker is launched before the popup closes. Camera and album results are handled
			// the same way in onActivityResult.
			case R.id.item_select_photo_graph:
				openCamera();
				dismissPhotoPopup();
				break;
			case R.id.item_select_photo_album:
				openAlbum();
				dismissPhotoPopup();
				break;
			case R.id.parent_popup_select://关闭弹框
				dismissPhotoPopup();
				break;
			case R.id.item_select_photo_cancel:
				dismissPhotoPopup();
				break;
			default:
				break;
		}
	}

	private void openCamera() {
		Intent intent = new Intent(this, ImageGridActivity.class);
		intent.putExtra("TAKE", true); // 是否是直接打开相机
		// Request code 1 marks camera mode, and code 2 marks the album below.
		startActivityForResult(intent, 1);
	}
	private void openAlbum() {
		Intent intent = new Intent(this, ImageGridActivity.class); // 打开相册
		startActivityForResult(intent, 2);
	}

	private void dismissPhotoPopup() {
		photoPopup.dismiss();
		// Clearing the animation after dismiss lets the next open run the slide-in again.
		popupLayout.clearAnimation();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//======================================图片选择=========================================
		//添加图片返回
		if (resultCode == 1004) {
			//获取选择器返回的数据
			if (data != null && (requestCode == 2 || requestCode == 1))//添加图片  requestCode==2
			{

				// Only the first picked item is used. An empty list makes get(0) throw; that is
				// caught, the bitmap stays null and no upload starts.
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
				selectedBitmap = null;

				try {
					selectedBitmap = BitmapFactory.decodeFile(images.get(0).path);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// decodeFile returns null for a file it cannot decode, so the upload runs only
					// if decoding produced a bitmap.
					if (selectedBitmap != null) {
						uploadAvatar();
					}
				}
			} else
				Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取七牛 Token 并上传头像
	 */
	public void uploadAvatar() {
		// Shown before the token request so one dialog covers both the token step and the upload.
		showUploadDialog();//模态窗口
		// The result string of this request is passed unchanged to the storage upload as its
		// token.
		new UploadRequest().getUploadToken(OrgCodeHelper.getOrgCode(), new NetworkCallback() {
			@Override
			public void onSuccess(String result) {
				LogUtils.debug("获取上传Token成功", "");
				try {
					// Bitmap 转流
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					baos.flush();
					baos.close();
					byte[] bytes = baos.toByteArray();
					// Adding a timestamp down to the millisecond after the user name gives each
					// upload by the same user its own object name.
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					String timeStamp = format.format(new Date(System.currentTimeMillis()));
					String imgSaveName = AppContext.userMessage.getUserName()+timeStamp + ".png";

					//开始上传
					UploadManager uploadManager = new UploadManager();
					// The final null means the upload uses default options. The completion handler
					// runs whether the upload succeeds or fails.
					uploadManager.put(bytes, imgSaveName, result, new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info, JSONObject res) {
							LogUtils.info("qiniu", key + ",\r\n " + info + ",\r\n " + res);
							//接着调用接口，保存图片名称
							try {
								// The key returned by storage, not imgSaveName, is saved to the
								// server. If the upload failed (no response) or the response has no
								// "key", the dialog is closed and nothing is saved.
								uploadedKey=res.getString("key");
								// Arguments are the user id as a string, the previous head URI
								// with its first 31 characters removed (or empty if there is
								// none), and the new full URI built from uploadedKey. A previous
								// URI shorter than 31 characters makes substring throw; the catch
								// below then closes the dialog.
								new UploadRequest().saveHeadImage(""+ AppContext.userMessage.getId(),StringUtil.isEmpty(AppContext.userMessage.getHeadUri())?"":AppContext.userMessage.getHeadUri().substring(31),"http://resource.drivex.example/"+uploadedKey, new NetworkCallback() {
									@Override
									public void onSuccess(String result) {
										if (uploadDialog != null) {
											uploadDialog.dismiss();
										}
										LogUtils.debug("保存图片成功", result);
										LogUtils.debug("用户信息", AppContext.userMessage.toString());
										//给本地属性赋值
										AppContext.userMessage.setHeadUri("http://resource.drivex.example/"+uploadedKey);

										LogUtils.debug("用户信息", AppContext.userMessage.toString());

										//选中的图片设置给CircleImageView
										avatarImage.setImageBitmap(selectedBitmap);

										//选中的图片保存到本地
										BitmapSaver.save(selectedBitmap);

									}

									@Override
									public void onError(int code, String msg) {
										if (uploadDialog != null) {
											uploadDialog.dismiss();
										}
										ErrorHandler.handle(40, PersonalCenterActivity.this, code, msg);
									}
								});
							} catch (Exception e) {
								if (uploadDialog != null) {
									uploadDialog.dismiss();
								}
								e.printStackTrace();
							}

						}
					}, null);

				} catch (Exception ex) {

					// Any failure while encoding or starting the upload only closes the dialog,
					// with no message to the user.
					if (uploadDialog != null) {
						uploadDialog.dismiss();
					}
				}

			}

			@Override
			public void onError(int code, String msg) {
				if (uploadDialog != null) {
					uploadDialog.dismiss();
				}
				ErrorHandler.handle(41, PersonalCenterActivity.this, code, msg);
			}
		});
	}

	private void showLogoutConfirmDialog() {
		TextView titleTv = new TextView(this);
		titleTv.setText("提示");
		titleTv.setTextSize(22);
		titleTv.setPadding(0, 10, 0, 10);
		titleTv.setGravity(Gravity.CENTER);

		// Builder.show() both creates and displays the dialog, and the returned instance is stored
		// for reuse.
		logoutConfirmDialog = new AlertDialog.Builder(this).setCustomTitle(titleTv)
				.setMessage("退出后是否允许其他手机登录")
				.setPositiveButton("允许",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						allowOtherLogin = "1";
						logout(allowOtherLogin);
					}
				}).setNeutralButton("不允许",  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						allowOtherLogin = "0";

						logout(allowOtherLogin);
					}
				}).setNegativeButton("取消",  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	public void logout(String allowOtherLogin) {

		// Reuses the dialog created in initViews and resets its message before showing it.
		LoadingDialog.setMessage("注销登录...",logoutDialog);

		logoutDialog.show();
		// The user's choice is sent together with the device id.
		new LogoutRequest().logout(allowOtherLogin,DeviceInfo.getDeviceId(AppContext.context),new NetworkCallback() {

			@Override
			public void onSuccess(String response) {
				// Clean-up runs in this order: the password is cleared, then the session, then the
				// app restarts, and finally the login screen is opened.
				logoutDialog.dismiss();
				// 清除密码
				new AccountPrefs("UserAccount").savePassword("");
				//清除session信息
				SessionManager.clearSession();
				//重启App
				AppRestarter.restart(PersonalCenterActivity.this,getPackageName());
				// 进入登录界面
				SessionManager.startLogin(AppContext.context);
			}

			@Override
			public void onError(int httpCode, String msg) {
				logoutDialog.dismiss();
				// On a 401 the login page opens and the saved password is cleared, but the session
				// is left as is. Any other error only shows a toast.
				if (httpCode == 401)
				{
					openPage(Login.class);
					new AccountPrefs("UserAccount").savePassword("");
				}else
				{
					ToastUtil.show(PersonalCenterActivity.this, "登出失败");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end calls to the analytics agent are paired across onResume and onPause
		// so each visit to this page is timed.
		MobclickAgent.onPageStart("PersonalCenterActivity");
		MobclickAgent.onResume(PersonalCenterActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonalCenterActivity");
		MobclickAgent.onPause(PersonalCenterActivity.this);
	}
}
