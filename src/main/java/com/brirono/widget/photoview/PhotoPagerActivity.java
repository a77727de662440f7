/*
 * Reuses the banner's page adapter with FIT_CENTER, so each image is shown whole rather than
 * cropped. It opens at the given index, or at 0 when the intent has none.
 */
package com.brirono.widget.photoview;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.brirono.widget.R;
import com.brirono.widget.banner.FlyBanner;

import java.util.ArrayList;

/**
 * 图片全屏浏览。Reads the urls from "photoUrlList" and the first page from "image_index".
 */
public class PhotoPagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);
        ArrayList<String> photoUrls = getIntent().getStringArrayListExtra("photoUrlList");
        int index = getIntent().getIntExtra("image_index", 0);

        ViewPager viewPager = findViewById(R.id.vp_photo_pager);
        viewPager.setAdapter(new FlyBanner.ImagePagerAdapter(photoUrls, ImageView.ScaleType.FIT_CENTER));
        // ViewPager clamps an index past the end to the last page.
        viewPager.setCurrentItem(index);
    }
}
