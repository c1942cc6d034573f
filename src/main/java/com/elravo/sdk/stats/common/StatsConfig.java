/*
 * Holds a stats manager's buffering, saving and upload settings with their defaults, plus sampling
 * rules fixed at construction. The Builder fills a config whose rules are null. setSettings copies
 * every setting except the rules from such a config into this one, so a config created with rules
 * takes settings built later. The Builder returns the very instance it edits, so setter calls
 * after build still change that config.
 */
package com.elravo.sdk.stats.common;

/**
 * How a stats manager buffers, saves and uploads: its directory under files/, upload url, sizes and intervals
 * (seconds). The sampling rules come with the config at construction; configure() sets the rest.
 */
public class StatsConfig {

    private final String rulesJson;
    private String dataDir;
    private String uploadUrl;
    private int delFileCount = 20;
    /**
     * With the default 2048 KB, a data file grows to about 2 MB before saving starts a new one.
     */
    private int uploadMaxLength = 2048;
    private int fileCount = 100;
    private int saveInterval = 60;
    /**
     * Age limit in days; listing data files deletes any last modified before it.
     */
    private int days = 7;
    private int uploadInterval = 60;
    /**
     * Exposed as getMaxCount.
     */
    private int saveCount = 50;
    /**
     * Empty means uploading stays on.
     */
    private String uploadSwitch = "";
    private int taskTime = 10;

    public StatsConfig(String rulesJson) {
        this.rulesJson = rulesJson;
    }

    public void setSettings(StatsConfig settings) {
        // The argument's own rules are ignored, and this config keeps the rules it was created
        // with.
        dataDir = settings.dataDir;
        uploadUrl = settings.uploadUrl;
        delFileCount = settings.delFileCount;
        uploadMaxLength = settings.uploadMaxLength;
        fileCount = settings.fileCount;
        saveInterval = settings.saveInterval;
        days = settings.days;
        uploadInterval = settings.uploadInterval;
        saveCount = settings.saveCount;
        uploadSwitch = settings.uploadSwitch;
        taskTime = settings.taskTime;
    }

    public String getRulesJson() {
        return rulesJson;
    }

    public String getDataDir() {
        return dataDir;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    /** How many old files are deleted at once when there are more than getFileCount(). */
    public int getDelFileCount() {
        return delFileCount;
    }

    /** Largest size of one data file, in KB. */
    public int getUploadMaxLength() {
        return uploadMaxLength;
    }

    /**
     * Above this many files, saving deletes getDelFileCount of the oldest, but always keeps at
     * least one.
     */
    public int getFileCount() {
        return fileCount;
    }

    public int getSaveInterval() {
        return saveInterval;
    }

    public int getDays() {
        return days;
    }

    public int getUploadInterval() {
        return uploadInterval;
    }

    /** More buffered records than this are saved at once. */
    public int getMaxCount() {
        return saveCount;
    }

    /** "0" turns uploading off. */
    public boolean isUploadEnabled() {
        // Null, empty or any value except "0" enables uploading.
        return !"0".equals(uploadSwitch);
    }

    /** Timeout of one upload, in seconds. */
    public int getTaskTime() {
        return taskTime;
    }

    public static class Builder {
        /**
         * The rules are null, so a built config carries only settings.
         */
        private final StatsConfig config = new StatsConfig(null);

        public Builder setDataDir(String dataDir) {
            config.dataDir = dataDir;
            return this;
        }

        public Builder setUploadUrl(String uploadUrl) {
            config.uploadUrl = uploadUrl;
            return this;
        }

        public Builder setDelFileCount(int count) {
            config.delFileCount = count;
            return this;
        }

        public Builder setUploadMaxLength(int length) {
            config.uploadMaxLength = length;
            return this;
        }

        public Builder setFileCount(int count) {
            config.fileCount = count;
            return this;
        }

        public Builder setSaveInterval(int seconds) {
            config.saveInterval = seconds;
            return this;
        }

        public Builder setDays(int days) {
            config.days = days;
            return this;
        }

        public Builder setUploadInterval(int seconds) {
            config.uploadInterval = seconds;
            return this;
        }

        public Builder setSaveCount(int count) {
            config.saveCount = count;
            return this;
        }

        public Builder setUploadSwitch(String uploadSwitch) {
            // Null becomes empty, which keeps uploading on.
            config.uploadSwitch = uploadSwitch == null ? "" : uploadSwitch;
            return this;
        }

        public Builder setTaskTime(int seconds) {
            config.taskTime = seconds;
            return this;
        }

        public StatsConfig build() {
            // This returns the builder's single instance, so calling build twice gives the same
            // object.
            return config;
        }
    }
}
