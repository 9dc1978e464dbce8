/*
 * Submits a feedback entry (content, score string, parent name and student id) as signed form
 * parameters instead of a JSON body, and reports the reply through a UseCaseListener.
 * packageProtocol builds the parameter map, signs it with RopUtils and the inherited secret, and
 * returns the encoded string. jsonObject returns null. parseProtocol maps the reply to callbacks
 * tagged with requestId.
 */
package com.ralderex.zhiyuusecase;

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

/**
 * 新增反馈详情
 *
 */
public class SaveCommentInfoUsecase extends UrlBaseUsecase{
	private Context context;
	private UseCaseListener useCaseListener;
	private int requestId;

	private  String content;
	private  String parentName;
	private  String scoreStr;
	private  int studentId;

	public SaveCommentInfoUsecase(Context _context,  String _content,String _parentName,String _scoreStr
										,int _studentId) {
		context = _context;
		content = _content;
		parentName=_parentName;
		scoreStr=_scoreStr;
		studentId=_studentId;

	}

	public void addListener(UseCaseListener _useCaseListener) {
		useCaseListener = _useCaseListener;
	}

	public void setRequestId(int _requestId) {
		requestId = _requestId;
	}

	@Override
	public JSONObject jsonObject() {
		return null;
	}

	@Override
	public String getUrl() {
		return "https://www.watch-platform.example/zhiyu-baseplatform-web/parentApp";
	}

	@Override
	public String packageProtocol() {
		// Every parameter, including method and v, goes into the map before signing, because the
		// signature is computed over the map as it stands then. Anything put in after the sign
		// call would not be covered by it.
		Map<String, String> map=new HashMap<String, String>();
		map.put("method", "user.saveCommentInfo");
		map.put("v", "2.0");
		map.put("content", content);
		map.put("parentName", parentName);
		map.put("scoreStr", scoreStr);
		// The int becomes its decimal text, so 27 becomes "27".
		map.put("studentId", studentId+"");
		String sign= RopUtils.sign(map, secret);
		// sign is added last, so it is not part of its own input.
		map.put("sign", sign);
		Log.e("新增反馈详情",
				"参数="+RopUtils.getParams(map));
		return RopUtils.getParams(map);
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		Log.e("新增反馈详情解析：",
				"===参数===" + strResponse);
		if (strResponse!=null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				int code = _joResult.getInt("code");
				if (code == 0) {
					if (useCaseListener!=null) {
						useCaseListener.onSuccess(strResponse, requestId);
					}
				} else if (code == 9) {
					JSONArray array = _joResult.getJSONArray("subErrors");
					for (int i = 0; i < array.length(); i++) {
						String msg = array.getJSONObject(i).getString("message");
						if (useCaseListener!=null) {
							useCaseListener.onFailed(msg, requestId);
						}
					}
				} else {
					String error = _joResult.getString("msg");
					if (useCaseListener!=null) {
						useCaseListener.onFailed(error, requestId);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (useCaseListener!=null) {
					useCaseListener.onFailed("网络请求失败！", requestId);
				}
			}
		} else {
			// A null reply here reports the same message as a parse failure, not a timeout.
			if (useCaseListener!=null) {
				useCaseListener.onFailed("网络请求失败！", requestId);
			}
		}
		return false;
	}

}
