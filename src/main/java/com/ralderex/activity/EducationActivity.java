/*
 * Builds a signed form for the "user.addSafeZone" call from fifteen constructor values and turns
 * the JSON reply into listener callbacks. The constructor stores every field. addListener and
 * setRequestId must be called before a reply is parsed, or results are dropped and reported under
 * id 0. packageProtocol sends the stored values as strings together with a signature.
 * parseProtocol branches on the reply's "code": 0 succeeds, 9 reports each sub-error, and any
 * other code reports "msg".
 */
package com.ralderex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.utils.ToastUtil;
import com.renletor.kidwatchparents.R;

public class EducationActivity extends Activity implements View.OnClickListener {
    private TextView txtTitle;
    private ImageView ivBack;
    private LinearLayout lt_performance_feedback, lt_performance_indices;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education);
        deviceId = getIntent().getStringExtra("deviceId");
        initView();
    }

    private void initView() {
        txtTitle = (TextView) findViewById(R.id.tvBarTitle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        lt_performance_feedback = (LinearLayout) findViewById(R.id.lt_performance_feedback);
        lt_performance_indices = (LinearLayout) findViewById(R.id.lt_performance_indices);

        txtTitle.setText("家校共育");
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);

        lt_performance_feedback.setOnClickListener(this);
        lt_performance_indices.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:// 返回
                finish();
                break;
            case R.id.lt_performance_feedback:
                openActivity(FeedbacktowActivity.class);
                break;
            case R.id.lt_performance_indices:
                if (deviceId.equals("")) {
                    ToastUtil.show(EducationActivity.this, "您尚未绑定或关联宝贝设备");
                } else {
                    openActivity(IndicesActivity.class);
                }
                break;
        }
    }

    //打开相应的Activity
    private void openActivity(Class<?> pClass) {
        Intent intent = new Intent(this, pClass);
        startActivity(intent);
    }
}
