/*
 * Fetches the member list for one pid off the main thread and turns the JSON reply into a map of
 * MemberBean keyed by account. doInBackground makes the single HttpUtils_2 call, and onPostExecute
 * runs on the UI thread, parses the reply only when the status is 200, and hands status, pid, the
 * "me" value and the map to the listener. The listener must be set with setOnGetMembers before the
 * task finishes, because onPostExecute calls it on every completion. Entries from "list", then
 * "cus_wl", then "invitation" are put in that order, so a later section overwrites an earlier
 * entry for the same account.
 */
package com.belratro.runnable;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralderex.utils.MemberBean;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取成员列表
 *
 */
public class GetMemberTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    /**
     * Used for the HTTP helper and for the string resource that fills empty relations.
     */
    private Context mContext;
    /**
     * Sent to the server and passed back unchanged to the listener.
     */
    private String mPid;
    private OnGetMembers mOnGetMembers;

    public GetMemberTask(Context context, String pid) {
        mContext = context;
        mPid = pid;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {

        // The params varargs are not read; the pid comes from the constructor.
        CSSResult<Integer, String> familyMember = HttpUtils_2.newInstance(mContext).getFamilyMember(mPid);

        return familyMember;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        int status = result.getStatus();
        // map stays null and me stays empty unless the status is 200, and the listener then
        // receives those values.
        HashMap<String, MemberBean> map = null;
        String me ="";
        if (status == 200) {
            map = new HashMap<>();
            String json = result.getResp();
            try {
                JSONObject jsonObj = new JSONObject(json);

                JSONObject list = jsonObj.optJSONObject("list");
                JSONObject cuswl = jsonObj.optJSONObject("cus_wl");
                JSONArray invitation = jsonObj.optJSONArray("invitation");
                Log.wtf("jsonObj","jsonObj:" + jsonObj);

                // list 获取到的家庭成员
                if (list != null) {
                    Iterator<String> keys = list.keys();
                    // me and primary are read only when "list" is present.
                    me = jsonObj.optString("me");
                    String primary = jsonObj.optString("primary");
                    while (keys.hasNext()) {
                        String account = keys.next();
                        String relation = list.optString(account);
                        if ("".equals(relation) || relation == null) {
                            relation = mContext.getString(R.string.elder);
                        }
                        MemberBean bean = new MemberBean();
                        bean.setAccount(account);
                        bean.setRelation(relation);
                        bean.setCanEdit(false); // 不可编辑
                        // 主wl
                        if (account.equals(me) && account.equals(primary)) {
                            // The flag is chosen by matching the account against me and primary: 2
                            // when both match, 0 for me only, 1 for primary only, 4 otherwise.
                            // With me "a" and primary "b", account "b" gets 1.
                            bean.setFlag(2);
                        } else if (account.equals(me)) {
                            bean.setFlag(0);
                        } else if (account.equals(primary)) {
                            bean.setFlag(1);
                        } else {
                            bean.setFlag(4);
                        }
                        map.put(account, bean);
                    }
                }
                // cuswl 关注成员
                if (cuswl != null) {
                    Iterator<String> keys = cuswl.keys();
                    while (keys.hasNext()) {
                        String account = keys.next();
                        String relation = cuswl.optString(account);
                        MemberBean bean = new MemberBean();
                        bean.setAccount(account);
                        bean.setRelation(relation);
                        bean.setCanEdit(true); // 可编辑
                        // Followed members are editable and get flag 4 regardless of me or
                        // primary.
                        bean.setFlag(4);
                        map.put(account, bean);
                    }
                }

                // invitation 邀请成员
                if (invitation != null) {
                    for (int i = 0; i < invitation.length(); i++) {
                        String account = invitation.getString(i);
                        MemberBean bean = new MemberBean();
                        bean.setAccount(account);
                        bean.setRelation("邀请成员");
                        bean.setCanEdit(true);
                        // Invited accounts get flag 3 and a fixed relation label.
                        bean.setFlag(3);
                        map.put(account, bean);
                    }
                }

            } catch (JSONException e) {
                // A JSONException stops parsing at that point; entries already added stay in the
                // map and are still delivered.
                e.printStackTrace();
            }
        }
        mOnGetMembers.getMember(status, mPid,me, map);
    }

    public interface OnGetMembers {
        void getMember(int status, String pid,String me, HashMap<String, MemberBean> map);
    }

    public void setOnGetMembers(OnGetMembers onGetMembers) {
        mOnGetMembers = onGetMembers;
    }
}
