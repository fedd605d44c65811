/*
 * Wraps the database built by DBOpenHelper with methods that copy TripOnlineList and TripList
 * objects into its tables and back out again. Each data method calls open() itself, does its work
 * and closes the handle before returning, so the database field holds whatever the last open()
 * produced. Multi-value writes run in one transaction that commits only if no exception escapes,
 * and failures are logged rather than thrown to the caller. Reads walk a cursor and map each row
 * to a new object, looking columns up by name.
 */
package ir.taltelor.driver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ir.taltelor.driver.trip.TripList;
import ir.taltelor.driver.trip_online.TripOnlineList;

import java.util.ArrayList;
import java.util.List;

public class DataSource {
    /**
     * Built once per DataSource; getWritableDatabase on it returns the handle it already holds
     * when that handle is still open.
     */
    SQLiteOpenHelper dbhelper;
    /**
     * Null until open() first runs; close() and every query rely on it being set.
     */
    SQLiteDatabase database;
    Context context;
    public DataSource(Context context)
    {
        dbhelper = new DBOpenHelper(context);
        this.context = context;
    }
    /**
     * The first call may create the file and its tables through DBOpenHelper.onCreate, and throws
     * SQLiteException if the file cannot be opened for writing.
     */
    public void open()
    {
        database = dbhelper.getWritableDatabase();
    }
    /**
     * Requires that open() has run; otherwise database is null and this throws
     * NullPointerException.
     */
    public void close()
    {
        database.close();
    }


