package articles;

/** A story: its heading label, title, id, cover image and HTML text. */
public class ArticleItem {
    public final String category;
    public final String title;
    public final int id;
    public final String imgUrl;
    public final String html;

    public ArticleItem(String category, String title, int id, String imgUrl, String html) {
        this.category = category;
        this.title = title;
        this.id = id;
        this.imgUrl = imgUrl;
        this.html = html;
    }
}
