/*
 * Shows one evaluation report for the current student. onCreate reads the student, parent and
 * school ids from SharedPreferences and the evaluation from the intent, fills the header, then
 * sends a report request through Network. The request result arrives in onSuccess or onFailed.
 * onSuccess parses a three-level JSON tree into FirstBean, SecondBean and ThirdBean objects in
 * mDatas. Each callback then posts a message to the handler, which dismisses the progress dialog
 * and either fills the expandable list or shows the text in failed. mDatas and failed are the
 * state that the callbacks pass to the handler.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.adapter.EvaluationReportAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.evaluateusecase.ReportDisplayUsecase;
import com.ralderex.model.EvaluationStatementModel;
import com.ralderex.model.FirstBean;
import com.ralderex.model.InfoCommitModel;
import com.ralderex.model.SecondBean;
import com.ralderex.model.ThirdBean;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.CustomExpandableListView;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back arrow and as the listener that receives the report
 * request's success or failure.
 */
public class EvaluationReportActivity extends Activity implements View.OnClickListener,UseCaseListener {

    TextView txtTitle;
    ImageView ivBack;
    /**
     * Top-level groups of the report; onSuccess replaces the whole list and handler message 0
     * reads it.
     */
    private ArrayList<FirstBean> mDatas = new ArrayList<>();
    private EvaluationReportAdapter mAdapter;
    private boolean isNet;
    private Network network;
    private CustomProgressDialog customProgressDialog;
    private int schoolId;
    private int classId;
    /**
     * Fixed to "PARENT" in onCreate and sent with the request as the method value.
     */
    private String method;
    private int operaterId;
    private int studentId;
    private ReportDisplayUsecase reportDisplayUsecase;
    private int evaluateId;
    private String student_name;
    private TextView eName;
    private TextView studentName;
    private TextView eDate;
    /**
     * Comes from the "evaluate" intent extra and is dereferenced in onCreate and initView, so
     * starting this screen without it throws.
     */
    private EvaluationStatementModel.EvaluateList evaluate;
    /**
     * Text shown by handler message 1; each path sets it before sending that message.
     */
    private String failed;
    private CustomExpandableListView mList;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0 :
                    customProgressDialog.dismiss();
                    // A new adapter is built on each success over the current mDatas, so the list
                    // shows the latest parsed tree rather than an older list object.
                    mAdapter = new EvaluationReportAdapter(EvaluationReportActivity.this,mDatas);
                    mList.setAdapter(mAdapter);

                    mAdapter.notifyDataSetChanged();

