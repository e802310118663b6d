package articleadapters;

import android.content.Context;

import java.util.ArrayList;

import articles.ArticleItem;
import tracking.CardAdapter;

public class ArticleAdapter extends CardAdapter<ArticleItem> {

    public ArticleAdapter(Context context, ArrayList<ArticleItem> items) {
        super(context, items);
    }

    @Override
    protected String title(ArticleItem item) {
        return item.title;
    }

    @Override
    protected String image(ArticleItem item) {
        return item.imgUrl;
    }
}
