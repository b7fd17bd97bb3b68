/*
 * Computes a display width and height for an image so it fits the screen, or a fraction of it,
 * while keeping its aspect ratio. The bitmap overload reads the pixel size and delegates with a
 * divisor of 1. The int overload compares the image against each limit and picks which axis to
 * pin.
 */
package com.brasanix.ad.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.brasanix.forum.android.model.BitmapModel;
import com.brasanix.forum.android.util.PhoneUtil;

public class BitmapUtil {

    public static BitmapModel getBitmapWidHeightByScreen(Context context, Bitmap bitmap,
            boolean isScaleImage) {
        
        int w = bitmap.getWidth();
        
        int h = bitmap.getHeight();
        
        
        return getBitmapWidHeightByScreen(context,w,h,isScaleImage,1);
    }

    public static BitmapModel getBitmapWidHeightByScreen(Context context, int w,int h,
            boolean isScaleImage,int imageSpace) {

        // The context must be an Activity or the cast throws, and an imageSpace of zero throws
        // ArithmeticException from the integer division.
        int screenWidth = (int) ((int) PhoneUtil.getDisplayWidth((Activity) context)/imageSpace);
        int screenHeight = (int) ((int) PhoneUtil.getDisplayHeight((Activity) context)/imageSpace);

        // A rate above 1 means the image is larger than the limit on that axis.
        float wRate = (float) w / (float) screenWidth;
        float hRate = (float) h / (float) screenHeight;
        float h_wRate = (float) h / (float) w;
        float w_hRate = (float) w / (float) h;
        BitmapModel model = new BitmapModel();

        // Scaling enlarges a smaller image until its relatively larger side reaches the limit;
        // 300x400 against 600x1000 gives rates 0.5 and 0.4, so the result is 600x800.
        if (wRate <= 1 && hRate <= 1 && isScaleImage) {
            if (wRate >= hRate) {
                model.setWidth(screenWidth);
                model.setHeight((int) (screenWidth * h_wRate));
            } else if (wRate < hRate) {
                model.setHeight(screenHeight);
                model.setWidth((int) (screenHeight * w_hRate));
            }
        } else if (wRate <= 1 && hRate <= 1 && !isScaleImage) {
            model.setWidth(w);
            model.setHeight(h);
        } else if (wRate > 1 && hRate <= 1) {
            model.setWidth(screenWidth);
            model.setHeight((int) (screenWidth * h_wRate));
        } else if (wRate <= 1 && hRate > 1) {
            model.setHeight(screenHeight);
            model.setWidth((int) (screenHeight * w_hRate));
        }else if (wRate > 1 && hRate > 1) {
            
            // The larger rate is pinned so the other side stays inside its limit; 1200x1500
            // against 600x1000 gives rates 2 and 1.5, so the result is 600x750.
            if(wRate >= hRate) {
                model.setWidth(screenWidth);
                model.setHeight((int) (screenWidth * h_wRate));
            }else {
                model.setHeight(screenHeight);
                model.setWidth((int) (screenHeight * w_hRate));
            }
        }
        
        return model;
    }
}
