/*
 * Plain data holders grouped as static nested classes with public fields and no behavior; only
 * Category has a constructor. FavorActivity matches the id of WP records in AppData.wallpapers
 * against stored favorites.
 */
package com.jallezo.livewallpaper.dandelion;

public class DataClass {
    public static class Settings {
        public String app_key;
        public String wp_prefix;
        public String wp_link;
        public String lwp_prefix;
        public String lwp_link;
    }

    public static class WP {
        public String id;
        public String category;
        public String featured;
        public String credit;
        public int isNew;
        public String popular;
    }

    public static class Category {
        public String id;
        public int title;
        public int image;

        /**
         * Category's title and image are ints, unlike the string ids, and the constructor sets all
         * three.
         */
        public Category(String id, int title, int image) {
            this.id = id;
            this.title = title;
            this.image = image;
        }
    }

    public static class LWP {
        public String id;
        public String link;
    }
}
