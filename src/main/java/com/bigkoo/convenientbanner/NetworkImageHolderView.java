package com.bigkoo.convenientbanner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.bellatro.cn.R;

import com.bigkoo.convenientbanner.adapter.CBPageAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One banner page: an ImageView showing the image at the page's URL, loaded with Universal Image
 * Loader (whose options the banner screens set up, with banner_moren for an empty URL).
 * banner_moren is also shown while the image loads.
 */
public class NetworkImageHolderView implements CBPageAdapter.Holder<String> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        imageView.setImageResource(R.drawable.banner_moren);
        ImageLoader.getInstance().displayImage(data, imageView);
    }
}
