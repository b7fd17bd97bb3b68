/*
 * Holds shared constants: five consecutive integer action codes from zero to four, a default page
 * size of twenty, two web view keys and two resolution strings.
 */
package com.brasanix.plaza.android.ui.activity.constant;

public interface PlazaConstant {

    int ACTION_APP_INCLUDE = 0;

    int ACTION_TOP_WEBVIEW = 1;

    int ACTION_BOTTOM_WEBVIEW = 2;

    int ACTION_DOWNLOAD = 3;

    int ACTION_SYSTEM_BROWER = 4;

    int DEFAULT_PAGE_SIZE = 20;

    String WEB_VIEW_TOP = "web_view_is_top";

    String WEB_VIEW_URL = "web_view_url";

    String RESOLUTION_100X100 = "100x100";

    String RESOLUTION_200X200 = "200x200";

}
