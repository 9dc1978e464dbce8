/*
 * Resets a forgotten password for the account passed in as the "number" intent extra, using two
 * network requests: one asks the server to send a verification code, the other submits that code
 * with an MD5 hash of the new password. Both requests go through Network with this activity as the
 * listener, and onSuccess and onFailed turn the replies into message codes for the handler, which
 * updates the views and the progress dialog. A 120-second countdown driven by thread1 and the
 * handler keeps the code button locked between code requests. A broadcast receiver, registered for
 * the activity's lifetime, can save the account to shared config and move on to the main tab
 * screen.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.MD5Util;
import com.ralderex.utils.SharedConfigUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.LoginUseCase;
import com.ralderex.zhiyuusecase.RequestVerifyCodeForResetPwUsecase;
import com.ralderex.zhiyuusecase.ResetPasswordUsecase;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面功能：忘记密码重置密码类
 */
@SuppressLint("HandlerLeak")
public class ResetPasswordActivity extends Activity implements View.OnClickListener, UseCaseListener{

	/**
	 * Shared by both requests; it is shown when a request is sent and dismissed by handler cases
	 * 0, 1, 3 and 4 or by the bind receiver.
	 */
	private CustomProgressDialog customProgressDialog;
	/**
	 * Refreshed before each request; onClick reads it right after asking for a code to decide
	 * whether to lock the button.
	 */
	private boolean isNet;//是否联网
	private String user;//用户名
	/**
	 * username is filled only when a code request succeeds and is later written to shared config
	 * by the receiver; psw keeps the entered new password once a reset request is sent.
	 */
	private String username="",psw = "";
	
	private LoginUseCase loginUseCase;
	
	/** 网络请求 */
	private Network network;
	
	/** 密码重置输入内容 */
	private EditText edit_nrp_num;//验证码Edit
	private EditText edit_nrp_psw1;//新密码Edit
	private EditText edit_nrp_psw2;//确认密码Edit
	
	private TextView text_nrp;//显示账号信息
	
	/** 获取验证码/重置密码 */
	private Button btn_nrp_gn;//获取验证码
	private Button btn_nrp_gs;//重置密码
	
	private RequestVerifyCodeForResetPwUsecase requestVerifyCodeForResetPwUsecase;
	
	/** 重置密码Usecase */
	private ResetPasswordUsecase resetPasswordUsecase;
	
	/**
	 * Set only in onFailed, to the id of the request that failed.
	 */
	private int requestId;
	
	/** 显示密码切换控件 */
	private CheckBox cbDisplayPassword,cbDisplayPasswordsss;
	
	/**
	 * Seconds left on the code button; every path that stops the countdown puts it back to 120, so
	 * the next run starts from the full time.
	 */
	private int count = 120;
	
