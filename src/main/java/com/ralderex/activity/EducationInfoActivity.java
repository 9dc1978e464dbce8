/*
 * Shows the moral-education records of one student for one category, using the studentId and
 * largeDegreeId extras of the starting intent. onCreate checks connectivity once, binds the views
 * and sends a single request with id 0. onSuccess parses the response into month entries with
 * their detail records and posts message 0, while parse errors and network failures both go
 * through onFailed to message 1. handler then fills the expandable list, name and score, or shows
 * a toast, and dismisses the progress dialog in both cases.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.adapter.EducationInfoAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.EducationInfoModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.GetEducationInfoUseCase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 德育记录详情
 */
public class EducationInfoActivity extends Activity implements View.OnClickListener,UseCaseListener {

    private TextView txtTitle, txt_week_attendancesituation, txt_babyweek;
    private ImageView ivBack;
    private ExpandableListView lv_educationInfo;
    private boolean isNet;
    private CustomProgressDialog customProgressDialog;
    private Network network;
    /**
     * Both default to 0 when the starting intent lacks the extra, and the request is still sent
     * with those values.
     */
    private int studentId,largeDegreeId;
    private GetEducationInfoUseCase getEducationInfoUseCase;
    /**
     * These parse fields are only working variables during one onSuccess call: each is reassigned
     * per month or per record.
     */
    private ArrayList<EducationInfoModel.DetailList> detailLists;
    private EducationInfoAdapter educationInfoAdapter;
    private EducationInfoModel educationInfoModel;
    private String failed;
    private EducationInfoModel.DayInfoModel dayInfoModel;
    private EducationInfoModel.DetailList detailList;
    private ArrayList<EducationInfoModel.DayInfoModel> dayInfoModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educationinfo);
        studentId = getIntent().getIntExtra("studentId",0);
        largeDegreeId = getIntent().getIntExtra("largeDegreeId", 0);
        network = new Network();
        // Checked only once here, so a connection that comes back later does not trigger a new
        // request.
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
        customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);
        initView();
        getEducationInfoUseCase();
    }
    private void getEducationInfoUseCase(){
        // When offline, no dialog is shown and nothing is loaded; the screen keeps its empty views
        // and shows only the toast.
        if (isNet){
            customProgressDialog.show();
            getEducationInfoUseCase = new GetEducationInfoUseCase(this,studentId,largeDegreeId);
            getEducationInfoUseCase.setRequestId(0);
            network.send(getEducationInfoUseCase,1);
            getEducationInfoUseCase.addListener(this);

        }else {
            ToastUtil.show(this, "当前网络连接失败，请检查网络");
        }
    }

    private void initView() {
        txtTitle = (TextView) findViewById(R.id.tvBarTitle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        txt_week_attendancesituation = (TextView) findViewById(R.id.txt_week_attendancesituation);
        txt_babyweek = (TextView) findViewById(R.id.txt_babyweek);
        lv_educationInfo = (ExpandableListView) findViewById(R.id.lv_attendanceanlysis);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        // The title comes from the optional name extra and falls back to a fixed string when it is
        // absent.
        if (getIntent().getStringExtra("name") != null) {
            txtTitle.setText(getIntent().getStringExtra("name"));
        } else {
            txtTitle.setText("德育记录详情");
        }
        // The adapter gets its context here, but it receives data and is attached to the list only
        // in handler case 0.
        educationInfoAdapter = new EducationInfoAdapter();
        educationInfoAdapter.setContent(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    /**
     * The expected shape is data.list[].detailList[]. Any missing key throws JSONException, which
     * skips the rest of the parse and reports the failure through onFailed.
     */
    @Override
    public void onSuccess(String success, int requestId) {
        try {
            JSONObject _joResult = new JSONObject(success);
            if (requestId==0){
                JSONObject jsonObject = _joResult.getJSONObject("data");
                educationInfoModel = new EducationInfoModel();
                educationInfoModel.setStudentName(jsonObject.getString("studentName"));
                educationInfoModel.setMoralScore(jsonObject.getInt("moralScore"));
                JSONArray dayInfoModelsArray = jsonObject.getJSONArray("list");
                // A new list is built for each response, so handler case 0 never sees entries from
                // an earlier parse.
                dayInfoModels = new ArrayList<EducationInfoModel.DayInfoModel>();
                for (int i=0;i<dayInfoModelsArray.length();i++){
                    JSONObject dayInfoModelsObj = dayInfoModelsArray.getJSONObject(i);
                    // A month entry carries its name, its total and its detail records.
                    dayInfoModel = new EducationInfoModel.DayInfoModel();
                    dayInfoModel.setDateName(dayInfoModelsObj.getString("dateName"));
                    dayInfoModel.setScore(dayInfoModelsObj.getDouble("totalMonthyScore"));
                    JSONArray detailListArray = dayInfoModelsObj.getJSONArray("detailList");
                    // A new list is created per month so that each DayInfoModel keeps only its own
                    // records rather than sharing one list.
                    detailLists = new ArrayList<EducationInfoModel.DetailList>();
                    for (int j=0;j<detailListArray.length();j++){
                        JSONObject detailListObj = detailListArray.getJSONObject(j);
                        detailList =  new EducationInfoModel.DetailList();
                        detailList.setTrnMoralCardID(detailListObj.getInt("trnMoralCardID"));
                        detailList.setMoralReID(detailListObj.getInt("moralReID"));
                        detailList.setTbsStudentId(detailListObj.getInt("tbsStudentId"));
                        detailList.setTbsClassId(detailListObj.getInt("tbsClassId"));
                        detailList.setTbsCmpId(detailListObj.getInt("tbsCmpId"));
                        detailList.setqRCode(detailListObj.getString("qRCode"));
                        detailList.setStudentName(detailListObj.getString("studentName"));
                        detailList.setMoralClassName(detailListObj.getString("moralClassName"));
                        detailList.setMoralCardScore(detailListObj.getInt("moralCardScore"));
                        detailList.setRegUser(detailListObj.getString("regUser"));
                        detailList.setRegDate(detailListObj.getString("regDate"));
                        detailList.setUpdUser(detailListObj.getString("updUser"));
                        detailList.setUpdDate(detailListObj.getString("updDate"));
                        // The server's degreeColorType integer is stored as the record's colour
                        // value.
                        detailList.setColour(detailListObj.getInt("degreeColorType"));
                        detailLists.add(detailList);
                    }
                    dayInfoModel.setDetailLists(detailLists);
                    dayInfoModels.add(dayInfoModel);
                }
                if (educationInfoModel!=null){
                    handler.sendEmptyMessage(0);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors reuse the network-failure path, so the user sees a fixed message and
            // the dialog is dismissed.
            onFailed("数据解析失败", requestId);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://获取数据成功
                    customProgressDialog.dismiss();
                    educationInfoAdapter.setData(dayInfoModels);
                    lv_educationInfo.setAdapter(educationInfoAdapter);
                    // Passing null removes the list's default expand and collapse indicator from
                    // the group rows.
                    lv_educationInfo.setGroupIndicator(null);
                    txt_week_attendancesituation.setText("姓名："+educationInfoModel.getStudentName());
                    txt_babyweek.setText("德育分数:"+educationInfoModel.getMoralScore()+"分");
                    break;
                case 1:
                    customProgressDialog.dismiss();
                    ToastUtil.show(EducationInfoActivity.this, failed);
                    break;
            }
        }
    };
    @Override
    public void onFailed(String failed, int requestId) {
        // Stored before the post so that handler case 1 shows this message in its toast.
        this.failed = failed;
        handler.sendEmptyMessage(1);
    }
}
