package com.velnenor.smartwear.swr30;

/**
 * Convenience class for accessing source code resources in the SW SDK.
 */
public final class R {
    private R() {
    }

    /**
     * Convenience class for accessing source code string resources in the SW SDK.
     */
    public static final class string {
        private string() {
        }

        /**
         * Application name.
         */
        public static final int app_name = 2131689883;
    }

    /**
     * Convenience class for accessing source code dimension resources in the SW SDK.
     */
    public static final class dimen {
        private dimen() {
        }

        /**
         * The longest display size.
         */
        public static final int swr30_display_size_longest = 2131165713;

        /**
         * The shortest display size.
         */
        public static final int swr30_display_size_shortest = 2131165714;

        /**
         * The large text size used for text rendering on the display.
         */
        public static final int swr30_text_size_large = 2131165715;

        /**
         * The medium text size used for text rendering on the display.
         */
        public static final int swr30_text_size_medium = 2131165716;

        /**
         * The small text size used for text rendering on the display.
         */
        public static final int swr30_text_size_small = 2131165717;
    }

    /**
     * Convenience class for accessing source code attribute resources in the SW SDK.
     */
    public static final class attr {
        private attr() {
        }

        /**
         * Label for the control.
         */
        public static final int swr30ControlLabel = 2130968978;

        /**
         * Name of the control.
         */
        public static final int swr30ControlName = 2130968979;

        /**
         * Preview image of the control.
         */
        public static final int swr30ControlPreviewImage = 2130968980;

        /**
         * Whether the control only supports one open instance at a time.
         */
        public static final int swr30ControlSingleInstance = 2130968981;

        /**
         * Image shown when the control is opened.
         */
        public static final int swr30ControlStartImage = 2130968982;

        /**
         * Minimum API version required for the extension.
         */
        public static final int swr30ExtensionMinApiVersion = 2130968983;
    }

    /**
     * Convenience class for accessing source code styleable resources in the SW SDK.
     */
    public static final class styleable {
        private styleable() {
        }

        /**
         * See {@link attr#swr30ControlLabel}.
         */
        public static final int SWR30Attrs_swr30ControlLabel = 0;

        /**
         * See {@link attr#swr30ControlName}.
         */
        public static final int SWR30Attrs_swr30ControlName = 1;

        /**
         * See {@link attr#swr30ControlPreviewImage}.
         */
        public static final int SWR30Attrs_swr30ControlPreviewImage = 2;

        /**
         * See {@link attr#swr30ControlSingleInstance}.
         */
        public static final int SWR30Attrs_swr30ControlSingleInstance = 3;

        /**
         * See {@link attr#swr30ControlStartImage}.
         */
        public static final int SWR30Attrs_swr30ControlStartImage = 4;

        /**
         * See {@link attr#swr30ExtensionMinApiVersion}.
         */
        public static final int SWR30Attrs_swr30ExtensionMinApiVersion = 5;

        /**
         * All styleable properties.
         */
        public static final int[] SWR30Attrs = new int[] {
                2130968978,
                2130968979,
                2130968980,
                2130968981,
                2130968982,
                2130968983
        };
    }
}
