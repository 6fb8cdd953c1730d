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

    ReplyTypeAdapter(BbsReplyPlate plate, Context context, String as[])
    {
        super(context, 0x1090008, as);
        replyPlate = plate;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        EnhancedTextView textView = new EnhancedTextView(replyPlate.activity);
        StringBuilder stringbuilder = new StringBuilder();
        String s = replyPlate.categoryNames[i];
        if(s.length() > 4)
            s = s.substring(0, 3) + "..";
        stringbuilder.append("[").append(s).append("]");
        textView.setText(stringbuilder.toString());
        textView.setTextSize(replyPlate.getResources().getInteger(2131230721));
        Drawable drawable = replyPlate.getResources().getDrawable(2130837642);
        if(AppHelper.isNightMode(replyPlate.getApplicationContext()))
        {
            textView.setTextColor(replyPlate.getResources().getColor(0x7f050006));
            drawable = replyPlate.getResources().getDrawable(R.drawable.color_toggle_arrow_down_night);
        } else
        {
            textView.setTextColor(replyPlate.getResources().getColor(0x7f050007));
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
        textView.applyFont();
        return textView;
    }
}
