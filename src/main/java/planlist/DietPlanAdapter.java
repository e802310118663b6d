package planlist;

import android.content.Context;

import java.util.ArrayList;

import data.DataHelper;
import plans.DietPlanItem;
import tracking.CardAdapter;

public class DietPlanAdapter extends CardAdapter<DietPlanItem> {

    public DietPlanAdapter(Context context, ArrayList<DietPlanItem> items, DataHelper dataHelper) {
        super(context, items);
    }

    @Override
    protected String title(DietPlanItem item) {
        return item.name;
    }

    @Override
    protected String image(DietPlanItem item) {
        return item.coverImage;
    }
}