	private String verfyCodeType="2";//密码重置验证，传2
	//定时器
	Runnable thread1 = new Runnable() {
		
		@Override
		public void run() {
			// Re-posts itself before sending the message, so it ticks once a second until
			// removeCallbacks(thread1) is called; each tick sends message 2.
			handlers.postDelayed(this, 1000);//设置延迟时间
			handlers.sendEmptyMessage(2);//通知主线程更新界面
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handlers=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
					// Message codes: 0 means the code request succeeded, 1 means it failed, 2 is a
					// countdown tick, 3 means the reset succeeded, and 4 means the reset failed or
					// the server returned code 1.
					switch (msg.what) {
					case 0:
							customProgressDialog.dismiss();
							// Builds username from the account plus a fixed suffix; only the bind
							// receiver reads it.
							username=user+"@mail.example";
							//开始计时
							btn_nrp_gn.setText("120秒");
							// The countdown starts only after the server accepts the code request,
							// and its first tick comes one second later.
							countTime();
							ToastUtil.show(ResetPasswordActivity.this.getBaseContext(), "申请成功,验证码正在发送");
							break;
						
						
					
						case 1:
							
							customProgressDialog.dismiss();
							ToastUtil.show(ResetPasswordActivity.this.getBaseContext(), failed);
							btn_nrp_gn.setText("  重新获取  ");
							// Stops the ticking and unlocks the button so the user can ask for a
							// code again.
							handlers.removeCallbacks(thread1);//停止计时
				            btn_nrp_gn.setClickable(true);
				            count=120;//重置为120秒。
							break;
							
						case 2:
							
									// Example: the first tick after a start at 120 sets count to
									// 119 and the button shows "119秒"; on the tick that reaches 0
									// the timer removes itself, the label is restored and count
									// returns to 120.
									count--;//计数器减1							  
									runOnUiThread(new Runnable() {
						
										@Override
										public void run() {
						
													if (count>0) {
													
													btn_nrp_gn.setText(count + "秒");
								                  }else if (count==0) {
													handlers.removeCallbacks(thread1);
													btn_nrp_gn.setText("  重新获取  ");
													btn_nrp_gn.setClickable(true);
													count=120;//重置为120秒。
								            	  
								                  }
									}});
							break;
							
						case 3:
							
							customProgressDialog.dismiss();
							ToastUtil.show(ResetPasswordActivity.this,"修改成功,请登录。");
							finish();
							break;
							
						case 4:
							customProgressDialog.dismiss();
							ToastUtil.show(ResetPasswordActivity.this,failed);
							break;
							
						default:
							break;
					}

			}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newactivity_reset_password);	
		// Progress dialog with an empty message and an animation resource.
		customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);
		
        network = new Network();
        
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);

		// The account used by both requests; initView must run after this line because it shows
		// user in text_nrp.
		user=getIntent().getStringExtra("number");
		initView();
		
		// The receiver registered here is unregistered in onDestroy; the two calls must stay
		// paired.
		pushBindReceiver = new PushBindReceiver();
		IntentFilter inf = new IntentFilter();
		inf.addAction(BINDPUSH_REQUEST);
		registerReceiver(pushBindReceiver, inf);
	}
	
