package tracing

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixnonor.crafts.R
import com.ixnonor.crafts.drawing_overlay.OptionChooserActivity

/** A row per category with its images; tapping an image opens it in the option chooser. */
class TracingCategoryAdapter(private val categories: List<TracingCategory>, private val context: Context) :
    RecyclerView.Adapter<TracingCategoryAdapter.RowHolder>() {

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.categoryTitle)
        val images: RecyclerView = view.findViewById(R.id.categoryImages)
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.cardImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(context).inflate(R.layout.item_tracing_category, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val category = categories[position]
        holder.title.text = category.category
        holder.images.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        holder.images.adapter = object : RecyclerView.Adapter<ImageHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_card, parent, false))

            override fun onBindViewHolder(imageHolder: ImageHolder, imagePosition: Int) {
                val link = category.images[imagePosition]
                Glide.with(context).load(link).placeholder(R.drawable.tile_default_diet).centerCrop().into(imageHolder.image)
                imageHolder.image.setOnClickListener {
                    context.startActivity(Intent(context, OptionChooserActivity::class.java).putExtra("imageLink", link))
                }
            }

            override fun getItemCount() = category.images.size
        }
    }

    override fun getItemCount() = categories.size
}
