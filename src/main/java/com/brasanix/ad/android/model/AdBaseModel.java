/*
 * Empty Serializable base type with a fixed serialVersionUID and no fields.
 */
package com.brasanix.ad.android.model;

import java.io.Serializable;

public class AdBaseModel implements Serializable{
    
    private static final long serialVersionUID = -7321530044742977292L;
    
}
