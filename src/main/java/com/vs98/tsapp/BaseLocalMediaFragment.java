/*
 * Base fragment that inflates the local_of_media_left layout, stores its RecyclerView in mediaList
 * and then calls loadMedia, so subclasses can fill the list and mediaPaths once the view exists;
 * mediaPaths starts empty for each instance.
 */
package com.vs98.tsapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLocalMediaFragment extends Fragment {
    RecyclerView mediaList;
    List<String> mediaPaths = new ArrayList<>();
    public abstract void loadMedia();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.local_of_media_left,null);
        mediaList = (RecyclerView) v.findViewById(R.id.rec_video_recyclerview);
        loadMedia();
        return v;
    }
}