/**
 * 获取验证码方法
 */
	private void requestVerifyCodeForResetPwUsecase() {
		
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if(isNet){
			customProgressDialog.show();//自定义进度对话框显示
			requestVerifyCodeForResetPwUsecase = new RequestVerifyCodeForResetPwUsecase(this,user,verfyCodeType);
			// Request id 0 sends a success to handler message 0 and a failure to message 1.
			requestVerifyCodeForResetPwUsecase.setRequestId(0);  
			network.send(requestVerifyCodeForResetPwUsecase, 1);
			requestVerifyCodeForResetPwUsecase.addListener(this);
		}else{
			ToastUtil.show(ResetPasswordActivity.this, "当前网络连接失败，请检查网络");
		}
	}
	/**
	 * 重置密码方法
	 */
	private void resetPasswordUsecase(String newpassword, String registerTel, String verifyCode) {
		
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if(isNet){
			customProgressDialog.show();//自定义进度对话框显示
			resetPasswordUsecase =  new ResetPasswordUsecase(this,newpassword,registerTel,verifyCode);
			// Request id 1: onSuccess reads "code", where 0 sends message 3 (success) and 1 sends
			// message 4; onFailed sends message 4.
			resetPasswordUsecase.setRequestId(1);
			network.send(resetPasswordUsecase, 1);
			resetPasswordUsecase.addListener(this);
		}else{
			ToastUtil.show(ResetPasswordActivity.this, "当前网络连接失败，请检查网络");
		}
	}
	/**
	 * 初始化界面方法
	 */
	private void initView() 
	{
		// The title bar views belong to the included layout, so they are looked up inside it and
		// not from the activity root.
		View include_nrl = findViewById(R.id.include_sms_enter_password);
		TextView title=(TextView) include_nrl.findViewById(R.id.titlebar_title);
		title.setText("密码重置");
		ImageView titlebar_back=(ImageView) include_nrl.findViewById(R.id.titlebar_back);
		titlebar_back.setVisibility(View.VISIBLE);
		
		text_nrp=(TextView) findViewById(R.id.text_nrp);
		
		btn_nrp_gn=(Button) findViewById(R.id.btn_nrp_gn);
		
		edit_nrp_num=(EditText) findViewById(R.id.edit_nrp_num);
		edit_nrp_psw1=(EditText) findViewById(R.id.edit_nrp_psw1);
		edit_nrp_psw2=(EditText) findViewById(R.id.edit_nrp_psw2);
		
		btn_nrp_gs=(Button) findViewById(R.id.btn_nrp_gs);
		
		//密码输入明文事件控件
	    cbDisplayPassword = (CheckBox) findViewById(R.id.cbDisplayPassword);
	    cbDisplayPasswordsss = (CheckBox) findViewById(R.id.cbDisplayPasswordsss);
	    
	    // Switches the new-password field between visible and masked input, then puts the cursor
	    // back at the end of the text after the input type changes.
	    cbDisplayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.e("onCheckedChanged:", "onCheckedChanged: "+isChecked);
		        if (isChecked) {
		        	
		        	edit_nrp_psw1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		          Editable textpassword = edit_nrp_psw1.getText();
		          Selection.setSelection(textpassword, textpassword.length());
		        } else {
		        
		          edit_nrp_psw1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		          Editable textpassword = edit_nrp_psw1.getText();
		          Selection.setSelection(textpassword, textpassword.length());
		          

		        }
		      }
		});
	    
	    // Same toggle for the confirm-password field.
	    cbDisplayPasswordsss.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		      @Override
		      public void onCheckedChanged(CompoundButton buttonView,
		          boolean isChecked) {
		    	  Log.e("onCheckedChanged:", "onCheckedChanged: "+isChecked);
		        if (isChecked) {
		          edit_nrp_psw2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		          Editable textpassword2 = edit_nrp_psw2.getText();
		          Selection.setSelection(textpassword2, textpassword2.length());
		        } else {
		          edit_nrp_psw2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		          Editable textpassword2 = edit_nrp_psw2.getText();
		          Selection.setSelection(textpassword2, textpassword2.length());

		        }
		      }
		    });
		
		titlebar_back.setOnClickListener(this);
		
		btn_nrp_gn.setOnClickListener(this);
		btn_nrp_gs.setOnClickListener(this);
		
		text_nrp.setText("用户账号："+user);
	}
	

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		
		case R.id.titlebar_back:
			finish();
			break;
			
		case R.id.btn_nrp_gn:
			
			requestVerifyCodeForResetPwUsecase();
			// isNet was just refreshed inside the request method; when the device is offline the
			// button stays clickable and keeps its label.
			if (isNet) {
				btn_nrp_gn.setText("120秒");
				btn_nrp_gn.setClickable(false);
			}
            // Any running countdown is stopped and reset here; a new one starts only in handler
            // case 0, after the server reports success.
            count=120;//重置为120秒。
            handlers.removeCallbacks(thread1);;//停止计时
			
			break;
			
		case R.id.btn_nrp_gs:
			
			// Checks run in this order: code not empty, password not empty, confirmation not
			// empty, code exactly 6 characters, password 6 to 20 characters, both passwords equal.
			// The first check that fails shows a toast and nothing is sent; for example, the code
			// "12345" passes the empty checks but fails the length check.
			String psw1 = edit_nrp_psw1.getText().toString().trim();
			String psw2 = edit_nrp_psw2.getText().toString().trim();
			String num = edit_nrp_num.getText().toString().trim();
			if(num != null && !"".equals(num)){
				if(psw1 != null && !"".equals(psw1)){
					if(psw2 != null && !"".equals(psw2)){
						if(num.length()==6){
							if(psw1.length()>=6&&psw1.length()<=20){
								if(psw1.equals(psw2)){
									// The server receives the hash from MD5Util rather than the
									// typed text, with user as the registered number.
									resetPasswordUsecase(MD5Util.string2MD5(psw1),user,num);
									psw = psw1;
								}else{
									ToastUtil.show(ResetPasswordActivity.this.getBaseContext(), "输入的密码不一致");
								}
							}else{
								ToastUtil.show(ResetPasswordActivity.this.getBaseContext(), "请输入6~20位的密码");
							}
						}else{
							ToastUtil.show(ResetPasswordActivity.this.getBaseContext(), "验证码必须为6位");
						}
					}else{
						ToastUtil.show(ResetPasswordActivity.this.getBaseContext(), "请输入确认密码");
					}
				}else{
					ToastUtil.show(ResetPasswordActivity.this.getBaseContext(), "密码为空");
				}
			}else{
				ToastUtil.show(ResetPasswordActivity.this.getBaseContext(), "验证码为空");
			}

			
			
			break;
			

		default:
			break;
		}
	}
	
	/**
	 * 启动定时器
	 */
	private void countTime() {
	
		
		// The first tick comes after one second; thread1 then reschedules itself.
		handlers.postDelayed(thread1, 1000);
	}
	


	@Override
	public void onSuccess(String success, int requestId) 
	{
		
		try
		{
			// Parsed before branching; a malformed reply throws JSONException, which is caught
			// below, so no message is sent and the dialog stays up.
			JSONObject joResult=new JSONObject(success);
			//获取验证码处理
			if (requestId==0) {
				
				// The body of the code reply is not inspected; any successful reply counts as
				// success.
				handlers.sendEmptyMessage(0);

			}else if(requestId==1)
			{
				// getInt throws if "code" is missing; values other than 0 and 1 send no message.
				int code=joResult.getInt("code");
				
				if(code==1)
				{
					
					handlers.sendEmptyMessage(4);
					
				}
				else if(code==0)
				{
					
		            handlers.sendEmptyMessage(3);
				}
			}
			else if(requestId==2){
				
				// Request id 2 is handled the same way as id 1.
				int code=joResult.getInt("code");
				if(code==1)
				{
					
					handlers.sendEmptyMessage(4);
					
				}else if(code==0){
					
					handlers.sendEmptyMessage(3);
				}
			}
		
		}catch (JSONException e) 
		{
	        e.printStackTrace();
	    }
	}
	
	
	private String failed;
	@Override
	public void onFailed(String failed, int requestId) 
	{
		// Stored in a field so the handler can show it later; a second failure before the handler
		// runs would overwrite it.
		this.failed=failed;
		this.requestId=requestId;
		// Id 0 goes to message 1, which also resets the countdown; any other id goes to message 4.
		if (requestId==0) {
			
			handlers.sendEmptyMessage(1);
		}else{
			
			handlers.sendEmptyMessage(4);
		}
		
	}
	
	//广播接收器
		private PushBindReceiver pushBindReceiver;
		/**
		 * The broadcast action PushBindReceiver is registered for in onCreate.
		 */
		public static final String BINDPUSH_REQUEST = "bindpush_request";
		
		@Override
		protected void onDestroy() {
			
			super.onDestroy();
			unregisterReceiver(pushBindReceiver);
		}
		
		class PushBindReceiver extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				// Only the value "success" completes the flow; any other value, including a
				// missing extra, goes to the failure branch.
				String state = intent.getStringExtra("bind_state");
				Log.e("state ",""+state);
				if(state != null && state.equals("success")){
					
					SharedPreferences Read;				
						
						   // Stores username under the key "UserI" in the shared config.
						   Read=new SharedConfigUtil(ResetPasswordActivity.this).GetConfig();
						   SharedPreferences.Editor editor = Read.edit();
						   editor.putString("UserI",username);
			               editor.commit();
			              
						
						// 关闭登录进度条
						if (customProgressDialog != null) {
							customProgressDialog.dismiss();
						}
						// 启动主界面
						Intent intent1 = new Intent(ResetPasswordActivity.this, MainTabActivity.class);
						startActivity(intent1);
						finish();

				}else{
					HttpUtils_2.newInstance(ResetPasswordActivity.this.getBaseContext()).nullCssApi();
					ToastUtil.show(ResetPasswordActivity.this.getBaseContext(), "登录失败， 请重新登录...");
				}
			}
			
		}
}
