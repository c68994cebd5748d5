/*
 * Holds a folder cell on the shelf grid (frame, update badge and folder name). Taps and long
 * presses on the whole cell become onFolderClick and onFolderLongClick, carrying the position
 * saved in bind. Both handlers do nothing while the listener is null.
 */
package com.tallatix.android.ui.view.homepage.adapter.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ui.view.homepage.shelf.BookShelfAdapter.ItemActionListener;

/**
 * 功能介绍 含文件夹的界面
 */

public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public FrameLayout folderLayout ;
    public TextView hasUpdate;
    public TextView folderName;
    private ItemActionListener listener;
    private int position ;

    public FolderViewHolder(View itemView) {
        super(itemView);
        folderLayout = (FrameLayout) itemView.findViewById(R.id.folder_layout);
        hasUpdate= (TextView) itemView.findViewById(R.id.has_update);
        folderName = (TextView) itemView.findViewById(R.id.folder_name);
    }

    /**
     * Must run on each bind, because the cached position is what both callbacks report.
     */
    public void bind(int position , ItemActionListener listener){
        this.position = position ;
        this.listener = listener ;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener!=null)
            listener.onFolderClick(position);
    }

    @Override
    public boolean onLongClick(View v) {
        if(listener!=null)
            listener.onFolderLongClick(position);
        // Returning true consumes the long press, which suppresses the click that would otherwise
        // follow it.
        return true;
    }
}
