/*
 * Requests chart data for one student by sending a JSON body, and passes the reply to a
 * UseCaseListener. jsonObject builds the body from the constructor's studentId, termId and
 * largeId, leaving out the last two at their empty values, while packageProtocol returns an empty
 * string. parseProtocol dispatches on the reply's code to onSuccess or onFailed, each tagged with
 * requestId.
 */
package com.ralderex.zhiyuusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询图表数据请求Usecase
 */
public class GetDeyuChartDataUseCase extends UrlBaseUsecase{
	private Context context;
	private int requestId;
	private UseCaseListener useCaseListener;
	private int studentId;
	private String termId;
	private int largeId;

	public GetDeyuChartDataUseCase(Context context, int studentId, String termId, int largeId) {
		this.context = context;
		this.studentId=studentId;
		this.termId=termId;
		this.largeId=largeId;
	}

	public void addListener(UseCaseListener useCaseListener) {
		this.useCaseListener = useCaseListener;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	@Override
	public String getUrl() {
		return "https://www.school-platform.example/moral/parentApp/app/monthyData";
	}

	@Override
	public JSONObject jsonObject() {
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("studentId", studentId);//学生id
			// termId must not be null, because equals is called on it; the value "0" leaves the
			// key out.
			if (!termId.equals("0")){
				jsonObject.put("termId",termId);//学期id
			}
			// largeId 0 also omits its key, so new GetDeyuChartDataUseCase(ctx, 7, "0", 0) sends
			// only {"studentId":7}.
			if (largeId!=0){
				jsonObject.put("largeId",largeId);//大类id
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("查询图表数据请求解析：", "===参数===" + jsonObject.toString());
		return jsonObject;
	}

	@Override
	public String packageProtocol() {
		return "";
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		Log.e("查询图表数据请求解析：", "===参数===" + strResponse);
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				int code = _joResult.getInt("code");
				if (code==0){//成功
					if (useCaseListener!=null){
						useCaseListener.onSuccess(strResponse,requestId);
					}
				}else if (code==9){//参数验证错误
					JSONArray subErrors = _joResult.getJSONArray("subErrors");
					for (int i=0;i<subErrors.length();i++){
						JSONObject jsonObject = subErrors.getJSONObject(i);
						String message = jsonObject.getString("message");
						if (useCaseListener!=null){
							useCaseListener.onFailed(message,requestId);
						}
					}
				}else{//其它错误
					String message = _joResult.getString("msg");
					if (useCaseListener!=null){
						useCaseListener.onFailed(message,requestId);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (useCaseListener!=null){
					useCaseListener.onFailed("网络请求失败！",requestId);
				}
			}
		}else{
			// A null reply reports the timeout message, while an unparseable one reports the
			// request-failed message above.
			if (useCaseListener!=null){
				useCaseListener.onFailed("网络连接超时！",requestId);
			}
		}
		return false;
	}

}
