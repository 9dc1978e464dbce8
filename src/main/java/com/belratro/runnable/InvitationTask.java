/*
 * Sends an invite or cancel request for a set of accounts on the device id held in
 * DemoApplication, then reports the per-account outcome. doInBackground joins the accounts of
 * mlist with commas and calls invitation once. onPostExecute, on the UI thread, reads "state" and,
 * when it is 0, a "no_state" object mapping each account to a code. Accounts whose code is 1 are
 * removed from mlist, and the trimmed list is passed to the listener with the status, state,
 * action and map, so the listener must be set before the task finishes.
 */
package com.belratro.runnable;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.example.push.DemoApplication;
import com.ralderex.utils.MemberBean;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请或取消成员
 */
public class InvitationTask extends
        AsyncTask<String, Void, CSSResult<Integer, String>> {

    /**
     * Action values passed to the constructors and sent as the action argument: invite and cancel.
     */
    public static final String TYPE_INVITATE = "0";
    public static final String TYPE_INVITATE_CANCEL = "1";

    private Context mContext;
    private String mPid;
    private String mAction;
    private OnInvitationResult mOnInvitationResult ;
    private ArrayList<MemberBean> mlist ;

    public InvitationTask(Context context,String action,ArrayList<MemberBean> list){
        mContext = context;
        // The device id is read when the task is built, so a later change to it does not affect
        // this task.
        mPid = DemoApplication.deviceId;
        mAction = action;
        mlist = list;
    }
    /**
     * Wraps one number in a list with a fixed relation label, flag 3 and edit allowed, so both
     * constructors feed the same path.
     */
    public InvitationTask(Context context,String type,String tel) {
        mContext = context;
        mPid = DemoApplication.deviceId;
        mAction = type;
        mlist = new ArrayList<>();
        MemberBean memberBean = new MemberBean();
        memberBean.setRelation("关注成员");
        memberBean.setFlag(3);
        memberBean.setCanEdit(true);
        memberBean.setAccount(tel);
        mlist.add(memberBean);
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {

        // Example: accounts "x" and "y" build "x,y,", trimmed to "x,y". An empty list sends no
        // request.
        StringBuffer buffer = new StringBuffer();
        int size = mlist.size();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                String tel = mlist.get(i).getAccount();
                buffer.append(tel).append(",");
            }
        }
        String telParams = buffer.toString();
        int length = telParams.length();
        if (length != 0) {
            telParams = telParams.substring(0, length - 1);
        } else {
            telParams = "";
        }

        CSSResult<Integer, String> result = null;
        if (!"".equals(telParams)) {
            Log.e("doInBackground","mPid:"+mPid + "  telParams:" + telParams);
            result = HttpUtils_2
                    .newInstance(mContext)
                    .invitation(mPid,mAction, telParams);
        }
        // null means nothing was sent; onPostExecute then reports status 0.
        return result;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        int status = 0;
        // Stays -1 when there is no result, the status is not 200, or the body fails to parse.
        int responState = -1;
        // Stays null unless state is 0.
        HashMap<String, Boolean> hashMap = null;
        if(result != null){
            status = result.getStatus();
            if (status == 200) {

                String json = result.getResp();
                try {

                    JSONObject jsonObj = new JSONObject(json);
                    responState = jsonObj.optInt("state");
                    if(responState == 0){
                        hashMap = new HashMap<String, Boolean>();
                        String no_state = jsonObj.optString("no_state");
                        Log.wtf("subJsonObj", "subJsonObj:" + no_state);
                        // no_state is taken as a string and parsed into its own object; if that
                        // throws, the listener gets the empty map created above.
                        JSONObject jsonO = new JSONObject(no_state);
                        Iterator<String> iterator = jsonO.keys();
                        while (iterator.hasNext()) {
                            String no = iterator.next();
                            int success = jsonO.optInt(no);
                            // An account maps to true only for code 0; any other code, including
                            // 1, gives false.
                            hashMap.put(no, success == 0);

                            for (int i = 0; i < mlist.size();i++){
                                MemberBean memberBean = mlist.get(i);
                                String tel = memberBean.getAccount();
                                // Only the first list entry with the matching account is removed,
                                // since the loop breaks after it. In the list constructor mlist is
                                // the caller's list, so the caller sees the removal.
                                if((no.equals(tel)) && (success == 1)){
                                    mlist.remove(memberBean);
                                    break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Called on every outcome, with mlist after the removals.
        mOnInvitationResult.invitationResult(status,responState,mAction,hashMap,mlist);
    }

    public interface OnInvitationResult {
        void invitationResult(int status,int responseState,String action,HashMap<String, Boolean> result,ArrayList<MemberBean> list);
    }

    public void setOnInvitationReuslt(OnInvitationResult onInvitationResult){
        mOnInvitationResult = onInvitationResult;
    }
}
