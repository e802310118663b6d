package tracing

/** A drawing category: its name, its cover image and the images to trace. */
data class TracingCategory(val category: String, val image: String, val images: List<String>)
