package recentvideos;

import android.content.Context;

import java.util.ArrayList;

import tracking.RecentVideoItem;
import tracking.CardAdapter;

public class RecentVideoAdapter extends CardAdapter<RecentVideoItem> {

    public RecentVideoAdapter(Context context, ArrayList<RecentVideoItem> items) {
        super(context, items, item -> item.name, item -> item.imgUrl);
    }
}
