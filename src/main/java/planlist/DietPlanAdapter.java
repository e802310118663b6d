package planlist;

import android.content.Context;

import java.util.ArrayList;

import data.DataHelper;
import plans.DietPlanItem;
import tracking.CardAdapter;

public class DietPlanAdapter extends CardAdapter<DietPlanItem> {

    public DietPlanAdapter(Context context, ArrayList<DietPlanItem> items, DataHelper dataHelper) {
        super(context, items, item -> item.name, item -> item.coverImage);
    }
}
