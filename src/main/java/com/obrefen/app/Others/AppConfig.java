/*
 * Holds the app's shared settings as public static fields: a base server address, read from the
 * obrefen.server system property with a built-in default, an auth base derived from it, a font
 * asset path, and endpoint URLs formed by appending a path segment to one of the two bases. Every
 * field is set once, when the class is initialized, in declaration order, so each URL is built
 * only after the base it concatenates. None of the fields is final, so any code may reassign them.
 * The last two fields hold adapter ViewHolder references rather than configuration values.
 */
package com.obrefen.app.Others;

import com.obrefen.app.Adapters.ProductPriceAdapter;
import com.obrefen.app.Adapters.ProductsAdapter;

/**
 * Server endpoints and shared app settings
 */
public class AppConfig {
    // Base API url
    public static String Server = System.getProperty("obrefen.server", "https://shop-server.example/app/api/");
    /**
     * Concatenated once at class initialization, so obrefen.server must be set before AppConfig is
     * first used. Reassigning Server later leaves this field and every URL below unchanged. The
     * base is joined without a separator, so it needs its trailing slash: with a base "B/" this
     * gives "B/auth/", but "B" would give "Bauth/".
     */
    public static String Server_Auth = Server + "auth/";

    /**
     * Only a relative path string naming a font asset; nothing in this class loads or checks the
     * file.
     */
    public static String font = "fonts/COMIC.TTF";

