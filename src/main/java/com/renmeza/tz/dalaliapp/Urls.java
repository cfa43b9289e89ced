/*
 * Collects the network addresses the app calls: one absolute Firebase Cloud Messaging send
 * address, one null entry, and many backend script and image-folder addresses, each built by
 * appending a relative path to the private Server base. Every value is fixed once the class
 * initializes. Moving to another backend host therefore means editing Server alone, since the
 * Server-based constants pick it up when the class loads. The class holds no methods or mutable
 * public state; callers only read these strings and, for the folder entries, append a file name.
 */
package com.renmeza.tz.dalaliapp;

public class Urls {

    /**
     * Absolute address of the public Firebase Cloud Messaging send endpoint. It is not built on
     * Server, so changing the backend host leaves it untouched.
     */
    public static final String POST_FCM_FIREBASE = "https://fcm.googleapis.com/fcm/send";

    /**
     * Base prefix for every relative constant below. It must stay declared above them: static
     * initializers run in textual order, and naming it by simple name in an earlier initializer
     * would not compile. Because it is not final, assigning it a new value at run time would not
     * change constants that were already computed.
     */
    private static String Server = "http://dalali-api.example/dapp/api/";

    /**
     * Since Server is not a compile-time constant, this sum is evaluated during class
     * initialization rather than inlined. The result is Server followed by request_code.php, and
     * the same pattern holds for each script entry that follows.
     */
    public static final String DEFAULT_REQUEST_CODE_POST_URL = Server + "request_code.php";

    public static final String DEFAULT_VERIFIE_CODENUMBER_POST_URL = Server + "verifie_code_number.php";

    public static final String DEFAULT_REQUEST_NEW_CODE_URL = Server + "request_new_code.php";

    public static final String DEFAULT_ADD_USER_URL = Server + "add_user.php";

    public static final String DEFAULT_ADD_HOUSE_DETAILS_URL = Server + "add_house_detail.php";

    public static final String DEFAULT_ADD_LOCATION_URL = Server + "add_location.php";

    public static final String DEFAULT_ADD_RENT_URL = Server + "add_rent.php";


    public static final String DEFAULT_ADD_GALLARY_IMAGE_URL = Server  + "add_gallary_image.php";

    /**
     * Has no trailing slash, so a caller must insert one before a file name. Server plus gallery
     * plus a.jpg would otherwise run together as galleria.jpg-style text, not gallery/a.jpg.
     */
    public static final String DEFAULT_LARGE_IMAGE_GALLARY__URL = Server  + "gallery";


    /**
     * Like the large-gallery entry above, this ends without a slash, unlike IMAGE_GID_URL, which
     * ends with one.
     */
    public static final String DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL = Server  + "gallery/thumbnail";



    public static final String DEFAULT_DELETE_IMAGE_URL = Server + "delete_image.php";

    public static final String DEFAULT_GET_IMAGES_GALLARY_URL = Server + "get_images_gallary.php";


    public static final String DEFAULT_GET_IMAGE_DESCRIPTION = Server + "get_image_description.php";


    public static final String DEFAULT_UPDATE_HOUSE_DETAILS_URL = Server + "update_house_details.php";

    public static final String DEFAULT_UPDATE_HOUSE_LOCATION_URL = Server + "update_location_house.php";

    public static final String DEFAULT_UPDATE_HOUSE_RENT_URL = Server + "update_house_rent.php";

    public static final String DEFAULT_UPDATE_USERNAME_URL = Server + "update_username.php";

    public static final String DEFAULT_DELETE_POST_URL = Server + "delete_post.php";

    public static final String DEFAULT_DELETE_PLOT_URL = Server + "delete_kiwanja.php";

    public static final String DEFAULT_REMOVE_ACCOUNT_URL = Server + "remove_account.php";



    public static final String DEFAULT_UPDATE_IMG_PROFILE_URL = Server + "add_image_profile.php";

    public static final String  DEFAULT_DELETE_USER_PROFILE = Server + "delete_user_profile_image.php";

    public static final String DEFAULT_SELECT_USER_HOUSES_URL = Server + "select_user_house.php";

    public static final String DEFAULT_LOGIN_POST_URL = Server + "login.php";

    public static final String DEFAULT_ADD_CLIENT_URL = Server + "add_client.php";

    public static final String DEFAULT_CHANGE_PASSWORD_URL = Server + "change_password.php";


    public static final String  DEFAULT_SOLD_POST_URL = Server + "sold.php";


    public static final String  DEFAULT_COUNT_HOUSE_PER_USER_URL = Server + "count_house_per_user.php";



    /**
     * Unlike every other constant here, this holds null, so code that reads it receives no address
     * and string concatenation with it yields the text null.
     */
    public static final String DEFAULT_IMAGE_URL = null;

    public static final String DEFAULT_LOAD_ADDRESS = Server + "get_all_streets.php";

    public static final String DEFAULT_SELECT_USER_BY_STREET = Server + "get_users_by_street.php";

    /**
     * Ends with a slash, so a file name can be appended directly: adding x.jpg gives Server
     * followed by images/thumbnail_images/x.jpg.
     */
    public static final String  IMAGE_THUMBNAIL_URL = Server + "images/thumbnail_images/";

