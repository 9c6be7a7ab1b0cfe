/*
 * Reads profile data left in onepulse.db by an earlier app version. The constructor opens a
 * writable database through DatabaseHelper, which also creates or migrates tables; if that fails,
 * the exception is only logged and database stays null. Instance queries read the first profile
 * row. The static helpers each build their own service, run a query, and close the database before
 * returning.
 */
package com.cyralia.onepulse.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.Serializable;

public class DatabaseService implements Serializable {
	
	private static final long serialVersionUID = -6336272612916021588L;
	private DatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    private Context ctx;

    public DatabaseService(Context context) {
        try {
            databaseHelper = new DatabaseHelper(context);
            database = databaseHelper.getWritableDatabase();
            ctx = context;
        } catch (Exception e) {
            Log.d(null, "Error", e);
        }
    }

    public void close() {
        databaseHelper.close();
    }
	
	/**
	 * Returns TRUE when the first row's user_type is "guest", FALSE for any other non-null value,
	 * and null when the table is empty or user_type is NULL.
	 */
	public Boolean isGuest(){
		String userType = null;
		Cursor cursor = database.rawQuery("SELECT user_type FROM profile", null);
		cursor.moveToFirst();
		if (cursor.getCount() != 0) {
			userType = cursor.getString(0);
		}
		
		cursor.close();
		if(userType!=null){
			return userType.equals(Profile.GUEST);
		}
		return null;
	}

	public static boolean hasUserDataFromOldApp(Context context) {
		DatabaseService databaseService = new DatabaseService(context);
		databaseService.getCurrentProfile();

		Cursor cursor = databaseService.database.rawQuery("SELECT lskey, uuid, user_type, username FROM profile LIMIT 1", null);
		cursor.moveToFirst();
		// True whenever profile has at least one row, whatever it contains.
		boolean hasUserData = cursor.getCount() != 0;
		cursor.close();
		databaseService.database.close();
		return hasUserData;
	}

	/**
	 * Returns null when profile has no row.
	 */
	public static String getLskey(Context context) {
		DatabaseService databaseService = new DatabaseService(context);
		databaseService.getCurrentProfile();

		Cursor cursor = databaseService.database.rawQuery("SELECT lskey FROM profile LIMIT 1", null);
		cursor.moveToFirst();
		// The lskey column may itself be NULL, which also yields null.
		String lskey = cursor.getCount() != 0 ? cursor.getString(0) : null;
		cursor.close();
		databaseService.database.close();
		return lskey;
	}

	public Profile getCurrentProfile(){
        Profile profile =null;
		// Values below are read by position in this column list, so any change to it must shift
		// the getter indexes to match; only the first row is read.
		Cursor cursor = database.rawQuery("SELECT lskey, uuid, user_type, profile_image_link, username, email,pass,social_id,login_status,level,current_points,current_level, next_left_points,level_percent,friends,currency_symbol,cash, profile_complete,badges,group_cnt,paypal_charge,paypal_email,threshold_amount,profile_desc,login_type, question1,answer1,question2,answer2,profile_image,location, _id FROM profile LIMIT 1", null);
		cursor.moveToFirst();
		if (cursor.getCount() != 0) {
			profile = new Profile();
            profile.setLskey(cursor.getString(0));
			profile.setUuid(cursor.getString(1));
			profile.setUserType(cursor.getString(2));
			// A null user_type reads as no member, like a guest.
			if(Profile.NONE_GUEST.equals(profile.getUserType())){
				profile.setUavatar(cursor.getString(3));
				profile.setUname(cursor.getString(4));
				profile.setUemail(cursor.getString(5));
				profile.setPass(cursor.getString(6));
				profile.setSocialId(cursor.getString(7));
				profile.setLogin_status(cursor.getString(8));
				profile.setLevel(cursor.getString(9));
				profile.setCurrentPoints(cursor.getInt(10));
				profile.setCurrentLevel(cursor.getInt(11));
				profile.setNextLeftPoints(cursor.getInt(12));
				profile.setLevelPercent(cursor.getInt(13));
				profile.setFriends(cursor.getInt(14));
				profile.setCurrency_symbol(cursor.getString(15));
				// REAL columns are read as float.
				profile.setCash(cursor.getFloat(16));
				profile.setProfileComplete(cursor.getInt(17));
				profile.setBadges(cursor.getInt(18));
				profile.setGroup_cnt(cursor.getInt(19));
				profile.setPaypal_charge(cursor.getFloat(20));
				profile.setPaypalEmail(cursor.getString(21));
				profile.setThresholdAmount(cursor.getFloat(22));
				profile.setProfile_desc(cursor.getString(23));
				profile.setLogin_type(cursor.getString(24));

				cursor.getBlob(29);
				profile.setLocation(cursor.getString(30));
				profile.set_id(cursor.getInt(31));
			}
			
		}
		// Returns null when profile has no row.
		cursor.close();
		return profile;
		
	}
	
}
