package tracking;

/** A home category: its name and image. */
public class HomeCategoryItem {
    public final String category;
    public final String imgUrl;

    public HomeCategoryItem(String category, String imgUrl) {
        this.category = category;
        this.imgUrl = imgUrl;
    }
}
