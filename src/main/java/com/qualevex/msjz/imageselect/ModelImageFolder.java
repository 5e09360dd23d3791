package com.qualevex.msjz.imageselect;

import java.util.List;

/**
 * A folder of local pictures. The image list is kept by reference, because the loader keeps
 * adding to it after setImages.
 */
public class ModelImageFolder {
    private String name;
    private List<String> images;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    /**
     * The label shown for the folder, by the same rule as AdapterLocalImageFilterList.
     */
    public String getDisplayName() {
        // Needs a non-null name. Case is ignored, and "camera" is tested first, so a name holding
        // both words shows as 照片.
        String lower = name.toLowerCase();
        if (lower.contains("camera")) {
            return "照片";
        } else if (lower.contains("screenshot")) {
            return "截图";
        }
        return name;
    }
}
