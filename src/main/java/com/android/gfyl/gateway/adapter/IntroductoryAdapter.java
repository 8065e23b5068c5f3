/*
 * Pages through a list of introduction images. Each image is loaded from BuildConfig.IMAGE_PATH
 * followed by the image's group, a slash and its path. Only the last page shows a start button;
 * tapping it writes false to the ok flag in the name preferences file and then opens MainActivity.
 * Pages are views that are added to the container when created and removed when destroyed, and
 * each page view is its own key object.
 */
package com.android.gfyl.gateway.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.activity.MainActivity;
import com.android.gfyl.gateway.entity.IImageInfo;
import com.android.gfyl.library.BuildConfig;
import com.android.gfyl.library.utils.LoadImageUtils;

import java.util.List;

public class IntroductoryAdapter extends PagerAdapter {

    private List<IImageInfo> list;
    private Context mContext;

    public IntroductoryAdapter(Context context, List<IImageInfo> list) {
        this.list = list;
        this.mContext = context;
    }

    public void setList(List<IImageInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = View.inflate(mContext, R.layout.introductory_a, null);
        ImageView imageView = view.findViewById(R.id.i_img);
        // For example group g and path p.png load IMAGE_PATH, then g/p.png, with nothing between
        // IMAGE_PATH and g.
        LoadImageUtils.LoadImage(imageView, BuildConfig.IMAGE_PATH + list.get(position).getDocGroup() + "/" + list.get(position).getDocPath());
        TextView start = view.findViewById(R.id.tv_start);
        // For a three-page list only position 2 shows the button and gets the click handler.
        if (position == list.size() - 1) {
            start.setVisibility(View.VISIBLE);
            start.setOnClickListener(new View.OnClickListener() { //该应用进入主页
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor edit = mContext.getSharedPreferences("name", Context.MODE_PRIVATE).edit();
                    edit.putBoolean("ok", false);
                    // apply saves the flag in the background, so the activity starts without
                    // waiting for the write.
                    edit.apply();
                    mContext.startActivity(new Intent(mContext, MainActivity.class));
                }
            });
        }
        // The page must be added here because the pager only keeps the returned object, not the
        // view.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This works because instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
