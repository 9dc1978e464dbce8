/*
 * Shows the class radio screen: this week's main media item, its theme and host class, and a list
 * of recommended items. onCreate reads the student and school ids from shared preferences, binds
 * the views and sends one index request. The UseCaseListener callbacks parse the JSON reply into a
 * TvIndexModel, or keep an error text in failed, and then post message 0 or 1 to the handler. The
 * handler runs on the main thread. It fills the views and sets the tap listeners that open
 * DiantaiMediaDetailInfoActivity. onResume fetches again only once a model has been stored,
 * clearing it first.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.adapter.DiantaiNewMediaAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.TvIndexModel;
import com.ralderex.moralusecase.ParentIndexUsecase;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级电台
 */
public class ClassMediaPlayersActivity extends Activity implements View.OnClickListener, UseCaseListener {

    private ImageView ivBack;//返回按钮
    private TextView tv_info;//信息
    private TextView tv_weekzhuti;//主题
    private ListView lv_recomlist;//推荐列表
    private ImageView iv_my,iv_edit;//自己发布 + 发布
    private ImageView ig_home;//本周媒体
    private TextView txt_weekclassname;//本周主播班级
    /**
     * Refreshed just before each request is sent, so the value set in onCreate is not the one the
     * request checks.
     */
    private boolean isNet;
    private ParentIndexUsecase parentIndexUsecase;
    private Network network;
    private DiantaiNewMediaAdapter diantaiRecommendAdapter;
    private CustomProgressDialog customProgressDialog;
    /**
     * Null until the first reply is parsed, and set back to null by onResume before a reload; the
     * tap listeners check for null.
     */
    private TvIndexModel tvIndexModel;
    /**
     * Both ids fall back to 0 when the preference key is missing, and that 0 is then sent in the
     * request.
     */
    private int studentId;
    private int schoolId;
    /**
     * Written by onSuccess or onFailed and read by handler case 1, which shows it as a toast.
     */
    private String failed;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    customProgressDialog.dismiss();
                    // Only "PIC" is loaded as an image. Any other media type is treated as video,
                    // and a frame is pulled from its URL off the main thread.
                    if (tvIndexModel.getData().getMediaType().equals("PIC")) {//先判断是图片还是视频
                        ImageLoader.getInstance().displayImage(tvIndexModel.getData().getMediaUrl(), ig_home);
                    } else {
                        final String url = tvIndexModel.getData().getMediaUrl();
                        new Thread(new Runnable() {
                            public void run() {
                                // Decoding a frame from a remote URL is slow, so it runs on the
                                // worker thread; the result may be null when no frame could be
                                // read.
                                final Bitmap bitmap  = createVideoThumbnail(url, 150,150);
                                // post hands the bitmap back to the view's UI thread, since the
                                // view may only be changed there.
                                ig_home.post(new Runnable() {
                                    public void run() {
                                        ig_home.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        }).start();
                    }
                    tv_weekzhuti.setText("本周主题：" + tvIndexModel.getData().getThemeName());
                    txt_weekclassname.setText("本周主播\n" + tvIndexModel.getWeekClassName());

                    // Each successful load replaces the previous listener, so one tap opens one
                    // detail screen.
                    ig_home.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The model is read when tapped, not when the listener is set, so a
                            // tap uses the latest stored response; while a reload is pending there
                            // is none and the tap does nothing. Type 1 marks the week's main item.
                            if (tvIndexModel == null) return;
                            Intent intent = new Intent(ClassMediaPlayersActivity.this, DiantaiMediaDetailInfoActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("auditInfo", tvIndexModel.getData());
                            startActivity(intent);
                            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                        }
                    });
                    // The adapter receives the new list before it is attached, so the first layout
                    // pass already sees the current data.
                    diantaiRecommendAdapter.setData(tvIndexModel.getWeekRecommendFlags());
                    lv_recomlist.setAdapter(diantaiRecommendAdapter);


                    lv_recomlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position indexes the list in the order it was parsed. Type 2
                            // marks a recommended item, as opposed to type 1 for the main item.
                            if (tvIndexModel == null) return;
                            Intent intent=new Intent(ClassMediaPlayersActivity.this, DiantaiMediaDetailInfoActivity.class);
                            // The cast selects the Serializable overload of putExtra.
                            intent.putExtra("auditInfo", (Serializable) tvIndexModel.getWeekRecommendFlags().get(position));
                            intent.putExtra("type", 2);
                            startActivity(intent);
                            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                        }
                    });

                    break;
                case 1:
                    customProgressDialog.dismiss();
                    // Shows the text that the failing callback stored in failed just before
                    // posting this message.
                    ToastUtil.show(ClassMediaPlayersActivity.this, failed);

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView adds content, so this call has
        // to stay first.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classmediaplayers);
        network = new Network();
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
        customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);

        // The school id lives in the "schoolId" preferences file under the key "tbsmpid", not
        // under a key of its own name.
        studentId = getSharedPreferences("studentId", Context.MODE_PRIVATE).getInt("studentId", 0);
        schoolId = getSharedPreferences("schoolId", Context.MODE_PRIVATE).getInt("tbsmpid", 0);

        // Views and the adapter must exist before the request goes out, because the handler uses
        // them as soon as a reply is parsed.
        initView();
        parentIndexUsecase();
    }


    private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tv_info = (TextView) findViewById(R.id.tv_info);
        lv_recomlist = (ListView) findViewById(R.id.lv_recomlist);
        iv_my = (ImageView) findViewById(R.id.iv_my);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        ig_home = (ImageView) findViewById(R.id.ig_home);
        tv_weekzhuti = (TextView) findViewById(R.id.tv_weekzhuti);
        txt_weekclassname = (TextView) findViewById(R.id.txt_weekclassname);

        ivBack.setOnClickListener(this);
        tv_info.setOnClickListener(this);
        iv_my.setOnClickListener(this);
        iv_edit.setOnClickListener(this);

        diantaiRecommendAdapter = new DiantaiNewMediaAdapter();
        diantaiRecommendAdapter.setContent(this);
    }

    /**
     * 获取首页信息
     */
    private void parentIndexUsecase() {
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
        if (isNet) {
            customProgressDialog.show();
            // Request id 0 tags this as the index request; onSuccess parses only replies with that
            // id.
            parentIndexUsecase = new ParentIndexUsecase(this, schoolId, 1, 1, studentId);
            parentIndexUsecase.setRequestId(0);
            network.send(parentIndexUsecase, 1);
            parentIndexUsecase.addListener(this);
        } else {
            ToastUtil.show(this, "当前网络连接失败，请检查网络");

        }
    }

    @Override
    public void onClick(View v) {
        // The three forward entries open their screens with the same slide-in animation; back
        // finishes this screen with a slide-out.
        switch (v.getId()) {
            case R.id.ivBack:
                this.finish();
                this.overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
            case R.id.iv_my:
                //自己发布-电台
                Intent intent2 = new Intent(this, DiantaiPublishMeActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
                break;
            case R.id.iv_edit:
                //发布电台
                Intent intent3 = new Intent(this, DiantaiPublishMediaActivity.class);
                startActivity(intent3);
                overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
                break;
            case R.id.tv_info:
                //信息
                Intent intent4 = new Intent(this, DiantaiNewActivity.class);
                startActivity(intent4);
                overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate no model is stored yet, so no second request is sent.
        // Each later resume, such as returning from a detail or publish screen, clears the model
        // and fetches again. Taps are ignored until the new reply is parsed.
        if(tvIndexModel!=null)
        {
            tvIndexModel = null;
            parentIndexUsecase();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Override
    public void onSuccess(String success, int requestId) {
        try {
            JSONObject joResult = new JSONObject(success);
            if (requestId == 0) {
                // The model is assigned before parsing finishes, so after a failure part way
                // through it holds a partly filled model.
                tvIndexModel = new TvIndexModel();
                final JSONObject dataObj = joResult.getJSONObject("data");
                TvIndexModel.Data data = new TvIndexModel.Data();
                data.setClassId(dataObj.getInt("classId"));
                data.setDesc(dataObj.getString("description"));
                data.setId(dataObj.getInt("id"));
                data.setMediaType(dataObj.getString("mediaType"));
                data.setMediaUrl(dataObj.getString("mediaUrl"));
                data.setMediaValue(dataObj.getInt("mediaValue"));
                ArrayList<String> participatorNames = new ArrayList<String>();
                JSONArray pNarray = dataObj.getJSONArray("participatorNames");
                // Participant ids are read with getString, which turns numeric entries into their
                // string form.
                for (int i = 0; i < pNarray.length(); i++) {
                    String participatorName = pNarray.getString(i);
                    participatorNames.add(participatorName);
                }
                ArrayList<String> particpatorIds = new ArrayList<String>();
                JSONArray pIarray = dataObj.getJSONArray("participatorIds");
                for (int i = 0; i < pIarray.length(); i++) {
                    String particpatorId = pIarray.getString(i);
                    particpatorIds.add(particpatorId);
                }
                data.setParticipatorNames(participatorNames);
                data.setParticpatorIds(particpatorIds);
                data.setRecommendFlag(dataObj.getInt("recommendFlag"));
                data.setSchoolId(dataObj.getInt("schoolId"));
                data.setThemeld(dataObj.getInt("themeId"));
                data.setThemeName(dataObj.getString("themeName"));
                TvIndexModel.Data.Thumb thumb = new TvIndexModel.Data.Thumb();
                // The like info for the main item is read from the top-level "thumb" object, not
                // from inside "data".
                JSONObject thumbObj = joResult.getJSONObject("thumb");
                thumb.setThumbed(thumbObj.getBoolean("thumbed"));
                thumb.setThumbUpNum(thumbObj.getInt("thumbUpNum"));
                data.setThumb(thumb);
                data.setUpdateTime(dataObj.getString("updateTime"));
                data.setUploaderId(dataObj.getInt("uploaderId"));
                data.setUploaderName(dataObj.getString("uploaderName"));
                data.setUploadTime(dataObj.getString("uploadTime"));
                tvIndexModel.setData(data);

                ArrayList<TvIndexModel.WeekRecommendFlags> weekRecommendFlags = new ArrayList<TvIndexModel.WeekRecommendFlags>();
                JSONArray weekRecommendFlagsArray = joResult.getJSONArray("weekRecommendFlags");
                // Each element must carry "base", "participateInfo" and "thumbUpInfo" objects. One
                // bad element aborts the whole parse through the catch.
                for (int i = 0; i < weekRecommendFlagsArray.length(); i++) {
                    JSONObject wFobj = weekRecommendFlagsArray.getJSONObject(i);
                    TvIndexModel.WeekRecommendFlags wFinfo = new TvIndexModel.WeekRecommendFlags();
                    JSONObject baseObj = wFobj.getJSONObject("base");
                    TvIndexModel.WeekRecommendFlags.Base base = new TvIndexModel.WeekRecommendFlags.Base();
                    base.setClassId(baseObj.getInt("classId"));
                    base.setDesc(baseObj.getString("description"));
                    base.setId(baseObj.getInt("id"));
                    base.setMediaType(baseObj.getString("mediaType"));
                    base.setMediaUrl(baseObj.getString("mediaUrl"));
                    base.setRecommendFlag(baseObj.getInt("recommendFlag"));
                    base.setSchoolId(baseObj.getInt("schoolId"));
                    base.setThemeId(baseObj.getInt("themeId"));
                    base.setThemeName(baseObj.getString("themeName"));
                    base.setUpdateTime(baseObj.getString("updateTime"));
                    base.setUploaderId(baseObj.getInt("uploaderId"));
                    base.setUploaderName(baseObj.getString("uploaderName"));
                    base.setUploadTime(baseObj.getString("uploadTime"));
                    wFinfo.setBase(base);
                    TvIndexModel.WeekRecommendFlags.ParticipateInfo participateInfo = new TvIndexModel.WeekRecommendFlags.ParticipateInfo();
                    JSONObject participateInfoObj = wFobj.getJSONObject("participateInfo");
                    ArrayList<String> pNames = new ArrayList<String>();
                    JSONArray pNarr = participateInfoObj.getJSONArray("participatorNames");
                    for (int j = 0; j < pNarr.length(); j++) {
                        String participatorName = pNarr.getString(j);
                        pNames.add(participatorName);
                    }
                    ArrayList<String> pIds = new ArrayList<String>();
                    JSONArray pIarr = participateInfoObj.getJSONArray("participatorIds");
                    for (int k = 0; k < pIarr.length(); k++) {
                        String particpatorId = pIarr.getString(k);
                        pIds.add(particpatorId);
                    }
                    participateInfo.setParticipatorNames(pNames);
                    participateInfo.setParticpatorIds(pIds);
                    wFinfo.setParticipateInfo(participateInfo);
                    TvIndexModel.WeekRecommendFlags.ThumbInfo thumbInfo = new TvIndexModel.WeekRecommendFlags.ThumbInfo();
                    JSONObject thumbInfoObj = wFobj.getJSONObject("thumbUpInfo");
                    thumbInfo.setThumbed(thumbInfoObj.getBoolean("thumbed"));
                    thumbInfo.setThumbUpNum(thumbInfoObj.getInt("thumbUpNum"));
                    wFinfo.setThumbInfo(thumbInfo);
                    weekRecommendFlags.add(wFinfo);
                }
                tvIndexModel.setWeekRecommendFlags(weekRecommendFlags);
                tvIndexModel.setWeekClassName(joResult.getString("weekClassName"));
                // The success message is posted only after the model is complete, so the handler
                // never sees a half-built list.
                handler.sendEmptyMessage(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                JSONObject joResult = new JSONObject(success);
                // Reuses the server's "msg" field as the toast text when the body is JSON but does
                // not match the expected shape.
                failed = joResult.getString("msg");
                handler.sendEmptyMessage(1);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(String failed, int requestId) {
        // The field is set before the message is sent, so handler case 1 reads this text.
        this.failed = failed;
        handler.sendEmptyMessage(1);
    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Bitmap createVideoThumbnail(String url, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = MediaStore.Video.Thumbnails.MINI_KIND;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The map overload takes request headers for network sources; an empty map sends
                // none.
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                // Releasing in finally frees the retriever's native resources whether or not a
                // frame was read.
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}
