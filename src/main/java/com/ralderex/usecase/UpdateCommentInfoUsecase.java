/*
 * Sends a signed user.updateCommentInfo request carrying feedback text, an nwId, a parent name, a
 * score string, a student id and a week number, and reports the reply to a listener.
 * packageProtocol turns the numeric fields into text, signs the map and returns the encoded body.
 * parseProtocol follows the same code 0, code 9 and other-code branching as the sibling requests,
 * tagging callbacks with the id from setRequestId.
 */
package com.ralderex.usecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.RopUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCommentInfoUsecase extends UrlBaseUsecase {
	
	private Context context;
	private UseCaseListener useCaseListener;
	
	private int requestId;
	
	private String content;//    Y 	反馈详情
	private int nwId;//    Y 	日志id
	private String parentName;//    Y 	家长账号
	private String scoreStr;//    Y 	评分
	private int studentId;//    Y 	学生id
	private int week;//    Y 	周,默认为1，表示自然周，2表周二，3表示周三
	
	public UpdateCommentInfoUsecase(Context context,String content,int nwId,String parentName,String scoreStr,int studentId,int week) {
		this.context = context;
		this.content = content;
		this.nwId = nwId;
		this.parentName = parentName;
		this.scoreStr = scoreStr;
		this.studentId = studentId;
		this.week = week;
	}
	
	/**
	 * Holds one listener; a later call replaces the earlier one.
	 */
	public void addListener(UseCaseListener useCaseListener) {
		this.useCaseListener = useCaseListener;
	}
	
	/**
	 * Echoed in every callback; 0 unless set.
	 */
	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
	
	@Override
	public String getUrl() {
		return "https://203.0.113.10/router";
	}

	@Override
	public String packageProtocol() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		
		paramsMap.put("method", "user.updateCommentInfo");//API接口名  
		paramsMap.put("v", "2.0");//API版本号  
		
		paramsMap.put("content", content);
		// Decimal text of the int, e.g. 88 becomes "88".
		paramsMap.put("nwId", ""+nwId);
		// The concatenation turns a null name into the text "null" instead of putting null in the
		// map.
		paramsMap.put("parentName", ""+parentName);
		paramsMap.put("scoreStr", scoreStr);
		paramsMap.put("studentId", ""+studentId);
		// Sent as text, e.g. 2 becomes "2", following the meaning given on the field.
		paramsMap.put("week", ""+week);
		
		// Only the entries above are covered by the signature.
		String sign = RopUtils.sign(paramsMap,secret);
		paramsMap.put("sign",sign);
		//请求参数 
		Log.e(" 修改反馈详情", "参数="+RopUtils.getParams(paramsMap));
		return RopUtils.getParams(paramsMap);
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		Log.e(" 修改反馈详情解析：", "===参数==="+strResponse);
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				int code = _joResult.getInt("code");
				if(0 == code){//成功
					if (useCaseListener != null) {
						useCaseListener.onSuccess(strResponse, requestId);
					}
				}else if(9 == code){//调用组件抛异常
					JSONArray jsonArray = _joResult.getJSONArray("subErrors");
					String subErrors = "";
					for(int i=0;i<jsonArray.length();i++){
						JSONObject subObject = jsonArray.getJSONObject(i);
						// One onFailed per entry, so a single reply may produce several failures
						// or none.
						subErrors = subObject.getString("message");
						
						if (useCaseListener != null) {
							useCaseListener.onFailed(subErrors, requestId);
						}
					}
					
				}else{//顶层业务异常错误
					String msg = _joResult.getString("msg");
					if (useCaseListener != null) {
						useCaseListener.onFailed(msg, requestId);
					}
				}
			} catch (JSONException e) {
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
		// Returns false regardless of the outcome.
		return false;
	}

}
