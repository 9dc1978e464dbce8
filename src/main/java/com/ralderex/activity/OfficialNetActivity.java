/*
 * Shows a web page in a WebView, choosing the address from the intent's integer "type" extra.
 * Types 1 and 2 build report addresses from student ids kept in SharedPreferences plus a "termId"
 * extra. Types 3 and 4 build addresses from a "studentId" extra, and any other type keeps the
 * default site address. Types 1 and 2 also lock landscape and show a bar with the student's name
 * and class. Two client objects drive the progress bar and turn page alerts into native dialogs,
 * the Back key walks WebView history before closing, and onDestroy releases the WebView.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;
import com.ralderex.url.Network;

@SuppressLint("SetJavaScriptEnabled")
public class OfficialNetActivity extends Activity {

	private ProgressBar progressBar;
	private WebView webView;
	private RelativeLayout rl_student ;
	/**
	 * Default address, kept only when "type" is not 1 to 4; otherwise onCreate replaces it before
	 * loading.
	 */
	private String myurl = "http://www.official-site.example/";
	private String studentName;
	private String className;
	  /**
	   * These ids stay 0 when their preference or extra is absent, and that 0 is then written into
	   * the query string.
	   */
	  private int schoolId ;
	  private int gradeId ;
	  private int classId ;
	  private String studentNo;
	  private int termId ;
	  private int studentId ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
		// A missing "type" extra reads as 0, so it falls to the official-site case; only types 1
		// and 2 force landscape.
		if (getIntent().getIntExtra("type", 0) == 1 || getIntent().getIntExtra("type", 0) == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
		}
		
		setContentView(R.layout.layout_officialnet);

		// Each value lives in its own preferences file, and a missing key yields "" or 0 rather
		// than null.
		SharedPreferences sp = getSharedPreferences("student", 0);
		studentName =  sp.getString("studentName", "");
		
		// 得到班级名称
		SharedPreferences sp3 = getSharedPreferences("className", 0);
		className =  sp3.getString("className", "");
		
		
		// 得到学校Id
		SharedPreferences sp2 = getSharedPreferences("schoolId", 0);
		// The school id is stored under the key "tbsmpid", not "schoolId", inside the "schoolId"
		// file.
		schoolId = sp2.getInt("tbsmpid", 0);
		
		// 得到年级Id
		SharedPreferences sp4 = getSharedPreferences("gradeId", 0);
		gradeId = sp4.getInt("gradeId", 0);
		// 得到班级Id
		SharedPreferences sp5 = getSharedPreferences("classId", 0);
		classId = sp5.getInt("classId", 0);
		// 得到学生编号
		SharedPreferences sp6 = getSharedPreferences("studentNumber", 0);
		studentNo =  sp6.getString("studentNumber", "");
		
		
		
		
		
		progressBar = (ProgressBar) findViewById(R.id.ll_progress);
		
		webView = (WebView) findViewById(R.id.webview);
		// WebView加载web资源
		// 打开成绩报告和体质报告直接加载特定的url
		
		
		// 成绩报告
		if (getIntent().getIntExtra("type", 0) == 1) {
			termId = getIntent().getIntExtra("termId",0);
			// Parts are joined as they are; for example schoolId 12, termId 3, gradeId 4, classId
			// 5 and studentNo A01 give the query
			// schoolId=12&termId=3&gradeId=4&classId=5&studentNo=A01.
			myurl = "https://www.school-platform.example/zp-web/app/score.html?schoolId=" + schoolId
					+ "&termId=" + termId + "&gradeId=" + gradeId
					+ "&classId=" + classId + "&studentNo=" + studentNo;
		}
		// 体质报告
		else if (getIntent().getIntExtra("type", 0) == 2) {
			termId = getIntent().getIntExtra("termId",0);
			myurl = "https://www.school-platform.example/zp-web/app/physique.html?schoolId=" + schoolId
					+ "&termId=" + termId + "&gradeId=" + gradeId
					+ "&classId=" + classId + "&studentNo=" + studentNo;
		}else if(getIntent().getIntExtra("type", 0) == 3){
			studentId = getIntent().getIntExtra("studentId", 0);
			myurl = "https://www.school-platform.example/growreport/viewInfo.jsp?studentId="+studentId;
		}else if(getIntent().getIntExtra("type", 0) == 4){
			studentId = getIntent().getIntExtra("studentId", 0);
			myurl = "https://www.school-platform.example/classEvaluateMobile/parentIndex.jsp?studentId="+studentId;
		}
		
		// myurl holds its final value by now and is passed through Network.resolve before loading.
		webView.loadUrl(Network.resolve(myurl));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Page scripts can reach this activity under the name "android", and only on API 17 or
			// later.
			webView.addJavascriptInterface(OfficialNetActivity.this, "android");
		}
		// 自定义WebChromeClient继承系统的WebChromeClient
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);

		// 通过webSettings控制WebView
		WebSettings webSettings = webView.getSettings();

		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		// With no cache, every load fetches from the network, so a reopened report shows current
		// data.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		webSettings.setSupportZoom(true);// 支持缩放，默认为true。是下面那个的前提。
		webSettings.setBuiltInZoomControls(true);// 设置内置的缩放控件。若为false，则该WebView不可缩放
		webSettings.setDisplayZoomControls(true);// 显示原生的缩放控件

		// 标题栏
		TextView title = (TextView) findViewById(R.id.tvBarTitle);
		// 返回按钮
		ImageView back = (ImageView) findViewById(R.id.ivBack);
		//学生姓名
		TextView student_name = (TextView) findViewById(R.id.studentName);
		//班级名称
		TextView class_name = (TextView) findViewById(R.id.className);
		rl_student = (RelativeLayout) findViewById(R.id.rl_student);

		
		back.setVisibility(View.VISIBLE);
		// This branch mirrors the address choice above; the final else covers type 0 and any
		// unknown value.
		if (getIntent().getIntExtra("type", 0) == 1) {
			title.setText("成绩报告");
			// 显示学生班级信息栏
			rl_student.setVisibility(View.VISIBLE);
			student_name.setText("姓名：" + studentName);
			class_name.setText("班级：" + className);
		} else if (getIntent().getIntExtra("type", 0) == 2) {
			title.setText("体质报告");
			// 显示学生班级信息栏
			rl_student.setVisibility(View.VISIBLE);
			student_name.setText("姓名：" + studentName);
			class_name.setText("班级：" + className);
		} 
		else if (getIntent().getIntExtra("type", 0) == 3) {
			title.setText("成长档案");
			// 隐藏学生班级信息栏
			rl_student.setVisibility(View.GONE);
		} else if (getIntent().getIntExtra("type", 0) == 4) {
			title.setText("课堂表现");
			// 隐藏学生班级信息栏
			rl_student.setVisibility(View.GONE);
		} 
		else {
			// 官方网站
			title.setText("官方网站");
			// 隐藏学生班级信息栏
			rl_student.setVisibility(View.GONE);
		} 

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	
	} 

		


	 /**
	  * The client is built with the activity, before onCreate runs, so its callbacks depend on
	  * onCreate having set progressBar.
	  */
	 private WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			Log.i("webview", "网页标题:" + title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100, which matches the ProgressBar's default maximum of
			// 100.
			progressBar.setProgress(newProgress);
		}

		// 处理javascript中的alert
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// 构建一个Builder来显示网页中的的Alert对话框
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			// With a null listener, the button only dismisses the dialog.
			b.setMessage(message).setPositiveButton("确定", null);
			b.setCancelable(false);
			b.create().show();
			// The result is confirmed as soon as the dialog shows, not when the user taps, so the
			// script continues without waiting; returning true stops the WebView from showing its
			// own alert.
			result.confirm();// 处理结果为确定状态同时正确传达给js
			return true;
		}

	};

	// WebViewClient主要帮助WebView处理各种通知、请求事件的
	 private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {// 页面加载完成
			// The bar is shown on every page start and hidden on every finish, including links
			// followed inside the WebView.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {// 页面开始加载

			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {// 页面加载拦截

			// The default client returns false here, so links load inside this WebView and are not
			// handed to another app.
			return super.shouldOverrideUrlLoading(view, url);
		}

	};

	  @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first steps through page history; it closes the activity only when no earlier
			// page exists.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			finish();
		}
	        return super.onKeyDown(keyCode, event);
	    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the activity's own teardown, and the reference is cleared
		// so the destroyed view is not used again.
		webView.destroy();
		webView = null;
	}

}
