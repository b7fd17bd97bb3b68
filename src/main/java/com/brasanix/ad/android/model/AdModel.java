package com.brasanix.ad.android.model;

/**
 * One ad as the lists keep it per position. No caller reads a field of it yet.
 */
public class AdModel extends AdBaseModel {

    private static final long serialVersionUID = -2377145405127063291L;

}
