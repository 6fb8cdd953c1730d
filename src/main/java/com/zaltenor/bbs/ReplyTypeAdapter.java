/*
 * Spinner adapter for the reply plate's category choice. It draws the closed spinner as a
 * bracketed, shortened category name with a down arrow. Labels are read from the plate's
 * categoryNames rather than from the array given to the superclass, so the two must match index
 * for index.
 */
package com.zaltenor.bbs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.layout.EnhancedTextView;

final class ReplyTypeAdapter extends ArrayAdapter
{
    final BbsReplyPlate replyPlate;

    ReplyTypeAdapter(BbsReplyPlate plate, Context context, String names[])
    {
        super(context, android.R.layout.simple_spinner_item, names);
        replyPlate = plate;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // A new text view is built on every call, and convertView is not reused.
        EnhancedTextView textView = new EnhancedTextView(replyPlate.activity);
        StringBuilder label = new StringBuilder();
        String name = replyPlate.categoryNames[position];
        // Names longer than four characters keep their first three plus "..", so "Questions" shows
        // as "[Que..]". Names of four or fewer characters show in full.
        if(name.length() > 4)
            name = name.substring(0, 3) + "..";
        label.append("[").append(name).append("]");
        textView.setText(label.toString());
        textView.setTextSize(replyPlate.getResources().getInteger(R.integer.text_size_big));
        Drawable drawable = replyPlate.getResources().getDrawable(R.drawable.ic_more);
        // Night mode swaps both the text color and the arrow drawable.
        if(AppHelper.isNightMode(replyPlate.getApplicationContext()))
        {
            textView.setTextColor(replyPlate.getResources().getColor(R.color.text_color_whtie));
            drawable = replyPlate.getResources().getDrawable(R.drawable.color_toggle_arrow_down_night);
        } else
        {
            textView.setTextColor(replyPlate.getResources().getColor(R.color.text_color_black));
        }
        // Bounds must be set by hand because setCompoundDrawables, unlike its intrinsic-bounds
        // variant, draws nothing without them.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
        textView.applyFont();
        return textView;
    }
}
