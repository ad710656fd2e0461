/*
 * Central constants for the app: intent extra keys and actions, scan and event type names, server
 * endpoint paths, timestamp patterns, notification channel names and the server host. No logic
 * runs here except two getters that return a fixed server string. Each final String field is a
 * compile-time constant, so its value is copied into every caller when that caller is built. The
 * non-final path fields can be reassigned at runtime by any code, and every later reader then sees
 * the new value.
 */
package de.welbevo.logistiqo.config;

public class Config {


    /**
     * These two integer codes have different values, 1000 and 1, so code comparing a returned code
     * against them can tell the two cases apart only while they stay distinct.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    public static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * This is a compile-time true, so any branch that tests it is fixed when the calling class is
     * built.
     */
    public static final boolean useTakePictureIntent = true;
    /**
     * These are intent extra keys, and extras are looked up by exact string, so each key must
     * match the one the sending side uses character for character.
     */
    public static final String datawedge_intent_key_source = "com.symbol.datawedge.source";
    public static final String datawedge_intent_key_data = "com.symbol.datawedge.data_string";
    public static final String datawedge_intent_key_label_type = "com.symbol.datawedge.label_type";
    /**
     * An intent filter matches only on the exact action string, so senders and receivers must use
     * these values unchanged.
     */
    public static final String activity_intent_filter_action = "com.logistiqo.ACTION";
    public static final String activity_intent_filter_action2 = "com.logistiqo.ACTION2";
    public static final String logistiqo_nfc_data = "logistiqo_nfc_data";

