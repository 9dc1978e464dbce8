/*
 * Shows the parent home screen. A WebView loads a portal page whose URL carries the parent id,
 * name and password from shared preferences, and a student-info request saves its result back to
 * preferences. Those values are read when the view is first built and again on every resume. Each
 * resume also sends the user to a login or student-selection screen when the values are missing. A
 * js-scheme link from the page picks a student and starts the request, and its JSON reply goes
 * from onSuccess through the handler, which stores the fields. Failures go through onFailed, which
 * picks a handler message by request id.
 */
package com.ralderex.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralderex.activity.FollowBabyActivity;
import com.ralderex.activity.UserNumActivity;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetStudentInfoModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.GetStudentInfoUsecase;
import com.renletor.kidwatchparents.R;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the UseCaseListener for the student-info request, so that request reports back through
 * onSuccess and onFailed.
 */
public class HomeFragment extends Fragment implements UseCaseListener {

	private WebView webView;
	private View homeLayout;
	private Network network;
	private GetStudentInfoUsecase getStudentInfoUsecase;
	/**
	 * failed and requestId keep the last failure for the handler, because the empty messages sent
	 * to it carry no payload.
	 */
	private String failed;
	private int requestId;
	private boolean isNet;
	private ProgressBar progressBar;// 网页加载进度条
	/**
	 * Both load paths assign this before calling loadUrl, so the initial value is never loaded.
	 */
	private String myurl = "http://www.school-portal.example/app_teacher/apps.jsp";// 网页地址
	/**
	 * Stays false until the first onResume finishes, so that first resume does not reload the page
	 * that initView has just loaded.
	 */
	private boolean refresh=false;
	private String parentName, password, deviceId;
	private int parentId,studentId;
	private CustomProgressDialog customProgressDialog;
	private GetStudentInfoModel getStudentInfoModel;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout only once and keeps it in homeLayout, so a rebuilt view gets back
		// the same WebView with its page still loaded. Unset preferences give "" for strings and 0
		// for ints.
		if (homeLayout == null) {
			homeLayout = inflater.inflate(R.layout.fragment_home, null);
			parentName = getActivity()
					.getSharedPreferences("key", Context.MODE_PRIVATE)
					.getString("parentName", "");
			password = getActivity()
					.getSharedPreferences("password", Context.MODE_PRIVATE)
					.getString("password", "");
			parentId = getActivity()
					.getSharedPreferences("parentId", Context.MODE_PRIVATE)
					.getInt("parentId", 0);
			studentId = getActivity()
					.getSharedPreferences("studentId", Context.MODE_PRIVATE)
					.getInt("studentId", 0);
			deviceId = getActivity()
					.getSharedPreferences("deviceId", Context.MODE_PRIVATE)
					.getString("deviceId", "");
			network = new Network();
			isNet = ConnectivityManagerUtil.connectivityManagerUtil(getActivity());
			customProgressDialog = new CustomProgressDialog(getActivity(), "", R.anim.anim_dialog);
			initView();
		} else {
			ViewGroup parent = (ViewGroup) homeLayout.getParent();
		}
		return homeLayout;
	}
	
	/**
	 * Builds a request for the current studentId and sends it through network, with this fragment
	 * as its listener. The reply arrives in onSuccess or onFailed.
	 */
	private void getStudentInfoUsecase() {
		getStudentInfoUsecase = new GetStudentInfoUsecase(getActivity(),studentId);
		// Request id 2 is the value onSuccess and onFailed test to recognise this request.
		getStudentInfoUsecase.setRequestId(2);
		network.send(getStudentInfoUsecase, 1);
		getStudentInfoUsecase.addListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Values are read again here because other screens may have changed them while this
		// fragment was paused, for example after a login or after choosing a student.
		parentName = getActivity()
				.getSharedPreferences("key", Context.MODE_PRIVATE)
				.getString("parentName", "");
		studentId = getActivity()
				.getSharedPreferences("studentId", Context.MODE_PRIVATE)
				.getInt("studentId", 0);
		parentId = getActivity()
				.getSharedPreferences("parentId", Context.MODE_PRIVATE)
				.getInt("parentId", 0);
		password = getActivity()
				.getSharedPreferences("password", Context.MODE_PRIVATE)
				.getString("password", "");
		Log.e("password", "mmmmmmm密吗");
		deviceId = getActivity()
				.getSharedPreferences("deviceId", Context.MODE_PRIVATE)
				.getString("deviceId", "");
		// Checks run in order: no parent name opens the number screen, no student opens the follow
		// screen, and only then is the page reloaded. An empty name therefore opens
		// UserNumActivity on every resume.
		if (parentName.equals("")) {
			openActivity(UserNumActivity.class);
		} else if (studentId == 0) {
			openActivity(FollowBabyActivity.class);
		} else if(refresh){
			getStudentInfoUsecase();
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings
					.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(true);
			// Uri.encode percent-encodes the name and password so that spaces or '&' cannot break
			// the query. For example, "Li Ming" becomes "Li%20Ming".
			myurl = "https://www.school-portal.example/pc-web/centerH5/app_parent.jsp?userId="+parentId+"&parentName="+Uri.encode(parentName)+"&password="+Uri.encode(password);
			webView.loadUrl(Network.resolve(myurl));
			webView.setWebChromeClient(webChromeClient);
			webView.setWebViewClient(webViewClient);
		}
		refresh=true;
	}
	
	private void initView() {
		progressBar = (ProgressBar) homeLayout.findViewById(R.id.ll_progress);
		webView = (WebView) homeLayout.findViewById(R.id.webview);
		// With no parent logged in, onResume opens the number screen, once.
		if (!parentName.equals("")) {
			// 设置资源
			WebSettings webSettings = webView.getSettings();
			// 启用JS
			webSettings.setJavaScriptEnabled(true);
			// 不使用缓存
			webSettings
					.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
			// 设置可以支持缩放
			webSettings.setSupportZoom(true);
			// 设置出现缩放工具
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(true);// 显示缩放工具
			myurl = "https://www.school-portal.example/pc-web/centerH5/app_parent.jsp?userId="+parentId+"&parentName="+Uri.encode(parentName)+"&password="+Uri.encode(password);
			webView.loadUrl(Network.resolve(myurl));
			webView.setWebChromeClient(webChromeClient);
			webView.setWebViewClient(webViewClient);
		}
	}
	
	/**
	 * 设置Webview 浏览器相关属性
	 */
	private WebChromeClient webChromeClient = new WebChromeClient() {
		// Shows a page's alert() as a native dialog, confirms the JsResult at once so page script
		// carries on, and returns true so WebView shows no dialog of its own.
		@Override
		public boolean onJsAlert(WebView view, final String url,
				final String message, final JsResult result) {
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(
					view.getContext());
			localBuilder.setMessage(message).setPositiveButton(
					"确定", null);
			localBuilder.setCancelable(false);
			localBuilder.create().show();
			result.confirm();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Log.i("ansen", "网页标题:" + title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100, the same scale this bar is given.
			progressBar.setProgress(newProgress);
		}
	};
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) { // 结束
			progressBar.setVisibility(View.GONE);
			// Exposes the hosting activity to page script under the name "android". On API 17 and
			// later, only methods marked @JavascriptInterface are reachable. The object is visible
			// to script from the next page load onwards.
			webView.addJavascriptInterface(getActivity(), "android");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) { // 开始
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = true;
			Uri uri = Uri.parse(url);
			if (uri.getScheme().equals("js")) {

				if (uri.getAuthority().equals("webview")) {

					// Gathers every query parameter into a map. Only nowStudentId is read from it.
					HashMap<String, String> params = new HashMap<>();
					Set<String> collection = uri.getQueryParameterNames();
					for (String str : collection) {
						params.put(str, uri.getQueryParameter(str));
					}
					// nowStudentId must be present and hold a decimal integer, because
					// Integer.valueOf is applied to it as it stands.
					studentId=Integer.valueOf(params.get("nowStudentId"));
					Log.i("studentId", "学生id:"+studentId);
					getStudentInfoUsecase();
					System.out.println("js调用了Android的方法" + params.get("nowStudentId"));
				}
				ret = true;
			} else if (url != null && url.contains("delUser")) {
				openActivity(UserNumActivity.class);
				ret = true;
			} else {
				// Other URLs go to the default handling, which lets the WebView load them itself.
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			return ret;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// destroy releases the WebView's native resources. Clearing the field keeps later code
		// from touching a destroyed view.
		webView.destroy();
		webView = null;
	}

	private void openActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}

	@Override
	public void onSuccess(String success, int requestId) {
		try {
			final JSONObject _joResult = new JSONObject(success);
			// Only request 2 (student info) is parsed. Any other id is ignored.
			if (requestId == 2) {
				// getString and getInt throw JSONException when a key is missing or has the wrong
				// type, so one bad field fails the whole parse.
				JSONObject jsonObject = _joResult.getJSONObject("data");
				getStudentInfoModel = new GetStudentInfoModel();
				getStudentInfoModel.setStudentBirthday(jsonObject.getString("birthDate"));
				getStudentInfoModel.setStudentClassId(jsonObject.getInt("classId"));
				getStudentInfoModel.setStudentClassName(jsonObject.getString("className"));
				getStudentInfoModel.setStudentConstellation(jsonObject.getString("constellation"));
				getStudentInfoModel.setStudentEntrancedate(jsonObject.getString("entranceDate"));
				getStudentInfoModel.setStudentHeadimg(jsonObject.getString("heading"));
				getStudentInfoModel.setStudentHeight(jsonObject.getString("height"));
				getStudentInfoModel.setStudentHomeaddress(jsonObject.getString("homeAddress"));
				getStudentInfoModel.setStudentId(jsonObject.getInt("id"));
				getStudentInfoModel.setStudentName(jsonObject.getString("name"));
				getStudentInfoModel.setStudentNativeplace(jsonObject.getString("nativePlace"));
				getStudentInfoModel.setStudentNumber(jsonObject.getString("number"));
				getStudentInfoModel.setStudentSchoolId(jsonObject.getInt("schoolId"));
				getStudentInfoModel.setStudentSchoolName(jsonObject.getString("schoolName"));
				getStudentInfoModel.setStudentSex(jsonObject.getInt("sex"));
				getStudentInfoModel.setStudentTel(jsonObject.getString("tel"));
				getStudentInfoModel.setStudentWeight(jsonObject.getString("weight"));
				// optInt returns 0 when mainAccount is absent, so this field alone may be missing.
				getStudentInfoModel.setMainAccount(jsonObject.optInt("mainAccount"));
				getStudentInfoModel.setGradeId(jsonObject.getInt("gradeId"));
				if (getStudentInfoModel != null) {
					handler.sendEmptyMessage(3);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse error is reported as a failure of the same request. For id 2, that only
			// dismisses the dialog.
			onFailed("数据解析失败", requestId);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		this.failed = failed;
		this.requestId = requestId;
		// Id 2 maps to message 2 (dismiss). Ids 1 and 4 map to message 21 (dismiss and toast). Any
		// other id maps to 12, which the handler's default case ignores.
		if (requestId == 2) {
			handler.sendEmptyMessage(2);
		} else if (requestId == 1) {
			handler.sendEmptyMessage(21);
		} else if (requestId == 4) {
			handler.sendEmptyMessage(21);
		} else {
			handler.sendEmptyMessage(12);
		}
	}
	/**
	 * 网络数据
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the looper of the thread that created the fragment, so the preference writes
			// and UI calls below happen there and not on the network callback thread.
			switch (msg.what) {
			case 3:
				// Message 3 copies the parsed student into separate preference files, each with
				// its own key. The stored studentId is what the next onResume reads.
				SharedPreferences shared = getActivity().getSharedPreferences(
						"studentId", Context.MODE_PRIVATE);
				SharedPreferences.Editor editors = shared.edit();
				editors.putInt("studentId", getStudentInfoModel.getStudentId());
				// commit writes synchronously and returns only after the value is saved.
				editors.commit();
				SharedPreferences sharedStudent = getActivity().getSharedPreferences(
						"student", Context.MODE_PRIVATE);
				SharedPreferences.Editor editorStudent = sharedStudent.edit();
				editorStudent.putString("studentName",
						getStudentInfoModel.getStudentName());
				editorStudent.commit();
				SharedPreferences sharedMainAccount = getActivity().getSharedPreferences(
						"mainAccount", Context.MODE_PRIVATE);
				SharedPreferences.Editor editorMainAccount = sharedMainAccount.edit();
				editorMainAccount.putInt("mainAccount",
						getStudentInfoModel.getMainAccount());
				editorMainAccount.commit();
				SharedPreferences sharedSchool = getActivity().getSharedPreferences(
						"schoolId", Context.MODE_PRIVATE);
				SharedPreferences.Editor editorSchool = sharedSchool.edit();
				// The school id is stored under the key "tbsmpid" in the "schoolId" file, so
				// readers must use that key.
				editorSchool.putInt("tbsmpid",
						getStudentInfoModel.getStudentSchoolId());
				editorSchool.commit();
				SharedPreferences shared8 = getActivity()
						.getSharedPreferences("studentHeadimg",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editorr8 = shared8.edit();
				editorr8.putString("studentHeadimg",
						getStudentInfoModel.getStudentHeadimg());
				editorr8.commit();
				SharedPreferences shared9 = getActivity()
						.getSharedPreferences("classId",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editorr9 = shared9.edit();
				editorr9.putInt("classId",
						getStudentInfoModel.getStudentClassId());
				editorr9.commit();
				SharedPreferences shared1 = getActivity()
						.getSharedPreferences("className",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editorr1 = shared1.edit();
				editorr1.putString("className",
						getStudentInfoModel.getStudentClassName());
				editorr1.commit();
				SharedPreferences shared2 = getActivity()
						.getSharedPreferences("gradeId",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editorr2 = shared2.edit();
				editorr2.putInt("gradeId",
				getStudentInfoModel.getGradeId());
				editorr2.commit();
				SharedPreferences shared5 = getActivity()
						.getSharedPreferences("studentNumber",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editorr5 = shared5.edit();
				editorr5.putString("studentNumber",
						getStudentInfoModel.getStudentNumber());
				editorr5.commit();
				break;
			// Failure of request 2 closes the progress dialog without a toast.
			case 2:
				customProgressDialog.dismiss();
				break;
			case 21:
				customProgressDialog.dismiss();
				// Shows the message that onFailed stored in failed just before posting this
				// message.
				ToastUtil.show(getActivity(), failed);
				break;
			// Message 12, sent for unlisted request ids, has no effect.
			default:
				break;
			}
		}
	};

}
