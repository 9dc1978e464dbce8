/*
 * Shows the class space screen: a banner gallery on top and three entries that open theme or phone
 * screens. onCreate reads the stored student id, binds the views and sends one banner request.
 * onSuccess parses the reply rows into bannerListModels. It posts message 0 when rows exist, 2
 * when there are none, and 1 on error, with the text in failed. The handler closes the progress
 * dialog and then builds the gallery, hides it or shows the error. myGallery flattens each row's
 * five image fields into URLs for MyAdGallery.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetBannerListModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ImgUrlUtils;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.MyAdGallery;
import com.ralderex.zhiyuusecase.GetBannerListUsecase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级空间
 */
public class ClassRoomActivity extends Activity implements View.OnClickListener, UseCaseListener {


    private ImageView ivBack;
    private TextView txtTitle;
    private LinearLayout lv_hd;
    private LinearLayout lv_sc;
    private LinearLayout lv_bjq;
    /**
     * Filled by onSuccess and read by myGallery; rows are appended, never replaced.
     */
    private ArrayList<GetBannerListModel> bannerListModels = new ArrayList<GetBannerListModel>();
    private GetBannerListUsecase getBannerListUsecase;
    private MyAdGallery mygAdGallery;
    private FrameLayout fl_gallery;
    private Network network;
    /**
     * Passed to MyAdGallery.start together with the URL array.
     */
    private int[] imageId = {R.color.white};
    /**
     * Rebuilt on each myGallery call from imgs, index for index.
     */
    private String[] mris;
    private LinearLayout lt_oval;

    private CustomProgressDialog customProgressDialog;

    private boolean isNet;
    private int studentId;
    private String failed;

    private ArrayList<String> imgs;

    /**
     * Message 0 shows the banners, 1 shows a toast with failed, and 2 hides the gallery frame when
     * the reply has no rows. Every case first closes the progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    customProgressDialog.dismiss();
                    myGallery();
                    break;
                case 1:
                    customProgressDialog.dismiss();
                    ToastUtil.show(ClassRoomActivity.this, failed);
                    break;
                case 2:
                    customProgressDialog.dismiss();
                    fl_gallery.setVisibility(View.GONE);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom);
        network = new Network();
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
        customProgressDialog=new CustomProgressDialog(this, "", R.anim.anim_dialog);
        // Falls back to 0 when no id is stored, and that 0 is sent as is.
        studentId = getSharedPreferences("studentId", Context.MODE_PRIVATE).getInt("studentId", 0);
        initView();
        getBannerListUsecase();
    }

    private void initView() {

        txtTitle = (TextView) findViewById(R.id.tvBarTitle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        fl_gallery = (FrameLayout) findViewById(
                R.id.fl_gallery);
        mygAdGallery = (MyAdGallery) findViewById(
                R.id.pager_head);
        lt_oval = (LinearLayout) findViewById(R.id.lt_oval);
        lv_hd = (LinearLayout) findViewById(R.id.lv_hd);
        lv_sc = (LinearLayout) findViewById(R.id.lv_sc);
        lv_bjq = (LinearLayout) findViewById(R.id.lv_bjq);

        txtTitle.setText("班级空间");
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        lv_hd.setOnClickListener(this);
        lv_sc.setOnClickListener(this);
        lv_bjq.setOnClickListener(this);

    }

    /**
     * 查询轮播图
     */
    private void getBannerListUsecase() {
        // Connectivity is checked before each request. Offline, only a toast appears, and the
        // gallery keeps its layout visibility.
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
        if(isNet)
        {
            customProgressDialog.show();
            // Request id 0 tags this as the banner request; onSuccess parses only replies with
            // that id.
            getBannerListUsecase = new GetBannerListUsecase(this, studentId);
            getBannerListUsecase.setRequestId(0);
            network.send(getBannerListUsecase, 1);
            getBannerListUsecase.addListener(this);
        }
        else
        {
            ToastUtil.show(this, "当前网络连接失败，请检查网络");

        }

    }