    /**
     * Each scan mode's value equals its constant name, so a stored or logged value maps straight
     * back to its constant.
     */
    public static final String SCAN_IN = "SCAN_IN";
    public static final String SCAN_OUT = "SCAN_OUT";
    public static final String SCAN_FROM_LINEHAUL = "SCAN_FROM_LINEHAUL";
    public static final String SCAN_TO_LINEHAUL = "SCAN_TO_LINEHAUL";
    public static final String SCAN_TO_DELIVERY = "SCAN_TO_DELIVERY";
    public static final String SCAN_PICKLIST_NUMBER = "SCAN_PICKLIST_NUMBER";
    public static final String SCAN_PALLETIZE_NUMBER = "SCAN_PALLETIZE_NUMBER";
    public static final String SCAN_SHIPMENT_ISSUE = "SCAN_SHIPMENT_ISSUE";
    public static final String SCAN_ARTICLE_ISSUE = "SCAN_ARTICLE_ISSUE";
    public static final String SCAN_DELETE_PALLET = "SCAN_DELETE_PALLET";
    public static final String SCAN_ARTICLE_STOCKTAKE = "SCAN_ARTICLE_STOCKTAKE";
    public static final String SCAN_ARTICLE_RECEIPT = "SCAN_ARTICLE_RECEIPT";
    public static final String SCAN_ARTICLE_PICKLIST = "SCAN_ARTICLE_PICKLIST";
    public static final String SCAN_ARTICLE_PALLETIZE = "SCAN_ARTICLE_PALLETIZE";
    public static final String SCAN_ARTICLE_PALLETLIST = "SCAN_ARTICLE_PALLETLIST";
    public static final String SCAN_ARTICLE_PACKAGING = "SCAN_ARTICLE_PACKAGING";
    public static final String SCAN_AWB_ISSUE = "SCAN_AWB_ISSUE";
    public static final String SCAN_AWB = "SCAN_AWB";
    public static final String SCAN_PHOTO = "SCAN_PHOTO";
    public static final String SCAN_RET_IN = "SCAN_RET_IN";
    public static final String SCAN_AWB_WAREHOUSE_RECEIPT = "SCAN_AWB_WAREHOUSE_RECEIPT";
    public static final String SCAN_PALLET_INFO = "SCAN_PALLET_INFO";
    public static final String SCAN_ONLINE_STORE_LOCATION = "SCAN_ONLINE_STORE_LOCATION";
    public static final String DEPOT = "DEPOT";
    public static final String GROUP = "GROUP";
    public static final String DELIVERY = "DELIVERY";
    public static final String QUOTE = "QUOTE";
    public static final String PROBLEM = "PROBLEM";
    /**
     * This value equals the "MANIFEST" case in SoundUtil.playSound, so passing this constant there
     * plays the beep sound.
     */
    public static final String MANIFEST = "MANIFEST";
    public static final String POD = "POD";
    /**
     * Unlike its neighbours, this constant's value differs from its name.
     */
    public static final String WITH_WAYBILL = "ZA";
    public static final String MANIFEST_START = "MANIFEST_START";
    public static final String MANIFEST_BREAK = "MANIFEST_BREAK";
    public static final String MANIFEST_END = "MANIFEST_END";
    public static final String COLLECTED_SCAN = "COLLECTED_SCAN";
    public static final String COLLECTED_SCAN_WAYBILL = "COLLECTED_SCAN_WAYBILL";
    public static final String ASSIGNED = "ASSIGNED";
    public static final String COLLECTED = "COLLECTED";
    public static final String ATGATECOLLECT = "ATGATECOLLECT";
    public static final String ATGATEDELIVERY = "ATGATEDELIVERY";
    public static final String PALLET_EXCHANGE = "PALLET_EXCHANGE";
    public static final String ARTICLE_PROBLEM = "ARTICLE_PROBLEM";
    public static final String ACCEPTED = "ACCEPTED";
    public static final String DELIVERED = "DELIVERED";
    /**
     * These bounds are stored as text, so callers must parse them before comparing them as
     * numbers; as text, "10" sorts before "9".
     */
    public static final String MIN_SLC = "0";
    public static final String MAX_SLC = "9";
    public static final String MIN_LLC = "0";
    public static final String MAX_LLC = "999";
    /**
     * Each endpoint path begins with "/", and the server strings below hold host and port with no
     * trailing slash, so PROTOCOL + server + path joins into a full URL with no extra separator.
     */
    public static String BARCODESERVLET = "/logistiqoExchange/BarcodeService";
    public static String EVENTSERVLET = "/logistiqoExchange/EventService";
    public static String MANIFEST_BARCODESERVLET = "/logistiqoExchange/ManifestBarcodeService";
    public static String ARTICLE_SHIPMENT_SERVLET = "/logistiqoExchange/ArticleShipmentService";
    public static String ONLINE_QUERY_SITE_NUMBERS = "/logistiqoExchange/SiteNumberService";
    public static String ONLINE_QUERY_STORE_LOCATIONS = "/logistiqoExchange/OnlineQueryStorageLocationService";
    public static String UPDATE_TOKEN_SERVLET = "/logistiqoExchange/UpdateTokenService";
    public static Integer SLEEPT_TIME_SEC = 32;
    public static String PROTOCOL = "https://";
    public static String SEND_MAIL_SERVLET = "/controller/SendMail";
    public static String DRIVERSERVLET = "/controller/DriverService";
    public static String VEHICLE_SERVLET = "/controller/VehicleService";
    public static String SHIPMENT_BARCODE_SERVLET = "/controller/ShipmentBarcodeEventService";
    public static String RETOUR_EVENT_SERVLET = "/controller/RetourEventService";
    public static String SHIPMENTTYPE_SERVLET = "/controller/ShipmentTypeService";
    public static String ONLINE_QUERY_ARTICLE = "/controller/ArticleService";
    public static String STORE_LOC_SERVLET = "/controller/StorageLocationService";
    public static String STORE_LOC_PREFIX = "/controller/StoragePrefixService";
    public static String BRANCH_SERVLET = "/controller/BranchService";
    public static String BARCODE_TYPE_SERVLET = "/controller/BarcodeTypeService";
    public static String BARCODE_PATTERN_SERVLET = "/controller/BarcodePatternService";
    public static String PROBLEM_TYPE_SERVLET = "/controller/ProblemTypeService";
    public static String TRANSPORT_UNIT_PREFIX = "/controller/TransportUnitService";
    /**
     * The letters follow the SimpleDateFormat pattern syntax. This pattern gives 14 digits, year
     * first, with 24-hour HH and no separators, so such strings sort in time order as plain text.
     */
    public static final String timestamppattern = "yyyyMMddHHmmss";
    /**
     * These two patterns are day-first display forms; the short one has a two-digit year and no
     * seconds.
     */
    public static final String timestamppatternscan = "dd.MM.yyyy HH:mm:ss";
    public static final String timestamppatternscanshort = "dd.MM.yy HH:mm";
    public static String ORDERSERVLET = "/controller/rest/ShipmentService";
    public static String MANIFEST_SERVLET = "/controller/rest/ManifestRest";
    public static String MANIFEST_GROUP_SERVLET = "/controller/rest/ManifestGroupRest";
    public static String MANIFEST_EVENT_SERVLET = "/controller/ManifestEventService";
    public static String SCAN_IN_EVENT_SERVLET = "/controller/ScanInEventService";
    public static String PALLET_EXCHANGE_EVENT_SERVICE = "/controller/PalletExchangeEventService";
    public static String PAYMENT_EVENT_SERVICE = "/controller/PaymentEventService";
    public static String COMPANY_SERVLET = "/controller/CompanyService";
    public static String REQUEST_SHIPMENT_SERVLET = "/controller/RequestShipmentService";
    public static String UPDATE_GEO_SERVLET = "/controller/UpdateGeoService";
    public static String STATUSSERVLET = "/controller/StatusService";
    public static String VALIDATE_RFID_SERVLET = "/controller/ValidateRfidService";
    public static String CHECKBOX_SERVLET = "/controller/AppCheckboxService";
    public static String REQUESTVERIFY = "/controller/verifyApp";
    public static String APP_EVENT_SERVLET = "/controller/AppEventService";
    /**
     * Both upload paths name the same servlet, so changing one does not change the other.
     */
    public static String UPLOAD_MANIFEST_FILE = "/controller/UploadDownloadFileServlet";
    public static String UPLOAD_RETOUR_FILE = "/controller/UploadDownloadFileServlet";
    public static String SHIPMENT_CHANNEL_ID = "123456780";
    public static String MANIFEST_CHANNEL_ID = "123456781";
    /**
     * These are compile-time constants like the other final fields, so changing them means
     * rebuilding every class that reads them.
     */
    public static final String NexmoAppId = "<NEXMO_APP_ID>";
    public static final String NexmoSharedSecretKey = "<NEXMO_SHARED_SECRET>";
    public static final String USERNAME = "<USERNAME>";
    public static final String PASSWORD = "<PASSWORD>";
    public static final String PREFS_NAME = "logistiqo_preferences";
    // Vibration Channel
    public static final String CHANNEL_VIBRATE = "channel_vibrate";
    // Nonvibration Channel
    public static final String CHANNEL_NON_VIBRATE = "channel_non-vibrate";
    /**
     * Both server constants hold the same host-and-port string.
     */
    public static final String SERVER1 = "www.cargo-portal.example:443";
    public static final String SERVER2 = "www.cargo-portal.example:443";

    /**
     * This getter returns its own literal rather than SERVER1, so editing SERVER1 does not change
     * what it returns; getServer2 and SERVER2 work the same way.
     */
    public static String getServer1() {
        return "www.cargo-portal.example:443";
    }

    public static String getServer2() {
        return "www.cargo-portal.example:443";
    }


}
