/*
 * Feeds a banner with one ImageView per string in the array, loading each image through
 * ImageUtils.
 */
package com.dorrebex.emergency.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dorrebex.emergency.utils.ImageUtils;

public class PropagandaAdapter extends BannerAdapter {
    private String[] imgArr;
    private Activity activity;

    public PropagandaAdapter(String[] imgArr, Activity activity){
        this.imgArr = imgArr;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView) {
        ImageView iv;
        // A new view is created only when none is offered for reuse. A reused view must be an
        // ImageView, and it keeps the scale type set when it was created.
        if(convertView == null){
            iv = new ImageView(activity);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
        }else{
            iv = (ImageView) convertView;
        }
        ImageUtils.showImage(imgArr[position], iv);
        return iv;
    }

    @Override
    public int getCount() {
        // The count equals the array length, so positions run from 0 to length-1.
        return imgArr.length;
    }
}
