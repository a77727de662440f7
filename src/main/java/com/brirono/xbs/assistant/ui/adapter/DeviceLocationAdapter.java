/*
 * A RecyclerView adapter that shows one image per URL in imageUrls, loading each with a
 * placeholder drawable. Tapping an image opens PhotoPagerActivity with the whole URL list and the
 * tapped index. The framework's onCreateViewHolder and onBindViewHolder only delegate to
 * createHolder and bindHolder. The list is held by reference and this class offers no setter, so
 * any change to it must be followed by a notify call from outside.
 */
package com.brirono.xbs.assistant.ui.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirono.widget.photoview.PhotoPagerActivity;
import com.brirono.xbs.assistant.R;
import com.brirono.xbs.assistant.util.ImageLoader;

import java.util.ArrayList;

public class DeviceLocationAdapter extends RecyclerView.Adapter {

    private AppCompatActivity activity;
    /**
     * Kept as an ArrayList because putStringArrayListExtra accepts only that type, letting the
     * same list be handed straight to the pager.
     */
    private ArrayList<String> imageUrls;

    public DeviceLocationAdapter(AppCompatActivity activity, ArrayList<String> imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
    }

    public DeviceLocationHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device_location, parent, false);
        return new DeviceLocationHolder(view);
    }

    public void bindHolder(DeviceLocationHolder holder, final int position) {
        // The placeholder is fetched again on every bind and shows while the URL loads.
        final Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.img_holder_banner);
        final String url = imageUrls.get(position);
        ImageLoader.loadImageWithPlaceholder(activity, url, drawable, holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PhotoPagerActivity.class);
                intent.putStringArrayListExtra("photoUrlList", imageUrls);
                // The position is captured at bind time. For example, with three URLs, tapping the
                // second image sends index 1 along with all three URLs.
                intent.putExtra("image_index", position);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DeviceLocationHolder
        // instances.
        bindHolder((DeviceLocationHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class DeviceLocationHolder extends RecyclerView.ViewHolder {

        private final ImageView image;

        public DeviceLocationHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_device_location);
        }
    }

}