    /**
     * This folder path is spelled gallary, while DEFAULT_THUMBNAIL_IMAGE_GALLARY__URL uses
     * gallery, so the two point at different server folders and are not interchangeable.
     */
    public static final String  IMAGE_GID_URL = Server + "gallary/thumbnail/";

    /**
     * Full-size counterpart of IMAGE_GID_URL under the same gallary folder. It also ends with a
     * slash, so a file name can be appended as is.
     */
    public static final String  IMAGE_GID_BIG_URL = Server + "gallary/";

    public static final String IMAGE_MEDIUM_THUMBNAIL_URL  = Server + "images/";

    /**
     * Ends without a slash, so callers must add one before the image file name, as with
     * IMAGE_PROFILE_LARGE_URL below.
     */
    public static final String IMAGE_PROFILE_THUMBNAIL_URL = Server + "images_profile/thumbnail";

    /**
     * Same rule as the thumbnail entry: the value stops at images_profile, so a separator is
     * needed before any file name.
     */
    public static final String IMAGE_PROFILE_LARGE_URL = Server + "images_profile";

    public static final String DEFAULT_LOAD_HOUSE_IN_STREET_ALL = Server + "get_house_by_street.php";

    public static final String DEFAULT_LOAD_HOUSE_IN_STREET_FILTER_ALL = Server + "get_houses_filters.php";

    public static final String DEFAULT_LOAD_HOUSE_IN_STREET_FILTER_ROOM_HT = Server + "filter_by_rooms.php";

    public static final String DEFAULT_LOAD_HOUSE_IN_STREET_FILTER_RENT_HT = Server + "filter_by_rent.php";

    public static final String DEFAULT_LOAD_HOUSE_IN_STREET_FILTER_ROOM_N_RENT_N_HT = Server + "filter_by_rooms_and_rent.php";


    public static final String DEFAULT_LOAD_ALL_DISTRICTS = Server + "get_all_districts.php";

    public static final String DEFAULT_ADD_ORDER = Server + "add_house_order_details.php";

    public static final String DEFAULT_ADD_STREET = Server + "add_street.php";

    public static final String DEFAULT_ADD_TOKEN = Server + "add_token.php";

    public static final String DEFAULT_SELECT_USER_ORDERS = Server + "get_orders.php";

    public static final String DEFAULT_ADD_CALL = Server + "add_calls.php";

    public static final String DEFAULT_ADD_CALL_LIST = Server + "posted_houses_add_calls.php";

    public static final String DEFAULT_SELECT_RECENT_HOUSE = Server + "get_recent_houses.php";

    public static final String SELECT_COMMON_ROOMS = Server + "get_by_common_rooms.php";

    public static final String SELECT_COMMON_RENT = Server + "get_by_common_price.php";

    public static final String DOWNLOAD_HOUSE_PHOTOS = Server + "load_house_image.php";

    public static final String DEFAULT_UPDATE_IMG_HOUSE  = Server + "add_image.php";

    public static final String DEFAULT_DELETE_HOUSE_PHOTO = Server + "delete_house_image.php";

    public static final String LOAD_IMAGE_PROFILE = Server + "get_profile_image.php";

    public static final String UPDATE_VIEWERS = Server + "call_add_views.php";

    public static final String UPDATE_VIEWERS_IN_ARRAY = Server + "call_add_views_array.php";

    public static final String  DEFAULT_ADD_PLOT = Server + "add_kiwanja.php";

    public static final String DEFAULT_ADD_PLOT_IMG = Server + "add_kiwanja_image.php";

    public static final String DEFAULT_LOAD_USER_PLOT = Server + "get_kiwanja_by_user_id.php";

    /**
     * This entry and the plot entry on the next line differ only in the script they name. Each
     * returns region-grouped data for its own listing kind.
     */
    public static final String DEFAULT_LOAD_STREET_FOR_HOUSE = Server + "get_all_houses_by_region.php";
    public static final String DEFAULT_LOAD_STREET_FOR_PLOT = Server + "get_all_plots_by_region.php";

    public static final String DEFAULT_LOAD_STREET_FOR_DALALI = Server + "get_all_dalalis_by_region.php";

    public static final String DEFAULT_ADD_HOUSE_FOR_SELL = Server + "add_house_for_sale.php";

    public static final String DEFAULT_LOAD_PLOT_STREET = Server + "get_kiwanja_by_street.php";

    public static final String DEFAULT_LOAD_HOUSE_IN_STREET_FILTER_ROOM_N_RENT = Server + "get_all_house_by_rent_and_rooms_without_type.php";

    public static final String DEFAULT_LOAD_HOUSE_IN_STREET_FILTER_HT = Server + "get_house_type_by_street.php";

    public static final String DEFAULT_LOAD_HOUSE_IN_STREET_FILTER_ROOM = Server + "get_all_house_by_rooms_without_type.php";

    public static final String DEFAULT_LOAD_HOUSE_IN_STREET_FILTER_RENT = Server + "get_all_house_by_rent_without_type.php";

