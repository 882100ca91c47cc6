/*
 * Binds a fixed list of RSS items to rows showing title and publish date, and forwards taps to the
 * supplied listener. Each bind installs a fresh click listener, so a recycled row reports the
 * article it currently shows.
 */
package com.teltalia.whitelabel.features.home.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teltalia.WFMZ.R
import com.teltalia.whitelabel.R.id as ViewIds
import com.teltalia.whitelabel.features.common.BaseViewHolder
import com.teltalia.whitelabel.features.common.widgets.DateTimeTextView
import com.teltalia.whitelabel.rss.RssItem

class ArticleAdapter(private val articles: List<RssItem>, val listener: OnArticleClickListener) : RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder>() {
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
        return ArticleViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_rss_article, parent, false))
    }
    
    override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
        holder.bind(articles[position])
    }
    
    override fun getItemCount(): Int = articles.size
    
    inner class ArticleViewHolder(itemView: View): BaseViewHolder<RssItem>(itemView) {
        override fun bind(model: RssItem) {
            itemView.findViewById<TextView>(ViewIds.rss_article_title).text = model.title
            // Left empty for articles with no publish date.
            if (model.pubDate != null) {
                // The Date's epoch milliseconds are passed as the reference time.
                itemView.findViewById<DateTimeTextView>(ViewIds.rss_article_publish_date).setReferenceTime(model.pubDate!!.time)
            } else {
                // Clearing the text explicitly stops a recycled row from keeping the previous
                // article's date.
                itemView.findViewById<DateTimeTextView>(ViewIds.rss_article_publish_date).text = ""
            }
            
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onArticleClick(model)
                }
            })
        }
    }
    
    /**
     * Receives the RssItem bound to the tapped row.
     */
    interface OnArticleClickListener {
        fun onArticleClick(article: RssItem)
    }
}
