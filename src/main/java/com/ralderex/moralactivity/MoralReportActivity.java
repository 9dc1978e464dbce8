/*
 * Loads a student's monthly moral report from the server and lists one row per month. onCreate
 * reads the student id, sets up the title bar, then sends the statistic request as request 0.
 * onSuccess parses the reply into moralReportModelList, and onFailed or a parse error stores text
 * in failed. Both callbacks only send message 0 or 1 to the handler, which fills the list or shows
 * a toast.
 */
package com.ralderex.moralactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.moraladapter.MoralReportAdapter;
import com.ralderex.moralmodel.MoralReportModel;
import com.ralderex.moralusecase.MoralReportStatisticUsecase;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoralReportActivity extends Activity implements UseCaseListener {
    private ListView moralReportLv;
    /**
     * Toast text for message 1: either the text passed to onFailed or the fixed parse-failure
     * message set in onSuccess.
     */
    private String  failed;
    private boolean isNet;
    private Network network;
    private CustomProgressDialog customProgressDialog;
    private int studentId;
    private MoralReportStatisticUsecase moralReportStatisticUsecase;
    private MoralReportAdapter moralReportAdapter;
    private ArrayList<MoralReportModel> moralReportModelList;
    /**
     * Message 0 means moralReportModelList was just rebuilt and can be shown; message 1 shows
     * failed. The handler reads these fields, because the messages carry no data.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
          switch (msg.what) {
		case 0:
			customProgressDialog.dismiss();
	    	moralReportAdapter=new MoralReportAdapter();
	    	moralReportAdapter.setContent(MoralReportActivity.this);
	    	moralReportAdapter.setData(moralReportModelList);
	    	moralReportLv.setAdapter(moralReportAdapter);
			break;
        case 1:
        	customProgressDialog.dismiss();
        	 ToastUtil.show(MoralReportActivity.this, failed);
        	break;
		default:
			break;
		}
        };
    };
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moral_report_activity);
		network = new Network();
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		// If no id was stored this is 0, and the request is still sent with it.
		studentId = getSharedPreferences("studentId", 0).getInt("studentId", 0);
		initView();
		moralReportStatisticUsecase();
		
	}
	private void initView() {
		moralReportLv = (ListView) findViewById(R.id.moral_report_lv);
        View titleBar = findViewById(R.id.titleBar_about);
		TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		title.setText("德育报告");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * When there is no connectivity, only a toast is shown, and the list stays empty with no
	 * retry.
	 */
	private void moralReportStatisticUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			moralReportStatisticUsecase = new MoralReportStatisticUsecase(this, studentId);
			moralReportStatisticUsecase.setRequestId(0);
			network.send(moralReportStatisticUsecase, 1);
			moralReportStatisticUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}

	}
	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject resultJson = new JSONObject(success);
			if(requestId==0){
				// A missing "list" array or field throws JSONException. That is printed and
				// reported through message 1.
				JSONArray array=resultJson.getJSONArray("list");
				// Each array entry becomes one row, with "yearMonth" as the month name,
				// "classRank" as the rank and "accumulateScore" as the total; the time is always
				// set to an empty string.
				moralReportModelList=new ArrayList<MoralReportModel>();
				for(int i=0;i<array.length();i++){
					JSONObject obj=array.getJSONObject(i);
					MoralReportModel moralReportModel=new MoralReportModel();
					moralReportModel.setMonthName(obj.getString("yearMonth"));
					moralReportModel.setRank(obj.getInt("classRank"));
					moralReportModel.setSum(obj.getInt("accumulateScore"));
					moralReportModel.setTime("");
					moralReportModelList.add(moralReportModel);
				}
				handler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Unlike onFailed, a parse error shows this fixed text and not the exception message.
			this.failed = "数据解析失败";
			handler.sendEmptyMessage(1);
		}
		
	}
	/**
	 * Every failure goes to message 1 whatever its requestId, since this screen sends only request
	 * 0.
	 */
	@Override
	public void onFailed(String failed, int requestId) {
		this.failed = failed;
		handler.sendEmptyMessage(1);
	}

}
