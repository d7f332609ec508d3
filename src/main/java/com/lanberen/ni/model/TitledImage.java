/*
 * Immutable pair of a category title and a drawable name; CategoryAdapter looks the name up, and a
 * name that no drawable has leaves the card without an image.
 */
package com.lanberen.ni.model;

/**
 * A category: its title and the name of the app drawable that shows it.
 */
public class TitledImage {

    private String title;
    private String image;

    public TitledImage(String title, String image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
