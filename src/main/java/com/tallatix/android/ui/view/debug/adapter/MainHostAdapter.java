/*
 * Feeds HostBean entries into a debug ListView, one row per host with its host text and code, and
 * marks as current the host that matches the main API host. Exceptions in getCount and getItem are
 * caught, giving 0 for a null list and null for a bad position, while getView indexes the list
 * directly. Row views are reused, with their two TextViews cached in a ViewHolder on the view tag.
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

public class MainHostAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<HostBean> hosts;

    public MainHostAdapter(Context context, List<HostBean> hosts) {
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
        // Items have no stable ids; every position returns 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.webworkdebug_mainhost_item, null);
            holder.hostText = (TextView) convertView.findViewById(R.id.tv_webworkdebug_mainhost);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_webworkdebug_mainhost_state);
            // Storing the holder on the view lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HostBean hostBean = hosts.get(position);
        if (!TextUtils.isEmpty(hostBean.getHost())) {
            // CommonUtils.getApiHost is resolved through the API source, and the row whose host
            // equals that result exactly gets the current marker.
            if (ApplicationData.instance.getApiSource().resolveHost(CommonUtils.getApiHost()).equals(hostBean.getHost())) {
                holder.hostText.setText(hostBean.getHost() + "(Current)");
            } else {
                holder.hostText.setText(hostBean.getHost());
            }
        } else {
            // A null or empty host gets a placeholder label.
            holder.hostText.setText("空");
        }

        // String concatenation turns the code into text before it reaches setText.
        holder.stateText.setText(hostBean.getCode() + "");
        return convertView;
    }

    private class ViewHolder {
        TextView hostText;
        TextView stateText;
    }

}
