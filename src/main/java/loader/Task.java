/*
 * Holds, unchanged once built, everything TaskManager needs for one load, and TaskManager reads
 * these package-private fields directly. A Builder fills them; any setter not called leaves null
 * or false.
 */
package loader;

import cache.FileCache;

import version.VersionConfig;

/**
 * One load of a config list, run by TaskManager under its key.
 */
public class Task {
    /**
     * TaskManager keeps one task per key, so a later task under the same key takes this one's
     * place and this one's result is then dropped.
     */
    final String key;
    final ConfigLoader loader;
    final VersionConfig config;
    /**
     * When null, every run calls the loader and no result is kept.
     */
    final FileCache cache;
    final boolean forceRefresh;
    /**
     * May be null, in which case TaskManager delivers nothing.
     */
    final TaskListener listener;

    private Task(Builder builder) {
        this.key = builder.key;
        this.loader = builder.loader;
        this.config = builder.config;
        this.cache = builder.cache;
        this.forceRefresh = builder.forceRefresh;
        this.listener = builder.listener;
    }

    public String getKey() {
        return key;
    }

    public static class Builder {
        private String key;
        private ConfigLoader loader;
        private VersionConfig config;
        private FileCache cache;
        private boolean forceRefresh;
        private TaskListener listener;

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setLoader(ConfigLoader loader) {
            this.loader = loader;
            return this;
        }

        public Builder setConfig(VersionConfig config) {
            this.config = config;
            return this;
        }

        public Builder setCache(FileCache cache) {
            this.cache = cache;
            return this;
        }

        /**
         * Loads again even when the cache holds a result.
         */
        public Builder setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        public Builder setListener(TaskListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No field is checked here; TaskManager calls loader.load whenever the cache gives no
         * result, so a loader is needed then.
         */
        public Task build() {
            return new Task(this);
        }
    }
}
