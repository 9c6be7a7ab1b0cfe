/*
 * Creates and migrates the local SQLite file onepulse.db at schema version 3. On a fresh install
 * onCreate builds the profile, badges, broadcasts and push_settings tables. On an upgrade
 * onUpgrade adds push_settings, builds profile and badges, copies every old profiles row into
 * profile, and drops profiles. SQLiteOpenHelper runs one of the two when the database is first
 * opened, and every CREATE uses IF NOT EXISTS, so rerunning one against an existing table does
 * nothing.
 */
package com.cyralia.onepulse.migration;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;

public class DatabaseHelper extends SQLiteOpenHelper implements Serializable  {
	
	private static final long serialVersionUID = -6351002117540799727L;
	/**
	 * Copies each profiles row into profile, renaming firstname, lastname, uname, uemail and
	 * paypalemail; profile columns not listed are left NULL. It throws if profiles does not exist.
	 */
	private static final String PROFILES_2_PROFILE_UPGRADE1= "INSERT INTO profile (first_name, last_name, username, lskey, uuid, email, pass, user_type, social_id, paypal_email, login_type) SELECT firstname, lastname, uname, lskey, uuid, uemail, pass, user_type, social_id, paypalemail, login_type FROM profiles;";
	/**
	 * Run only after the copy, otherwise the old rows are lost.
	 */
	private static final String PROFILES_2_PROFILE_UPGRADE2= "DROP TABLE profiles";
	private static final String DATABASE_NAME = "onepulse.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time an older file is opened.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Old table layout whose columns are the source side of PROFILES_2_PROFILE_UPGRADE1.
     */
    private static final String PROFILES 
    					= "CREATE TABLE IF NOT EXISTS profiles ("
    					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+ "firstname TEXT, "+ "lastname TEXT, " + "uname TEXT, "
						+ "lskey TEXT, "+ "uuid TEXT, "+ "uemail TEXT, " + "pass TEXT, "+ "user_type TEXT, "
						+ "social_id TEXT, "+ "paypalemail TEXT, "+ "login_type TEXT" + ");";

	private static final String PROFILE 
					= "CREATE TABLE IF NOT EXISTS profile ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "first_name TEXT, "
					+ "last_name TEXT, "
					+ "username TEXT, "
					+ "lskey TEXT, "
					+ "uuid TEXT, "
					+ "email TEXT, "
					+ "pass TEXT, "
					+ "user_type TEXT, "
					+ "social_id TEXT, "
					+ "paypal_email TEXT, "
					+ "login_status TEXT, "
					+ "login_type TEXT, "
					+ "profile_image_link TEXT, "
					+ "location TEXT, "
					+ "current_points INTEGER, "
					+ "level TEXT, "
					+ "current_level INTEGER, "
					+ "level_percent INTEGER, "
					+ "next_left_points INTEGER, "
					+ "profile_complete INTEGER, "
					+ "badges INTEGER, "
					+ "friends INTEGER, "
					+ "profile_desc TEXT, "
					+ "currency_code TEXT, "
					+ "currency_symbol TEXT, "
					+ "cash REAL, "
					+ "group_cnt INTEGER, "
					+ "paypal_charge REAL, "
					+ "threshold_amount REAL, "
					+ "question1 TEXT, "
					+ "answer1 TEXT, "
					+ "question2 TEXT, "
					+ "answer2 TEXT, "
					+ "profile_image BLOB"
					+ ");";
	
	
	  private static final String BADGES 
					= "CREATE TABLE IF NOT EXISTS badges ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "profile_id INTEGER, "
					+ "badge_icon_image_link TEXT, "
					+ "badge_title TEXT, "
					+ "badge_type INTEGER, "
					+ "points_earned INTEGER, "
					+ "badge_multiplier TEXT, "
					+ "next_badge_multiplier TEXT, "
					+ "next_badge_title TEXT, "
					+ "desc_text TEXT, "
					+ "title_text TEXT, "
					+ "badge_category_title TEXT, "
					+ "badge_icon_image BLOB"
					+ ");";
	
	private static final String BROADCAST 
					= "CREATE TABLE IF NOT EXISTS broadcasts ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "id TEXT, "
					+ "title TEXT, "
					+ "intro TEXT, "
					+ "msg TEXT, "
					+ "link TEXT, "
					+ "url TEXT, "
					+ "client_info_block TEXT, "
					+ "client_name TEXT, "
					+ "client_logo TEXT, "
					+ "image_background BLOB, "
					+ "image_client_logo BLOB"
					+ ");";
	
	private static final String PUSH_SETTINGS 
	= "CREATE TABLE IF NOT EXISTS push_settings ("
		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "id TEXT, "
		+ "description TEXT"
		+ ");";

    public DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(PROFILE);
        database.execSQL(BADGES);
        database.execSQL(BROADCAST);
        database.execSQL(PUSH_SETTINGS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,int newVersion) {
    	if(newVersion>=2){
    		// A failing statement is only printed; because the exception does not leave onUpgrade,
    		// the helper still records the new version.
    		try {
    			database.execSQL(PUSH_SETTINGS);
    		} catch (SQLException e) {
    			e.printStackTrace();
    		}
    	}
    	if(newVersion>=3){
    		try{

				// profile must exist before the copy into it, and the drop comes last; if the copy
				// throws, the catch skips the drop, so profiles is kept.
				database.execSQL(PROFILE);
				database.execSQL(BADGES);
				database.execSQL(PROFILES_2_PROFILE_UPGRADE1);
				database.execSQL(PROFILES_2_PROFILE_UPGRADE2);
			}catch (SQLException e) {
				e.printStackTrace();
			}
    	}
    }

}
