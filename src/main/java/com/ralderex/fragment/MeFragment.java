/*
 * Shows the signed-in parent's name and the focused child's name and head image on a profile page,
 * and sends menu taps to other screens. Login state is read from two SharedPreferences files: an
 * empty parentName means no user, and a studentId of 0 means no child is chosen. When both are
 * set, a GetStudentInfoUsecase is sent over Network with this fragment as listener. onSuccess
 * parses the JSON reply into getStudentInfoModel, and onSuccess and onFailed hand the screen
 * update to mHandler. The state is loaded in onCreateView on first creation and again on each
 * later onResume.
 */
package com.ralderex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralderex.activity.AboutUsActivity;
import com.ralderex.activity.ManagebabysActivity;
import com.ralderex.activity.StudentRfidActivity;
import com.ralderex.activity.SystemSettingActivity;
import com.ralderex.model.GetStudentInfoModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.CircleImageView;
import com.ralderex.zhiyuusecase.GetStudentInfoUsecase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment implements View.OnClickListener ,UseCaseListener{
	
	private View meLayout;
	private LinearLayout txt_managementbaby;
	private LinearLayout txt_redbox;
	private LinearLayout txt_reward;
	private LinearLayout txt_addwatch;
	private LinearLayout txt_setting;
	private LinearLayout txt_about_us;
	private LinearLayout me_isLogin;
	private LinearLayout txt_merfid;
	
	private String parentName;
	private TextView txt_focusbaby;
	private CircleImageView iv_focusbaby;
	/**
	 * Last error text passed to onFailed; mHandler case 1 reads it for the toast, so it must be
	 * set before message 1 is sent.
	 */
	private String failed;
	/**
	 * Holds 1 until the first onResume finishes, which lets onResume skip the reload that
	 * onCreateView has just done; it stays 2 after that.
	 */
	private int first=1;
	/**
	 * Child id read from the studentId preferences; 0, the default, means no child is selected and
	 * no request is sent.
	 */
	private  int studentMainId;
	
	private PopupWindow popupWindow;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment; listener callbacks post here instead of touching views directly. Message 0
	 * shows the loaded child's head image, message 1 shows the error toast, and both rewrite the
	 * name label with parentName.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				txt_focusbaby.setText(parentName);
				// Uses options, so img_head shows while loading, for an empty URI and on failure.
				ImageLoader.getInstance().displayImage(getStudentInfoModel.getStudentHeadimg(), iv_focusbaby, options);
				break;
			case 1:
				txt_focusbaby.setText(parentName);
				ToastUtil.show(getActivity(), failed);
				break;
			default:
				break;
			}
		};
	};
	
	private DisplayImageOptions options;
	private GetStudentInfoUsecase getStudentInfoUsecase;
	private Network network;
	private GetStudentInfoModel getStudentInfoModel;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and set up only once per instance; later calls return the same
		// cached view, so preferences and image options are read again in onResume, not here.
		if (meLayout==null) {
			meLayout=inflater.inflate(R.layout.fragment_me, null);
			parentName = getActivity().getSharedPreferences("key", Context.MODE_PRIVATE).getString("parentName", "");
			studentMainId=getActivity().getSharedPreferences("studentId", Context.MODE_PRIVATE).getInt("studentId", 0);
			network=new Network();
			//使用DisplayImageOption.Builder()创建DisplayImageOptions  
			options = new DisplayImageOptions.Builder()  
			.showImageOnLoading(R.drawable.img_head)         //设置图片下载期间显示的图片  
			.showImageForEmptyUri(R.drawable.img_head)      //设置图片Uri为空或是错误的时候显示的图片  
			.showImageOnFail(R.drawable.img_head)	//设置图片加载/解码过程中错误时候显示的图片  
			.cacheInMemory(true)                        //设置下载的图片是否缓存在内存中  
			.cacheOnDisk(true)                         //设置下载的图片是否缓存在SD卡中  
			.bitmapConfig(Bitmap.Config.RGB_565).build();
		    // initView needs meLayout, parentName, studentMainId and network set above, since it
		    // may send the request at once.
		    initView();
		}else{
			 ViewGroup parent = (ViewGroup) meLayout.getParent();
		}
		return meLayout;
	}
	
	/**
	 * Builds a new request for the current studentMainId on each call; request id 0 is the tag
	 * onSuccess checks before parsing.
	 */
	private void getStudentInfoUsecase(){
		getStudentInfoUsecase=new GetStudentInfoUsecase(getActivity(), studentMainId);
		getStudentInfoUsecase.setRequestId(0);
		network.send(getStudentInfoUsecase, 1);
		getStudentInfoUsecase.addListener(this);
	}

	/**
	 * Binds views and click handlers, then decides from parentName and studentMainId whether to
	 * fetch the child's info; the not-logged-in case writes a fixed prompt instead of a name.
	 */
	private void initView() {
		txt_focusbaby=(TextView) meLayout.findViewById(R.id.txt_focusbaby);
		iv_focusbaby=(CircleImageView) meLayout.findViewById(R.id.iv_focusbaby);
		txt_managementbaby=(LinearLayout) meLayout.findViewById(R.id.txt_managementbaby);
		txt_redbox=(LinearLayout) meLayout.findViewById(R.id.txt_redbox);
		txt_reward=(LinearLayout) meLayout.findViewById(R.id.txt_reward);
		txt_addwatch=(LinearLayout) meLayout.findViewById(R.id.txt_addwatch);
		txt_setting=(LinearLayout) meLayout.findViewById(R.id.txt_setting);
		txt_about_us=(LinearLayout) meLayout.findViewById(R.id.txt_about_us);
		me_isLogin=(LinearLayout) meLayout.findViewById(R.id.me_isLogin);
		txt_merfid=(LinearLayout) meLayout.findViewById(R.id.txt_merfid);
		
		txt_managementbaby.setOnClickListener(this);
		txt_redbox.setOnClickListener(this);
		txt_reward.setOnClickListener(this);
		txt_addwatch.setOnClickListener(this);
		txt_setting.setOnClickListener(this);
		txt_about_us.setOnClickListener(this);
		txt_merfid.setOnClickListener(this);
		
		// An empty parentName, the preference default, is treated as not registered or logged in.
		if (parentName.equals("")) {
			me_isLogin.setVisibility(View.VISIBLE);
			txt_focusbaby.setText("您尚未注册或登录");
		}else {
			if (studentMainId==0) {
				me_isLogin.setVisibility(View.VISIBLE);
			}else {
				me_isLogin.setVisibility(View.VISIBLE);
				getStudentInfoUsecase();
			}
			txt_focusbaby.setText(parentName);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Skipped on the first resume because initView has just done the same work; later resumes,
		// such as returning from settings or child management, reread preferences so a login,
		// logout or child change shows up.
		if (first!=1) {
			parentName = getActivity().getSharedPreferences("key", Context.MODE_PRIVATE).getString("parentName", "");
			studentMainId=getActivity().getSharedPreferences("studentId", Context.MODE_PRIVATE).getInt("studentId", 0);
			if (parentName.equals("")) {
				me_isLogin.setVisibility(View.VISIBLE);
				txt_focusbaby.setText("您尚未注册或登录");
			}else {
				if (studentMainId==0) {
					me_isLogin.setVisibility(View.VISIBLE);
				}else {
					me_isLogin.setVisibility(View.VISIBLE);
					getStudentInfoUsecase();
				}
				txt_focusbaby.setText(parentName);
			}
		}
		first=2;
	}
	
	@Override
	public void onClick(View v) {
		// Child management and settings require a login, and about-us opens for anyone. Taps on
		// txt_reward and txt_addwatch reach the default branch and do nothing.
		switch (v.getId()) {
		case R.id.txt_managementbaby:
			if (parentName.equals("")) {
				ToastUtil.show	(getActivity(), "您尚未注册或登录");
			}else {
				openActivity(ManagebabysActivity.class);
			}
			break;
		case R.id.txt_redbox:
			ToastUtil.show(getActivity(), "此功能暂未开放");
			break;
		case R.id.txt_setting:
			if (parentName.equals("")) {
				ToastUtil.show(getActivity(), "您尚未注册或登录");
			}else {
				openActivity(SystemSettingActivity.class);
			}
			break;
		case R.id.txt_about_us:
			openActivity(AboutUsActivity.class);
			break;
		case R.id.txt_merfid:
			// The RFID screen needs the child's name, so the tap is ignored until a successful
			// request has filled getStudentInfoModel.
			if (getStudentInfoModel==null) {
				break;
			}
			Intent intent=new Intent(getActivity(), StudentRfidActivity.class);
			intent.putExtra("studentName", getStudentInfoModel.getStudentName());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void openActivity(Class<?> cls) {
		Intent intent=new Intent(getActivity(), cls);
		startActivity(intent);
	}
	
	/**
	 * Shows a full-screen popup from popupwindow_http centred over meLayout; its OK button closes
	 * the popup and sends the student info request again.
	 */
	private void showPopuwindow() {
		
		LayoutInflater inflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView=inflater.inflate(R.layout.popupwindow_http, null);
		popupWindow=new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		//【!!!】setBackgroundDrawable跟setOutsideTouchable要同时设置
		//才可以点击空白的地方关闭popupwindow
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(meLayout, Gravity.CENTER, 0, 0);
		TextView txt_ok=(TextView) popupView.findViewById(R.id.txt_ok);
		txt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				getStudentInfoUsecase();
			}
		});
	}

	@Override
	public void onSuccess(String success, int requestId) {
		// Kept so that a parse failure part way through does not leave a half-filled model in
		// place.
		GetStudentInfoModel previousModel=getStudentInfoModel;
		try {
			// getJSONObject, getInt and getString throw JSONException when a key is missing or has
			// the wrong type. The previous model is then restored and the failure is reported
			// through onFailed.
			JSONObject _joResult=new JSONObject(success);
			// Only responses tagged 0, as set in getStudentInfoUsecase, are parsed; other ids are
			// ignored.
			if (requestId==0) {
				JSONObject jsonObject=_joResult.getJSONObject("data");
				// A fresh model is filled from the data object; every key is required, so one
				// missing key aborts the whole parse.
				getStudentInfoModel=new GetStudentInfoModel();
				getStudentInfoModel.setStudentBirthday(jsonObject.getString("birthDate"));
				getStudentInfoModel.setStudentClassId(jsonObject.getInt(("classId")));
				getStudentInfoModel.setStudentClassName(jsonObject.getString("className"));
				getStudentInfoModel.setStudentConstellation(jsonObject.getString("constellation"));
				getStudentInfoModel.setStudentEntrancedate(jsonObject.getString("entranceDate"));
				getStudentInfoModel.setStudentHeadimg(jsonObject.getString("heading"));
				getStudentInfoModel.setStudentHeight(jsonObject.getString("height"));
				getStudentInfoModel.setStudentHomeaddress(jsonObject.getString("homeAddress"));
				getStudentInfoModel.setStudentId(jsonObject.getInt("id"));
				getStudentInfoModel.setStudentName(jsonObject.getString("name"));
				getStudentInfoModel.setStudentNativeplace(jsonObject.getString("nativePlace"));
				getStudentInfoModel.setStudentNumber(jsonObject.getString("number"));
				getStudentInfoModel.setStudentSchoolId(jsonObject.getInt("schoolId"));
				getStudentInfoModel.setStudentSchoolName(jsonObject.getString("schoolName"));
				getStudentInfoModel.setStudentSex(jsonObject.getInt("sex"));
				getStudentInfoModel.setStudentTel(jsonObject.getString("tel"));
				getStudentInfoModel.setStudentWeight(jsonObject.getString("weight"));
				
				if (getStudentInfoModel!=null) {
					// The view update is posted to mHandler rather than done here.
					mHandler.sendEmptyMessage(0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			getStudentInfoModel=previousModel;
			onFailed(e.getMessage(), requestId);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// Stored in a field because message 1 carries no payload.
		this.failed=failed;
		mHandler.sendEmptyMessage(1);
	}	
	
}