    /**
     * 轮播图
     */
    private void myGallery() {

        // Drops the arrays from an earlier build before the new ones are made.
        if( imgs!= null && imgs.size()>0)
        {
            imgs.clear();
            imgs = null;
        }
        if( mris!= null )
        {
            mris = null;
        }

        // Clears the indicator views that an earlier start added to the oval layout, so the new
        // dots match the new images.
        if(mygAdGallery.getmOvalLayout()!=null)
        {
            mygAdGallery.getmOvalLayout().removeAllViews();
        }

        imgs = new ArrayList<String>();
        // Each row adds five entries in img1 to img5 order, so two rows give ten entries in the
        // gallery.
        for(int i = 0; i < bannerListModels.size(); i ++)
        {
            imgs.add(bannerListModels.get(i).getImg1());
            imgs.add(bannerListModels.get(i).getImg2());
            imgs.add(bannerListModels.get(i).getImg3());
            imgs.add(bannerListModels.get(i).getImg4());
            imgs.add(bannerListModels.get(i).getImg5());
        }

        mris = new String[imgs.size()];

        for(int i = 0; i < imgs.size(); i ++)
        {
            // Each raw field is passed through ImgUrlUtils.parseImgUrl before the gallery gets it.
            mris[i] = ImgUrlUtils.parseImgUrl(imgs.get(i));
        }

        //轮播控件
        fl_gallery.setVisibility(View.VISIBLE);
        // Looks the indicator layout up again and hands it to the gallery, which places one dot
        // per image using the two drawables.
        lt_oval = (LinearLayout) findViewById(R.id.lt_oval);
        mygAdGallery.start(this, mris, imageId, 3000,
                lt_oval, R.drawable.img_dian_true,
                R.drawable.img_dian_false,true);
        mygAdGallery.setMyOnItemClickListener(new MyAdGallery.MyOnItemClickListener() {

            @Override
            public void onItemClick(int curIndex) {
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                this.finish();
                break;
            // Only this entry forwards the launching intent's "studentInfo". Types 1 and 2 tell
            // ThemeListActivity which of the two lists to show.
            case R.id.lv_hd:
                Intent intent = new Intent();
                intent.setClass(ClassRoomActivity.this, ThemeListActivity.class);
                intent.putExtra("studentInfo", getIntent().getSerializableExtra("studentInfo"));
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.lv_sc:
                Intent intent1 = new Intent();
                intent1.setClass(ClassRoomActivity.this, ThemeListActivity.class);
                intent1.putExtra("type", 2);
                startActivity(intent1);
                break;
            case R.id.lv_bjq:
                Intent intent2 = new Intent();
                intent2.setClass(ClassRoomActivity.this, PhonesActivity.class);
                startActivity(intent2);
                break;
        }

    }

    @Override
    public void onSuccess(String success, int requestId) {

        try {
            JSONObject joResult = new JSONObject(success);
            if (requestId == 0) {
                // Each row must have all seven keys; a missing or mistyped one ends parsing in the
                // catch.
                JSONArray imgarray = joResult.getJSONArray("data");
                for (int i = 0; i < imgarray.length(); i++) {
                    JSONObject imgOdj = imgarray.getJSONObject(i);
                    GetBannerListModel getBannerListModel = new GetBannerListModel();
                    getBannerListModel.setTermId(imgOdj.getInt("termId"));
                    getBannerListModel.setClassId(imgOdj.getInt("classId"));
                    getBannerListModel.setImg1(imgOdj.getString("img1"));
                    getBannerListModel.setImg2(imgOdj.getString("img2"));
                    getBannerListModel.setImg3(imgOdj.getString("img3"));
                    getBannerListModel.setImg4(imgOdj.getString("img4"));
                    getBannerListModel.setImg5(imgOdj.getString("img5"));
                    bannerListModels.add(getBannerListModel);
                }
                // Picks message 0 or 2 by whether any row was parsed, so an empty list hides the
                // gallery instead of starting it with no images.
                if (bannerListModels.size() > 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        } catch (JSONException e) {
            // A malformed row stops the loop. Rows already added stay in the list, and the failure
            // message closes the progress dialog.
            e.printStackTrace();
            this.failed = "数据解析失败";
            handler.sendEmptyMessage(1);
        }

    }

    @Override
    public void onFailed(String failed, int requestId) {
        // The field is set before the message is sent, so handler case 1 shows this text.
        this.failed = failed;
        handler.sendEmptyMessage(1);
    }


}
