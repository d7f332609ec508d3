/*
 * Mutable data holder for one channel entry. The list screens and adapters fill it through the
 * setters and read it back through the getters. Every field stays null until it is set, and the
 * adapters pass videoType and id on to DetailsActivity.
 */
package com.lanberen.ni.model;

/**
 * One channel of a list: its title, poster image URL, video type (sent as "vType") and id.
 */
public class ChannelItem {

    private String title;
    private String imageUrl;
    private String videoType;
    private String id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
