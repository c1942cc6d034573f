/*
 * Carries a layout snapshot (a timestamp plus padding, margin, x and y offsets, width and height)
 * that is assembled with the nested builder and handed on as FeedbackData.
 */
package com.elravo.adn.huichuan.data;

import com.elravo.adn.huichuan.feedback.FeedbackData;

public class AdLayout implements FeedbackData {
    public long timestamp;

    public int padding;

    public int margin;

    public int offsetX;

    public int offsetY;

    public int height;

    public int width;

    /**
     * Each setter returns the builder so calls can be chained in any order. Setting a value twice
     * keeps the last one, and any value never set stays 0.
     */
    public static class AdLayoutBuilder {
        private int padding;
        private int margin;
        private int offsetX;
        private int offsetY;
        private int height;
        private int width;
        private long timestamp;

        public AdLayoutBuilder offsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public AdLayoutBuilder offsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public AdLayoutBuilder width(int width) {
            this.width = width;
            return this;
        }

        public AdLayoutBuilder height(int height) {
            this.height = height;
            return this;
        }

        public AdLayoutBuilder margin(int margin) {
            this.margin = margin;
            return this;
        }

        public AdLayoutBuilder padding(int padding) {
            this.padding = padding;
            return this;
        }

        public AdLayoutBuilder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Copies the builder's current values into a new AdLayout on each call. The builder can be
         * reused, and later setter calls do not change layouts that were already built.
         */
        public AdLayout build() {
            AdLayout layout = new AdLayout();
            layout.offsetX = this.offsetX;
            layout.offsetY = this.offsetY;
            layout.width = this.width;
            layout.height = this.height;
            layout.margin = this.margin;
            layout.padding = this.padding;
            layout.timestamp = this.timestamp;
            return layout;
        }
    }
}
