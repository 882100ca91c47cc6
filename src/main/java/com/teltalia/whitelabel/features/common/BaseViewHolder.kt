/*
 * RecyclerView holder whose subclasses fill their views from one model in bind.
 */
package com.teltalia.whitelabel.features.common

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(model: T)
}
