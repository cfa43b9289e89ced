package com.renmeza.tz.dalaliapp;

/**
 * One photo of a house or plot: its id, caption and caption id, and the thumbnail and large image
 * addresses. Ids are kept as the strings the server sends.
 */
public class ImageInfo {

    private String image_id;
    private String description;
    private String desc_id;
    private String thumbnail_image_url;
    private String bigger_image_url;

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDesc_id(String desc_id) {
        this.desc_id = desc_id;
    }

    public String getThumbnail_image_url() {
        return thumbnail_image_url;
    }

    public void setThumbnail_image_url(String thumbnail_image_url) {
        this.thumbnail_image_url = thumbnail_image_url;
    }

    public String getBigger_image_url() {
        return bigger_image_url;
    }

    public void setBigger_image_url(String bigger_image_url) {
        this.bigger_image_url = bigger_image_url;
    }
}
