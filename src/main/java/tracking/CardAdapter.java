package tracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.R;

import java.util.List;
import java.util.function.Function;

/** The dashboard rows' common card: an image with a title under it, and a lock where needed. */
public abstract class CardAdapter<T> extends RecyclerView.Adapter<CardAdapter.Holder> {
    private final Context context;
    private final List<T> items;

    private final Function<T, String> title;
    private final Function<T, String> image;

    protected CardAdapter(Context context, List<T> items, Function<T, String> title, Function<T, String> image) {
        this.context = context;
        this.items = items;
        this.title = title;
        this.image = image;
    }

    protected boolean locked(T item) {
        return false;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        T item = items.get(position);
        holder.title.setText(title.apply(item));
        holder.lock.setVisibility(locked(item) ? View.VISIBLE : View.GONE);
        Glide.with(context).load(image.apply(item)).placeholder(R.drawable.tile_default_diet).centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final ImageView lock;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.cardImage);
            title = view.findViewById(R.id.cardTitle);
            lock = view.findViewById(R.id.cardLock);
        }
    }
}