    /* ONLINE TRIPS */
    public void deleteOnlineTripsTable() {
        open();
        // Removes every row but keeps the table; InsertOnlineTrips needs this first whenever a row
        // with req_id 1 is already stored.
        String deleteSql = "delete from requests_online";
        database.execSQL(deleteSql);
        close();
    }
    public void InsertOnlineTrips(TripOnlineList trip)
    {
        this.open();
        // Wraps the single insert so that any exception before setTransactionSuccessful is caught
        // below, and endTransaction then rolls back.
        this.database.beginTransaction();
        try {
            ContentValues values;
            values = new ContentValues();
            // The current online request is always stored under id 1
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_ID , "1");
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_NAME1 , trip.getFirst_name());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_LAT1 , trip.getFirst_lat());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_LNG1 , trip.getFirst_lng());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_ADDRESS1 , trip.getAddress());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_DESS1 , trip.getDess());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_MOBILE1 , trip.getMobile());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_NAME2 , trip.getSecond_name());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_LAT2 , trip.getSecond_lat());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_LNG2 , trip.getSecond_lng());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_MOBILE2 , trip.getMobile2());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_DESS2 , trip.getDess2());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_ADDRESS2 , trip.getAddress2());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_BIME , trip.getBime());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_BIME_COUNT , trip.getBime_count());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_BACK , trip.getBack());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_SERVICE , trip.getService());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_PEYMENT , trip.getPeyment());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_PEYMENT_KIND , trip.getPeyment_kind());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_COUNT_TRIP , trip.getCount());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_ADD1 , trip.getAdd1());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_ADD2 , trip.getAdd2());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_ADD3 , trip.getAdd3());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_ADD4 , trip.getAdd4());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLAT1 , trip.getLat1());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLAT2 , trip.getLat2());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLAT3 , trip.getLat3());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLAT4 , trip.getLat4());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLNG1 , trip.getLng1());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLNG2 , trip.getLng2());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLNG3, trip.getLng3());
            values.put(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLNG4 , trip.getLng4());
            // A clash with an existing req_id 1 does not reach the catch: insert catches the
            // SQLException itself, logs it and returns -1, so the transaction still commits with
            // the old row unchanged. The text "1" is stored as the integer 1 because the column
            // has INTEGER affinity.
            this.database.insert(DBOpenHelper.TABLE_REQUEST_ONLINE, null, values);
            this.database.setTransactionSuccessful();
        } catch (Exception ex) {
            // The caller gets no exception and no return value, so this log entry is the only
            // trace of a failed write.
            Log.w("Error in transaction", ex);
        } finally {
            this.database.endTransaction();
        }
        // Called only after endTransaction, so the transaction is finished before the handle is
        // released.
        this.close();
    }
    public TripOnlineList GetOnlineTrip() {
        // Returned with none of its setters called when no row with req_id 1 exists.
        TripOnlineList newtrip = new TripOnlineList();
        open();
        // req_id is the primary key, so this matches zero or one row and the loop below runs at
        // most once.
        Cursor  cursor = database.rawQuery("SELECT * FROM requests_online WHERE req_id = 1",null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            do
            {
                newtrip.setFirst_name(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_NAME1)));
                newtrip.setFirst_lat(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_LAT1)));
                newtrip.setFirst_lng(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_LNG1)));
                newtrip.setAddress(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_ADDRESS1)));
                newtrip.setDess(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_DESS1)));
                newtrip.setMobile(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_MOBILE1)));
                newtrip.setSecond_name(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_NAME2)));
                newtrip.setSecond_lat(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_LAT2)));
                newtrip.setSecond_lng(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_LNG2)));
                newtrip.setMobile2(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_MOBILE2)));
                newtrip.setDess2(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_DESS2)));
                newtrip.setAddress2(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_ADDRESS2)));
                newtrip.setBime(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_BIME)));
                newtrip.setBime_count(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_BIME_COUNT)));
                // back has INTEGER affinity; getString returns a stored number as text, so 1 comes
                // back as "1".
                newtrip.setBack(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_BACK)));
                newtrip.setService(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_SERVICE)));
                newtrip.setPeyment(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_PEYMENT)));
                newtrip.setPeyment_kind(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_PEYMENT_KIND)));
                // getColumnIndex returns -1 for an unknown name, and getString then throws.
                newtrip.setAdd1(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_ADD1)));
                newtrip.setAdd2(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_ADD2)));
                newtrip.setAdd3(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_ADD3)));
                newtrip.setAdd4(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_ADD4)));
                newtrip.setLat1(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLAT1)));
                newtrip.setLat2(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLAT2)));
                newtrip.setLat3(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLAT3)));
                newtrip.setLat4(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLAT4)));
                newtrip.setLng1(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLNG1)));
                newtrip.setLng2(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLNG2)));
                newtrip.setLng3(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLNG3)));
                newtrip.setLng4(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_DLNG4)));
                newtrip.setCount(cursor.getString(cursor.getColumnIndex(DBOpenHelper.COLUMN_REQUEST_ONLINE_COUNT_TRIP)));
            }
            while (cursor.moveToNext());
        }
        // The cursor is closed before the database, while its handle is still valid.
        cursor.close();
        close();
        return newtrip;
    }

    /* NEW TRIP LIST */
    public void deleteTripList() {
        open();
        // InsertTripList only appends, so calling this first is how a new list replaces the old
        // one instead of being added to it.
        String deleteSql = "delete from trip_list";
        database.execSQL(deleteSql);
        close();
    }
    public void deleteDestinitionList() {
        open();
        // Clears all categories at once, not just one catid.
        String deleteSql = "delete from destinition_list";
        database.execSQL(deleteSql);
        close();
    }
    public void InsertTripList(List<TripList> list)
    {
        this.open();
        // One transaction for the whole list: either every row is stored or, if any step throws,
        // none are. An empty list commits a transaction with no rows.
        this.database.beginTransaction();
        try {
            // A null list throws at list.size() inside the try, so it is caught and logged, and
            // nothing is written.
            for(int i=0; i<list.size(); i++) {
                TripList trip_list = list.get(i);
                ContentValues values = new ContentValues();
                // The table has no key, so an id sent again in a later call produces a duplicate
                // row.
                values.put(DBOpenHelper.COLUMN_TRIP_LIST_ID, trip_list.getTrip_id());
                values.put(DBOpenHelper.COLUMN_TRIP_LIST_ADDRESS, trip_list.getAddress());
                values.put(DBOpenHelper.COLUMN_TRIP_LIST_DATE, trip_list.getDate());
                values.put(DBOpenHelper.COLUMN_TRIP_LIST_PRICE, trip_list.getPrice());
                values.put(DBOpenHelper.COLUMN_TRIP_LIST_LAT, trip_list.getFirst_lat());
                values.put(DBOpenHelper.COLUMN_TRIP_LIST_LNG, trip_list.getFirst_lng());
                values.put(DBOpenHelper.COLUMN_TRIP_LIST_STATUS, trip_list.getStatus());
                // insert reports a failed row by returning -1 rather than throwing, so that row is
                // left out while the others still commit.
                this.database.insert(DBOpenHelper.TABLE_TRIP_LIST, null, values);
            }

            this.database.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.w("Error in transaction", ex);
        } finally {
            this.database.endTransaction();
        }
        this.close();
    }
    public void InsertDestinitionList(List<TripList> list)
    {
        this.open();
        this.database.beginTransaction();
        try {
            for(int i=0; i<list.size(); i++) {
                TripList trip_list = list.get(i);
                ContentValues values = new ContentValues();
                // Stores id, address and coordinates as InsertTripList does, but not date, price
                // or status; getCatid supplies the value that getDestinitionList filters on.
                values.put(DBOpenHelper.COLUMN_DESTINITION_LIST_ID, trip_list.getTrip_id());
                values.put(DBOpenHelper.COLUMN_DESTINITION_LIST_ADDRESS, trip_list.getAddress());
                values.put(DBOpenHelper.COLUMN_DESTINITION_LIST_LAT, trip_list.getFirst_lat());
                values.put(DBOpenHelper.COLUMN_DESTINITION_LIST_LNG, trip_list.getFirst_lng());
                values.put(DBOpenHelper.COLUMN_DESTINITION_LIST_CATID, trip_list.getCatid());
                this.database.insert(DBOpenHelper.TABLE_DESTINITION_LIST, null, values);
            }

            this.database.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.w("Error in transaction", ex);
        } finally {
            this.database.endTransaction();
        }
        this.close();
    }

    public List<TripList> getTripList()
    {
        List<TripList> trips= new ArrayList<TripList>();
        open();
        // No ORDER BY, so SQLite does not promise that rows come back in insertion order.
        Cursor mCursor = database.rawQuery("SELECT * FROM trip_list",null);
        if (mCursor.getCount() > 0)
        {
            mCursor.moveToFirst();
            do
            {
                TripList trip = new TripList();
                // id is an INTEGER column; a value stored as 42 comes back from getString as "42".
                trip.setTrip_id(mCursor.getString(mCursor.getColumnIndex(DBOpenHelper.COLUMN_TRIP_LIST_ID)));
                trip.setAddress(mCursor.getString(mCursor.getColumnIndex(DBOpenHelper.COLUMN_TRIP_LIST_ADDRESS)));
                trip.setPrice(mCursor.getString(mCursor.getColumnIndex(DBOpenHelper.COLUMN_TRIP_LIST_PRICE)));
                trip.setStatus(mCursor.getString(mCursor.getColumnIndex(DBOpenHelper.COLUMN_TRIP_LIST_STATUS)));
                trip.setFirst_lat(mCursor.getString(mCursor.getColumnIndex(DBOpenHelper.COLUMN_TRIP_LIST_LAT)));
                trip.setFirst_lng(mCursor.getString(mCursor.getColumnIndex(DBOpenHelper.COLUMN_TRIP_LIST_LNG)));
                trip.setDate(mCursor.getString(mCursor.getColumnIndex(DBOpenHelper.COLUMN_TRIP_LIST_DATE)));
                trips.add(trip);
            }
            while (mCursor.moveToNext());
        }
        mCursor.close();
        close();
        return trips;
    }

    public List<TripList> getDestinitionList(String catid)
    {
        List<TripList> destinates= new ArrayList<TripList>();
        String querySQL="SELECT * FROM destinition_list WHERE catid = ?";
        // String.valueOf on a null catid gives the text "null", so a null argument matches only
        // rows whose catid is that text and does not throw.
        String[] selectionArgs = new String[]{String.valueOf(catid)};
        open();
        // catid is bound as an argument, not spliced into the SQL; because the column is TEXT, "3"
        // matches a stored "3" but not "03".
        Cursor mCursor = database.rawQuery(querySQL,selectionArgs);
        if (mCursor.getCount() > 0)
        {
            mCursor.moveToFirst();
            do
            {
                TripList trip = new TripList();
                // Only id, address and coordinates are copied; catid, price, date and status stay
                // unset on the returned objects.
                trip.setTrip_id(mCursor.getString(mCursor.getColumnIndex(DBOpenHelper.COLUMN_DESTINITION_LIST_ID)));
                trip.setAddress(mCursor.getString(mCursor.getColumnIndex(DBOpenHelper.COLUMN_DESTINITION_LIST_ADDRESS)));
                trip.setFirst_lat(mCursor.getString(mCursor.getColumnIndex(DBOpenHelper.COLUMN_DESTINITION_LIST_LAT)));
                trip.setFirst_lng(mCursor.getString(mCursor.getColumnIndex(DBOpenHelper.COLUMN_DESTINITION_LIST_LNG)));
                destinates.add(trip);
            }
            while (mCursor.moveToNext());
        }
        mCursor.close();
        close();
        // An empty list, never null, when no row matches.
        return destinates;
    }
}
