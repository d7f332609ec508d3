/*
 * Loads a remote image into an ImageView once its size is known, showing a default or error
 * drawable around the load. setImageUrl and onLayout both call loadImageIfNecessary, which cancels
 * or skips work based on the URL of the current ImageContainer. The view's width and height, minus
 * any dimension set to wrap content, become the size limits passed to the ImageLoader. The
 * listener applies the result and defers it with post when the loader answers at once during a
 * layout pass. Detaching cancels the request and clears the container, so the next layout starts a
 * fresh load.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

public class NetworkImageView extends ImageView {
    /**
     * Drawable resource shown before a load finishes or when the URL is empty; 0 means none, in
     * which case showDefaultImage clears the bitmap instead.
     */
    private int defaultImageResId;
    /**
     * Drawable resource shown when the load fails; 0 leaves whatever image is already displayed.
     */
    private int errorImageResId;
    private ImageLoader imageLoader;
    private String imageUrl;
    /**
     * Handle to the last request started for imageUrl; its request URL is compared on each call so
     * the same URL is not fetched twice.
     */
    private ImageContainer imageContainer;


    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImage) {
        this.defaultImageResId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        this.errorImageResId = errorImage;
    }

    /**
     * Sets the URL to load through the given ImageLoader, and starts the load.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.imageUrl = url;
        this.imageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    /**
     * Starts, keeps or replaces the load for imageUrl based on the current size and container, and
     * does nothing until the view has a size or wraps content in both directions.
     */
    void loadImageIfNecessary(final boolean isInLayoutPass) {
        boolean isFullyWrapContent = true;
        int width = getWidth();
        int height = getHeight();
        ScaleType scaleType = getScaleType();
        boolean wrapWidth = false;
        boolean wrapHeight = false;
        if (getLayoutParams() != null) {
            // Without layout params, neither dimension counts as wrapped.
            wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (!wrapWidth || !wrapHeight) {
            isFullyWrapContent = false;
        }
        // An unmeasured view with fixed or match-parent sizes reports 0 by 0 and is skipped here;
        // the later onLayout call retries once real sizes exist.
        if (width != 0 || height != 0 || isFullyWrapContent) {
            if (TextUtils.isEmpty(this.imageUrl)) {
                if (this.imageContainer != null) {
                    this.imageContainer.cancelRequest();
                    this.imageContainer = null;
                }
                showDefaultImage();
                return;
            }
            // A container already holding this URL means the load is running or done, so returning
            // avoids a duplicate request; a different URL is cancelled and the default image shown
            // first.
            if (this.imageContainer != null && this.imageContainer.getRequestUrl() != null) {
                if (this.imageContainer.getRequestUrl().equals(this.imageUrl)) {
                    return;
                }
                this.imageContainer.cancelRequest();
                showDefaultImage();
            }
            this.imageContainer = this.imageLoader.get(this.imageUrl, new ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (NetworkImageView.this.errorImageResId != 0) {
                        NetworkImageView.this.setImageResource(NetworkImageView.this.errorImageResId);
                    }
                }

                @Override
                public void onResponse(final ImageContainer response, boolean isImmediate) {
                    // An immediate answer inside onLayout is re-run after the layout pass through
                    // post, with isImmediate false, so the image is not set while layout is still
                    // in progress.
                    if (isImmediate && isInLayoutPass) {
                        NetworkImageView.this.post(new Runnable() {
                            public void run() {
                                onResponse(response, false);
                            }
                        });
                    } else if (response.getBitmap() != null) {
                        NetworkImageView.this.setImageBitmap(response.getBitmap());
                    } else if (NetworkImageView.this.defaultImageResId != 0) {
                        NetworkImageView.this.setImageResource(NetworkImageView.this.defaultImageResId);
                    }
                }
            }, wrapWidth ? 0 : width, wrapHeight ? 0 : height, scaleType);
        }
    }

    private void showDefaultImage() {
        if (this.defaultImageResId != 0) {
            setImageResource(this.defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    /**
     * Cancelling and nulling the container makes the next attach and layout request the image
     * again rather than finding a stale container with the same URL.
     */
    protected void onDetachedFromWindow() {
        if (this.imageContainer != null) {
            this.imageContainer.cancelRequest();
            setImageBitmap(null);
            this.imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
