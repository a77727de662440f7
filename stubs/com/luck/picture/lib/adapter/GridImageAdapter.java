package com.luck.picture.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the picker library's thumbnail row: one cell per image (loaded with Picasso) with a
 * "×" delete mark, and a trailing "+" cell while fewer than selectMax images are in the list.
 * The list is kept by reference, so the caller's removals show after its notify calls.
 */
public class GridImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PICTURE = 1;
    private static final int TYPE_ADD = 2;

    private Context context;
    private onAddPicClickListener addPicClickListener;
    private OnItemClickListener itemClickListener;
    private List<LocalMedia> list = new ArrayList<>();
    private int selectMax = 9;

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener) {
        this.context = context;
        this.addPicClickListener = addPicClickListener;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = dp(80);
        FrameLayout cell = new FrameLayout(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(dp(4), dp(4), dp(4), dp(4));
        cell.setLayoutParams(params);
        if (viewType == TYPE_ADD) {
            TextView add = new TextView(context);
            add.setText("+");
            add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            add.setTextColor(Color.GRAY);
            add.setGravity(Gravity.CENTER);
            add.setBackgroundColor(Color.parseColor("#EEEEEE"));
            cell.addView(add, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new AddHolder(cell, add);
        }
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView delete = new TextView(context);
        delete.setText("×");
        delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        delete.setTextColor(Color.WHITE);
        delete.setGravity(Gravity.CENTER);
        delete.setBackgroundColor(Color.parseColor("#99000000"));
        cell.addView(delete, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.END));
        return new PictureHolder(cell, image, delete);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddHolder) {
            final AddHolder addHolder = (AddHolder) holder;
            addHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addPicClickListener.onAddPicClick(0, addHolder.getAdapterPosition());
                }
            });
            return;
        }
        final PictureHolder pictureHolder = (PictureHolder) holder;
        LocalMedia media = list.get(position);
        String path = TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath();
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("http")) {
                Picasso.with(context).load(path).into(pictureHolder.image);
            } else {
                Picasso.with(context).load(new File(path)).into(pictureHolder.image);
            }
        } else {
            pictureHolder.image.setImageDrawable(null);
        }
        pictureHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = pictureHolder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    addPicClickListener.onAddPicClick(1, index);
                }
            }
        });
        pictureHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = pictureHolder.getAdapterPosition();
                if (itemClickListener != null && index != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(index, v);
                }
            }
        });
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static class PictureHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView delete;

        PictureHolder(View itemView, ImageView image, TextView delete) {
            super(itemView);
            this.image = image;
            this.delete = delete;
        }
    }

    private static class AddHolder extends RecyclerView.ViewHolder {

        private final TextView add;

        AddHolder(View itemView, TextView add) {
            super(itemView);
            this.add = add;
        }
    }

    public interface onAddPicClickListener {

        void onAddPicClick(int type, int position);
    }

    public interface OnItemClickListener {

        void onItemClick(int position, View v);
    }
}
