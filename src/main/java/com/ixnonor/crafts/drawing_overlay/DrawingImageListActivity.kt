/*
 * Shows a list of tracing categories parsed from a JSON array, cached in shared preferences under
 * "tracingImagesJson" together with the date of the last download under "lastFetchDate". On start,
 * onCreate shows any cached JSON at once, then calls fetchImages when the stored date differs from
 * today's. saveAndShow writes each download to the cache. It fills the list only when no cache
 * existed, so data downloaded while a cache exists is stored and appears on the next launch. A
 * blocking progress dialog is shown only when there is no cache.
 */
package com.ixnonor.crafts.drawing_overlay

import tracing.TracingCategory
import tracing.TracingCategoryAdapter

import android.app.ProgressDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.ixnonor.crafts.R

import cz.msebera.android.httpclient.Header

import data.DataHelper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray

class DrawingImageListActivity : androidx.appcompat.app.AppCompatActivity() {

    private lateinit var categoryRecyclerView: RecyclerView
    private var dataHelper: DataHelper? = null
    private lateinit var tracingCategoryAdapter: TracingCategoryAdapter
    private lateinit var sharedPreferences: SharedPreferences

    private lateinit var progressDialog: ProgressDialog

    /**
     * Both the dialog checks here and the one in onSuccess read the cache before saveAndShow
     * writes it, so the dialog is dismissed exactly when it was shown. onFailure checks
     * isInitialized because reading an unset lateinit property throws.
     */
    private fun fetchImages(url: String) {
        try {
            if (sharedPreferences.getString("tracingImagesJson", "").equals("")) {
                progressDialog = ProgressDialog(this).apply {
                    setMessage(getString(R.string.loading_) + "...")
                    setCancelable(false)
                    show()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        val client = AsyncHttpClient()

        client.get(url, object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray) {
                try {
                    if (sharedPreferences.getString("tracingImagesJson", "").equals("")) {
                        progressDialog.dismiss()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // The response body is decoded as UTF-8 before it is logged, cached and parsed.
                val jsonData = String(responseBody, Charsets.UTF_8)
                Log.d("API_RESPONSE", jsonData) // Log for debugging
                saveAndShow(jsonData)
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {
                Log.e("API_ERROR", "Request failed: ${error?.message}")
                if (::progressDialog.isInitialized) progressDialog.dismiss()
            }
        })
    }

    /**
     * Formats the current date as year-month-day in the device's default time zone. isFetchNeeded
     * compares these strings for equality, so any change of calendar day, forward or back, causes
     * a new download.
     */
    private fun getTodayDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drawing_image_list)

        sharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)

        categoryRecyclerView = findViewById(R.id.categoryRecyclerView)
        categoryRecyclerView.layoutManager = LinearLayoutManager(this)

        dataHelper = DataHelper(this, null, null)

        // The request URL is the drawing_list_url string resource with the text from
        // DataHelper.getUrlParams appended.
        val url = getString(R.string.drawing_list_url) + dataHelper!!.getUrlParams(this)


        //get cached data on the first loading
        val chacheData = sharedPreferences.getString("tracingImagesJson", "")
        // Cached data is drawn before any network call, so a returning user sees the list without
        // waiting.
        if (!chacheData.equals("")){
            //cached data is available so
            populateCategories(sharedPreferences.getString("tracingImagesJson", "").toString())
        }
        // Fetch only if needed
        if (isFetchNeeded()) {
            fetchImages(url)
        }

        findViewById<Button>(R.id.genaratorTab).setOnClickListener { }
    }


    /**
     * Each array element must have "category", "name" and "images" keys, and "name" is passed to
     * TracingCategory as its image. If parsing fails partway, the exception is logged and the
     * adapter still gets the categories built before the failure. An empty array gives an empty
     * list. A new adapter is created and set on every call.
     */
    private fun populateCategories(jsonData: String) {
        categoryRecyclerView.visibility= View.VISIBLE

        val categoryList = mutableListOf<TracingCategory>()

        try {
            val jsonArray = JSONArray(jsonData)
            for (i in 0 until jsonArray.length()) {
                val jsonObj = jsonArray.getJSONObject(i)

                val category = jsonObj.getString("category")
                val image = jsonObj.getString("name")
                val imagesArray = jsonObj.getJSONArray("images")

                val imagesList = mutableListOf<String>()
                for (j in 0 until imagesArray.length()) {
                    imagesList.add(imagesArray.getString(j))
                }

                categoryList.add(TracingCategory(category, image, imagesList))
            }
        } catch (e: Exception) {
            Log.e("categoryCheck", "JSON Parsing Error: ${e.message}")
        }

        // Just to confirm
        Log.e("categoryCheck", "Category size: ${categoryList.size}")
        categoryList.forEach {
            Log.e("categoryCheck", "Category: ${it.category}, image: ${it.image}")
        }

        // Now bind to adapter
        tracingCategoryAdapter = TracingCategoryAdapter(categoryList,this)
        categoryRecyclerView.adapter = tracingCategoryAdapter
    }

    /**
     * Renders the downloaded JSON only when the cache is still empty, which is the first-run case
     * where onCreate had nothing to show. In every case it then replaces the cached JSON and
     * stamps today's date. The write uses apply, so it is queued and does not block.
     */
    private fun saveAndShow(jsonData: String) {
        val chacheData = sharedPreferences.getString("tracingImagesJson", "")
        if (chacheData.equals("")){
            //cache data is currently have no data, so update the adapter
            populateCategories(jsonData)
        }

        // Save JSON and today's date
        sharedPreferences.edit()
            .putString("tracingImagesJson", jsonData)
            .putString("lastFetchDate", getTodayDate())
            .apply()

        Log.d("JSON_DATA", jsonData)
    }


    // True when the data was not fetched today yet
    private fun isFetchNeeded(): Boolean {
        // A missing date reads as "", which never equals today, so the first launch always
        // fetches.
        val lastDate = sharedPreferences.getString("lastFetchDate", "")
        val today = getTodayDate()
        return lastDate != today
    }
}
