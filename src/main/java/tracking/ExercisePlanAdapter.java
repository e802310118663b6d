package tracking;

import android.content.Context;

import java.util.ArrayList;

public class ExercisePlanAdapter extends CardAdapter<ExercisePlanItem> {

    public ExercisePlanAdapter(Context context, ArrayList<ExercisePlanItem> items) {
        super(context, items);
    }

    @Override
    protected String title(ExercisePlanItem item) {
        return item.title;
    }

    @Override
    protected String image(ExercisePlanItem item) {
        return item.img;
    }

    @Override
    protected boolean locked(ExercisePlanItem item) {
        return item.needsPurchase;
    }
}
