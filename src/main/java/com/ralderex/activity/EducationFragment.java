/*
 * Shows a class-life screen with a banner gallery and four entry tiles, and loads banner images
 * and student details for the student id saved in shared preferences. onCreateView inflates and
 * sets up the layout once and returns the cached view on later calls. Both onCreateView and
 * onResume send the two requests through Network when the stored id is nonzero. The two results
 * arrive in onSuccess or onFailed, which store parsed models in fields and post message codes to
 * handler, and handler dismisses the progress dialog and, for banner data, builds the gallery in
 * myGallery. The student model and class name saved from the response are later put on the intents
 * that onClick starts.
 */
package com.ralderex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetBannerListModel;
import com.ralderex.model.GetStudentInfoModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ImgUrlUtils;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.MyAdGallery;
import com.ralderex.zhiyuusecase.GetBannerListUsecase;
import com.ralderex.zhiyuusecase.GetStudentInfoUsecase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EducationFragment extends Fragment implements View.OnClickListener,UseCaseListener {
    /**
     * Cached root view: null means onCreateView has not yet inflated it, and non-null means setup
     * and the first requests have already run.
     */
    private View educationLayout;
    private TextView txtTitle;
    private ImageView ivBack;
    private boolean isNet;
    private CustomProgressDialog customProgressDialog;
    /**
     * Read from shared preferences with a default of 0, so 0 means no student is stored, and null
     * is possible only before the first onCreateView.
     */
    private Integer studentId;
    private Network network;
    private FrameLayout fl_gallery;
    private LinearLayout lv_hd, lv_sc, lv_bjq, lt_oval, lt_diantainew;
    /**
     * Message from the most recent onFailed, read later by handler case 1.
     */
    private String failed;
    private GetBannerListUsecase getBannerListUsecase;
    private GetStudentInfoUsecase getStudentInfoUsecase;
    private GetStudentInfoModel getStudentInfoModel;
    /**
     * Flat list of raw image strings holding five per banner model, rebuilt on every myGallery
     * call.
     */
    private ArrayList<String> imgs;
    private ArrayList<GetBannerListModel> bannerListModels = new ArrayList<GetBannerListModel>();
    /**
     * Image URLs produced by ImgUrlUtils.parseImgUrl, in the same order and of the same length as
     * imgs.
     */
    private String[] mris;
    /**
     * Single colour resource passed to the gallery together with the URL array.
     */
    private int[] imageId = {
            R.color.white
    };
    private MyAdGallery mygAdGallery;
    private String deviceId;
    private String classname;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (educationLayout == null) {
            educationLayout = inflater.inflate(R.layout.activity_classroom, null);
            // getInt returns a primitive with default 0, so after this line studentId is never
            // null.
            studentId = getActivity().getSharedPreferences("studentId", getActivity().MODE_PRIVATE).getInt("studentId", 0);
            network = new Network();
            isNet = ConnectivityManagerUtil.connectivityManagerUtil(getActivity());
            customProgressDialog = new CustomProgressDialog(getActivity(), "", R.anim.anim_dialog);
            initView();
            // Requests are sent only when a student id is stored; otherwise the screen shows the
            // layout with no banner or student data.
            if (studentId!=null&&studentId!=0){
                getBannerListUsecase();
                getStudentInfoUsecase();
            }

        } else {
            // A view can have only one parent, so the cached view is detached from its previous
            // container before it is returned for reuse.
            ViewGroup parent = (ViewGroup) educationLayout.getParent();
            if (parent != null) {
                parent.removeView(educationLayout);
            }
        }

        return educationLayout;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The id is read again on every resume, so a student stored while this screen was hidden
        // is picked up. On first display this runs after onCreateView, so both requests are sent a
        // second time.
        studentId = getActivity().getSharedPreferences("studentId", getActivity().MODE_PRIVATE).getInt("studentId", 0);
        if (studentId!=0){
            getStudentInfoUsecase();
            getBannerListUsecase();
        }

    }

    /**
     * Binds the cached layout's views, sets a fixed title, hides the back button and routes the
     * four tiles to onClick.
     */
    private void initView() {
        txtTitle = (TextView) educationLayout.findViewById(R.id.tvBarTitle);
        ivBack = (ImageView) educationLayout.findViewById(R.id.ivBack);
        fl_gallery = (FrameLayout) educationLayout.findViewById(R.id.fl_gallery);
        mygAdGallery = (MyAdGallery) educationLayout.findViewById(R.id.pager_head);
        lt_oval = (LinearLayout) educationLayout.findViewById(R.id.lt_oval);
        lv_hd = (LinearLayout) educationLayout.findViewById(R.id.lv_hd);
        lv_sc = (LinearLayout) educationLayout.findViewById(R.id.lv_sc);
        lv_bjq = (LinearLayout) educationLayout.findViewById(R.id.lv_bjq);
        lt_diantainew = (LinearLayout) educationLayout.findViewById(R.id.lt_diantainew);
        txtTitle.setText("班级生活");
        ivBack.setVisibility(View.GONE);
        lv_hd.setOnClickListener(this);
        lv_sc.setOnClickListener(this);
        lv_bjq.setOnClickListener(this);
        lt_diantainew.setOnClickListener(this);
    }

    /**
     * 获取轮播图列表
     */
    private void getBannerListUsecase() {
        // isNet is read again on every call, so a connection that drops or returns later
        // changes this branch.
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(getActivity());
        if (isNet) {
            // The dialog is closed only by handler messages 0, 1 or 2, which follow a banner
            // result or a failure of either request.
            customProgressDialog.show();
            getBannerListUsecase = new GetBannerListUsecase(getActivity(), studentId);
            // Request id 0 is how onSuccess recognises a banner response.
            getBannerListUsecase.setRequestId(0);
            network.send(getBannerListUsecase, 1);
            getBannerListUsecase.addListener(this);
        } else {
            ToastUtil.show(getActivity(), "当前网络连接失败，请检查网络");
        }
    }

    /**
     * Request id 1 marks the student-info response. Unlike the banner request, it checks no
     * connectivity and shows no progress dialog.
     */
    private void getStudentInfoUsecase() {
        getStudentInfoUsecase = new GetStudentInfoUsecase(getActivity(), studentId);
        getStudentInfoUsecase.setRequestId(1);
        network.send(getStudentInfoUsecase, 1);
        getStudentInfoUsecase.addListener(this);

    }

    /**
     * 轮播图
     */
    private void myGallery() {

        // Drops the previous lists so that a second banner response replaces the images rather
        // than adding to them.
        if (imgs != null && imgs.size() > 0) {
            imgs.clear();
            imgs = null;
        }
        if (mris != null) {
            mris = null;
        }
        // Clears indicator dots from an earlier start so that the dot count matches the new image
        // set.
        if (mygAdGallery.getmOvalLayout() != null)
            mygAdGallery.getmOvalLayout().removeAllViews();//清除指示点
        imgs = new ArrayList<String>();
        // Each model adds its five image fields in order, whatever their content. For example, two
        // models give ten entries: img1 to img5 of the first, then img1 to img5 of the second.
        for (int i = 0; i < bannerListModels.size(); i++) {
            imgs.add(bannerListModels.get(i).getImg1());
            imgs.add(bannerListModels.get(i).getImg2());
            imgs.add(bannerListModels.get(i).getImg3());
            imgs.add(bannerListModels.get(i).getImg4());
            imgs.add(bannerListModels.get(i).getImg5());
        }
        mris = new String[imgs.size()];
        for (int i = 0; i < imgs.size(); i++) {
            mris[i] = ImgUrlUtils.parseImgUrl(imgs.get(i));
        }
        // Shows the gallery container, which handler message 2 hides again when there is no banner
        // data.
        fl_gallery.setVisibility(View.VISIBLE);
        // start receives the URLs, the colour array, the lt_oval dot container and the two dot
        // drawables.
        mygAdGallery.start(getActivity(), mris, imageId, 3000, lt_oval, R.drawable.img_dian_true,
                R.drawable.img_dian_false, true);
        mygAdGallery.setMyOnItemClickListener(new MyAdGallery.MyOnItemClickListener() {
            @Override
            public void onItemClick(int curIndex) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every tile first checks for a stored student and shows a toast instead of opening a
        // screen when none exists.
        switch (v.getId()) {
            case R.id.lv_hd:
                if (studentId == null || studentId == 0) {
                    ToastUtil.show(getActivity(), "您尚未关注宝贝");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ThemeListActivity.class);
                    // Carries the model from the last parsed request-1 response, or null if no
                    // response has been parsed yet.
                    intent.putExtra("studentInfo", getStudentInfoModel);
                    // The same ThemeListActivity is opened with type 1 here and type 2 for lv_sc,
                    // which separates the two uses.
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;
            case R.id.lv_sc:
                if (studentId == null || studentId == 0) {
                    ToastUtil.show(getActivity(), "您尚未关注宝贝");
                } else {
                    Intent intent2 = new Intent();
                    intent2.setClass(getActivity(), ThemeListActivity.class);
                    intent2.putExtra("type", 2);
                    startActivity(intent2);
                }
                break;
            case R.id.lv_bjq:
                if (studentId == null || studentId == 0) {
                    ToastUtil.show(getActivity(), "您尚未关注宝贝");
                } else {
                    Intent intent3 = new Intent();
                    intent3.setClass(getActivity(), PhonesActivity.class);
                    startActivity(intent3);
                }

                break;
            case R.id.lt_diantainew:
                if (studentId == null || studentId == 0) {
                    ToastUtil.show(getActivity(), "您尚未关注宝贝");
                } else {
                    Intent in = new Intent(getActivity(), ClassMediaPlayersActivity.class);
                    // classname is set only when a student-info response is parsed, so it is null
                    // before that.
                    in.putExtra("studentclassname",classname);
                    startActivity(in);
                }
                break;
        }
    }

    /**
     * Parsing happens here and view changes go through handler. A JSONException is printed, and a
     * bad banner response sends message 2.
     */
    @Override
    public void onSuccess(String success, int requestId) {
        try {
            JSONObject _joResult = new JSONObject(success);
            if (requestId == 0) {
                JSONArray imgarray = _joResult.getJSONArray("data");
                // Cleared before parsing so that the list holds only the latest response's
                // banners.
                bannerListModels.clear();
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
                // An empty data array is treated like a failed banner load: message 2 hides the
                // gallery instead of building it.
                if (bannerListModels.size() > 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(2);
                }

            } else if (requestId == 1) {
                // Student info is only stored for the entry clicks. No view is updated and no
                // handler message is sent.
                JSONObject jsonObject = _joResult.getJSONObject("data");
                getStudentInfoModel = new GetStudentInfoModel();
                getStudentInfoModel.setStudentBirthday(jsonObject.getString("birthDate"));
                getStudentInfoModel.setStudentClassId(jsonObject.getInt("classId"));
                getStudentInfoModel.setStudentClassName(jsonObject.getString("className"));
                classname = jsonObject.getString("className");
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
                getStudentInfoModel.setGradeId(jsonObject.getInt("gradeId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only banner parse errors post a message. A student-info parse error leaves the
            // previous model and class name in place, and the dialog is not touched.
            if (requestId == 0) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onFailed(String failed, int requestId) {
        // Serves both request ids: the message is stored before the post so that handler case 1
        // can read it.
        this.failed = failed;
        handler.sendEmptyMessage(1);

    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the fragment. Code 0 builds the gallery, 1 shows the failure toast and 2 hides
     * the gallery, and each one dismisses the dialog.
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
                    ToastUtil.show(getActivity(), failed);
                    break;
                case 2:
                    customProgressDialog.dismiss();
                    fl_gallery.setVisibility(View.GONE);
                    break;

            }
        }
    };
}