    /**
     * Each endpoint is the base plus a fixed segment, so with base "B/" this becomes
     * "B/getCategories". Segment spelling and case vary between endpoints (getCategories,
     * Purchases/, add_sponsor) and are used exactly as written.
     */
    public static String URL_GET_CATEGORIES = Server + "getCategories";
    public static String URL_GET_STORES = Server + "getStores";
    public static String URL_GET_SPONSORS = Server + "getSponsors";
    public static String URL_GET_PRODUCTS_CATEGORY = Server + "getProductsCategory";
    public static String URL_GET_STORE_PRODUCTS = Server + "getStoreProducts";
    public static String URL_GET_CART = Server + "getCart";
    public static String URL_GET_CATEGORY_PRODUCTS = Server + "getCategoryProducts";
    public static String URL_GET_ADS = Server + "getAds";
    public static String URL_GET_FAVORITE = Server + "getFavorite";
    /**
     * Ends with a slash, as do getProfile/, getImagesProduct/, getProductsCategorylimit/,
     * getPosts/, getProductDetails/, getComments/, Purchases/ and getProductsStore/. A caller can
     * therefore append a further segment, such as an id or file name, directly. Endpoints without
     * the slash would need one added first.
     */
    public static String URL_GET_IMAGE = Server + "file/images/";
    public static String URL_GET_LAST_PRODUCTS = Server + "lastProducts";
    public static String URL_OWN_STORE = Server + "ownStore";
    public static String URL_GET_PROFILE = Server + "getProfile/";
    public static String URL_IMAGES_PRODUCT = Server + "getImagesProduct/";
    public static String URL_GET_PRODUCTS_CATEGORY_LIMIT = Server + "getProductsCategorylimit/";
    public static String URL_POSTS = Server + "getPosts/";
    public static String URL_REGISTRATION = Server + "registration";
    public static String URL_GET_CITIES = Server + "getCities";
    public static String URL_EDIT_USER = Server + "editUser";
    public static String URL_ADD_FAVORITE = Server + "addFavorite";
    public static String URL_ADD_PRODUCT = Server + "addProduct";
    public static String URL_GET_PRODUCT_DETAILS = Server + "getProductDetails/";
    public static String URL_REMOVE_FAVORITE = Server + "removeFavorite";
    public static String URL_ADD_CART = Server + "addCart";
    public static String URL_REMOVE_CART = Server + "removeCart";
    public static String URL_EDIT_CART = Server + "editCart";
    public static String URL_ADD_POST = Server + "addPost";
    public static String URL_GET_COMMENTS = Server + "getComments/";
    public static String URL_ADD_COMMENT = Server + "addComment";
    public static String URL_ADD_LIKE = Server + "addLike";
    public static String URL_GET_SHIPPING_PRICE = Server + "getShippingPrice";
    public static String URL_GET_COUNTRIES = Server + "getCountries";
    public static String URL_ADD_ORDER = Server + "addOrder";
    public static String URL_GET_PURCHASES = Server + "Purchases/";
    public static String URL_GET_PRIVACY_POLICY = Server + "privacy_policy";
    public static String URL_REMOVE_POST = Server + "removePost";
    public static String URL_EDIT_POST = Server + "editPost";
    public static String URL_GET_NOTIFICATIONS = Server + "getNotifications";
    /**
     * Only this endpoint and URL_LOGIN are built on Server_Auth rather than Server. With base "B/"
     * they resolve to "B/auth/user" and "B/auth/login".
     */
    public static String URL_GET_USER = Server_Auth + "user";
    public static String URL_LOGIN = Server_Auth + "login";
    public static String URL_ORDER_ADMIN = Server + "OrderAdmin";
    public static String URL_GET_CATEGORIES_ADMIN = Server + "getCategoriesAdmin";
    public static String URL_ADD_NOTIFICATION = Server + "addNotificationAll";
    public static String URL_GET_CATEGORY_TOP = Server + "getCategoryTop";
    public static String URL_ADD_CATEGORY = Server + "addCategory";
    public static String URL_GET_PRODUCTS_PENDING = Server + "getProductsPending";
    public static String URL_APPROVE_PRODUCT = Server + "approveProduct";
    public static String URL_REMOVE_PRODUCT = Server + "removeProduct";
    public static String URL_GET_START_DATE = Server + "getStartDate";
    public static String URL_GET_SLIDE_SHOW = Server + "getSlideShow";
    public static String URL_GET_PRODUCT_SEARCH = Server + "ProductSearch";
    public static String URL_GET_STATICS = Server + "statics";
    public static String URL_GET_PRODUCTS_STORE = Server + "getProductsStore/";
    public static String URL_ADD_RETURN = Server + "addReturn";
    public static String URL_ADD_CHANGE = Server + "addChange";
    public static String URL_GET_ORDER_RETURN = Server + "getOrderReturn";
    public static String URL_GET_ORDER_CHANGE = Server + "getOrderChange";
    public static String URL_GET_POSTS_SEARCH = Server + "getPostsSearch";
    public static String URL_ADD_SPONSOR = Server + "add_sponsor";
    public static String URL_EDIT_CATEGORY = Server + "edit_category";
    public static String URL_DELETE_CATEGORY = Server + "delete_category";
    public static String URL_UPDATE_PAYMENT_NUMBER = Server + "update_payment_number";
    public static String URL_GET_USERS = Server + "getUsers";
    public static String URL_GET_MORE_PRODUCTS = Server + "MoreProducts";
    public static String URL_GET_NOTIFICATION_COUNT = Server + "getNotificationCount";
    public static String URL_EDIT_IMAGES_PRODUCT = Server + "EditImagesProduct";
    public static String URL_GET_POST_BY_ID = Server + "getPostByID";
    public static String URL_GET_CART_NUMBER = Server + "getCartNumber";
    public static String URL_EDIT_STORE = Server + "EditStore";
    /**
     * Like the other endpoints this is a fixed string; any token or body data has to be supplied
     * separately with the request.
     */
    public static String URL_UPDATE_FIREBASE_TOKEN = Server + "update_firebase_token";
    public static String URL_GET_ORDER = Server + "getOrder";
    public static String URL_GET_OPTION_VALUE = Server + "getOptionValue";
    public static String URL_GET_OPTIONS = Server + "getOptions";
    public static String URL_SAVE_ORDER_STATUS = Server + "saveOrderStatus";
    public static String URL_GET_PRODUCT = Server + "getProduct";
    public static String URL_EDIT_PRODUCT = Server + "EditProduct";
    /**
     * Static and initially null, so one ViewHolder reference is shared across the whole process.
     * Code reading it must handle null until something assigns it.
     */
    public static ProductsAdapter.ViewHolder holder = null;
    /**
     * Follows the same rules as holder but is typed to ProductPriceAdapter's ViewHolder; the two
     * fields are independent and may be null separately.
     */
    public static ProductPriceAdapter.ViewHolder holder1 = null;


}
