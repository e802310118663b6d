package articleadapters;

import android.content.Context;

import java.util.ArrayList;

import articles.ArticleItem;
import tracking.CardAdapter;

public class ArticleAdapter extends CardAdapter<ArticleItem> {

    public ArticleAdapter(Context context, ArrayList<ArticleItem> items) {
        super(context, items, item -> item.title, item -> item.imgUrl);
    }
}
