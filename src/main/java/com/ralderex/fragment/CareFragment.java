/*
 * Shows the care menu for the followed child and decides, for each menu entry, whether to open a
 * screen, show the call dialog or just show a toast. The checks are login, a followed student, a
 * bound watch and, for three entries, whether the child is in school. Login state and ids are read
 * from SharedPreferences when the view is first built and again on every resume. Request 0 loads
 * the student model, and request 1 looks up the bound watch; its success posts handler message 4,
 * which sends request 2 for the watch phone number used by the call dialog. Request callbacks
 * reach the UI through the handler.
 */
package com.ralderex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.push.DemoApplication;
import com.ralderex.activity.AttendanceActivity;
import com.ralderex.activity.ConstantlymonitorActivity;
import com.ralderex.activity.HealthActivity;
import com.ralderex.activity.InteractiveBabyActivity;
import com.ralderex.activity.MemberActivity;
import com.ralderex.activity.TakeCareDailyActivity;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.dialog.MessageAlertDialog;
import com.ralderex.dialog.ShowAlertDialog;
import com.ralderex.model.GetStudentInfoModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.PidJudgeUtils;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.GetStudentInfoUsecase;
import com.ralderex.znusecase.GetDeviceInfoUsecase;
import com.ralderex.znusecase.StudentisHaveDeviceUsecase;
import com.renletor.kidwatchparents.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关爱软件主界面的Fragment
 * 
 */
public class CareFragment extends Fragment implements View.OnClickListener,UseCaseListener{

	/**
	 * False only after onCreateView has sent the two requests, until the next onResume with a
	 * logged-in parent and a followed student, so that resume does not repeat them.
	 */
	private boolean refresh=false;
	/**
	 * Inflated once and kept for the fragment's life, so a later onCreateView only detaches it
	 * from its old parent and does not rebuild views or resend requests.
	 */
	private View careLayout;
	private TextView tvBarTitle;
	private LinearLayout lt_movement,//运动记录
	lt_electronic_fence,//电子围栏
	lt_positioning,//手表定位	
	lt_monitor_log,//看护日志
	lt_communication,//宝贝互动
	txt_member,//讨论组
	lt_attendance;//到校离校
	
	private Network network;
	private GetStudentInfoUsecase getStudentInfoUsecase;
	private GetDeviceInfoUsecase getDeviceInfoUsecase;
	private StudentisHaveDeviceUsecase studentishaveDeviceUsecase;
	/**
	 * Null until request 0 succeeds; while null, taps on the movement, interaction and fence
	 * entries do nothing at all.
	 */
	private GetStudentInfoModel getStudentInfoModel;
	private boolean isNet;
	private CustomProgressDialog customProgressDialog;
	/**
	 * Message from the last onFailed call, read later by handler message 1.
	 */
	private String failed;
	/**
	 * 0 means no followed student; the startup requests and every click branch check it.
	 */
	private int studentId;
	/**
	 * Empty means not logged in; it is the first check in every click branch.
	 */
	private String parentName;
	/**
	 * Empty means no bound watch; reread from preferences on resume and overwritten by a
	 * successful request 1.
	 */
	private String deviceId;
	/**
	 * deviceInfoId is set only by request 1 and is not reread on resume, so until request 1
	 * succeeds it is 0, and that 0 is what the activity intents carry.
	 */
	private int parentId,deviceInfoId;
	
