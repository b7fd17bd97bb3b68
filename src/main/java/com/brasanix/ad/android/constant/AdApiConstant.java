/*
 * Holds string keys as compile-time constants in an interface with no methods or state, so every
 * class that uses it shares one set of spellings.
 */
package com.brasanix.ad.android.constant;

public interface AdApiConstant {
    
    String VER = "versn";
    String DU = "du";
    String IM = "im";
    String CHANNEL = "ch";
    String SD = "sd";
    String SS = "ss";
    String UA = "ua";
    String NW = "nw";
    String PT = "pt";
    String MC = "mc";
    String UID = "uid";
    String AK = "ak";
    String JWD = "jwd";
    String NET = "net";
    String APP_PN = "app";
    String AID = "aid";
    String WO = "wo";
    String LO = "lo";
    String ZO = "zo";
    String PO = "po";
    String RS = "rs";
    
    /**
     * Some values repeat: RES_DU and DU are both "du", and RES_AID and AID are both "aid", so a
     * map keyed by these strings cannot tell each pair apart.
     */
    String RES_GID = "gid";
    String RES_DU = "du";
    String RES_PU = "pu";
    String RES_AID = "aid";
    String RES_GT = "gt";
    String RES_DT = "dt";
    String RES_TEL = "tel";
    String RES_URL = "url";
    String RES_TX = "tx";
    
    String RES_DELAY = "delay";
    String RES_TRACKS = "tracks";
    String RES_TYPE = "type";
    String RES_CYCLE = "cycle";
    
    String DATE = "date";
    String APP_SIZE = "appSize";
    String APP_NAME = "appName";
    String PACKAGE_NAME = "packageName";
    
    String PN = "pn";
    
    /**
     * A single comma, usable as the delimiter when splitting one string value into parts.
     */
    String RES_SPLIT_COMMA = ",";
    
    String RES_LIST = "list";
    
    String RES_DT1 = "dt1";
    String RES_DT2 = "dt2";
    String RES_DT3 = "dt3";
    
    String RES_AT = "at";
    
    String APP_CLOSE = "unclose";
    
    String RES_POLIST = "polist";
}
