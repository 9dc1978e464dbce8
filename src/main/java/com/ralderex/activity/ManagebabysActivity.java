/*
 * Shows the students linked to the parent account and lets the user open one or follow another.
 * onCreate reads the parent name and password from preferences, hashes the password with MD5Util
 * and, when the device is online, sends GetStudentListUsecase as request 0 behind a progress
 * dialog. onSuccess parses the data array into getStudentListModels and posts handler message 0
 * for a non-empty list or 3 for an empty one; onFailed and parse errors post 2 with the failure
 * text. The handler builds a fresh ManageBabysAdapter on each message 0 or 3. onResume repeats the
 * request every time the screen returns after its first showing.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.push.DemoApplication;
import com.ralderex.adapter.ManageBabysAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetStudentListModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.MD5Util;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.GetStudentListUsecase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagebabysActivity extends Activity implements View.OnClickListener,UseCaseListener {
    private RelativeLayout add_new_baby;
    private ImageView ivBack;
    private TextView txtTitle;
    private ListView lv_babys;
    private PopupWindow popupWindow;
    private Network network;
    private GetStudentListUsecase getStudentListUsecase;
    private ArrayList<GetStudentListModel> getStudentListModels;
    private String parentName;
    private String password;
    private ManageBabysAdapter manageBabysAdapter;
    /**
     * Id of the last student in the most recent non-empty list, saved as the default student only
     * when none has been saved.
     */
    private int studentId;
    /**
     * False until the first onResume, so the request already sent in onCreate is not repeated when
     * the screen first appears.
     */
    private boolean refresh = false;
    private boolean isNet;
    /**
     * Failure text handed from onFailed to handler message 2.
     */
    private String failed;
    private CustomProgressDialog customProgressDialog;
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    customProgressDialog.dismiss();
                    manageBabysAdapter=new ManageBabysAdapter();
                    manageBabysAdapter.setContent(ManagebabysActivity.this);
                    manageBabysAdapter.setData(getStudentListModels);
                    lv_babys.setAdapter(manageBabysAdapter);
                    // Takes the last entry: for student ids 12 then 57 it picks 57. The list is
                    // non-empty here because onSuccess posts 0 only when its size is above 0.
                    studentId = getStudentListModels.get(getStudentListModels.size()-1).getStudentId();
                    // Mode 0 is MODE_PRIVATE; a result of 0 means no student id has been saved
                    // yet, so an existing choice is never overwritten.
                    int studentid = getSharedPreferences("studentId", 0).getInt("studentId", 0);
                    if (studentid == 0) {
                        SharedPreferences shared = getSharedPreferences("studentId", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = shared.edit();
                        editor.putInt("studentId", studentId);
                        editor.commit();
                    }
                    break;
                case 2:
                    customProgressDialog.dismiss();
                    ToastUtil.show(ManagebabysActivity.this,failed);
                    break;
                case 3:
                    customProgressDialog.dismiss();
                    ToastUtil.show(ManagebabysActivity.this,"当前无宝贝");
                    // An adapter over the empty list replaces the previous one, so rows from an
                    // earlier load disappear.
                    manageBabysAdapter=new ManageBabysAdapter();
                    manageBabysAdapter.setContent(ManagebabysActivity.this);
                    manageBabysAdapter.setData(getStudentListModels);
                    lv_babys.setAdapter(manageBabysAdapter);

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managebabys);
        // Registers in the application-wide activity list; onDestroy removes it again.
        DemoApplication.getInstance().activities.add(this);
        parentName=getSharedPreferences("key",MODE_PRIVATE).getString("parentName","");
        Log.e("parentName",parentName+"");
        password=getSharedPreferences("password",MODE_PRIVATE).getString("password","");
        network=new Network();
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(ManagebabysActivity.this);
        customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);
        // The request carries MD5Util's digest of the stored password, not the text itself; both
        // values default to empty strings when nothing was saved.
        getStudentListUsecase(parentName,MD5Util.string2MD5(password));
        if(getStudentListModels!=null){
            getStudentListModels.clear();
        }

        initView();
    }

    /**
     * 网络请求
     * @param parentName
     * @param password
     */
    private void getStudentListUsecase(String parentName, String password) {

        // Connectivity is checked on every call, so a retry from onResume or the popup sees the
        // current state; offline, it only shows a toast and sends nothing, so the dialog is never
        // shown.
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(ManagebabysActivity.this);
        if (isNet) {
            try{
                // Shown before sending; handler messages 0, 2 and 3 each dismiss it.
                customProgressDialog.show();
                getStudentListUsecase=new GetStudentListUsecase(this,parentName,password);
                getStudentListUsecase.setRequestId(0);
                network.send(getStudentListUsecase,1);
                // Request id 0 is the only id onSuccess parses.
                getStudentListUsecase.addListener(this);
            }catch (Exception e){

            }
        }else{
            ToastUtil.show(this,"当前网络连接失败，请检查网络");
        }

    }

    @Override
    protected void onDestroy() {
        DemoApplication.getInstance().activities.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume after the first, for example on returning from ManageBabyActivity or
        // FollowBabyActivity, empties the shown rows and reloads the list.
        if (refresh) {
            if(getStudentListModels != null){
                getStudentListModels.clear();
                if (manageBabysAdapter != null) {
                    manageBabysAdapter.notifyDataSetChanged();
                }
            }
            getStudentListUsecase(parentName,MD5Util.string2MD5(password));
        }
        refresh = true;
    }

    private void initView() {
        txtTitle= (TextView) findViewById(R.id.tvBarTitle);
        add_new_baby= (RelativeLayout) findViewById(R.id.add_new_baby);
        ivBack= (ImageView) findViewById(R.id.ivBack);
        lv_babys= (ListView) findViewById(R.id.lv_babys);
        txtTitle.setText("管理宝贝");
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        add_new_baby.setOnClickListener(this);
        lv_babys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(ManagebabysActivity.this,ManageBabyActivity.class);
                // position indexes getStudentListModels, the list handed to the adapter; the
                // chosen student's id and relation go to ManageBabyActivity as extras.
                intent.putExtra("studentId",getStudentListModels.get(position).getStudentId());
                intent.putExtra("relation",getStudentListModels.get(position).getRelation());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.add_new_baby:
                // getCount is the number of listed students, so with 6 the user may add a seventh,
                // while with 7 the toast refuses; before any adapter is set it is 0.
                if(lv_babys.getCount() <= 6){
                    openActivity(FollowBabyActivity.class);
                }
                else{
                    ToastUtil.show(ManagebabysActivity.this, "抱歉，您无法关注更多的宝贝！");
                }
                break;
        }
    }

    private void openActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    @Override
    public void onSuccess(String success,int requestId) {
        JSONObject _joResult= null;
        try {
            _joResult = new JSONObject(success);
            if(requestId==0){
                // A missing key in any entry throws JSONException, which the catch turns into a
                // failure through onFailed.
                JSONArray getStudentListModelArray=_joResult.getJSONArray("data");
                getStudentListModels=new ArrayList<>();
                for(int i=0;i<getStudentListModelArray.length();i++){
                    JSONObject getStudentListModelObj=getStudentListModelArray.getJSONObject(i);
                    GetStudentListModel getStudentListModel=new GetStudentListModel();
                    getStudentListModel.setStudentClassId(getStudentListModelObj.getInt("studentClassId"));
                    getStudentListModel.setStudentClassName(getStudentListModelObj.getString("studentClassName"));
                    getStudentListModel.setStudentHeadimg(getStudentListModelObj.getString("studentHeadimg"));
                    getStudentListModel.setStudentId(getStudentListModelObj.getInt("studentId"));
                    getStudentListModel.setStudentName(getStudentListModelObj.getString("studentName"));
                    getStudentListModel.setStudentSchoolId(getStudentListModelObj.getInt("studentSchoolId"));
                    getStudentListModel.setStudentSchoolName(getStudentListModelObj.getString("studentSchoolName"));
                    getStudentListModel.setRelation(getStudentListModelObj.getString("relation"));
                    getStudentListModels.add(getStudentListModel);
                }
                // The two branches cover every size, so a parse that succeeds posts exactly one of
                // message 0 or 3.
                if(getStudentListModels.size()>0){
                    handler.sendEmptyMessage(0);
                }else if(getStudentListModels.size()==0){
                    handler.sendEmptyMessage(3);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors reuse the failure path, so the progress dialog is dismissed and a
            // parse-failure toast is shown.
            onFailed("数据解析失败", requestId);
        }
    }

    @Override
    public void onFailed(String failed, int requestId) {
        // Stored before posting so message 2 shows this text; a later failure that arrives before
        // it is handled replaces it.
        this.failed=failed;
        handler.sendEmptyMessage(2);
    }

    /**
     * Full-screen popup whose OK button closes it and sends the student-list request again with
     * the hashed password.
     */
    private void showPopuwindow() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = mLayoutInflater.inflate(R.layout.popupwindow_http, null);
        popupWindow=new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(txtTitle, Gravity.CENTER, 0, 0);
        TextView txt_ok= (TextView) popupView.findViewById(R.id.txt_ok);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                getStudentListUsecase(parentName,MD5Util.string2MD5(password));
            }
        });
    }

}
