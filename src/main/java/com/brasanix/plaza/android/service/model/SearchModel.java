package com.brasanix.plaza.android.service.model;

import java.io.Serializable;

/**
 * One result of a plaza search. No caller reads a field of it yet.
 */
public class SearchModel implements Serializable {

    private static final long serialVersionUID = 2902631877905478612L;

}
