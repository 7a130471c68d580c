/*
 * Pages through a game's images in a ViewPager, one center-cropped ImageView per page loaded by
 * Universal Image Loader. With a video URL, the thumbnail takes page 0 and tapping it opens the
 * video through an ACTION_VIEW intent; without one, the pages are only the screenshots.
 */
package com.galdano.sdk.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** The game's gallery: the video's thumbnail first (opening the video) when there is one, then the screenshots. */
public class GameDetailGalleryPagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final List<String> images = new ArrayList<String>();
    private final String videoUrl;

    public GameDetailGalleryPagerAdapter(Activity activity, List<String> screenshots, String thumb, String videoUrl) {
        this.activity = activity;
        this.videoUrl = videoUrl;
        // The thumbnail is added only when there is a video, so page 0 is the video page exactly
        // when videoUrl is set. Example: a video and three screenshots give four pages.
        if (videoUrl != null) {
            images.add(thumb);
        }
        if (screenshots != null) {
            images.addAll(screenshots);
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so matching is by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(images.get(position), image);
        if (videoUrl != null && position == 0) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
                }
            });
        }
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
