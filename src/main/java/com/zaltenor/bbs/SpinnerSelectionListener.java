/*
 * Keeps the reply plate's selected category id in step with the spinner by reading the id at the
 * same position in categoryIds. When the selection is cleared, the last id stays.
 */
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

    public final void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        replyPlate.selectedCategoryId = replyPlate.categoryIds[position];
    }

    public final void onNothingSelected(AdapterView parent)
    {
    }
}
