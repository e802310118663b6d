package favorites;

import android.content.Context;

import java.util.ArrayList;

import articles.ArticleItem;
import tracking.CardAdapter;

public class FavoriteAdapter extends CardAdapter<ArticleItem> {

    public FavoriteAdapter(Context context, ArrayList<ArticleItem> items) {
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
