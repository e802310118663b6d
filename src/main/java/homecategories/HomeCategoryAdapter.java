package homecategories;

import android.content.Context;

import java.util.ArrayList;

import tracking.HomeCategoryItem;
import tracking.CardAdapter;

public class HomeCategoryAdapter extends CardAdapter<HomeCategoryItem> {

    public HomeCategoryAdapter(Context context, ArrayList<HomeCategoryItem> items) {
        super(context, items, item -> item.category, item -> item.imgUrl);
    }
}
