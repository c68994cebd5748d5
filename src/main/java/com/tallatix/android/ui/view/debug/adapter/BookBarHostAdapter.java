/*
 * Feeds a list of HostBean entries into a debug ListView, one row per host showing its host text
 * and its code. getCount and getItem catch any exception, so a null list counts as empty and an
 * out-of-range position gives null, while getView indexes the list directly. Each row compares its
 * host with the book-bar address as the API source resolves it, and marks the match as current.
 * Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.tallatix.android.ui.view.debug.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.model.json.HostBean;

import java.util.List;

public class BookBarHostAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<HostBean> hosts;

    public BookBarHostAdapter(Context context, List<HostBean> hosts) {
        this.context = context;
        this.hosts = hosts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        try {
            return hosts.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        try {
            return hosts.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Items have no stable ids; every position reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.webworkdebug_bookbarhost_item, null);
            holder.hostText = (TextView) convertView.findViewById(R.id.tv_webworkdebug_bookbarhost);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_webworkdebug_bookbarhost_state);
            // The holder rides on the view tag, so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HostBean hostBean = hosts.get(position);
        if (!TextUtils.isEmpty(hostBean.getHost())) {
            // The current host is the book-bar address string resource, passed through
            // CommonUtils.resolveAddress and then the API source's resolveHost; only an exact
            // string match gets the current marker.
            if (ApplicationData.instance.getApiSource().resolveHost(CommonUtils.resolveAddress(CommonUtils.getString(R.string.bookBarAddress))).equals(hostBean.getHost())) {
                holder.hostText.setText(hostBean.getHost() + "(Current)");
            } else {
                holder.hostText.setText(hostBean.getHost());
            }
        } else {
            // A null or empty host shows a placeholder label instead of blank text.
            holder.hostText.setText("空");
        }
        // String concatenation turns the code into text, so a numeric code is not taken by setText
        // as a resource id.
        holder.stateText.setText(hostBean.getCode() + "");

        return convertView;
    }

    private class ViewHolder {
        TextView hostText;
        TextView stateText;
    }
}
