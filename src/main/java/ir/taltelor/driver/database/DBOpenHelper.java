/*
 * Defines the SQLite schema for the driver app's local store and gives Android's SQLiteOpenHelper
 * the file name and version it needs to open or create that file. Column names are public
 * constants, so DataSource builds ContentValues and reads cursors with the same strings the CREATE
 * statements use. The first time the file is opened, onCreate builds all four tables in one pass.
 * An existing file at a lower version goes through onUpgrade instead, which leaves it as it is.
 */
package ir.taltelor.driver.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * File name in the app's private databases folder; a different name makes the helper create a
     * new, empty file and leaves the old one where it is.
     */
    public static final String DATABASE_NAME = "taxinet_driver.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file gets
     * onCreate, a lower stored version gets onUpgrade, and a higher one gets onDowngrade, which by
     * default throws.
     */
    public static final int DATABASE_VERSION = 3;
    /**
     * Same text "id" as the trip_list and destinition_list id columns; each belongs to a different
     * table, so the names do not clash.
     */
    public static final String COLUMN_TRIP_ID = "id";

    public static final String TABLE_TRIPS = "trips";
    public static final String COLUMN_TRIP_SERVER_ID = "serverid";
    public static final String COLUMN_TRIP_DATE = "date";
    public static final String COLUMN_TRIP_BEGINING = "beginning";
    public static final String COLUMN_TRIP_DESTINATION = "destination";
    public static final String COLUMN_TRIP_DISTANCE = "distance";
    public static final String COLUMN_TRIP_PRICE = "price";
    public static final String COLUMN_TRIP_NAME = "name";
    public static final String COLUMN_TRIP_MOBILE = "mobile";
    public static final String COLUMN_TRIP_FIRSTLAT = "firstlat";
    public static final String COLUMN_TRIP_FIRSTLNG = "firstlng";
    public static final String COLUMN_TRIP_SECONDLAT = "secondlat";
    public static final String COLUMN_TRIP_SECONDLNG = "secondlng";
    public static final String COLUMN_TRIP_KIND = "kind";
    public static final String COLUMN_TRIP_DISTANCETRIP = "distancetrip";



    /**
     * id and kind are the only INTEGER columns, and only id is generated: AUTOINCREMENT hands out
     * ever-increasing ids that are not reused after deletes. Every other column, price and
     * coordinates included, has TEXT affinity, so values are kept and compared as strings, where
     * "9" sorts after "10".
     */
    private static final String TABLE_TRIPS_CREATE = "CREATE TABLE trips (" +
            COLUMN_TRIP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_TRIP_SERVER_ID + " TEXT, " +
            COLUMN_TRIP_DATE + " TEXT, " +
            COLUMN_TRIP_BEGINING + " TEXT, " +
            COLUMN_TRIP_DESTINATION + " TEXT, " +
            COLUMN_TRIP_DISTANCE + " TEXT, " +
            COLUMN_TRIP_PRICE + " TEXT, " +
            COLUMN_TRIP_NAME + " TEXT, " +
            COLUMN_TRIP_MOBILE + " TEXT, " +
            COLUMN_TRIP_FIRSTLAT + " TEXT, " +
            COLUMN_TRIP_FIRSTLNG + " TEXT, " +
            COLUMN_TRIP_SECONDLAT + " TEXT, " +
            COLUMN_TRIP_SECONDLNG + " TEXT, " +
            COLUMN_TRIP_DISTANCETRIP + " TEXT, " +
            COLUMN_TRIP_KIND + " INTEGER " +
            ")";

    public static final String TABLE_REQUEST_ONLINE = "requests_online";
    public static final String COLUMN_REQUEST_ONLINE_ID = "req_id";
    public static final String COLUMN_REQUEST_ONLINE_NAME1 = "name1";
    public static final String COLUMN_REQUEST_ONLINE_LAT1 = "lat1";
    public static final String COLUMN_REQUEST_ONLINE_LNG1 = "lng1";
    public static final String COLUMN_REQUEST_ONLINE_ADDRESS1 = "address1";
    public static final String COLUMN_REQUEST_ONLINE_DESS1 = "dess1";
    public static final String COLUMN_REQUEST_ONLINE_MOBILE1 = "mobile1";
    public static final String COLUMN_REQUEST_ONLINE_NAME2 = "name2";
    public static final String COLUMN_REQUEST_ONLINE_LAT2 = "lat2";
    public static final String COLUMN_REQUEST_ONLINE_LNG2= "lng2";
    public static final String COLUMN_REQUEST_ONLINE_MOBILE2 = "mobile2";
    public static final String COLUMN_REQUEST_ONLINE_DESS2 = "dess2";
    public static final String COLUMN_REQUEST_ONLINE_ADDRESS2 = "address2";
    public static final String COLUMN_REQUEST_ONLINE_BIME = "bime";
    public static final String COLUMN_REQUEST_ONLINE_BIME_COUNT = "bime_count";
    public static final String COLUMN_REQUEST_ONLINE_BACK = "back";
    public static final String COLUMN_REQUEST_ONLINE_SERVICE = "service";
    public static final String COLUMN_REQUEST_ONLINE_PEYMENT = "peyment";
    public static final String COLUMN_REQUEST_ONLINE_PEYMENT_KIND = "peyment_kind";
    public static final String COLUMN_REQUEST_ONLINE_COUNT_TRIP = "cunt_trip";
    public static final String COLUMN_REQUEST_ONLINE_ADD1 = "add1";
    public static final String COLUMN_REQUEST_ONLINE_ADD2= "add2";
    public static final String COLUMN_REQUEST_ONLINE_ADD3 = "add3";
    public static final String COLUMN_REQUEST_ONLINE_ADD4 = "add4";
    public static final String COLUMN_REQUEST_ONLINE_DLAT1 = "dlat1";
    public static final String COLUMN_REQUEST_ONLINE_DLAT2 = "dlat2";
    public static final String COLUMN_REQUEST_ONLINE_DLAT3 = "dlat3";
    public static final String COLUMN_REQUEST_ONLINE_DLAT4 = "dlat4";
    public static final String COLUMN_REQUEST_ONLINE_DLNG1 = "dlng1";
    public static final String COLUMN_REQUEST_ONLINE_DLNG2 = "dlng2";
    public static final String COLUMN_REQUEST_ONLINE_DLNG3 = "dlng3";
    public static final String COLUMN_REQUEST_ONLINE_DLNG4 = "dlng4";
    /**
     * req_id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the rowid and must be unique;
     * DataSource always writes 1 here, which keeps the table at one row at most. back is the only
     * other INTEGER column.
     */
    private static final String TABLE_REQUEST_ONLINE_CREATE = "CREATE TABLE requests_online (" +
            COLUMN_REQUEST_ONLINE_ID + " INTEGER PRIMARY KEY , " +
            COLUMN_REQUEST_ONLINE_NAME1 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_MOBILE1 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_DESS1 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_LAT1 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_LNG1 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_ADDRESS1 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_NAME2 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_MOBILE2 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_DESS2 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_LAT2 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_LNG2 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_ADDRESS2 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_BIME + " TEXT, " +
            COLUMN_REQUEST_ONLINE_BIME_COUNT + " TEXT, " +
            COLUMN_REQUEST_ONLINE_SERVICE + " TEXT, " +
            COLUMN_REQUEST_ONLINE_PEYMENT + " TEXT, " +
            COLUMN_REQUEST_ONLINE_PEYMENT_KIND+ " TEXT, " +
            COLUMN_REQUEST_ONLINE_COUNT_TRIP + " TEXT, " +
            COLUMN_REQUEST_ONLINE_ADD1 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_ADD2 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_ADD3 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_ADD4 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_DLAT1 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_DLAT2 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_DLAT3 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_DLAT4 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_DLNG1 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_DLNG2 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_DLNG3 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_DLNG4 + " TEXT, " +
            COLUMN_REQUEST_ONLINE_BACK + " INTEGER " +
            ")";


    /* TABLE TRIP LIST */
    public static final String TABLE_TRIP_LIST = "trip_list";
    /**
     * trip_list has no primary key or unique constraint, so id is plain data: the same id can be
     * inserted any number of times, and rows go away only through an explicit delete.
     */
    public static final String COLUMN_TRIP_LIST_ID = "id";
    public static final String COLUMN_TRIP_LIST_ADDRESS = "address";
    public static final String COLUMN_TRIP_LIST_PRICE = "price";
    public static final String COLUMN_TRIP_LIST_LAT = "lat";
    public static final String COLUMN_TRIP_LIST_LNG = "lng";
    public static final String COLUMN_TRIP_LIST_STATUS = "status";
    public static final String COLUMN_TRIP_LIST_DATE = "date";
    /**
     * Final with no value here; the static block below assigns it exactly once, as Java requires
     * for a blank static final.
     */
    public static final String TABLE_TRIP_LIST_CREATE ;

    static {
        TABLE_TRIP_LIST_CREATE = "CREATE TABLE trip_list (" +
                COLUMN_TRIP_LIST_ID + " INTEGER, " +
                COLUMN_TRIP_LIST_ADDRESS + " TEXT, " +
                COLUMN_TRIP_LIST_LAT + " TEXT, " +
                COLUMN_TRIP_LIST_LNG + " TEXT, " +
                COLUMN_TRIP_LIST_PRICE + " TEXT, " +
                COLUMN_TRIP_LIST_DATE+ " TEXT, " +
                COLUMN_TRIP_LIST_STATUS + " TEXT " +
                ")";
    }

    /* TABLE DESTINITION LIST */
    public static final String TABLE_DESTINITION_LIST = "destinition_list";
    public static final String COLUMN_DESTINITION_LIST_ID = "id";
    public static final String COLUMN_DESTINITION_LIST_ADDRESS = "address";
    public static final String COLUMN_DESTINITION_LIST_LAT = "lat";
    public static final String COLUMN_DESTINITION_LIST_LNG = "lng";
    public static final String COLUMN_DESTINITION_LIST_CATID = "catid";
    public static final String TABLE_DESTINITION_LIST_CREATE ;

    static {
        // catid comes before lng in this table, unlike the constant order; readers look columns up
        // by name, so the physical order does not affect them.
        TABLE_DESTINITION_LIST_CREATE = "CREATE TABLE destinition_list (" +
                COLUMN_DESTINITION_LIST_ID + " INTEGER, " +
                COLUMN_DESTINITION_LIST_ADDRESS + " TEXT, " +
                COLUMN_DESTINITION_LIST_LAT + " TEXT, " +
                COLUMN_DESTINITION_LIST_CATID + " TEXT, " +
                COLUMN_DESTINITION_LIST_LNG + " TEXT " +
                ")";
    }

    /**
     * Does not touch the file; the file is created or opened on the first getWritableDatabase or
     * getReadableDatabase call. The null factory gives default cursors.
     */
    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs inside the transaction SQLiteOpenHelper opens for creation, so if any of the four
        // statements fails, no table is kept and the next open tries again.
        sqLiteDatabase.execSQL(TABLE_TRIPS_CREATE);
        sqLiteDatabase.execSQL(TABLE_REQUEST_ONLINE_CREATE);
        sqLiteDatabase.execSQL(TABLE_TRIP_LIST_CREATE);
        sqLiteDatabase.execSQL(TABLE_DESTINITION_LIST_CREATE);
    }

    /**
     * Called when an existing file carries a version below 3; it changes nothing, so edits to the
     * CREATE strings above reach only databases created from scratch, while the stored version is
     * still raised to 3 afterwards.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
