/*
 * Holds the names the database code shares: the raw resource and file that seed the local
 * database, its tables and its columns. The fields are public static and not final, so any code
 * can reassign them.
 */
package com.alrelix.db;

import com.alrelix.R;

public class DBConfig {
	
	/** 插入db文件*/
	public static int DATABASERAWRESOURCE = R.raw.alrelix_db;
	/**
	 * Also the directory name under external storage where the database file is kept.
	 */
	public static String DATABASEName = "alrelix_db";
    
    /**
     * File name inside the database directory, e.g. external storage root +
     * "/alrelix_db/alrelix_db.sqlite".
     */
    public static String DATABASEFILENAME ="alrelix_db.sqlite";

     
   public static String REGION_TABLE = "lb_region";

   public static String SORT_TABLE = "lb_sort";
   
   public static String FAVOURITE_COUPON_TABLE = "lb_favourite_coupon";

   public static String FAVOURITE_SHOP_TABLE = "lb_favourite_shop";
   
   public static String HOTSHOP_TABLE = "lb_hot_shop";
   

   
   /**
    * Key column matched by the id lookups, deletes and image updates.
    */
   public static String FIELD_ID = "_id";
   
   public static String FIELD_CONTENT = "content";
   
   public static String FIELD_PARENT_ID = "parent_id";

   public static String FIELD_SHOP_NAME = "lb_sname";
   
   public static String FIELD_ADDRESS = "lb_address";
   
   public static String FIELD_TEL = "lb_tel";
   
   public static String FIELD_LNG = "lb_lng";
   
   public static String FIELD_LAT = "lb_lat";

   /**
    * Column that the paged cache queries filter on.
    */
   public static String FIELD_SHOP_ID = "lb_shopid";
   
   public static String FIELD_TITLE_COUPON = "lb_title";
   
   public static String FIELD_CONTENT_COUPON = "lb_content";
   
   public static String FIELD_STARTTIME_COUPON = "lb_starttime";
   
   public static String FIELD_ENDTIME_COUPON = "lb_endtime";
   
   /**
    * Image bytes are stored here, while the image name column is what the cache query reads as a
    * coupon's pic.
    */
   public static String FIELD_IMAGE = "lb_image";
   
   public static String FIELD_IMAGE_NAME = "lb_image_name";
   
   /**
    * Set to 1 to mark a coupon as collected; any nonzero value reads as collected.
    */
   public static String FIELD_ISCOLLECT = "lb_iscollect";


}
