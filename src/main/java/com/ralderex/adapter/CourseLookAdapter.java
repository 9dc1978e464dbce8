/*
 * Shows a weekly timetable as a list in which each row is one time slot, with a start–end cell and
 * one cell per weekday from Monday to Friday. getView inflates a row once and resizes its cells on
 * very narrow or very wide screens. It also wires each weekday cell to report that day's course,
 * id, teacher name and phone to the OnSelectedListener. On every bind it refreshes the holder's
 * position, separator height, time text and course names, then highlights the weekday column
 * chosen by the row's week index. The static helpers parse and reformat times for the time cell.
 */
package com.ralderex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.model.CourseLookModel;
import com.renletor.kidwatchparents.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CourseLookAdapter extends BaseAdapter {

    /**
     * Timetable rows, read by getCount, getView and the click listeners at tap time. They must be
     * set before the adapter is attached, and replacing them does not refresh the list.
     */
    private ArrayList<CourseLookModel.allCourseData> allCourseDatas;

    /**
     * Matches the six values getItemViewType can return: 0 to 4 for week index 1 to 5, and 5 for
     * anything else.
     */
    private static final int TYPE_COUNT = 6;

    /**
     * Used to inflate rows, reach the window service and load resources, so it must be set before
     * the first getView.
     */
    private Activity context;

    public CourseLookAdapter() {
        super();
    }

    public void setData(ArrayList<CourseLookModel.allCourseData> allCourseDatas) {
        this.allCourseDatas = allCourseDatas;
    }

    public void setContent(Activity context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Week index 1 to 5 maps to 0 to 4, which getView uses to pick the column to highlight.
        // For example, week index 3 gives 2 and highlights Wednesday. Week index 0, 6 or any other
        // value gives 5, and no column is highlighted.
        if (allCourseDatas.get(position).getWeekIndex() == 1) {
            return 0;
        } else if (allCourseDatas.get(position).getWeekIndex() == 2) {
            return 1;
        } else if (allCourseDatas.get(position).getWeekIndex() == 3) {
            return 2;
        } else if (allCourseDatas.get(position).getWeekIndex() == 4) {
            return 3;
        } else if (allCourseDatas.get(position).getWeekIndex() == 5) {
            return 4;
        } else {
            return 5;
        }

    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return allCourseDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return allCourseDatas.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A final copy so the click listeners created below can read the holder's position
            // field, which is rewritten on every bind.
            final ViewHolder holder = viewHolder;

            // Inflated without a parent; the list attaches the returned view.
            convertView = context.getLayoutInflater().inflate(R.layout.adapter_courselook, null);

            viewHolder.txt_coursetime = (TextView) convertView.findViewById(R.id.txt_coursetime);
            viewHolder.txt_course_monday = (TextView) convertView.findViewById(R.id.txt_course_monday);
            viewHolder.txt_course_tuesday = (TextView) convertView.findViewById(R.id.txt_course_tuesday);
            viewHolder.txt_course_wednesday = (TextView) convertView.findViewById(R.id.txt_course_wednesday);
            viewHolder.txt_course_thursday = (TextView) convertView.findViewById(R.id.txt_course_thursday);
            viewHolder.txt_course_friday = (TextView) convertView.findViewById(R.id.txt_course_friday);

            viewHolder.line_view = (TextView) convertView.findViewById(R.id.line_view);
            // Saved before any change, so the layout's own separator height can be restored when a
            // view that showed row 3 is reused for another row.
            viewHolder.line_height = viewHolder.line_view.getLayoutParams().height;

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The width is the default display's width in pixels. Below 500, every cell is set to
            // 78 px; above 1400, every cell is set to 235 px; in between, the layout widths stay.
            // This runs only when a row is inflated.
            int width = wm.getDefaultDisplay().getWidth();
            wm.getDefaultDisplay().getHeight();
            if (width < 500) {
                setwidth(78, viewHolder);
            } else if (width > 1400) {
                setwidth(235, viewHolder);
            }

            viewHolder.txt_course_monday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position stored at the latest bind rather than one captured at
                    // inflation, so a recycled view reports the row it shows now.
                    int position = holder.position;
                    // The listener must be set before a cell is tapped. The arguments are the
                    // day's course name, course id, teacher name and teacher phone.
                    onSelectedListener.onSelectedListener(allCourseDatas.get(position).getCourseMonday(),
                            allCourseDatas.get(position).getCourseMondayId(),
                            allCourseDatas.get(position).getTeacherMondayName(),
                            allCourseDatas.get(position).getTeacherMondayTel());
                }
            });
            viewHolder.txt_course_tuesday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.position;
                    onSelectedListener.onSelectedListener(allCourseDatas.get(position).getCourseTuesday(),
                            allCourseDatas.get(position).getCourseTuesdayId(),
                            allCourseDatas.get(position).getTeacherTuesdayName(),
                            allCourseDatas.get(position).getTeacherTuesdayTel());
                }
            });
            viewHolder.txt_course_wednesday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.position;
                    onSelectedListener.onSelectedListener(allCourseDatas.get(position).getCourseWednesday(),
                            allCourseDatas.get(position).getCourseWednesdayId(),
                            allCourseDatas.get(position).getTeacherWednesdayName(),
                            allCourseDatas.get(position).getTeacherWednesdayTel());
                }
            });
            viewHolder.txt_course_thursday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.position;
                    onSelectedListener.onSelectedListener(allCourseDatas.get(position).getCourseThursday(),
                            allCourseDatas.get(position).getCourseThursdayId(),
                            allCourseDatas.get(position).getTeacherThursdayName(),
                            allCourseDatas.get(position).getTeacherThursdayTel());
                }
            });
            viewHolder.txt_course_friday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.position;
                    onSelectedListener.onSelectedListener(allCourseDatas.get(position).getCourseFriday(),
                            allCourseDatas.get(position).getCourseFridayId(),
                            allCourseDatas.get(position).getTeacherFridayName(),
                            allCourseDatas.get(position).getTeacherFridayTel());
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Refreshed on each bind so the click listeners created at inflation follow the row this
        // view now shows.
        viewHolder.position = position;
        // Only the row at position 3 gets a 15-pixel separator; other rows keep the layout's
        // height. The value is raw pixels, not dp.
        ViewGroup.LayoutParams tab_hight = viewHolder.line_view.getLayoutParams();
        tab_hight.height = position == 3 ? 15 : viewHolder.line_height;
        viewHolder.line_view.setLayoutParams(tab_hight);


        // Begin and end are reparsed and reformatted as HH:mm, so "8:05" becomes "08:05". A value
        // that fails to parse is logged and leaves the time cell empty.
        try {
            Date converToBeGinDate = ConverToDate(allCourseDatas.get(position).getCourseBegin());
            Date converToEndDate = ConverToDate(allCourseDatas.get(position).getCourseEnd());
            String BeGinDate = ConverToString(converToBeGinDate);
            String EndDate = ConverToString(converToEndDate);

            // The time cell shows the begin time, a "~" line and the end time on three lines.
            viewHolder.txt_coursetime.setText(BeGinDate + "\n~\n" + EndDate);

        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.txt_coursetime.setText("");
        }
        // Course names are set on each bind because a reused view still holds the previous row's
        // text.
        viewHolder.txt_course_monday.setText(allCourseDatas.get(position).getCourseMonday());
        viewHolder.txt_course_tuesday.setText(allCourseDatas.get(position).getCourseTuesday());
        viewHolder.txt_course_wednesday.setText(allCourseDatas.get(position).getCourseWednesday());
        viewHolder.txt_course_thursday.setText(allCourseDatas.get(position).getCourseThursday());
        viewHolder.txt_course_friday.setText(allCourseDatas.get(position).getCourseFriday());

        // Only one column per row is recoloured; the row's week index picks it, and type 5
        // recolours none.
        int currentType = getItemViewType(position);

        if (currentType == 0) {
            // setBackground exists from API 16, so older platforms use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                viewHolder.txt_course_monday.setBackground(context.getResources().getDrawable(R.drawable.courselook_item4));
            } else {
                viewHolder.txt_course_monday.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.courselook_item4));
            }
            viewHolder.txt_course_monday.setTextColor(context.getResources().getColor(R.color.orange_color));

        } else if (currentType == 1) {
            if (Build.VERSION.SDK_INT >= 16) {
                viewHolder.txt_course_tuesday.setBackground(context.getResources().getDrawable(R.drawable.courselook_item4));
            } else {
                viewHolder.txt_course_tuesday.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.courselook_item4));
            }
            viewHolder.txt_course_tuesday.setTextColor(context.getResources().getColor(R.color.orange_color));
        } else if (currentType == 2) {
            if (Build.VERSION.SDK_INT >= 16) {
                viewHolder.txt_course_wednesday.setBackground(context.getResources().getDrawable(R.drawable.courselook_item4));
            } else {
                viewHolder.txt_course_wednesday.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.courselook_item4));
            }
            viewHolder.txt_course_wednesday.setTextColor(context.getResources().getColor(R.color.orange_color));
        } else if (currentType == 3) {
            if (Build.VERSION.SDK_INT >= 16) {
                viewHolder.txt_course_thursday.setBackground(context.getResources().getDrawable(R.drawable.courselook_item4));
            } else {
                viewHolder.txt_course_thursday.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.courselook_item4));
            }
            viewHolder.txt_course_thursday.setTextColor(context.getResources().getColor(R.color.orange_color));
        } else if (currentType == 4) {
            if (Build.VERSION.SDK_INT >= 16) {
                viewHolder.txt_course_friday.setBackground(context.getResources().getDrawable(R.drawable.courselook_item4));
            } else {
                viewHolder.txt_course_friday.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.courselook_item4));
            }
            viewHolder.txt_course_friday.setTextColor(context.getResources().getColor(R.color.orange_color));
        }

        return convertView;
    }

    /**
     * Stored as the row's tag. Besides the views, it carries the last bound position and the
     * separator's original layout height.
     */
    class ViewHolder {
        private TextView txt_coursetime;

        private TextView txt_course_monday;
        private TextView txt_course_tuesday;
        private TextView txt_course_wednesday;
        private TextView txt_course_thursday;
        private TextView txt_course_friday;
        private TextView line_view;
        private int position;
        private int line_height;
    }

    /**
     * Sets the same fixed pixel width on the time cell and all five weekday cells. Their layout
     * params must be LinearLayout.LayoutParams, or the casts fail.
     */
    public void setwidth(int width, ViewHolder viewHolder) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.txt_coursetime.getLayoutParams();
        layoutParams.width = width;
        viewHolder.txt_coursetime.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) viewHolder.txt_course_monday.getLayoutParams();
        layoutParams1.width = width;
        viewHolder.txt_course_monday.setLayoutParams(layoutParams1);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) viewHolder.txt_course_tuesday.getLayoutParams();
        layoutParams2.width = width;
        viewHolder.txt_course_tuesday.setLayoutParams(layoutParams2);

        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) viewHolder.txt_course_wednesday.getLayoutParams();
        layoutParams3.width = width;
        viewHolder.txt_course_wednesday.setLayoutParams(layoutParams3);

        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) viewHolder.txt_course_thursday.getLayoutParams();
        layoutParams4.width = width;
        viewHolder.txt_course_thursday.setLayoutParams(layoutParams4);

        LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) viewHolder.txt_course_friday.getLayoutParams();
        layoutParams5.width = width;
        viewHolder.txt_course_friday.setLayoutParams(layoutParams5);
    }

    public interface OnSelectedListener {
        /**
         * Called with the tapped cell's own day values; the parameter names say Monday, but each
         * weekday's cell passes its own day.
         */
        void onSelectedListener(String courseMonday, int courseMondayId, String TeacherMondayName, String TeacherMondayTel);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public OnSelectedListener onSelectedListener;

    /**
     * Formats a date as 24-hour hours and minutes in the default time zone, building a new
     * formatter on each call.
     */
    public static String ConverToString(Date date) {
        DateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(date);
    }

    /**
     * Parses an HH:mm string in the default time zone, the same zone ConverToString uses, so the
     * round trip keeps the clock time. DateFormat.parse throws ParseException when the text does
     * not start with a time and ignores text after a valid time, so "08:05:30" yields 08:05.
     */
    public static Date ConverToDate(String strDate) throws Exception {
        DateFormat df = new SimpleDateFormat("HH:mm");
        return df.parse(strDate);
    }


}
