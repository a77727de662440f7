package com.luck.picture.lib.model;

import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the picker library's options: only the images already chosen.
 */
public class FunctionOptions {

    private List<LocalMedia> selectMedia = new ArrayList<>();

    List<LocalMedia> getSelectMedia() {
        return selectMedia;
    }

    public static class Builder {

        private List<LocalMedia> selectMedia;

        public Builder setSelectMedia(List<LocalMedia> selectMedia) {
            this.selectMedia = selectMedia;
            return this;
        }

        public FunctionOptions create() {
            FunctionOptions options = new FunctionOptions();
            if (selectMedia != null) {
                options.selectMedia = selectMedia;
            }
            return options;
        }
    }
}
