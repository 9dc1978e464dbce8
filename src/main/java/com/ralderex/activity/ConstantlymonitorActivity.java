/*
 * Shows a watch's reported locations on an AMap map and sends it normal-location,
 * emergency-location and recording commands, either as network requests or as SMS or phone calls.
 * Command results come back two ways: use-case requests reach onSuccess and onFailed, which post
 * to gpsHandler, while HttpUtils_2 requests reach asyncInterface.onGetResult, keyed by an op
 * string. Each location fix goes through parsLocation or gpsHandler into getAddress. getAddress
 * adds a marker, updates the per-device track and marker lists, and starts a reverse geocode that
 * finishes in onRegeocodeSearched. The isstart and isEmergency flags block new commands while one
 * is pending. Timed runnables on handler poll for results until a fix or a timeout removes them.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belratro.db.Device;
import com.belratro.db.TimeLineDBManager;
import com.belratro.runnable.DownloadDevRunnable;
import com.belratro.runnable.DownloadFileRunnable;
import com.belratro.runnable.DownloadImageRunnable;
import com.belratro.runnable.GetMemberTask;
import com.belratro.runnable.GetProfileRunnable;
import com.example.push.DemoApplication;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.dialog.MessageAlertDialog;
import com.ralderex.dialog.NodeviceAlertDialog;
import com.ralderex.model.TimeLineBeanModel;
import com.ralderex.task.TimeLineServerTask;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.AudioUtils;
import com.ralderex.utils.CMD_TYPE;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ConstantParams;
import com.ralderex.utils.ConvertUtil;
import com.ralderex.utils.EventHandlingPoolUtils;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.ralderex.utils.LogoutAccount;
import com.ralderex.utils.MemberBean;
import com.ralderex.utils.PidJudgeUtils;
import com.ralderex.utils.ProfileBean;
import com.ralderex.utils.PublicMember;
import com.ralderex.utils.SharedConfigUtil;
import com.ralderex.utils.StoreMonitorLog;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.MessageWindow;
import com.ralderex.znusecase.GetGPSLocUsecase;
import com.ralderex.znusecase.StartGPSLocOnceUsecase;
import com.ralderex.znusecase.StartRecordUsecase;
import com.zendatro.API.CSSResult;
import com.zendatro.API.HttpAsyncCallBack;
import com.zendatro.secrets.GpsCorrect;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.LocBean;
import com.renletor.kidwatchparents.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements every map, geocode, location and popup listener itself, so the AMap
 * objects call straight back into these fields. HandlerLeak is suppressed because the handlers and
 * runnables are anonymous inner classes that keep a reference to the activity.
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class ConstantlymonitorActivity extends FragmentActivity implements
		UseCaseListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener,
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter,
		AMap.OnCameraChangeListener, AMap.OnMapClickListener, View.OnClickListener,
		GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener, LocationSource,
		PopupWindow.OnDismissListener, GetMemberTask.OnGetMembers {

	// Selector values for showNotifyDialog, where the call branch is chosen; the two constants
	// only need to differ.
	private static final int TYPE_CALL_PHONE = 1111;
	private static final int TYPE_SEND_SMS = 2222;
	// Markers for the device currently drawn, oldest first; byDeviceFindResource swaps this
	// reference for the list stored in markerMap, so adding here also updates that map entry.
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	// One-shot flag: handler case 6 starts the periodic location timer the first time a device
	// image arrives while a current device is set, then clears this.
	protected boolean getGps = true;
	// Position of the latest fix handed to getAddress; moveToPoint and onCameraChangeFinish read
	// it.
	private LatLng latlng;
	private AMap aMap;
	private MapView mapView;
	private MarkerOptions markerOption;
	protected NodeviceAlertDialog alertDialog_No_device;
	private AMapOptions aOptions;
	// Track points of the current device; the same list object is stored in locMap, so later
	// additions are visible through the map without another put.
	private ArrayList<LatLng> latLngs;
	private Polyline addPolyline;
	// Every polyline drawn by drawLine, kept so a device switch can remove them all.
	private ArrayList<Polyline> lineList;
	private String deviceInfoId;
	private DownloadImageRunnable downloadImageRunnable;
	// Per-user switch for drawing the track, read from preferences in onCreate and again on each
	// resume.
	private boolean shareOfLine;
	// Holds the latest location response for StoreMonitorLog: the first response is appended and
	// later ones overwrite index 0, so its length stays at one.
	private JSONArray jsonArray = new JSONArray();
	// Kind of the last command chosen in onClick; the SMS failure branch uses it to pick which
	// animation to stop, and onRegeocodeSearched keeps isstart set while it is RECORD.
	private CMD_TYPE cmd_type = CMD_TYPE.IDLE;
	
	// The single accuracy circle on the map; addCircle removes the previous one each time.
	private Circle myCircle;
	
	// studentId, deviceId and parentId come from intent extras (0 when absent) and are passed to
	// every use-case request.
	private int studentId;
	private int deviceId;
	private int parentId;
	// True while a command waits for its result; onClick and playRecord refuse new actions while
	// it or isEmergency is set.
	private boolean isstart;
	public static final String STOP_RECORD_PROGRESS = "stop_record_progress";
	/** 触发轨迹表的id*/
	private HashMap<String, ArrayList<LatLng>> locMap = new HashMap<String, ArrayList<LatLng>>();
	/** 触发表*/
	private HashMap<String, ArrayList<Marker>> markerMap = new HashMap<String, ArrayList<Marker>>();
	/** 地图中marker和服务器逻辑之间的管理*/
	private HashMap<Marker, MarkerBean> markersMap;
	// Applied in parsLocation and gpsHandler only to fixes whose source code is 1; other sources
	// are drawn with the coordinates as received.
	private GpsCorrect gpsChange;
	private View pB3;
	/** 开始录音*/
	private ImageView image_record;
	private ImageView image_fastlocation;
	
	// Ids from the last device-list response, rebuilt on each response; it is static, so every
	// instance shares it.
	public static List<String> listDevid = new ArrayList<String>();
	// Registered with HttpUtils_2 in onCreate; only onGetResult does any work, and most UI changes
	// inside it go through runOnUiThread.
	private HttpAsyncCallBack asyncInterface = new HttpAsyncCallBack() {
		public void onGetSyncToResult(String arg0,
				CSSResult<Integer, Boolean> arg1) {
		}

		public void onGetSyncFromResult(String arg0,
				CSSResult<Integer, byte[]> arg1) {
		}

		// The key passed to toast2user selects the toast and animation handling: 1 normal
		// location, 2 record, 3 emergency, 4 location poll, 5 recording manifest poll.
		public void onGetResult(String op, CSSResult<Integer, String> result) {
			Log.e("result ",
					String.valueOf(result.getStatus()) + "  onGetResult  "
							+ result.getResp());
			// A 200 response to the record command only ends the command when its na field is "1";
			// any other status resets the recording state and cancels every pending runnable.
			if ("record".equals(op)) {

				if (!toast2user(result, getString(R.string.cmd_rec_fail), 2)) {
					String na = parseCmdResp(result);
					if ("1".equals(na)) {
						isstart = false;
						stopRecDrawableAnimation();
						handler.removeCallbacksAndMessages(null);
					}
				} else {
					isRecord = false;
					isstart = false;
					stopRecDrawableAnimation();
					handler.removeCallbacksAndMessages(null);
				}

			} else if ("normal_loc".equals(op)) {

				// The normal-location command ends here only on a 200 with na "1"; a failure
				// clears isstart, and toast2user has already stopped the animation for status
				// codes other than 401.
				if (!toast2user(result, getString(R.string.cmd_loc_fail), 1)) {
					String na = parseCmdResp(result);

					if ("1".equals(na)) {
						animation_stop_NL();
						isstart = false;
						handler.removeCallbacksAndMessages(null);
					}
				} else {
					isstart = false;
				}

			} else if ("urgent_loc".equals(op)) {

				// na is read before the status is checked, so a "1" stops the emergency animation
				// even when toast2user then reports a failure and clears the emergency state.
				String na = parseCmdResp(result);
				if ("1".equals(na)) {
					isstart = false;
					handler.removeCallbacksAndMessages(null);
					animation_stop_UL();
				}

				if (toast2user(result, getString(R.string.urgent_loc), 3)) {
					handler.removeCallbacksAndMessages(null);
					isstart = false;
					isEmergency = false;
				}

			} else if ("record_manifest".equals(op)) {
				// A successful manifest carries the recording file name in "fn" and its receipt in
				// "r"; the file is then downloaded and recorded in the timeline.
				if (!toast2user(result, getString(R.string.get_rec_fail), 5)) {

					if (result.getResp() != null) {
						try {
							JSONObject jsonObject = new JSONObject(
									result.getResp());
							fn = jsonObject.getString("fn");
							audioReceipt = jsonObject.getString("r");
							MarkerBean monitorBean = markersMap.get(myMarker);
							// The timeline entry takes its time from the currently selected
							// marker's fix, or 0 when no marker is selected.
							long monitorTs = monitorBean != null ? monitorBean.end : 0;
							StoreMonitorLog
									.getInstance(getBaseContext())
									.storeLocationDataToRemoteMonitor(null,
											server_token,
											monitorTs,
											addressName, "record_manifest",
											fn, audioReceipt, isstart,
											isEmergency, jsonArray, cmd_type);
							// The download result reaches handler as message 8 or 60, where the
							// marker's bean gets its file name.
							DownloadFileRunnable downloadAudioRunnable = new DownloadFileRunnable(
									ConstantlymonitorActivity.this.getBaseContext(),
									handler);
							downloadAudioRunnable.setParams(
									DemoApplication.getInstance().deviceId, fn,
									audioReceipt, "16");
							downloadAudioRunnable
									.setPrifixPath(ConstantParams.recordPath);
							EventHandlingPoolUtils.newInstance().execute(
									downloadAudioRunnable);

							String pid = DemoApplication.getInstance()
									.deviceId;
							String tk = String.valueOf(server_token);
							// The timeline row is written only once per token: if the token is new
							// it is inserted and remembered, otherwise a remote_monitor broadcast
							// hands the file details to whoever already holds that entry.
							boolean flag = InteractiveBabyActivity
									.isExistTk(
											ConstantlymonitorActivity.this.getBaseContext(),
											pid, tk);
							if (!flag) {
								SharedConfigUtil shareUtil = new SharedConfigUtil(
										ConstantlymonitorActivity.this.getBaseContext());
								SharedPreferences shared = shareUtil
										.GetConfig();
								String by = shared.getString("UserI", null);
								TimeLineBeanModel bean = new TimeLineBeanModel();
								bean.setBy(by);
								bean.setSendFailer(false);
								bean.setCmd("record");
								bean.setText(TimeLineServerTask.getTextMsg(bean
										.getCmd()));
								bean.setFn(fn);
								bean.setToken(tk);
								// "10" matches the length passed to startRecordUsecase from
								// onClick.
								bean.setLen("10");
								bean.setRef(audioReceipt);
								bean.setTs(monitorTs);
								TimeLineDBManager
										.getInstance(
												ConstantlymonitorActivity.this.getBaseContext())
										.insert(pid, bean);
								InteractiveBabyActivity.savePushTk(
										ConstantlymonitorActivity.this.getBaseContext(),
										pid, tk);
								InteractiveBabyActivity.needReFresh = true;
							} else {
								Intent intent = new Intent();
								intent.setAction("remote_monitor");
								intent.putExtra("tk", tk);
								intent.putExtra("fn", fn);
								intent.putExtra("ref", audioReceipt);
								sendBroadcast(intent);
							}
							// Makes setInfo2Window show the recording status instead of the
							// battery line.
							isRecord = true;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					 
					
				} else {
					// A failed manifest poll only gives up once getAudioRunnable has made ten or
					// more requests; earlier failures are silent because key 5 suppresses the
					// toast.
					if (getAudio >= 10) {
						recFail();
						stopRecDrawableAnimation();
						getAudio = 0;
						handler.removeCallbacks(getAudioRunnable);
						isRecord = false;
						isstart = false;
					}
				}
				
			} else if ("gps_loc".equals(op)) {

				Log.e("GPS_LOC ", isstart + " " + isEmergency);
				// Once the watch reports a position, onLocationChanged stops moving the map's
				// own-location layer.
				locGetSuccess = true;
				// A separate emergency flag kept in PublicMember also cancels the emergency
				// polling here.
				if (PublicMember.isEmergency) {
					handler.removeCallbacks(getEmergency);
					PublicMember.isEmergency = false;
				}
				// On 200 the fix ends the command: further polls and the 60 s timeout are
				// cancelled. The progress animation is left running during an emergency, where
				// stopEmergentcyAnimation ends it.
				if (!toast2user(result, getString(R.string.get_loc_fail), 4)) {
					stopGetGpsAgain = true;
					handler.removeCallbacks(getLocRunnable);
					if (!isEmergency)
						animation_stop_NL();
					handler.removeCallbacks(runnable);
					parsLocation(result);
				} else {
					animation_stop_NL();
					
					isstart = false;
				}

			} else if ("list".equals(op)) {

				if (result.getStatus() == HttpURLConnection.HTTP_OK) {
					if (result.getResp() != null) {
						parseDeviceListData(result);
					}
				} else if (result.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
					FilePreferenceStoreUtil.getInstance(getBaseContext())
							.setBindPushBoolean(false);
					logout();
				}
				
				// Runs for every status, so the no-device screen, the 401 toast or the retry
				// dialog appear after the list is handled.
				updateUIAfterDevListChecked(result.getStatus());

			} else if ("update_zone".equals(op)) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getBaseContext(), "下发考勤成功", Toast.LENGTH_LONG).show();
					}
				});
			}
			
		}

	};
	
	// Dismisses any progress dialog and cancels pending runnables before signing out, so no poll
	// fires after the account is gone.
	private void logout() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				handler.removeCallbacksAndMessages(null);
				LogoutAccount.logoutAccount(ConstantlymonitorActivity.this);
			}
		});
	}

	// Returns the "na" field, or "" when the body is null or not valid JSON. If "na" is missing
	// the exception comes before "tk" is read, so server_token keeps its old value; a missing "tk"
	// sets it to 0.
	private String parseCmdResp(CSSResult<Integer, String> result) {
		String na = "";
		if (result.getResp() != null) {
			try {
				JSONObject jsonObject = new JSONObject(result.getResp());
				na = jsonObject.getString("na");
				server_token = jsonObject.optInt("tk");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return na;
	}
	
	// Marks the info-window battery line as a failed recording and shows the failure toast.
	private void recFail() {
		runOnUiThread(new Runnable() {
			public void run() {
				info_b.setText(getString(R.string.rec_fail));
				ToastUtil.show(
						ConstantlymonitorActivity.this.getBaseContext(),
						getString(R.string.get_rec_fail));
			}
		});
	}
	
	// Wraps animation_stop_NR in runOnUiThread because it is called from the HTTP callback.
	private void stopRecDrawableAnimation() {
		runOnUiThread(new Runnable() {
			public void run() {
				animation_stop_NR();
			}
		});
	} 

	private ProgressDialog mProgressDialog;
	// Dismisses the progress dialog; onResume removes any pending post of it.
	private Runnable progressRunn = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	};
	int i = 0;
	int listSize = 0;

	// For each device entry: stores its admin flag, updates the three selection flags, starts the
	// info download and the member lookup, and records its id. Then afterDeviceIdChecked settles
	// the current device and the profiles are fetched for all ids. Example: stored current id B
	// and list [A, B] gives findDevSuccess true, so B stays current; with no stored id, isNoCurDev
	// makes A current.
	private void parseDeviceListData(CSSResult<Integer, String> result) {
		listDevid.clear();
		boolean setDevice = true;
		boolean findDevSuccess = false;
		boolean stillThere = false;

		String username = FilePreferenceStoreUtil.getInstance(getBaseContext())
				.getUsername();
		String deviceid = FilePreferenceStoreUtil.getInstance(getBaseContext())
				.getCurrentDeviceId(username);
		try {
			// This local array shadows the jsonArray field, which holds location responses.
			JSONArray jsonArray = new JSONArray(result.getResp());

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int isprimary = jsonObject.getInt("p");
				String deviceId = jsonObject.getString("id");
				FilePreferenceStoreUtil.getInstance(getBaseContext()).setIsAdmin(deviceId, isprimary==1);
			
				// Each helper returns the flag unchanged unless this entry matches, so a match on
				// any entry survives the rest of the loop.
				findDevSuccess = isDeviceInList(findDevSuccess, deviceid,
						deviceId);
				// device_id is the device drawn before this list arrived; stillThere records
				// whether it is still listed.
				stillThere = isLastDevInList(device_id, stillThere, deviceId);
				setDevice = isNoCurDev(setDevice, username, deviceid, deviceId);
				downloadDevInfo(deviceId);
				listDevid.add(deviceId);
				
				int support = PidJudgeUtils.getSupport(deviceId);
				DemoApplication.getInstance().setDeviceSupport(deviceId, support);

				// Each device gets its own member lookup; getMember stores the current account's
				// relation to it.
				GetMemberTask task = new GetMemberTask(
						ConstantlymonitorActivity.this.getBaseContext(),
						deviceId);
				task.setOnGetMembers(ConstantlymonitorActivity.this);
				task.execute();

			}

			// Order matters. isCurDevFound falls back to the first listed device, device_id then
			// takes the current device, and isLastDevThere clears overlays and requests its location.
			afterDeviceIdChecked(findDevSuccess, stillThere, username);

			GetProfileRunnable profileTask = new GetProfileRunnable(
					ConstantlymonitorActivity.this.getBaseContext(),
					listDevid);
			// The sim number for the current device is taken from the profile's tel, then its tid,
			// then the application-wide value, and is stored before the call button is
			// re-evaluated.
			profileTask.setOnGetProfileResult(new GetProfileRunnable.OnGetProfileResult() {
				@Override
				public void getResultFinish(int status) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (status == HttpURLConnection.HTTP_OK) {
								
								String simCode = "";
								String currentPid = DemoApplication.getInstance().deviceId;
								ProfileBean currProfile = DemoApplication.getInstance().getProfile(currentPid);
								if (currProfile != null) {
									simCode = currProfile.getTel();
									Log.wtf("simCode from tel - " + currentPid, "simCode:" + simCode);
									if ("".equals(simCode) || simCode == null) {
										simCode = currProfile.getTid();
										Log.wtf("simCode from tid - " + currentPid, "simCode:" + simCode);
									}
									
								}
								if ("".equals(simCode) || simCode == null) {
									simCode = DemoApplication.getInstance().simCode;
									Log.wtf("simCode from DemoApplication - " + currentPid, "simCode:" + simCode);
								}
								DemoApplication.simCode = simCode;

								FilePreferenceStoreUtil.getInstance(ConstantlymonitorActivity.this.getBaseContext()).StoreDeviceSimCode(currentPid, simCode);
								
								judgeShowCallIcon("OnGetProfileResult", currentPid, simCode);
								
							}
						}
					});
				}
			});
			EventHandlingPoolUtils.newInstance().execute(profileTask);
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}
	
	// The downloaded device info arrives at handler case 5.
	private void downloadDevInfo(String device) {
		DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(this,
				handler, device);
		EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);
	}

	// Only applies when no current device is stored: the first listed id becomes current and
	// setDevice goes false, so later entries cannot replace it.
	private boolean isNoCurDev(boolean setDevice, String username,
			String deviceid, String device) {
		if (deviceid.equals("") && setDevice) {
			DemoApplication.getInstance().deviceId = device;
			FilePreferenceStoreUtil.getInstance(getBaseContext())
					.storeCurrentDeviceId(username, device);
			setDevice = false;
		}
		return setDevice;
	}

	// True when nothing was drawn yet (empty device_id) or when the drawn device appears in the
	// list.
	private boolean isLastDevInList(String device_id, boolean stillThere,
			String device) {
		if (device_id.equals("") || device_id.equals(device)) {
			stillThere = true;
		}
		return stillThere;
	}

	// Makes the stored current device the application's current device when it appears in the
	// list.
	private boolean isDeviceInList(boolean findDevSuccess, String deviceid,
			String device) {
		if (deviceid.equals(device)) {
			DemoApplication.getInstance().deviceId = deviceid;
			findDevSuccess = true;
		}
		return findDevSuccess;
	}
	
	private void afterDeviceIdChecked(boolean findDevSuccess,
			boolean stillThere, String username) {
		isCurDevFound(findDevSuccess, username);
		device_id = DemoApplication.getInstance().deviceId;
		isLastDevThere(stillThere);
	}

	// If the previously drawn device left the list and other devices remain, its overlays are
	// cleared and a location is requested for the newly chosen device.
	private void isLastDevThere(boolean stillThere) {
		if (!stillThere && listDevid.size() != 0) {
			hideCircleLineMarker();
			HttpUtils_2.newInstance(ConstantlymonitorActivity.this.getBaseContext())
					.getGPSLoc(DemoApplication.getInstance().deviceId, false);
		}
	}

	// Falls back to the first listed device when the stored one was not found, and stores that
	// choice for the user.
	private void isCurDevFound(boolean findDevSuccess, String username) {
		if (!findDevSuccess && listDevid.size() > 0) {
			DemoApplication.getInstance().deviceId = listDevid.get(0);
			FilePreferenceStoreUtil.getInstance(getBaseContext())
					.storeCurrentDeviceId(username, listDevid.get(0));
		}
	}
	
	// Removes the accuracy circle and the track lines, and destroys the markers of the current
	// list, on the UI thread.
	private void hideCircleLineMarker() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (myCircle != null)
					myCircle.remove();
				if (lineList != null) {
					for (Polyline pline : lineList) {
						pline.remove();
					}
				}

				for (Marker marker : markers) {
					marker.destroy();
				}
			}
		});
	}
	
	// A 200 with an empty device list opens the add-device screen with the nodevice flag; 401
	// shows a toast; any other status shows the retry dialog.
	private void updateUIAfterDevListChecked(final int code) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (code == HttpURLConnection.HTTP_OK) {
					if (ConstantlymonitorActivity.listDevid.size() == 0) {
						if (null != mProgressDialog) {
							mProgressDialog.dismiss();
						}

						Intent intent = new Intent();
						intent.putExtra("nodevice", true);
						intent.setClass(ConstantlymonitorActivity.this.getBaseContext(),
								StartAddNewDeviceActivity.class);
						ConstantlymonitorActivity.this.startActivity(intent);
					}
				} else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
					Toast.makeText(
							ConstantlymonitorActivity.this.getBaseContext(),
							"用户名或密码出错！", Toast.LENGTH_LONG).show();
				} else {
					showFailDialog();
				}
			}
		});
	}
	
	// Confirming requests the device list again, which returns through onGetResult "list";
	// cancelling dismisses the progress dialog too.
	private void showFailDialog() {
		final MessageAlertDialog msgDia = new MessageAlertDialog(
				ConstantlymonitorActivity.this);
		msgDia.setTitle(getString(R.string.hint));
		msgDia.setMessage(getString(R.string.server_error));
		msgDia.setPositiveButton(getString(R.string.ok),
				new OnClickListener() {
					public void onClick(View v) {
						msgDia.dismiss();
						HttpUtils_2.newInstance(
								ConstantlymonitorActivity.this)
								.deviceList();
					}
				});
		msgDia.setNegativeButton(getString(R.string.cancel),
				new OnClickListener() {
					public void onClick(View v) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						msgDia.dismiss();
					}
				});
	}
	
	// Returns false only for HTTP 200, meaning the caller may parse the body. Other statuses
	// return true; all but 401 also show the failure toast and stop the matching animation. Keys 4
	// and 5 are polls, so their successes show no toast.
	private boolean toast2user(final CSSResult<Integer, String> result, final String s, final int key) {
		boolean flag = true;
		if (result.getStatus() != HttpURLConnection.HTTP_OK) {
			if (result.getStatus() != HttpURLConnection.HTTP_UNAUTHORIZED) {
				httpRequestFail(s, key);
			} else {
				flag = true;
			}
		} else {
			if (key != 4 && key !=5){
				httpReqSuccess(key);
			}
			flag = false;
		}
		return flag;
	}
	
	// Key 2 (record) gets its own text; every other key shows the generic sent-successfully
	// message.
	private void httpReqSuccess(final int key) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (key == 2) {
					ToastUtil
							.show(ConstantlymonitorActivity.this.getBaseContext(),
									"远程监听开始, 等待手表回复");
				} else {
					ToastUtil
					.show(ConstantlymonitorActivity.this.getBaseContext(),
							getString(R.string.cmd_sent_success));
				}
			}
		});
	}
	
	// Manifest polls (key 5) fail silently; keys 1–3 stop their progress animation, while keys 4
	// and 5 leave theirs running.
	private void httpRequestFail(final String s, final int key) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (key!=5) ToastUtil.show(
						ConstantlymonitorActivity.this.getBaseContext(), s);
				switch (key) {
				case 1:
					animation_stop_NL();
					break;
				case 2:
					animation_stop_NR();
					break;
				case 3:
					animation_stop_UL();
					break;
				}
			}
		});
	}
	

	// The MapView must receive onCreate before init calls getMap. The receiver is registered on
	// the application context, so onDestroy must unregister it there. The first location request
	// goes out at the end.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constantlymonitor);

		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		init();
		HttpUtils_2.newInstance(this).setHttpAsyncCallBack(asyncInterface);
		aOptions = new AMapOptions();
		gpsChange = new GpsCorrect();
		markersMap = new HashMap<Marker, MarkerBean>();
		DemoApplication.getInstance().activities.add(this);
		shareOfLine = getShareOfLine();

		// 注册监听
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.constant");
		filter.addAction("action_msm_send");
		filter.addAction("refresh_or_stop_record");
		// Handles SMS-send results, stop-record requests and pushed locations; see ReflashUI.
		getApplicationContext().registerReceiver(ReflashUI, filter);
		isStop = false;

		network = new Network();
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		studentId = getIntent().getIntExtra("studentId", 0);
		deviceId = getIntent().getIntExtra("deviceInfoId", 0);
		parentId = getIntent().getIntExtra("parentId", 0);
		// Kept separately from the app's current device id; getAudioRunnable and gpsHandler case 1
		// use this value.
		deviceInfoId = getSharedPreferences("deviceId", MODE_PRIVATE)
				.getString("deviceId", "");
		
		initTitleBar();

		initView();

		getGpsLocUsecase();
	}
	
	// Sets up the map and its listeners only once, when no AMap is held yet.
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private ImageButton ibCall;
	// The call button starts hidden; judgeShowCallIcon decides its visibility later.
	private void initView() {
		View n_g = findViewById(R.id.n_g);
		View n_r = findViewById(R.id.n_r);
		View f_g = findViewById(R.id.f_g);
		ibCall = (ImageButton) findViewById(R.id.ib_call);
		ibCall.setVisibility(View.GONE);
		
		n_g.setOnClickListener(this);
		n_r.setOnClickListener(this);
		f_g.setOnClickListener(this);
		ibCall.setOnClickListener(this);

		initAnimatin_NL();
		initAnimatin_UL();
		initanimation_NR();
		
		alertDialog_No_device = new NodeviceAlertDialog(this);
	}

	// The history button is hidden, but its listener would open today's history for the intent's
	// ids.
	private void initTitleBar() {

		ImageView i_setting = (ImageView) findViewById(R.id.i_setting);
		i_setting.setImageResource(R.drawable.icon_history);
		i_setting.setVisibility(View.GONE);
		i_setting.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				long currentTimeMillis = System.currentTimeMillis();
				String today = ConvertUtil
						.convertToHistory(currentTimeMillis);
				Intent historyIntent = new Intent(
						ConstantlymonitorActivity.this, HistoryActivity.class);
				historyIntent.putExtra("parentId", parentId);
				historyIntent.putExtra("studentId", studentId);
				historyIntent.putExtra("deviceInfoId", deviceId);
				historyIntent.putExtra("today", today);
				startActivity(historyIntent);
			}
		});

		TextView titlebar_title = (TextView) findViewById(R.id.titlebar_title);

		ImageView ivBack = (ImageView) findViewById(R.id.titlebar_back);
		ivBack.setVisibility(View.VISIBLE);

		ivBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView edit = (TextView) findViewById(R.id.titlebar_edit);
		edit.setVisibility(View.GONE);
		titlebar_title.setText(R.string.real_time_route);
	}

	private boolean isNet;
	private CustomProgressDialog customProgressDialog;
	private Network network;
	private GetGPSLocUsecase getGpsLocUsecase;
	// Request id 0 routes the answer in onSuccess to gpsHandler message 1, which draws the fix;
	// without a connection only a toast is shown.
	private void getGpsLocUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			getGpsLocUsecase = new GetGPSLocUsecase(this, deviceId, parentId,studentId);
			getGpsLocUsecase.setRequestId(0);
			network.send(getGpsLocUsecase, 1);
			getGpsLocUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	
	private StartGPSLocOnceUsecase gpsLocOnceUsecase;
	// Request id 1 routes the acceptance to gpsHandler message 3, which starts the 25 s poll and
	// the 60 s timeout.
	private void gpsLocOnceUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			gpsLocOnceUsecase = new StartGPSLocOnceUsecase(this, deviceId, parentId,
					studentId);
			gpsLocOnceUsecase.setRequestId(1);
			network.send(gpsLocOnceUsecase, 1);
			gpsLocOnceUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	private StartRecordUsecase startRecordUsecase;
	// Request id 2 routes the acceptance to gpsHandler message 4, which starts the location and
	// audio polls.
	private void startRecordUsecase(int len) {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			startRecordUsecase = new StartRecordUsecase(this, deviceId, parentId,
					studentId,len);
			startRecordUsecase.setRequestId(2);
			network.send(startRecordUsecase, 1);
			startRecordUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	// Registers this activity for all map events, creates the reverse geocoder once, and turns on
	// the own-location layer.
	private void setUpMap() {
		setMapUI();
		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.setOnMapClickListener(this);
		aMap.setOnCameraChangeListener(this);

		if (geocoderSearch == null) {
			geocoderSearch = new GeocodeSearch(this);

			geocoderSearch.setOnGeocodeSearchListener(this);
		}
		initLocation();
	}

	private void setMapUI() {
		aMap.getUiSettings().setZoomControlsEnabled(false);// 不显示缩放按钮
		aMap.getUiSettings().setCompassEnabled(true);// 指南针
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
	}

	// Only the current device's image is downloaded; when no current device is set the download
	// runs with an empty id. The bitmap arrives at handler case 6.
	private void downloadImage(Device dev) {
		String deviceId = ""; 
		boolean downloadImage = false;

		if (!DemoApplication.getInstance().deviceId.equals("")) {
			if (dev.getDevice_id().equals(
					DemoApplication.getInstance().deviceId)) {
				downloadImage = true;
				deviceId = DemoApplication.getInstance().deviceId;
			}
		} else {
			downloadImage = true;
		}

		if (downloadImage) {
			downloadImageRunnable = new DownloadImageRunnable(
					ConstantlymonitorActivity.this.getBaseContext(), handler, deviceId);
			downloadImageRunnable.setReceipt(dev.getReceipt());
			EventHandlingPoolUtils.newInstance().execute(downloadImageRunnable);
		}
	}

	// false until the first onResume finishes, so the resume right after onCreate skips the reload
	// below.
	private boolean refresh = false;
	boolean isStop = false;

	protected void onResume() {
		handler.removeCallbacks(progressRunn);
		super.onResume();
		mapView.onResume();
		shareOfLine = getShareOfLine();
		
		// After the activity was stopped, every info window on screen is closed before resuming.
		if (isStop) {
			List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
			if (mapScreenMarkers != null && mapScreenMarkers.size() > 0) {
				for (int i = 0; i < mapScreenMarkers.size(); i++) {
					mapScreenMarkers.get(i).hideInfoWindow();
				}
			}
		}
		isStop = false;
		
		// On later resumes the device info is reloaded from local data (handler case 5 then
		// refreshes the sim number), and a location is requested if the current device changed
		// meanwhile.
		if (refresh) {
			EventHandlingPoolUtils.newInstance().downloadBitmapFrom();
			DownloadDevRunnable downloadDevRunnable = new DownloadDevRunnable(
					ConstantlymonitorActivity.this, handler,
					DemoApplication.getInstance().deviceId);
			downloadDevRunnable.setDataLocal(true);
			EventHandlingPoolUtils.newInstance().execute(downloadDevRunnable);
			isDevChanged();
		}
		refresh = true;
	}

	// Requests a location when the app's current device differs from the one last drawn.
	private void isDevChanged() {
		if (!device_id.equals(DemoApplication.getInstance().deviceId)) {
			HttpUtils_2.newInstance(ConstantlymonitorActivity.this.getBaseContext())
					.getGPSLoc(DemoApplication.getInstance().deviceId, false);
		}
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onStop() {
		super.onStop();
		isStop = true;

	}

	protected void onStart() {
		super.onStart();

	}

	/** 地图上的图层设置 */
	private Marker addMarkersToMap(MarkerBean markerbean) {// 添加Marker到地图中。
		LatLng latLng = markerbean.latlng;
		markerOption = new MarkerOptions();
		markerOption.position(latLng);
		markerOption.draggable(false);// 设置Marker不可拖动

		markerOption.title("" + latLng);
		markerOption.snippet("" + latLng);
		int setIcon;
		switch (markerbean.from) {
		case 1:
			setIcon = R.drawable.info1;
			break;
		case 2:
			setIcon = R.drawable.info2;
			break;
		case 3:
			setIcon = R.drawable.info3;
			break;
		case 4:
			setIcon = R.drawable.info4;
			break;
		default:
			setIcon = R.drawable.info3;
			break;
		}

		markerOption
				.icon(BitmapDescriptorFactory.fromResource(setIcon));

		animateCamera(markerbean);

		Marker newMarker = aMap.addMarker(markerOption);
		Log.e("addmarker", "bean   : " + markerbean.toString());
		markersMap.put(newMarker, markerbean);

		return newMarker;
	}

	// Adds a hidden marker with a small icon, used for fixes of devices other than the current
	// one; unknown sources keep the default small icon.
	private Marker addDismissMarkersToMap(MarkerBean markerbean) {// 添加Marker到地图中。
		LatLng latLng = markerbean.latlng;
		markerOption = new MarkerOptions();
		markerOption.position(latLng);
		markerOption.draggable(false);// 设置Marker不可拖动
		markerOption.title("" + latLng);
		markerOption.snippet("" + latLng).visible(false);
		int setIcon = R.drawable.other_234;
		switch (markerbean.from) {
		case 1:
			setIcon = R.drawable.other_1;
			break;
		case 2:
			setIcon = R.drawable.other_234;
			break;
		case 3:
			setIcon = R.drawable.other_234;
			break;
		case 4:
			setIcon = R.drawable.history_dot_small_pink_lbs;
			break;
		}
		markerOption
				.icon(BitmapDescriptorFactory.fromResource(setIcon));
		Marker newMarker = aMap.addMarker(markerOption);
		markersMap.put(newMarker, markerbean);

		return newMarker;
	}

	// 根据范围缩放
	private void animateCamera(MarkerBean markerbean) {
		// Example: range 300 gives zoom 17 and range 500 gives 16.
		float scale = 17;

		if (markerbean.range <= 400) {
			scale = 17;
		} else {
			scale = 16;
		}
		CameraUpdate c = CameraUpdateFactory
				.newLatLngZoom(markerbean.latlng, scale);
		aMap.animateCamera(c);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	// Stops own-location updates and any recording playback, releasing the player.
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		deactivate();
		stopRecord(true);
		SharedPreferences shared = new SharedConfigUtil(this).GetConfig();
		shared.edit();
	}
	
	// With release false only the play animation is reset, to frame 2; with true the player is
	// also stopped if playing and then released. isPlaying can throw on a player in a bad state,
	// which here counts as not playing.
	@SuppressWarnings("deprecation")
	private void stopRecord(boolean release) {
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable.selectDrawable(2);
			animationDrawable = null;
		}

		if (release && mediaplayer != null) {
			boolean playing = false;
			try {
				playing = mediaplayer.isPlaying();
			} catch (IllegalStateException e) {
				e.fillInStackTrace();
			}
			if (playing)
				mediaplayer.stop();
			mediaplayer.release();
			mediaplayer = null;
		}
	}

	
	// Stops the 11-minute timer and stores the newest track point as the next launch's starting
	// camera, before unregistering the receiver and clearing the download flags.
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		cancelTimer();
		setFirstLoc();
		getApplicationContext().unregisterReceiver(ReflashUI);
		
		handler.removeCallbacksAndMessages(null);
		DemoApplication.getInstance().headImgDownloadFlag.clear();
		DemoApplication.getInstance().infoDownloadFlag.clear();
		DemoApplication.getInstance().activities.remove(this);
	}

	// A fresh view is inflated each time a window opens; initInfoWindow rebinds the info_* fields
	// to it, so those fields always point at the latest window.
	public View getInfoContents(Marker marker) {

		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		initInfoWindow(infoContent, marker);
		return infoContent;
	}

	/**
	 * 对marker窗口的样式进行更改，建议使用getInfoContents(com.amap.api.maps.model.Marker)替代
	 */

	public View getInfoWindow(Marker marker) {
		// Returning null keeps the default frame, with getInfoContents supplying the contents.
		return null;
	}

	// JSON keys read by parsLocation.
	private String time_str = "timestamp";

	private String jingdu_str = "longitude";

	private String weidu_str = "latitude";

	private String signal_str = "from";

	private String range_str = "range";

	private String bat = "battery";

	// Also sets playBean, which playRecord and handler message 8 use as the selected marker's
	// data.
	private void setinfo$InfoWindow(Marker marker) {
		if (markersMap != null && markersMap.size() >= 1) {
			playBean = markersMap.get(marker);
			setInfo2Window(playBean);
		}
	}

	// Battery icons: above 90 is level 5, 70–90 level 4, 40–69 level 3, 20–39 level 2, 19 or less
	// level 1; for example 70 gives level 4 because that branch is tested first.
	private void setInfo2Window(MarkerBean bean) {
		info_address.setText("" + bean.adress);
		int db_battery = 0;
		if (bean.battery > 90) {
			db_battery = R.drawable.ic_marker_battery5;
		} else if (bean.battery <= 90 && bean.battery >= 70) {
			db_battery = R.drawable.ic_marker_battery4;
		} else if (bean.battery <= 70 && bean.battery >= 40) {
			db_battery = R.drawable.ic_marker_battery3;
		} else if (bean.battery <= 39 && bean.battery >= 20) {
			db_battery = R.drawable.ic_marker_battery2;
		} else if (bean.battery <= 19) {
			db_battery = R.drawable.ic_marker_battery1;
		}
		
		// Shown accuracy is half the reported range, rounded down to tens: 125 gives 62, then 60.
		// Source 1 is fixed at 10 and source 4 at 500.
		int range = (int) (bean.range * 0.5)/10*10;
		switch (bean.from) {
		case 1:
			range = 10;
			info_s_c.setText(R.string.gps_loc);
			r = R.drawable.ic_marker_gps;
			break;
		case 2:
			info_s_c.setText(R.string.wifi_loc);
			r = R.drawable.info_2;
			break;
		case 3:
			info_s_c.setText(R.string.mix_loc);
			r = R.drawable.info_3;
			break;
		case 4:
			range = 500;
			info_s_c.setText(R.string.cdma_loc);
			r = R.drawable.info_4;
			break;

		}
		String locAccuracy = String.format(getString(R.string.loc_accuracy),
				range);

		info_s_s.setText(locAccuracy);
		addCircle(range, bean.latlng);

		// Without a recording the window shows battery and source; while recording, the status
		// text moves to the battery line and battery takes the source line.
		if (!isRecord) { // 未启动录音
			play_record.setClickable(false);
			info_b.setText("" + " " + bean.battery + "%");
			img_battery.setImageResource(db_battery);
			s_f.setImageResource(r);
		} else {
			play_record.setClickable(true);
			info_b.setText("" + str_record);
			if (bean.isPlay == 1) {
				img_battery.setImageResource(R.drawable.img_audio_ready);
			} else {
				img_battery.setImageResource(R.drawable.anim_play_2);
			}
			info_s_c.setText("" + " " + bean.battery + "%");
			s_f.setImageResource(db_battery);
		}

		// A bean that already carries a recording file name switches to the recording layout,
		// whatever isRecord says.
		if(bean!=null){
			if(!"no".equals(bean.fn)&&!"".equals(bean.fn)&&bean.fn!=null){
			play_record.setClickable(true);
			info_b.setText("" + str_record);
			if (bean.isPlay == 1) {
				img_battery.setImageResource(R.drawable.img_audio_ready);
			} else {
				img_battery.setImageResource(R.drawable.anim_play_2);
			}
			info_s_c.setText("" + " " + bean.battery + "%");
			s_f.setImageResource(db_battery);
			}
		}
		// The play listener is attached only when the recording layout made the area clickable.
		if (play_record.isClickable())
			play_record.setOnClickListener(playRecord);

		info_time.setText("" + ConvertUtil.convertToT(bean.end));

	}

	private void initInfoWindow(View view, Marker marker) {

		play_record = view.findViewById(R.id.play_record);

		info_address = (TextView) view.findViewById(R.id.info_address);
		info_time = (TextView) view.findViewById(R.id.info_time);
		info_b = (TextView) view.findViewById(R.id.info_b);
		info_s_c = (TextView) view.findViewById(R.id.info_s_c);
		info_s_s = (TextView) view.findViewById(R.id.info_s_s);
		s_f = (ImageView) view.findViewById(R.id.s_f);
		img_battery = (ImageView) view.findViewById(R.id.img_battery);

		setinfo$InfoWindow(marker);
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
		stopMediaPlayer(arg0);
		arg0.hideInfoWindow();
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {

		if (aMap != null) {
			jumpPoint(arg0);
			if (myMarker != null && myMarker.isInfoWindowShown())// 展开infoWindow 停止播放
			{
				stopMediaPlayer(myMarker);
			}
			if (!arg0.isInfoWindowShown()) {
				stopMediaPlayer(arg0);
				myMarker = arg0;
				
				myMarker.showInfoWindow();
			}

		}
		return true;
	}

	// Only acts while the marker's window is open and both the animation and the player exist; the
	// player is stopped but not released.
	private void stopMediaPlayer(Marker m) {
		if (m.isInfoWindowShown() && this.animationDrawable != null && mediaplayer != null) {
			animationDrawable.stop();
			animationDrawable.selectDrawable(2);
			animationDrawable = null;
			this.mediaplayer.stop();
			this.mediaplayer = null;
		}

	}

	
	// The device list is first requested once the map has loaded; its answer is handled in
	// onGetResult "list".
	public void onMapLoaded() {
		HttpUtils_2.newInstance(ConstantlymonitorActivity.this).deviceList();
	}

	
	public void onMarkerDrag(Marker arg0) {
		
	}

	
	public void onMarkerDragEnd(Marker arg0) {
		
	}

	
	public void onMarkerDragStart(Marker arg0) {
		
	}
	
	/** marker 跳点 */
	public void jumpPoint(final Marker marker) {
		// Drops the marker from 100 px above its position over 1500 ms with a bounce, reposting
		// every 16 ms until the interpolated fraction reaches 1.
		MarkerBean bean = null;
		if (markersMap.get(marker) != null) {
			bean = markersMap.get(marker);
		}
		final LatLng markerlng = bean.latlng;
		if (markerlng == null)
			return;
		// A local handler, separate from the activity's handler field, so
		// handler.removeCallbacksAndMessages(null) does not cancel this animation.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		Point startPoint = proj.toScreenLocation(markerlng);
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed / 1500);
				double lng = t * markerlng.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * markerlng.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	
	public void onMapClick(LatLng arg0) {
		// A map click stops playback, only when both the animation and the player exist, and
		// closes the open window.
		if (myMarker != null && myMarker.isInfoWindowShown()) {
			if (animationDrawable != null) {
				if (mediaplayer != null) {
					animationDrawable.stop();
					animationDrawable.selectDrawable(2);
					animationDrawable = null;
					mediaplayer.stop();
					mediaplayer = null;
				}
			}
			myMarker.hideInfoWindow();
		}

	}

	
	public void onCameraChange(CameraPosition arg0) {
		
	}

	
	public void onCameraChangeFinish(CameraPosition arg0) {
		VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
		LatLngBounds latLngBounds = visibleRegion.latLngBounds;

		if (latlng != null) {
			latLngBounds.contains(latlng);
		}

	}

	private boolean isEmergency;

	// Commands go by network, SMS or phone depending on the device. Anhui-type devices or a
	// profile cmd of 0 use SMS (a phone call for recording on Anhui devices); otherwise the
	// network is used. Without a profile, cmd counts as 1.
	public void onClick(View v) {
		
		if (isstart || isEmergency) {
			ToastUtil.show(this.getBaseContext(),
					this.getString(R.string.cmd_excuting));
			return;
		}

		if(device_id==null || "".equals(device_id)){
			device_id = DemoApplication.getInstance().deviceId;
		}
		
		boolean isAnHui = PidJudgeUtils.isAnHuiTel(device_id);
		int profi_cmd = 1;
		ProfileBean currProfile = DemoApplication.getInstance().getCurrProfile();
		if (currProfile != null) {
			profi_cmd = currProfile.getCmd();
		}
		
		switch (v.getId()) {
		case R.id.n_g:
			cmd_type = CMD_TYPE.NORMAL_LOC;
			if (isAnHui || profi_cmd == 0) {
				showNotifyDialog(TYPE_SEND_SMS, SendSmsTask.NORMAL_LOC);
				return; 
			}
			
			gpsLocOnceUsecase();
			break;

		case R.id.n_r:
			cmd_type = CMD_TYPE.RECORD;
			if (isAnHui) {
				showNotifyDialog(TYPE_CALL_PHONE, "");
				return;
			}
			if (profi_cmd == 0) {
				showNotifyDialog(TYPE_SEND_SMS, SendSmsTask.RECORD);
				return; 
			}
			
			startRecordUsecase(10);
			break;

		case R.id.f_g:
			cmd_type = CMD_TYPE.EMERGENCY_LOC;
			if (isAnHui || profi_cmd == 0) {
				showNotifyDialog(TYPE_SEND_SMS, SendSmsTask.URGENT_LOC);
				return;
			}
			// Emergency polls run at 21, 42 and 63 s, and the animation ends at 63 s.
			HttpUtils_2.newInstance(this).startEmergencyLoc(device_id, 60);
			animation_play_UL();
			isEmergency = true;
			countEmergentcy = 0;
			handler.postDelayed(getEmergency, 21000);
			handler.postDelayed(stopEmergentcyAnimation, 1000 * 63);
			isstart = true;
			break;

		case R.id.ib_call:
			showNotifyCallDialog();
			break;
	
		}

	}
	
	private void callToWatch(String simCode) {
		PidJudgeUtils.callToWatch(this, simCode);
	}

	// Returns false on a non-200 status or unparsable JSON, and true otherwise. Missing keys keep
	// the defaults shown (source 1, range 10, battery 100). A fix with a zero latitude or
	// longitude is skipped without a marker.
	private boolean parsLocation(CSSResult<Integer, String> result) {
		
		/* 添加位置信息 */
		long timestamp = 0;

		int from = 1;

		int range = 10;

		int battery = 100;

		double longitude = 0.0;

		double latitude = 0.0;

		String address = "正在查询";

		if (result.getStatus() != HttpURLConnection.HTTP_OK) {
			
			return false;

		} else {
			
			// The response is stored at index 0 before parsing, so even a skipped fix replaces the
			// logged response.
			if (jsonArray.length() == 0) {
				try {
					jsonArray.put(new JSONObject(result.getResp()));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					jsonArray.put(0,new JSONObject(result.getResp()));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			String resp = result.getResp();
			try {
				JSONObject object = new JSONObject(resp);
				if (object.has(signal_str)) {
					from = object.getInt(signal_str);
				}
				if (object.has(time_str)) {
					timestamp = object.getInt(time_str);
				}

				if (object.has(range_str)) {
					range = object.getInt(range_str);
				}

				if (object.has(jingdu_str)) {
					longitude = object.getDouble(jingdu_str);
				}

				if (object.has(weidu_str)) {
					latitude = object.getDouble(weidu_str);
				}

				if (object.has(bat)) {

					battery = object.getInt(bat);
				}

				if (object.has("addr"))
					address = object.getString("addr");
				
				

			} catch (JSONException e1) {
				e1.printStackTrace();
				return false;
			}

			if (latitude == 0.0 || longitude == 0.0) {
				return true;
			}
			
			double lat,lon;
			if (from == 1) {
				double[] transform = gpsChange.transform(latitude, longitude);
				lat = transform[0];
				lon = transform[1];
			} else {
				lat = latitude;
				lon = longitude;
			}
			
			LatLng latLngLoc = new LatLng(lat, lon);
			final MarkerBean markerBean = new MarkerBean(0, timestamp, "",
					from, range, latLngLoc, address, battery, 0);

			// getAddress touches map objects, so it runs on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					getAddress(DemoApplication.getInstance().deviceId,
							markerBean, true);
				}
			});
		}

		return true;
	}
	
	LatLng latLngLoc;
	
	
	// Data behind one marker: end is the fix time, fn the recording file name ("no" or empty when
	// none), and isPlay is 1 when a recording is ready and 2 once play was pressed.
	class MarkerBean {
		private int from;

		private int range;

		private int battery;

		private LatLng latlng;

		private String adress;

		private long start;

		private long end;

		private String fn;

		private int isPlay;

		public MarkerBean(long start, long end, String fn, int from, 
				int range, LatLng latlng, String adress, int battery, int isPlay) {
			super();
			this.start = start;
			this.end = end;
			this.fn = fn;
			this.latlng = latlng;
			this.adress = adress;
			this.range = range;
			this.from = from;
			this.battery = battery;
			this.isPlay = isPlay;
		}

		
		public String toString() {
			return "MarkerBean [from=" + from + ", range=" + range + ", battery=" + battery + ", latlng=" + latlng + ", adress=" + adress + ", start=" + start + ", end="
					+ end + ", fn=" + fn + ", isPlay=" + isPlay + "]";
		}
	}

	// Switches to the device's lists, appends the point unless it equals the last one, and adds a
	// marker. The previous newest marker shrinks to a small dot: with [m1] and a new fix, markers
	// becomes [m1, m2] and m1 gets its source's small icon. Then the reverse geocode starts and
	// the track is redrawn.
	public void getAddress(String deviceid, MarkerBean mybean,
			boolean isRegeoCode) {

		latlng = mybean.latlng;
		byDeviceFindResource();
		if (latLngs.size() < 1) {
			latLngs.add(latlng);
		} else if (!latLngs.get(latLngs.size() - 1).equals(latlng)){
			latLngs.add(latlng);
		}
		// Reputting the same list keeps locMap pointing at the list that latLngs now references.
		locMap.put(deviceid, latLngs);

		Marker maker = addMarkersToMap(mybean);

		if (markers.size() >= 1) {

			if (!markers.get(markers.size() - 1).equals(maker)) {
				markers.add(maker);
				myMarker = maker;
				if (markers.size() > 1) {
					MarkerBean bean = markersMap.get(markers.get(markers.size() - 2));
					int db = 0;
					if (bean != null) {
						if (bean.from == 1) {
							db = R.drawable.other_1;
						} else if (bean.from == 4) {
							db = R.drawable.history_dot_small_pink_lbs;
						} else {
							db = R.drawable.other_234;
						}
					}
					markers.get(markers.size()-2).setIcon(
					BitmapDescriptorFactory.fromResource(db));
				}
			} else {
				MarkerBean bean = markersMap.get(markers.get(markers.size() - 1));
			}
		} else if (markers.size() < 1) {
			markers.add(maker);
			myMarker = maker;
		}

		markerMap.put(deviceid, markers);

		initAdressInfo(mybean, isRegeoCode);

		drawLine();
	}

	// A device seen before gets its stored track and markers back and made visible; clearMap runs
	// first, while markers still holds the previous device's list. An unseen device, or the first
	// fix when latLngs is null, hides the old overlays and starts empty lists.
	private void byDeviceFindResource() {
		if (locMap.containsKey(DemoApplication.getInstance().deviceId)) { // 包含key 取出该设备的轨迹和marker
			if (checkIfDevChanged()) {
				device_id = DemoApplication.getInstance().deviceId;
				clearMap();
			}
			latLngs = locMap.get(DemoApplication.getInstance().deviceId);
			markers = markerMap.get(DemoApplication.getInstance().deviceId);
			for (Marker marker : markers) {
				marker.setVisible(true);
			}
		} else {  //没包含key
			if (checkIfNewDev()) {
				Log.e("byDeviceFindResource", " do not contain that key ...");
				removeLineAndHideMarkers();
				device_id = DemoApplication.getInstance().deviceId;
				latLngs = new ArrayList<LatLng>();
				markers = new ArrayList<Marker>();
			}

		}

	}

	/** 切换网关 清除地图上缓存 */
	private void clearMap() {
		if (myCircle != null)
			myCircle.remove();
		if (lineList != null) {
			for (Polyline pline : lineList) {
				pline.remove();
			}
		}

		for (Marker marker : markers) {
			marker.setVisible(false);
		}
	}

	// True when the drawn device differs from the current one or no track list exists yet.
	private boolean checkIfNewDev() {
		if (!device_id.equals(DemoApplication.getInstance().deviceId)
				|| latLngs == null) {
			return true;
		}

		return false;
	}

	/** 当前网关不为空且发生改变 */
	private boolean checkIfDevChanged() {
		if (device_id != null
				&& !device_id.equals(DemoApplication.getInstance().deviceId)) {
			return true;
		}
		return false;
	}

	// Markers return to their small source icons before being hidden, so they look like history
	// points if shown again; a marker without a bean gets resource id 0.
	private void removeLineAndHideMarkers() {
		if (lineList != null) {
			for (Polyline pline : lineList) {
				pline.remove();
			}
		}

		for (Marker marker : markers) {
			int db = 0;
			MarkerBean bean = markersMap.get(marker);
			if (bean != null) {
				if (bean.from == 1) {
					db = R.drawable.other_1;
				} else if (bean.from == 4) {
					db = R.drawable.history_dot_small_pink_lbs;
				} else {
					db = R.drawable.other_234;
				}
			}
			marker.setIcon(BitmapDescriptorFactory.fromResource(db));
			marker.setVisible(false);
		}

	}

	private GeocodeSearch geocoderSearch = null;

	// The reverse geocode searches within 50 m in AMap coordinates, and its answer arrives in
	// onRegeocodeSearched.
	private void initAdressInfo(MarkerBean myBean, boolean needGEO) {

		LatLonPoint latLonPoint = moveToPoint(myBean);

		if (needGEO) {
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 50,
					GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是否是AMap坐标类型
			geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
			Log.e("initAdressInfo   ", "initAdressInfo-----------------------------------");
		}

	}

	private LatLonPoint moveToPoint(MarkerBean myBean) {
		LatLonPoint latLonPoint = new LatLonPoint(myBean.latlng.latitude,
				myBean.latlng.longitude);
		aOptions.camera(new CameraPosition.Builder().target(latlng).zoom(17)
				.bearing(0).tilt(0).build());
		return latLonPoint;
	}

	
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		return;
	}

	private String addressName;

	
	// On code 0 with an address, that address plus a fixed suffix replaces the marker's bean and
	// is logged. Codes 27 and 32 only show the address stored in the bean, and other codes show it
	// and log a null address. Afterwards isstart clears unless an emergency or recording is
	// running.
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

		if (myMarker == null) {
			return;
		}
		MarkerBean bean = markersMap.get(myMarker);

		myMarker.showInfoWindow();
		Log.wtf("onRegeocodeSearched", "result:" + result);
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress regeocodeAddress = result
						.getRegeocodeAddress();
				String addressName = regeocodeAddress.getFormatAddress()
						+ "附近";

				ConstantlymonitorActivity.this.addressName = addressName;

				makeMarkerBean(addressName);
			} else {
				ConstantlymonitorActivity.this.addressName = bean.adress;
				info_address.setText("" + bean.adress);
			}
			StoreMonitorLog.getInstance(getBaseContext())
					.storeLocationDataToRemoteMonitor(null,
							server_token, bean.end, addressName, "gps_loc",
							null, null, isstart, isEmergency, jsonArray,
							cmd_type);
		} else if (rCode == 27) {
			info_address.setText("" + bean.adress);
		} else if (rCode == 32) {
			info_address.setText("" + bean.adress);
		} else {
			info_address.setText("" + bean.adress);
			StoreMonitorLog.getInstance(getBaseContext())
					.storeLocationDataToRemoteMonitor(null,
							server_token, bean.end, null, "gps_loc", null,
							null, isstart, isEmergency, jsonArray, cmd_type);
		}

		if (!isEmergency && cmd_type != CMD_TYPE.RECORD)
			isstart = false;
	}

	/** 创建一个新的MarkerBean对象 */
	private void makeMarkerBean(String addr) {
		MarkerBean markerBean = markersMap.get(myMarker);
		if (markers.size() > 0) {
			fn = "no";
			if (fn == null || "".equals(fn) || fn.length() < 1) {
				fn = "no";
			}
			if (markerBean.from == 4) {
				markerBean.range = 500;
			}
			if (myMarker != null) {

				if (markersMap.containsKey(myMarker)) {
					markersMap.remove(myMarker);
				}
				MarkerBean bean = new MarkerBean(0, markerBean.end, fn,
						markerBean.from, markerBean.range, markerBean.latlng,
						addr, markerBean.battery, 0);
				
				markersMap.put(myMarker, bean);
				myMarker.showInfoWindow();
			}
		}
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 定位 */
	private void initLocation() {
		setInitLoc();
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_safe_zone));

		myLocationStyle.radiusFillColor(Color.parseColor("#00ffffff"));
		myLocationStyle.strokeColor(Color.parseColor("#00ffffff"));
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}

	public void onLocationChanged(Location arg0) {

	}

	
	public void onProviderDisabled(String arg0) {

	}

	
	public void onProviderEnabled(String arg0) {

	}

	
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	/**
	 * 定位成功后回调函数
	 */
	
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null) {
			if (!locGetSuccess) {
				mListener.onLocationChanged(aLocation);
			}
			deactivate();
		}
	}

	
	// Asks for network-based updates every 5000 ms or 10 m, only when no location manager is held
	// yet.
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;

		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy
					.getInstance(ConstantlymonitorActivity.this);

			mAMapLocationManager.requestLocationUpdates(
					"lbs", 5000, 10, this);
		}
	}

	
	// Safe to call repeatedly: the manager is released and set to null, so onPause and
	// onLocationChanged can both call it.
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;

	}

	private LocationManagerProxy mAMapLocationManager;
	private OnLocationChangedListener mListener;
	
	
	public void onDismiss() {
		mShowing = false;
	}

	// Frame 0 is the idle frame of the recording progress animation.
	private void initanimation_NR() {
		image_record = (ImageView) findViewById(R.id.image_record);
		image_record.setImageResource(R.drawable.progressbar_);
		ani_record = (AnimationDrawable) image_record.getDrawable();
		ani_record.stop();
		ani_record.selectDrawable(0);
	}

	// A running animation restarts from frame 0; the shielding flag is set while recording.
	private void animation_play_NR() {
		if (ani_record != null && ani_record.isRunning()) {
			ani_record.stop();
			ani_record.selectDrawable(0);
			ani_record.start();
		} else {
			ani_record.start();
		}
		sendShieldingEditCode();
	}

	protected boolean finishRecord;
	// The shielding flag is cleared only when handler message 8 or 60 set finishRecord, so a
	// failed request alone does not clear it.
	private void animation_stop_NR() {
		if (ani_record != null && ani_record.isRunning()) {
			ani_record.stop();
			ani_record.selectDrawable(0);
		} else {
			ani_record.selectDrawable(0);
		}
		
		if (finishRecord) {
			sendRestoreEditCode();
			finishRecord = false;
		}
	}

	private View nl_progressbar;
	private ImageView image_location;

	private void initAnimatin_NL() {
		nl_progressbar = findViewById(R.id.progressBar1);
		image_location = (ImageView) findViewById(R.id.image_location);
	}

	private void animation_play_NL() {
		image_location.setVisibility(View.GONE);
		nl_progressbar.setVisibility(View.VISIBLE);
		sendShieldingEditCode();
	}

	// Posted to the UI thread because the HTTP callback and timeout runnables call it.
	private void animation_stop_NL() {
		runOnUiThread(new Runnable() {
			public void run() {
				image_location.setVisibility(View.VISIBLE);

				nl_progressbar.setVisibility(View.GONE);
				sendRestoreEditCode();
			}
		});
	}

	

	private void initAnimatin_UL() {
		pB3 = findViewById(R.id.progressBar3);
		image_fastlocation = (ImageView) findViewById(R.id.image_fastlocation);
	}

	private void animation_play_UL() {
		image_fastlocation.setVisibility(View.GONE);
		pB3.setVisibility(View.VISIBLE);
		sendShieldingEditCode();
	}

	// Unlike animation_stop_NL this changes views directly, without posting to the UI thread.
	private void animation_stop_UL() {
		image_fastlocation.setVisibility(View.VISIBLE);
		pB3.setVisibility(View.GONE);
		sendRestoreEditCode();
	}

	// commit writes the flag synchronously, so it is stored before the command continues.
	private void sendShieldingEditCode() {
		SharedConfigUtil shareUtil = new SharedConfigUtil(this);
		SharedPreferences shared = shareUtil.GetConfig();
		SharedPreferences.Editor edit = shared.edit();
		edit.putBoolean("shielding", true);
		edit.commit();
	}

	private void sendRestoreEditCode() {
		SharedConfigUtil shareUtil = new SharedConfigUtil(this);
		SharedPreferences shared = shareUtil.GetConfig();
		SharedPreferences.Editor edit = shared.edit();
		edit.putBoolean("shielding", false);
		edit.commit();
	}

	// Radius is capped at 500 m. The new circle is added before the old one is removed, and the
	// camera zooms to fit it.
	private void addCircle(int radius, LatLng lat) {

		if (radius > 500) {
			radius = 500;
		}
		Circle addCircle = aMap.addCircle(new CircleOptions()
				.center(lat).radius(radius).strokeColor(0XFFD3ECD4)
				.fillColor(0X3366AAEE).strokeWidth(1));
		if (myCircle != null) {
			myCircle.remove();
		}
		movecamera(radius, lat);
		myCircle = addCircle;
	}

	// Radii below 200 use zoom 18, 200–299 use 17 and 300–500 use 16; for example 250 gives 17.
	private void movecamera(int radius, LatLng lat) {
		int zoom = 18;
		if (radius < 50) {
			zoom = 18;
		} else if (radius >= 50 && radius < 100) {
			zoom = 18;
		} else if (radius >= 100 && radius < 200) {
			zoom = 18;
		} else if (radius >= 200 && radius < 300) {
			zoom = 17;
		} else if (radius >= 300 && radius <= 500) {
			zoom = 16;
		}
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lat, zoom));
	}

	private String failed;
	
	// Needs the track preference on and at least three points. Each call adds another polyline
	// over the whole track and keeps it in lineList.
	private void drawLine() {
		if (!shareOfLine || latLngs.size() <= 2)
			return;
		if (lineList == null) {
			lineList = new ArrayList<Polyline>();
		}
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
				latLngs.get(latLngs.size() - 1), 18);
		aMap.animateCamera(cu);
		addPolyline = aMap.addPolyline(new PolylineOptions().visible(true)
				.geodesic(true).addAll(latLngs).color(getWalkColor())
				.width(getBuslineWidth()));

		lineList.add(addPolyline);
	}

	protected int getWalkColor() {
		return Color.parseColor("#6db74d");
	}

	protected float getBuslineWidth() {
		return 10;
	}

	@SuppressLint("CommitPrefEdits")
	private boolean getShareOfLine() {
		SharedConfigUtil shareUtil = new SharedConfigUtil(this);
		SharedPreferences shared = shareUtil.GetConfig();
		String username = shared.getString("UserI", null);
		SharedPreferences preferences = getSharedPreferences("drawline",
				ConstantlymonitorActivity.MODE_PRIVATE);
		return preferences.getBoolean(username + "line", true);
	}

	// 定时更新位置信息
	private Handler mHandler = new Handler();
	private boolean startTimer = true;
	// Requests a location right away and then every 11 minutes while startTimer is true; clearing
	// earlier posts first keeps only one loop running.
	private void initTimerToGetGps() {
		mHandler.removeCallbacksAndMessages(null);
		mHandler.post(new Runnable() {
			public void run() {
				Log.e("initTimerToGetGps  ", "timer get gps ");
				if (!DemoApplication.getInstance().deviceId.equals(""))
					HttpUtils_2.newInstance(
							ConstantlymonitorActivity.this.getBaseContext())
							.getGPSLoc(
									DemoApplication.getInstance().deviceId,
									false);
				if (startTimer) {
					mHandler.postDelayed(this, 11 * 60 * 1000);
				}
			}
		});
	}

	// Clears startTimer so a loop already running will not repost itself.
	private void cancelTimer() {
		Log.e("", " stop timer ");
		startTimer = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	// Reads the stored "lat,lng" string for this user and falls back to a fixed default position
	// when fewer than two parts are found.
	private LatLng getFirstLoc() {
		SharedConfigUtil shareUtil = new SharedConfigUtil(this);
		SharedPreferences shared = shareUtil.GetConfig();
		String username = shared.getString("UserI", null);
		SharedPreferences preferences = getSharedPreferences(
				username + "firstLoc", ConstantlymonitorActivity.MODE_PRIVATE);
		String loction = preferences.getString("loc", "39.90403, 116.407525");
		String[] lng_str = loction.split(",");
		LatLng latLng = null;
		double lat, lng;
		if (lng_str != null && lng_str.length > 1) {
			lat = Double.parseDouble(lng_str[0]);
			lng = Double.parseDouble(lng_str[1]);
			latLng = new LatLng(lat, lng);
		} else {
			latLng = new LatLng(39.90403, 116.407525);
		}
		return latLng;
	}

	// The camera starts at zoom 14 on the last stored position.
	private void setInitLoc() {

		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(getFirstLoc(), 14);
		aMap.animateCamera(cu);
	}

	// Nothing is stored while the track is empty, so the previous start position stays.
	private void setFirstLoc() {
		SharedConfigUtil shareUtil = new SharedConfigUtil(this);
		SharedPreferences shared = shareUtil.GetConfig();
		String username = shared.getString("UserI", null);
		SharedPreferences preferences = getSharedPreferences(
				username + "firstLoc", ConstantlymonitorActivity.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		if (latLngs == null || latLngs.size() < 1)
			return;
		String lng_str = String.valueOf(latLngs.get(latLngs.size() - 1).latitude)
				+ ","
				+ String.valueOf(latLngs.get(latLngs.size() - 1).longitude);
		edit.putString("loc", lng_str);
		edit.commit();
	}
	
	// Handles three actions: SMS-send results, stop-record requests, and pushed locations, which
	// arrive under the remaining action.
	BroadcastReceiver ReflashUI = new BroadcastReceiver() {

		
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if (action.equals("action_msm_send")) {
				// The result code is the one set by the SMS sender. A failure clears the command
				// state, cancels all polls and stops the animation that matches cmd_type.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Bundle bundle = arg1.getExtras();
					String tag = bundle.getString("tag");
					if (ConstantlymonitorActivity.SMS_TAG.equals(tag)) {
						String msg = bundle.getString("msg");
						if (msg.equals("location")) {
							ToastUtil
									.show(ConstantlymonitorActivity.this, getString(R.string.cmd_sent_success));
						}
					}
					break;
				default:

					handler.removeCallbacksAndMessages(null);
					isstart = false;
					isEmergency = false;

					if (cmd_type == CMD_TYPE.NORMAL_LOC) {
						animation_stop_NL();
					} else if (cmd_type == CMD_TYPE.EMERGENCY_LOC) {
						animation_stop_UL();
					} else if (cmd_type == CMD_TYPE.RECORD) {
						animation_stop_NR();
						isRecord = false;
					}
					ToastUtil.show(ConstantlymonitorActivity.this, "短信指令发送失败");
					break;
				}
					
			} else if (action.equals("refresh_or_stop_record")) {
				// Stops only the play animation; the player is not released.
				stopRecord(false);
			} else {
				// Pushed locations come from the shared locBeans list. The current device's fixes
				// are drawn without reverse geocoding; other devices' fixes become hidden markers
				// in their own lists.
				NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notiManager.cancelAll();

				int size = DemoApplication.getInstance().locBeans.size();
				LatLng latlng_p;
				for (int i = 0; i < size; i++) {
					LocBean locBean = DemoApplication.getInstance().locBeans
							.get(i);
					latlng_p = new LatLng(locBean.latitude, locBean.longitude);

					MarkerBean markerBean = new MarkerBean(0,
							locBean.timestamp, "", locBean.from, locBean.range,
							latlng_p, locBean.address,
							Integer.parseInt(locBean.battery), 0);
					String child_deviceid = locBean.deviceid;

					if (DemoApplication.getInstance().deviceId
							.equals(child_deviceid)) {
						getAddress(child_deviceid, markerBean, false);
					} else {
						Marker dismissMarkersToMap = addDismissMarkersToMap(markerBean);
						ArrayList<LatLng> latlnglist = locMap
								.get(child_deviceid);
						if (latlnglist != null) {
							latlnglist.add(latlng_p);
						} else {
							latlnglist = new ArrayList<LatLng>();
							latlnglist.add(latlng_p);
							locMap.put(child_deviceid, latlnglist);
						}

						ArrayList<Marker> markerList = markerMap
								.get(child_deviceid);
						if (markerList != null) {
							markerList.add(dismissMarkersToMap);
						} else {
							markerList = new ArrayList<Marker>();
							markerList.add(dismissMarkersToMap);
							markerMap.put(child_deviceid, markerList);
						}

					}

				}

				// The shared list is emptied, so the same fix is not drawn twice.
				DemoApplication.getInstance().locBeans.clear();
				if (myMarker != null)
					myMarker.showInfoWindow();
				LocBean bean = (LocBean) arg1.getSerializableExtra("bean");
				if (bean == null) {
					return;
				}
				String p_deviced = bean.deviceid;
				// The optional bean extra is only drawn when a recording name longer than three
				// characters is known.
				if (fn == null || "".equals(fn) || "[]".equals(fn)
						|| fn.length() <= 3) {
					return;
				}
				if (bean == null || p_deviced == null) {
					return;
				}
				latlng_p = new LatLng(bean.latitude, bean.longitude);

				MarkerBean markerBean = new MarkerBean(0, bean.timestamp, "",
						bean.from, bean.range, latlng_p, bean.address,
						Integer.parseInt(bean.battery), 0);
				Marker fnMarkersToMap = addDismissMarkersToMap(markerBean);
				ArrayList<LatLng> latlnglist = locMap.get(p_deviced);
				if (latlnglist != null) {
					latlnglist.add(latlng_p);
				} else {
					latlnglist = new ArrayList<LatLng>();
					latlnglist.add(latlng_p);
					locMap.put(p_deviced, latlnglist);
				}

				ArrayList<Marker> markerList = markerMap.get(p_deviced);
				if (markerList != null) {
					markerList.add(fnMarkersToMap);
				} else {
					markerList = new ArrayList<Marker>();
					markerList.add(fnMarkersToMap);
					markerMap.put(p_deviced, markerList);
				}

				// The recording fix of the current device is shown and selected.
				if (DemoApplication.getInstance().deviceId.equals(p_deviced)) {
					if (markerMap.containsKey(p_deviced)) {

						fnMarkersToMap.setVisible(true);
						fnMarkersToMap.showInfoWindow();
						myMarker = fnMarkersToMap;
					}
				}

			}
		}

	};

	// Fetches an SMS token for the device and texts the watch. The message is the command type
	// twice plus the token, and the bundle tag lets ReflashUI recognise the send result.
	class SendSmsTask extends
			AsyncTask<String, Void, CSSResult<Integer, String>> {

		private String dev;
		private String locationType;

		public static final String NORMAL_LOC = "normal_loc";
		public static final String RECORD = "record";
		public static final String URGENT_LOC = "urgent_loc";

		public SendSmsTask(String dev, String locationType) {
			super();
			this.dev = dev;
			this.locationType = locationType;
		}

		
		protected CSSResult<Integer, String> doInBackground(String... params) {
			return HttpUtils_2.newInstance(ConstantlymonitorActivity.this).getSmsTk(dev, true);
		}

		
		protected void onPostExecute(CSSResult<Integer, String> result) {
			if (result != null) {
				Log.e("result.getStatus()", String.valueOf(result.getStatus())
						+ "");

				switch (result.getStatus()) {
				case 200:
					try {
						String tk_sn = new JSONObject(result.getResp())
								.getString("tk_sn");
						// tk_sn is hexadecimal: "1a" becomes a server_token of 26.
						server_token = Long.parseLong(tk_sn, 16);
						String simCode = DemoApplication.getInstance().simCode;
						
						String token = locationType + ":" + locationType + ":"
								+ tk_sn;
						Log.wtf("****" + server_token + "*********" + simCode, tk_sn + "");
						
						Bundle bundle = new Bundle();
						bundle.putString("tag", SMS_TAG);
						bundle.putString("msg", "location");
						PidJudgeUtils.sendMsmToWatch(ConstantlymonitorActivity.this, simCode, token, bundle);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					// On failure the polling for this command is told to stop: the normal-location
					// retry is disabled and the emergency flag cleared.
					if(locationType.equals(NORMAL_LOC)){
		            	stopGetGpsAgain = true;
		            }else if(locationType.equals(URGENT_LOC)){
		            	isEmergency = false;
		            }
					ToastUtil.show(ConstantlymonitorActivity.this, "发送失败");
					break;
				}
				super.onPostExecute(result);
			}
		}
	}
	private static final String SMS_TAG = "constantly";
	// Receives onSuccess and onFailed results: message 1 carries a fix, 2 a failure, 3 an accepted
	// location command and 4 an accepted recording command.
	Handler gpsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				customProgressDialog.dismiss();
				// The values are fields filled by onSuccess just before this message was sent; a
				// zero coordinate draws nothing.
				if (latitude != 0 && longitude != 0) {
					// A fix ends the command, as the gps_loc branch does.
					stopGetGpsAgain = true;
					handler.removeCallbacks(getLocRunnable);
					if (!isEmergency)
						animation_stop_NL();
					handler.removeCallbacks(runnable);
					if (from == 1) {
						double[] transform = gpsChange.transform(latitude,
								longitude);
						lat = transform[0];
						lon = transform[1];
					} else {
						lat = latitude;
						lon = longitude;
					}

					latLngLoc = new LatLng(lat, lon);
					final MarkerBean markerBean = new MarkerBean(0, timestamp,
							"", from, range, latLngLoc, address, battery, 0);

					runOnUiThread(new Runnable() {
						public void run() {
							// The fix is stored under deviceInfoId from preferences, not under the
							// app's current device id.
							getAddress(deviceInfoId, markerBean, true);
						}
					});
				}
				break;
			case 2:
				customProgressDialog.dismiss();
				ToastUtil.show(ConstantlymonitorActivity.this, failed);
				break;
			case 3:
				customProgressDialog.dismiss();
				// The normal-location command was accepted. The first location query runs at 25 s
				// (with one retry, see getLocRunnable), and at 60 s runnable gives up with a
				// failure toast unless a fix (gps_loc or case 1) has removed it.
				stopGetGpsAgain = false;
				animation_play_NL();
				handler.postDelayed(getLocRunnable, 1000 * 25);
				handler.postDelayed(runnable, 1000 * 60);
				isstart = true;

				break;
			case 4:
				customProgressDialog.dismiss();
				isRecord = true;
				str_record = getString(R.string.recording);
				animation_play_NR();
				// Recording polls: a location request at 30 s and the audio manifest from 40 s.
				handler.postDelayed(getLocRunnable, 1000 * 30);
				handler.postDelayed(getAudioRunnable, 1000 * 40);
				isstart = true;
				break;
			default:
				break;
			}
		}
	};
	// Last location received through onSuccess, read by gpsHandler message 1.
	double longitude = 0;
	double latitude = 0;
	long timestamp = 0;
	int from = 1;
	int range = 10;
	int battery = 100;
	String address = "正在查询";
	double lat = 0, lon = 0;

	// Request ids 0, 1 and 2 map to messages 1, 3 and 4. A missing "data" or "na" throws before
	// the message is sent, so the progress dialog stays open.
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject _joResult = new JSONObject(success);
			if (requestId == 0) {
				JSONObject jsonObject = _joResult
						.getJSONObject("data");
				longitude = jsonObject.getDouble("longitude");
				latitude = jsonObject.getDouble("latitude");
				from = jsonObject.getInt("from");
				timestamp = jsonObject.getInt("timestamp");
				range = jsonObject.getInt("range");
				battery = jsonObject
						.getInt("battery");
				address = jsonObject.getString("addr");
				gpsHandler.sendEmptyMessage(1);
			} else if (requestId == 1) {
				JSONObject jsonObject = _joResult
						.getJSONObject("data");
				String na = jsonObject.getString("na");
				server_token = jsonObject.optInt("tk");

				gpsHandler.sendEmptyMessage(3);
			} else if (requestId == 2) {
				JSONObject jsonObject = _joResult
						.getJSONObject("data");
				String na = jsonObject.getString("na");
				server_token = jsonObject.optInt("tk");
				gpsHandler.sendEmptyMessage(4);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	// The failure text is kept in a field so gpsHandler message 2 can show it.
	public void onFailed(String failed, int requestId) {
		this.failed = failed;
		gpsHandler.sendEmptyMessage(2);
	}
	// Static token from the latest command response or SMS token, used to fetch the audio manifest
	// and for the monitor log.
	public static long server_token;
	// 60 s timeout: stops the location animation and reports failure unless a fix removed this
	// runnable earlier.
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			animation_stop_NL();
			isstart = false;
			ToastUtil.show(ConstantlymonitorActivity.this, getString(R.string.getinfo_fail));
		}
	};
	
	

	protected boolean stopGetGpsAgain = false;
	// Example: posted at 25 s with the flag false, it requests at 25 s, reschedules itself, sets
	// the flag, and requests once more at 45 s.
	private Runnable getLocRunnable = new Runnable() {

		@Override
		public void run() {
			getGpsLocUsecase();
			if (!stopGetGpsAgain) {
				handler.postDelayed(getLocRunnable, 1000 * 20);
				stopGetGpsAgain = true;
			}
		}
	};

	private int r = 0;

	// Set once any gps_loc answer arrives; stops the phone's own location from updating the map.
	private boolean locGetSuccess;

	private int countEmergentcy = 0;
	// Runs at 21 s, 42 s and 63 s; the third run sees a count of 3 and does not repost.
	private Runnable getEmergency = new Runnable() {

		@Override
		public void run() {
			countEmergentcy++;
			HttpUtils_2.newInstance(ConstantlymonitorActivity.this.getBaseContext()).getGPSLoc(
					DemoApplication.getInstance().deviceId, false);
			if (countEmergentcy < 3)
				handler.postDelayed(this, 21000);
		}
	};

	// At 63 s the emergency state ends and the normal icon replaces the progress bar.
	private Runnable stopEmergentcyAnimation = new Runnable() {

		@Override
		public void run() {
			isEmergency = false;
			isstart = false;
			image_fastlocation.setVisibility(View.VISIBLE);
			pB3.setVisibility(View.GONE);
		}
	};

	protected boolean loop = true;
	
	private int getAudio = 0;

	// Starting at 0 it reposts every 10 s while the count stays below 11, giving 11 manifest
	// requests; after the last it resets the count.
	private Runnable getAudioRunnable = new Runnable() {

		@Override
		public void run() {
			HttpUtils_2.newInstance(ConstantlymonitorActivity.this.getBaseContext())
					.getAudioResource(
							deviceInfoId,
							server_token + "", false);
			getAudio++;
			if (getAudio < 11) {
				handler.postDelayed(this, 1000 * 10);
			} else {
				getAudio = 0;
			}
		}
	};

	// Messages 8 and 60 report the audio download, with arg1 1 meaning success; 5 carries device
	// info and 6 a device image.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 8:
			case 60:
				isRecord = false;
				// On success the selected bean takes the recording's file name, and fn is reset to
				// "no" for the next recording.
				if (msg.arg1 == 1) {
					if (playBean != null)
						playBean.fn = fn;
					fn = "no";
					getAudio = 0;
					str_record = getString(R.string.rec_success);
					isstart = false;
					handler.removeCallbacks(getAudioRunnable);

				} else { 
					if (getAudio >= 10) {
						isstart = false;
						getAudio = 0;
						handler.removeCallbacks(getAudioRunnable);
					}
					str_record = getString(R.string.rec_fail);
					/** 停止语音进度条 */
					Intent intent = new Intent();
					intent.setAction(STOP_RECORD_PROGRESS);
					sendBroadcast(intent);
				}
				// finishRecord makes animation_stop_NR also clear the shielding flag.
				finishRecord = true;
				animation_stop_NR();
				if (playBean != null) {
					img_battery.setImageResource(R.drawable.img_audio_ready);
					playBean.isPlay = 1;
					info_b.setText("" + str_record);
					play_record.setClickable(true);
					if (PublicMember.issos) {
						info_s_c.setText(R.string.sos_loc);
						s_f.setImageResource(R.drawable.sos);
					}
					play_record.setOnClickListener(playRecord);
				}
				// Hiding and showing again forces getInfoContents to rebuild the window with the
				// new state.
				if (myMarker != null) {
					myMarker.hideInfoWindow();
					myMarker.showInfoWindow();
				}
				break;

			case 5:
				// dataLocal is set only by the onResume reload; then the sim number comes from the
				// profile's tel, its tid, or the device record, in that order.
				boolean dataLocal = msg.getData().getBoolean("dataLocal");
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				
				Device dev = (Device) msg.obj;
				Log.e("ConstantlymonitorActivity", "" + dev.toString());
				if (dataLocal) {
					String currentPid = dev.getDevice_id();
					String simCode = "";
					ProfileBean currProfile = DemoApplication.getInstance().getProfile(currentPid);
					if (currProfile != null) {
						simCode = currProfile.getTel();
						Log.wtf("simCode from tel - " + currentPid, "simCode:" + simCode);
						if ("".equals(simCode) || simCode == null) {
							simCode = currProfile.getTid();
							Log.wtf("simCode from tid - " + currentPid, "simCode:" + simCode);
						}
						
					}
					if ("".equals(simCode) || simCode == null) {
						simCode = dev.getSimCode();
						Log.wtf("simCode from dev - " + currentPid, "simCode:" + simCode);
					}
					DemoApplication.simCode = simCode;
					FilePreferenceStoreUtil.getInstance(ConstantlymonitorActivity.this.getBaseContext()).StoreDeviceSimCode(currentPid, simCode);
					
					judgeShowCallIcon("handler-download", currentPid, simCode);
				}
				DemoApplication.getInstance().setNameOfkid(dev.getDevice_id(),
						dev.getNameOfKid());
				
				downloadImage(dev);
				break;
			case 6:
				// The bitmap is saved and then recycled 300 ms later. The first image that arrives
				// while a current device is set starts the 11-minute location timer.
				Bitmap bitmap = msg.getData().getParcelable("image");
				if (bitmap != null) {
					Bitmap roundedCornerBitmap = bitmap;
					EventHandlingPoolUtils.newInstance().saveBitmap(
							roundedCornerBitmap);
					handler.postDelayed(new Runnable() {
						public void run() {
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
					}, 300);
				}
				if (getGps) {
					if (!DemoApplication.getInstance().deviceId.equals("")) {
						initTimerToGetGps();
						getGps = false;
					}
				}
				break;
			}

		}
	};
	// Status text for the recording line of the info window.
	private String str_record;
	private AnimationDrawable ani_record;

	private boolean isRecord = false;

	private boolean mInitPopup;
	// Cleared by onDismiss.
	private boolean mShowing;

	private View play_record;

	private TextView info_address;

	private TextView info_time;

	private TextView info_b;

	private ImageView s_f;

	private TextView info_s_c;

	private TextView info_s_s;

	private ImageView img_battery;

	private Marker myMarker = null;

	private long firstTime = 0L;

	// Non-null while a playback animation is running, so it doubles as the play/stop toggle state.
	private AnimationDrawable animationDrawable;

	private MediaPlayer mediaplayer = null;

	protected String audioReceipt;

	private String fn;

	// The device whose overlays are drawn; empty until the first device is chosen.
	private String device_id = "";

	/** 播放录音 */
	OnClickListener playRecord = new OnClickListener() {

		// Toggles playback: while playing it stops the animation and player. Otherwise it checks
		// that a file name, the record path and the file all exist before playing. A missing file
		// shows the downloading hint or the current status text.
		@SuppressWarnings("deprecation")
		public void onClick(View arg0) {

			/** 正在接收录音等等... */
			if (isstart || isEmergency) {
				ToastUtil.show(ConstantlymonitorActivity.this.getBaseContext(),
						ConstantlymonitorActivity.this
								.getString(R.string.cmd_excuting));
				return;
			}

			// The bean is marked as played before any check, so setInfo2Window later shows the
			// play icon even when playback does not start.
			playBean.isPlay = 2;
			img_battery.setImageResource(R.drawable.anim_play);
			if (animationDrawable != null && mediaplayer != null) {
				animationDrawable.stop();
				animationDrawable.selectDrawable(2);
				animationDrawable = null;
				if (mediaplayer.isPlaying())
					mediaplayer.stop();
			} else {
				animationDrawable = (AnimationDrawable) img_battery
						.getDrawable();

				PublicMember.issos = false;
				String str_fn = null;
				if (playBean != null)
					str_fn = playBean.fn;

				// With no recording name only an empty record path produces a toast; otherwise the
				// tap is ignored.
				if (str_fn == null || "".equals(str_fn)
						|| str_fn.equals("no")) {
					if ("".equals(ConstantParams.recordPath)
							|| ConstantParams.recordPath == null) {
						ToastUtil.show(ConstantlymonitorActivity.this,
								getString(R.string.rec_cmd_fail));
					}
					return;
				} else if ("".equals(ConstantParams.recordPath)
						|| ConstantParams.recordPath == null) {

					ToastUtil.show(ConstantlymonitorActivity.this,
							getString(R.string.download_rec));
					return;
				} else {
					File file = new File(ConstantParams.recordPath + str_fn);

					if (!file.exists()) {
						String wait_please = getString(R.string.wait_please);

						String toast_str = "";
						if (getString(R.string.rec_success).equals(str_record)) {
							toast_str = getString(R.string.downloading);
						} else {
							toast_str = str_record;
						}
						ToastUtil.show(ConstantlymonitorActivity.this,
								toast_str);
						return;
					} 

				}

				
				animationDrawable.start();
				MessageWindow.stopRecordAnim();
				/** 开始播放 */
				AudioUtils.newIntance().playAudio(
						ConstantlymonitorActivity.this.getBaseContext(),
						ConstantParams.recordPath + str_fn);
				// The player is created inside AudioUtils and fetched afterwards, so stop and
				// completion handling act on that shared instance.
				mediaplayer = AudioUtils.mediaplayer();

				mediaplayer.setOnCompletionListener(new OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
						animationDrawable.stop();
						animationDrawable.selectDrawable(2);
						mediaplayer = null;
					}
				});
			}
		}
	};
	private MarkerBean playBean;

	/** 打电话或发短信指令前的确认框 */
	private void showNotifyDialog(int typePhone, final String locationType){
		// Confirmation before using the phone. The SMS choice starts the same polls and timeouts
		// as the network path right after the SMS task starts, before its result is known.
		final MessageAlertDialog adMsg = new MessageAlertDialog(this);
		adMsg.setTitle("提示");
		switch (typePhone) {
		case TYPE_CALL_PHONE:
			adMsg.setMessage("知步侠将通过打电话来进行远程监听，确定打电话吗？");
			adMsg.setPositiveButton("确定", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callToWatch(DemoApplication.getInstance().simCode);
					adMsg.dismiss();
				}
			});
			break;

		case TYPE_SEND_SMS:
			adMsg.setMessage("知步侠将调用手机短信功能发送指令，确定发送吗？");
			adMsg.setPositiveButton("确定", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					new SendSmsTask(DemoApplication.getInstance().deviceId,
							locationType).execute();

					if (locationType.equals(SendSmsTask.NORMAL_LOC)) {
						
						stopGetGpsAgain = false;

						animation_play_NL();
						handler.postDelayed(getLocRunnable, 25000);
						handler.postDelayed(runnable, 60000);

					} else if (locationType.equals(SendSmsTask.URGENT_LOC)) {
						
						animation_play_UL();
						isEmergency = true;
						countEmergentcy = 0;
						handler.postDelayed(getEmergency, 21000);
						handler.postDelayed(stopEmergentcyAnimation, 63000);
					} else if (locationType.equals(SendSmsTask.RECORD)) {
						
						animation_play_NR(); 
						isRecord = true;
						str_record = getString(R.string.recording);
						handler.postDelayed(getLocRunnable, 30000);
						handler.postDelayed(getAudioRunnable, 40000);
					}

					isstart = true;
					adMsg.dismiss();
				}
			});
			break;
		}
		
		adMsg.setNegativeButton("取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adMsg.dismiss();
			}
		});
		
	}
	
	/** 拨打电话 */
	private void showNotifyCallDialog() {
		// Confirmation before calling the watch on the stored sim number.
		final MessageAlertDialog adMsg = new MessageAlertDialog(this);
		adMsg.setTitle("提示");
		adMsg.setMessage("知步侠将通过调用手机电话功能给手表拨打电话，确定拨打吗？");
		adMsg.setPositiveButton("拨打", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callToWatch(DemoApplication.getInstance().simCode);
				adMsg.dismiss();
			}
		});
		adMsg.setNegativeButton("取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adMsg.dismiss();
			}
		});
	}

	// On success the member map is kept per device and the current account's relation is stored
	// for it.
	@Override
	public void getMember(int status, String pid, String currentAccount,
			HashMap<String, MemberBean> map) {
		if (status == HttpURLConnection.HTTP_OK) {
			DemoApplication.getInstance().addReLationMap(pid, map);
			String relation = map.get(currentAccount).getRelation();
			FilePreferenceStoreUtil.getInstance(getBaseContext())
					.storeUserNDevRelation(currentAccount, pid, relation);
		}
	}

	// Each branch sets the call button to GONE; the branches differ only in the logged reason
	// (device type, sim length other than 11, or no sim number).
	private void judgeShowCallIcon(String from, String currPid,
			String currSimCode) {
		if (PidJudgeUtils.isPT33(currPid) || PidJudgeUtils.isAnHuiTel(currPid)) {
			ibCall.setVisibility(View.GONE);
			Log.wtf("from:" + from + " pt33 or anhui", "View.GONE");
		} else if (!"".equals(currSimCode) && currSimCode != null) {
			if (currSimCode.length() != 11) {
				ibCall.setVisibility(View.GONE);
				Log.wtf("from:" + from + "currSimCode length not 11",
						"View.GONE");
			} else {
				ibCall.setVisibility(View.GONE);
				Log.wtf("from:" + from + " other", "View.VISIBLE");
			}
		} else {
			ibCall.setVisibility(View.GONE);
			Log.wtf("from:" + from + " other", "View.GONE");
		}
	}
}
