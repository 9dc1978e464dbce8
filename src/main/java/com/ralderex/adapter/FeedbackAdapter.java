/*
 * Backs a list where each row is one comment type with text for Monday through Friday, shown as
 * five cells. It is built with the empty constructor and filled through setters. setData and
 * setContent must be called before the list binds, because getCount and getView dereference them.
 * The other setters give values that every visible day cell copies into an Intent for
 * FeedbackActivity, with "week" set to 1–5 for Monday–Friday. A day whose text equals "-1" has its
 * cell hidden and made unclickable, and cell widths are adjusted once per inflated row according
 * to the screen width.
 */
package com.ralderex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.activity.FeedbackActivity;
import com.ralderex.model.FeedbackModel;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class FeedbackAdapter extends BaseAdapter {
    /**
     * Row source; each element gives the type name and the five day strings for one row.
     */
    private ArrayList<FeedbackModel.commentList> feedbackModels;
    /**
     * Needed as an Activity, not just a Context, for getLayoutInflater and for starting
     * FeedbackActivity.
     */
    private Activity context;
    private String isme;
    private int nwId;
    private int type;
    /**
     * Sent as the "nwname" extra; the "week" extra carries the day number 1–5 instead.
     */
    private String week;
    private int mainAccount;

    public FeedbackAdapter() {

    }

    public void setData(ArrayList<FeedbackModel.commentList> feedbackModel) {
        feedbackModels = feedbackModel;
    }

    public void setContent(Activity contexts) {
        context = contexts;
    }

    public void setIsme(String str) {
        isme = str;
    }

    public void setnwId(int str) {
        nwId = str;
    }

    public void settype(int str) {
        type = str;
    }

    public void setweek(String str) {
        week = str;
    }

    public void setmainAccount(int str) {
        mainAccount = str;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setData has not been called before the list asks for its
        // count.
        return feedbackModels.size();
    }

    @Override
    public Object getItem(int position) {
        return feedbackModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions.
        return position;
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the row root's own layout_* attributes are not
            // applied.
            view = (View) context.getLayoutInflater().inflate(R.layout.adapter_feedback, null);
            viewHolder.txt_feedbacktime = (TextView) view.findViewById(R.id.txt_feedbacktime);
            viewHolder.txt_feedback_monday = (TextView) view.findViewById(R.id.txt_feedback_monday);
            viewHolder.txt_feedback_tuesday = (TextView) view.findViewById(R.id.txt_feedback_tuesday);
            viewHolder.txt_feedback_wednesday = (TextView) view.findViewById(R.id.txt_feedback_wednesday);
            viewHolder.txt_feedback_thursday = (TextView) view.findViewById(R.id.txt_feedback_thursday);
            viewHolder.txt_feedback_friday = (TextView) view.findViewById(R.id.txt_feedback_friday);
            viewHolder.img1 = (RelativeLayout) view.findViewById(R.id.img1);
            viewHolder.img2 = (RelativeLayout) view.findViewById(R.id.img2);
            viewHolder.img3 = (RelativeLayout) view.findViewById(R.id.img3);
            viewHolder.img4 = (RelativeLayout) view.findViewById(R.id.img4);
            viewHolder.img5 = (RelativeLayout) view.findViewById(R.id.img5);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Display width in pixels; getWidth is deprecated, hence the suppression on this
            // method.
            int width = wm.getDefaultDisplay().getWidth();
            wm.getDefaultDisplay().getHeight();
            // Example: a 480px-wide screen gives each day cell 78px, a 1440px screen gives 240px,
            // and widths from 500 to 1400 inclusive keep the layout's own width. This runs only on
            // inflation, so recycled rows keep their adjusted widths.
            if (width < 500) {
                setwidth(78, viewHolder);
            } else if (width > 1400) {
                setwidth(240, viewHolder);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

            // Both branches set visibility and clickability because recycled rows still carry the
            // previous row's state. A null day string would throw on equals.
            if (feedbackModels.get(position).getCommentMonday().equals("-1")) {
                viewHolder.img1.setVisibility(View.GONE);
                viewHolder.img1.setClickable(false);
            } else {
                viewHolder.img1.setVisibility(View.VISIBLE);
                viewHolder.img1.setClickable(true);
            }

            if (feedbackModels.get(position).getCommentTuesday().equals("-1")) {
                viewHolder.img2.setVisibility(View.GONE);
                viewHolder.img2.setClickable(false);
            } else {
                viewHolder.img2.setVisibility(View.VISIBLE);
                viewHolder.img2.setClickable(true);
            }

            if (feedbackModels.get(position).getCommentWednesday().equals("-1")) {
                viewHolder.img3.setVisibility(View.GONE);
                viewHolder.img3.setClickable(false);
            } else {
                viewHolder.img3.setVisibility(View.VISIBLE);
                viewHolder.img3.setClickable(true);
            }

            if (feedbackModels.get(position).getCommentThursday().equals("-1")) {
                viewHolder.img4.setVisibility(View.GONE);
                viewHolder.img4.setClickable(false);
            } else {
                viewHolder.img4.setVisibility(View.VISIBLE);
                viewHolder.img4.setClickable(true);
            }

            if (feedbackModels.get(position).getCommentFriday().equals("-1")) {
                viewHolder.img5.setVisibility(View.GONE);
                viewHolder.img5.setClickable(false);
            } else {
                viewHolder.img5.setVisibility(View.VISIBLE);
                viewHolder.img5.setClickable(true);
            }


        // A four-character type name is split into two lines of two characters. Example: "ABCD"
        // shows as "AB" over "CD"; any other length is shown unchanged.
        if (feedbackModels.get(position).getCommentTypeName().length() == 4) {
            viewHolder.txt_feedbacktime.setText(feedbackModels.get(position).getCommentTypeName().substring(0, 2) + "\n" + feedbackModels.get(position).getCommentTypeName().substring(2, 4));
        } else {
            viewHolder.txt_feedbacktime.setText(feedbackModels.get(position).getCommentTypeName());
        }

        // The day text is set whether or not its cell was hidden above.
        viewHolder.txt_feedback_monday.setText(feedbackModels.get(position).getCommentMonday());
        viewHolder.txt_feedback_tuesday.setText(feedbackModels.get(position).getCommentTuesday());
        viewHolder.txt_feedback_wednesday.setText(feedbackModels.get(position).getCommentWednesday());
        viewHolder.txt_feedback_thursday.setText(feedbackModels.get(position).getCommentThursday());
        viewHolder.txt_feedback_friday.setText(feedbackModels.get(position).getCommentFriday());

        // New listeners replace the old ones on every bind. They read isme, nwId, type, week and
        // mainAccount when clicked, so later setter calls affect later clicks.
        viewHolder.img1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The Intent carries no row position, so the same weekday cell in every row
                // launches FeedbackActivity with the same extras.
                Intent intent = new Intent(context, FeedbackActivity.class);
                intent.putExtra("isme", isme);
                intent.putExtra("nwId", nwId);
                intent.putExtra("type", type);
                // Day number for Monday; the other four cells send 2 to 5 in weekday order.
                intent.putExtra("week", 1);
                intent.putExtra("nwname", week);
                intent.putExtra("mainAccount", mainAccount);
                context.startActivity(intent);
            }
        });
        viewHolder.img2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, FeedbackActivity.class);
                intent.putExtra("isme", isme);
                intent.putExtra("nwId", nwId);
                intent.putExtra("type", type);
                intent.putExtra("week", 2);
                intent.putExtra("nwname", week);
                intent.putExtra("mainAccount", mainAccount);
                context.startActivity(intent);
            }
        });
        viewHolder.img3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, FeedbackActivity.class);
                intent.putExtra("isme", isme);
                intent.putExtra("nwId", nwId);
                intent.putExtra("type", type);
                intent.putExtra("week", 3);
                intent.putExtra("nwname", week);
                intent.putExtra("mainAccount", mainAccount);
                context.startActivity(intent);
            }
        });
        viewHolder.img4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, FeedbackActivity.class);
                intent.putExtra("isme", isme);
                intent.putExtra("nwId", nwId);
                intent.putExtra("type", type);
                intent.putExtra("week", 4);
                intent.putExtra("nwname", week);
                intent.putExtra("mainAccount", mainAccount);
                context.startActivity(intent);
            }
        });
        viewHolder.img5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, FeedbackActivity.class);
                intent.putExtra("isme", isme);
                intent.putExtra("nwId", nwId);
                intent.putExtra("type", type);
                intent.putExtra("week", 5);
                intent.putExtra("nwname", week);
                intent.putExtra("mainAccount", mainAccount);
                context.startActivity(intent);
            }
        });

        return view;
    }

    class ViewHolder {
        private TextView txt_feedbacktime;
        private TextView txt_feedback_monday;
        private TextView txt_feedback_tuesday;
        private TextView txt_feedback_wednesday;
        private TextView txt_feedback_thursday;
        private TextView txt_feedback_friday;
        private RelativeLayout img1;
        private RelativeLayout img2;
        private RelativeLayout img3;
        private RelativeLayout img4;
        private RelativeLayout img5;
    }

    /**
     * Casts each cell's params to LinearLayout.LayoutParams, so the cells must sit directly in a
     * LinearLayout or a ClassCastException follows. The width is in pixels and is applied to all
     * five cells alike.
     */
    public void setwidth(int width, ViewHolder viewHolder) {

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) viewHolder.img1.getLayoutParams();
        layoutParams1.width = width;
        viewHolder.img1.setLayoutParams(layoutParams1);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) viewHolder.img2.getLayoutParams();
        layoutParams2.width = width;
        viewHolder.img2.setLayoutParams(layoutParams2);
        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) viewHolder.img3.getLayoutParams();
        layoutParams3.width = width;
        viewHolder.img3.setLayoutParams(layoutParams3);
        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) viewHolder.img4.getLayoutParams();
        layoutParams4.width = width;
        viewHolder.img4.setLayoutParams(layoutParams4);
        LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) viewHolder.img5.getLayoutParams();
        layoutParams5.width = width;
        viewHolder.img5.setLayoutParams(layoutParams5);

    }
}
