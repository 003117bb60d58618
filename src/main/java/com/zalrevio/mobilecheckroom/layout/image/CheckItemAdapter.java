/*
 * List adapter that shows each PositionCheckItem's name in a single TextView per row. Rows are
 * reused through a ViewHolder stored in the view tag, so each layout is inflated and looked up
 * once.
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
import com.zalrevio.mobilecheckroom.entity.PositionCheckItem;

import java.util.ArrayList;
import java.util.List;

public class CheckItemAdapter extends BaseAdapter {
    private List<PositionCheckItem> mCheckList = null;
    private Context mContext;

    public CheckItemAdapter(Context context, List<PositionCheckItem> checkList) {
        mContext = context;
        mCheckList = checkList;
    }

    /**
     * Only swaps the list reference; the list view shows the new items once the caller notifies
     * the adapter.
     */
    public void setCheckItem(List<PositionCheckItem> mCheckList) {
        this.mCheckList = mCheckList;
    }

    @Override
    public int getCount() {
        // A null list is replaced by an empty one, so the count is 0 and getItem and getView are
        // not called on null.
        if (mCheckList == null) mCheckList = new ArrayList<>();
        return mCheckList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCheckList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        PositionCheckItem item = mCheckList.get(position);
        // A new row is inflated without a parent (the lint warning is suppressed), and its holder
        // is cached in the tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_layout_image_item, null);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text is set on every call, including for reused rows, so a recycled row never keeps the
        // previous item's name.
        holder.tvStatus.setText(item.getItemName());
        return convertView;
    }

    static final class ViewHolder {
        TextView tvStatus;
    }
}
