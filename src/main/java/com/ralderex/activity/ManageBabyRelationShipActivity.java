/*
 * Lets the user set their relation to the current device's child, and separately loads a school
 * list for a picker. On create, checkRelationShip reads the stored relation for the signed-in user
 * and device and pre-checks the father or mother box. The father and mother buttons, or free text
 * from DialogAtyRelation, feed relationShip. relationShip checks the length and runs
 * runnableUploadAlias through EventHandlingPoolUtils. That runnable sends the device id and alias
 * through HttpUtils_2 and reports back through mHandler, which closes the screen on success. The
 * school list arrives through the UseCaseListener callback as request 0 and fills
 * getSchoolListModels, which the wheel popup reads.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.push.DemoApplication;
import com.ralderex.dialog.DialogAtyRelation;
import com.ralderex.model.GetSchoolListModel;
import com.ralderex.slidr.Slidr;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.EventHandlingPoolUtils;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.ralderex.utils.SharedConfigUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.WheelView;
import com.ralderex.zhiyuusecase.GetSchoolListUsecase;
import com.ralderex.zhiyuusecase.ParentRegisterUsecase;
import com.ralderex.znusecase.BindStudentUsecase;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageBabyRelationShipActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, UseCaseListener {

    private CheckBox cbRelationFather;
    private CheckBox cbRelationMother;
    private String username;
    private String devId;
    private String relation;
    private ProgressDialog mProgressDialog;
    /**
     * Set just before checkRelationShip pre-checks a box, so the onCheckedChanged call this causes
     * is swallowed instead of uploading the relation that was just read from storage; that call
     * also resets it.
     */
    private boolean checkingRelationShip;
    private EditText et_schoolnum;
    private TextView txt_schoolselecte;
    private RelativeLayout rlt_ok;
    private PopupWindow popupWindow;
    private Network network;
    private GetSchoolListUsecase getSchoolListUsecase;
    /**
     * Null until request 0 succeeds in onSuccess; the school popup refuses to open while it is
     * null.
     */
    private ArrayList<GetSchoolListModel> getSchoolListModels;
    private BindStudentUsecase bindStudentUsecase;
    private ParentRegisterUsecase parentRegisterUsecase;
    private String parentName, parentPwd;
    private String userNum;
    /**
     * Committed school choice, changed only by the popup's OK button; it indexes
     * getSchoolListModels, so it starts at 0 and needs a loaded, non-empty list before it is used.
     */
    private int selectedSchoolIndex;
    /**
     * Pending wheel position, reset to 0 each time the popup opens and copied into
     * selectedSchoolIndex on OK, so cancelling keeps the earlier choice.
     */
    private int wheelSchoolIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babyrelationship);
        Slidr.attach(this, 0, 0);
        findViewById(R.id.complete).setOnClickListener(this);
        findViewById(R.id.btn_baby_father).setOnClickListener(this);
        findViewById(R.id.baby_mother_btn).setOnClickListener(this);
        cbRelationFather = ((CheckBox) findViewById(R.id.cb_relation_father));
        cbRelationMother = ((CheckBox) findViewById(R.id.cb_relation_mother));
        txt_schoolselecte= (TextView) findViewById(R.id.txt_schoolselecte);
        et_schoolnum= (EditText) findViewById(R.id.et_schoolnum);
        rlt_ok= (RelativeLayout) findViewById(R.id.rlt_ok);
        cbRelationFather.setOnCheckedChangeListener(this);
        cbRelationMother.setOnCheckedChangeListener(this);
        txt_schoolselecte.setOnClickListener(this);
        rlt_ok.setOnClickListener(this);
        // The boxes only display state; taps go through the father and mother buttons, which clear
        // both boxes before checking one.
        cbRelationFather.setClickable(false);
        cbRelationMother.setClickable(false);

        View titleBar = findViewById(R.id.titleBar_manage);
        TextView title = ((TextView) titleBar.findViewById(R.id.titlebar_title));
        ImageView back = ((ImageView) titleBar.findViewById(R.id.titlebar_back));
        title.setText("设置与宝贝的关系");
        back.setImageResource(R.drawable.icon_back);
        back.setOnClickListener(this);
        // Runs after the checked-change listeners are attached, which is why it raises
        // checkingRelationShip before checking a box.
        checkRelationShip();

        network=new Network();
        // Empty string when no number was stored; it is passed to ParentRegisterUsecase as the
        // user number.
        userNum=getSharedPreferences("key",MODE_PRIVATE).getString("userNum","");

        getSchoolListUsecase();
    }

    private void getSchoolListUsecase() {
        getSchoolListUsecase=new GetSchoolListUsecase(this);
        // Request id 0 lets onSuccess tell the school-list response apart from the others; the
        // listener is attached right after sending.
        getSchoolListUsecase.setRequestId(0);
        network.send(getSchoolListUsecase,1);
        getSchoolListUsecase.addListener(this);
    }

    /**
     * 绑定学生
     */
    private void bindStudentUsecase() {
        // Uses the trimmed school-number text and the tbscmpid of the committed school, so
        // getSchoolListModels must be loaded and selectedSchoolIndex in range; the reply comes
        // back as request id 1, which onSuccess does not parse.
        bindStudentUsecase=new BindStudentUsecase(this,devId,et_schoolnum.getText().toString().trim(),getSchoolListModels.get(selectedSchoolIndex).getTbscmpid());
        bindStudentUsecase.setRequestId(1);
        network.send(bindStudentUsecase,1);
        bindStudentUsecase.addListener(this);

    }

    /**
     * 调用接口，家长字段中绑定学生
     */
    private void parentRegisterUsecase() {
        // Sends userNum, devId, the current relation and parentPwd as request id 2; relation stays
        // null until relationShip has run once.
        parentRegisterUsecase=new ParentRegisterUsecase(this,userNum,devId,relation,parentPwd);
        parentRegisterUsecase.setRequestId(2);
        network.send(parentRegisterUsecase,1);
        parentRegisterUsecase.addListener(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    mProgressDialog.dismiss();
                    finish();
                    break;
                case 4:
                    ToastUtil.show(getBaseContext(), "信息设置失败！请重试...");
                    mProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    Runnable runnableUploadAlias = new Runnable() {
        @Override
        public void run() {
            // The server receives the device id together with the chosen relation as its alias.
            HashMap<String, String> dict = new HashMap<String, String>();
            dict.put("id", devId);
            dict.put("alias", relation);
            CSSResult<Integer, String> sendAlias = HttpUtils_2.newInstance(getBaseContext()).sendAlias(dict);
            // Only status 200 counts as success; any other status, including other 2xx codes,
            // takes the failure path.
            if (sendAlias.getStatus().intValue() == 200) {
                // Success is posted before the local records are updated: the
                // InteractiveBabyActivity refresh flag, the relation DemoApplication keeps for its
                // current device, and the per-user, per-device entry in FilePreferenceStoreUtil
                // that checkRelationShip reads next time.
                mHandler.sendEmptyMessage(3);
                InteractiveBabyActivity.needReFresh = true;
                DemoApplication.getInstance().setRelation(DemoApplication.getInstance().deviceId, relation, -1);
                FilePreferenceStoreUtil.getInstance(ManageBabyRelationShipActivity.this).storeUserNDevRelation(username, devId, relation);
            } else {
                mHandler.sendEmptyMessage(4);
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued 3 and 4 messages stops a late upload result from dismissing a dialog or
        // finishing an activity that is already destroyed.
        mHandler.removeCallbacksAndMessages(null);
        // A dialog still showing at destroy would leak its window, so it is closed here.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        ToastUtil.cancelToast();
    }

    private void checkRelationShip() {
        // Reads the user key from the shared config, or null when it is absent; together with
        // devId it keys the stored relation.
        username = new SharedConfigUtil(this).GetConfig().getString("UserI", null);
        devId = DemoApplication.getInstance().deviceId;
        // Falls back to the R.string.elder text when nothing is stored; unless that text equals
        // one of the two labels below, no box is pre-checked.
        String nDevRelation = FilePreferenceStoreUtil.getInstance(this).getUserNDevRelation(username, devId, getString(R.string.elder));
        // Same label that cb_relation_father uploads, so the matching box is checked without
        // triggering an upload.
        if (nDevRelation.equals("爸爸")) {
            checkingRelationShip = true;
            cbRelationFather.setChecked(true);
        } else if (nDevRelation.equals("妈妈")) {
            checkingRelationShip = true;
            cbRelationMother.setChecked(true);
        }
    }

    /**
     * Lets the custom-relation dialog pass free text into relationShip, the same path the two
     * buttons use.
     */
    BabyRelationShipActivity.BabyRelationInterface bRInterface = new BabyRelationShipActivity.BabyRelationInterface() {
        @Override
        public void onRelationSet(String relationShip) {
            relationShip(relationShip);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete:
                new DialogAtyRelation(this, bRInterface).show();
                break;
            case R.id.baby_mother_btn:
                // Clearing first matters: setChecked(true) on a box that is already checked does
                // not call the listener, so without it, tapping the same button again would not
                // resend the relation.
                uncheckCB();
                cbRelationMother.setChecked(true);
                break;
            case R.id.btn_baby_father:
                uncheckCB();
                cbRelationFather.setChecked(true);
                break;
            case R.id.txt_schoolselecte:
                // The school list may still be loading; the tap is ignored until request 0 has
                // filled getSchoolListModels.
                if (getSchoolListModels == null) {
                    break;
                }
                LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = mLayoutInflater.inflate(R.layout.popuppwindow_dialog, null);
                popupWindow=new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAtLocation(txt_schoolselecte, Gravity.CENTER, 0, 0);
                WheelView wv1 = (WheelView) popupView.findViewById(R.id.wheel_class1);
                TextView txt_dialogtitle = (TextView) popupView.findViewById(R.id.txt_dialogtitle);
                TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);
                TextView txt_no = (TextView) popupView.findViewById(R.id.txt_no);
                txt_dialogtitle.setText("学年及考期");
                final ArrayList<String> schoolLists=new ArrayList<>();
                // Reset so that OK without scrolling picks the first school, matching
                // setSeletion(0) below.
                wheelSchoolIndex = 0;
                for(int i=0;i<getSchoolListModels.size();i++){
                    String schoolName=getSchoolListModels.get(i).getName();
                    schoolLists.add(schoolName);
                }
                wv1.setOffset(2);
                wv1.setItems(schoolLists);
                wv1.setSeletion(0);
                wv1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        Log.d("====WheelView======", "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                        // The index comes from the item text rather than selectedIndex. With
                        // duplicate names, indexOf returns the first match, so picking the second
                        // of two schools with the same name gives the first one's index. An item
                        // not in the list leaves the previous index.
                        if (schoolLists.indexOf(item) >= 0) {
                            wheelSchoolIndex = schoolLists.indexOf(item);
                        }
                    }
                });
                txt_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only OK commits the wheel position; txt_no and touches outside the popup
                        // just dismiss it.
                        selectedSchoolIndex = wheelSchoolIndex;
                        popupWindow.dismiss();
                    }
                });
                txt_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                break;
            case R.id.titlebar_back:
                finish();
                break;
        }
    }

    private void uncheckCB() {
        cbRelationFather.setChecked(false);
        cbRelationMother.setChecked(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Consumes the one notification caused by checkRelationShip's pre-check, then clears the
        // flag so later changes upload.
        if (checkingRelationShip) {
            checkingRelationShip = false;
        } else {
            // Unchecks, including those from uncheckCB, are never uploaded.
            if (!isChecked) {
                buttonView.setChecked(isChecked);
            } else {
                // Maps the checked box to its label, for example cb_relation_mother gives the
                // mother label, and uploads it.
                switch (buttonView.getId()) {
                    case R.id.cb_relation_father:
                        relationShip("爸爸");
                        break;
                    case R.id.cb_relation_mother:
                        relationShip("妈妈");
                        break;
                }
            }
        }
    }

    private void relationShip(String relationShip) {
        relation = relationShip;
        setRelationShip();
    }

    private void setRelationShip() {
        // Guards free text from the dialog: an 11-character relation is refused with a toast,
        // while 10 characters pass; the two button labels are always short enough.
        if (relation.length() > 10) {
            ToastUtil.show(this, "您输入的关系太长了，请重输！");
        } else {
            // A new dialog is made for each attempt; mHandler dismisses whichever one the field
            // holds when the result arrives.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("正在设置您与宝贝的关系...");
            mProgressDialog.show();
            // The network call happens inside runnableUploadAlias, handed to the
            // EventHandlingPoolUtils executor, and its outcome returns through mHandler.
            EventHandlingPoolUtils.newInstance().execute(runnableUploadAlias);
        }
    }

    @Override
    public void onSuccess(String success,int requestId) {
        JSONObject _joResult= null;
        try {
            _joResult = new JSONObject(success);
            /**
             * 获取编码
             */
            if(requestId==0){
                    JSONObject jsonObject=_joResult.getJSONObject("data");//json对象
                    // Assigned before the loop, so if the third entry lacks a name, the
                    // JSONException leaves a list holding the first two, which the popup will then
                    // show.
                    getSchoolListModels=new ArrayList<>();
                    JSONArray array=jsonObject.getJSONArray("list");
                    for(int i=0;i<array.length();i++){
                        GetSchoolListModel getSchoolListModel=new GetSchoolListModel();
                        JSONObject object=array.getJSONObject(i);
                        getSchoolListModel.setCode(object.getString("code"));
                        getSchoolListModel.setName(object.getString("name"));
                        // tbscmpid is the school id that bindStudentUsecase later sends for the
                        // committed choice.
                        getSchoolListModel.setTbscmpid(object.getInt("tbscmpid"));
                        getSchoolListModels.add(getSchoolListModel);
                    }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(String failed, int requestId) {
    }

}
