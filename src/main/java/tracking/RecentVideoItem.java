package tracking;

/** A recently watched video. */
public class RecentVideoItem {
    public final String channel;
    public final String name;
    public final String code;
    public final String imgUrl;

    public RecentVideoItem(String channel, String name, String code, String imgUrl) {
        this.channel = channel;
        this.name = name;
        this.code = code;
        this.imgUrl = imgUrl;
    }
}
