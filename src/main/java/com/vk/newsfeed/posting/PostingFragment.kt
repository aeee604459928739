/*
 * Hosts the post composer screen. It creates one PostingPresenter and six part views (header,
 * text, poster, attachments, settings and bottom panel), and links each one to a sub-presenter
 * that is also registered on the main presenter. Lifecycle calls are passed to every part view in
 * creation order. onCreate must run before onCreateView, because the mention controller and part
 * views made there are used when the view is built. The presenter drives the screen back through
 * the PostingView callbacks: toasts, progress-wrapped requests, delayed runs and the exit or
 * publish confirmation dialogs.
 */
package com.vk.newsfeed.posting

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import com.vk.api.base.ApiUtils
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.extensions.setStatusBarColor
import com.vk.core.extensions.wrapProgress
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.util.resolveDimensionAttr
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.mentions.MentionSelectViewContract
import com.vk.mentions.MentionSelectViewController
import com.vk.navigation.markers.FragmentWhiteStatusBar
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPostingViewController
import com.vk.newsfeed.posting.viewpresenter.bottom.BottomPanelPostingControllerImpl
import com.vk.newsfeed.posting.viewpresenter.header.HeaderPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.header.HeaderPostingView
import com.vk.newsfeed.posting.viewpresenter.poster.PosterPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.poster.PosterPostingView
import com.vk.newsfeed.posting.viewpresenter.settings.SettingsPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.settings.SettingsPostingView
import com.vk.newsfeed.posting.viewpresenter.text.TextPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.text.TextPostingView
import com.vk.mvp.BaseContract
import com.vk.mvp.BaseScreenContract
import com.dalsaza.lite.R
import com.dalsaza.lite.TabletDialogActivity
import com.dalsaza.lite.VKActivity
import com.dalsaza.lite.auth.VKAccountManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Publishing news
 */
