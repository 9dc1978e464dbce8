/*
 * Shows a list of RedboxModel entries in a ListView and switches it between two lists with a pair
 * of tab headers. initView binds the views and builds the keyong list and the shixiao list from
 * fixed RedboxModel entries. It then gives the adapter the "redbox" string extra from the
 * launching intent and this activity, and starts on the keyong list. onClick recolors the tab
 * labels, moves the tab indicator and swaps the data the adapter holds.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.adapter.RedboxAdapter;
import com.ralderex.model.RedboxModel;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

/**
 * 我的红包页面
 *
 */
public class RedboxActivity extends Activity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView txtTitle, parentName, user_erdu;
    private ListView lv_redbox;

    private TextView txt_keyong, txt_shixiao, tvTab_keyong, tvTab_shixiao;
    private RelativeLayout relative_keyong, relative_shixiao;

    private RedboxAdapter redboxAdapter;

    /**
     * Both lists live for the whole activity, so a tab switch only changes which list the adapter
     * points at; nothing is rebuilt or reloaded.
     */
    private ArrayList<RedboxModel> keyongList, shixiaoList;
    private RedboxModel keyongRedbox1, keyongRedbox2, shixiaoRedbox1, shixiaoRedbox2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redbox);
        initView();
    }

    private void initView() {

        txtTitle = (TextView) findViewById(R.id.tvBarTitle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        parentName = (TextView) findViewById(R.id.usernum);
        user_erdu = (TextView) findViewById(R.id.user_erdu);
        txt_keyong = (TextView) findViewById(R.id.txt_keyong);
        tvTab_keyong = (TextView) findViewById(R.id.tvTab_keyong);
        txt_shixiao = (TextView) findViewById(R.id.txt_shixiao);
        tvTab_shixiao = (TextView) findViewById(R.id.tvTab_shixiao);
        relative_keyong = (RelativeLayout) findViewById(R.id.relative_keyong);
        relative_shixiao = (RelativeLayout) findViewById(R.id.relative_shixiao);
        lv_redbox = (ListView) findViewById(R.id.lv_redbox);


        txtTitle.setText("我的红包");
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        relative_keyong.setOnClickListener(this);
        relative_shixiao.setOnClickListener(this);

        // Each model carries a date string, the iskeyong flag and a jiner amount; entries for
        // keyongList get iskeyong true and those for shixiaoList get false.
        keyongRedbox1 = new RedboxModel();
        keyongRedbox1.setDate("2016-6-31");
        keyongRedbox1.setIskeyong(true);
        keyongRedbox1.setJiner(5);
        keyongRedbox2 = new RedboxModel();
        keyongRedbox2.setDate("2016-6-31");
        keyongRedbox2.setIskeyong(true);
        keyongRedbox2.setJiner(6);
        shixiaoRedbox1 = new RedboxModel();
        shixiaoRedbox1.setDate("2016-1-31");
        shixiaoRedbox1.setIskeyong(false);
        shixiaoRedbox1.setJiner(6);
        shixiaoRedbox2 = new RedboxModel();
        shixiaoRedbox2.setDate("2016-1-31");
        shixiaoRedbox2.setIskeyong(false);
        shixiaoRedbox2.setJiner(5);

        keyongList = new ArrayList<>();
        shixiaoList = new ArrayList<>();
        keyongList.add(keyongRedbox1);
        keyongList.add(keyongRedbox2);
        shixiaoList.add(shixiaoRedbox1);
        shixiaoList.add(shixiaoRedbox2);

        redboxAdapter = new RedboxAdapter();
        // getStringExtra yields null when the caller put no "redbox" extra, and that null is
        // passed on to the adapter unchanged.
        redboxAdapter.setRedbox(getIntent().getStringExtra("redbox"));
        redboxAdapter.setContent(this);
        // The data is set before setAdapter, so the first layout of the list already shows the
        // keyong entries.
        redboxAdapter.setData(keyongList);
        lv_redbox.setAdapter(redboxAdapter);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                // The back arrow closes this screen and returns to the previous activity.
                finish();
                break;
            case R.id.relative_keyong:
                // Selecting a tab paints its label green and the other gray, shows only its own
                // indicator, and points the adapter at its list.
                txt_keyong.setTextColor(getResources().getColor(R.color.green_color));
                txt_shixiao.setTextColor(getResources().getColor(R.color.gray_color));
                tvTab_keyong.setVisibility(View.VISIBLE);
                tvTab_shixiao.setVisibility(View.GONE);
                redboxAdapter.setData(keyongList);
                // Attaching the adapter again makes the ListView rebuild its rows from the list
                // that was just set.
                lv_redbox.setAdapter(redboxAdapter);
                break;
            case R.id.relative_shixiao:
                txt_keyong.setTextColor(getResources().getColor(R.color.gray_color));
                txt_shixiao.setTextColor(getResources().getColor(R.color.green_color));
                tvTab_shixiao.setVisibility(View.VISIBLE);
                tvTab_keyong.setVisibility(View.GONE);
                redboxAdapter.setData(shixiaoList);
                lv_redbox.setAdapter(redboxAdapter);
                break;
            default:
                break;
        }
    }


}
