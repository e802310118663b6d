package favorites;

import android.content.Context;

import java.util.ArrayList;

import articleadapters.ArticleAdapter;
import articles.ArticleItem;

/** The favourite stories, shown as the article cards are. */
public class FavoriteAdapter extends ArticleAdapter {

    public FavoriteAdapter(Context context, ArrayList<ArticleItem> items) {
        super(context, items);
    }
}