public class PostingFragment : BaseMvpFragment<PostingPresenter>(), FragmentWhiteStatusBar, FragmentWithoutBottomMenuBar, PostingContracts.PostingView {
    /**
     * All part views in creation order. onViewCreated and onDestroyView go through this list in
     * that order. It is lateinit, so it must not be read before onCreate.
     */
    private lateinit var postingViews: ArrayList<PostingContracts.PartView<*>>
    /**
     * Backing field for setMvpPresenter and getMvpPresenter. The many !! calls below assume
     * onCreate has already set it.
     */
    private var presenter: PostingPresenter? = null
    private lateinit var mentionViewController: MentionSelectViewContract
    /**
     * True only when the host is TabletDialogActivity. It is set in onViewCreated and read by
     * shouldClose and onConfigurationChanged.
     */
    private var tablet: Boolean = false
    /**
     * Built lazily on first show, because it needs getHostActivity. The builder is kept, and each
     * show() creates a new dialog from the same settings.
     */
    private val exitNewPostAlertDialogBuilder: AlertDialog.Builder by lazy(object : Function0<AlertDialog.Builder> {
        override fun invoke(): AlertDialog.Builder {
            return VkAlertDialog.Builder(getHostActivity()!!).setTitle(R.string.posting_exit_title).setMessage(R.string.posting_exit_new).setPositiveButton(R.string.delete, exitListener).setNegativeButton(R.string.cancel, null as DialogInterface.OnClickListener?)
        }
    })
    /**
     * Same as the new-post dialog but with the wording for discarding edits to an existing post.
     * Both dialogs share exitListener.
     */
    private val exitEditPostAlertDialogBuilder: AlertDialog.Builder by lazy(object : Function0<AlertDialog.Builder> {
        override fun invoke(): AlertDialog.Builder {
            return VkAlertDialog.Builder(getHostActivity()!!).setTitle(R.string.posting_exit_title).setMessage(R.string.posting_exit_edit).setPositiveButton(R.string.posting_discard, exitListener).setNegativeButton(R.string.cancel, null as DialogInterface.OnClickListener?)
        }
    })
    /**
     * Confirming calls publish(true) on the presenter. Cancel only closes the dialog.
     */
    private val publishWithoutChangesDialogBuilder: AlertDialog.Builder by lazy(object : Function0<AlertDialog.Builder> {
        override fun invoke(): AlertDialog.Builder {
            return VkAlertDialog.Builder(getHostActivity()!!).setTitle(R.string.posting_no_changes_title).setMessage(R.string.posting_no_changes).setPositiveButton(R.string.posting_publish) { _, _ -> getMvpPresenter()!!.publish(true) }.setNegativeButton(R.string.cancel, null as DialogInterface.OnClickListener?)
        }
    })
    /**
     * Declared after the builders that use it. That works because those builders are lazy and read
     * it only on first show. It finishes the whole host activity, not just this fragment.
     */
    private val exitListener: DialogInterface.OnClickListener by lazy(object : Function0<android.content.DialogInterface.OnClickListener> {
        override fun invoke(): DialogInterface.OnClickListener {
            return object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    dialogInterface.dismiss()
                    getActivity()?.finish()
                }
            }
        }
    })

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The same interactor goes to the main and header presenters. onDestroy calls
        // PostingInteractor.reset() when the screen ends.
        val postingInteractor = PostingInteractor.instance()
        setMvpPresenter(PostingPresenter(this, postingInteractor))
        this.postingViews = ArrayList()
        // The current user id is used only by the attachments controller.
        val currentUserId = VKAccountManager.getCurrent().getUid()
        val headerPostingView = HeaderPostingView()
        this.postingViews.add(headerPostingView)
        val textPostingView = TextPostingView()
        this.postingViews.add(textPostingView)
        val posterPostingView = PosterPostingView()
        this.postingViews.add(posterPostingView)
        // getActivity()!! here means onCreate requires the fragment to be attached.
        val attachmentsPostingViewController = AttachmentsPostingViewController(getActivity()!!, currentUserId, this)
        this.postingViews.add(attachmentsPostingViewController)
        val settingsPostingView = SettingsPostingView(getActivity()!!.fragmentManager)
        this.postingViews.add(settingsPostingView)
        // Each sub-presenter holds the main presenter and is given both to its view and to the
        // main presenter, so calls can go both ways between the part and the whole screen.
        val authorsListener = HeaderPostingPresenter(getMvpPresenter()!!, headerPostingView, postingInteractor)
        headerPostingView.setPresenter(authorsListener)
        getMvpPresenter()!!.setHeaderPresenter(authorsListener)
        val textListener = TextPostingPresenter(getMvpPresenter()!!, textPostingView)
        textPostingView.setPresenter(textListener)
        getMvpPresenter()!!.setTextPresenter(textListener)
        val posterListener = PosterPostingPresenter(getMvpPresenter()!!, posterPostingView)
        posterPostingView.setPresenter(posterListener)
        getMvpPresenter()!!.setPosterPresenter(posterListener)
        val attachmentsListener = AttachmentsPostingPresenter(getMvpPresenter()!!, attachmentsPostingViewController)
        attachmentsPostingViewController.setPresenter(attachmentsListener)
        getMvpPresenter()!!.setAttachmentsPresenter(attachmentsListener)
        val settingsListener = SettingsPostingPresenter(getMvpPresenter()!!, settingsPostingView)
        settingsPostingView.setPresenter(settingsListener)
        getMvpPresenter()!!.setSettingsPresenter(settingsListener)
        // The bottom panel has no sub-presenter; the main presenter drives it directly. It is
        // added last, so its onViewCreated runs after the other parts.
        val bottomPanelPostingControllerImpl = BottomPanelPostingControllerImpl()
        this.postingViews.add(bottomPanelPostingControllerImpl)
        bottomPanelPostingControllerImpl.setPresenter(getMvpPresenter())
        getMvpPresenter()!!.setBottomPanel(bottomPanelPostingControllerImpl)
        // Created here rather than in onCreateView, because onCreateView needs it to build the
        // mention view.
        this.mentionViewController = MentionSelectViewController(getMvpPresenter()!!)
        getMvpPresenter()!!.setMentionViewController(this.mentionViewController)
    }

    override fun onResume() {
        super.onResume()
        val activity = getActivity()
        // The status bar colour is applied only on API 23 and later and only on non-tablet
        // screens.
        if (activity != null && Build.VERSION.SDK_INT >= 23 && !Screen.isTablet(activity)) {
            activity.setStatusBarColor(getStatusBarColor())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PostingInteractor.reset()
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.posting_fragment, viewGroup, false)
        val viewGroup1 = view as ViewGroup
        // The layout must contain posting_mentions as a direct child of the root, because its
        // index is used for the swap below.
        val findViewById: View = viewGroup1.findViewById(R.id.posting_mentions)
        val mentionView = this.mentionViewController.createView(viewGroup1)
        val dimensionPixelSize = viewGroup1.getResources().getDimensionPixelSize(R.dimen.posting_bottom_panel)
        // The mention controller's bottom offset is set to the posting_bottom_panel dimension.
        this.mentionViewController.setBottomOffset(dimensionPixelSize)
        // Replace the placeholder with the mention selection view at the same position
        val indexOfChild = viewGroup1.indexOfChild(findViewById)
        viewGroup1.removeViewAt(indexOfChild)
        viewGroup1.addView(mentionView, indexOfChild)
        return viewGroup1
    }

    override fun <T> bindRequest(request: Observable<T>): Observable<T> {
        // Requests from the presenter are wrapped with a progress indicator bound to the activity.
        return request.wrapProgress(getActivity())
    }

    override fun showToast(i: Int) {
        // The formatted text goes through showToastText, so an empty result shows nothing.
        showToastText(getString(2131820727, Integer.valueOf(i)))
    }

    override fun onActivityResult(i: Int, i2: Int, intent: Intent?) {
        super.onActivityResult(i, i2, intent)
        // Results reach the presenter after the base fragment has handled them.
        getMvpPresenter()!!.onActivityResult(i, i2, intent)
    }

    override fun setMvpPresenter(presenter: PostingPresenter?) {
        this.presenter = presenter
    }

    override fun addDisposable(disposable: Disposable) {
        // Presenter subscriptions are disposed when the fragment is destroyed.
        disposeOnDestroy(disposable)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Part views find their widgets first. Arguments are parsed only afterwards, so view
        // updates made while parsing reach views that are already bound.
        for (postingView in this.postingViews) {
            postingView.onViewCreated(view)
        }
        getMvpPresenter()!!.parseArguments(getArguments())
        // tablet must be set before the explicit onConfigurationChanged call below. That call
        // sizes the dialog window for the current orientation straight away, not only on the next
        // rotation.
        this.tablet = getActivity() is TabletDialogActivity
        onConfigurationChanged(getResources().getConfiguration())
        val context = view.getContext()
        // Top offset is the action bar height minus the mention inset. For example, a 56 px bar
        // and an 8 px inset give 48 px.
        this.mentionViewController.setTopOffset(context.resolveDimensionAttr(android.R.attr.actionBarSize) - context.getResources().getDimensionPixelSize(R.dimen.posting_mention_top_inset))
        val editText = view.findViewById(R.id.posting_text) as EditText
        // This pre-draw listener scrolls the caret into view once the text is laid out, then
        // removes itself so it runs only once. max(0, …) covers getSelectionStart returning -1
        // when there is no selection.
        editText.getViewTreeObserver().addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                editText.getViewTreeObserver().removeOnPreDrawListener(this)
                editText.bringPointIntoView(Math.max(0, editText.getSelectionStart()))
                return true
            }
        })
        val activity = getActivity() as? VKActivity
        if (activity != null) {
            // Navigation in the host VKActivity stays off while the composer is shown and is
            // turned back on in onDestroyView.
            activity.setNavigationEnabled(false)
        }
    }

    override fun onDestroyView() {
        // Part views release their widgets before the base view teardown runs.
        for (postingView in this.postingViews) {
            postingView.onDestroyView()
        }
        (getActivity() as? VKActivity)?.setNavigationEnabled(true)
        super.onDestroyView()
    }

    override fun showApiError(ex: VKApiExecutionException) {
        showToastText(ApiUtils.getErrorMessage(getActivity(), ex))
    }

    override fun showDateError(stringDate: String) {
        showToastText(getString(R.string.posting_date_error, stringDate))
    }

    override fun postDelayed(run: () -> Unit, l: Long) {
        runDelayed(run, l)
    }

    override fun shouldClose(): Boolean {
        // On tablets, the screen closes only when the activity is finishing. On phones, it also
        // closes when the fragment is being removed. Example: fragment removed but activity kept
        // gives true on a phone and false on a tablet.
        if (this.tablet) {
            val activity = getActivity()
            return activity?.isFinishing ?: false
        }
        if (isRemoving()) {
            return true
        }
        val activity2 = getActivity()
        if (activity2 == null || !activity2.isFinishing) {
            return false
        }
        return true
    }

    override fun getMvpPresenter(): PostingPresenter? {
        return this.presenter
    }

    override fun getPresenter(): BaseContract.Presenter? {
        // Both casts return null while the presenter is unset.
        return getMvpPresenter() as BaseContract.Presenter?
    }

    override fun getScreenPresenter(): BaseScreenContract.Presenter? {
        return getMvpPresenter() as BaseScreenContract.Presenter?
    }

    override fun showToastText(str: String?) {
        // Null or empty text is ignored, so an API error with no message shows no toast.
        if (!str.isNullOrEmpty()) {
            ToastUtils.show(str)
        }
    }

    override fun showToastById(i: Int) {
        val activity = getActivity()
        // Skipped when detached, because the string lookup needs the activity.
        if (activity != null) {
            showToastText(activity.getString(i))
        }
    }

    override fun showPublishWithoutChangesDialog() {
        this.publishWithoutChangesDialogBuilder.show()
    }

    override fun showExitNewPostDialog() {
        this.exitNewPostAlertDialogBuilder.show()
    }

    override fun showExitEditPostDialog() {
        this.exitEditPostAlertDialogBuilder.show()
    }

    override fun onConfigurationChanged(configuration: Configuration?) {
        super.onConfigurationChanged(configuration)
        // Resizing happens only on a tablet screen whose host is TabletDialogActivity.
        if (Screen.isTablet(getContext()) && this.tablet) {
            val tabletDialogActivity = getActivity() as TabletDialogActivity
            var i = 0
            // Orientation 1 is portrait and 2 is landscape. Portrait uses 75% of the screen width
            // and landscape 90%; a 1600 px wide screen gives 1200 px or 1440 px. Any other value,
            // or a null configuration, leaves the width at 0.
            if (configuration != null && configuration.orientation == 1) {
                i = (Screen.getWidth().toDouble() * 0.75).toInt()
            } else if (configuration != null && configuration.orientation == 2) {
                i = (Screen.getWidth().toDouble() * 0.9).toInt()
            }
            tabletDialogActivity.setWidth(i)
            tabletDialogActivity.applyLayout()
        }
        // The presenter is notified in every case, tablet or not.
        getMvpPresenter()!!.onConfigurationChanged()
    }
}
