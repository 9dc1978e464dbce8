/*
 * Shows a child's reward goal: a target number of hearts, how many have been given, and the reward
 * text. These live in fields that the server, a per-device preferences file and the screen all
 * read. On creation the fragment loads the saved values and, if the network is up, fetches the
 * current goal in AsyService; every background task reports back through numbered messages to the
 * main-thread handler, which dismisses the progress dialog and repaints. The button's action
 * depends on state(): it opens the goal dialog, adds a heart and restarts a three-second upload
 * timer so a burst of taps is sent as one AddH2STask call, or offers a reset that clears server
 * and local values. Values are written back to preferences in onStop.
 */
package com.ralderex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.push.DemoApplication;
import com.ralderex.dialog.AwardAlertDialog;
import com.ralderex.dialog.AwardBabyAlertDialog;
import com.ralderex.dialog.MessageAlertDialog;
import com.ralderex.utils.CheckInternetUtils;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.FlakeView;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.R;

import java.util.Timer;
import java.util.TimerTask;

import net.utils.NetWorkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AwardNormalFragment extends Fragment implements OnClickListener {

	private View layout;
	private ProgressDialog mProgressDialog;
	/**
	 * Target number of hearts. It is 0 when no goal is set, is stored as a float in preferences
	 * and is sent to the server cast to int.
	 */
	private float hearttotal;
	/**
	 * Reward text: empty after a successful reset, null after a failed or empty sync. state()
	 * treats only the empty string as unset.
	 */
	private String str_award;
	/**
	 * Local tap tally, raised in addHeartOnce and lowered by message 1 when an upload fails; it is
	 * not saved to preferences.
	 */
	private int loc_count;
	/**
	 * Hearts given so far toward hearttotal; the goal counts as met when the two are equal and
	 * non-zero.
	 */
	private float counted;
	/**
	 * Public, and within this class only cleared in addAwardAndNum.
	 */
	public String once_award;
	public int once_total;
	private TextView text_r2,text_title,text_award,text_num,text_ke1,text_w1,text_w2;
	private Button btn_addheart;
	private FlakeView mFlakeView;
	private ImageView img_b;
	private Timer timer;
	
	/**
	 * Read by addHeartOnce before scheduling: when set, the old timer reference is dropped without
	 * cancelling it and the flag is cleared.
	 */
	private boolean isTimerCanecl;
	private int currentCounted;
	/**
	 * True between onResume and onStop. reflashUI touches views only while it holds, so results
	 * arriving while stopped update the fields and are painted on the next onResume.
	 */
	private boolean isUIalive;
	/**
	 * Return codes of state(), which also pick the branch in onClick and reflashUI.
	 */
	private final int unSET=0;
	private final int isSunC=1;
	private final int isSisC=2;
	@SuppressLint("HandlerLeak") 
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if(mProgressDialog != null){
				     mProgressDialog.dismiss();
				}
				reflashUI();
				// Messages sent empty carry arg1 0, so after a sync or goal upload the pending
				// count is zeroed. AddH2STask passes the number it sent, so 3 sent with 1 tapped
				// during the request leaves currentCounted at 1.
				currentCounted = msg.arg1 > 0 ? currentCounted - msg.arg1 : 0;
				break;
			case 1:
				ToastUtil.show(getActivity(), getString(R.string.sync_fail));
				
				// Rolls back the pending taps, so counted 5 with 2 pending becomes 3. Each
				// subtraction is skipped if it would drop below zero.
				if(loc_count >= currentCounted){
					loc_count = loc_count - currentCounted;
				}
				if(counted >= currentCounted){
					counted  = counted - currentCounted;
				}
				if(mProgressDialog != null){
				     mProgressDialog.dismiss();
				}
				reflashUI();
				currentCounted = 0;
				break;
			case 2:
				ToastUtil.show(getActivity(), getString(R.string.sync_fail));
				mProgressDialog.dismiss();
				// The goal upload failed, so local values are cleared, with str_award set to null
				// rather than empty.
				counted=0;
				hearttotal=0;
				str_award=null;
				if(mProgressDialog != null){
				     mProgressDialog.dismiss();
				}
				reflashUI();
				break;
			case 3:
				ToastUtil.show(getActivity(), getString(R.string.sync_fail));
				mProgressDialog.dismiss();
				break;
			case 4:
				ToastUtil.show(getActivity(), getString(R.string.reset_success));
				// Mirrors the cleared server values with an empty award, which state() reads as
				// unset.
				counted=0;
				hearttotal=0;
				str_award="";
				mProgressDialog.dismiss();
				reflashUI();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * The preferences file is named heart plus the current deviceId, so each device keeps a
	 * separate set of values.
	 */
	private SharedPreferences getSharedEdit() {
		SharedPreferences sp = getActivity().getSharedPreferences("heart"+DemoApplication.getInstance().deviceId, Context.MODE_PRIVATE);
		return sp;
	}
	@Override
	public void onAttach(Activity activity) {
		this.activity=activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout=inflater.inflate(R.layout.fragment_award, container, false);
		initUi();
		checkInternet();
		return layout;
	}
	
	/**
	 * With no connection, a dialog lets the user retry, which calls this method again, or give up,
	 * which finishes the host activity. The sync starts only once a connection is reported.
	 */
	private void checkInternet() {
		CheckInternetUtils newIntance = CheckInternetUtils.newIntance();
		boolean isInternet = newIntance.cheack(getActivity());
		if(isInternet) {
			// 气球动画
			bolloonAnimation();
			Service2Loc();
		}else{
			MessageAlertDialog showDialog = newIntance.showDialog();
			showDialog.setPositiveButton("重试", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDialog.dismiss();
					checkInternet();
				}
			});
			showDialog.setNegativeButton("取消", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDialog.dismiss();
					getActivity().finish();
				}
			});
		}
	}
	private Activity activity;
	/**
	 * Binds the views and adds a FlakeView to the container for the balloon animation, then loads
	 * the saved values; onCreateView calls it before the first sync.
	 */
	private void initUi() {
		FrameLayout container = (FrameLayout) layout.findViewById(R.id.container);
		text_r2 = (TextView) layout.findViewById(R.id.text_r);
		text_title = (TextView) layout.findViewById(R.id.text_title);
		 text_award = (TextView) layout.findViewById(R.id.text_award);
		text_num = (TextView) layout.findViewById(R.id.text_num);
		text_ke1 = (TextView) layout.findViewById(R.id.text_ke);
		text_w1 = (TextView) layout.findViewById(R.id.text_w1);
		text_w2 = (TextView) layout.findViewById(R.id.text_w2);
		text_r2 = (TextView) layout.findViewById(R.id.text_r);
		btn_addheart = (Button) layout.findViewById(R.id.addheart);
		img_b = (ImageView) layout.findViewById(R.id.img_b);
		mFlakeView = new FlakeView(getActivity());
        container.addView(mFlakeView);
		btn_addheart.setOnClickListener(this);
		getSharedInfo();
	}
	@Override
	public void onResume() {
		isUIalive=true;
		reflashUI();
		mFlakeView.resume();
		super.onResume();
	}
	@Override
	public void onPause() {
		mFlakeView.pause();
		super.onPause();
	}
	/**
	 * Saves the current values to preferences each time the fragment stops.
	 */
	@Override
	public void onStop() {
		isUIalive=false;
		setSharedInfo();
		super.onStop();
	}
	/**
	 * Cancels any pending upload timer and drops queued handler messages so that no result reaches
	 * the fragment after destroy.
	 */
	@Override
	public void onDestroy() {
		if(timer != null){
			timer.cancel();
			timer=null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Accepts a new goal only with a non-zero count and an award of at least two characters,
	 * matching AsyService, which treats a shorter award as no goal. Progress is reset to zero
	 * before the goal is uploaded.
	 */
	public void addAwardAndNum(int num,String award){
		if(num != 0 && award != null && !"".equals(award) && award.length() > 1){
			hearttotal=num;
			str_award=award;
			counted=0;
			once_award="";
			once_total=0;
			Log.wtf("AddawardAndNum", "hearttotal:"+hearttotal+"counted:"+counted);
			Update2Service();
		}
	} 
	@Override
	public void onStart() {
		super.onStart();
	}
	//气球动画
	private void bolloonAnimation(){
		mFlakeView.addFlakes(3);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.addheart) {
			switch (state()) {
			case unSET:{
				m_unSET();
				showmyDialog();
			}
				break;
			case isSunC:
				addHeartOnce();
				break;
			case isSisC:
				m_isSisC();
				checktoreflash();
				break;
			}
		}
	}
	
	
	
	
	/*    以下为按钮操作后对本地和服务器的操作
	 */
	
	//清空本地和服务器
	private void clearLocAndSvs(){
		ClearTask task = new ClearTask();
		task.execute();
	}
	// 更新服务器
	private void Update2Service() {
		dialog2update();
		UpdateTask task = new UpdateTask();
		task.execute();
	}
	// 数据同步
	private void Service2Loc(){
		dialog2update();
		AsyService as = new AsyService();
		as.execute();
	}
	//从服务器同步数据1
	private String synServiceAward(){
		String re=null;
		HttpUtils_2 instance = HttpUtils_2.newInstance(getActivity());
		CSSResult<Integer, byte[]> awardTarget = instance.getAwardTarget(DemoApplication.getInstance().deviceId, "");
		if(awardTarget.getStatus() == 200) {
			byte[] resp = awardTarget.getResp();
			String strings = new String(resp);
			re=strings;
		}
		HttpUtils_2 http = HttpUtils_2.newInstance(getActivity());
		CSSResult<Integer, String> bonusStat = http.getBonusStat(DemoApplication.getInstance().deviceId);
		Log.e("state:"+bonusStat.getStatus(), "re:"+bonusStat.getResp());
		if(bonusStat.getStatus()==200){
			String spl=bonusStat.getResp();
			JSONObject jobj;
			try {
				jobj = new JSONObject(spl);
				if(jobj.has("cur")){
					counted=(float)jobj.getDouble("cur");
				}else{
					counted=0;
				}
				if(jobj.has("top")){
					hearttotal=(float)jobj.getDouble("top");
				}else{
					hearttotal=0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Log.e("s", "s:"+re);
		return re ;
	}
	/**
	 * Called from the timer thread. Checks the connection for the reported network type before
	 * uploading; with no network, or when the matching connection check fails, it sends message 1,
	 * which rolls back the pending taps. Other type codes go straight to the upload.
	 */
	private void addHeart2Service(){
		//检测网络，再进行上传操作
		switch (NetWorkUtil.getAPNType(activity)) {
		case -1:
			handler.sendEmptyMessage(1);
			return;
		case WIFI:
			if(!NetWorkUtil.isWifiConnected(activity)){
				handler.sendEmptyMessage(1);
				return;
			}
			break;
		case wap:
			if(!NetWorkUtil.isMobileConnected(activity)){
				handler.sendEmptyMessage(1);
				return;
			}
			break;
		case net_2:
			if(!NetWorkUtil.isNetworkConnected(activity)){
				handler.sendEmptyMessage(1);
				return;
			}
			break;
		}
		AddH2STask addtask = new AddH2STask();
		addtask.execute();
	}
	
	
	
	//添加心
	private void addHeartOnce(){
		counted++;
		loc_count++;
		// Taps not yet confirmed by the server. Message 0 takes off the uploaded taps; message 1 subtracts
		// it from counted and loc_count.
		currentCounted++;
		bolloonAnimation();
		reflashUI();
		if(isTimerCanecl){
			timer=null;
			Log.e("btn", "isCancel");
			isTimerCanecl=false;
		}else if(!isTimerCanecl && timer != null){
			timer.cancel();
			timer=null;
			Log.e("btn", "!isCancel && timer != null");
		}
		timer = new Timer();
		timer.schedule(new AddHeartTask(), 3000);
		
		
	}
    
	/**
	 * The defaults are 0, 0 and empty, which state() reads as unset when nothing has been saved.
	 */
	private void getSharedInfo() {
		SharedPreferences sp = getSharedEdit();
		hearttotal=sp.getFloat("hearttotal", 0);
		counted=sp.getFloat("counted", 0);
		str_award=sp.getString("award", "");
		reflashUI();
	}
	/**
	 * commit writes synchronously on the calling thread.
	 */
	private void setSharedInfo(){
		Log.e("", "hearttotal: " + hearttotal+"   str_award: "+str_award+"  counted:"+counted);
		SharedPreferences sp=getSharedEdit();
		SharedPreferences.Editor edit = sp.edit();
		edit.putFloat("hearttotal", hearttotal);
		edit.putString("award", str_award);
		edit.putFloat("counted", counted);
		edit.commit();
	}
	/**
	 * Each call replaces the field with a new dialog, and the handler dismisses whichever was
	 * created last.
	 */
	public void dialog2update(){
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.updating_data));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}
	/**
	 * Builds the goal-complete dialog. Reset starts ClearTask, while the other button only closes
	 * the dialog and keeps the met goal.
	 */
	private void checktoreflash(){
		final AwardAlertDialog adAward =new AwardAlertDialog(getActivity());
		adAward.setCanceledOnTouchOutside(false);
		adAward.setTitle(R.string.award);
		adAward.setTitleIconRes(R.drawable.qiqiu1);
		adAward.setMessage(R.string.mission_complete_reminder);
		adAward.setNegativeButton(R.string.reset, new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearLocAndSvs();
				adAward.dismiss();
			}
		
		});
		adAward.setPositiveButton(R.string.award_first, new OnClickListener() {
			@Override
			public void onClick(View v) {
				adAward.dismiss();
			}
		});
	}

	/**
	 * Uploads str_award and hearttotal. flag becomes 3 whenever the bonus-top call returns 200, so
	 * that status alone chooses message 0 over message 2; the award-target status only affects the
	 * returned value.
	 */
	class UpdateTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			int flag = 0;
			
			HttpUtils_2 instance = HttpUtils_2.newInstance(getActivity());
			CSSResult<Integer, Boolean> setAwardTarget = instance.setAwardTarget(DemoApplication.getInstance().deviceId, "",str_award);
			HttpUtils_2 http = HttpUtils_2.newInstance(getActivity());
			CSSResult<Integer, String> setBonusTop = http.setBonusTop(DemoApplication.getInstance().deviceId, (int)hearttotal);
			if(setAwardTarget.getStatus()==200){
				flag=1;
			}
			if(setBonusTop.getStatus()==200){
				flag=3;
			}
			if(flag!=3){
				handler.sendEmptyMessage(2);
			}else{
				handler.sendEmptyMessage(0);
			}
			
			return flag;
		}
   }
	/**
	 * Pulls the goal from the server. All three values are zeroed, with str_award set to null, if
	 * the target body is empty, the tar field is missing, or the award is one character or
	 * shorter. It then always sends message 0.
	 */
	class AsyService extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... arg0) {
			String sta;
			Log.wtf("AsyService", "asy");
			sta = synServiceAward();
			if(sta != null && !"".equals(sta)){
				JSONObject jobj;
				try {
					jobj = new JSONObject(sta);
					if(jobj.has("tar")){
						str_award = (String) jobj.get("tar");
					}else{
						str_award = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else{
				counted = 0;
				hearttotal = 0;
				str_award = null;
			}
			
			// This catches the single space that ClearTask uploads, so a reset goal reads back as
			// no goal.
			if(str_award == null || str_award.length() <= 1){
				counted = 0;
				hearttotal = 0;
				str_award = null;
			}
			
			handler.sendEmptyMessage(0);
			return null;
		}
		
	}
	/**
	 * Clears the goal on the server by sending a one-space award and a top of 0. Message 3 is sent
	 * only when both calls fail; if either succeeds, message 4 clears the local values.
	 */
	class ClearTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			Log.wtf("ClearTask", "clear");
			Integer re;
			HttpUtils_2 instance = HttpUtils_2.newInstance(getActivity());
			CSSResult<Integer, Boolean> setAwardTarget1 = instance.setAwardTarget(DemoApplication.getInstance().deviceId, "", " ");
			HttpUtils_2 http = HttpUtils_2.newInstance(getActivity());
			CSSResult<Integer, String> setBonusTop1 = http.setBonusTop(DemoApplication.getInstance().deviceId, 0);
			if(setAwardTarget1.getStatus() != 200 && setBonusTop1.getStatus() != 200){
				re=3;
				handler.sendEmptyMessage(re);
			}else{
				re=4;
				handler.sendEmptyMessage(re);
			}
			
			return re;
		}
		
	}
	
	class AddH2STask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean re=true;
			HttpUtils_2 instance = HttpUtils_2.newInstance(getActivity());
			// A snapshot of the pending taps, so taps made while the request runs stay in
			// currentCounted after message 0 subtracts this number.
			int sent = currentCounted;
			CSSResult<Integer, String> addBonus = instance.addBonus(DemoApplication.getInstance().deviceId, sent);
			if(addBonus.getStatus()!=200){
				re=false;
			}
			int i = 0;
			if(!re){
				i = 1;
			}
			// Reports through message 0 on success, which refreshes the view and takes the
			// uploaded taps off currentCounted, or through message 1 on failure.
			handler.sendMessage(handler.obtainMessage(i, sent, 0));	
			return true;
		}
		
	}
	/**
	 * Scheduled by addHeartOnce; it runs on the Timer's thread, not the main thread.
	 */
	class AddHeartTask extends TimerTask{

		@Override
		public void run() {
			addHeart2Service();
		}
				
	}
	
	private void showmyDialog() {
		new AwardBabyAlertDialog(getActivity()).show();
	}
	
	
	
	
	/*
	 * 以下是更新界面
	 */
	private void reflashUI(){
		if(isUIalive){
			switch (state()) {
			case unSET:
				m_unSET();
				break;
			case isSunC:
				m_isSunC();
				break;
			case isSisC:
				m_isSisC();
				break;
			}
		}
	}
	//判断显示状态-
	private int state() {
		if (hearttotal == 0 && counted == 0 && "".equals(str_award)) {

			img_b.setImageResource(R.drawable.qiqiu_null);
			text_num.setTextColor(Color.parseColor("#ff5555"));
			text_ke1.setTextColor(Color.parseColor("#ff5555"));
			return unSET;
		}else if(hearttotal != 0 && hearttotal != counted   && !"".equals(str_award)){
			img_b.setImageResource(R.drawable.qiqiu_qq);
			text_num.setTextColor(Color.parseColor("#ffffff"));
			text_ke1.setTextColor(Color.parseColor("#ffffff"));
			return isSunC;
		}else if(hearttotal != 0 && counted != 0 && hearttotal == counted   && !"".equals(str_award)){
			img_b.setImageResource(R.drawable.qiqiu_qq);
			text_num.setTextColor(Color.parseColor("#ffffff"));
			text_ke1.setTextColor(Color.parseColor("#ffffff"));
			return isSisC;
		}
		return 0;
	}
	
	//更新页面（系列）--目标达成
	private void m_isSisC() {
		btn_addheart.setText(R.string.fulfill_wish);
		text_title.setText(getString(R.string.achieve_target)+ (int)hearttotal+getString(R.string._note_for_child_award));
		text_award.setText(str_award + "");
		text_num.setText((int)counted+"");
		if(!text_title.isShown()) text_title.setVisibility(View.VISIBLE);
		if(!text_award.isShown()) text_award.setVisibility(View.VISIBLE);
		text_r2.setText(100+"%");
		text_w1.setText(R.string.target_complete);
		text_w2.setText(R.string.award_baby);
	}
	
	//更新页面-未达成
	private void m_isSunC(){
		btn_addheart.setText(R.string.award_heart);
		text_title.setText(getString(R.string.achieve_target)+ (int)hearttotal+getString(R.string._note_for_child_award));
		text_award.setText(str_award + "");
		text_num.setText((int)counted + "");
		if(!text_title.isShown()) text_title.setVisibility(View.VISIBLE);
		if(!text_award.isShown()) text_award.setVisibility(View.VISIBLE);
		text_w1.setText(R.string.target_uncomplete);
		text_w2.setText(R.string.remeber_to_award_baby);
		// Progress is rounded to a whole percent, so 2 of 3 gives 66.67 and shows 67%. This is
		// reached only with a non-zero hearttotal, so the division is never by zero.
		text_r2.setText((int)Math.rint((counted/hearttotal)*100)+"%");
	}
	
	//更新页面-未设置
	private void m_unSET() {
		if(text_title.isShown()) text_title.setVisibility(View.INVISIBLE);
		if(text_award.isShown()) text_award.setVisibility(View.INVISIBLE);
		text_num.setText("0");
		btn_addheart.setText(R.string.set_award_target);
		text_w1.setText(R.string.set_target_);
		text_w2.setText(R.string.make_yourbaby_grow_faster);
		text_r2.setText("0%");
	}
	
	
	
	
	
	
	
	
	
	
	/*
	 * 			以下是服务器相关
	 */
	
	private static final int WIFI=1;
	private static final int wap=2;
	private static final int net_2=3;
	
	
	
	
}
