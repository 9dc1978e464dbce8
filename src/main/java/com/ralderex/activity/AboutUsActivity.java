/*
 * Builds the about screen: the app name with its version text, a watch firmware line, and rows
 * that open the vendor web site, WxActivity or NormalProblemActivity. The firmware line first
 * shows the text cached in FilePreferenceStoreUtil. An AsyncTask then asks HttpUtils_2 for the
 * current device's info off the main thread. On a 200 status it rewrites both the cache and the
 * label, so the old text stays visible until the answer arrives and the new text is ready for the
 * next visit.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.push.DemoApplication;
import com.ralderex.slidr.Slidr;
import com.ralderex.utils.AppInfos;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends Activity {
    private TextView tv_watch_version;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Slidr.attach(this, 0, 0);
        View titleBar=findViewById(R.id.titleBar_about);
        TextView title=(TextView) titleBar.findViewById(R.id.titlebar_title);
        ImageView back=(ImageView) titleBar.findViewById(R.id.titlebar_back);
        back.setVisibility(View.VISIBLE);
        TextView appNameCode=(TextView) findViewById(R.id.app_name_code);
        tv_watch_version = (TextView) findViewById(R.id.watch_version);
        // Shows the last cached firmware text right away, because the network request below may be
        // slow or fail.
        tv_watch_version.setText(FilePreferenceStoreUtil.getInstance(getBaseContext()).getDevVersion());
        View gf=findViewById(R.id.gf);
        AppInfos ai=new AppInfos(this,null);
        Object[] git_code = ai.getAppInfo();
        // getAppInfo returns an Object array; element 2 is cast to String and appended after the
        // app name, separated by a space.
        appNameCode.setText(getString(R.string.app_name)+" "+(String) git_code[2]);

        title.setText("关于我们");//主题
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // startActivity throws when no installed app handles ACTION_VIEW for the URL; the
                // catch then falls back to the in-app OfficialNetActivity.
                try {
                    openWebByBrowser("http://www.vendor.example/");
                } catch (Exception e) {
                    startActivity(new Intent(AboutUsActivity.this,OfficialNetActivity.class));
                }
            }
        });
        View wx=findViewById(R.id.wx);
        wx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(AboutUsActivity.this,WxActivity.class));
            }
        });
        View qa=findViewById(R.id.qa);
        qa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(AboutUsActivity.this,NormalProblemActivity.class));

            }
        });
        new AsyncTask<Void, Void, CSSResult<Integer, String>>() {
            @Override
            protected CSSResult<Integer, String> doInBackground(Void... params) {
                // Uses the app-wide static device id, so the firmware shown belongs to whichever
                // device is currently selected.
                String deviceId = DemoApplication.deviceId;
                CSSResult<Integer, String> deviceInfo = HttpUtils_2.newInstance(AboutUsActivity.this.getBaseContext()).getDeviceInfo(deviceId);
                return deviceInfo;
            }

            @Override
            protected void onPostExecute(CSSResult<Integer, String> result) {
                super.onPostExecute(result);

                // Any status other than 200 leaves the cached label as it is.
                if (result.getStatus() == 200) {
                    Log.e("result.getResp() ", "" + result.getResp());
                    try {
                        JSONObject jsonObject = new JSONObject(result.getResp());
                        // optString yields an empty string for a missing key; for example, qsc_ver
                        // "A" with no wifi_ver produces "固件版本 A/".
                        String qsc_Version = jsonObject.optString("qsc_ver");
                        String wifi_Version = jsonObject.optString("wifi_ver");
                        // The text is stored before it is displayed, so the next visit shows the
                        // same value before its own request completes.
                        FilePreferenceStoreUtil.getInstance(getBaseContext()).setDevVersion("固件版本 "+qsc_Version+"/"+wifi_Version);
                        tv_watch_version.setText("固件版本 "+qsc_Version+"/"+wifi_Version);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }
    /**
     * Hands the URL to whatever app handles ACTION_VIEW; the gf click handler relies on this
     * throwing when none exists.
     */
    public void openWebByBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
}
