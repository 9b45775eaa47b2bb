/*
 * Renders one bookmark row in a list. createViewHolder inflates the row into a
 * PlayerBookmarkViewHolder, and bindViewHolder fills it from the PlayerBookmarkInfo at the given
 * position and wires its clicks. Tapping the row sets the activity's PlayerFlipViewModel state to
 * STATE_NONE and seeks to the bookmark's time. The more button opens an action sheet to seek, edit
 * in a BookmarkDialog, or delete the key from the "video_bookmark" store under the media path.
 * Every method first passes its arguments to PatchProxy.proxy and, when the result reports
 * isSupport, returns that result instead of running its own body.
 */
package com.dranorex.module.player.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cn.obmetix.stellarplayer.wrap.EvlaRexWrap
import cn.dalroro.university.lib.list.ListInfo
import cn.dalroro.university.lib.list.ListItem
import cn.dalroro.university.lib.list.ListViewHolder
import com.dalroro.tribe.actionSheet.CommonActionSheet
import com.dalroro.tribe.actionSheet.ItemClickListener
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy
import com.evmeto.lib.utils.DYKV
import com.evmeto.module.player.R
import com.dranorex.module.player.dot.PlayerDots
import com.dranorex.module.player.utils.TimeFormatUtil

class PlayerBookmarkItemView : ListItem {

    /**
     * Player engine that supplies the seek target, media path and position. While it is null,
     * calls on it are skipped through ?. and its path and position are passed on as null.
     */
    private var evlaRexWrap: EvlaRexWrap? = null

    override fun createViewHolder(context: Context?, group: ViewGroup?, i: Int): ListViewHolder {
        val result = PatchProxy.proxy(arrayOf(context, group, i),
                this, patchRedirect, false, 4330, arrayOf(Context::class.java, ViewGroup::class.java, Int::class.java), ListViewHolder::class.java)
        if (result.isSupport) {
            return result.result as ListViewHolder
        }
        // The parent is given only for layout params; attachToRoot is false because the list
        // attaches the row itself.
        val itemView = LayoutInflater.from(context).inflate(R.layout.video_player_bookmark_item_view, group, false)
        return PlayerBookmarkViewHolder(itemView)
    }

    override fun bindViewHolder(context: Context?, holder: ListViewHolder?, i: Int, list: List<ListInfo>?) {
        if (PatchProxy.proxy(arrayOf(context, holder, i, list),
                        this, patchRedirect, false, 4331, arrayOf(Context::class.java, ListViewHolder::class.java, Int::class.java, List::class.java), Void.TYPE).isSupport) {
            return
        }
        // A null list gives a null info and the row stays unbound; an index outside the list
        // throws.
        val info = list?.get(i)
        // A holder or info of any other type is left unbound, with no text and no listeners set.
        if (holder is PlayerBookmarkViewHolder && info is PlayerBookmarkInfo) {
            val contentText = holder.contentText
            contentText.text = info.content
            val timeText = holder.timeText
            // The same info.time value is used as the seek target by the row tap and by the first
            // sheet option.
            timeText.text = TimeFormatUtil.formatTime(info.time.toDouble())
            val itemLayout = holder.itemLayout
            itemLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (PatchProxy.proxy(arrayOf(v),
                                    this, patchRedirect, false, 4469, arrayOf(View::class.java), Void.TYPE).isSupport) {
                        return
                    }
                    // Only a FragmentActivity can own the ViewModel. With any other context the
                    // tap neither resets the flip state nor seeks, but chooseTagsEdit is not
                    // involved and clickTagsDetail is still reported.
                    if (context is FragmentActivity) {
                        val flipViewModel = ViewModelProvider(context).get(PlayerFlipViewModel::class.java)
                        flipViewModel.flipState.setValue(PlayerFlipView.STATE_NONE)
                        // Does nothing until setEvlaRexWrap has supplied an engine.
                        evlaRexWrap?.seek(info.time, false)
                    }
                    PlayerDots.clickTagsDetail()
                }
            })
            val moreButton = holder.moreButton
            moreButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (PatchProxy.proxy(arrayOf(v),
                                    this, patchRedirect, false, 4518, arrayOf(View::class.java), Void.TYPE).isSupport) {
                        return
                    }
                    PlayerDots.clickTagsEdit()
                    // A new sheet is built on each tap, so its listeners capture this row's info.
                    // Each option reports its own code to chooseTagsEdit, and cancel reports "0".
                    var actionSheet = CommonActionSheet(context)
                    actionSheet.addItem("定位画面", object : ItemClickListener {
                        override fun onClick() {
                            if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4216, arrayOf(), Void.TYPE).isSupport) {
                                return
                            }
                            // Unlike the row tap, this option seeks without resetting the flip
                            // state.
                            evlaRexWrap?.seek(info.time, false)
                            PlayerDots.chooseTagsEdit("1")
                        }
                    })
                    actionSheet.addItem("编辑", object : ItemClickListener {
                        override fun onClick() {
                            if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4775, arrayOf(), Void.TYPE).isSupport) {
                                return
                            }
                            if (context != null) {
                                // PlayerBookmarkView opens the same dialog with path and position
                                // only; this call also passes the bookmark's key.
                                val dialog = BookmarkDialog(context, evlaRexWrap?.mediaPath, evlaRexWrap?.position, info.key)

                                dialog.show()
                            }
                            PlayerDots.chooseTagsEdit("2")
                        }
                    })
                    actionSheet.addItem("删除", object : ItemClickListener {
                        override fun onClick() {
                            if (PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 4801, arrayOf(), Void.TYPE).isSupport) {
                                return
                            }
                            // Deleting edits the key set stored under the current media path,
                            // which is the same set PlayerBookmarkView reads for its count. The
                            // key is removed from the set and the set is written back.
                            val kv = DYKV.getInstance("video_bookmark")
                            val list = kv.getStringSet(evlaRexWrap?.mediaPath)
                            list.remove(info.key)
                            kv.putStringSet(evlaRexWrap?.mediaPath, list)
                            PlayerDots.chooseTagsEdit("3")
                        }
                    })
                    actionSheet.setCancelClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (PatchProxy.proxy(arrayOf(v),
                                            this, patchRedirect, false, 4526, arrayOf(View::class.java), Void.TYPE).isSupport) {
                                return
                            }
                            PlayerDots.chooseTagsEdit("0")
                        }
                    })
                    actionSheet.show()
                }
            })
        }

    }

    override fun getItemType(): Int {
        // There is one row type, so every item reports 0.
        return 0
    }

    /**
     * The handlers read this field when clicked, so rows bound before this call pick up the engine
     * on their next click.
     */
    fun setEvlaRexWrap(evlaRexWrap: EvlaRexWrap?) {
        this.evlaRexWrap = evlaRexWrap
    }

    companion object {

        /**
         * This field is shared by all instances and is passed to every PatchProxy.proxy call in
         * this class.
         */
        @JvmField
        var patchRedirect: PatchRedirect? = null
    }


}
