package plans;

import java.util.ArrayList;

/** A diet plan from the plan list, with its raw JSON. */
public class DietPlanItem {
    public final String name;
    public final String packageName;
    public final String coverImage;
    public final String description;
    public final String category;
    public final String description2;
    public final String quote;
    public final ArrayList<String> goals;
    public final String json;

    public DietPlanItem(String name, String packageName, String coverImage, String description, String category,
                        String description2, String quote, ArrayList<String> goals, String json) {
        this.name = name;
        this.packageName = packageName;
        this.coverImage = coverImage;
        this.description = description;
        this.category = category;
        this.description2 = description2;
        this.quote = quote;
        this.goals = goals;
        this.json = json;
    }
}
