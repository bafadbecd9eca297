/*
 * Gives fragments a three-step load cycle run through an AsyncTask: a pre step and a post step on
 * the main thread, around a background step. onCreateView inflates the subclass layout into
 * rootView and starts the first load with the reserved tag, which routes to the abstract
 * onPreLoad, onBackgroundLoad and onPostLoad. Any other tag passed to loadData routes to the Tag
 * hooks, which do nothing unless overridden.
 */
package com.vs98.tsapp.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected Activity activity;
    protected View rootView;

    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached in onCreate so the load hooks can reach the host activity; it is null before
        // then.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, and rootView is set before the first load starts,
        // so every hook can look up views in it.
        rootView = inflater.inflate(getLayoutId(), null);
        loadData("tag_first_loading");
        return rootView;
    }

    protected abstract void onPreLoad();

    protected abstract void onBackgroundLoad();

    protected abstract void onPostLoad();

    protected void onPreLoadTag(String tag) {

    }

    protected void onBackgroundLoadTag(String tag) {

    }

    protected void onPostLoadTag(String tag) {

    }

    /**
     * Each call starts a new AsyncTask. The tag is compared by string equality, so only the exact
     * string tag_first_loading selects the abstract hooks.
     */
    protected void loadData(final String tag) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                if ("tag_first_loading".equals(tag)) {
                    onPreLoad();
                } else {
                    onPreLoadTag(tag);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                if ("tag_first_loading".equals(tag)) {
                    onBackgroundLoad();
                } else {
                    onBackgroundLoadTag(tag);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void voids) {
                if ("tag_first_loading".equals(tag)) {
                    onPostLoad();
                } else {
                    onPostLoadTag(tag);
                }
            }
        }.execute();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
