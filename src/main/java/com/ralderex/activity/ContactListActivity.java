/*
 * Shows and edits the contact list of the watch named by the stored device id. Members are held in
 * memberMap, keyed by account. They come first from the application cache, then from the server
 * through GetMemberTask or a requestId 0 response, and doList flattens them into mList for the
 * adapter. Adds, edits and deletes change only mList and queue MemberBean entries in syncList,
 * with action 1 for delete and 2 for add. startSyncList packs that queue into one request. On
 * success the queue is applied to memberMap and the list is fetched again. Leaving with a
 * non-empty queue asks whether to sync first.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belratro.runnable.EditWhiteListTask;
import com.belratro.runnable.GetMemberTask;
import com.example.push.DemoApplication;
import com.ralderex.adapter.ContactsAdapter;
import com.ralderex.dialog.AddPhoneNumAlertDialog;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.dialog.MessageAlertDialog;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.ralderex.utils.MemberBean;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.BaseViewHolder;
import com.ralderex.zhiyuusecase.GetCommandUsecase;
import com.ralderex.znusecase.EditWhiteListMultiUsecase;
import com.zendatro.oauth.MiscUtil;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListActivity extends Activity implements GetMemberTask.OnGetMembers,
		View.OnClickListener, EditWhiteListTask.OnCallBackResult, BaseViewHolder.RecyclerItemLongClickListener,
		UseCaseListener {

	private RecyclerView rvContact;

	private ContactsAdapter mAdapter;

	/**
	 * Account-keyed members that doList reads; each successful fetch replaces the whole map.
	 */
	private HashMap<String, MemberBean> memberMap;

	/**
	 * Display order handed to the adapter; long-click positions index straight into it, so it must
	 * stay aligned with what the adapter shows.
	 */
	private ArrayList<MemberBean> mList = new ArrayList<MemberBean>();

	/**
	 * Pending edits in the order they were made; non-empty means there are unsaved changes, which
	 * gates the back button and back key.
	 */
	private ArrayList<MemberBean> syncList = new ArrayList<MemberBean>();

	private int studentId;

	private String parentName;

	private String parentPassword;

	private int parentId;

	private String deviceId;

	private ProgressDialog mProgressDialog;

	private EditWhiteListMultiUsecase editWhiteListMultiUsecase;

	private String mMemberParams;

	private boolean isNet;

	private AddPhoneNumAlertDialog dialog;

	/**
	 * Count of non-editable entries at the head of mList, computed in doList.
	 */
	private int unWhiteSize;

	/**
	 * List capacity: 20, or the current size when the list already holds more, in which case
	 * adding is refused.
	 */
	private int maxSize;

	private HashMap<String, MemberBean> map = null;

	private MessageAlertDialog deleteDialog;

	private Network network;

	private CustomProgressDialog customProgressDialog;

	@SuppressWarnings("unused")
	private GetCommandUsecase getCommandUsecase;

	/**
	 * Routes server results to the thread that created the activity. What 0 shows a fetched list;
	 * what 1 applies acknowledged edits the same way editResult does.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				customProgressDialog.dismiss();
				dismissProgressDialog();
				doList();
				break;
			case 1:
				// Deletions (action 1) leave memberMap and everything else is put, in queue order,
				// so the map matches what was sent before the queue is cleared and the list is
				// refetched.
				int size = syncList.size();
				for (int i = 0; i < size; i++) {
					MemberBean memberBean = syncList.get(i);
					if (memberBean.getAction() == 1) {
						memberMap.remove(syncList.get(i).getAccount());
					} else {
						memberMap.put(memberBean.getAccount(), memberBean);
					}
				}
				syncList.clear();
				showProgressDialog("更新通讯录列表...");
				getMemberFromServer();
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		initTitleBar();
		network = new Network();
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		parentName = getSharedPreferences("key", 0).getString("parentName", "");
		studentId = getSharedPreferences("studentId", 0).getInt("studentId", 0);
		deviceId = getSharedPreferences("deviceId", 0).getString("deviceId", "");
		parentPassword = getSharedPreferences("password", 0).getString(
				"password", "");
		parentId = getSharedPreferences("parentId", 0).getInt("parentId", 0);
		Log.e("家长ID parentId", parentId + "");
		rvContact = (RecyclerView) findViewById(R.id.recycler_contacts);

		findViewById(R.id.btn_sync_list).setOnClickListener(this);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		rvContact.setLayoutManager(llm);
		rvContact.setItemAnimator(new DefaultItemAnimator());
		rvContact.setHasFixedSize(true);
		mAdapter = new ContactsAdapter(this);
		mAdapter.setOnItemLongClickListener(this);
		rvContact.setAdapter(mAdapter);
		// A cached non-empty map is drawn at once and then refreshed; every branch ends in a
		// server fetch.
		memberMap = DemoApplication.getInstance().getMemberMap();
		if (memberMap != null) {
			if (memberMap.size() != 0) {
				doList();
				getMemberFromServer();
			} else {
				Log.e("getMemberFromServer", "memberMap.size is 0");
				getMemberFromServer();
			}
		} else {
			Log.e("getMemberFromServer", "memberMap is null");
			getMemberFromServer();
		}
	}

	/**
	 * Builds mList from memberMap: own account (flag 0 or 2), primary (flag 1), fixed members
	 * (flag 4, not editable), then editable entries (flag 4, editable). Flag 3 invitations are
	 * skipped, and if several beans share flag 0/2 or 1, the last one iterated wins. mList is
	 * appended to, so callers clear it first.
	 */
	private void doList() {
		Set<String> set = memberMap.keySet();
		Iterator<String> iter = set.iterator();
		MemberBean firBean, secBean;
		secBean = firBean = null;
		ArrayList<MemberBean> member = new ArrayList<MemberBean>();
		ArrayList<MemberBean> white = new ArrayList<MemberBean>();
		while (iter.hasNext()) {
			String key = iter.next();
			MemberBean memberBean = memberMap.get(key);
			int flag = memberBean.getFlag();
			if (flag == 0 || flag == 2) {
				firBean = memberBean;
			} else if (flag == 1) {
				secBean = memberBean;
			} else if (flag == 4) {
				boolean canEdit = memberBean.isCanEdit();
				if (canEdit) {
					white.add(memberBean);
				} else {
					member.add(memberBean);
				}
			}
		}
		int whiteSize = white.size();
		// 筛选号码重复的成员
		if (whiteSize != 0) {
			// Editable entries whose number matches the own, primary or any fixed member's number
			// are dropped. Setting i to -1 makes the loop's i++ restart at 0, because removal
			// shifts later elements down.
			for (int i = 0; i < white.size(); i++) {
				MemberBean whiteBean = white.get(i);
				String whiteNum = MiscUtil.getNumber(whiteBean.getAccount());
				String firNum = null;
				if (firBean != null) {
					firNum = MiscUtil.getNumber(firBean.getAccount());
					if (firNum.equals(whiteNum)) {
						white.remove(i);
						i = -1;
						continue;
					}
				}

				if (secBean != null) {
					String secNum = MiscUtil.getNumber(secBean.getAccount());
					if (secNum.equals(whiteNum)) {
						white.remove(i);
						i = -1;
						continue;
					}
				}
				int memberSize = member.size();
				if (memberSize != 0) {
					for (int j = 0; j < memberSize; j++) {
						String memberNum = MiscUtil.getNumber(member.get(j)
								.getAccount());
						if (memberNum.equals(whiteNum)) {
							white.remove(i);
							i = -1;
							break;
						}
					}
				}
			}
		}
		// Each head slot may be null; List.remove(null) drops only the first null. Example: own
		// present, primary null, 2 fixed, 3 editable gives [own, null, m1, m2] and then size 3 as
		// unWhiteSize. Adding 3 editable makes 6, so maxSize is 20 and the adapter gets (3, 17).
		mList.add(0, firBean);
		mList.add(1, secBean);
		mList.addAll(2, member);
		mList.remove(null);
		unWhiteSize = mList.size();
		mList.addAll(mList.size(), white);
		mList.remove(null);
		if (mList.size() > 20) {
			maxSize = mList.size();
		} else {
			maxSize = 20;
		}
		mAdapter.setUnWhiteSize(unWhiteSize, maxSize - unWhiteSize);
		mAdapter.setList(mList);
	}

	/**
	 * Sends mMemberParams as request id 1; its reply arrives in onSuccess under requestId 1.
	 */
	private void editWhiteListMultiUsecase() {
		// isNet is read again here, so a connection change while the screen is open is seen.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			editWhiteListMultiUsecase = new EditWhiteListMultiUsecase(this,
					deviceId, mMemberParams, parentId, studentId);
			editWhiteListMultiUsecase.setRequestId(1);
			network.send(editWhiteListMultiUsecase, 1);
			editWhiteListMultiUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	/**
	 * Fetches with the application's static device id, not the deviceId field; the result arrives
	 * in getMember.
	 */
	private void getMemberFromServer() {
		showProgressDialog("获取通讯录列表...");
		GetMemberTask task = new GetMemberTask(getBaseContext(),
				DemoApplication.deviceId);
		task.setOnGetMembers(this);
		task.execute();
	}

	private void initTitleBar() {
		TextView titler = (TextView) findViewById(R.id.titlebar_title);
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		findViewById(R.id.titlebar_add).setOnClickListener(this);
		titler.setText("手表通讯录");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			if (syncList.size() != 0) {
				showExistDialog();
			} else {
				finish();
			}
			break;
		// Only device support codes 1 and 3 allow adding. Position -1 means the dialog's name
		// check compares against every row.
		case R.id.titlebar_add:
			int support = DemoApplication.getInstance().getDeviceSupport(
					deviceId);
			if (support == 1 || support == 3) {
				if (mList.size() < maxSize) {
					showEditMembersDialog("添加", null, -1);
				} else {
					ToastUtil.show(getBaseContext(), "通讯录列表已满！");
				}
			} else {
				ToastUtil.show(getBaseContext(), "您的手表不支持添加通讯录");
			}
			break;
		case R.id.btn_sync_list:
			startSyncList(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Packs syncList as "action,account,relation" records joined by '|'; the trailing '|' is cut.
	 * Example: (1, A, Mum) and (2, B, Dad) give "1,A,Mum|2,B,Dad".
	 */
	private void startSyncList(boolean needProgress) {
		// 同步通讯列表
		if (syncList.size() != 0) {
			if (needProgress) {
				showProgressDialog("同步中...");
			}
			StringBuffer buffer = new StringBuffer();
			int size = syncList.size();
			for (int i = 0; i < size; i++) {
				MemberBean bean = syncList.get(i);
				buffer.append(bean.getAction()).append(",");
				buffer.append(bean.getAccount()).append(",");
				buffer.append(bean.getRelation()).append("|");
			}
			String params = buffer.toString();
			mMemberParams = params.substring(0, params.length() - 1);
			editWhiteListMultiUsecase();
		} else {
			ToastUtil.show(getBaseContext(), "当前通讯录已是最新的");
		}
	}

	/**
	 * On status 200 the map is cached under pid and the current account's relation is stored for
	 * that device. mList is cleared because doList appends. The progress dialog closes on both
	 * outcomes.
	 */
	@Override
	public void getMember(int status, String pid, String currentAccount,
			HashMap<String, MemberBean> map) {
		if (status == 200) {
			memberMap = map;
			DemoApplication.getInstance().addReLationMap(pid, memberMap);
			String relation = memberMap.get(currentAccount).getRelation();
			FilePreferenceStoreUtil.getInstance(getBaseContext())
					.storeUserNDevRelation(currentAccount, pid, relation);
			if (mList.size() != 0) {
				mList.clear();
			}
			doList();
		} else {
			ToastUtil.show(getBaseContext(), "列表获取失败");
		}
		dismissProgressDialog();
	}

	/**
	 * bean null means add; otherwise bean and position identify the row being edited.
	 */
	public void showEditMembersDialog(String posText, final MemberBean bean,
			final int position) {
		dialog = new AddPhoneNumAlertDialog(this);
		if (bean != null) {
			dialog.setTitle("修改成员信息");
			dialog.setEditTextInfo(bean.getRelation(), bean.getAccount());
		}
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(posText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inserName = dialog.getInserName();
				String inserNum = dialog.getInserNum();
				boolean charIllegal = isCharIllegal(inserName);
				if (charIllegal) {
					ToastUtil.show(getBaseContext(), "输入包含非法字符,请重新输入");
				} else {
					if (inserName.length() == 0) {
						ToastUtil.show(getBaseContext(), "名字不能为空");
					} else {
						// Only a minimum of 9 characters is enforced here. Stored accounts go
						// through MiscUtil.getNumber before being compared with the typed number.
						if (inserNum.length() >= 9) {
							int size = mList.size();
							for (int i = 0; i < size; i++) {
								MemberBean memberBean = mList.get(i);
								String name = memberBean.getRelation();
								String account = MiscUtil.getNumber(memberBean
										.getAccount());
								// Same number and name is rejected in any mode. Number-only
								// clashes are rejected only when adding. Name clashes are rejected
								// at any row except the one being edited.
								if (inserNum.equals(account)
										&& inserName.equals(name)) {
									ToastUtil.show(getBaseContext(), "该成员已存在");
									return;
								} else if (bean == null
										&& inserNum.equals(account)) {
									ToastUtil.show(getBaseContext(), "该号码已存在");
									return;
								} else if (i != position
										&& inserName.equals(name)) {
									ToastUtil.show(getBaseContext(), "名字重复了，换一个吧");
									return;
								}
							}
							// When an edit keeps the account, the old entry is not queued for
							// deletion; the new action 2 entry carries the new name. Otherwise the
							// delete is queued before the add, so applying in order leaves the new
							// entry in memberMap.
							boolean needDelete = true;
							if (bean != null) {
								if (bean.getAccount().equals(inserNum)
										&& bean.getRelation()
												.equals(inserName)) {
									dialog.dismiss();
									return;
								} else if (bean.getAccount().equals(inserNum)) {
									needDelete = false;
								}
							}

							MemberBean newBean = new MemberBean();
							newBean.setRelation(inserName);
							newBean.setAccount(inserNum);
							newBean.setCanEdit(true);
							newBean.setFlag(4);
							newBean.setAction(2);
							// The edited row is removed and its replacement appended, so it moves
							// to the end of the list; when adding, bean is null and nothing is
							// removed.
							mList.remove(bean);
							mList.add(newBean);
							if (bean != null && needDelete) {
								bean.setAction(1);
								syncList.add(bean);
								Log.wtf("needDelete", "bean:" + bean.toString());
							}
							syncList.add(newBean);
							dialog.dismiss();
							mAdapter.setList(mList);
						} else {
							ToastUtil.show(getBaseContext(), "请输入9~12位的号码");
						}
					}
				}
			}
		});
	}

	/**
	 * Only editable entries open the delete dialog; fixed members ignore long clicks.
	 */
	@Override
	public void onItemLongClick(View view, int position) {
		final MemberBean bean = mList.get(position);
		boolean canEdit = bean.isCanEdit();
		if (canEdit) {
			deleteDialog = new MessageAlertDialog(this);
			deleteDialog.setTitle(R.string.hint);
			deleteDialog.setMessage("成员(" + bean.getRelation() + ")将从通讯列表里删除！");
			deleteDialog.setNegativeButton(R.string.cancel,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							deleteDialog.dismiss();
						}
					});
			deleteDialog.setPositiveButton(R.string.delete,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Deleting an entry that is still queued, such as one added this
							// session, just drops it from the queue instead of queuing a delete.
							if (syncList.contains(bean)) {
								syncList.remove(bean);
							} else {
								bean.setAction(1);
								syncList.add(bean);
							}
							mList.remove(bean);
							if (mList.size() > 20) {
								maxSize = mList.size();
							} else {
								maxSize = 20;
							}
							mAdapter.setList(mList);
							deleteDialog.dismiss();
						}
					});
		}
	}

	/**
	 * One ProgressDialog is reused; a second call while it is showing only changes its message.
	 */
	private void showProgressDialog(String text) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(text);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the activity open while the user chooses.
		if (keyCode == KeyEvent.KEYCODE_BACK && syncList.size() != 0) {
			showExistDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void editResult(int status, String resp) {
		Log.wtf("status:" + status, "resp:" + resp);
		if (status == 200) {
			int size = syncList.size();
			for (int i = 0; i < size; i++) {
				MemberBean memberBean = syncList.get(i);
				if (memberBean.getAction() == 1) {
					memberMap.remove(syncList.get(i).getAccount());
				} else {
					memberMap.put(memberBean.getAccount(), memberBean);
				}
			}
			syncList.clear();
			showProgressDialog("更新通讯录列表...");
			getMemberFromServer();

		} else {
			ToastUtil.show(getBaseContext(), "同步失败");
			dismissProgressDialog();
		}
	}

	/**
	 * Exit discards queued edits; sync sends them and closes the prompt.
	 */
	private void showExistDialog() {
		final MessageAlertDialog dialog = new MessageAlertDialog(this);
		dialog.setTitle(R.string.hint);
		dialog.setMessage("通讯录列表已改变，仍然不同步退出吗？");
		dialog.setNegativeButton("退出", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("同步", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSyncList(true);
				dialog.dismiss();
			}
		});
	}

	private boolean isCharIllegal(String input) {

		// Negated class: any character outside the CJK range shown, word characters, the listed
		// symbols, ASCII punctuation and whitespace counts as illegal. find reports the first one,
		// so an empty input returns false and is left to the later empty-name check.
		String regEx = "[^一-龥\\w☕✿♥♫✈☻★☀☔✌\\p{Punct}\\p{Space}]+";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(input);
		boolean flag = matcher.find();
		return flag;

	}

	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject joResult = new JSONObject(success);
			map = new HashMap<String, MemberBean>();
			if (requestId == 0) {
				JSONObject result = joResult.getJSONObject("result");
				JSONObject cus_wl = result.getJSONObject("cus_wl");
				JSONArray invitation = result.getJSONArray("invitation");
				JSONObject list = result.getJSONObject("list");
				result.getJSONObject("mc");
				String me = result.getString("me");
				String primary = result.getString("primary");
				// Listed members are not editable: me and primary together give flag 2, me alone
				// 0, primary alone 1, others 4. An empty relation takes the elder label.
				if (list != null) {
					Iterator<String> keys = list.keys();
					while (keys.hasNext()) {
						String account = keys.next();
						String relation = list.optString(account);
						if ("".equals(relation) || relation == null) {
							relation = getString(R.string.elder);
						}
						MemberBean bean = new MemberBean();
						bean.setAccount(account);
						bean.setRelation(relation);
						bean.setCanEdit(false);
						if (account.equals(me) && account.equals(primary)) {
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
				// These entries are put after the listed members, so an account present in both
				// ends up editable with the cus_wl relation.
				if (cus_wl != null) {
					Iterator<String> keys = cus_wl.keys();
					while (keys.hasNext()) {
						String account = keys.next();
						String relation = cus_wl.optString(account);
						MemberBean bean = new MemberBean();
						bean.setAccount(account);
						bean.setRelation(relation);
						bean.setCanEdit(true);
						bean.setFlag(4);
						map.put(account, bean);
					}
				}
				// Invitations get flag 3 and a fixed label; doList does not display them.
				if (invitation != null) {
					for (int i = 0; i < invitation.length(); i++) {
						String account = invitation.getString(i);
						MemberBean bean = new MemberBean();
						bean.setAccount(account);
						bean.setRelation("邀请成员");
						bean.setCanEdit(true);
						bean.setFlag(3);
						map.put(account, bean);
					}
				}
				memberMap = map;
				DemoApplication.getInstance().addReLationMap(deviceId, memberMap);
				String relation = memberMap.get(me).getRelation();
				FilePreferenceStoreUtil.getInstance(getBaseContext()).storeUserNDevRelation(me, deviceId, relation);
				if (mList.size() != 0) {
					mList.clear();
				}
				mHandler.sendEmptyMessage(0);
			} else if (requestId == 1) {
				String code = joResult.getString("code");
				if (code.equals("0")) {
					mHandler.sendEmptyMessage(1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		ToastUtil.show(getBaseContext(), "同步失败");
		dismissProgressDialog();
	}
}
