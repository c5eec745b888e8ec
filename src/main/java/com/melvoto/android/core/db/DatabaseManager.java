package com.melvoto.android.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.util.Logger;

/**
 * This class owns one shared helper for core.db and the column-name constants for every table in
 * it.
 */
public class DatabaseManager
{	
	// Database Name
	private static final String DATABASE_NAME = "core.db";
    
	// Database Version
	private static final int DATABASE_VERSION = 9;
	
	// Table names
	public static final String TABLE_NAME_ADS = "ads";
	public static final String TABLE_NAME_AD_REPORTS = "ad_reports";
	public static final String TABLE_NAME_DYNAMICFEED = "dynamic_feed";
	public static final String TABLE_NAME_IMAGES = "images";
	public static final String TABLE_NAME_REWARDS = "rewards";
	public static final String TABLE_NAME_REWARD_HISTORY = "reward_history";
	public static final String TABLE_NAME_SCORE_BOARD = "score_board";
	public static final String TABLE_NAME_SEGMENTS = "segments";
	public static final String TABLE_NAME_SELECTED_SPORTS = "sports_categories";
	public static final String TABLE_NAME_TEAMSTATS = "team_stats";
	public static final String TABLE_NAME_USER_FEED = "user_feed";
	
	// Database Log Tag
	private static final String mLogTag = "DB_MGR";

	// Reference to the database helper
	private static DatabaseHelper mDbHelper = null;
		
	// Status text for record
    public static enum DB_REC_STATUS {ready,hidden,deleted,deleting};


    /**
     * This method initializes the database helper and will open the database appropriately.
     * @param ctx
     */
    public static void init(Context ctx) {
    	// Opening the database here is what triggers SQLiteOpenHelper to call onCreate, onUpgrade
    	// or onDowngrade. Any schema work therefore happens on this first open, not when the
    	// helper is constructed.
    	Logger.d(mLogTag, String.format("Initializing the database manager. DB Version:%d", DATABASE_VERSION));
    	//Create all needed tables by opening the database. An upgrade or downgrade of version will also take place 
    	//from here once needed
    	 getReadableDatabase(ctx);
    }
    