    public static final String DEFAULT_ADD_ORDER_PLOT = Server + "add_kiwanja_order.php";

    public static final String DEFAULT_SELECT_RECENT_PLOT = Server + "get_recent_kiwanja.php";

    public static final String GET_ORDERS_PLOT = Server + "get_all_viwanja_orders.php";

    /**
     * Ends with a slash, so a file name attaches directly. PLOT_THUMBNAIL_IMAGE_GALLARY__URL
     * further down names the same folder without that slash, so which one is used decides whether
     * the caller must add the separator.
     */
    public static final String GET_THUMBNAIL_PLOT = Server + "kiwanja/gallery/thumbnail/";

    /**
     * Full-size counterpart of GET_THUMBNAIL_PLOT. Its trailing slash also lets a file name be
     * appended directly.
     */
    public static final String GET_THUMBNAIL_LARGE_PLOT = Server + "kiwanja/gallery/";

    public static final String DOWNLOAD_PLOT_PHOTOS = Server + "load_kiwanja_image.php";

    public static final String DEFAULT_DELETE_PLOT_PHOTO = Server + "delete_kiwanja_image.php";

    public static final String UPDATE_VIEWERS_PLOT = Server + "add_kiwanja_views.php";

    /**
     * Resolves to the same script as UPDATE_VIEWERS_PLOT, so both names send to one endpoint. The
     * server script, not the address, decides how a single id or an array is handled.
     */
    public static final String UPDATE_VIEWERS_IN_ARRAY_PLOT = Server + "add_kiwanja_views.php";

    public static final String DEFAULT_ADD_CALL_LIST_PLOT = Server + "add_kiwanja_calls.php";

    public static final String DEFAULT_ADD_CALL_PLOT = Server + "add_kiwanja_order_client_calls.php";

    /**
     * Differs from DEFAULT_ADD_CALL_LIST_PLOT and DEFAULT_ADD_CALL_PLOT only in the script name.
     * Each of the three is a separate endpoint.
     */
    public static final String DEFAULT_ADD_CALL_LIST_PLOT_2 = Server + "add_kiwanja_client_calls.php";

    /**
     * This entry and the two after it share one region-and-street listing pattern. Only the
     * listing kind in the script name differs: houses for rent, houses for sale, or plots for
     * sale.
     */
    public static final String GET_HOUSE_FOR_RENT = Server + "get_all_street_by_region_house_for_rent.php";

    public static final String GET_HOUSE_FOR_SELL = Server + "get_all_street_by_region_house_for_sell.php";

    public static final String GET_PLOT_FOR_SELL = Server + "get_all_street_by_region_kiwanja_for_sell.php";

    public static final String GET_MY_HOUSE_ORDER = Server + "get_all_client_house_orders.php";
    public static final String GET_MY_PLOT_ORDER = Server + "get_all_client_kiwanja_orders.php";

    public static final String ADD_HOUSE_REPLY = Server + "add_house_order_response.php";

    public static final String GET_MY_SPECIFIC_ORDER_FOR_HOUSE = Server + "get_all_client_house_responded_orders.php";

    public static final String GET_MY_HOUSE_REPLIES = Server + "get_dalali_responded_houses.php";
    public static final String GET_MY_PLOT_REPLIES = Server + "get_dalali_responded_plots.php";


    public static final String GET_DALALI_RESPONSE_FOR_ORDER_HOUSE = Server + "get_dalali_responded_house_order.php";

    /**
     * The client and user token updates use separate scripts, so the caller must pick the one
     * matching the account type being updated.
     */
    public static final String UPDATE_CLIENT_TOKEN = Server + "update_client_token.php";

    public static final String UPDATE_USER_TOKEN = Server + "update_user_token.php";




    public static final String ADD_PLOT_REPLY = Server + "add_kiwanja_order_response.php";

    public static final String GETS_DALALIS_TOKENS = Server + "get_all_dalalis_tokens.php";


    public static final String GETS_HOUSE_BY_USERID =  Server + "get_houses_by_user_id.php";

    public static final String DEFAULT_ADD_RATE =  Server + "add_dalali_rating.php";

    public static final String DEFAULT_GET_RATE =  Server + "get_user_rate.php";


    public static final String UNPUBLISH_HOUSE = Server + "unpublish_house.php";

    public static final String UNPUBLISH_PLOT =  Server + "unpublish_kiwanja.php";

    public static final String UNPUBLISH_HOUSE_ORDER =  Server + "unpublish_house_order.php";

    public static final String UNPUBLISH_PLOT_ORDER =  Server + "unpublish_kiwanja_order.php";

    public static final String GET_DALALI_RESPONSE_FOR_ORDER_PLOT = Server + "get_dalali_responded_kiwanja_order.php";


    public static final String GET_MY_SPECIFIC_ORDER_FOR_PLOT = Server + "get_all_client_kiwanja_responded_orders.php";


    /**
     * Names the same folder as GET_THUMBNAIL_PLOT but without the trailing slash. Appending a file
     * name here needs a separator first.
     */
    public static final String  PLOT_THUMBNAIL_IMAGE_GALLARY__URL = Server + "kiwanja/gallery/thumbnail";






}
