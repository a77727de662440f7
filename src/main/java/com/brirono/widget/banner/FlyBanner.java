/*
 * Places a full-size ViewPager with a centred row of dots pinned 10dp above the bottom, both added
 * in code. setImagesUrl rebuilds the pages and the dots together, one dot per url. The page-change
 * listener registered once in init keeps only the dot at the current page selected.
 * ImagePagerAdapter makes one ImageView per page, has Picasso load the url into it, and removes
 * the view when the pager drops that page.
 */
package com.brirono.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播控件：ViewPager翻页，底部一排指示点
 */
public class FlyBanner extends RelativeLayout {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Drawable of every dot, normally a selector whose selected state marks the current page.
     * 0 until setIndicatorDrawable is called.
     */
    private int indicatorRes;

    /**
     * Only this two-argument constructor is defined, the one used when the view is inflated from
     * XML.
     */
    public FlyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.bottomMargin = dp2px(10);
        addView(indicatorLayout, lp);

        // Registered once here rather than in setImagesUrl, so replacing the images does not add
        // duplicate listeners.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
    }

    /**
     * Replaces the pages with one image per url and starts again at the first page.
     */
    public void setImagesUrl(List<String> urls) {
        // Copied, so later edits to the caller's list do not reach the adapter.
        imageUrls = new ArrayList<>(urls);
        // A new adapter discards the old pages. CENTER_CROP fills the banner and crops the image
        // edges.
        viewPager.setAdapter(new ImagePagerAdapter(imageUrls, ImageView.ScaleType.CENTER_CROP));
        viewPager.setCurrentItem(0);

        indicatorLayout.removeAllViews();
        // Dots are 8dp squares with 3dp of margin on each side, so neighbouring dots sit 6dp
        // apart.
        int size = dp2px(8);
        int margin = dp2px(3);
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView dot = new ImageView(getContext());
            // Without a drawable the dot stays empty; setIndicatorDrawable fills existing dots
            // later.
            if (indicatorRes != 0) {
                dot.setImageResource(indicatorRes);
            }
            LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(size, size);
            dotLp.leftMargin = margin;
            dotLp.rightMargin = margin;
            indicatorLayout.addView(dot, dotLp);
        }
        // Marks the first dot directly instead of relying on a page-change event.
        selectIndicator(0);
    }

    /**
     * 设置指示点图片，已有的指示点立即更新
     */
    public void setIndicatorDrawable(int resId) {
        indicatorRes = resId;
        // The cast holds because setImagesUrl only adds ImageViews to this layout.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(resId);
        }
    }

    /**
     * Matches by index, so a position outside the dot range leaves every dot unselected.
     */
    private void selectIndicator(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Rounds positive values to the nearest pixel: 3dp at density 1.5 is 4.5, which becomes 5.
     */
    private int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Pages of images loaded from urls; the photo pager shows its pages with it too.
     */
    public static class ImagePagerAdapter extends PagerAdapter {

        /**
         * Held by reference: the banner passes its own copy, and the photo screen passes the list
         * from its intent.
         */
        private final List<String> urls;
        private final ImageView.ScaleType scaleType;

        public ImagePagerAdapter(List<String> urls, ImageView.ScaleType scaleType) {
            this.urls = urls;
            this.scaleType = scaleType;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(scaleType);
            // Picasso loads in the background, so the page stays blank until the image arrives.
            Picasso.with(container.getContext()).load(urls.get(position)).into(imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Takes the page's view out of the pager once it is no longer kept.
            container.removeView((View) object);
        }
    }
}
