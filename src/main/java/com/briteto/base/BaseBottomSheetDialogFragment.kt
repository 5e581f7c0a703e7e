package com.briteto.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.lang.reflect.ParameterizedType

/**
 * A bottom sheet built from the layout [layoutId] and used through its view binding [VB]: the
 * layout is inflated and bound with the binding class's own `bind(View)`, then [addEvent] wires
 * the sheet's listeners.
 */
abstract class BaseBottomSheetDialogFragment<VB : ViewBinding>(private val layoutId: Int) :
    BottomSheetDialogFragment() {
    private var _binding: VB? = null

    /** The sheet's binding; only valid while the view exists. */
    val binding: VB
        get() = _binding ?: throw IllegalStateException("The sheet's view does not exist")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutId, container, false)
        _binding = bindingClass().getMethod("bind", View::class.java).invoke(null, view) as VB
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addEvent()
    }

    /** Sets the sheet's listeners once its views exist. */
    open fun addEvent() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /** The [VB] a subclass names in its declaration, e.g. `BaseBottomSheetDialogFragment<XBinding>`. */
    @Suppress("UNCHECKED_CAST")
    private fun bindingClass(): Class<VB> {
        var type: Class<*> = javaClass
        while (type.superclass != BaseBottomSheetDialogFragment::class.java) {
            type = type.superclass
        }
        return (type.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VB>
    }
}
