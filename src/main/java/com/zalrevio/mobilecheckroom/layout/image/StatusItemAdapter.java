/*
 * Backs a list view with status strings. Each row inflates activity_layout_image_item once and is
 * then reused, and only the tv_status text is set from the list entry at that position. The list
 * is held by reference, so changes to it show after the adapter is told its data changed.
 */
package com.zalrevio.mobilecheckroom.layout.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrevio.mobilecheckroom.R;

import java.util.List;

/**
 * Shows each problem status as one text row.
 */
public class StatusItemAdapter extends BaseAdapter {
    private List<String> mStatusList;
    private Context mContext;

    public StatusItemAdapter(Context context, List<String> statusList) {
        mContext = context;
        mStatusList = statusList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return mStatusList == null ? 0 : mStatusList.size();
    }

    @Override
    public String getItem(int position) {
        return mStatusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they stay stable only while the list is unchanged.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView gets a fresh inflate; a recycled row keeps its layout and just
        // gets new text.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_layout_image_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_status)).setText(getItem(position));
        return convertView;
    }
}
