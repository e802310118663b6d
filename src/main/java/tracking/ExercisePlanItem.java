package tracking;

/** One entry of a diet plan day; needsPurchase marks an entry that only premium users may open. */
public class ExercisePlanItem {
    public final String title;
    public final String codes;
    public final int time;
    public final String name;
    public final String img;
    public final String code;
    public final String serves;
    public final String calories;
    public final String carbs;
    public final String fats;
    public final String proteins;
    public final boolean needsPurchase;

    public ExercisePlanItem(String title, String codes, int time, String name, String img, String code, String serves,
                            String calories, String carbs, String fats, String proteins, boolean needsPurchase) {
        this.title = title;
        this.codes = codes;
        this.time = time;
        this.name = name;
        this.img = img;
        this.code = code;
        this.serves = serves;
        this.calories = calories;
        this.carbs = carbs;
        this.fats = fats;
        this.proteins = proteins;
        this.needsPurchase = needsPurchase;
    }
}