	private String begindate;
	private String enddate;	
	//手表所属设备电话
	private String studentDeviceTel;
	//手表所属设备Id
	private String studentDeviceId;
	//手表所属设备二维码
	private String studentDeviceQrcode;
	//标志，0表示电子围栏，1表示宝贝互动
	private int flag; 
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (careLayout == null) {
			careLayout = inflater.inflate(R.layout.fragment_care, null);
			// Each value lives in its own preferences file; missing entries fall back to empty or
			// 0, which the checks below treat as logged out or not set.
			parentName=getActivity().getSharedPreferences("key", getActivity().MODE_PRIVATE).getString("parentName", "");
			studentId=getActivity().getSharedPreferences("studentId", getActivity().MODE_PRIVATE).getInt("studentId", 0);
			deviceId=getActivity().getSharedPreferences("deviceId", getActivity().MODE_PRIVATE).getString("deviceId", "");
			parentId=getActivity().getSharedPreferences("parentId", getActivity().MODE_PRIVATE).getInt("parentId" , 0);			
			studentId=getActivity().getSharedPreferences("studentId", getActivity().MODE_PRIVATE).getInt("studentId", 0);
			network=new Network();
			// Connectivity is sampled here and again by getDeviceInfoUsecase.
			isNet=ConnectivityManagerUtil.connectivityManagerUtil(getActivity());
			customProgressDialog=new CustomProgressDialog(getActivity(), "", R.anim.anim_dialog);
			initView();
			// Both requests need a logged-in parent and a student; otherwise they are left to
			// the first logged-in resume.
			if (!parentName.equals("")&&studentId!=0) {
				getStudentUsecase();
				studentisHaveDeviceUsecase();
			} else {
				refresh=true;
			}
		} else {
			// 缓存的rootView需要判断是否已经被加过parent，
			// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) careLayout.getParent();
			if (parent != null) {
				parent.removeView(careLayout);
			}
		}
		return careLayout;
	}
	private void initView() {
		tvBarTitle=(TextView) careLayout.findViewById(R.id.tvBarTitle);
		tvBarTitle.setText(getResources().getText(R.string.care_tv));
		lt_movement=(LinearLayout) careLayout.findViewById(R.id.lt_movement);
		lt_electronic_fence=(LinearLayout) careLayout.findViewById(R.id.lt_electronic_fence);
		lt_positioning=(LinearLayout) careLayout.findViewById(R.id.lt_positioning);
		lt_monitor_log=(LinearLayout) careLayout.findViewById(R.id.lt_monitor_log);
		lt_communication=(LinearLayout) careLayout.findViewById(R.id.lt_communication);
		txt_member=(LinearLayout) careLayout.findViewById(R.id.txt_member);
		lt_attendance=(LinearLayout) careLayout.findViewById(R.id.lt_attendance);
		
		lt_movement.setOnClickListener(this);
		lt_electronic_fence.setOnClickListener(this);
		lt_positioning.setOnClickListener(this);
		lt_monitor_log.setOnClickListener(this);
		lt_communication.setOnClickListener(this);
		txt_member.setOnClickListener(this);
		lt_attendance.setOnClickListener(this);
	}
	
	
	//宝贝详细信息用例
	private  void getStudentUsecase()
	{
		getStudentInfoUsecase=new GetStudentInfoUsecase(getActivity(), studentId);
		// Id 0 routes the reply to the student-model branch of onSuccess, and a failure to handler
		// message 1.
		getStudentInfoUsecase.setRequestId(0);
		network.send(getStudentInfoUsecase, 1);
		getStudentInfoUsecase.addListener(this);
		

	}
	//判断宝贝是否有绑定手表
	private void studentisHaveDeviceUsecase(){
		studentishaveDeviceUsecase=new StudentisHaveDeviceUsecase(getActivity(), parentId, studentId);
		// Id 1 routes the reply to the watch lookup branch, whose success chains request 2 through
		// handler message 4.
		studentishaveDeviceUsecase.setRequestId(1);
		network.send(studentishaveDeviceUsecase, 1);
		studentishaveDeviceUsecase.addListener(this);

	}
	//获取设备信息
	private void getDeviceInfoUsecase()
	{
		// Checked again because this runs later, from the handler, after request 1 has answered.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(getActivity());
		if (isNet) {
			getDeviceInfoUsecase=new GetDeviceInfoUsecase(getActivity(), deviceInfoId, parentId, studentId);
			// Id 2 fills the watch phone, QR code and device id; onFailed posts nothing for this
			// id.
			getDeviceInfoUsecase.setRequestId(2);
			network.send(getDeviceInfoUsecase, 1);
			getDeviceInfoUsecase.addListener(this);
		}else {
			ToastUtil.show(getActivity(), "当前网络连接失败，请检查网络");
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		// Each branch checks login first, then the followed student, and stops at the first
		// failure with a toast, so that order decides which message the user sees.
		switch (v.getId()) {
		case R.id.lt_movement://运动
			if (parentName.equals("")) {
				ToastUtil.show(getActivity(), "您尚未注册或登录");
			} else if (studentId==0) {
				ToastUtil.show(getActivity(), "您尚未关注宝贝");
			}else{
				
				if (getStudentInfoModel!=null) {
					// A child not in school only gets a toast here; the watch check is never
					// reached.
					if (getStudentInfoModel.getStudentSchoolName().equals("未上学")) {
						ToastUtil.show(getActivity(), "您的孩子还未上学");
					}else {
					
						if (deviceId.equals("")) {
							ToastUtil.show(getActivity(), R.string.no_use_nowatch);
						}else {
							intent=new Intent(getActivity(), HealthActivity.class);
							intent.putExtra("deviceId", deviceId);
							intent.putExtra("parentId", parentId);
							intent.putExtra("studentId", studentId);
							intent.putExtra("deviceInfoId", deviceInfoId);
							startActivity(intent);
						}
					}
					
				}
				
			}	
			break;
		case R.id.lt_communication:
			if (parentName.equals("")) {
				ToastUtil.show(getActivity(), "您尚未注册或登录");
			} else if (studentId==0) {
				ToastUtil.show(getActivity(), "您尚未关注宝贝");
			}else{
				
				if (getStudentInfoModel!=null) {
					// A child not in school opens interaction with no extras and without a watch;
					// otherwise a bound watch is needed and the three ids are passed along.
					if (getStudentInfoModel.getStudentSchoolName().equals("未上学")) {
						openActivity(InteractiveBabyActivity.class);
					}else {
						if (deviceId.equals("")) {
							ToastUtil.show(getActivity(), R.string.no_use_nowatch);
						}else {
							
							intent=new Intent(getActivity(), InteractiveBabyActivity.class);
							intent.putExtra("parentId", parentId);
							intent.putExtra("studentId", studentId);
							intent.putExtra("deviceInfoId", deviceInfoId);
							startActivity(intent);
						}
					}
					
				}
				
			}
			break;
		case R.id.lt_electronic_fence:
			if (parentName.equals("")) {
				ToastUtil.show(getActivity(), "您尚未注册或登录");
			} else if (studentId==0) {
				ToastUtil.show(getActivity(), "您尚未关注宝贝");
			}else{
				
				if (getStudentInfoModel!=null) {
					if (getStudentInfoModel.getStudentSchoolName().equals("未上学")) {
						showNotifyCallDialog();
					}else {
						
						if (deviceId.equals("")) {
							ToastUtil.show(getActivity(), R.string.no_use_nowatch);
						}else {
							
							// Both branches dial the watch. studentDeviceTel is set only by a
							// successful request 2, so before that the dialog does not dial.
							showNotifyCallDialog();
						}
					}
					
				}
			}
			break;
		case R.id.lt_positioning:
			if (parentName.equals("")) {
				ToastUtil.show(getActivity(), "您尚未注册或登录");
			}  else if (studentId==0) {
				ToastUtil.show(getActivity(), "您尚未关注宝贝");
			}else{
			
				// This entry and the three after it do not consult the student model, so they work
				// before request 0 answers and need only a bound watch.
				if (deviceId.equals("")) {
					ToastUtil.show(getActivity(), R.string.no_use_nowatch);
				}else {
					intent=new Intent(getActivity(), ConstantlymonitorActivity.class);
					intent.putExtra("parentId", parentId);
					intent.putExtra("studentId", studentId);
					intent.putExtra("deviceInfoId", deviceInfoId);
					startActivity(intent);
				}				
				
			}	
			break;
		case R.id.lt_monitor_log:
			if (parentName.equals("")) {
				ToastUtil.show(getActivity(), "您尚未注册或登录");
			} else if (studentId==0) {
				ToastUtil.show(getActivity(), "您尚未关注宝贝");
			}else{		
				if (deviceId.equals("")) {
					ToastUtil.show(getActivity(), R.string.no_use_nowatch);
				}else {
					// Opened with no extras, unlike the entries that pass the ids.
					openActivity(TakeCareDailyActivity.class);
				}					
			}			
			break;
		case R.id.txt_member:
			if (parentName.equals("")) {
				ToastUtil.show(getActivity(), "您尚未注册或登录");
			} else if (studentId==0) {
				ToastUtil.show(getActivity(), "您尚未关注宝贝");
			}else{
				
				if (deviceId.equals("")) {
					ToastUtil.show(getActivity(), R.string.no_use_nowatch);
				}else {
					intent=new Intent(getActivity(), MemberActivity.class);
					intent.putExtra("parentId", parentId);
					intent.putExtra("studentId", studentId);
					intent.putExtra("deviceInfoId", deviceInfoId);
					startActivity(intent);
				}
				
			}
			break;
		case R.id.lt_attendance:
			if (parentName.equals("")) {
				ToastUtil.show(getActivity(), "您尚未注册或登录");
			}
			else if (studentId==0) {
				ToastUtil.show(getActivity(), "您尚未关注宝贝");
			} else {
				
				if (deviceId.equals("")) {
					ToastUtil.show(getActivity(), R.string.no_use_nowatch);
				}else {
					
					intent=new Intent(getActivity(), AttendanceActivity.class);
					intent.putExtra("parentId", parentId);
					intent.putExtra("studentId", studentId);
					intent.putExtra("deviceInfoId", deviceInfoId);
					startActivity(intent);
				}
			}	
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Starts the given activity with an intent that carries no extras.
	 */
	private void  openActivity(Class<?> cls)
	{
		Intent intent=new Intent(getActivity(), cls);
		startActivity(intent);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reread on each resume so that a login, a newly followed student or a bind made on
		// another screen takes effect here.
		parentName=getActivity().getSharedPreferences("key", getActivity().MODE_PRIVATE).getString("parentName", "");
		studentId=getActivity().getSharedPreferences("studentId", getActivity().MODE_PRIVATE).getInt("studentId", 0);
		deviceId=getActivity().getSharedPreferences("deviceId", getActivity().MODE_PRIVATE).getString("deviceId", "");
		parentId=getActivity().getSharedPreferences("parentId", getActivity().MODE_PRIVATE).getInt("parentId" , 0);
		// Example: logged in at creation, onCreateView sends both requests and leaves refresh
		// false; the onResume that follows skips them and sets refresh true; after returning from
		// another activity, resume sends them again. Logged out at creation, refresh starts true,
		// so the first resume after login sends them.
		if (!parentName.equals("")&&studentId!=0) {
			if (refresh) {
				getStudentUsecase();
				studentisHaveDeviceUsecase();
			}
			refresh=true;
		}

	}
	
	/**
	 * 提示后给手表拨打电话
	 */
	private void showNotifyCallDialog() 
	{
		final MessageAlertDialog adMsg=new MessageAlertDialog(getActivity());
		adMsg.setTitle("提示");
		adMsg.setMessage("软件将通过调用手机电话功能给手表拨打电话，确定拨打吗？");
		adMsg.setPositiveButton("拨打", new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before request 2 succeeds only shows a toast; the dialog is dismissed
				// either way.
				if (studentDeviceTel == null) {
					ToastUtil.show(getActivity(), "未获取到手表号码");
				} else {
					callToWatch(studentDeviceTel);
				}
				adMsg.dismiss();
			}
		});
		adMsg.setNegativeButton("取消", new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adMsg.dismiss();			
			}
		});
	}
	// 打电话
	private void callToWatch(String simCode) {	
		PidJudgeUtils.callToWatch(getActivity(), simCode);
	}
	
	//handler消息分发
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) 
			{
			// Shows the date-range alert or opens interaction, depending on flag.
			case 0:
				customProgressDialog.dismiss();
				if (flag==0) {
					new ShowAlertDialog(getActivity(), begindate+"~"+enddate,2);
				}else if (flag==1) {
				openActivity(InteractiveBabyActivity.class);	
				}	
				break;
			case 1://宝贝信息获取失败
				customProgressDialog.dismiss();
				ToastUtil.show(getActivity(), failed);
				break;
			case 2://判断失败				
				customProgressDialog.dismiss();
				break;	
			// Posted after request 0 fills the model; nothing else is needed because clicks read
			// the model directly.
			case 3:
				break;	
			// Posted by a successful request 1; this chains request 2 now that deviceInfoId is
			// known.
			case 4://获取设备信息
				getDeviceInfoUsecase();
				break;	
			case 5://获取设备信息成功
				customProgressDialog.dismiss();
				break;	
			default:
				break;
			}
		}
	};

	@Override
	public void onSuccess(String success, int requestId) {
		try {
			// The request id set before sending selects which response shape is parsed.
			JSONObject _joResult=new JSONObject(success);
			// Request 0 checks no response code. If "data" is missing, the earlier model stays. If
			// a later field is missing, the field already holds a new, partly filled model, and
			// the JSONException is printed and reported through onFailed.
			if (requestId==0) 
			{
				JSONObject jsonObject=_joResult.getJSONObject("data");
					getStudentInfoModel=new GetStudentInfoModel();
					getStudentInfoModel.setStudentBirthday(jsonObject.getString("birthDate"));
					getStudentInfoModel.setStudentClassId(jsonObject.getInt("classId"));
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
					if (getStudentInfoModel != null) {
						handler.sendEmptyMessage(3);
					}						
				}
			else if (requestId==1) {
				// A nonzero code leaves deviceId, deviceInfoId and the stored preference unchanged
				// and posts no message.
				int code=_joResult.getInt("code");
				if (code==0) {
					JSONObject deviceInfoObj=_joResult.getJSONObject("data").getJSONObject("deviceInfo");
					// Kept where a bind keeps the current child's watch, so it outlives a restart.
					deviceId=deviceInfoObj.getString("deviceId");
					// commit writes synchronously, so the new id is stored before message 4 starts
					// request 2.
					getActivity().getSharedPreferences("deviceId", Context.MODE_PRIVATE).edit().putString("deviceId", deviceId).commit();
					// Also copied into the static DemoApplication.deviceId field.
					DemoApplication.deviceId = deviceId;
					deviceInfoId=deviceInfoObj.getInt("id");
				handler.sendEmptyMessage(4);
				}
			}
			else if (requestId==2) //手表设备信息获取成功
			{
				
					JSONObject jsonObject=_joResult.getJSONObject("data");
					// Fields are assigned one at a time, so if a later key is missing, the earlier
					// fields are already updated when the exception is thrown.
					studentDeviceQrcode=jsonObject.getString("deviceQrCode");
					studentDeviceTel=jsonObject.getString("tel");
					studentDeviceId=jsonObject.getString("deviceId");
					handler.sendEmptyMessage(5);
				
			}
		} catch (JSONException e) {

			e.printStackTrace();
			// Parse errors take the failure path: request 0 shows this message, request 1 only
			// dismisses the dialog, and request 2 gets no handling, so message 5 is never posted.
			onFailed("数据解析失败", requestId);
		}

	}

	@Override
	public void onFailed(String failed, int requestId) {
		// Stored before posting, because message 1 reads it later on the handler's thread.
		this.failed=failed;
		if (requestId==0) {
			handler.sendEmptyMessage(1);
		}
		else if (requestId==1) {
			handler.sendEmptyMessage(2);
		}
		
	}

}
