package com.brasanix.android.constants;

/**
 * Defines string codes for share outcomes: connection failure, required relogin, publish success
 * or failure, and a failed image upload. Each is a lowercase key.
 */
public interface MCShareReturnCodeConstant {
    
    
    String CONNECTION_FAIL = "connection_fail";
    
    
    /**
     * User relogin
     */
    String WARNING_RELOGIN = "warning_relogin";
    
    
    /**
     * Publish success
     */
    String PUBLISH_SUCC = "publish_succ";
    
    /**
     * Publish fail
     */
    String PUBLISH_FAIL = "publish_fail";
    

    String UPLOAD_IMAGE_FAIL_MSG = "upload_images_fail";
}
