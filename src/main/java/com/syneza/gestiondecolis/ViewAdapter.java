/*
 * Pager adapter that shows one image per URL. Each page is a new ImageView that Picasso fills from
 * imageUrls[position], resized to fit the view's bounds. Pages are added to the container when
 * instantiated and removed when destroyed. The view itself is returned as the page key, so
 * isViewFromObject compares by identity.
 */
package com.syneza.gestiondecolis;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

public class ViewAdapter extends PagerAdapter {

    private Context context;
    private String[] imageUrls;

    ViewAdapter(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        Picasso.get().load(imageUrls[position]).fit().into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
