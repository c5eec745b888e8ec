/*
 * Describes team info display settings: a version, a type and a selection position, plus an array
 * of display categories. Each category holds two filter arrays, and each filter has a title, an id
 * and a value. The constructors assign their arguments directly to public fields. Arrays are
 * therefore shared with the caller and not copied.
 */
package com.melvoto.android.core.config.olemiss;

public final class TeamInfoSubcategoryConfig {

    public final int version;
    public final int type;
    public final int selection_based_pos;
    public final DisplayCategory[] displayCategories;

    public TeamInfoSubcategoryConfig(final int ver,
                                     final int type,
                                     final int sel,
                                     final DisplayCategory[] dc) {

        version = ver;
        this.type = type;
        selection_based_pos = sel;
        displayCategories = dc;
    }

    public static final class DisplayCategory {

        public final String title;
        public final String type;
        public final int    id;
        /**
         * selected_filter is the only non-final field, so callers can change the chosen filter
         * after construction. Its first value is the filt constructor argument.
         */
        public int    selected_filter;
        public final Filter[] filter;
        /**
         * filter_multisports is a second filter array kept beside filter, and the constructor
         * checks neither for null.
         */
        public final Filter[] filter_multisports;

        public DisplayCategory(final String t,
                               final String tp,
                               final int id,
                               final int filt,
                               final Filter[] f,
                               final Filter[] fm) {
            title = t;
            type  = tp;
            this.id = id;
            selected_filter = filt;
            filter = f;
            filter_multisports = fm;
        }

        public static final class Filter {
            public final String title;
            public final int    id;
            public final String value;

            public Filter(final String t,
                          final int id,
                          final String v) {
                title = t;
                this.id = id;
                value = v;
            }
        }
    }
}
