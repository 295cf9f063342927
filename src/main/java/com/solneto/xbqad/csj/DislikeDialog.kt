/*
 * Builds the ad SDK's dislike dialog from a DislikeInfo. The filter words fill a list, and the
 * optional personalization prompt fills a text line. Both listeners are plain fields read at click
 * time, so they can be set any time before the user taps. With no listener set, tapping a reason
 * still closes the dialog but reports nothing.
 */
package com.solneto.xbqad.csj

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import com.bytedance.sdk.openadsdk.DislikeInfo
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.PersonalizationPrompt
import com.bytedance.sdk.openadsdk.dislike.TTDislikeDialogAbstract
import com.solneto.xbqad.R

/**
 * 自定义 dislike 弹窗
 * Lists the ad's "not interested" reasons; picking one closes the dialog and reports the reason.
 * The "why this ad" line shows only when the ad has a personalization prompt.
 */
class DislikeDialog(context: Context, private val dislikeInfo: DislikeInfo) : TTDislikeDialogAbstract(context) {

    interface OnDislikeItemClick {
        fun onItemClick(filterWord: FilterWord)
    }

    interface OnPersonalizationPromptClick {
        fun onClick(personalizationPrompt: PersonalizationPrompt?)
    }

    private var onDislikeItemClick: OnDislikeItemClick? = null
    private var onPersonalizationPromptClick: OnPersonalizationPromptClick? = null

    fun setOnDislikeItemClick(onDislikeItemClick: OnDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick
    }

    fun setOnPersonalizationPromptClick(onPersonalizationPromptClick: OnPersonalizationPromptClick) {
        this.onPersonalizationPromptClick = onPersonalizationPromptClick
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_dislike)

        // A null list becomes empty, which leaves the list blank instead of failing.
        val filterWords = dislikeInfo.filterWords ?: emptyList()
        val lvReasons = findViewById<ListView>(R.id.lv_dislike_reasons)!!
        // The names keep filterWords' order, so a list position indexes straight back into
        // filterWords.
        lvReasons.adapter = ArrayAdapter(context, R.layout.item_dislike_reason, filterWords.map { it.name })
        lvReasons.setOnItemClickListener { _, _, position, _ ->
            dismiss()
            onDislikeItemClick?.onItemClick(filterWords[position])
        }

        val personalizationPrompt = dislikeInfo.personalizationPrompt
        val tvPrompt = findViewById<TextView>(R.id.tv_personalization_prompt)!!
        if (personalizationPrompt == null) {
            tvPrompt.visibility = View.GONE
        } else {
            tvPrompt.text = personalizationPrompt.name
            // Tapping the prompt reports it but leaves the dialog open.
            tvPrompt.setOnClickListener {
                onPersonalizationPromptClick?.onClick(personalizationPrompt)
            }
        }
    }
}
