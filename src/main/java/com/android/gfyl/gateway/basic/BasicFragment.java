/*
 * Gives each fragment subclass a layout id and a one-time setup call, both made from onCreateView,
 * and keeps the host activity and the inflated root for it.
 */
package com.android.gfyl.gateway.basic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's fragments: inflates getLayout() into mContentView and hands over to initView.
 */
public abstract class BasicFragment extends Fragment {

    protected FragmentActivity mContext;
    protected View mContentView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set again each time the view is built, to the activity the fragment is attached to at
        // that moment.
        mContext = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mContentView = inflater.inflate(getLayout(), container, false);
        initView(mContentView, savedInstanceState);
        return mContentView;
    }

    protected abstract int getLayout();

    protected abstract void initView(View view, Bundle savedInstanceState);
}
