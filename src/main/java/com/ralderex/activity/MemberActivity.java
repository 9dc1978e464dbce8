/*
 * Shows a device's guardian members in a list and lets an admin invite more by phone number. The
 * list starts from a member map cached in the application object, then a command request to the
 * server replaces it. onSuccess parses the reply into a fresh map, and a handler message triggers
 * doList, which orders the entries into the adapter's list. Invitations go through InvitationTask
 * with type "0". Its result appends the new members to both the on-screen list and the shared map,
 * and the map is stored back in the application object under the current device id.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratro.runnable.GetMemberTask;
import com.belratro.runnable.InvitationTask;
import com.example.push.DemoApplication;
import com.ralderex.adapter.ContactsAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.dialog.InsertWatchNumAlertDialog;
import com.ralderex.dialog.Message2AlertDialog;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.ralderex.utils.MemberBean;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.BaseViewHolder;
import com.ralderex.zhiyuusecase.GetCommandUsecase;
import com.zendatro.oauth.MiscUtil;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：监护信息
 */
@SuppressLint("ViewHolder")
public class MemberActivity extends Activity implements OnClickListener,
        BaseViewHolder.RecyclerItemLongClickListener, GetMemberTask.OnGetMembers,
        InvitationTask.OnInvitationResult, UseCaseListener {

    /**
     * Read in onCreate and again before the invite request, which is skipped without connectivity
     * and is not retried later.
     */
    private boolean isNet;
    /**
     * Sends the command request built in getCommandUsecase; the reply comes back through onSuccess
     * or onFailed.
     */
    private Network network;
    /**
     * Spinner shown while the command request runs; the handler or onFailed dismisses it.
     */
    private CustomProgressDialog customProgressDialog;
    /**
     * Adapter bound to mList. doList and invitationResult hand it the updated list after each
     * change.
     */
    private ContactsAdapter mAdapter;
    /**
     * studentId, deviceId and parentId come from intent extras and default to 0 when missing; they
     * are passed to the command request.
     */
    private int studentId;
    private int deviceId;
    private int parentId;
    private String parentPassword;
    private ArrayList<MemberBean> mList = new ArrayList<>();
    /**
     * Plain progress dialog, created on first use by showProgressDialog and closed by
     * dismissProgressDialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Account-to-member map that doList reads. It is replaced by getMember or onSuccess, and added
     * to or removed from by invitationResult.
     */
    private HashMap<String, MemberBean> memberMap;
    /**
     * Row waiting for a type "1" result; -1 means none, and the removal branch is skipped in that
     * case.
     */
    private int deletPosition = -1;
    /**
     * Number of list rows before the pending invitations start, as computed in doList.
     */
    private int unInvitateListSize;
    /**
     * Invite capacity checked in onClick. doList sets it to the list size, or 6 when the list has
     * 6 rows or fewer.
     */
    private int maxSzie = 6;
    private GetCommandUsecase getCommandUsecase;

    /**
     * Scratch map rebuilt by each onSuccess call and then assigned to memberMap.
     */
    private HashMap<String, MemberBean> map = null;

    /**
     * Created while the activity is built, so handleMessage runs on the main thread, where the
     * dialog and the adapter can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Sent by onSuccess after memberMap and a cleared mList are ready, so doList
                // rebuilds the rows from the parsed reply.
                case 0:
                    customProgressDialog.dismiss();
                    doList();
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_member);

        network = new Network();

        // Read again in getCommandUsecase just before the request, so this first value is not what
        // decides whether the request goes out.
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);

        customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);

        studentId = getIntent().getIntExtra("studentId", 0);
        deviceId = getIntent().getIntExtra("deviceInfoId", 0);
        parentId = getIntent().getIntExtra("parentId", 0);

        // Stored password; an empty string if none was saved.
        SharedPreferences sp = getSharedPreferences("password", MODE_PRIVATE);
        parentPassword = sp.getString("password", "");

        // initView shows the cached members first; getCommandUsecase then asks the server and
        // replaces them when the reply arrives.
        initTitle();
        initView();
        getCommandUsecase();
    }

    private void initTitle() {
        View titleBar = findViewById(R.id.titleBar_member);
        TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
        ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
        title.setText(R.string.guardianship);

        back.setVisibility(View.VISIBLE);

        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MemberActivity.this.finish();
            }
        });

    }

    private void initView() {

        RecyclerView rvMembers = (RecyclerView) findViewById(R.id.recycler_members);
        Button btnStartInvate = (Button) findViewById(R.id.btn_invitation);
        // Only an admin of the device whose id is held in DemoApplication gets the invite button.
        // Other users never reach onClick.
        boolean isAdmin = FilePreferenceStoreUtil.getInstance(getBaseContext()).isAdmin(DemoApplication.deviceId);
        if(!isAdmin) {
            btnStartInvate.setVisibility(View.GONE);
        }else {
            btnStartInvate.setOnClickListener(this);
        }

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvMembers.setLayoutManager(llm);
        rvMembers.setItemAnimator(new DefaultItemAnimator());
        rvMembers.setHasFixedSize(true);

        mAdapter = new ContactsAdapter(this);
        // View type 1 is the row layout this adapter uses for the member list.
        mAdapter.setItemViewType(1);
        mAdapter.setOnItemLongClickListener(this);
        rvMembers.setAdapter(mAdapter);

        // Cached map shared through the application object. It is rendered only when it has
        // entries; otherwise the list stays empty until the server reply.
        memberMap = DemoApplication.getInstance().getMemberMap();
        if (memberMap != null) {
            int mapSize = memberMap.size();
            if (mapSize != 0) {
                doList();
            } else {
                Log.e("getMemberFromServer", "memberMap.size is 0");
            }
        } else {
            Log.e("getMemberFromServer", "memberMap is null");
        }

    }

    /**
     * Shows the spinner and sends request id 0, which is the only id onSuccess parses into
     * members. Without connectivity it only shows a toast.
     */
    private void getCommandUsecase() {
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
        if (isNet) {
            customProgressDialog.show();
            getCommandUsecase = new GetCommandUsecase(this, deviceId, parentId, studentId);
            getCommandUsecase.setRequestId(0);
            network.send(getCommandUsecase, 1);
            // This activity is registered as the listener, so onSuccess and onFailed receive the
            // reply.
            getCommandUsecase.addListener(this);
        } else {
            ToastUtil.show(this, "当前网络连接失败，请检查网络");
        }

    }


    /**
     * Long clicks on rows are accepted but do nothing here.
     */
    @Override
    public void onItemLongClick(View view, int position) {
    }


    /**
     * Handles the invite button. If the list already holds maxSzie rows, a "full" toast is shown;
     * otherwise a dialog takes an 11-digit number.
     */
    @Override
    public void onClick(View v) {

        if (mList.size() >= maxSzie) {
            ToastUtil.show(getBaseContext(), "邀请列表已满");
        } else {
            final InsertWatchNumAlertDialog dialog = new InsertWatchNumAlertDialog(this);
            dialog.setTitle("邀请号码");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setEditTextLimit(11);
            dialog.setNegativeButton(R.string.cancel, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });
            // Opens the contact picker with request code 0. A returned number arrives in
            // onActivityResult with result code 100 and goes through the same checks.
            dialog.setMiddleButton("电话本", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MemberActivity.this, SystemContactListActivity.class);
                    MemberActivity.this.startActivityForResult(intent, 0);
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(R.string.ok, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String inserNum = dialog.getInserNum();
                    // The input must be exactly 11 characters. It is then compared with each
                    // non-invitation row's account after MiscUtil.getNumber, and a match blocks
                    // the invite.
                    if (inserNum.length() == 11) {
                        int size = mList.size();
                        boolean canInvitate = true;
                        for (int i = 0; i < size; i++) {
                            MemberBean bean = mList.get(i);
                            // Flag 3 rows are pending invitations, so a number that is only
                            // invited can be invited again.
                            if (bean.getFlag() == 3) {
                                ;
                            } else {
                                String telNum = bean.getAccount();
                                telNum = MiscUtil.getNumber(telNum);
                                if (inserNum.equals(telNum)) {
                                    canInvitate = false;
                                    break;
                                }
                            }
                        }
                        if (!canInvitate) {
                            ToastUtil.show(getBaseContext(), "您邀请的号码已是监护成员");
                            return;
                        }
                        // Type "0" asks InvitationTask to invite; invitationResult branches on the
                        // same type string.
                        startInvitateOrCancel(inserNum, "0");
                        dialog.dismiss();
                    } else {
                        ToastUtil.show(getBaseContext(), "请输入11位手机号码");
                    }
                }
            });
        }

    }

    /*
     * 发起请求
     */
    private void startInvitateOrCancel(String tel, String type) {
        // The task reports back through invitationResult. Type "1" is the removal branch there.
        InvitationTask invitationTask = new InvitationTask(getBaseContext(), type, tel);
        invitationTask.setOnInvitationReuslt(this);
        invitationTask.execute();
    }

    /**
     * Builds mList in this order: the current account (flag 0 or 2), then the primary account
     * (flag 1), then non-editable flag 4 members, then flag 3 invitations. Editable flag 4 entries
     * are left out. Callers clear mList first because this method inserts at fixed indexes.
     */
    private void doList() {

        Set<String> set = memberMap.keySet();
        Iterator<String> iter = set.iterator();
        MemberBean firBean = null;
        MemberBean secBean = null;
        ArrayList<MemberBean> member = new ArrayList<>();
        ArrayList<MemberBean> invitation = new ArrayList<>();

        while (iter.hasNext()) {
            String key = iter.next();
            MemberBean memberBean = memberMap.get(key);

            int flag = memberBean.getFlag();

            // If several entries carry the same flag, the last one the map's iteration reaches is
            // the one kept.
            if (flag == 0 || flag == 2) {
                firBean = memberBean;
            } else if (flag == 1) {
                secBean = memberBean;
            } else if (flag == 4) {
                boolean canEdit = memberBean.isCanEdit();
                if (!canEdit)
                    member.add(memberBean);
            } else if (flag == 3) {
                invitation.add(memberBean);
            }
        }

        // Example: me, primary, two flag 4 members and one invitation give mList [me, primary, m1,
        // m2, inv]. unInvitateListSize is 4 and maxSzie is 6, so the adapter gets (4, 2).
        mList.add(0, firBean);
        mList.add(1, secBean);
        mList.addAll(2, member);
        // Each remove(null) drops one null placeholder, left behind when no entry matched the
        // first or the second slot.
        mList.remove(null);
        unInvitateListSize = mList.size();
        mList.addAll(unInvitateListSize, invitation);
        mList.remove(null);
        if (mList.size() > 6) {
            maxSzie = mList.size();
        } else {
            maxSzie = 6;
        }

        // The adapter receives the count of member rows and the number of free invite slots, which
        // is maxSzie minus that count.
        mAdapter.setUnWhiteSize(unInvitateListSize, (maxSzie - unInvitateListSize));
        mAdapter.setList(mList);

    }

    /**
     * The dialog is created once and reused. Each call only updates the message, and show is
     * skipped if it is already visible.
     */
    private void showProgressDialog(String text) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(text);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * On status 200 the new map replaces memberMap and is stored in the application object under
     * pid. The relation of currentAccount is also saved to preferences, so that account must be a
     * key in the map.
     */
    @Override
    public void getMember(int status, String pid, String currentAccount,
                          HashMap<String, MemberBean> map) {
        if (status == 200) {
            memberMap = map;
            DemoApplication.getInstance().addReLationMap(pid, memberMap);
            String relation = memberMap.get(currentAccount).getRelation();
            FilePreferenceStoreUtil.getInstance(getBaseContext()).storeUserNDevRelation(currentAccount, pid, relation);

            // mList is cleared before doList because doList adds to it rather than replacing it.
            if (mList.size() != 0) {
                mList.clear();
            }
            doList();
        } else {
            ToastUtil.show(getBaseContext(), "列表更新失败");
        }
        dismissProgressDialog();
    }

    @Override
    public void invitationResult(int status, int responState, String type, HashMap<String, Boolean> result,
                                 ArrayList<MemberBean> list) {
        // A status of -1 means no network, and any other non-200 status is reported as a server
        // error. With status 200, responState 2 means a bad phone number.
        if (status == 200) {
            if (responState == 0) {
                if (type.equals("0")) {
                    // Builds one line per number with its success or failure text, for the result
                    // dialog.
                    Set<String> set = result.keySet();
                    Iterator<String> iter = set.iterator();

                    StringBuffer buffer = new StringBuffer();
                    while (iter.hasNext()) {
                        String tel = iter.next();
                        boolean isSuccess = result.get(tel);
                        buffer.append("号码:").append(tel).append(
                                isSuccess ? "  邀请成功" : "  邀请失败").append("\n");
                    }
                    String invitateResult = buffer.toString();
                    showInvitattionResultDialog(invitateResult);
                    // drop invited accounts that are already in the list
                    for (int i = 0; i < list.size(); ) {
                        MemberBean list_memberBean = list.get(i);
                        String list_account = list_memberBean.getAccount();
                        boolean isRemove = false;
                        for (int j = 0; j < mList.size(); j++) {
                            MemberBean mList_memberBean = mList.get(j);
                            String mList_account = mList_memberBean.getAccount();
                            if (list_account.equals(mList_account)) {
                                list.remove(list_memberBean);
                                isRemove = true;
                                break;
                            }
                        }
                        // The index moves on only when nothing was removed, because a removal
                        // shifts the next element into the current index.
                        if (!isRemove) {
                            i++;
                        }
                    }
                    // Members that survived the filter are appended after all existing rows.
                    mList.addAll(mList.size(), list);
                    mList.remove(null);
                    mAdapter.setList(mList);
                    int size = list.size();
                    // New members are added to memberMap by account and the map is stored under
                    // DemoApplication.deviceId, so the cached map stays in step with the screen.
                    if (size != 0) {
                        String pid = DemoApplication.deviceId;
                        for (int i = 0; i < size; i++) {
                            MemberBean memberBean = list.get(i);
                            if (memberBean != null) {
                                memberMap.put(memberBean.getAccount(), memberBean);
                            }

                        }
                        DemoApplication.getInstance().addReLationMap(pid, memberMap);
                    }

                }

                // Runs only for type "1" results while a row is pending. The row is removed from
                // mList and its account from memberMap, then the map is stored again.
                if (type.equals("1") && deletPosition != -1) {
                    MemberBean memberBean = mList.get(deletPosition);
                    mList.remove(deletPosition);
                    deletPosition = -1;
                    mAdapter.setList(mList);
                    memberMap.remove(memberBean.getAccount());

                    String pid = DemoApplication.deviceId;
                    DemoApplication.getInstance().addReLationMap(pid, memberMap);
                }
            } else if (responState == 2) {
                ToastUtil.show(getBaseContext(), "手机号码错误");
                dismissProgressDialog();
            }
        } else if (status == -1) {
            ToastUtil.show(getBaseContext(), "网络未连接");
            dismissProgressDialog();
        } else {
            ToastUtil.show(getBaseContext(), "服务器异常");
            dismissProgressDialog();
        }

    }

    private void showInvitattionResultDialog(String invitateResult) {
        // Builds a dialog titled with the invite outcome, whose close button dismisses it.
        final Message2AlertDialog dialog = new Message2AlertDialog(this);
        dialog.setTitle("邀请结果");
        dialog.setMessage(invitateResult);
        dialog.setPositiveButton("关闭", new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 is what the contact picker returns with a "tel" extra. The number then
        // passes the same 11-digit and duplicate checks as the manual entry.
        if (resultCode == 100) {
            String tel = data.getStringExtra("tel");
            if (tel.length() == 11) {
                int size = mList.size();
                boolean canInvitate = true;
                for (int i = 0; i < size; i++) {
                    MemberBean bean = mList.get(i);
                    if (bean.getFlag() == 3) {
                        ;
                    } else {
                        String telNum = bean.getAccount();
                        telNum = MiscUtil.getNumber(telNum);
                        if (tel.equals(telNum)) {
                            canInvitate = false;
                            break;
                        }
                    }
                }
                if (!canInvitate) {
                    ToastUtil.show(getBaseContext(), "您邀请的号码已是监护成员");
                    return;
                }
                startInvitateOrCancel(tel, "0");
            } else {
                ToastUtil.show(getBaseContext(), "请以11位手机号码作为邀请号码");
            }
        }
    }


    /**
     * Parses the command reply for request id 0. "list" holds account-to-relation pairs, "cus_wl"
     * holds editable members, "invitation" is an array of accounts, and "me" and "primary" mark
     * the current and primary accounts.
     */
    @Override
    public void onSuccess(String success, int requestId) {
        JSONObject _joResult;
        try {
            _joResult = new JSONObject(success);
            map = new HashMap<String, MemberBean>();
            if (requestId == 0) {
                JSONObject result = _joResult.getJSONObject("data");
                JSONObject cus_wl = result.getJSONObject("cus_wl");
                JSONArray invitation = result.getJSONArray("invitation");//邀请成员
                JSONObject list = result.getJSONObject("list");
                // The "mc" object is required even though its value is not kept; if it is missing,
                // a JSONException sends the call to onFailed.
                result.getJSONObject("mc");
                String me = result.getString("me");//当前账号
                String primary = result.getString("primary");
                if (list != null) {
                    Iterator<String> keys = list.keys();
                    while (keys.hasNext()) {
                        String account = keys.next();
                        String relation = list.optString(account);
                        // An empty relation falls back to the "elder" string resource.
                        if ("".equals(relation) || relation == null) {
                            relation = getString(R.string.elder);
                        }
                        MemberBean bean = new MemberBean();
                        bean.setAccount(account);
                        bean.setRelation(relation);
                        bean.setCanEdit(false);

                        // Example: if me and primary are both "A", then "A" gets flag 2, and every
                        // other key in "list" gets flag 4 and cannot be edited.
                        if (account.equals(me) && account.equals(primary)) {
                            bean.setFlag(2);
                        } else if (account.equals(me)) {
                            bean.setFlag(0);
                        } else if (account.equals(primary)) {
                            bean.setFlag(1);
                        } else {
                            bean.setFlag(4);//不可修改
                        }

                        map.put(account, bean);

                    }
                }

                // Entries are written after "list" ones, so an account present in both ends up
                // editable. doList then leaves it off the list.
                if (cus_wl != null) {
                    Iterator<String> keys = cus_wl.keys();
                    while (keys.hasNext()) {
                        String account = keys.next();
                        String relation = cus_wl.optString(account);

                        MemberBean bean = new MemberBean();
                        bean.setAccount(account);
                        bean.setRelation(relation);
                        bean.setCanEdit(true);
                        bean.setFlag(4);//可修改

                        map.put(account, bean);

                    }
                }

                // Invitations are written last, so an invited account overrides any earlier entry
                // with flag 3.
                if (invitation != null) {
                    for (int i = 0; i < invitation.length(); i++) {
                        String account = invitation.getString(i);

                        MemberBean bean = new MemberBean();
                        bean.setAccount(account);
                        bean.setRelation("邀请成员");
                        bean.setCanEdit(true);
                        bean.setFlag(3);//可修改

                        map.put(account, bean);
                    }
                }

            }
            memberMap = map;
            if (mList.size() != 0) {
                mList.clear();
            }
            // The list rebuild is handed to the handler, which also dismisses the spinner.
            mHandler.sendEmptyMessage(0);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error reuses the failure path, so the spinner is closed and a toast is
            // shown.
            onFailed("数据解析失败", requestId);
        }

    }

    /**
     * Called for request failures and for JSON parse errors in onSuccess. The current list is left
     * as it was.
     */
    @Override
    public void onFailed(String failed, int requestId) {
        customProgressDialog.dismiss();
        ToastUtil.show(this, failed);
    }


}