    /**
     * Returns an instance to the writable version of the database
     * @param ctx
     * @return
     */
    public static SQLiteDatabase getWritableDatabase(Context ctx) {
    	// The helper is created once, using the context of whichever call comes first. Later calls
    	// reuse it and ignore the context they pass in.
    	if (mDbHelper == null) {
    		//Create a new database helper
    		mDbHelper = new DatabaseHelper(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    	}
        return mDbHelper.getWritableDatabase();
    }
    
    /**
     * Returns an instance to the readable version of the database
     * @param ctx
     * @return
     */
    public static SQLiteDatabase getReadableDatabase(Context ctx) {
    	if (mDbHelper == null) { 
    		//Create a new database helper
    		mDbHelper = new DatabaseHelper(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    	}
        // SQLiteOpenHelper normally returns the same writable connection here. A version change is
        // applied on whichever of the two getters is called first.
        return mDbHelper.getReadableDatabase();
    }
    
    /**
     * This database helper class manages database creates, upgrades, downgrades as needed 
     *
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        // Table names for old database schemas
        private final String TABLE_NAME_ADS_DBV2 = "adsFromDB_v2";
        /**
         * These names are lookup keys for getCreateTableQuery only, and no table with these names
         * is ever created. Passing one to dropTable would drop nothing.
         */
        private final String TABLE_NAME_DYNAMICFEED_DBV1 = "dynamic_feedFromDB_V1";
        private final String TABLE_NAME_DYNAMICFEED_DBV4 = "dynamic_feedFromDB_V4";
        private final String TABLE_NAME_SELECTED_SPORTS_DBV6 = "sports_categories_V6";
        private final String TABLE_NAME_SCORE_BOARD_V7 = "score_board_V7";


    	/**
    	 * Database helper constructor - called with the database name and the version of database
    	 * @param name
    	 * @param version
    	 */
        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * A fresh install goes straight to the current layouts and never runs the upgrade steps. A
         * new table must therefore be added here, in an upgrade step, and in getCreateTableQuery.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        	
        	Logger.d(mLogTag, String.format("Creating the database... DB Version:%d", DATABASE_VERSION));

        	//Create all tables
        	createTable(db, TABLE_NAME_DYNAMICFEED);
        	createTable(db, TABLE_NAME_TEAMSTATS);
        	createTable(db, TABLE_NAME_REWARDS);
        	createTable(db, TABLE_NAME_REWARD_HISTORY);
        	createTable(db, TABLE_NAME_ADS);
        	createTable(db, TABLE_NAME_AD_REPORTS);
        	// user_feed is created directly here on a fresh install. On upgrades it only arrives
        	// through V4ToV5.
        	createTable(db, TABLE_NAME_USER_FEED);
        	createTable(db, TABLE_NAME_SELECTED_SPORTS);
        	createTable(db, TABLE_NAME_SCORE_BOARD);
        	createTable(db, TABLE_NAME_SEGMENTS);
        	// segments and images are created directly here on a fresh install. On upgrades they
        	// only arrive through V8ToV9.
        	createTable(db, TABLE_NAME_IMAGES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	
        	Logger.d(mLogTag, String.format("An upgrade is required for the database! Upgrading from Old version[%d] to New Version[%d]",oldVersion, newVersion));

        	/**
        	 * When doing an upgrade of the DB, we need to follow the normal upgrade path. For example if going from version 1
        	 * to version 3, we need to follow the path from 1 to 2 then to 3. Each version of the database will need a method named:
        	 * upgradeFromVXToVY(SQLiteDatabase db) which will upgrade the database from Version X to Version Y. 
        	 *  
        	 * For now we are just dropping and re-creating the tables.
        	 */
        	//Check to see if we are upgrading to the latest version to follow upgrade path to the latest version
        	if (newVersion == DATABASE_VERSION) {
            	//If we are at the latest & greatest version follow the upgrade path
        		switch ( oldVersion ) {
        			// Each case runs a chain that ends at v9, one step at a time. For example, old
        			// version 6 runs V6ToV7, then V7ToV8, then V8ToV9. A new version needs a new
        			// single step, a new case, and every existing chain extended to reach it.
        			case 1:
        				upgradeFromV1ToV9(db);
        				break;
        			case 2:
        				upgradeFromV2ToV9(db);
        				break;
	                case 3:
						upgradeFromV3ToV9(db);
						break;
        			case 4:
        				upgradeFromV4ToV9(db);
        				break;
        			case 5:
        				upgradeFromV5ToV9(db);
        				break;
					case 6:
						upgradeFromV6ToV9(db);
						break;
					case 7:
						upgradeFromV7ToV9(db);
						break;
					case 8:
						upgradeFromV8ToV9(db);
						break;
	                // With DATABASE_VERSION at 9, SQLiteOpenHelper only calls onUpgrade with
	                // oldVersion 1 to 8, because version 0 goes to onCreate. This branch is
	                // reached only if the version is raised without adding a case.
	                // SQLiteOpenHelper then still records the new version, even though the schema
	                // is unchanged.
	                default:
                		//This should never happen
                		break;
        		}
        	} else {
        		// newVersion is always DATABASE_VERSION, because the helper is only ever built in
        		// this class with that value. So this branch cannot run unless construction
        		// changes.
        		Logger.e(mLogTag, "Error unexpected newVersion found. Cannot upgrade database!");
        	}
        }

        @Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	
        	Logger.d(mLogTag, String.format("A downgrade is required for the database!! Downgrading from New Version[%d] to Old version[%d]",newVersion, oldVersion));
        	/**
        	 * When doing an downgrade of the DB, we need to follow the normal downgrade path. For example if going from version 3 to
        	 * version 1, we need to follow the path from 3 to 2 then to 1. Each version of the database will need a method named:
        	 * downgradeFromVYToVX(SQLiteDatabase db) which will downgrade the database from Version Y to Version X. 
        	 *  
        	 * For now we are just dropping and re-creating the tables.
        	 */
        	//Only follow the downgrade path when newVersion is the latest version
        	if (newVersion == DATABASE_VERSION) {
            	//If we are at the latest & greatest version follow the downgrade path
        		switch ( oldVersion ) {
        			case 1:
        				downgradeFromV9ToV1(db);
        				break;
        			case 2:
        				downgradeFromV9ToV2(db);
        				break;
					case 3:
						downgradeFromV9ToV3(db);
						break;
					case 4:
						downgradeFromV9ToV4(db);
						break;
					case 5:
						downgradeFromV9ToV5(db);
						break;
					case 6:
						downgradeFromV9ToV6(db);
						break;
					case 7:
						downgradeFromV9ToV7(db);
						break;
					case 8:
						downgradeFromV9ToV8(db);
						break;
	                // oldVersion is the version a newer build left on disk, above this one. Its
	                // layouts are unknown here, so every table is dropped and created again at this
	                // version.
	                default:
	                	for (String table : new String[]{TABLE_NAME_DYNAMICFEED, TABLE_NAME_TEAMSTATS, TABLE_NAME_REWARDS,
	                			TABLE_NAME_REWARD_HISTORY, TABLE_NAME_ADS, TABLE_NAME_AD_REPORTS, TABLE_NAME_USER_FEED,
	                			TABLE_NAME_SELECTED_SPORTS, TABLE_NAME_SCORE_BOARD, TABLE_NAME_SEGMENTS, TABLE_NAME_IMAGES}) {
	                		dropTable(db, table);
	                	}
	                	onCreate(db);
                		break;
        		}
        	} else {
        		Logger.e(mLogTag, "Error unexpected newVersion found. Cannot downgrade database!");
        		// The base class refuses the downgrade (it throws), so the database is not opened.
        		super.onDowngrade(db, oldVersion, newVersion);
        	}
        }
        
        /**
    	 * Database upgrade for v2 of the db. Adds the ads table with a unique ad id and the ad_reports table.
    	 * @param db
    	 */
        private void upgradeFromV1ToV2(SQLiteDatabase db) {
        	//Create new ads table with the unique constraint
        	createTable(db, TABLE_NAME_ADS_DBV2);
        	//Create the ad_reports table
        	createTable(db, TABLE_NAME_AD_REPORTS);
        }
        
        /**
    	 * Database upgrade for table ads.
    	 * @param db
    	 */
        private void upgradeFromV2ToV3(SQLiteDatabase db) {
        	//Drop and recreate the table
        	dropTable(db, TABLE_NAME_ADS);
        	//Create the new ads table
        	createTable(db, TABLE_NAME_ADS);
        }

		/**
		 * Database upgrade for table dynamic_feed.
		 * @param db
		 */
		private void upgradeFromV3ToV4(SQLiteDatabase db) {
			//Drop and recreate the table
			dropTable(db, TABLE_NAME_DYNAMICFEED);
			//Create the new dynamic_feed table
			createTable(db, TABLE_NAME_DYNAMICFEED);
		}

		/**
		 * Database upgrade for v5 of the db. This will contain the addition of the User feed table
		 * @param db
		 */
		private void upgradeFromV4ToV5(SQLiteDatabase db) {
			//Create new the user_feed table
			createTable(db, TABLE_NAME_USER_FEED);
		}

        /**
		 * Database upgrade for table dynamic_feed due to the addition of feed sort columns.
		 * @param db
		 */
		private void upgradeFromV5ToV6(SQLiteDatabase db) {
			//Drop and recreate the table
			dropTable(db, TABLE_NAME_DYNAMICFEED);
			//Create the new dynamic_feed table
			createTable(db, TABLE_NAME_DYNAMICFEED);
		}

		/**
		 * Database upgrade for v7 of the db. Recreates the selected sports table
		 * when config value 2000 is enabled.
		 * @param db
		 */
		private void upgradeFromV6ToV7(SQLiteDatabase db) {
			// The config value is read while the database is being opened, so Config.Instance must
			// be usable before the first call to init or get*Database. When the flag is false, the
			// selected sports table is left exactly as it was.
			if (Config.Instance.getConfigBoolVal(ConfigValue.FavouriteSportSupported)) {
				dropTable(db, TABLE_NAME_SELECTED_SPORTS);
				//Create new empty selected sports table
				createTable(db, TABLE_NAME_SELECTED_SPORTS);
			}
		}

		/**
		 * Database upgrade for v8 of the db. Recreates the score board table
		 * @param db
		 */
		private void upgradeFromV7ToV8(SQLiteDatabase db) {
			// The drop is done first because the create fails on an existing table. Any rows in
			// the table are discarded.
			dropTable(db, TABLE_NAME_SCORE_BOARD);
			//Create new empty table
			createTable(db, TABLE_NAME_SCORE_BOARD);
		}

		/**
		 * Database upgrade from v1 to v9 of the db.
		 * @param db
		 */
		private void upgradeFromV1ToV9(SQLiteDatabase db) {
			// The steps run in order: V1ToV2 creates ads with the v2 layout, and then V2ToV3
			// replaces it with the current layout.
			upgradeFromV1ToV2(db);
			upgradeFromV2ToV9(db);
		}

		/**
		 * Database upgrade from v2 to v9 of the db.
		 * @param db
		 */
		private void upgradeFromV2ToV9(SQLiteDatabase db) {
			// This drops ads and recreates it before the rest of the chain, so ad rows do not
			// survive an upgrade from v2 or earlier.
			upgradeFromV2ToV3(db);
			upgradeFromV3ToV9(db);
		}

		/**
		 * Database upgrade from v3 to v9 of the db.
		 * @param db
		 */
		private void upgradeFromV3ToV9(SQLiteDatabase db) {
			upgradeFromV3ToV4(db);
			upgradeFromV4ToV9(db);
		}

		/**
		 * Database upgrade from v4 to v9 of the db.
		 * @param db
		 */
		private void upgradeFromV4ToV9(SQLiteDatabase db) {
			upgradeFromV4ToV5(db);
			upgradeFromV5ToV9(db);
		}

		/**
		 * Database upgrade from v5 to v9 of the db.
		 * @param db
		 */
		private void upgradeFromV5ToV9(SQLiteDatabase db) {
			upgradeFromV5ToV6(db);
			upgradeFromV6ToV9(db);
		}

		/**
		 * Database upgrade from v6 to v9 of the db.
		 * @param db
		 */
		private void upgradeFromV6ToV9(SQLiteDatabase db) {
			upgradeFromV6ToV7(db);
			upgradeFromV7ToV9(db);
		}

		/**
		 * Database upgrade from v7 to v9 of the db.
		 * @param db
		 */
		private void upgradeFromV7ToV9(SQLiteDatabase db) {
			upgradeFromV7ToV8(db);
			upgradeFromV8ToV9(db);
		}

		/**
		 * Database upgrade from v8 to v9 of the db.
		 * @param db
		 */
		private void upgradeFromV8ToV9(SQLiteDatabase db) {
			//Recreate the selected sports table only when config value 2000 is enabled
			if (Config.Instance.getConfigBoolVal(ConfigValue.FavouriteSportSupported)) {
				// The same config flag is read again here. When it is true, the selected sports
				// table is rebuilt empty, even if V6ToV7 already rebuilt it in the same upgrade.
				// When it is false, the table keeps its v6 layout and its rows.
				dropTable(db, TABLE_NAME_SELECTED_SPORTS);
				//Create new empty selected sports table
				createTable(db, TABLE_NAME_SELECTED_SPORTS);
			}
			// score_board is rebuilt on every upgrade path, and an upgrade from v7 rebuilds it
			// twice. Its rows never survive an upgrade.
			dropTable(db, TABLE_NAME_SCORE_BOARD);
			//Create new empty table
			createTable(db, TABLE_NAME_SCORE_BOARD);
			// Plain CREATE TABLE fails if the table already exists, so this step relies on
			// segments and images not existing at v8. SQLiteOpenHelper runs onUpgrade inside one
			// transaction, so a failure here rolls back the whole upgrade and the open fails.
			createTable(db, TABLE_NAME_SEGMENTS);
			createTable(db, TABLE_NAME_IMAGES);
		}

        /**
		 * Database downgrade for tables score_board, sports_categories, segments and images.
		 * @param db
		 */
		private void downgradeFromV9ToV8(SQLiteDatabase db) {
			//Drop and recreate the table with old name
			dropTable(db, TABLE_NAME_SCORE_BOARD);
			//Create new empty table
			createTable(db, TABLE_NAME_SCORE_BOARD_V7);
			
			//Drop and recreate the table with old name
			dropTable(db, TABLE_NAME_SELECTED_SPORTS);
			//Create new empty table
			createTable(db, TABLE_NAME_SELECTED_SPORTS_DBV6);

			// Neither table exists at v8. IF EXISTS in dropTable keeps this step valid if it is
			// run again.
			dropTable(db, TABLE_NAME_SEGMENTS);
			dropTable(db, TABLE_NAME_IMAGES);
		}

        /**
		 * Database downgrade for table score_board.
		 * @param db
		 */
		private void downgradeFromV8ToV7(SQLiteDatabase db) {
			//Drop and recreate the table with old name
			dropTable(db, TABLE_NAME_SCORE_BOARD);
			//Create new empty table
			createTable(db, TABLE_NAME_SCORE_BOARD_V7);
		}

		/**
		 * Database downgrade for table SELECTED_SPORTS.
		 * @param db
		 */
		private void downgradeFromV7ToV6(SQLiteDatabase db) {
			//Only when config value 2000 is enabled
			if (Config.Instance.getConfigBoolVal(ConfigValue.FavouriteSportSupported)) {
				//Drop the table
				dropTable(db, TABLE_NAME_SELECTED_SPORTS);
				//Create previous table structure
				createTable(db, TABLE_NAME_SELECTED_SPORTS_DBV6);
			}
		}

		/**
		 * Database downgrade for table dynamic_feed due to the addition of feed sort columns.
		 * @param db
		 */
		private void downgradeFromV6ToV5(SQLiteDatabase db) {
			//Drop and recreate the table
			dropTable(db, TABLE_NAME_DYNAMICFEED);
			//Create the pre feed sort column table
			createTable(db, TABLE_NAME_DYNAMICFEED_DBV4);
		}

        /**
		 * Database FINAL downgrade for USER FEED.
		 * @param db
		 */
		private void downgradeFromV5ToV4(SQLiteDatabase db) {
			
			//Delete user feed table
			dropTable(db, TABLE_NAME_USER_FEED);
		}

		/**
		 * Database downgrade for table dynamic_feed.
		 * @param db
		 */
		private void downgradeFromV4ToV3(SQLiteDatabase db) {
			//Drop and recreate the table
			dropTable(db, TABLE_NAME_DYNAMICFEED);
			//Create the v1 structure of this table
			createTable(db, TABLE_NAME_DYNAMICFEED_DBV1);
		}
        
        /**
		 * Database downgrade for table ads.
		 * @param db
		 */
		private void downgradeFromV3ToV2(SQLiteDatabase db) {
			//Drop ads table & re-create the old
			dropTable(db, TABLE_NAME_ADS);
			//Create empty ads table
			createTable(db, TABLE_NAME_ADS_DBV2);
		}
        
        /**
		 * Database downgrade for tables ads and ad_reports.
		 * @param db
		 */
		private void downgradeFromV2ToV1(SQLiteDatabase db) {
			//Drop tables
			dropTable(db, TABLE_NAME_ADS);
			// After this, v1 has neither ads nor ad_reports.
			dropTable(db, TABLE_NAME_AD_REPORTS);
		}
		
		/**
		 * Database downgrade from v9 to v1 of the db.
		 * @param db
		 */
		private void downgradeFromV9ToV1(SQLiteDatabase db) {
			// The full downgrade runs 9 to 8, 8 to 7, and so on down to 2, and then 2 to 1. The
			// final step removes ads and ad_reports entirely.
			downgradeFromV9ToV2(db);
			downgradeFromV2ToV1(db);
		}

		/**
		 * Database downgrade from v9 to v2 of the db.
		 * @param db
		 */
		private void downgradeFromV9ToV2(SQLiteDatabase db) {
			downgradeFromV9ToV3(db);
			downgradeFromV3ToV2(db);
		}

		/**
		 * Database downgrade from v9 to v3 of the db.
		 * @param db
		 */
		private void downgradeFromV9ToV3(SQLiteDatabase db) {
			downgradeFromV9ToV4(db);
			// After this, dynamic_feed has the v1 layout. No data is carried over from the later
			// layouts.
			downgradeFromV4ToV3(db);
		}

		/**
		 * Database downgrade from v9 to v4 of the db.
		 * @param db
		 */
		private void downgradeFromV9ToV4(SQLiteDatabase db) {
			// Steps run from the newest down. dynamic_feed is set to the v4 layout by V6ToV5
			// before user_feed is dropped.
			downgradeFromV9ToV5(db);
			downgradeFromV5ToV4(db);
		}

		/**
		 * Database downgrade from v9 to v5 of the db.
		 * @param db
		 */
		private void downgradeFromV9ToV5(SQLiteDatabase db) {
			downgradeFromV9ToV6(db);
			downgradeFromV6ToV5(db);
		}

		/**
		 * Database downgrade from v9 to v6 of the db.
		 * @param db
		 */
		private void downgradeFromV9ToV6(SQLiteDatabase db) {
			downgradeFromV9ToV7(db);
			downgradeFromV7ToV6(db);
		}

		/**
		 * Database downgrade from v9 to v7 of the db.
		 * @param db
		 */
		private void downgradeFromV9ToV7(SQLiteDatabase db) {
			// V9ToV8 already recreates score_board with the v7 layout, and V8ToV7 then drops and
			// recreates it again, empty.
			downgradeFromV9ToV8(db);
			downgradeFromV8ToV7(db);
		}

        /**
    	 * Create table based off of the table name
    	 * @param db database helper creating the table
    	 * @param tableName table name to be created
    	 */
        private void createTable(SQLiteDatabase db, String tableName) {
        	// This query is built only for the log line, and the statement is built again for
        	// execSQL. An unknown name gives a null query here.
        	String query = getCreateTableQuery(tableName);
        	Logger.d(mLogTag,String.format("Creating table[%s]. Query[%s]", tableName, query));
    		// Plain CREATE TABLE, without IF NOT EXISTS, so every caller must drop the table first
    		// unless it cannot already exist.
    		db.execSQL(getCreateTableQuery(tableName));
        }
        
        /**
    	 * Drop the table by the given name if it exists
    	 * @param db database helper dropping the table
    	 * @param tableName table name to be dropped
    	 */
        private void dropTable(SQLiteDatabase db, String tableName) {
        	// IF EXISTS lets the same drop run whether or not an older version ever had the table.
        	// The name is concatenated into the SQL, so only the table-name constants are passed
        	// in.
        	String query = String.format("DROP TABLE IF EXISTS %s", tableName);
        	Logger.d(mLogTag,String.format("Dropping table[%s]. Query[%s]", tableName, query));
			db.execSQL(query);
        }
        
        /**
         * Create a sql statement to create the table
    	 * @param tableName table name to create query to create the table
         * @return the create statement, or null if the table name is not recognized
         */
        private String getCreateTableQuery(String tableName) {
        	// This stays null for any name without a branch below, and the null is returned to
        	// createTable.
        	String createTableQuery = null;
        	// The name match is exact but ignores case, so "DYNAMIC_FEED" also selects this
        	// layout. A longer alias such as dynamic_feedFromDB_V4 never matches this branch.
        	if ( TABLE_NAME_DYNAMICFEED.compareToIgnoreCase(tableName) == 0) { 
        		// feed_item_id is NOT NULL but not unique here, so the same item id may appear in
        		// several rows. That differs from the v1 layout.
        		createTableQuery  = "CREATE TABLE " + TABLE_NAME_DYNAMICFEED + " (" + 
	        			TABLE_DYNAMIC_FEED.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        			TABLE_DYNAMIC_FEED.FEED_NAME + " TEXT," +
	        			TABLE_DYNAMIC_FEED.FEED_ITEM_ID + " INTEGER NOT NULL, " +
	        			TABLE_DYNAMIC_FEED.FEED_ITEM_TITLE + " TEXT, " +
	        			TABLE_DYNAMIC_FEED.FEED_ITEM_SUB_TITLE + " TEXT, " +
	        			TABLE_DYNAMIC_FEED.CONTENT_TYPE + " INTEGER, " +
	        			TABLE_DYNAMIC_FEED.MODEL_DEFINITION_ID + " INTEGER, " +
	        			TABLE_DYNAMIC_FEED.TARGETS + " TEXT, " + 
	        			TABLE_DYNAMIC_FEED.STARTDATE + " TEXT," +
	        			TABLE_DYNAMIC_FEED.STARTDATEMILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.ENDDATE + " TEXT," +
	        			TABLE_DYNAMIC_FEED.MODIFIED_DATE + " TEXT," +
	        			TABLE_DYNAMIC_FEED.MODIFIED_DATE_MILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.FEED_ITEM_DATE_1_MILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.FEED_ITEM_DATE_2_MILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.FEED_ITEM_DATE_3_MILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.FEED_ITEM_DATE_4_MILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.FEED_SORT_DATE_1_MILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.FEED_SORT_DATE_2_MILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.FEED_SORT_TEXT_1 + " TEXT," +
	        			TABLE_DYNAMIC_FEED.FEED_SORT_TEXT_2 + " TEXT," +
	        			TABLE_DYNAMIC_FEED.FEED_SORT_NUMBER_1 + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.FEED_SORT_NUMBER_2 + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.GROUP_TYPE + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.SOURCE_TYPE + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.SOURCE + " TEXT," +
	        			TABLE_DYNAMIC_FEED.JSON + " TEXT," +
	        			TABLE_DYNAMIC_FEED.REC_UPDATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_DYNAMIC_FEED.REC_CREATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_DYNAMIC_FEED.REC_STATUS + " TEXT)";
        	} else if ( TABLE_NAME_DYNAMICFEED_DBV4.compareToIgnoreCase(tableName) == 0) { 
        		// The legacy aliases only choose an older column layout. The table is still
        		// created under the current name, here dynamic_feed, so it must be dropped by the
        		// current name and never by the alias.
        		createTableQuery  = "CREATE TABLE " + TABLE_NAME_DYNAMICFEED + " (" + 
	        			TABLE_DYNAMIC_FEED.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        			TABLE_DYNAMIC_FEED.FEED_NAME + " TEXT," +
	        			TABLE_DYNAMIC_FEED.FEED_ITEM_ID + " INTEGER NOT NULL, " +
	        			TABLE_DYNAMIC_FEED.FEED_ITEM_TITLE + " TEXT, " +
	        			TABLE_DYNAMIC_FEED.FEED_ITEM_SUB_TITLE + " TEXT, " +
	        			TABLE_DYNAMIC_FEED.CONTENT_TYPE + " INTEGER, " +
	        			TABLE_DYNAMIC_FEED.MODEL_DEFINITION_ID + " INTEGER, " +
	        			TABLE_DYNAMIC_FEED.TARGETS + " TEXT, " + 
	        			TABLE_DYNAMIC_FEED.STARTDATE + " TEXT," +
	        			TABLE_DYNAMIC_FEED.STARTDATEMILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.ENDDATE + " TEXT," +
	        			TABLE_DYNAMIC_FEED.MODIFIED_DATE + " TEXT," +
	        			TABLE_DYNAMIC_FEED.MODIFIED_DATE_MILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.FEED_ITEM_DATE_1_MILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.FEED_ITEM_DATE_2_MILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.FEED_ITEM_DATE_3_MILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.FEED_ITEM_DATE_4_MILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.GROUP_TYPE + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.SOURCE_TYPE + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.SOURCE + " TEXT," +
	        			TABLE_DYNAMIC_FEED.JSON + " TEXT," +
	        			TABLE_DYNAMIC_FEED.REC_UPDATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_DYNAMIC_FEED.REC_CREATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_DYNAMIC_FEED.REC_STATUS + " TEXT)";
        	} else if ( TABLE_NAME_DYNAMICFEED_DBV1.compareToIgnoreCase(tableName) == 0) { 
        		// This is the v1 layout. feed_item_id is UNIQUE, and there are no title,
        		// sub_title, item date or sort columns.
        		createTableQuery  = "CREATE TABLE " + TABLE_NAME_DYNAMICFEED + " (" + 
	        			TABLE_DYNAMIC_FEED.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        			TABLE_DYNAMIC_FEED.FEED_NAME + " TEXT," +
	        			TABLE_DYNAMIC_FEED.FEED_ITEM_ID + " INTEGER UNIQUE, " +
	        			TABLE_DYNAMIC_FEED.CONTENT_TYPE + " INTEGER, " +
	        			TABLE_DYNAMIC_FEED.MODEL_DEFINITION_ID + " INTEGER, " +
	        			TABLE_DYNAMIC_FEED.TARGETS + " TEXT, " + 
	        			TABLE_DYNAMIC_FEED.STARTDATE + " TEXT," +
	        			TABLE_DYNAMIC_FEED.STARTDATEMILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.ENDDATE + " TEXT," +
	        			TABLE_DYNAMIC_FEED.MODIFIED_DATE + " TEXT," +
	        			TABLE_DYNAMIC_FEED.MODIFIED_DATE_MILLIS + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.GROUP_TYPE + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.SOURCE_TYPE + " INTEGER," +
	        			TABLE_DYNAMIC_FEED.SOURCE + " TEXT," +
	        			TABLE_DYNAMIC_FEED.JSON + " TEXT," +
	        			TABLE_DYNAMIC_FEED.REC_UPDATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_DYNAMIC_FEED.REC_CREATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_DYNAMIC_FEED.REC_STATUS + " TEXT)";
        	} else if ( TABLE_NAME_TEAMSTATS.compareToIgnoreCase(tableName) == 0) { 
    			createTableQuery  = "CREATE TABLE " + TABLE_NAME_TEAMSTATS + " (" + 
	        			TABLE_STATS_DATA.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        			TABLE_STATS_DATA.DATATYPE + " TEXT, " + 
	        			TABLE_STATS_DATA.DATAID + " TEXT, " + 
	        			TABLE_STATS_DATA.LASTUPDATE + " DATETIME, " + 
	        			TABLE_STATS_DATA.VALIDTIME + " INTEGER, " + 
	        			TABLE_STATS_DATA.JSON + " TEXT)";
    		} else if ( TABLE_NAME_REWARDS.compareToIgnoreCase(tableName) == 0) { 
    			// rec_updated_date defaults to CURRENT_TIMESTAMP only on insert, as UTC text. An
    			// update leaves it unchanged unless the writer sets it.
    			createTableQuery  = "CREATE TABLE " + TABLE_NAME_REWARDS + " (" + 
	        			TABLE_REWARDS.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        			TABLE_REWARDS.REWARD_ID + " INTEGER UNIQUE, " +
	        			TABLE_REWARDS.TITLE + " TEXT, " + 
	        			TABLE_REWARDS.SUBTITLE + " TEXT, " + 
	        			TABLE_REWARDS.VALIDITY + " INTEGER, " + 
	        			TABLE_REWARDS.REC_STATUS + " TEXT," +
	        			TABLE_REWARDS.POINTS + " INTEGER," +
	        			TABLE_REWARDS.SPONSOR + " TEXT," +
	        			TABLE_REWARDS.TARGETS + " TEXT, " + 
	        			TABLE_REWARDS.IMAGE_FILENAME + " TEXT," +
	        			TABLE_REWARDS.THUMB_FILENAME + " TEXT," +
	        			TABLE_REWARDS.END_DATE + " TEXT," +
	        			TABLE_REWARDS.END_DATE_MILLIS + " INTEGER," +
	        			TABLE_REWARDS.START_DATE + " TEXT," +
	        			TABLE_REWARDS.MODIFIED_DATE + " TEXT," +
	        			TABLE_REWARDS.MODIFIED_DATE_MILLIS + " INTEGER," +
	        			TABLE_REWARDS.REC_UPDATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_REWARDS.REC_CREATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_REWARDS.PROMO_CODE + " TEXT)";
    		} else if ( TABLE_NAME_REWARD_HISTORY.compareToIgnoreCase(tableName) == 0) { 
    			// redemption_id is unique, while reward_id can repeat across redemptions.
    			createTableQuery  = "CREATE TABLE " + TABLE_NAME_REWARD_HISTORY + " (" + 
	        			TABLE_REWARD_HISTORY.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        			TABLE_REWARD_HISTORY.USER_ID + " TEXT,"+
	        			TABLE_REWARD_HISTORY.REDEMPTION_ID + " INTEGER UNIQUE, " +
	        			TABLE_REWARD_HISTORY.REWARD_ID + " INTEGER, " +
	        			TABLE_REWARD_HISTORY.POINTS + " INTEGER, " + 
	        			TABLE_REWARD_HISTORY.REC_STATUS + " TEXT," +
	        			TABLE_REWARD_HISTORY.REDEMPTION_DATE + " TEXT," +
	        			TABLE_REWARD_HISTORY.REDEMPTION_DATE_MILLIS + " INTEGER," +
	        			TABLE_REWARD_HISTORY.MODIFIED_DATE + " TEXT," +
	        			TABLE_REWARD_HISTORY.MODIFIED_DATE_MILLIS + " INTEGER," +
	        			TABLE_REWARD_HISTORY.REWARD_JSON + " TEXT," +
	        			TABLE_REWARD_HISTORY.REC_UPDATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_REWARD_HISTORY.REC_CREATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_REWARD_HISTORY.PROMO_CODE + " TEXT)";
    		} else if ( TABLE_NAME_ADS.compareToIgnoreCase(tableName) == 0) { 
    			// ad_id is NOT NULL but not unique in the current layout, so one ad id may occupy
    			// several rows. The v2 layout below made it unique.
    			createTableQuery  = "CREATE TABLE " + TABLE_NAME_ADS + " (" + 
	        			TABLE_ADS.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        			TABLE_ADS.AD_ID + " INTEGER NOT NULL, " +
	        			TABLE_ADS.TARGETS + " TEXT, " +
	        			TABLE_ADS.SEGMENTS + " TEXT, " +
	        			TABLE_ADS.PAGES + " TEXT, " +
	        			TABLE_ADS.EVENTS + " TEXT, " +
	        			TABLE_ADS.REC_STATUS + " TEXT," +
	        			TABLE_ADS.STARTDATE + " TEXT," +
	        			TABLE_ADS.ENDDATE + " TEXT," +
	        			TABLE_ADS.MODIFIED_DATE + " TEXT," +
	        			TABLE_ADS.JSON + " TEXT," +
	        			TABLE_ADS.LAST_SHOW_DATE_MS + " INTEGER," +
	        			TABLE_ADS.NEXT_SHOW_DATE_MS + " INTEGER," +
	        			TABLE_ADS.REC_UPDATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_ADS.REC_CREATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP)";
    		} else if ( TABLE_NAME_ADS_DBV2.compareToIgnoreCase(tableName) == 0) { 
    			// The v2 layout creates the table under the current name ads, with ad_id UNIQUE
    			// instead of NOT NULL.
    			createTableQuery  = "CREATE TABLE " + TABLE_NAME_ADS + " (" + 
	        			TABLE_ADS.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        			TABLE_ADS.AD_ID + " INTEGER UNIQUE, " +
	        			TABLE_ADS.TARGETS + " TEXT, " +
	        			TABLE_ADS.SEGMENTS + " TEXT, " +
	        			TABLE_ADS.PAGES + " TEXT, " +
	        			TABLE_ADS.EVENTS + " TEXT, " +
	        			TABLE_ADS.REC_STATUS + " TEXT," +
	        			TABLE_ADS.STARTDATE + " TEXT," +
	        			TABLE_ADS.ENDDATE + " TEXT," +
	        			TABLE_ADS.MODIFIED_DATE + " TEXT," +
	        			TABLE_ADS.JSON + " TEXT," +
	        			TABLE_ADS.LAST_SHOW_DATE_MS + " INTEGER," +
	        			TABLE_ADS.NEXT_SHOW_DATE_MS + " INTEGER," +
	        			TABLE_ADS.REC_UPDATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_ADS.REC_CREATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP)";
    		} else if ( TABLE_NAME_AD_REPORTS.compareToIgnoreCase(tableName) == 0) { 
    			createTableQuery  = "CREATE TABLE " + TABLE_NAME_AD_REPORTS + " (" + 
	        			TABLE_AD_REPORTS.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        			TABLE_AD_REPORTS.REPORT_DATA + " TEXT, " + 
	        			TABLE_AD_REPORTS.REC_UPDATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_AD_REPORTS.REC_CREATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_AD_REPORTS.REC_STATUS + " TEXT)";
    		} else if ( TABLE_NAME_USER_FEED.compareToIgnoreCase(tableName) == 0) { 
    			// Duplicate (user_id, item_id, item_type) rows are rejected with ON CONFLICT FAIL.
    			// That stops the failing statement but keeps any rows it had already changed.
    			// SQLite treats NULLs as distinct, so rows with a null user_id never conflict with
    			// each other.
    			createTableQuery  = "CREATE TABLE " + TABLE_NAME_USER_FEED + " (" + 
	        			TABLE_USER_FEED.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        			TABLE_USER_FEED.USER_ID + " TEXT,"+
	        			TABLE_USER_FEED.ITEM_ID + " INTEGER, " +
	        			TABLE_USER_FEED.ITEM_TYPE + " INTEGER, " +
	        			TABLE_USER_FEED.ITEM_DATA_STR + " TEXT,"+
	        			TABLE_USER_FEED.ITEM_DATA_INT + " INTEGER, " +
	        			TABLE_USER_FEED.ITEM_DATE + " TEXT, " +
	        			TABLE_USER_FEED.ITEM_DATE_MS + " INTEGER," +
	        			TABLE_USER_FEED.REC_CREATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_USER_FEED.REC_UPDATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_USER_FEED.REC_STATUS + " TEXT"+
	        			", UNIQUE(" + TABLE_USER_FEED.USER_ID + "," + TABLE_USER_FEED.ITEM_ID + "," + TABLE_USER_FEED.ITEM_TYPE +") ON CONFLICT FAIL)";
    		} else if ( TABLE_NAME_SELECTED_SPORTS.compareToIgnoreCase(tableName) == 0) { 
    			// category_id is unique, and show-in-side-menu and is_selected default to 0,
    			// meaning not set.
    			createTableQuery  = "CREATE TABLE " + TABLE_NAME_SELECTED_SPORTS + " (" + 
	        			TABLE_SELECTED_SPORTS.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        			TABLE_SELECTED_SPORTS.CATEGORY_ID + " TEXT UNIQUE, " +
	        			TABLE_SELECTED_SPORTS.NAME + " TEXT, " +
	        			TABLE_SELECTED_SPORTS.CODE + " TEXT, " +
	        			TABLE_SELECTED_SPORTS.SORT_ORDER + " INTEGER, " +
	        			TABLE_SELECTED_SPORTS.BACKGROUND_IMAGE_BASE + " TEXT, " +
	        			TABLE_SELECTED_SPORTS.BACKGROUND_IMAGE_SUFFIX + " TEXT, " +
	        			TABLE_SELECTED_SPORTS.BACKGROUND_IMAGE_EXTENSION + " TEXT, " +
	        			TABLE_SELECTED_SPORTS.STRING_ID + " TEXT, " +
	        			TABLE_SELECTED_SPORTS.SHOW_IN_SIDE_MENU + " INTEGER DEFAULT 0, " +
	        			TABLE_SELECTED_SPORTS.IS_SELECTED + " INTEGER DEFAULT 0, " +
	        			TABLE_SELECTED_SPORTS.NOTIFICATION_JSON + " TEXT, " +
	        			TABLE_SELECTED_SPORTS.LIVE_STREAM_URL + " TEXT, " +
	        			TABLE_SELECTED_SPORTS.JSON + " TEXT)";
    		} else if ( TABLE_NAME_SELECTED_SPORTS_DBV6.compareToIgnoreCase(tableName) == 0) { 
    			// This is the v6 layout, without background_image_extension, notification_json or
    			// liveStreamUrl.
    			createTableQuery  = "CREATE TABLE " + TABLE_NAME_SELECTED_SPORTS + " (" + 
	        			TABLE_SELECTED_SPORTS.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        			TABLE_SELECTED_SPORTS.CATEGORY_ID + " TEXT UNIQUE, " +
	        			TABLE_SELECTED_SPORTS.NAME + " TEXT, " +
	        			TABLE_SELECTED_SPORTS.CODE + " TEXT, " +
	        			TABLE_SELECTED_SPORTS.SORT_ORDER + " INTEGER, " +
	        			TABLE_SELECTED_SPORTS.BACKGROUND_IMAGE_BASE + " TEXT, " +
	        			TABLE_SELECTED_SPORTS.BACKGROUND_IMAGE_SUFFIX + " TEXT, " +
	        			TABLE_SELECTED_SPORTS.STRING_ID + " TEXT, " +
	        			TABLE_SELECTED_SPORTS.SHOW_IN_SIDE_MENU + " INTEGER DEFAULT 0, " +
	        			TABLE_SELECTED_SPORTS.IS_SELECTED + " INTEGER DEFAULT 0, " +
	        			TABLE_SELECTED_SPORTS.JSON + " TEXT)";
    		} else if ( TABLE_NAME_SCORE_BOARD.compareToIgnoreCase(tableName) == 0) { 
    			// Both the board id and sort_order are unique. Renumbering sort orders one row at
    			// a time fails as soon as two rows briefly share a value. Multiple NULL sort
    			// orders are allowed.
    			createTableQuery  = "CREATE TABLE " + TABLE_NAME_SCORE_BOARD + " (" + 
	        			TABLE_SCORE_BOARD.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        			TABLE_SCORE_BOARD.BOARD_ID + " INTEGER UNIQUE, " +
	        			TABLE_SCORE_BOARD.GAME_STATE + " TEXT, " +
	        			TABLE_SCORE_BOARD.SPORT_TYPE + " TEXT, " +
	        			TABLE_SCORE_BOARD.START_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
	        			TABLE_SCORE_BOARD.SORT_ORDER + " INTEGER UNIQUE, " +
	        			TABLE_SCORE_BOARD.SEEN_STATUS + " INTEGER, " +
	        			TABLE_SCORE_BOARD.JSON + " TEXT)";
    		} else if ( TABLE_NAME_SCORE_BOARD_V7.compareToIgnoreCase(tableName) == 0) { 
    			// This is the v7 layout: the same as the current one but without seen_status.
    			createTableQuery  = "CREATE TABLE " + TABLE_NAME_SCORE_BOARD + " (" + 
	        			TABLE_SCORE_BOARD.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        			TABLE_SCORE_BOARD.BOARD_ID + " INTEGER UNIQUE, " +
	        			TABLE_SCORE_BOARD.GAME_STATE + " TEXT, " +
	        			TABLE_SCORE_BOARD.SPORT_TYPE + " TEXT, " +
	        			TABLE_SCORE_BOARD.START_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
	        			TABLE_SCORE_BOARD.SORT_ORDER + " INTEGER UNIQUE, " +
	        			TABLE_SCORE_BOARD.JSON + " TEXT)";
    		} else if ( TABLE_NAME_IMAGES.compareToIgnoreCase(tableName) == 0) { 
        		// Duplicate (id, image_type) pairs are rejected with ON CONFLICT FAIL. The id
        		// column here is IMAGE_ID, which is separate from the _id primary key.
        		createTableQuery  = "CREATE TABLE " + TABLE_NAME_IMAGES + " (" +
	        			TABLE_IMAGES.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        TABLE_IMAGES.IMAGE_ID + " INTEGER, " +
	        			TABLE_IMAGES.IMAGE_TYPE + " INTEGER, " +
	        			TABLE_IMAGES.IMAGE_VERSION + " INTEGER, " +
	        			TABLE_IMAGES.IMAGE_URL + " TEXT, " +
	        			TABLE_IMAGES.IMAGE_PATH + " TEXT, " +
	        			TABLE_IMAGES.REC_CREATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_IMAGES.REC_UPDATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+
	        			TABLE_IMAGES.REC_STATUS + " TEXT,"+
                        TABLE_IMAGES.IMAGE_DATA + " BLOB"+
	        			", UNIQUE(" + TABLE_IMAGES.IMAGE_ID + "," + TABLE_IMAGES.IMAGE_TYPE + ") ON CONFLICT FAIL)";
        	} else if ( TABLE_NAME_SEGMENTS.compareToIgnoreCase(tableName) == 0) {  
        		// Unlike the other tables, rec_updated_date has no default here, so it stays NULL
        		// unless the writer sets it.
        		createTableQuery  = "CREATE TABLE " + TABLE_NAME_SEGMENTS + " (" + 
	        			TABLE_SEGMENTS.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        			TABLE_SEGMENTS.SEGMENT_ID + " INTEGER UNIQUE, " +
	        			TABLE_SEGMENTS.SEGMENT_NAME + " TEXT," +
	        			TABLE_SEGMENTS.SEGMENT_MODIFIED_DATE + " DATETIME," +
	        			TABLE_SEGMENTS.SEGMENT_INFO + " TEXT, " +
	        			TABLE_SEGMENTS.SEGMENT_TAG + " TEXT," +
	        			TABLE_SEGMENTS.SEGMENT_THUMB_URL + " TEXT," +
	        			TABLE_SEGMENTS.SEGMENT_READ_ONLY + " INTEGER," +
	        			TABLE_SEGMENTS.SEGMENT_VISIBLE_TO_USER + " INTEGER," +
                        TABLE_SEGMENTS.REC_UPDATED_DATE + " DATETIME," +
                        TABLE_SEGMENTS.REC_CREATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
                        TABLE_SEGMENTS.REC_STATUS + " TEXT)";
			}else {
        		// The error is only logged; the caller still receives null.
        		Logger.e(mLogTag,String.format("Error - unrecognized table name [%s] to create a table", tableName));
        	}
        	return createTableQuery;
        }
    }

	/**
	 * Interfaces containing the field & column names for all available tables
	 */
    
    /**
     * Field index class for Dynamic Feed Table
     *
     */
    public interface TABLE_DYNAMIC_FEED {
    	/**
    	 * Naming the column _id through BaseColumns keeps it usable with Android's CursorAdapter,
    	 * which requires a column of that name.
    	 */
    	public static final String ID = BaseColumns._ID;
    	public static final String CONTENT_TYPE = "content_type";
    	public static final String FEED_ITEM_ID = "feed_item_id";
    	public static final String FEED_ITEM_TITLE = "title";
    	public static final String FEED_ITEM_SUB_TITLE = "sub_title";
    	public static final String MODEL_DEFINITION_ID = "model_def_id";
    	public static final String TARGETS = "targets";
    	public static final String STARTDATE = "start_date";
    	public static final String STARTDATEMILLIS = "start_date_ms";
    	public static final String ENDDATE = "end_date";
    	public static final String MODIFIED_DATE = "modified_date";
    	public static final String MODIFIED_DATE_MILLIS = "modified_date_ms";
    	public static final String JSON = "json";
    	public static final String REC_UPDATED_DATE = "rec_updated_date";
    	public static final String REC_CREATED_DATE = "rec_created_date";
    	public static final String REC_STATUS = "rec_status";
    	public static final String FEED_NAME = "feed_name";
    	public static final String FEED_ITEM_DATE_1_MILLIS = "feed_item_date_1_ms";
    	public static final String FEED_ITEM_DATE_2_MILLIS = "feed_item_date_2_ms";
    	public static final String FEED_ITEM_DATE_3_MILLIS = "feed_item_date_3_ms";
    	public static final String FEED_ITEM_DATE_4_MILLIS = "feed_item_date_4_ms";
		public static final String FEED_SORT_DATE_1_MILLIS = "feed_sort_date_1_ms";
		public static final String FEED_SORT_DATE_2_MILLIS = "feed_sort_date_2_ms";
		public static final String FEED_SORT_TEXT_1 = "feed_sort_text_1";
		public static final String FEED_SORT_TEXT_2 = "feed_sort_text_2";
		public static final String FEED_SORT_NUMBER_1 = "feed_sort_number_1";
		public static final String FEED_SORT_NUMBER_2 = "feed_sort_number_2";
    	public static final String GROUP_TYPE = "group_type";
    	public static final String SOURCE_TYPE = "source_type";
    	public static final String SOURCE = "source";
    }

    /**
     * Field index class for Team Stats Table
     *
     */
    public interface TABLE_STATS_DATA {
    	public static final String ID = BaseColumns._ID;
    	public static final String DATATYPE = "data_type";
    	public static final String DATAID = "data_id";
    	public static final String LASTUPDATE = "date_updated";
    	public static final String VALIDTIME = "valid_time";
    	public static final String JSON = "json";
    }

    /**
     * Field index class for Rewards Table
     *
     */
    public interface TABLE_REWARDS {
    	public static final String ID = BaseColumns._ID;
    	public static final String REWARD_ID = "reward_id";
    	public static final String TITLE = "title";
    	public static final String SUBTITLE = "subtitle";
    	public static final String TARGETS = "targets";
    	public static final String VALIDITY = "validity";
    	public static final String POINTS = "points";
    	public static final String SPONSOR = "sponsor";
    	public static final String REC_STATUS = "rec_status";
    	public static final String IMAGE_FILENAME = "image_file";
    	public static final String THUMB_FILENAME = "thumb_file";
    	public static final String END_DATE = "end_date";
    	public static final String END_DATE_MILLIS = "end_date_ms";
    	public static final String START_DATE = "start_date";
    	public static final String MODIFIED_DATE = "modified_date";
    	public static final String MODIFIED_DATE_MILLIS = "modified_date_ms";
    	public static final String REC_UPDATED_DATE = "rec_updated_date";
    	public static final String REC_CREATED_DATE = "rec_created_date";
    	public static final String PROMO_CODE = "promo_code";
    }
    
    /**
     * Field index class for Reward History Table
     *
     */
    public interface TABLE_REWARD_HISTORY {
    	public static final String ID = BaseColumns._ID;
    	public static final String USER_ID = "user_id";
    	public static final String REDEMPTION_ID = "redemption_id";
    	public static final String REWARD_ID = "reward_id";
    	public static final String POINTS = "points";
    	public static final String REC_STATUS = "rec_status";
    	public static final String REDEMPTION_DATE = "redemption_date";
    	public static final String REDEMPTION_DATE_MILLIS = "redemption_date_ms";
    	public static final String MODIFIED_DATE = "modified_date";
    	public static final String MODIFIED_DATE_MILLIS = "modified_date_ms";
    	public static final String REWARD_JSON = "reward_json";
    	public static final String REC_UPDATED_DATE = "rec_updated_date";
    	public static final String REC_CREATED_DATE = "rec_created_date";
    	public static final String PROMO_CODE = "promo_code";
    }

    /**
     * Field index class for Ads Table
     *
     */
    public interface TABLE_ADS {
    	public static final String ID = BaseColumns._ID;
    	public static final String AD_ID	= "ad_id";
    	public static final String TARGETS	= "targets";
    	public static final String SEGMENTS	= "segments";
    	public static final String PAGES	= "pages";
    	public static final String EVENTS	= "events";
    	public static final String STARTDATE = "start_date";
    	public static final String ENDDATE = "end_date";
    	public static final String MODIFIED_DATE = "modified_date";
    	public static final String JSON = "json";
    	public static final String REC_STATUS = "rec_status";
    	public static final String LAST_SHOW_DATE_MS = "last_show_date_ms";
    	public static final String NEXT_SHOW_DATE_MS = "next_show_date_ms";
    	public static final String REC_UPDATED_DATE = "rec_updated_date";
    	public static final String REC_CREATED_DATE = "rec_created_date";
    }
    
    /**
     * Field index class for Ad Reports Table
     *
     */
    public interface TABLE_AD_REPORTS {
    	public static final String ID = BaseColumns._ID;
    	public static final String REPORT_DATA	= "report_data";
    	public static final String REC_STATUS	= "rec_status";
    	public static final String REC_UPDATED_DATE = "rec_updated_date";
    	public static final String REC_CREATED_DATE = "rec_created_date";
    }
   
    /**
     * Field index class for User feed Table
     *
     */
    public interface TABLE_USER_FEED {
    	public static final String ID = BaseColumns._ID;
    	public static final String USER_ID = "user_id";
    	public static final String ITEM_ID = "item_id";
    	public static final String ITEM_TYPE = "item_type";
    	public static final String ITEM_DATA_STR = "item_data_str";
    	public static final String ITEM_DATA_INT = "item_data_int";
    	public static final String ITEM_DATE = "item_date";
    	public static final String ITEM_DATE_MS = "item_date_ms";
    	public static final String REC_STATUS = "rec_status";
    	public static final String REC_UPDATED_DATE = "rec_updated_date";
    	public static final String REC_CREATED_DATE = "rec_created_date";
    }
    
    /**
     * Field index class for selected sports Table
     *
     */
    public interface TABLE_SELECTED_SPORTS {
    	public static final String ID = BaseColumns._ID;
    	public static final String CATEGORY_ID = "category_id";
    	public static final String NAME 	= "name";
    	public static final String CODE	= "code";
    	public static final String SORT_ORDER	= "sort_order";
    	public static final String BACKGROUND_IMAGE_BASE	= "background_image_base";
    	public static final String BACKGROUND_IMAGE_SUFFIX	= "background_image_suffix";
    	public static final String BACKGROUND_IMAGE_EXTENSION	= "background_image_extension";
    	public static final String STRING_ID	= "stringId";
		/**
		 * Column names stored here are used as-is in the CREATE statements. Renaming one changes
		 * the schema and needs an upgrade step.
		 */
		public static final String SHOW_IN_SIDE_MENU	= "showInSideMenu";
		public static final String IS_SELECTED	= "is_selected";
		public static final String NOTIFICATION_JSON	= "notification_json";
		public static final String LIVE_STREAM_URL	= "liveStreamUrl";
		public static final String JSON = "json";
    }
    
    /**
     * Field index class for score board Table
     *
     */
    public interface TABLE_SCORE_BOARD {
    	public static final String ID = BaseColumns._ID;
    	/**
    	 * This column is named "id", which is separate from the _id primary key above. Queries
    	 * must not confuse the two.
    	 */
    	public static final String BOARD_ID = "id";
    	public static final String GAME_STATE	= "game_state";
    	public static final String SPORT_TYPE	= "sport_type";
		public static final String START_TIME	= "start_time";
		public static final String SORT_ORDER	= "sort_order";
		public static final String SEEN_STATUS = "seen_status";
		public static final String JSON = "json";
    }

    /**
     * Field index class for Segments Table
     *
     */
    public interface TABLE_SEGMENTS {
        public static final String ID = BaseColumns._ID;
        public static final String REC_STATUS	= "rec_status";
        public static final String REC_UPDATED_DATE = "rec_updated_date";
        public static final String REC_CREATED_DATE = "rec_created_date";
        public static final String SEGMENT_ID = "segment_id";
    	public static final String SEGMENT_NAME 	= "segment_name";
    	public static final String SEGMENT_MODIFIED_DATE 	= "modified_date";
    	public static final String SEGMENT_INFO	= "segment_info";
    	public static final String SEGMENT_TAG 	= "segment_tag";
    	public static final String SEGMENT_THUMB_URL 	= "thumb_url";
    	public static final String SEGMENT_READ_ONLY 	= "read_only";
    	public static final String SEGMENT_VISIBLE_TO_USER 	= "visible_to_user";
    }


    /**
     * Field index class for Images Table
     *
     */
    public interface TABLE_IMAGES {
        public static final String ID = BaseColumns._ID;
        /**
         * This column is named "id", which is separate from the _id primary key. It is part of the
         * unique pair with image_type.
         */
        public static final String IMAGE_ID = "id";
        public static final String IMAGE_TYPE 	= "image_type";
        public static final String IMAGE_VERSION 	= "image_version";
        public static final String IMAGE_URL	= "image_url";
        public static final String IMAGE_PATH 	= "image_path";
        public static final String REC_STATUS	= "rec_status";
        public static final String REC_UPDATED_DATE = "rec_updated_date";
        public static final String REC_CREATED_DATE = "rec_created_date";
        public static final String IMAGE_DATA = "image_data";
    }
}
