package com.vk.articles.author_page.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.dalsaza.lite.R
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.util.ToastUtils

/** The toolbar's action: a menu at the toolbar that copies the link of the author's page. */
class ToolbarMenuClickListener(private val toolbar: Toolbar, private val fragment: ArticleAuthorPageFragment) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val author = fragment.getArticlePresenter()?.getAuthor() ?: return false
        ActionsPopup.Builder(toolbar, true).addItem(toolbar.context.getString(R.string.copy_link)) {
            (toolbar.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip = ClipData.newPlainText(author.name, author.url)
            ToastUtils.showToast(R.string.link_copied)
        }.show(true)
        return true
    }
}
