/*
 * Base bottom-sheet dialog that inflates a shared frame layout and lets each subclass supply its
 * own content through the ViewStub handed to setContainerView during onCreateView. onViewCreated
 * then caches the frame, stub and image view, and the public setters act on those cached views, so
 * they do nothing before the view exists. On resume the sheet's peek height is set to the screen
 * height, and a stub that is still unreplaced is inflated with a quarter-screen minimum height.
 */
package com.inmobi.cmp.common.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.inmobi.cmp.R
import com.inmobi.cmp.common.interfaces.DialogCancelListener

internal abstract class BaseBottomSheet : BottomSheetDialogFragment() {
    /**
     * Notified from onCancel; when null, cancellation is handled only by the superclass.
     */
    private var onCancelListener: DialogCancelListener? = null

    //    Contains the layout corresponding of child dialogs
    private var container: FrameLayout? = null
    private var imgView: ImageView? = null

    //    View stub that gets replaced by child view
    private var viewStub: ViewStub? = null

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        container?.setPadding(left, top, right, bottom)
    }

    protected abstract val screenName: String
    abstract fun setContainerView(viewStub: ViewStub)

    /**
     * The listener runs before the superclass handles the cancel.
     */
    override fun onCancel(dialog: DialogInterface) {
//        handle dialog cancel
        onCancelListener?.handleDialogCancel()
        super.onCancel(dialog)
    }

    fun setOnCancelListener(listener: DialogCancelListener?) {
        onCancelListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied in onCreate so the style is set before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.SheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.base_bottom_sheet, container, false)
        view.findViewById<ViewStub?>(R.id.container_vs)?.let(this::setContainerView)
        return view
    }

    // support 1/4th Height of parent sheet always (START)
    override fun onResume() {
        super.onResume()
        view?.let {
            val bottomSheetInternal = it.parent as? View
            bottomSheetInternal?.apply {
                val behaviour = BottomSheetBehavior.from(this)
                // A peek height equal to the full screen height lets the collapsed state show the
                // whole sheet.
                context?.resources?.displayMetrics?.heightPixels?.let { heightPixels ->
                    behaviour.peekHeight = heightPixels
                    // Runs only while a stub with this id is still in the hierarchy, since
                    // inflating removes it; a 2400 px screen gives a 600 px minimum height.
                    findViewById<ViewStub>(R.id.container_vs)?.let { containerViewStub ->
                        containerViewStub.inflate().minimumHeight =
                            (heightPixels * MIN_HEIGHT_RATIO).toInt()
                    }
                }
            }
        }
    }
    // end

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    private fun initViews(view: View) {
        container = view.findViewById(R.id.container_fl)
        viewStub = view.findViewById(R.id.container_vs)
        imgView = view.findViewById(R.id.img_view)
    }

    //    RemovingImageView;
    fun removeImageVisibility() {
        imgView?.visibility = View.GONE
    }

    fun setElevation(elevation: Float) {
        // Converts dp to pixels, rounding to nearest: density 3 and elevation 2.5 give 7.5 + 0.5 =
        // 8 px.
        val dp = (resources.displayMetrics.density * elevation + 0.5f).toInt()
        container?.elevation = dp.toFloat()
    }

    // enabling touch outside
    fun enableTouchOutside(isCancellable: Boolean) {
        dialog?.setCanceledOnTouchOutside(isCancellable)
    }

    fun safelyDismissDialog() {
        // Skips dismissal unless the fragment is attached, its activity is not finishing and it is
        // resumed.
        if (isAdded && activity != null && !requireActivity().isFinishing && isResumed) dismiss()
    }

    // set or update the dragging value
    fun setDragging(drag: Boolean) {
        // Needs the dialog to be created; before that the non-null assertion throws.
        val behaviour =
            BottomSheetBehavior.from(dialog?.findViewById(com.google.android.material.R.id.design_bottom_sheet)!! as View)
        behaviour.isDraggable = drag
    }

    companion object {
        const val TAG = "ACTION_BOTTOM_DIALOG_FRAGMENT"
        private const val MIN_HEIGHT_RATIO = 0.25
    }
}
