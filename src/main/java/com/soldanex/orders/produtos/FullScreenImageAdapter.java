/*
 * Pager adapter that shows one local image per page. Each image is loaded by Picasso from an
 * absolute file path and scaled down to the screen's shorter side. Pages are their own keys:
 * instantiateItem inflates the page view, attaches it and returns it; isViewFromObject compares by
 * identity; and destroyItem detaches the view.
 */
package com.soldanex.orders.produtos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.soldanex.orders.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter {

    private Activity _activity;
    private ArrayList<String> _imagePaths;

    public FullScreenImageAdapter(Activity activity,
                                  ArrayList<String> imagePaths) {
        this._activity = activity;
        this._imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        // The page count follows the list passed to the constructor, which is held by reference.
        return this._imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because the view is added to the container explicitly further
        // down.
        View viewLayout = inflater.inflate(R.layout.fullscreen_image_item, container,
                false);

        ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);

        Display d = _activity.getWindowManager().getDefaultDisplay();
        Point deviceSize = new Point();
        d.getSize(deviceSize);

        int screenWidth = deviceSize.x;
        int screenHeight = deviceSize.y;
        // The width target is the shorter side, so 1080x1920 gives 1080 and the image fits in
        // either orientation. A height of 0 lets Picasso keep the aspect ratio.
        int larguraDesejada = screenWidth > screenHeight ? screenHeight : screenWidth;
        int alturaDesejada = 0;

        // onlyScaleDown leaves smaller images at their own size. API 21 and later use the
        // theme-aware getDrawable overload; older versions use the plain one.
        if (Build.VERSION.SDK_INT >= 21) {
            Picasso
                    .with(_activity)
                    .load("file://" + _imagePaths.get(position))
                    .resize(larguraDesejada, alturaDesejada)
                    .onlyScaleDown()
                    .placeholder(_activity.getResources().getDrawable(R.drawable.ic_camera_grey, _activity.getTheme()))
                    .error(_activity.getResources().getDrawable(R.drawable.ic_camera_grey, _activity.getTheme()))
                    .into(imgDisplay);
        } else {
            Picasso
                    .with(_activity)
                    .load("file://" + _imagePaths.get(position))
                    .resize(larguraDesejada, alturaDesejada)
                    .onlyScaleDown()
                    .placeholder(_activity.getResources().getDrawable(R.drawable.ic_camera_grey))
                    .error(_activity.getResources().getDrawable(R.drawable.ic_camera_grey))
                    .into(imgDisplay);
        }

        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of the inflated layout to be a RelativeLayout.
        container.removeView((RelativeLayout) object);

    }
}
