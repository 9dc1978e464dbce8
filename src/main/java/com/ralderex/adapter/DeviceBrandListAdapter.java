/*
 * Lists device brand names, one text row per GetDeviceBrandListModel, and reuses rows through a
 * holder kept as the view's tag. Both the data and the Activity used for inflating must be set
 * before the list asks for rows.
 */
package com.ralderex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralderex.model.GetDeviceBrandListModel;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class DeviceBrandListAdapter extends BaseAdapter {

    /**
     * Read directly by getCount and getView, so it must be set before the adapter is attached;
     * replacing it does not refresh the list.
     */
    private ArrayList<GetDeviceBrandListModel> brandListModels;

    private Activity context;

    public DeviceBrandListAdapter() {
        super();
    }

    public void setData(ArrayList<GetDeviceBrandListModel> brandListModels) {
        this.brandListModels = brandListModels;
    }

    public void setContent(Activity context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return brandListModels.size();
    }

    @Override
    public Object getItem(int position) {
        return brandListModels.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // Inflated with the Activity's inflater and no parent; the list attaches the returned
            // view.
            convertView = context.getLayoutInflater().inflate(R.layout.adapter_brandlist, null);

            viewHolder.txt_circle_name = (TextView) convertView.findViewById(R.id.txt_circle_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, so a reused row never keeps an earlier brand's name.
        viewHolder.txt_circle_name.setText(brandListModels.get(position).getDeviceBrandName());

        return convertView;
    }

    class ViewHolder {
        private TextView txt_circle_name;
    }


}
