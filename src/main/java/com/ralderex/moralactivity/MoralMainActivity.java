/*
 * Shows a student's moral-education summary and lets the user scan a QR code that is sent to the
 * server for that student. onCreate reads the student id and head image from shared preferences,
 * builds the views, then sends the score-index request as request 0. A scan opens CaptureActivity,
 * and onActivityResult posts the returned code as request 1. Both requests answer through
 * onSuccess or onFailed, which store results in fields and send a message code to the handler;
 * only the handler fills views, shows toasts or opens the scan result screen.
 */
package com.ralderex.moralactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.moraladapter.MoralMainAdapter;
import com.ralderex.moraladapter.NewMoralAdapter;
import com.ralderex.moralmodel.MoralMainModel;
import com.ralderex.moralusecase.MoralScoreIndexUsecase;
import com.ralderex.moralusecase.ScanUsecase;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoralMainActivity extends Activity implements View.OnClickListener, UseCaseListener {
	private ListView monthLv, newMoralLv;
	private CircleImageView imgHead;
	private TextView name, className, moralSum, moralRank, moralMeany;
	private ImageView messageBtn, scanBtn,back;
	private RelativeLayout moral_scare;
	/**
	 * Read from the "studentId" preferences in onCreate; it is 0 when nothing was stored, and that
	 * 0 is still sent with both requests.
	 */
	private int studentId;
	private boolean isNet;
	private Network network;
	private CustomProgressDialog customProgressDialog;
	private MoralMainAdapter moralMainAdapter;
	private MoralScoreIndexUsecase moralScoreIndexUsecase;
	private MoralMainModel moralMainModel;
	private NewMoralAdapter newMoralAdapter;
	private ArrayList<MoralMainModel.performances> performances;
	private ArrayList<MoralMainModel.scoreDegreeList> scoreDegreeList;
	/**
	 * Failure text for request 0, written by onFailed just before message 1 is sent so the handler
	 * can toast it.
	 */
	private String  failed;
	private ScanUsecase scanUsecase;
	/**
	 * qrCode holds the last scanned result for request 1, and msgs holds that request's server
	 * "msg" or its failure text for the scan screen.
	 */
	private String qrCode,msgs,studentHeadimg;
	/**
	 * True when the scan request parsed a "msg", false when it failed; it is passed on as the
	 * "isSuccess" extra.
	 */
	private Boolean isSuccess;

	private DisplayImageOptions options;
	
	/**
	 * Messages carry only a code, so the handler reads what the callbacks left in fields: 0 means
	 * the index was parsed into moralMainModel, 1 means the index failed, and 2 means the scan
	 * finished either way.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The model's performances fill the month list and its score records fill the recent
			// list; the header texts come from the same parse.
			case 0:
				customProgressDialog.dismiss();
				moralMainAdapter = new MoralMainAdapter();
				moralMainAdapter.setContent(MoralMainActivity.this);
				moralMainAdapter.setData(moralMainModel.getPerformances());
				monthLv.setAdapter(moralMainAdapter);

				newMoralAdapter = new NewMoralAdapter();
				newMoralAdapter.setContent(MoralMainActivity.this);
				newMoralAdapter.setData(moralMainModel.getScoreDegreeList());
				newMoralLv.setAdapter(newMoralAdapter);

				name.setText(moralMainModel.getStudentName());
				className.setText(moralMainModel.getClassName());

				moralSum.setText(moralMainModel.getMoralTotalScore().toString());
				moralRank.setText(moralMainModel.getClassRank().toString());
				moralMeany.setText(moralMainModel.getMoralMoney().toString());

				break;
			case 1:
				customProgressDialog.dismiss();
				ToastUtil.show(MoralMainActivity.this, failed);
				break;
			// The scan result screen opens after success and after failure alike, and isSuccess
			// tells it which case it got.
			case 2:
				customProgressDialog.dismiss();
				Intent intent=new Intent();
				intent.setClass(MoralMainActivity.this, MoralScanActivity.class);
				intent.putExtra("msg",msgs);
				intent.putExtra("isSuccess", isSuccess);
				startActivity(intent);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moral_main_activity);
		// All three states (loading, empty URI, failed load) show the same default head image, and
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_head)
				.showImageForEmptyUri(R.drawable.img_head)
				.showImageOnFail(R.drawable.img_head)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		network = new Network();
		// Connectivity is read here and again by both requests below.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		studentId = getSharedPreferences("studentId", 0).getInt("studentId", 0);
		studentHeadimg=getSharedPreferences("studentHeadimg", 0).getString("studentHeadimg","");
		initView();
		moralScoreIndexUsecase();
	}

	private void initView() {
		monthLv = (ListView) findViewById(R.id.month_lv);
		newMoralLv = (ListView) findViewById(R.id.new_moral_lv);
		imgHead = (CircleImageView) findViewById(R.id.iv_focusbaby);
		// The head image is loaded as soon as the view is found, from the value read in onCreate,
		// not from the server reply.
		ImageLoader.getInstance().displayImage(studentHeadimg, imgHead, options);
		name = (TextView) findViewById(R.id.txt_focusbaby);
		className = (TextView) findViewById(R.id.txt_baby);
		moralSum = (TextView) findViewById(R.id.moralSum);
		moralRank = (TextView) findViewById(R.id.moralRank);
		moralMeany = (TextView) findViewById(R.id.moralMeany);

		messageBtn = (ImageView) findViewById(R.id.message_btn);
		scanBtn = (ImageView) findViewById(R.id.scan_btn);
		moral_scare = (RelativeLayout) findViewById(R.id.moral_scare);
		back=(ImageView) findViewById(R.id.back);

		messageBtn.setOnClickListener(this);
		scanBtn.setOnClickListener(this);
		moral_scare.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * Request 0 is sent only when connectivity is up; otherwise a toast is shown and no progress
	 * dialog appears.
	 */
	private void moralScoreIndexUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			moralScoreIndexUsecase = new MoralScoreIndexUsecase(this, studentId);
			moralScoreIndexUsecase.setRequestId(0);
			network.send(moralScoreIndexUsecase, 1);
			moralScoreIndexUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}

	}

	/**
	 * Request 1 sends the student id together with the code saved by onActivityResult, so qrCode
	 * must be set before this is called.
	 */
	private void scanUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			scanUsecase = new ScanUsecase(this, studentId, qrCode);
			scanUsecase.setRequestId(1);
			network.send(scanUsecase, 1);
			scanUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.moral_scare:
			Intent intentscare = new Intent(this, MoralScareActivity.class);
			startActivity(intentscare);
			break;
		case R.id.scan_btn:
			Intent intentCapture=new Intent();
			intentCapture.setClass(this, CaptureActivity.class);
			// Request code 1 here is what onActivityResult matches before it reads the scanned
			// "result" extra.
			intentCapture.putExtra("ishome", true); 
			intentCapture.putExtra("name", name.getText());
			startActivityForResult(intentCapture,1);
			break;
		case R.id.message_btn:
			Intent intent=new Intent();
			intent.setClass(this, MoralReportActivity.class);
			startActivity(intent);
			break;

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so any returned Intent with request code 1 starts the
		// scan request with whatever "result" holds.
		if(data!=null&&requestCode==1)
		{
			String resultString=data.getStringExtra("result");
			qrCode=resultString;
			scanUsecase();
		}
	}
	@Override
	public void onSuccess(String success, int requestId) {
		// A missing or mistyped field throws JSONException. That exception is printed and then
		// reported through onFailed for the same requestId.
		try {
			JSONObject resultJson = new JSONObject(success);
			// Request 0 rebuilds moralMainModel and both lists from the "data" object, so a later
			// reply replaces the earlier data rather than adding to it.
			if (requestId == 0) {
				moralMainModel = new MoralMainModel();
				JSONObject obj = resultJson.getJSONObject("data");
				moralMainModel.setClassId(obj.getInt("classId"));
				moralMainModel.setClassName(obj.getString("className"));
				moralMainModel.setClassRank(obj.getInt("classRank"));
				moralMainModel.setMoralMoney(obj.getInt("moralMoney"));
				moralMainModel.setMoralTotalScore(obj.getInt("moralTotalScore"));
				moralMainModel.setStudentId(obj.getInt("studentId"));
				moralMainModel.setStudentName(obj.getString("studentName"));
				JSONArray performance = obj.getJSONArray("performances");
				performances = new ArrayList<MoralMainModel.performances>();
				for (int i = 0; i < performance.length(); i++) {
					JSONObject performanceObj = performance.getJSONObject(i);
					MoralMainModel.performances performanceModel = new MoralMainModel.performances();
					performanceModel.setAccumulateScore(performanceObj
							.getInt("accumulateScore"));
					performanceModel.setAdvice(performanceObj
							.getString("advice"));
					performanceModel.setClassAvgScore(performanceObj
							.getDouble("classAvgScore"));
					performanceModel.setLargeDegreeName(performanceObj
							.getString("largeDegreeName"));
					performances.add(performanceModel);
				}
				moralMainModel.setPerformances(performances);

				// A record whose "score" is JSON null gets 0, because getInt would throw on null
				// and turn the whole reply into a failure.
				scoreDegreeList = new ArrayList<MoralMainModel.scoreDegreeList>();
				JSONArray scoreArray = obj.getJSONArray("scoreDegreeList");
				for (int j = 0; j < scoreArray.length(); j++) {
					JSONObject scoreObj = scoreArray.getJSONObject(j);
					MoralMainModel.scoreDegreeList scoreModel = new MoralMainModel.scoreDegreeList();
					scoreModel.setCreateDate(scoreObj.getString("createDate"));
					scoreModel.setDegreeName(scoreObj.getString("degreeName"));
					scoreModel.setDegreeReId(scoreObj.getInt("degreeReId"));
					if(scoreObj.isNull("score"))
					{
						scoreModel.setScore(0);
					}
					else
					{
						scoreModel.setScore(scoreObj.getInt("score"));
					}

					scoreDegreeList.add(scoreModel);
				}
				moralMainModel.setScoreDegreeList(scoreDegreeList);
				handler.sendEmptyMessage(0);
			}
			else if(requestId==1)
			{
				// For the scan reply only the top-level "msg" is read; a missing "msg" goes
				// through the catch and then onFailed as request 1.
				msgs=resultJson.getString("msg");
				isSuccess=true;
				handler.sendEmptyMessage(2);
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
			onFailed(String.valueOf(e.getMessage()), requestId);
		}
	}

	/**
	 * The requestId picks the path: request 0 toasts the text through message 1, and request 1
	 * passes the text to the scan screen through message 2.
	 */
	@Override
	public void onFailed(String failed, int requestId) {
		if(requestId==0)
		{
			this.failed = failed;
			handler.sendEmptyMessage(1);
		}
		else if(requestId==1)
		{
			msgs=failed;
			isSuccess=false;
			handler.sendEmptyMessage(2);
		}
		
	}

}
