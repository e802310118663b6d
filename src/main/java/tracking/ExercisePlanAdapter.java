package tracking;

import android.content.Context;

import java.util.ArrayList;

/** The day's diet plan entries; an entry that needs a purchase shows the lock. */
public class ExercisePlanAdapter extends CardAdapter<ExercisePlanItem> {

    public ExercisePlanAdapter(Context context, ArrayList<ExercisePlanItem> items) {
        super(context, items, item -> item.title, item -> item.img);
    }

    @Override
    protected boolean locked(ExercisePlanItem item) {
        return item.needsPurchase;
    }
}
