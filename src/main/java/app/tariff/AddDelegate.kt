/*
 * Lets a manager typed for List<Any> register delegates typed for other lists, by an unchecked
 * cast before handing each to the manager's own addDelegate.
 */
package app.tariff

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager

/*
 * The adapters of this package hold their items as List<Any>, while each delegate is typed by the
 * items it draws (List<ViewModelBase?>, MutableList<Any>, ...). Every delegate checks and casts its
 * own items in isForViewType and onBindViewHolder, so it takes the adapter's list as it is.
 */

@Suppress("UNCHECKED_CAST")
fun AdapterDelegatesManager<List<Any>>.addDelegate(delegate: AdapterDelegate<out List<*>>) =
    addDelegate(delegate as AdapterDelegate<List<Any>>)

/**
 * Inside both functions the cast argument matches the member addDelegate, which Kotlin picks over
 * an extension, so the call does not recurse; here the caller fixes the view type.
 */
@Suppress("UNCHECKED_CAST")
fun AdapterDelegatesManager<List<Any>>.addDelegate(viewType: Int, delegate: AdapterDelegate<out List<*>>) =
    addDelegate(viewType, delegate as AdapterDelegate<List<Any>>)
