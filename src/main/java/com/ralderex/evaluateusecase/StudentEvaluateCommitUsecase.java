/*
 * Submits one student's evaluation answers. The constructor stores school, class, operator,
 * method, evaluation and student ids together with a list of InfoCommitModel entries. jsonObject
 * flattens them into a body with an items array of degreeId and value pairs for the commit address
 * from getUrl. parseProtocol then reports the server's verdict to the listener, succeeding on code
 * 0, failing once per sub-error on code 9, and failing with msg or a fixed text otherwise.
 */
package com.ralderex.evaluateusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.model.InfoCommitModel;
import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类    名：StudentEvaluateCommitUsecase
 * 类 说 明：学生自评、家长评价提交
 * <p>
 */
public class StudentEvaluateCommitUsecase extends UrlBaseUsecase {



    private Context context;

    private UseCaseListener useCaseListener;
    private int requestId;
    private int schoolId; //学校ID
    private int classId;//班级ID
    private int operaterId;//操作人ID
    private String method;//角色
    private int evaluateId;//评价ID
    private int studentId;//学生ID
    /**
     * Only the reference is kept, and the list is read when jsonObject runs, so changes made to it
     * after construction appear in the body.
     */
    private ArrayList<InfoCommitModel> infoCommitModel;

    public StudentEvaluateCommitUsecase(Context context, int schoolId, int classId, int operaterId, String method, int evaluateId,int studentId,ArrayList<InfoCommitModel> infoCommitModel) {
        this.context = context;
        this.schoolId = schoolId;
        this.classId = classId;
        this.operaterId = operaterId;
        this.method = method;
        this.evaluateId = evaluateId;
        this.studentId = studentId;
        // The list is not checked at construction, so problems with it surface only when the body
        // is built.
        this.infoCommitModel =infoCommitModel;
    }

    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.school-eval.example/zp-web/app/evaluate/info/commit";
    }

    @Override
    public String packageProtocol() {
        return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        // The reply is logged before parsing, whatever its content.
        Log.e("学生自评、家长评价解析：", "===参数===" + strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // A missing or non-numeric code throws and is reported with the fixed failure
                // text.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        // On success the listener receives the raw reply text.
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Each sub-error gives its own onFailed call: two messages mean two callbacks
                    // for the same request id.
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        String msg = array.getJSONObject(i).getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }
                } else {
                    // Other nonzero codes pass the server's msg, and a missing msg falls to the
                    // catch.
                    String error = _joResult.getString("msg");
                    if (useCaseListener != null) {
                        useCaseListener.onFailed(error, requestId);
                    }
                }
            }
            catch (JSONException e) {
                // A parse failure anywhere above is reported once with the fixed text, after any
                // callbacks already made.
                e.printStackTrace();
                if (useCaseListener != null) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            if (useCaseListener != null) {
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // Returns false on every path.
        return false;
    }
    @Override
    public JSONObject jsonObject() {
        JSONObject obj = new JSONObject();
        try {

            obj.put("schoolId",schoolId);
            obj.put("classId",classId);
            obj.put("operaterId",operaterId);
            obj.put("method",method);
            obj.put("evaluateId",evaluateId);
            obj.put("studentId",studentId);
            // This array is used only for its length, while the loop reads each element through
            // infoCommitModel.get(i), so indices line up with the list.
            JSONArray array= new JSONArray(infoCommitModel);
            JSONArray array2=new JSONArray();
            for (int i=0;i<array.length();i++){
                // Each entry becomes a two-key object in list order: entries with degreeIds 3 and
                // 5 give items [{degreeId:3,value:…},{degreeId:5,value:…}].
                JSONObject obj1 = new JSONObject();
                obj1.put("degreeId",infoCommitModel.get(i).getDegreeId());
                obj1.put("value",infoCommitModel.get(i).getValue());
                array2.put(obj1);
            }
            // An empty list still sends "items" as [], but an exception inside the loop is
            // swallowed and leaves items out entirely.
            obj.put("items",array2);

        }
        catch (Exception e) {
        }
        return obj;
    }
}
