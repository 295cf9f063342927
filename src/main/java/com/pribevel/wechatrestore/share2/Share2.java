/*
 * Callers set the file Uri, its MIME type and a chooser title on the Builder, then call build and
 * then shareBySystem. shareBySystem wraps the Uri in an ACTION_SEND intent and starts the chooser
 * from the activity the object was built with.
 */
package com.pribevel.wechatrestore.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares one file (a content Uri) with other apps through the system's ACTION_SEND.
 */
public class Share2 {

    private Activity activity;
    private String contentType;
    private Uri shareFileUri;
    private String title;
    private boolean forcedUseSystemChooser;

    /**
     * Copies every builder field once, so later builder calls do not change an already built
     * Share2.
     */
    private Share2(Builder builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.shareFileUri = builder.shareFileUri;
        this.title = builder.title;
        this.forcedUseSystemChooser = builder.forcedUseSystemChooser;
    }

    /**
     * With forcedUseSystemChooser the system chooser opens with the file.
     */
    public void shareBySystem() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(contentType);
        // The file travels as EXTRA_STREAM, so the receiving app gets a Uri to open rather than a
        // file path.
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        // Grants the receiving app read access to the Uri. Without it, the target could not open a
        // content Uri served by this app.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (forcedUseSystemChooser) {
            activity.startActivity(Intent.createChooser(shareIntent, title));
        }
    }

    public static class Builder {
        private Activity activity;
        private String contentType;
        private Uri shareFileUri;
        private String title;
        private boolean forcedUseSystemChooser;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder forcedUseSystemChooser(boolean forcedUseSystemChooser) {
            this.forcedUseSystemChooser = forcedUseSystemChooser;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
