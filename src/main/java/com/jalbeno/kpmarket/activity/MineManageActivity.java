/*
 * Runs the account management screen: changing the avatar, setting a nickname, logging out, and
 * links to address, security, FAQ and feedback screens. onCreate prepares two file URIs under a
 * "kuaipin" folder, both named with the current time. Changing the avatar goes through a chain of
 * request codes: a camera shot (100) or album pick (500) is passed to the system crop screen
 * (301), and the cropped file is then uploaded on a background thread. A nickname is sent to the
 * server and stored locally only after the server accepts it. The dialogMenu field is shared by
 * the avatar menu and the nickname dialog.
 */
package com.jalbeno.kpmarket.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ResultBean;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.UploadImage;
import com.jalbeno.kpmarket.utils.Util;
import com.jalbeno.kpmarket.utils.json.JsonUtils;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MineManageActivity extends Activity implements View.OnClickListener {
	private SharedPreferences sp;
	private ImageView title_left;
	private SharedPreferences.Editor editor;
	private String mCurrentPhotoPath;
	private String fifleName;
	private RelativeLayout head_portrait;
	private RelativeLayout account_security;
	private RelativeLayout manage_address;
	private RelativeLayout common_problem;
	private RelativeLayout suggestion_feedback;
	private String path;
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Root of external storage; with "/kuaipin/..." cut from imageCropUri added to it, it gives
	 * the path of the cropped file to upload.
	 */
	private String storagePath = Environment.getExternalStorageDirectory().getPath();
	private String filename;
	private Uri imageUri;
	private String imageName;
	private AlertDialog dialogMenu;
	Uri imageCropUri;
	Bitmap bm;
	Uri uri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_manage);
		
		sp = getSharedPreferences("kpmarket", Context.MODE_PRIVATE);
		editor = sp.edit();
		// Both files share one timestamp, so each visit gets a new pair such as <time>temp.jpg and
		// <time>temp_crop.jpg and older photos are not overwritten.
		File file;
		// 文件夹路径
		path = Util.getSDCardPath()+"/kuaipin";
		long currentTime = new Date().getTime();
		// 可以保存多张图片
		imageName = currentTime + "temp.jpg";
		// 创建文件夹
		File appDir = new File(path);
		// The folder must exist before the camera or crop screen can write the files the URIs
		// point to.
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		// 图片本地保存路径
		file = new File(appDir, imageName);
		// Where the camera writes the full photo; imageCropUri is where the crop screen writes the
		// 166x166 result.
		imageUri = Uri.fromFile(file);
		// 图片裁剪后保持路径 Uri
		imageCropUri = Uri.fromFile(new File(appDir, currentTime
				+ "temp_crop" + ".jpg"));

		
		((TextView) findViewById(R.id.title_center_text)).setText("账户管理");
		
		head_portrait = (RelativeLayout) findViewById(R.id.head_portrait);
		account_security = (RelativeLayout) findViewById(R.id.account_security);
		manage_address = (RelativeLayout) findViewById(R.id.manage_address);
		common_problem = (RelativeLayout) findViewById(R.id.common_problem);
		suggestion_feedback = (RelativeLayout) findViewById(R.id.suggestion_feedback);
		RelativeLayout title_left_img = (RelativeLayout) findViewById(R.id.title_left_img);
		RelativeLayout dis_login_user = (RelativeLayout) findViewById(R.id.dis_login_user);
		RelativeLayout updata_user_nike_name=(RelativeLayout) findViewById(R.id.updata_user_nike_name);
		suggestion_feedback.setOnClickListener(this);
		common_problem.setOnClickListener(this);
		title_left_img.setOnClickListener(this);
		updata_user_nike_name.setOnClickListener(this);
		dis_login_user.setOnClickListener(this);
		head_portrait.setOnClickListener(this);
		manage_address.setOnClickListener(this);
		account_security.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_portrait:// 头像设置
			openDialog();
			 break;
		case R.id.updata_user_nike_name:
			openNicknameDialog();
			break;
		case R.id.manage_address:// 地址管理
			Intent intent = new Intent(this, AddressManageActivity.class);
			startActivity(intent);
			break;
		case R.id.account_security:// 账户安全
			 Intent securityIntent = new Intent(this, AccountSecurityActivity.class);
			 startActivity(securityIntent);
			break;
		case R.id.common_problem:// 常见问题
			Intent faqIntent=new Intent(this, WebViewActivity.class);
			faqIntent.putExtra("url",URLUtil.qa);
			faqIntent.putExtra("flag","常见问题");
			startActivity(faqIntent);
			break;
		case R.id.suggestion_feedback:// 意见反馈
			Intent feedbackIntent=new Intent(this, FeedBackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.dis_login_user:
			// Logging out sets the MyApp fields to the string "null" and the pay password flag to
			// 0, and removes username and token from the "kpmarket" preferences so they are not
			// loaded again.
			MyApp.setUserName("null");
			MyApp.setUserToken("null");
			MyApp.setUserNikeName("null");
			MyApp.setUserSetPaypass(0);
			MobclickAgent.onProfileSignOff();
			editor.remove("username");
			editor.remove("token");
			editor.commit();
			finish();
			break;
		case R.id.title_left_img:
			finish();
			break;
		}
	}

	/**
	 * Shows a bottom sheet with take photo, choose from album and cancel; each option cancels the
	 * dialog once it has acted.
	 */
	void openDialog() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.dialog_photo_layout, null);
		v.findViewById(R.id.take_photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						takeCameraOnly();
						dialogMenu.cancel();
					}

				});

		v.findViewById(R.id.choose_photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						takePhotoOnly();
						dialogMenu.cancel();
					}

				});

		v.findViewById(R.id.cancle_photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogMenu.cancel();
					}
				});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dialogMenu = builder.create();
		dialogMenu.show();

		// Called after show() because an AlertDialog builds its own layout when first shown, which
		// would replace a view set before that.
		dialogMenu.setContentView(v);
		// Not cancelable, so tapping outside or pressing back does not close it; only the three
		// buttons do.
		dialogMenu.setCancelable(false);
		Window dialogWindow = dialogMenu.getWindow();

		dialogWindow.setWindowAnimations(R.style.my_style);
		dialogWindow.setGravity(Gravity.BOTTOM);
	}
	
	void openNicknameDialog(){
		// Reuses the password dialog layout: the first input becomes the nickname field and the
		// two new-password rows are hidden.
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_pass_layout, null);
		final EditText nickname_edit = (EditText) v.findViewById(R.id.old_password);
		TextView text_nickname_dialog = (TextView) v.findViewById(R.id.text_nickname_dialog);
		text_nickname_dialog.setText("昵   称：");
		v.findViewById(R.id.pay_newpass_linear).setVisibility(View.GONE);
		v.findViewById(R.id.pay_newpass_linear_again).setVisibility(View.GONE);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设置昵称");
		nickname_edit.setInputType(InputType.TYPE_CLASS_TEXT);
		
		builder.setView(v).setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				String nickname = nickname_edit.getText().toString().trim();
				// A blank or all-space entry only shows a hint; nothing is sent while there is no
				// connection.
				if(nickname!=null&&!nickname.equals("")){
					Map<String,String> map=new HashMap<String,String>();
					map.put("username",MyApp.getUserName());
					map.put("token",MyApp.getUserToken());
					map.put("nickName",nickname);
					if(Util.checkConnection(MineManageActivity.this)){
						postvolley( URLUtil.mineupdate, map, nickname);
					}else{
						Util.showTextToast(MineManageActivity.this, "网络连接已断开");
					}
				}else{
					Util.showTextToast(MineManageActivity.this, "请输入昵称");
				}
				}
			});

		dialogMenu = builder.create();
		dialogMenu.show();
		dialogMenu.setCancelable(true);
		Window dialogWindow = dialogMenu.getWindow();
		dialogWindow.setWindowAnimations(R.style.my_style);
		dialogWindow.setGravity(Gravity.CENTER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results, such as the user cancelling the camera or crop, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			getContentResolver();
			switch (requestCode) {
			case 100:// 拍照
				// Crops from imageUri rather than the result intent, because the camera was told
				// to write its photo to that file.
				cropImg(imageUri);
				break;
			case 301:// 设置了裁剪。
				Bundle extras = data.getExtras();
				// Goes on only when the crop result carries extras; the image itself is read from
				// imageCropUri, not from the extras.
				if (extras != null) {
					try {
						InputStream in = getContentResolver()
								.openInputStream(imageCropUri);
						// The decoded bitmap is not kept; opening and decoding the stream fails
						// and is caught if the crop file is missing.
						BitmapFactory.decodeStream(in);
						in.close();
						MyApp.setUserPhoto(imageCropUri);
						
						// Finds where "/kuaipin/" starts in the URI string so the file's path from
						// that folder on can be added to storagePath.
						int i=String.valueOf(imageCropUri).indexOf("/kuaipin/");
						HashMap<String, String> map = new HashMap<String, String>();
						HashMap<String, File> mapfile = new HashMap<String, File>();
						map.put("flag", "true");
						mapfile.put("images", new File(storagePath+String.valueOf(imageCropUri).substring(i)));
						
					   // Runs the upload request off the UI thread; its form fields are flag=true
					   // and the file under "images".
					   new Thread(new UpRunner(map,mapfile)).start();
						

					} catch (Exception e) {
						e.printStackTrace();

					}

				}
				break;
			case 500:// 从相册选择
				Uri originalUri = data.getData();
				cropImg(originalUri);
				break;

			}
		}
	}

	private void takeCameraOnly() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the photo to imageUri, which is why case 100
		// reads that file and not the returned data.
		intent.putExtra("return-data", false); // 是否有返回值

		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 100);
	}

	private void takePhotoOnly() {
		Intent getAlbum = new Intent(Intent.ACTION_PICK);
		getAlbum.setType("image/*");
		// The chosen image's URI comes back in the result's data and is passed to cropImg under
		// request code 500.
		startActivityForResult(getAlbum, 500);
	}

	/**
	 * Asks the system crop screen for a square (aspect 1:1) 166x166 JPEG written to imageCropUri
	 * instead of returned as a bitmap; the result arrives under request code 301.
	 */
	public void cropImg(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 166);
		intent.putExtra("outputY", 166);
		intent.putExtra("return-data", false); // 是否有返回值

		intent.putExtra("output", imageCropUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 301);
	}

	/**
	 * Holds the text fields and files for one upload and posts them to URLUtil.fileUpload when
	 * run.
	 */
	private class UpRunner implements Runnable{
		
		HashMap<String, String> map;
        HashMap<String, File> mapfile;
        public UpRunner(HashMap<String, String> map, HashMap<String, File> mapfile){
        	this.map=map;
            this.mapfile=mapfile;
        }
		@Override
		public void run() {
			UploadImage upload=new UploadImage();
			String execute = upload.getHttpUrlConnInstances(URLUtil.fileUpload, map, mapfile);
			ResultBean bean=(ResultBean) JsonUtils.parseJsonArray(execute, ResultBean.class);
			
		}
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
    	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * Code 0 stores the new nickname locally; code 10002 shows an expired-session message, clears
     * the stored user and opens the login screen; other codes and network errors change nothing.
     */
    private void postvolley(String url,Map<String,String> map,final String nickname){
		VolleyListener volleyListener=new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.d("Error","连接失败---");
			}
			@Override
			public void onResponse(String response) {
				ResultBean reg=JsonUtils.parseJson(response, ResultBean.class);
				if(reg.getCode()==0){
					MyApp.setUserNikeName(nickname);
				}else if(reg.getCode()==10002){
					Util.showTextToast(MineManageActivity.this, "账户已过期，请重新登录");
							MyApp.DeleteUser();
							Intent intent=new Intent(MineManageActivity.this,LoginActivity.class);
							MineManageActivity.this.startActivity(intent);
				}
			}
		};
		HttpUtils.postVolley(MyApp.getMyContext(), url, map, volleyListener );
    }
}
