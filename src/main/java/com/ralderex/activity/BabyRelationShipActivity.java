/*
 * Lets a parent finish binding a child's watch: pick a relation, choose a school from a server
 * list, enter a student number, then run a chain of requests. Results from network use cases
 * arrive in onSuccess or onFailed by request id: binding (1) triggers parent registration (2).
 * Registration posts handler message 0, which fetches student info (3), and that posts message 7.
 * Message 7 uploads the device info and alias and opens MainTabActivity. The handler counts the
 * messages it gets in the shared fields count, devUploadExcuted and aliasSent, and decides from
 * them when to request the GPS location.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratro.db.Device;
import com.belratro.runnable.DownloadDevRunnable;
import com.belratro.runnable.UploadDevInfoRunnable;
import com.example.push.DemoApplication;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.dialog.DialogAtyRelation;
import com.ralderex.model.GetSchoolListModel;
import com.ralderex.model.GetStudentModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.EventHandlingPoolUtils;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.ralderex.utils.SharedConfigUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.WheelView;
import com.ralderex.zhiyuusecase.GetSchoolListUsecase;
import com.ralderex.zhiyuusecase.GetStudentInfoUsecase;
import com.ralderex.zhiyuusecase.ParentRegisterUsecase;
import com.ralderex.znusecase.BindStudentUsecase;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝贝绑定界面以及完善信息界面
 * 
 */
public class BabyRelationShipActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, UseCaseListener {
	private RelativeLayout complete;

	private CheckBox cbRelationFather, cbRelationMother;
	/**
	 * Counts handler messages since the last reset; message 5 is not counted, and
	 * actBaseOnHttpResult sets it back to 0 when the checks fail.
	 */
	private int count;
	private CustomProgressDialog customProgressDialog;
	/**
	 * Set by handler messages 1 and 2; checkCondition treats 1 as success, while 0 means no result
	 * has arrived yet.
	 */
	private int devUploadExcuted;
	protected int accUploadExcuted;
	/**
	 * 1 after the alias upload returns status 200 (message 3), 2 after any other status (message
	 * 4).
	 */
	protected int aliasSent;
	private String qr_code, simCode, account, kidName, accountname, relation;
	private TextView txt_complete, txt_schoolselecte;
	/**
	 * Compared with the literal "hadBond" to choose the already-bound flow; it comes from the
	 * intent and may be null, so the comparisons call equals on the literal.
	 */
	private String hadBond = "";
	private Device device;
	private Intent intent;
	private RelativeLayout rlt_ok;
	private EditText et_schoolnum;
	// 跟学校有关的字段
	private ArrayList<GetSchoolListModel> getSchoolListModels;
	private ArrayList<String> schoolLists;
	private PopupWindow popupWindow;
	private String schoolselecte;// 选中学校的名字
	private String usernumber;// 当前宝贝的学号
	private JSONArray jsonArray;
	private GetSchoolListUsecase getSchoolListUsecase;
	private int tbscmpid;// 当前选中学校的id
	// 请求网络的用例
	private Network network;
	private ParentRegisterUsecase parentRegisterUsecase;
	private BindStudentUsecase bindStudentUsecase;
	private String failed;// 请求失败的原因
	private String parentName;
	private String parentPwd;
	private GetStudentInfoUsecase getStudentUsecase;// 同步学生信息
	private GetStudentModel getStudentModel;// 学生信息的model

