package com.qualevex.msjz.imageupload;

/**
 * A scaled copy of a picture, ready for upload: its path and its size in pixels.
 */
public class ModelScaledImage {
    /**
     * The sizes describe the scaled file at imgPath, not the source picture; the setters don't
     * keep them in step.
     */
    private int imgWidth;
    private int imgHeight;
    private String imgPath;

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
