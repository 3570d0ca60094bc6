// Stand-in for the UTS host runtime's component data (the page's attributes of a component).
package io.dcloud.feature.uniapp.ui.action

open class AbsComponentData<T>
