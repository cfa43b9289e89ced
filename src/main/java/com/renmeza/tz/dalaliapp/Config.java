/*
 * Holds shared compile-time constants: string names for registration and push-notification events,
 * a global topic name, a preferences file name and two integer notification ids.
 */
package com.renmeza.tz.dalaliapp;

public class Config {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String PUSH_NOTIFICATION_READER = "pushNotificationReader";
    public static final String PUSH_NOTIFICATION_JOINED_USER = "pushNotificationJoinUser";
    public static final String PUSH_NOTIFICATION_NEW_PLOT_ADDED = "new_plot_added";
    public static final String PUSH_NOTIFICATION_NEW_HOUSE_ADDED = "new_house_added";
    public static final String PUSH_NOTIFICATION_NEW_PLOT_ORDER_ADDED = "new_plot_order";
    public static final String PUSH_NOTIFICATION_NEW_HOUSE_ORDER = "new_house_order";
    public static final String PUSH_NOTIFICATION_NEW_STREET_ADDED = "new_street_added";
    public static final String PUSH_NOTIFICATION_NEW_DALALI_ADDED = "new_dalali_added";


    public static final String TOPIC_GLOBAL = "global";

    /**
     * This preferences file name differs from "user_profile", so anything stored under it stays
     * apart from CacheUserProfile's keys.
     */
    public static final String SHARED_PREF = "ah_firebase";

    /**
     * The two ids are distinct (100 and 101), so code that uses them as keys can keep the two
     * kinds of item apart.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
}
