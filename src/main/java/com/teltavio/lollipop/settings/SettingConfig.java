package com.teltavio.lollipop.settings;

/**
 * Settings list configuration of the older settings screens.
 */
public class SettingConfig {

    /**
     * The row kinds of SettingAdapter; a row's view type is its ordinal.
     */
    public enum SettingItemType {
        CATEGORY,
        SUB_TITLE,
        NORMAL,
        SWITCH,
        TITLE_EXTEND,
        ACCOUNT_INFO,
        EDIT;

        /**
         * The type whose ordinal is the given view type.
         */
        public static SettingItemType valueOf(int viewType) {
            return values()[viewType];
        }
    }
}
