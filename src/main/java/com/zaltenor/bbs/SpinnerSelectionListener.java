package com.zaltenor.bbs;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener
    implements android.widget.AdapterView.OnItemSelectedListener
{
    final BbsReplyPlate replyPlate;

    SpinnerSelectionListener(BbsReplyPlate plate)
    {
        replyPlate = plate;
    }

    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        replyPlate.selectedCategoryId = replyPlate.categoryIds[i];
    }

    public final void onNothingSelected(AdapterView adapterview)
    {
    }
}
