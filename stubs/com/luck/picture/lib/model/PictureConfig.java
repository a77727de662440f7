package com.luck.picture.lib.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the picker library's entry point. openPhoto lists the .jpg/.jpeg/.png files in
 * the public Pictures folder in a multi-choice dialog; preview hands the image to the system
 * viewer.
 */
public class PictureConfig {

    private static PictureConfig instance;

    private FunctionOptions options = new FunctionOptions();

    private PictureConfig() {
    }

    public static PictureConfig getInstance() {
        if (instance == null) {
            instance = new PictureConfig();
        }
        return instance;
    }

    public PictureConfig init(FunctionOptions options) {
        this.options = options;
        return this;
    }

    /**
     * 选择图片。确定后回调整个选择：原有的非本文件夹图片（如网络图片）在前，勾选的文件在后
     */
    public void openPhoto(Activity activity, final OnSelectResultCallback callback) {
        final List<LocalMedia> selected = options.getSelectMedia();
        final List<File> images = listImages();
        String[] names = new String[images.size()];
        final boolean[] checked = new boolean[images.size()];
        for (int i = 0; i < images.size(); i++) {
            names[i] = images.get(i).getName();
            checked[i] = isSelected(selected, images.get(i).getAbsolutePath());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("选择图片")
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<LocalMedia> result = new ArrayList<>();
                        for (LocalMedia media : selected) {
                            if (!isInFolder(images, media)) {
                                result.add(media);
                            }
                        }
                        for (int i = 0; i < images.size(); i++) {
                            if (checked[i]) {
                                String path = images.get(i).getAbsolutePath();
                                LocalMedia media = new LocalMedia();
                                media.setPath(path);
                                media.setCompressPath(path);
                                media.setType(1);
                                result.add(media);
                            }
                        }
                        callback.onSelectSuccess(result);
                    }
                })
                .setNegativeButton("取消", null);
        if (images.isEmpty()) {
            builder.setMessage("没有找到图片");
        }
        builder.show();
    }

    public void externalPicturePreview(Activity activity, int position, List<LocalMedia> medias) {
        LocalMedia media = medias.get(position);
        String url = TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath();
        Uri uri;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            uri = Uri.parse(url);
        } else {
            uri = Uri.fromFile(new File(url));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        activity.startActivity(intent);
    }

    private List<File> listImages() {
        List<File> images = new ArrayList<>();
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = folder.listFiles();
        if (files == null) {
            return images;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                images.add(file);
            }
        }
        return images;
    }

    private boolean isSelected(List<LocalMedia> selected, String path) {
        for (LocalMedia media : selected) {
            if (isFile(media, path)) {
                return true;
            }
        }
        return false;
    }

    private boolean isInFolder(List<File> images, LocalMedia media) {
        for (File image : images) {
            if (isFile(media, image.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    private boolean isFile(LocalMedia media, String path) {
        return path.equals(media.getPath()) || path.equals(media.getCompressPath());
    }

    public interface OnSelectResultCallback {

        void onSelectSuccess(LocalMedia media);

        void onSelectSuccess(List<LocalMedia> medias);
    }
}
