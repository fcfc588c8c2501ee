/*
 * Shows a bottom sheet that offers to dial a number, as identical extensions on Fragment and
 * Activity. Each inflates the link layout, sets it as content, forces the sheet expanded and full
 * height, then shows it. The number is displayed with a "tel:" prefix. That same text is parsed
 * into the URI for an ACTION_DIAL intent, which opens the dialer without placing the call. Cancel
 * only dismisses the sheet.
 */
package com.lanmedex.common_view.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanmedex.common_view.R

fun Fragment.showCallDialog(link: String) {
    val typeSheet = BottomSheetDialog(requireActivity(), R.style.BottomSheetDialog)
    val view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_bottom_sheet_link, null)
    typeSheet.setContentView(view)
    // view.parent is the sheet container only after setContentView, so this line must follow it.
    val behavior = BottomSheetBehavior.from(view.parent as View)
    behavior.state = BottomSheetBehavior.STATE_EXPANDED
    view.layoutParams.apply {
        height = ViewGroup.LayoutParams.MATCH_PARENT
        view.layoutParams = this
    }
    // MATCH_PARENT is -1, which BottomSheetBehavior treats as automatic peek height.
    behavior.peekHeight = ViewGroup.LayoutParams.MATCH_PARENT
    typeSheet.show()
    val cancel = view.findViewById<TextView>(R.id.cancel)
    val submit = view.findViewById<TextView>(R.id.submit)
    val phone = view.findViewById<TextView>(R.id.phone)
    // The shown text doubles as the dial URI, so anything written into phone must stay a valid
    // tel: URI.
    phone.text = "tel:$link"
    cancel.setOnClickListener {
        typeSheet.dismiss()
    }
    submit.setOnClickListener {
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse(phone.text.toString())
        intent.data = data
        // Fragment.startActivity needs the fragment still attached when the button is tapped.
        startActivity(intent)
        typeSheet.dismiss()
    }
}

fun Activity.showCallDialog(link: String) {
    val typeSheet = BottomSheetDialog(this, R.style.BottomSheetDialog)
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_sheet_link, null)
    typeSheet.setContentView(view)
    val behavior = BottomSheetBehavior.from(view.parent as View)
    behavior.state = BottomSheetBehavior.STATE_EXPANDED
    view.layoutParams.apply {
        height = ViewGroup.LayoutParams.MATCH_PARENT
        view.layoutParams = this
    }
    behavior.peekHeight = ViewGroup.LayoutParams.MATCH_PARENT
    typeSheet.show()
    val cancel = view.findViewById<TextView>(R.id.cancel)
    val submit = view.findViewById<TextView>(R.id.submit)
    val phone = view.findViewById<TextView>(R.id.phone)
    phone.text = "tel:$link"
    cancel.setOnClickListener {
        typeSheet.dismiss()
    }
    submit.setOnClickListener {
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse(phone.text.toString())
        intent.data = data
        startActivity(intent)
        typeSheet.dismiss()
    }
}
