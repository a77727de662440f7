package com.brirono.widget.photoview;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.widget.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 图片全屏浏览。Reads the urls from "photoUrlList" and the first page from "image_index".
 */
public class PhotoPagerActivity extends AppCompatActivity {

    private ArrayList<String> photoUrls;
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);
        photoUrls = getIntent().getStringArrayListExtra("photoUrlList");
        int index = getIntent().getIntExtra("image_index", 0);

        indexView = (TextView) findViewById(R.id.tv_photo_index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_photo_pager);
        viewPager.setAdapter(new PhotoAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        viewPager.setCurrentItem(index);
        showIndex(viewPager.getCurrentItem());
    }

    /**
     * 显示当前页码，例如 2/5
     */
    private void showIndex(int position) {
        indexView.setText((position + 1) + "/" + photoUrls.size());
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Picasso.with(container.getContext()).load(photoUrls.get(position)).into(imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