	/**
	 * Runs on the main thread, so the worker runnables post their results here rather than
	 * touching views. Every case except 5 increments count before the switch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			count++;
			switch (msg.what) {
			case 0:
				customProgressDialog.dismiss();
				getStudentUsecase();
				break;
			case 1:
				devUploadExcuted = 1;
				break;
			case 2:
				devUploadExcuted = 2;
				break;
			case 3:
				aliasSent = 1;
				break;
			case 4:
				aliasSent = 2;
				break;
			// Message 5 carries a downloaded Device in msg.obj. It undoes its increment and
			// returns early, so it never triggers the result check.
			case 5:
				count--;
				if ("hadBond".equals(hadBond)) {
					Device dev = (Device) msg.obj;
					kidName = dev.getNameOfKid();
					accountname = dev.getAdmin();
				}
				return;
			case 6:
				ToastUtil.show(getBaseContext(), failed);
				customProgressDialog.dismiss();
				break;
			case 7:
				setRelationShip();
				Intent intent = new Intent(BabyRelationShipActivity.this, MainTabActivity.class);
				startActivity(intent);
				finish();
			}
			// Bound devices re-check after every message; otherwise the check waits until count
			// reaches 2. For example, messages 0 and 7 bring count to 2 with no upload flags set,
			// so count resets. Messages 3 and then 1 later raise it from 0 to 2 again, and this
			// time checkCondition passes.
			if ("hadBond".equals(hadBond) || count >= 2)
				actBaseOnHttpResult();
		}

	};

	/**
	 * Dismisses the progress dialog in both branches; only on success does it ask for the device's
	 * GPS location, and on failure it restarts counting from zero.
	 */
	private void actBaseOnHttpResult() {
		if (checkCondition()) {
			customProgressDialog.dismiss();
			HttpUtils_2.newInstance(getBaseContext()).getGPSLoc(
					DemoApplication.deviceId, false);
		} else {
			count = 0;
			customProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancelToast();
	}

	/**
	 * Runs on a pool thread. It sends the device id and the chosen relation as the alias and
	 * reports the outcome through handler message 3 or 4.
	 */
	Runnable runnableUploadAlias = new Runnable() {

		@Override
		public void run() {
			HashMap<String, String> dict = new HashMap<String, String>();
			dict.put("id", DemoApplication.deviceId);
			dict.put("alias", relation);
			CSSResult<Integer, String> sendAlias = HttpUtils_2.newInstance(
					getBaseContext()).sendAlias(dict);
			// Only a 200 status stores the relation in the application object and sets
			// InteractiveBabyActivity.needReFresh so that list reloads.
			if (sendAlias.getStatus() == 200) {
				mHandler.sendEmptyMessage(3);
				int relationType = 2;
				if ("hadBond".equals(hadBond)) {
					relationType = 2;
				}
				DemoApplication.getInstance().setRelation(
						DemoApplication.deviceId, relation, relationType);
				// 设备配置成功，更新列表
				InteractiveBabyActivity.needReFresh = true;
			} else {
				mHandler.sendEmptyMessage(4);
			}
		}
	};

	/**
	 * Callback handed to DialogAtyRelation; a relation typed in the dialog goes through the same
	 * relationShip path as the checkboxes.
	 */
	BabyRelationInterface bRInterface = new BabyRelationInterface() {

		@Override
		public void onRelationSet(String relationShip) {
			relationShip(relationShip);
		}
	};

	/**
	 * A new binding needs both the device upload and the alias to succeed; an already-bound device
	 * needs only the alias.
	 */
	private boolean checkCondition() {
		boolean regstered = (devUploadExcuted == 1 && aliasSent == 1);
		boolean followed = "hadBond".equals(hadBond) && (aliasSent == 1);
		return regstered || followed;
	}

	/**
	 * Reads the QR code, bound flag, SIM code and account from the intent, wires the views, picks
	 * the account name and starts loading the school list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyrelationship);

		intent = getIntent();
		qr_code = intent.getStringExtra("qrcode");
		hadBond = intent.getStringExtra("hadBond");
		simCode = intent.getStringExtra("simcode");
		account = intent.getStringExtra("account");

	
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		complete = (RelativeLayout) findViewById(R.id.complete);
		txt_complete = (TextView) findViewById(R.id.txt_complete);
		cbRelationFather = (CheckBox) findViewById(R.id.cb_relation_father);
		cbRelationMother = (CheckBox) findViewById(R.id.cb_relation_mother);
		txt_schoolselecte = (TextView)findViewById(R.id.txt_schoolselecte);
		et_schoolnum=(EditText)findViewById(R.id.et_schoolnum);
		rlt_ok =(RelativeLayout)findViewById(R.id.rlt_ok);
		cbRelationFather.setOnCheckedChangeListener(this);
		cbRelationMother.setOnCheckedChangeListener(this);
		txt_schoolselecte.setOnClickListener(this);
		complete.setOnClickListener(this);
		rlt_ok.setOnClickListener(this);
		View titleBar = (View)findViewById(R.id.titleBar_manage);
		TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
		ImageView titlebar_back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
		titlebar_back.setImageResource(R.drawable.icon_back);
		titlebar_back.setVisibility(View.GONE);//gone表示不可见并且不占用空间
		title.setText("信息完善");
	
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
		// On displays narrower than 720 pixels, the two relation checkboxes get a 10-pixel left
		// margin.
		if (width<720) {
			//复选框的margin
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cbRelationFather.getLayoutParams();  
			lp.setMargins(10, 0, 0, 0);
			cbRelationFather.setLayoutParams(lp); 
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) cbRelationMother.getLayoutParams();  
			lp1.setMargins(10, 0, 0, 0);
			cbRelationMother.setLayoutParams(lp1); 
			
		}
		
		jsonArray=new JSONArray();
		LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
		linkedHashMap.put("deviceid", DemoApplication.deviceId);
		jsonArray.put(linkedHashMap);
		
		count = 0;
		// An already-bound device uses the account from the intent and downloads the device
		// record, whose message 5 fills kidName and accountname. A new binding instead reads the
		// account from the "UserI" config entry.
		if ("hadBond".equals(hadBond)) {
			accountname = account;
			DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(
					this, mHandler, DemoApplication.deviceId);
			EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);
		} else {
			accountname = new SharedConfigUtil(this).GetConfig().getString(
					"UserI", null);
		}
		network = new Network();
		SharedPreferences sd = this.getSharedPreferences(
				"key", Context.MODE_PRIVATE);
		// Both values fall back to an empty string when the preference is missing; they are sent
		// as-is by the registration request.
		parentName = sd.getString("parentName", "");
		// 获取密码
		SharedPreferences pd = this.getSharedPreferences(
				"password", Context.MODE_PRIVATE);
		parentPwd = pd.getString("password", "");
		// The school list must arrive before the picker has data to show, since schoolLists stays
		// null until request 0 succeeds.
		getSchoolListUsecase();
	}

	// 设置请求的参数
	/**
	 * 学校列表
	 */
	private void getSchoolListUsecase() {
		// Every use case gets a distinct request id so that the shared onSuccess and onFailed
		// callbacks can tell which step finished.
		getSchoolListUsecase = new GetSchoolListUsecase(this);
		getSchoolListUsecase.setRequestId(0);// 学校列表的请求id为0
		network.send(getSchoolListUsecase, 1);
		getSchoolListUsecase.addListener(this);
	}

	/**
	 * 绑定宝贝
	 */
	private void bindStudentUsecase() {
		customProgressDialog.show();
		// Uses tbscmpid from the school picker and usernumber from the validated input; the
		// progress dialog stays up until a handler message dismisses it.
		bindStudentUsecase = new BindStudentUsecase(this,
				DemoApplication.deviceId, usernumber, tbscmpid);
		bindStudentUsecase.setRequestId(1);// 绑定宝贝的请求id为1;
		network.send(bindStudentUsecase, 1);
		bindStudentUsecase.addListener(this);
	}

	// 家长注册
	private void parentRegisterUsecase() {
		// Sent only after binding succeeds, so relation is already non-null and at most 10
		// characters long.
		parentRegisterUsecase = new ParentRegisterUsecase(this, parentName,
				DemoApplication.deviceId, relation, parentPwd);
		parentRegisterUsecase.setRequestId(2);// 注册的接口id为2;
		network.send(parentRegisterUsecase, 1);
		parentRegisterUsecase.addListener(this);
	}

	/**
	 * 获取学生信息
	 */
	private void getStudentUsecase() {
		// Requires getStudentUsecase to have been created from the studentId in the binding
		// response; it is reached only through handler message 0, after registration.
		getStudentUsecase.setRequestId(3);// 获取学生信息的id为3;
		network.send(getStudentUsecase, 1);
		getStudentUsecase.addListener(this);

	}

	/**
	 * Handles three buttons: the custom-relation dialog, the school picker and the final bind
	 * button.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete:
			new DialogAtyRelation(this, bRInterface).show();
			break;
		
		
		case R.id.txt_schoolselecte:
			
			// The current choice is saved and cleared so the OK button can tell whether the wheel
			// was moved. Cancel restores the saved value.
			final String previousSchool = schoolselecte;
			schoolselecte="";
			LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			 View popupView = layoutInflater.inflate(R.layout.popuppwindow_dialog, null);
			 popupWindow = new PopupWindow(popupView,RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			 popupWindow.setFocusable(true);
			 popupWindow.setOutsideTouchable(true);
			 popupWindow.setBackgroundDrawable(new BitmapDrawable());
			 popupWindow.showAtLocation(txt_schoolselecte, Gravity.CENTER , 0, 0);
			 WheelView wv1 = (WheelView)popupView.findViewById(R.id.wheel_class1);
			 TextView txt_dialogtitle=(TextView)popupView.findViewById(R.id.txt_dialogtitle);
			 TextView txt_ok=(TextView)popupView.findViewById(R.id.txt_ok);
			 TextView txt_no=(TextView)popupView.findViewById(R.id.txt_no);
			 txt_dialogtitle.setText("请选择宝贝的学校");
				wv1.setOffset(2);
				wv1.setItems(schoolLists);
				wv1.setSeletion(0);
				wv1.setOnWheelViewListener(new WheelView.OnWheelViewListener(){
					@Override
					public void onSelected(int selectedIndex, String item) {
						Log.d("====WheelView======", "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
						schoolselecte=item;
					}
				});
				txt_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty selection means the wheel was never scrolled, so the first
						// school is used; if the list never loaded, the popup just closes.
						if(schoolselecte.equals("")){
							if (getSchoolListModels == null) {
								popupWindow.dismiss();
								return;
							}
							schoolselecte=getSchoolListModels.get(0).getName();//没有选择(没有滑动)直接点击确定，默认去第一个值
						}//更新textview的值（学校名字）以及更新学号填写
						// The "未上学" entry fills the student-number field with the same text and
						// sets its input type to none; any other school clears the field for
						// typing.
						if(schoolselecte.equals("未上学")){
							et_schoolnum.setText("未上学");
							et_schoolnum.setInputType(InputType.TYPE_NULL);
						}else{
							et_schoolnum.setText("");
							et_schoolnum.setInputType(InputType.TYPE_CLASS_TEXT);
						}
						txt_schoolselecte.setText(schoolselecte);
						// Looks up the id by name. If two schools share a name, the later one's id
						// wins; if nothing matches, tbscmpid keeps its previous value.
						for (int i = 0; i < getSchoolListModels.size(); i++) {//遍历每个学校的数据，寻找到tbscmpid
							if(schoolselecte.equals(getSchoolListModels.get(i).getName())) {
								tbscmpid=getSchoolListModels.get(i).getTbscmpid();
							}
						}
						popupWindow.dismiss();
					}
				});
				
				txt_no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Putting back the value saved before the popup opened keeps the bind
						// button's empty-school check accurate after a cancel.
						schoolselecte = previousSchool;
						popupWindow.dismiss();
					}
				});
			
            break;
		case R.id.rlt_ok://点击绑定宝贝
			// Checks run in order — school, student number, relation set, relation length up to 10
			// — and the first failure shows a toast and stops.
			if(schoolselecte == null || schoolselecte.equals("")){
				ToastUtil.show(this, "学校不能为空");
				break;
			}
			if(et_schoolnum.getText().toString().equals("")){
				ToastUtil.show(this, "学号不能为空");
				break;
			}
			if (this.relation == null) {
				ToastUtil.show(this, "关系不能为空");
				break;
			}
			if (this.relation.length() > 10) {
				ToastUtil.show(this, "您输入的关系太长了，请重输！");
				break;
			}
			// The "未上学" placeholder is sent as an empty student number; any other input is trimmed
			// first.
			if(et_schoolnum.getText().toString().equals("未上学")){
				usernumber="";
			}else{
				usernumber=et_schoolnum.getText().toString().trim();//获取用户的输入的数字
			}
		    bindStudentUsecase();
			
			break;

		default:
			break;

		}

	}

	/**
	 * A new binding uploads the device record before the alias; an already-bound device only sends
	 * the alias.
	 */
	private void setRelationShip() {
		if (!"hadBond".equals(hadBond)) {
			setDevInfo();
		}
		EventHandlingPoolUtils.newInstance().execute(runnableUploadAlias);
	}

	private void setDevInfo() {
		Device.Builder builder = new Device.Builder(this,
				DemoApplication.deviceId);
		// If no kid name was loaded, the name from the student-info response is used, so
		// getStudentModel must already be filled by request 3.
		if("".equals(kidName)||kidName==null){
			kidName = getStudentModel.getName();
		}
		device = builder.qrCode(qr_code).simCode(simCode)
				.admin(accountname).nameOfKid(kidName).build();
		EventHandlingPoolUtils
				.newInstance()
				.execute(
						new UploadDevInfoRunnable(getApplicationContext(),
								device, true, mHandler));
		// Stores the SIM code locally under the device id right after queueing the upload, without
		// waiting for its result.
		FilePreferenceStoreUtil.getInstance(getBaseContext()).StoreDeviceSimCode(
				DemoApplication.deviceId, simCode);
	}

	/**
	 * The back key only shows a reminder toast and returns false without calling the superclass
	 * handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ToastUtil.show(this, "请完善信息");
			break;

		default:
			break;
		}
		return false;
	}

	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps the two checkboxes mutually exclusive: checking one unchecks the other. Unchecking
		// sends no relation change.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.cb_relation_father:
				cbRelationMother.setChecked(false);
				relationShip("爸爸");
				break;
			case R.id.cb_relation_mother:
				cbRelationFather.setChecked(false);
				relationShip("妈妈");
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Always updates relation. The label text changes only for custom values, because "爸爸" and
	 * "妈妈" already have checkboxes of their own.
	 */
	private void relationShip(String relationShip) {
		relation = relationShip;
		if (!relation.equals("爸爸") && !relation.equals("妈妈"))
			txt_complete.setText(relation);

	}

	/**
	 * Lets the relation dialog pass the text it collected back to this activity.
	 */
	public interface BabyRelationInterface {

		public void onRelationSet(String relationShip);
	}

	/**
	 * Parses each response as JSON and branches on request id. Any JSONException is passed on to
	 * onFailed, which shows it as a toast.
	 */
	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject object=new JSONObject(success);
			if (requestId == 0) {//学校列表

				JSONObject jsonObject = object.getJSONObject("data");
				
				/*-----------------获取学校列表--------------------------------*/
				getSchoolListModels =new ArrayList<GetSchoolListModel>();
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					GetSchoolListModel getSchoolListModel = new GetSchoolListModel();
					JSONObject getSchoolObj = jsonArray.getJSONObject(i);
					getSchoolListModel.setCode(getSchoolObj.getString("code"));
					getSchoolListModel.setName(getSchoolObj.getString("name"));
					getSchoolListModel.setTbscmpid(getSchoolObj.getInt("tbscmpid"));
					getSchoolListModels.add(getSchoolListModel);
				}
				schoolLists=new ArrayList<String>();
				for (int i = 0; i <  getSchoolListModels.size(); i++) {
					String schoolsName = getSchoolListModels.get(i).getName();
					schoolLists.add(schoolsName);
				}
			    
				
			} else if (requestId == 1) {//绑定宝贝成功之后才注册
				// The studentId from the binding response is kept for request 3, and registration
				// starts only once binding has succeeded.
				getStudentUsecase = new GetStudentInfoUsecase(this, object.getJSONObject("data").getInt("studentId"));
				parentRegisterUsecase();//执行成功回调再次请求
			}else if (requestId==2) {
				
				mHandler.sendEmptyMessage(0);
			}else if (requestId==3) {// 获取成功同步学生信息
				/*-----------------学生信息--------------------------------*/
				JSONObject jsonObject = object.getJSONObject("data");
				getStudentModel= new GetStudentModel();
				getStudentModel.setBirthdate(jsonObject.getString("birthday"));
				getStudentModel.setName(jsonObject.getString("name"));
				getStudentModel.setClasss(jsonObject.getString("class"));
				getStudentModel.setHeight(jsonObject.getString("height"));
				getStudentModel.setSchool(jsonObject.getString("school"));
				getStudentModel.setSex(jsonObject.getString("sex"));
				getStudentModel.setStudentId(jsonObject.getInt("studentId"));
				getStudentModel.setWeight(jsonObject.getString("weight"));
				getStudentModel.setConstellation(jsonObject.getString("constellation"));
				getStudentModel.setHeadimgurl(jsonObject.getString("headimgurl"));
				if (getStudentModel!=null) {
					//同步成功后跳转页面
					mHandler.sendEmptyMessage(7);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The step's own request id is passed along, although onFailed shows the message the
			// same way for every id.
			onFailed("数据解析失败", requestId);
		}
	}

	/**
	 * May be called off the main thread, so it stores the message in failed and lets handler
	 * message 6 show the toast and close the dialog.
	 */
	@Override
	public void onFailed(String failed, int requestId) {
		this.failed=failed;
		mHandler.sendEmptyMessage(6);
	}

}