                    // Expands every group; for example, three degrees in the response expand
                    // groups 0, 1 and 2.
                    for(int i=0; i<mDatas.size(); i++){
                        mList.expandGroup(i);
                    }
                    mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            // consume the click so groups stay expanded
                            return true;
                        }
                    });
                    break;
                case 1 :
                    customProgressDialog.dismiss();
                    ToastUtil.show(EvaluationReportActivity.this, failed);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because a window feature cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_report);

        network = new Network();
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
        customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);


        // Each id comes from its own preferences file; the school id is under key "tbsmpid". A
        // missing key gives 0, and 0 is sent with the request unchanged.
        SharedPreferences StudentIdSp = getSharedPreferences("studentId", Context.MODE_PRIVATE);
        studentId = StudentIdSp.getInt("studentId", 0);
        SharedPreferences ParentIdSp = getSharedPreferences("parentId", Context.MODE_PRIVATE);
        operaterId = ParentIdSp.getInt("parentId", 0);
        SharedPreferences schoolSp = getSharedPreferences("schoolId", Context.MODE_PRIVATE);
        schoolId = schoolSp.getInt("tbsmpid", 0);
        method = "PARENT";
        // Defaults to 0 when the intent carries no classId.
        classId = getIntent().getIntExtra("classId", 0);
        evaluate = (EvaluationStatementModel.EvaluateList) getIntent().getSerializableExtra("evaluate");
        evaluateId = evaluate.getEvaluateId();
        //获取student信息
        SharedPreferences studentSP = getSharedPreferences("student", MODE_PRIVATE);
        student_name = studentSP.getString("studentName", "");
        // Runs after evaluate and student_name are loaded because it displays them, and before the
        // request so that mList exists by the time the handler fills it.
        initView();

        reportDisplayUsecase();
    }

    /**
     * Builds the use case from the ids gathered in onCreate and tags it with request id 0, which
     * is the only id onSuccess parses.
     */
    private void reportDisplayUsecase() {
        // Connectivity is checked before the request. When offline, no request is sent and the
        // progress dialog is never shown.
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
        if(isNet){
            customProgressDialog.show();
            reportDisplayUsecase = new ReportDisplayUsecase(this,schoolId,classId,method,operaterId,studentId,evaluateId);
            reportDisplayUsecase.setRequestId(0);
            network.send(reportDisplayUsecase,1);
            reportDisplayUsecase.addListener(this);
        }else{
            ToastUtil.show(this,"当前网络连接失败，请检查网络");
        }

    }

    /**
     * Binds the title bar and the header texts, and finds the list; no adapter is attached here.
     */
    private void initView() {
        txtTitle = (TextView) this.findViewById(R.id.tvBarTitle);
        ivBack = (ImageView)findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        txtTitle.setText("次评报告");

        ivBack.setVisibility(View.VISIBLE);

        eName = (TextView) findViewById(R.id.eName);
        studentName = (TextView)findViewById(R.id.studentName);
        eDate = (TextView) findViewById(R.id.eDate);
        eName.setText(evaluate.getEvaluateName());
        studentName.setText("学生姓名："+student_name);
        // Joins the evaluation's begin and end dates into one range line.
        eDate.setText("评价时间："+evaluate.getBeginDate()+"至"+evaluate.getEndDate());

        mList  = (CustomExpandableListView) findViewById(R.id.expand_list);


    }

    /**
     * Does the same as onClick: the back arrow finishes the screen, and any other view id does
     * nothing.
     */
    public void buttonOnClick(View v){
        switch (v.getId()){
            case R.id.ivBack:
                this.finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                this.finish();
                break;
        }
    }

    /**
     * Walks data.list into FirstBean groups, each group's items into SecondBean rows, and each
     * row's items into ThirdBean entries. For example, two list entries with three items each give
     * two groups of three rows. Any missing key or wrong type throws JSONException, which skips
     * message 0 and reports a parse failure.
     */
    @Override
    public void onSuccess(String success, int requestId) {
        JSONObject resultObject;
        try {
            resultObject = new JSONObject(success);
            if (requestId == 0){
                // A fresh list means a repeated response replaces the earlier groups instead of
                // adding to them.
                mDatas = new ArrayList<>();
                JSONObject mDatasObj = resultObject.getJSONObject("data");
                JSONArray firstBeanArray = mDatasObj.getJSONArray("list");
                for (int i = 0; i < firstBeanArray.length(); i++){
                    JSONObject firstBeanObj = firstBeanArray.getJSONObject(i);
                    FirstBean firstBean = new FirstBean();
                        firstBean.setDegreeColor(firstBeanObj.getString("degreeColor"));
                        firstBean.setDegreeId(firstBeanObj.getInt("degreeId"));
                        firstBean.setDegreeName(firstBeanObj.getString("degreeName"));
                        firstBean.setDegreePicUrl(firstBeanObj.getString("degreePicUrl"));
                        firstBean.setDegreeEvaluateTotalNum(firstBeanObj.getInt("degreeEvaluateTotalNum"));
                        firstBean.setDegreePicId(firstBeanObj.getInt("degreePicId"));
                        firstBean.setMaxNum(firstBeanObj.getInt("maxNum"));
                        ArrayList<SecondBean> firstData = new ArrayList<>();
                            JSONArray secondBeanArray = firstBeanObj.getJSONArray("items");
                            for (int j = 0; j < secondBeanArray.length(); j++){
                                JSONObject secondBeanObj = secondBeanArray.getJSONObject(j);
                                SecondBean secondBean = new SecondBean();
                                    secondBean.setDegreeId(secondBeanObj.getInt("degreeId"));
                                    secondBean.setDegreeName(secondBeanObj.getString("degreeName"));
                                    secondBean.setDegreeEvaluateTotalNum(secondBeanObj.getInt("degreeEvaluateTotalNum"));
                                    ArrayList<ThirdBean> secondData = new ArrayList<>();
                                    ArrayList<InfoCommitModel> infoCommitModels = new ArrayList<InfoCommitModel>();


                                    JSONArray secondDataArray = secondBeanObj.getJSONArray("items");
                                    for (int k = 0; k < secondDataArray.length(); k++){
                                        JSONObject secondDataObj = secondDataArray.getJSONObject(k);
                                        ThirdBean thirdBean = new ThirdBean();
                                        thirdBean.setDegreeId(secondDataObj.getInt("degreeId"));
                                        thirdBean.setDegreeName(secondDataObj.getString("degreeName"));
                                        thirdBean.setMaxNum(secondDataObj.getInt("maxNum"));
                                        // Holds one integer for each evaluator role: PARENT, SELF
                                        // and TEACHER, read from the entry's
                                        // timeEvaluateResultMaps object.
                                        ThirdBean.TimeEvaluateResultMaps timeEvaluateResultMaps = new ThirdBean.TimeEvaluateResultMaps();
                                        JSONObject mapObj = secondDataObj.getJSONObject("timeEvaluateResultMaps");
                                        timeEvaluateResultMaps.setPARENT(mapObj.getInt("PARENT"));
                                        timeEvaluateResultMaps.setSELF(mapObj.getInt("SELF"));
                                        timeEvaluateResultMaps.setTEACHER(mapObj.getInt("TEACHER"));

                                        thirdBean.setTimeEvaluateResultMaps(timeEvaluateResultMaps);

                                        secondData.add(thirdBean);
                                    }

                                    secondBean.setInfoCommitModel(infoCommitModels);
                                     secondBean.setSecondBean(secondData);


                                    firstData.add(secondBean);
                            }

                            firstBean.setFirstData(firstData);
                            mDatas.add(firstBean);
                    }

                // Sent only after the whole tree has parsed, so the handler never sees a partly
                // built list.
                handler.sendEmptyMessage(0);
            }
        } catch (JSONException e) {
            // On a parse error the stack trace is printed and message 1 is sent, so the dialog is
            // dismissed and the user is told.
            e.printStackTrace();
            this.failed = "数据解析失败";
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onFailed(String failed,int requestId) {
        // Keeps the message passed in by the request so that handler message 1 can show it as a
        // toast.
        this.failed = failed;
        handler.sendEmptyMessage(1);

    }
}
