/*
 * Names a local database for plaza data, its schema version and one table, with statements to
 * create and drop that table.
 */
package com.brasanix.plaza.android.db.constant;

public interface PlazaDbColumnConstant {
    public static final String PLAZA_DB_NAME = "plaza.db";
    
    public static final int VERSION = 1;
    
    public static final String TABLE_NAME = "t_plaza";
    
    /**
     * Each row stores one JSON string under an auto-numbered id.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME
            + " (id integer primary key autoincrement,jsonStr TEXT)";
    
    public static final String DROP_TABLE = "drop table " + TABLE_NAME;
    
    public static final String ID = "id";
    
    public static final String JSON_STR = "jsonStr";
}
