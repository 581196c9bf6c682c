/*
 * Stand-in for the kbeanie multipicker's ChosenVideo (not served): a chosen video file with its
 * path and, when the picker made them, its preview images.
 */
package com.kbeanie.multipicker.api.entity;

public class ChosenVideo {
    private String originalPath;
    private String previewThumbnail;
    private String previewThumbnailSmall;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getPreviewThumbnail() {
        return previewThumbnail;
    }

    public void setPreviewThumbnail(String previewThumbnail) {
        this.previewThumbnail = previewThumbnail;
    }

    public String getPreviewThumbnailSmall() {
        return previewThumbnailSmall;
    }

    public void setPreviewThumbnailSmall(String previewThumbnailSmall) {
        this.previewThumbnailSmall = previewThumbnailSmall;
    }
}
