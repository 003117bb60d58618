/*
 * A list adapter over a list of positions that it keeps by reference. Each row inflates
 * activity_layout_image_item once and reuses it, and the position's name goes into tv_status.
 * Changes to the caller's list show up after notifyDataSetChanged.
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
import com.zalrevio.mobilecheckroom.entity.Position;

import java.util.List;

/**
 * Shows each position's name as one text row.
 */
public class PositionItemAdapter extends BaseAdapter {
    private List<Position> mPositionList;
    private Context mContext;

    public PositionItemAdapter(Context context, List<Position> positionList) {
        mContext = context;
        mPositionList = positionList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; the list never calls getView or getItem for a position past
        // this count, so they do not need a null check.
        return mPositionList == null ? 0 : mPositionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPositionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With no parent passed, the row root's layout params are ignored, which the lint
            // suppression above allows.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_layout_image_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_status)).setText(mPositionList.get(position).getName());
        return convertView;
    }
}
